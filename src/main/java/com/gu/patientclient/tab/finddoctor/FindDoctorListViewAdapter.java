/*
 * Turns a list of doctor records into list rows showing name, status, institutions, specialty
 * text, four prices and an avatar. makeSimpleDataConfigList runs on construction and in
 * refreshData, before notifyDataSetChanged, and fills four price-label lists whose entry i belongs
 * to doctor i. getView reads those lists by row position. Avatars come from the memory cache of
 * the shared ImageLoader or from a ListViewDownLoadDoctorPicTask given the list view. clear drops
 * the data, the list view and the price lists.
 */
package com.gu.patientclient.tab.finddoctor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.materialdesign.views.LayoutRipple;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.jsonbean.AskInfoJsonBean;
import com.gu.appapplication.jsonbean.DoctorListItemJsonBean;
import com.gu.appapplication.jsonbean.TelInfoJsonBean;
import com.gu.appapplication.jsonbean.VideoInfoJsonBean;
import com.gu.patientclient.R;
import com.gu.patientclient.tab.finddoctor.task.ListViewDownLoadDoctorPicTask;

import java.util.ArrayList;
import java.util.List;

public class FindDoctorListViewAdapter extends BaseAdapter {
	
	private static final String TAG = "FindDoctorListViewAdapter.class";

	/**
	 * Replaced by refreshData and set to null by clear.
	 */
	private List<DoctorListItemJsonBean> data;

	private Context mContext;

	/**
	 * Set as the click listener on every row's item_layout.
	 */
	private View.OnClickListener l;

	/**
	 * Handed to each avatar download task; clear sets it to null.
	 */
	private ListView lv;

	/**
	 * These four lists run parallel to data: entry i holds the ready-made label for doctor i, or
	 * the fallback label when that service has no price.
	 */
	ArrayList<String> askinfo_once_list;
	ArrayList<String> askinfo_long_list;
	ArrayList<String> telinfo_list;
	ArrayList<String> videoinfo_list;

	ImageLoader loader;

	public FindDoctorListViewAdapter(Context context,
			List<DoctorListItemJsonBean> data, View.OnClickListener l,
			ListView lv) {
		this.l = l;
		this.mContext = context;
		this.data = data;
		this.lv = lv;

		askinfo_once_list = new ArrayList<String>();
		askinfo_long_list = new ArrayList<String>();
		telinfo_list = new ArrayList<String>();
		videoinfo_list = new ArrayList<String>();

		makeSimpleDataConfigList();

		loader = ImageLoader.getInstance();

	}

	// 清空各价格列表
	private void clearList() {
		askinfo_once_list.clear();
		askinfo_long_list.clear();
		telinfo_list.clear();
		videoinfo_list.clear();
	}

