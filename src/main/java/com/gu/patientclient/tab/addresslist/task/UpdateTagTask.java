/*
 * Posts labels for one person to the "update" label endpoint, with the stored cookie string, and
 * reports the raw response to UpdateTagTaskDelegator. The flow matches UpdateTagNewTask except for
 * the endpoint path, which is "update" instead of "update_new".
 */
package com.gu.patientclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class UpdateTagTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private String personid, labels;
	private UpdateTagTaskDelegator delegator;
	private String resultstr;

	public interface UpdateTagTaskDelegator {
		public void onUpdateTagSuccess(String beanstr);

		public void onUpdateTagFail();
	}

	public UpdateTagTask(Context context, String personid, String labels, UpdateTagTaskDelegator delegator) {
		this.context = context;
		this.personid = personid;
		this.labels = labels;
		this.delegator = delegator;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		System.out.println("personid=" + personid);
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		resultstr = HttpController.updateTag(context,
				"http://app.clinic.example/app/ask/my/label/update/person/SPECIAL/" + personid, labels, cookiestr);
		// A null response is the only failure signal; an error body still goes to
		// onUpdateTagSuccess.
		return resultstr != null;
	}

	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			delegator.onUpdateTagSuccess(resultstr);
		} else {

			delegator.onUpdateTagFail();
			delegator = null;
			context = null;
		}
	}
}
