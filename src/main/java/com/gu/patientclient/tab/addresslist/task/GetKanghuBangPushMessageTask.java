/*
 * Loads the push records of one channel by appending the channel id to the push-message URL as a
 * path segment and sending the saved cookie. The reply goes to the success callback only when
 * HttpController.checkStatus accepts it. The delegator is called once on the main thread and then
 * released.
 */
package com.gu.patientclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.patientclient.tab.addresslist.Constant;

/**
 * 读取一个康护帮频道的推送记录；应答的 status 为 true 时把应答原样交给回调解析，否则回调失败。
 */
public class GetKanghuBangPushMessageTask extends AsyncTask<Void, Void, String> {
	private Context context;
	private String channelId;
	private GetKanghuBangPushMessageTaskDelegator delegator;

	public interface GetKanghuBangPushMessageTaskDelegator {
		public void onGetKanghuBangPushMessageSuccess(String result);

		public void onGetKanghuBangPushMessageFail();
	}

	public GetKanghuBangPushMessageTask(Context context, String channelId,
			GetKanghuBangPushMessageTaskDelegator delegator) {
		this.context = context;
		this.channelId = channelId;
		this.delegator = delegator;
	}

	@Override
	protected String doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		// For channelId "12" the request path ends in "/12"; the id is inserted as given, without
		// URL encoding.
		return HttpController.getStringContent(context, Constant.GETKANGHUBANGPUSHMESSAGEURL + "/" + channelId,
				cookiestr);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (HttpController.checkStatus(result)) {
			delegator.onGetKanghuBangPushMessageSuccess(result);
		} else {
			delegator.onGetKanghuBangPushMessageFail();
		}
		// Cleared after the callback so the task keeps no reference to the caller.
		delegator = null;
	}
}
