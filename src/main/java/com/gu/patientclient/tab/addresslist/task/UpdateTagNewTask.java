/*
 * Replaces the label set of one person by posting labels to the update_new endpoint, with the
 * stored cookie string, off the main thread. The raw response goes to UpdateTagNewTaskDelegator on
 * the main thread, or the failure callback runs when no response came back.
 */
package com.gu.patientclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class UpdateTagNewTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private String personid, labels;
	private UpdateTagNewTaskDelegator delegator;
	private String resultstr;

	public interface UpdateTagNewTaskDelegator {
		public void onUpdateTagNewSuccess(String beanstr);

		public void onUpdateTagNewFail();
	}

	public UpdateTagNewTask(Context context, String personid, String labels, UpdateTagNewTaskDelegator delegator) {
		this.context = context;
		this.personid = personid;
		this.labels = labels;
		this.delegator = delegator;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		resultstr = HttpController.updateTag(context,
				"http://app.clinic.example/app/ask/my/label/update_new/person/SPECIAL/" + personid, labels, cookiestr);
		// Success means only that a non-null string came back.
		return resultstr != null;
	}

	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			delegator.onUpdateTagNewSuccess(resultstr);
		} else {
			delegator.onUpdateTagNewFail();
			delegator = null;
			context = null;
		}
	}
}
