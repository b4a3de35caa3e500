/*
 * Handles push broadcasts whose extras carry a channel name and a JSON payload, and acts only when
 * the action is "kanghubang". For CHANNEL_1 it needs a logged-in user. It parses the payload and
 * runs it through KanghuBangPushMessageFilter. It also skips a push whose receive time matches the
 * last one stored in DataManager. CHANNEL_2 and CHANNEL_3 only show a toast. Any other channel is
 * parsed and processed with no filter or duplicate check. Each processed push is wrapped as an
 * AVIMKanghuBangMessage and passed to KanghuBangMessageRcvProcess with the application's message
 * delegate.
 */
package com.gu.patientclient.pushservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.data.AVIMKanghuBangMessage;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.kanghubang.KanghubangData;
import com.gu.appapplication.data.message.process.KanghuBangMessageRcvProcess;
import com.gu.appapplication.data.message.process.KanghuBangPushMessageFilter;

import java.util.HashMap;
import java.util.Map;

public class ServiceReceiver extends BroadcastReceiver{

	private static String TAG = "ServiceReceiver.class";
	
	private String lastdata = null; 
	
	private String userid;
	
	/**
	 * Replaced with a new map on every makeAndProcessKanghuBangMessage call, so no attributes
	 * carry over from one push to the next.
	 */
	private Map<String,Object> attrs;//康护帮消息附加属性
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		
		// The payload and channel are both read from the extras, so a push without extras cannot
		// be handled at all.
		if(intent == null || intent.getExtras() == null)
			return;
		
		String action = intent.getAction();	 
	           
	    String channel = intent.getExtras().getString("com.avos.avoscloud.Channel");  
	    
	    String jsonString = intent.getExtras().getString("com.avos.avoscloud.Data");  
	    
	    //有推送数据过来此处就会被执行
	    if(jsonString!=null){  
	        // The specific channels are tested before the final catch-all branch, so a push on
	        // CHANNEL_1, CHANNEL_2 or CHANNEL_3 never reaches the unfiltered path below.
	        if(action!=null && action.equals("kanghubang") && channel!=null && channel.equals("CHANNEL_1")){
	        	//点对点的消息推送,先做消息过滤再进行处理
		    	String userid = DataManager.getInstance().getCookieId(context);
		    	// A null or empty cookie id counts as not logged in, and the method returns before
		    	// any parsing.
		    	if(userid == null || userid.equals(""))
		    		return;//未登录不处理
		    	
	        	KanghubangData data = JSONController.parseKanghuBangData(jsonString);  //kanghubangData中有top_title
	        
		        KanghuBangPushMessageFilter filter =new KanghuBangPushMessageFilter(context, data);
		        // A push rejected by the filter is only logged and is not turned into a message.
		        if(filter.filter()){
		        	//不用重复处理相同的推送消息，接收时间相同即视为重复
		        	String lastdata = DataManager.getInstance().getPushMessageRcvtime(context);
		        	// Receive time is the duplicate key: stored "A" and incoming "A" skips the
		        	// push. A null incoming time never equals the stored value, so it is
		        	// processed, and "" is saved in its place.
		        	if(lastdata == null || lastdata.length() == 0 || !lastdata.equals(data.getRcvtime())){
		        		makeAndProcessKanghuBangMessage(context,userid,data.getChannelId(),data.getChannelName(),data.getTop_title()== null?"":data.getTop_title());
		        		//保存为最后一次接收的消息时间
		        		DataManager.getInstance().savePushMessageRcvtime(context,data.getRcvtime()== null?"":data.getRcvtime());
		        	}
		        }else{
		        	Log.e("tag", "收到一条推送消息,被过滤！");
		        }
	        }else if(action!=null && action.equals("kanghubang") && channel!=null && channel.equals("CHANNEL_2")){
	        	//公共推送数据
	        	Toast.makeText(context, "CHANNEL_2订阅者都能收到,一条康护帮公共数据", Toast.LENGTH_LONG).show();
	        }else if(action!=null && action.equals("kanghubang") && channel!=null && channel.equals("CHANNEL_3")){
	        	//公共推送数据
	        	Toast.makeText(context, "CHANNEL_3订阅者都能收到,一条康护帮公共数据", Toast.LENGTH_LONG).show();
	        }
	        //message推送  
	        else if ((action!=null && action.equals("kanghubang")) && channel!=null) {  
		    	// Unlike CHANNEL_1, this path skips both the filter and the receive-time check.
		    	String userid = DataManager.getInstance().getCookieId(context);
		    	if(userid == null || userid.equals(""))
		    		return;//未登录不处理
		    	
	        	KanghubangData data = JSONController.parseKanghuBangData(jsonString);  //kanghubangData中有top_title
	        	makeAndProcessKanghuBangMessage(context,userid,data.getChannelId(),data.getChannelName(),data.getTop_title()== null?"":data.getTop_title());
	        	Log.e(TAG, "一条康护帮私有数据");
	        }
	    }
	}
	
	/**
	 * Sets the text and the current time, then puts both parties into attrs as "id↓▲name" pairs; a
	 * missing nickname gives "userid↓▲". The application context must be an AppApplication, or the
	 * cast throws.
	 */
	private void makeAndProcessKanghuBangMessage(Context context,String userid,String channelId, String channelName, String textcontent) {	
		AVIMKanghuBangMessage message = new AVIMKanghuBangMessage();
		message.setText(textcontent);
		attrs = new HashMap<String,Object>();
		attrs.put("toNickName", channelId + "↓▲" + channelName);//用比较罕见的伪箭头作分隔符
		String nick = DataManager.getInstance().getNickName(context);
		attrs.put("myNickName", userid + "↓▲" + ( (nick == null || nick.equals("")) ? "" : nick));
		message.setAttrs(attrs);
		message.setTimestamp(System.currentTimeMillis());
		KanghuBangMessageRcvProcess process = new KanghuBangMessageRcvProcess(context,message);
		process.process(((AppApplication)(context.getApplicationContext())).getMessageDelegate());
		
	}
	
}
