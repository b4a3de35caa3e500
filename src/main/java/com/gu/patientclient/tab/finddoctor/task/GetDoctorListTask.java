/*
 * Loads one page of doctors for a hospital and subject, parses it into a temporary list and merges
 * it into a LinkedList owned by the caller. It then tells the delegator where the items went and
 * how many were added. The shared list is changed on the background thread inside doInBackground,
 * and the delegator hears of it only afterwards on the UI thread. The caller therefore should not
 * read or modify that list while the task is running.
 */
package com.gu.patientclient.tab.finddoctor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.jsonbean.DoctorListItemJsonBean;
import com.gu.patientclient.tab.finddoctor.Constant;

import java.util.ArrayList;
import java.util.LinkedList;

public class GetDoctorListTask extends AsyncTask<Void, Void, Boolean> {
	private GetDoctorListDelegator delegator;
	private LinkedList<DoctorListItemJsonBean> data;
	private Constant.AddPosition pos;
	private String hospitalId;
	private String subjectId;
	private int pagerIndex;
	private int addnum;

	public interface GetDoctorListDelegator {
		public void onGetDoctorListSuccess(Constant.AddPosition pos, int addNum);

		public void onGetDoctorListFail();
	}

	public GetDoctorListTask(GetDoctorListDelegator delegator,
			LinkedList<DoctorListItemJsonBean> data, Constant.AddPosition pos,
			String hospitalId, String subjectId, int pagerIndex) {
		this.delegator = delegator;
		this.data = data;
		this.pos = pos;
		this.hospitalId = hospitalId;
		this.subjectId = subjectId;
		this.pagerIndex = pagerIndex;
		Log.i("tag", "--------in GetDoctorListTask!!-------");

	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String result = HttpController
				.GetDoctorList("http://app.clinic.example/sns/expert/list//"
						+ hospitalId + "/" + subjectId + "/false"
						+ "?pageIndex=" + pagerIndex);
		if (result == null) {
			return false;
		} else {
			System.out.println("result="+result);
			ArrayList<DoctorListItemJsonBean> list = new ArrayList<DoctorListItemJsonBean>();
			JSONController.parseFindDoctorList(result, list);
			// addnum is the size of the parsed page, so a page that yields no items gives 0 and is
			// still reported as a success.
			addnum = list.size();
			if (pos.equals(Constant.AddPosition.HEAD)) {
				// For HEAD, walking the page backwards while calling addFirst keeps the page's
				// order. For example, with page [a, b, c] and data [x], inserting c, then b, then
				// a gives [a, b, c, x].
				for (int i = list.size() - 1; i >= 0; i--) {
					data.addFirst(list.get(i));
				}
			} else {
				// Any position other than HEAD appends in page order, so page [a, b] after data
				// [x] gives [x, a, b].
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
			delegator.onGetDoctorListSuccess(pos, addnum);
		} else {
			delegator.onGetDoctorListFail();
		}
		// Exactly one of the two callbacks fires, after which the task drops its reference to the
		// caller.
		delegator = null;
	}

}
