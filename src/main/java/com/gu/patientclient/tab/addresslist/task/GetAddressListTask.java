/*
 * Downloads the contact list in the background with the saved cookie. On the main thread it passes
 * the raw reply to the delegator when HttpController.checkStatus accepts it, or reports failure
 * otherwise. Either way it reports at most once and then releases the delegator.
 */
package com.gu.patientclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.patientclient.tab.addresslist.Constant;

/**
 * 读取通讯录联系人列表；应答的 status 为 true 时把应答原样交给回调解析，否则回调失败。
 */
public class GetAddressListTask extends AsyncTask<Void, Void, String> {
	private Context context;
	private GetAddressListTaskDelegator delegator;

	public interface GetAddressListTaskDelegator {
		public void onGetAddressListSuccess(String result);

		public void onGetAddressListFail();
	}

	public GetAddressListTask(Context context, GetAddressListTaskDelegator delegator) {
		this.context = context;
		this.delegator = delegator;
	}

	@Override
	protected String doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		return HttpController.getStringContent(context, Constant.GETADDRESSLISTURL, cookiestr);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The failure callback carries no reply text, so the caller cannot tell a network error
		// from a rejected status.
		if (HttpController.checkStatus(result)) {
			delegator.onGetAddressListSuccess(result);
		} else {
			delegator.onGetAddressListFail();
		}
		delegator = null;
	}
}
