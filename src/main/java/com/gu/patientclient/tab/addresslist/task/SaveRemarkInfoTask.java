/*
 * Sends a remark name, remark text and phone for one person to the remark-save endpoint, with the
 * stored cookie string, off the main thread. doInBackground keeps the raw response in resultstr.
 * onPostExecute then passes that string to SaveRemarkInfoDelegator's success callback, or calls
 * its failure callback.
 */
package com.gu.patientclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class SaveRemarkInfoTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private String remarkName, remark, phone, personId;
	private SaveRemarkInfoDelegator delegator;
	private String resultstr;

	public interface SaveRemarkInfoDelegator {
		public void onSaveRemarkInfoSuccess(String result);

		public void onSaveRemarkInfoFail();
	}

	public SaveRemarkInfoTask(Context context, String remarkName, String remark, String phone, String personId,
			SaveRemarkInfoDelegator delegator) {
		this.context = context;
		this.remarkName = remarkName;
		this.remark = remark;
		this.phone = phone;
		this.personId = personId;
		this.delegator = delegator;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		resultstr = HttpController.saveRemarkInfo("http://app.clinic.example/app/ask/my/remark/save", remarkName, remark,
				phone, personId, cookiestr);
		
		// Any non-null response counts as success. Its content is not checked here and is handed
		// to the delegator unparsed.
		return resultstr != null;
	}

	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			delegator.onSaveRemarkInfoSuccess(resultstr);
		} else {
			delegator.onSaveRemarkInfoFail();
			// Only the failure path drops the delegator and context references; after success they
			// are kept.
			delegator = null;
			context = null;
		}
	}
}
