/*
 * Fetches a doctor's editable record by id with a GET request and hands the raw JSON string, not a
 * parsed object, to the delegator. The outcome is decided in onPostExecute. A null result is a
 * network problem. A body containing "status":false is a server failure whose message comes from
 * HttpController.getMessage, and any other body counts as success.
 */
package com.gu.patientclient.tab.finddoctor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;

import org.apache.http.client.methods.HttpGet;

public class GetDoctorTask extends AsyncTask<Void, Void, String> {

	private String id;
	private static String TAG = "GetDoctorTask.class";
	private GetDoctorDelegator delegator;
	
	public interface GetDoctorDelegator{
		public void onGetDoctorSuccess(String json);
		public void onGetDoctorFail(String msg);
	}

	public GetDoctorTask(String id,GetDoctorDelegator delegator) {
		this.id = id;
		this.delegator = delegator;
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpGet httpget = HttpController
				.makeGetRequest("http://app.clinic.example/sns/expert/edit/" + id);
		return HttpController.getMethodGetRequestResult(httpget);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			Log.e(TAG, "GetDoctorTask json=" + result);
			// This is a substring test on the raw text, so the check depends on that exact
			// spelling, with no space after the colon.
			if (result.indexOf("\"status\":false") != -1) {
				delegator.onGetDoctorFail(HttpController.getMessage(result));
				delegator = null;
			} else {
				delegator.onGetDoctorSuccess(result);
				delegator = null;
			}
		} else {
			// A null result means the request produced no body at all, so a fixed network-problem
			// message is sent instead of a server message.
			delegator.onGetDoctorFail("网络问题");
			delegator = null;
		}
	}
}
