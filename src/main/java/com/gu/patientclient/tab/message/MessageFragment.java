package com.gu.patientclient.tab.message;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.ConversationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.data.DataBaseUtil;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.DateSortCompator;
import com.gu.appapplication.data.MessageTabListItemData;
import com.gu.appapplication.voice.player.MusicPlayerManager;
import com.gu.chatproject.activity.ChatActivity;
import com.gu.chatproject.activity.SystemChatActivity;
import com.gu.patientclient.R;
import com.gu.patientclient.main.MainActivity;
import com.gu.patientclient.tab.addresslist.KanghuBangServiceActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述 底部导航之消息模块
 */
public class MessageFragment extends Fragment implements  AppApplication.MessageDelegate,
		AdapterView.OnItemClickListener,ConversationController.GetConversationIdDelegator,ConversationController.CreateConversationDelegator{

	private static String TAG = "MessageFragment.class";

	private  MessageTabListAdapter adapter;

	private  ListView lv;
	
	private ArrayList<MessageTabListItemData> list;

	private LayoutAnimationController animController;
	
	private boolean clicksysconversation = false;
	
	private Dialog dialog;
	
	private MessageTabListItemData clickedData;
	
	View content;

	/*
	 * 创建MessageFragment的新实例
	 */
	public static  Fragment getInstance() {
		Log.e(TAG, "NEW MessageFragment.getInstance()");
		return new MessageFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "MessageFragment.onCreate()");
		super.onCreate(savedInstanceState);
		list = getList();
		adapter = new MessageTabListAdapter(
				getActivity().getApplicationContext(), list);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.e(TAG, "MessageFragment.onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e(TAG, "MessageFragment.onSaveInstanceState()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG, "MessageFragment.onCreateView()");
		View view = inflater.inflate(R.layout.fragment_message_tab_layout, container,
				false);
		initView(view);
		((MainActivity) getActivity()).getViewPager().setObjectForPosition(
				view, 0);
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && getActivity() != null) {
			Log.e(TAG, "MessageFragment.setUserVisibleHint() "+true);
			refreshData();
			((AppApplication) getActivity().getApplication())
					.setMessageDelegate(this);
		}else{
			Log.e(TAG, "MessageFragment.setUserVisibleHint() "+false);
			if (getActivity() != null) {
				((AppApplication) getActivity().getApplication())
						.setMessageDelegate(null);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "66666MessageFragment.onResume()");
		refreshData();
		if (getActivity() != null) {
			((AppApplication) getActivity().getApplication())
					.setMessageDelegate(this);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "MessageFragment.onPause()");
		if (getActivity() != null) {
			((AppApplication) getActivity().getApplication())
					.setMessageDelegate(null);
		}
	}

	@Override
	public void onDestroyView() {
		Log.e(TAG, "MessageFragment.onDestroyView()");
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		if (list != null) {
			list.clear();
		}
		list = null;
		super.onDestroy();
		((AppApplication) getActivity().getApplication()).setMessageDelegate(null);
		Log.e(TAG, "MessageFragment.onDestroy()");
	}
	
	private  ArrayList<MessageTabListItemData> getList() {
		String uid=DataManager.getInstance().getCookieId(getActivity().getApplicationContext());
		Log.e(TAG, "---uid="+uid);
		return DataManager.getInstance().getMessagetablistIfEmptyAutoLoad(getActivity().getApplicationContext(),uid);
	}

	private  void initView(View view) {
		System.out.println("init view ");
		lv = (ListView) view.findViewById(R.id.msg_tab_lv);
		if(animController==null){
			animController=AnimationController.getAnimationController();
		}
		lv.setLayoutAnimation(animController);
		lv.setOnItemClickListener(this);
		lv.setAdapter(adapter);
		adapter.setListView(lv);
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		if(list.get(position).getChannelId()!=null){
			//康护帮
			list.get(position).setMsgnewnum(String.valueOf(0));
			final MessageTabListItemData item = list.get(position);
			new Thread(){
				public void run() {
					DataBaseUtil.updateConversation(
							getActivity().getApplicationContext(),item);
				};
			}.start();
			Intent intent=new Intent(getActivity().getApplicationContext(),KanghuBangServiceActivity.class);
			intent.putExtra("channelId", list.get(position).getChannelId());
			intent.putExtra("channelName", list.get(position).getChannelName());
			startActivity(intent);
		}else{
			dialog=DialogController.createLoadingDialogHorizontal(getActivity(), "请稍后",null);
			dialog.show();
			clickedData=list.get(position);
			if(clickedData.getName().equals(Constants.SERVER_SCAN_CHANLE_ID)||clickedData.getName().equals(Constants.SERVER_ORDER_CHANLE_ID)){
				clicksysconversation=true;
			}else{
				clicksysconversation=false;
			}
			ConversationController.getInstance().getConversationId(getActivity().getApplicationContext(),clickedData.getName()
					, this);
		}
		
	}
	private void refreshData(){
		if(list==null){
			list=getList();
		}
		sortList(list);
		handler.sendEmptyMessage(1);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				adapter.notifyDataSetChanged();
				if (DataManager.getInstance().isTabMsgShowAnimation()) {
					DataManager.getInstance().setTabMsgShowAnimation(false);
					if (lv != null) {
						lv.startLayoutAnimation();
					}
				}
			} else if(msg.what==2){
				DataBaseUtil.updateConversation(
						getActivity().getApplicationContext(),list.get(msg.arg1));
				adapter.notifyDataSetChanged();
			} 
			
		}
	};
	
	private  void sortList(List<MessageTabListItemData> list){
	 	Collections.sort(list, new DateSortCompator());
	}
	
	@Override
	public void notifyRcvMsg(AVIMTypedMessage msg) {
		Log.e(TAG, TAG+"收到一条消息");
		refreshData();
		//通知更新
		getActivity().sendBroadcast(new Intent("NUMCHANGE_PATIENT_RC_ACTION"));
		//播放声音
		playVoice();
	}
	private  void playVoice(){
		MusicPlayerManager player = MusicPlayerManager.getInstance();
		player.playRcvMsgVoice(getActivity().getApplicationContext());
	}

	
	@Override
	public void onGetConversationSuc(List<AVIMConversation> conversationlist) {
		if(conversationlist==null){
			dialog.dismiss();
			System.out.println("获得会话数列表=空");
		}else if (conversationlist.isEmpty()) {
			System.out.println("服务端没有该会话需要新建");
			ConversationController.getInstance().createConversation(
					getActivity().getApplicationContext(), clickedData.getName()
					,this);
		} else {
			dialog.dismiss();
			int listsize = conversationlist.size();
			Log.e(TAG, "获得回话数="+listsize);
			AVIMConversation conversation=conversationlist.get(listsize-1);
			Intent intent = null;
			if (!clicksysconversation) {
				intent = new Intent(
						getActivity().getApplicationContext(),
						com.gu.chatproject.activity.ChatActivity.class);
			} else {
				//系统消息
				intent = new Intent(
						getActivity().getApplicationContext(),
						com.gu.chatproject.activity.SystemChatActivity.class);
			}
			intent.putExtra("toname", clickedData.getName());
			intent.putExtra("tonickname", clickedData.getNickName());
			intent.putExtra("conversationId", conversation.getConversationId());
			startActivity(intent);
		}
		
	}

	@Override
	public void onGetConversationFai() {
		dialog.dismiss();
		Toast.makeText(getActivity().getApplicationContext(), "获取回话失败，请检查网络", Toast.LENGTH_SHORT).show();
		
	}

	@Override
	public void onCreateConversationSuc(AVIMConversation conversation) {
		if (conversation != null) {
			dialog.dismiss();
			Log.e(TAG, "创建回话成功！");
			Intent intent=null;
			if (!clicksysconversation) {
				intent = new Intent(
						getActivity().getApplicationContext(),
						com.gu.chatproject.activity.ChatActivity.class);
			} else {
				//系统消息
				intent = new Intent(
						getActivity().getApplicationContext(),
						com.gu.chatproject.activity.SystemChatActivity.class);
			}
			intent.putExtra("toname", clickedData.getName());
			intent.putExtra("tonickname", clickedData.getNickName());
			intent.putExtra("conversationId", conversation.getConversationId());
			startActivity(intent);
		} else {
			dialog.dismiss();
		}
	}

	@Override
	public void onCreateConversationFai() {
		dialog.dismiss();
		Toast.makeText(getActivity().getApplicationContext(), "创建会话失败", Toast.LENGTH_SHORT).show();
		
	}
	

}
