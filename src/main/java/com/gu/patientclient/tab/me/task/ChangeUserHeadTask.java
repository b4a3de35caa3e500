/*
 * Uploads an avatar image file with the session cookie on a background thread and reports success
 * or failure once to the delegator on the UI thread. Replies are judged as for the name change:
 * null is a network failure, otherwise checkStatus decides and getMessage supplies the failure
 * text.
 */
package com.gu.patientclient.tab.me.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

import java.io.File;

public class ChangeUserHeadTask extends AsyncTask<Void, Void, String> {
	public interface ChangeUserHeadTaskDelegator {
		public void onChangeHeaderSuc();

		public void onChangeHeaderFai(String str);
	}

	private File file;
	private ChangeUserHeadTaskDelegator delegator;
	private Context context;
	public ChangeUserHeadTask(Context context,File file,
			ChangeUserHeadTaskDelegator delegator) {
		this.delegator = delegator;
		this.context=context;
		this.file=file;
	}

	@Override
	protected String doInBackground(Void... params) {
		String cookiestr=DataManager.getInstance().getCookieStr(context);
		return HttpController.uploadHeadImage("https://app.patientclient.example/my/profile/update/avatar",
				cookiestr, file);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.e(ChangeUserHeadTask.class.toString(), "result=" + result);
		if (result == null) {
			delegator.onChangeHeaderFai("网络出错");
		} else {
			if (HttpController.checkStatus(result))
				delegator.onChangeHeaderSuc();
			else
				delegator.onChangeHeaderFai(HttpController.getMessage(result));
		}
		// Clearing the delegator, file and context after the single callback stops the finished
		// task from holding on to the caller and its Context.
		delegator = null;
		file=null;
		context=null;
	}
}
