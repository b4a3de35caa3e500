/*
 * Fetches one contact's remark data by appending the person id to the remark URL as its last path
 * segment and sending the saved cookie. On the main thread it reports the raw reply when
 * HttpController.checkStatus accepts it, otherwise a bare failure.
 */
package com.gu.patientclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.patientclient.tab.addresslist.Constant;

/**
 * 读取联系人的备注名、备注和电话；应答的 status 为 true 时把应答原样交给回调解析，否则回调失败。
 */
public class GetRemarkInfoTask extends AsyncTask<Void, Void, String> {
	private Context context;
	private String personId;
	private GetRemarkInfoDelegator delegator;

	public interface GetRemarkInfoDelegator {
		public void onGetRemarkInfoSuccess(String result);

		public void onGetRemarkInfoFail();
	}

	public GetRemarkInfoTask(Context context, String personId, GetRemarkInfoDelegator delegator) {
		this.context = context;
		this.personId = personId;
		this.delegator = delegator;
	}

	@Override
	protected String doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		return HttpController.getStringContent(context, Constant.GETREMARKINFOURL + "/" + personId, cookiestr);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (HttpController.checkStatus(result)) {
			delegator.onGetRemarkInfoSuccess(result);
		} else {
			delegator.onGetRemarkInfoFail();
		}
		// Cleared after the callback so the task holds no reference to the caller once it has
		// reported.
		delegator = null;
	}
}
