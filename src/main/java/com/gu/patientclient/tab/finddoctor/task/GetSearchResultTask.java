/*
 * Searches doctors by name one page at a time and merges the results into a LinkedList owned by
 * the caller, at the head or the tail. It then reports the count and the position to the
 * delegator. The shared list is changed on the background thread inside doInBackground, and the
 * delegator is told only afterwards on the UI thread. The caller therefore should not touch the
 * list while the task is running.
 */
package com.gu.patientclient.tab.finddoctor.task;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.jsonbean.DoctorListItemJsonBean;
import com.gu.patientclient.tab.finddoctor.Constant;

import java.util.ArrayList;
import java.util.LinkedList;

public class GetSearchResultTask extends AsyncTask<Void, Void, Boolean> {
	private GetSearchResultTaskDelegator delegator;
	private LinkedList<DoctorListItemJsonBean> data;
	private String name;
	private Constant.AddPosition pos;
	private int pagerIndex;
	private int resultnum;

	public interface GetSearchResultTaskDelegator {
		public void onGetSearchResultSuc(int resultNum, Constant.AddPosition pos);

		public void onGetSearchResultFai();
	}

	public GetSearchResultTask(GetSearchResultTaskDelegator delegator,
			LinkedList<DoctorListItemJsonBean> data, String name,
			int pagerIndex, Constant.AddPosition pos) {
		this.delegator = delegator;
		this.data = data;
		this.name = name;
		this.pos = pos;
		this.pagerIndex = pagerIndex;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Log.e("URL", "搜索url=http://app.clinic.example/sns/expert/search/" + name
				+ "?pageIndex=" + pagerIndex);
		// Uri.encode percent-escapes the name so that spaces, slashes and non-ASCII characters
		// stay inside one path segment. The log line above shows the unencoded name.
		String result = HttpController
				.GetDoctorList("http://app.clinic.example/sns/expert/search/"
						+ Uri.encode(name) + "?pageIndex=" + pagerIndex);
		Log.e("result", "result" + result);
		if (result == null) {
			return false;
		} else {
			ArrayList<DoctorListItemJsonBean> list = new ArrayList<DoctorListItemJsonBean>();
			JSONController.parseSearchDoctorList(result, list);
			// resultnum is the size of the parsed page, so an empty search result reports 0
			// through the success callback rather than a failure.
			resultnum = list.size();
			if (pos.equals(Constant.AddPosition.HEAD)) {
				// For HEAD, inserting the page backwards with addFirst keeps the page's order. For
				// example, with page [a, b] and data [x], inserting b and then a gives [a, b, x].
				for (int i = list.size() - 1; i >= 0; i--) {
					data.addFirst(list.get(i));
				}
			} else {
				for (int i = 0; i < list.size(); i++) {
					data.add(list.get(i));
				}
			}
			list.clear();
			return true;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			delegator.onGetSearchResultSuc(resultnum, pos);
		} else {
			delegator.onGetSearchResultFai();
		}
		// Exactly one callback fires, after which the reference to the caller is dropped.
		delegator = null;
	}
}
