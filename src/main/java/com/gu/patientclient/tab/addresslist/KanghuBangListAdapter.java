/*
 * Fills a ListView with KanghubangData messages, where each row shows a send time, a date, two
 * titles, an abstract and an optional picture. Rows reuse a ViewTag holder stored on the recycled
 * view. Each row's item layout carries its position as its tag, plus the caller's click listener,
 * so the listener can tell which item was tapped. Pictures come from ImageLoader's memory cache
 * when present; otherwise ListViewDownLoadDoctorPicTask fetches them and is given the ListView and
 * a key built from the URL plus the position, which matches the ImageView's tag.
 */
package com.gu.patientclient.tab.addresslist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.controller.TimeConvertUtil;
import com.gu.appapplication.data.kanghubang.KanghubangData;
import com.gu.patientclient.R;
import com.gu.patientclient.tab.finddoctor.task.ListViewDownLoadDoctorPicTask;

import java.util.List;

public class KanghuBangListAdapter extends BaseAdapter {
	private List<KanghubangData> list;
	private LayoutInflater inflater;
	private View.OnClickListener listener;
	/**
	 * Shared across getView calls and read again from convertView each time, so it always refers
	 * to the row currently being bound.
	 */
	private ViewTag tag;
	private ListView lv;
	private ImageLoader loader;

	class ViewTag 
	{
		private LinearLayout item_layout;
		private TextView tv_sendtime;
		private TextView top_title_tv;
		private TextView content_title_tv;
		
		private TextView content_date_tv;
		private TextView content_describe_tv;
		private ImageView pic_iv;
	}

	public KanghuBangListAdapter(Context context, List<KanghubangData> list,ListView lv, View.OnClickListener l) {
		super();
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		listener = l;
		this.lv=lv;
		loader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null list shows zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object or id is exposed; clicks find their item through the position tag on
		// item_layout instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.kanghubang_layout_listitem_new, parent, false);
			tag = new ViewTag();
			tag.item_layout=(LinearLayout)convertView.findViewById(R.id.item_layout);
			tag.tv_sendtime=(TextView)convertView.findViewById(R.id.tv_sendtime);
			tag.content_title_tv=(TextView)convertView.findViewById(R.id.content_title_tv);
			tag.content_describe_tv = (TextView)convertView.findViewById(R.id.content_describe_tv);
			tag.top_title_tv = (TextView)convertView.findViewById(R.id.top_title_tv);
			tag.content_date_tv=(TextView)convertView.findViewById(R.id.content_date_tv);
			tag.pic_iv = (ImageView)convertView.findViewById(R.id.pic_iv);
			convertView.setTag(tag);
		}
		// Reads the holder back from the view whether it was just inflated or recycled.
		tag = (ViewTag) convertView.getTag();		
		tag.item_layout.setOnClickListener(listener);
		// The position tag is how the shared click listener knows which message was tapped.
		tag.item_layout.setTag(position);
		// A missing receive time falls back to the current time in milliseconds, since the value
		// is parsed as a number of milliseconds below.
		String rcvtime = list.get(position).getRcvtime()==null?String.valueOf(System.currentTimeMillis()):list.get(position).getRcvtime();
		String time = TimeConvertUtil.getShowTimeStr(Long.valueOf(rcvtime),true);
		// A null or empty formatted time hides the send-time header for this row.
		if (time!=null&&!time.equals("")) {
			tag.tv_sendtime.setVisibility(View.VISIBLE);
			tag.tv_sendtime.setText(time);
		}else{
			tag.tv_sendtime.setVisibility(View.GONE);	
		}
		tag.content_date_tv.setText(TimeConvertUtil.getDateStr(Long.valueOf(rcvtime)));
		tag.top_title_tv.setText(list.get(position).getTop_title());
		tag.content_title_tv.setText(list.get(position).getContent_title());
		tag.content_describe_tv.setText(list.get(position).getAbstract_text());
		// The tag is the URL with the position appended, so "p.jpg" at position 4 becomes
		// "p.jpg4"; the same key is passed to the download task.
		tag.pic_iv.setTag(list.get(position).getText_pic_url()+ position);
		if (list.get(position).getText_pic_url()!=null&&!list.get(position).getText_pic_url().equals("")) {
			tag.pic_iv.setVisibility(View.VISIBLE);
			loadImage(list.get(position).getText_pic_url(),list.get(position).getText_pic_url()+ position,tag.pic_iv);
		}else{
			tag.pic_iv.setVisibility(View.GONE);		
		}
		return convertView;
	}

	private void loadImage(String url,String key,ImageView imageView) {
		Bitmap bitmap = loader.getBitmapFromMemCache(url);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else {
			// Clears the recycled view's old picture so that it does not show while the new one
			// downloads.
			imageView.setImageDrawable(null);
			ListViewDownLoadDoctorPicTask task = new ListViewDownLoadDoctorPicTask(url,key,lv);
			task.execute();
		}
	}

}
