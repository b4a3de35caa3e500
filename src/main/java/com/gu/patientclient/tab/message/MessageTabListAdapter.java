package com.gu.patientclient.tab.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.controller.StringUtil;
import com.gu.appapplication.controller.TimeConvertUtil;
import com.gu.appapplication.data.MessageTabListItemData;
import com.gu.patientclient.R;
import com.gu.patientclient.tab.finddoctor.task.ListViewDownLoadDoctorPicTask;

import java.util.List;

/**
 * 底部导航之消息模块 用户侧 消息列表适配器
 * 
 */
public class MessageTabListAdapter extends BaseAdapter {
	private static final String ZERO="0";//未读信息数为0
	private ListView lv;
	private List<MessageTabListItemData> list;
	private LayoutInflater inflate;
	ViewTag viewtag;
	private Context context;
	private ImageLoader loader;
	
	public MessageTabListAdapter(Context context,
			List<MessageTabListItemData> list) {
		this.list = list;
		this.context=context;
		inflate = LayoutInflater.from(context);
		loader=ImageLoader.getInstance();
	}

	public void setListView(ListView lv){
		this.lv=lv;
	}
	
	@Override
	public int getCount() {
		return list.isEmpty() ? 0 : list.size();
	}

	@Override
	public MessageTabListItemData getItem(int position) {
		return list.isEmpty() ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflate.inflate(
					R.layout.fragment_message_tab_listview_item, parent, false);
			viewtag = new ViewTag();
			viewtag.userhead_iv = (ImageView) convertView
					.findViewById(R.id.user_img_iv);
			viewtag.username_tv = (TextView) convertView
					.findViewById(R.id.user_name_msgtab_tv);
			viewtag.content_tv = (TextView) convertView
					.findViewById(R.id.user_chat_content_tv);
			viewtag.time_tv = (TextView) convertView
					.findViewById(R.id.date_msg_tab_tv);
			viewtag.newmsgnum_tv = (TextView) convertView
					.findViewById(R.id.msg_unread_num_tv);
			convertView.setTag(viewtag);
		}
		viewtag = (ViewTag) convertView.getTag();
		viewtag.username_tv.setText(list.get(position).getNickName());//显示昵称
		//设置消息内容
		if (list.get(position).getContent() != null&&!list.get(position).getContent().equals("")) {
			viewtag.content_tv.setVisibility(View.VISIBLE);
			viewtag.content_tv.setText(StringUtil.makeFaceText(context, list.get(position).getContent()));
		} else {
			viewtag.content_tv.setVisibility(TextView.GONE);
		}
		//设置时间显示
		if (list.get(position).getShowdate() != null) {
			viewtag.time_tv.setVisibility(TextView.VISIBLE);
			viewtag.time_tv.setText(TimeConvertUtil.getShowTimeStr(list.get(position).getShowdate(),false));
		} else {
			viewtag.time_tv.setVisibility(TextView.INVISIBLE);
		}
		//设置未读信息个数
		if (list.get(position).getMsgnewnum() != null&&!list.get(position).getMsgnewnum().equals(ZERO)) {
			viewtag.newmsgnum_tv.setVisibility(TextView.VISIBLE);
			viewtag.newmsgnum_tv.setText(list.get(position).getMsgnewnum());
		} else {
			viewtag.newmsgnum_tv.setVisibility(TextView.INVISIBLE);
		}
		
		//设置头像
		if (list.get(position).getType() == 2) {
			//订单
			viewtag.userhead_iv.setImageResource(R.drawable.msg_order_userheader);
		} else if (list.get(position).getType() == 1) {
			//扫码
			viewtag.userhead_iv.setImageResource(R.drawable.msg_scan_userheader);
		} else if(list.get(position).getName().equals(Constants.SERVER_ORDER_CHANLE_ID)){
			//系统消息订单推送
			viewtag.userhead_iv.setImageResource(R.drawable.msg_order_userheader_new);
		}else if(list.get(position).getName().equals(Constants.SERVER_SCAN_CHANLE_ID)){
			//系统消息扫码推送
			viewtag.userhead_iv.setImageResource(R.drawable.msg_scan_userheader);
		}else if(list.get(position).getName().equals(Constants.KANGHUBANG_FID)){
			viewtag.userhead_iv.setImageResource(R.drawable.kanghubang_header);
		}else{
			//普通用户,则使用图片缓存，防止卡顿
			long id = Long.valueOf(list.get(position).getName());
			viewtag.userhead_iv.setTag(list.get(position).getName());
			viewtag.userhead_iv.setImageResource(R.drawable.doctor);
			String url = "http://pic.avatars.example/u/" + (id % 1000) + "/"
					+ id + "/avatar.jpg";
			loadImage(url, viewtag.userhead_iv, list.get(position).getName());
		}
	
		return convertView;
	}

	private void loadImage(String url, ImageView iv, String keytag) {
		Bitmap bm = loader.getBitmapFromMemCache(url);
		if (bm != null) {
			iv.setImageBitmap(bm);
		} else {
			new ListViewDownLoadDoctorPicTask(url, keytag, lv)
					.execute();
		
		}
	}
	
	

	class ViewTag {
		private ImageView userhead_iv;
		private TextView username_tv;
		private TextView content_tv;
		private TextView newmsgnum_tv;
		private TextView time_tv;
	}

}