	/**
	 * Runs only when data has entries; clears the lists and then appends exactly one entry per
	 * doctor to each of the four lists, so their sizes match data.size().
	 */
	private void makeSimpleDataConfigList() {
		if (!data.isEmpty()) {
			clearList();
			for (int i = 0; i < data.size(); i++) {
				List<AskInfoJsonBean> asklist = data.get(i).getAskConfig();
				String onceCost = "";
				String longCost = "";
				boolean foundOnce = false;
				boolean foundLong = false;
				// Keeps the first shown "O" entry and the first shown "L" entry. For example, with
				// entries O shown 20, O shown 30 and L hidden 50, onceCost becomes "20元 ", the
				// second O is skipped because foundOnce is set, and the hidden L leaves longCost
				// empty.
				for (int j = 0; j < asklist.size(); j++) {

					if (asklist.get(j).getServiceType().equals("O")
							&& asklist.get(j).getIsShow() && !foundOnce) {
						onceCost = asklist.get(j).getAmount() + "元 ";

						Log.e(TAG, "取到第一条onceCost" + onceCost);

						foundOnce = true;
					} else if (asklist.get(j).getServiceType().equals("L")
							&& asklist.get(j).getIsShow() && !foundLong) {
						longCost = asklist.get(j).getAmount() + "元 ";
						Log.e(TAG, "取到第一条longCost" + longCost);
						foundLong = true;
					}

					// Stops scanning once both types are found; later entries cannot change either
					// label.
					if (foundOnce && foundLong) {
						break;
					}
				}

				// An empty cost means no shown entry matched, so the fallback label is stored in
				// its place.
				if (onceCost != null && !onceCost.equals(""))
					askinfo_once_list.add(onceCost);
				else
					askinfo_once_list.add("未开通");

				if (longCost != null && !longCost.equals(""))
					askinfo_long_list.add(longCost);
				else
					askinfo_long_list.add("未开通");

				// 电话
				String str = "";
				List<TelInfoJsonBean> tellist = data.get(i)
						.getTeleConsultationConfig();
				// Only the first phone entry's amount is used, whatever its other fields hold.
				if (tellist != null && !tellist.isEmpty()) {
					str = tellist.get(0).getAmount() + "元 ";
				}
				if (str != null && !str.equals(""))
					telinfo_list.add(str);
				else
					telinfo_list.add("未开通");

				// 视频
				str = "";
				List<VideoInfoJsonBean> videolist = data.get(i)
						.getDiagnosisConfig();
				// Only the first video entry's getRd_amount is used.
				if (videolist != null && !videolist.isEmpty()) {
					str = videolist.get(0).getRd_amount() + "元 ";
				}
				if (str != null && !str.equals(""))
					videoinfo_list.add(str);
				else
					videoinfo_list.add("未开通");
			}
		}
	}

	/**
	 * The lists must be rebuilt before notifyDataSetChanged, because getView indexes them by
	 * position.
	 */
	public void refreshData(List<DoctorListItemJsonBean> data) {
		this.data = data;
		makeSimpleDataConfigList();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns 0 after clear has nulled data, so an attached list draws no rows.
		return data == null ? 0 : data.size();

	}

	@Override
	public Object getItem(int pos) {
		return data.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0; rows are found through the id stored in their tags.
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// New views are inflated and given a ViewTag only when nothing is being recycled; recycled
		// views reuse the tag built here.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.find_doc_listview_item, parent, false);// 关联布局文件
			ViewTag tag = new ViewTag();
			initTag(convertView, tag);
			convertView.setTag(tag);
		}

		ViewTag tag = (ViewTag) convertView.getTag();
		// Long.valueOf throws NumberFormatException if the doctor id is not numeric.
		long id = Long.valueOf(data.get(pos).getId());

		// The image view carries the current doctor's id, the same id handed to the download task
		// with the list view.
		tag.userpic_iv.setTag(data.get(pos).getId());

		// The shared listener receives this row view and can read the doctor id stored under
		// R.id.msg_tag.
		tag.item_layout.setTag(R.id.msg_tag, data.get(pos).getId());
		tag.item_layout.setOnClickListener(l);

		// Resets the avatar first so that a recycled row does not show the previous doctor's
		// picture while the new one loads.
		tag.userpic_iv.setImageResource(R.drawable.doctor);

		// 设置头像
		loadImage("http://pic.doctor-avatars.example/u/" + id % 1000 + "/" + id + "/avatar.jpg",
				tag.userpic_iv, data.get(pos).getId());

		tag.username_tv.setText(data.get(pos).getDisplayName());
		tag.status_tv.setText(data.get(pos).getStatus());
		tag.hospital_tv.setText(data.get(pos).getLastFirstInstitutionName());
		tag.keshi_tv.setText(data.get(pos).getLastSecondInstitutionName());

		// The specialty block is hidden when the text is null or empty, and shown again when a
		// recycled row gets text.
		if (data.get(pos).getDiseasestext() != null
				&& !data.get(pos).getDiseasestext().equals("")) {
			tag.good_at_ll.setVisibility(View.VISIBLE);
			tag.goodat_tv.setText(data.get(pos).getDiseasestext());
		} else {

			tag.good_at_ll.setVisibility(View.GONE);
		}

