/*
 * A popup list half the screen wide: addItems appends labels to the list behind the adapter and
 * refreshes it, and showAsDropDown opens it below an anchor view.
 */
package com.gu.patientclient.main;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gu.patientclient.R;

/**
 * Popup list shown under the main screen's menu button. Items are plain labels; a tap goes to
 * the OnItemClickListener with the item's position.
 */
public class PopMenu {
	/**
	 * The adapter wraps this same list, so labels added here appear once notifyDataSetChanged
	 * runs.
	 */
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private ListView listView;
	private PopupWindow popupWindow;

	public PopMenu(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		listView = (ListView) view.findViewById(R.id.popmenu_lv);
		adapter = new ArrayAdapter<String>(context, R.layout.popmenu_item, R.id.popmenu_item_tv, items);
		listView.setAdapter(adapter);
		// Width is half the display width in pixels, e.g. 540 on a 1080-pixel-wide screen; the
		// height wraps the rows.
		popupWindow = new PopupWindow(view, context.getResources().getDisplayMetrics().widthPixels / 2,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// 有背景时点击外部才能关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		// Focusable lets the popup take key events, so the back key closes it before the activity
		// sees it.
		popupWindow.setFocusable(true);
	}

	public void addItems(String[] labels) {
		for (String label : labels) {
			items.add(label);
		}
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void showAsDropDown(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
