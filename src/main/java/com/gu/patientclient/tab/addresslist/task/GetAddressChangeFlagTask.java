/*
 * Fetches the contact list's change flag in the background with the saved login cookie and hands
 * the raw reply to one of two callbacks on the main thread. Unlike the other contact tasks it does
 * no status check, so any non-null reply counts as success.
 */
package com.gu.patientclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.patientclient.tab.addresslist.Constant;

/**
 * 读取通讯录的更新标记（message 为联系人时间戳），应答原样交给回调，由调用者判断是否需要重新读取通讯录。
 */
public class GetAddressChangeFlagTask extends AsyncTask<Void, Void, String> {
	private Context context;
	private GetAddressChangeFlagDeleagtor delegator;

	public interface GetAddressChangeFlagDeleagtor {
		public void onGetFlagSuc(String result);

		public void onGetFlagFai();
	}

	public GetAddressChangeFlagTask(Context context, GetAddressChangeFlagDeleagtor delegator) {
		this.context = context;
		this.delegator = delegator;
	}

	@Override
	protected String doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		return HttpController.getStringContent(context, Constant.GETADDRESSCHANGEFLAGURL, cookiestr);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null return from the download is the only case that reaches onGetFlagFai.
		if (result != null) {
			delegator.onGetFlagSuc(result);
		} else {
			delegator.onGetFlagFai();
		}
		// Drops the delegator after its single callback, so the finished task no longer refers to
		// the caller.
		delegator = null;
	}
}