		// Labels come from the precomputed lists, so pos must be below their size, which holds
		// after makeSimpleDataConfigList.
		tag.askinfo_once_cost.setText("单次咨询：" + askinfo_once_list.get(pos));
		tag.askinfo_long_cost.setText("私人医生：" + askinfo_long_list.get(pos));
		tag.telinfo_cost.setText(telinfo_list.get(pos));

		tag.videoinfo_cost.setText(videoinfo_list.get(pos));
		System.out.println("getview position=" + pos);
		return convertView;
	}

	/**
	 * Looks up each child view once per inflated row so that getView needs no findViewById calls
	 * on reuse.
	 */
	private void initTag(View convertView, ViewTag tag) {
		LayoutRipple item_layout = ((LayoutRipple) convertView
				.findViewById(R.id.item_layout));

		ImageView userpic_iv = (ImageView) convertView
				.findViewById(R.id.user_pic_iv);
		TextView username_tv = (TextView) convertView
				.findViewById(R.id.find_doc_tv1);

		TextView status_tv = (TextView) convertView
				.findViewById(R.id.find_doc_tv2);

		TextView hospital_tv = (TextView) convertView
				.findViewById(R.id.find_doc_tv4);

		TextView keshi_tv = (TextView) convertView
				.findViewById(R.id.find_doc_tv5);

		TextView goodat_tv = (TextView) convertView
				.findViewById(R.id.find_doc_tv6);

		TextView askinfo_once_cost = (TextView) convertView
				.findViewById(R.id.chat_once_cost_tv);
		TextView askinfo_long_cost = (TextView) convertView
				.findViewById(R.id.chat_long_cost_tv);

		TextView telinfo_cost = (TextView) convertView
				.findViewById(R.id.tel_cost);

		TextView videoinfo_cost = (TextView) convertView
				.findViewById(R.id.video_cost);

		LinearLayout good_at_ll = (LinearLayout) convertView
				.findViewById(R.id.good_at_ll);

		tag.item_layout = item_layout;
		tag.username_tv = username_tv;
		tag.goodat_tv = goodat_tv;
		tag.good_at_ll = good_at_ll;
		tag.userpic_iv = userpic_iv;
		tag.hospital_tv = hospital_tv;
		tag.status_tv = status_tv;
		tag.keshi_tv = keshi_tv;

		tag.askinfo_once_cost = askinfo_once_cost;
		tag.askinfo_long_cost = askinfo_long_cost;
		tag.telinfo_cost = telinfo_cost;

		tag.videoinfo_cost = videoinfo_cost;

	}

	/**
	 * Holder of one row's child views, stored as that row's tag.
	 */
	class ViewTag {

		LayoutRipple item_layout;
		ImageView userpic_iv;
		TextView username_tv;
		TextView status_tv;
		TextView hospital_tv;
		TextView keshi_tv;
		TextView goodat_tv;

		TextView askinfo_once_cost; // 单次咨询
		TextView askinfo_long_cost; // 私人医生
		TextView telinfo_cost;
		TextView videoinfo_cost;
		LinearLayout good_at_ll;

	}

	/**
	 * 载入用户头像
	 * 
	 * @param imageurl
	 * @param imageView
	 * @param id
	 */
	private void loadImage(String imageurl, ImageView imageView, String id) {
		// A cache hit is set at once; on a miss the task is started and this call leaves the
		// default drawable in place.
		Bitmap bitmap;

		bitmap = loader.getBitmapFromMemCache(imageurl);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			ListViewDownLoadDoctorPicTask task = new ListViewDownLoadDoctorPicTask(
					imageurl, id, lv);
			task.execute();
		}
	}

	/**
	 * After this the four lists are null; getCount reports 0 for as long as data stays null.
	 */
	public void clear() {
		lv = null;
		data = null;
		if (askinfo_once_list != null) {
			askinfo_once_list.clear();
			askinfo_once_list = null;
		}
		if (askinfo_long_list != null) {
			askinfo_long_list.clear();
			askinfo_long_list = null;
		}
		if (telinfo_list != null) {
			telinfo_list.clear();
			telinfo_list = null;
		}

		if (videoinfo_list != null) {
			videoinfo_list.clear();
			videoinfo_list = null;
		}

	}

}
