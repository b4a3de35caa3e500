/*
 * Binds each SortModel to a recycled row through a ViewHolder. A row shows its letter header only
 * when it is the first of its letter group, as found by getPositionForSection. Its avatar comes
 * from the image cache or, failing that, a placeholder while a download task starts. list, lv and
 * newId are shared by all rows; replacing either list or newId refreshes the whole view.
 */
package com.gu.patientclient.tab.addresslist;

import java.util.List;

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
import com.gu.appapplication.pinyin.SortModel;
import com.gu.patientclient.R;
import com.gu.patientclient.tab.finddoctor.task.ListViewDownLoadDoctorPicTask;

/**
 * Rows of the contacts tab: the fixed rows (sort letters "顶") first, then the contacts sorted by
 * letter, each letter group opened by a header. Contacts show their avatar (found in the list
 * view by the contact id as tag once downloaded); the newest added contact is marked "新".
 */
public class SortFragmentAdapter extends BaseAdapter {
	private List<SortModel> list;
	private LayoutInflater inflater;
	private ListView lv;
	private String newId;

	/**
	 * lv is kept so the avatar download task can find a row's image view in it.
	 */
	public SortFragmentAdapter(Context context, List<SortModel> list, ListView lv) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.lv = lv;
	}

	/** 数据变化时刷新列表 */
	public void updateListView(List<SortModel> list) {
		// Swaps the list reference; getCount, getView and getPositionForSection all read the new
		// list from then on.
		this.list = list;
		notifyDataSetChanged();
	}

	/** 标记新加的联系人 */
	public void setNewId(String newId) {
		this.newId = newId;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sort_item, parent, false);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.head = (ImageView) convertView.findViewById(R.id.sort_item_head_iv);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.newTag = (TextView) convertView.findViewById(R.id.sort_item_new_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);
		String letters = model.getSortLetters();
		// 每组字母的第一行显示字母头，固定行（顶）不显示
		if (!letters.equals("顶") && position == getPositionForSection(letters.charAt(0))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(letters);
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.title.setText(model.getBean().getDisplayName());
		String id = model.getBean().getId();
		// Only the single contact whose id equals newId carries the mark; a null newId or id marks
		// no row.
		holder.newTag.setVisibility(id != null && id.equals(newId) ? View.VISIBLE : View.GONE);
		if (id == null) {
			holder.head.setVisibility(View.GONE);
		} else {
			holder.head.setVisibility(View.VISIBLE);
			// The tag is reset on every bind, so a recycled view always carries the id of the
			// contact it now shows.
			holder.head.setTag(id);
			long uid = Long.valueOf(id);
			// Avatars are grouped by uid modulo 1000; e.g. id "123456" gives
			// /u/456/123456/avatar.jpg.
			String url = "http://pic.avatars.example/u/" + (uid % 1000) + "/" + uid + "/avatar.jpg";
			Bitmap bm = ImageLoader.getInstance().getBitmapFromMemCache(url);
			if (bm != null) {
				holder.head.setImageBitmap(bm);
			} else {
				// The placeholder shows until the download task sets the avatar on the view tagged
				// with this id.
				holder.head.setImageResource(R.drawable.doctor);
				new ListViewDownLoadDoctorPicTask(url, id, lv).execute();
			}
		}
		return convertView;
	}

	/** 首字母（如'A'，"其他"为'其'）第一次出现的位置，没有返回-1 */
	public int getPositionForSection(int section) {
		// Scans from the top and compares first characters only, so the first match is the group
		// start; each row bind runs this scan once.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	class ViewHolder {
		TextView catalog;
		ImageView head;
		TextView title;
		TextView newTag;
	}
}
