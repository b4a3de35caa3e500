/*
 * Fetches a doctor's introduction by id using the stored session cookie and reports either the
 * parsed bean or an error message to a delegator. doInBackground writes errorstr or bean as a side
 * effect and returns only a flag. onPostExecute then reads those fields on the UI thread to choose
 * the callback, so each failure branch must set errorstr before returning false.
 */
package com.gu.patientclient.tab.finddoctor.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.DoctorIntroductionJsonBean;

public class GetDoctorIntroductionTask extends AsyncTask<Void, Void, Boolean> {

	private GetDoctorIntroductionDelegator delegator;
	private DoctorIntroductionJsonBean bean;
	private Context context;
	private String id;
	private String resultstr;
	private String errorstr;

	public interface GetDoctorIntroductionDelegator {
		public void onGetDoctorIntroductionSuc(DoctorIntroductionJsonBean bean);

		public void onGetDoctorIntroductionFai(String errorstr);
	}

	public GetDoctorIntroductionTask(Context context, String id,
			GetDoctorIntroductionDelegator delegator) {
		this.delegator = delegator;
		this.context = context;
		this.id = id;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		resultstr = HttpController.getStringContent(context,
				"http://app.clinic.example/my/profile/resume/" + id, cookiestr);
		System.out.println("result=" + resultstr);
		if (resultstr == null) {
			errorstr = "网络错误";
			return false;
		} else if (resultstr.indexOf("\"status\":false") != -1) {
			errorstr = "服务端错误";
			return false;
		} else {
			Gson gson = new Gson();
			try {
				bean = gson.fromJson(resultstr, DoctorIntroductionJsonBean.class);
			} catch (JsonParseException e) {
				bean = null;
			}
			if (bean == null) {
				errorstr = "解析错误";
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result && delegator != null) {
			delegator.onGetDoctorIntroductionSuc(bean);
		} else if (!result && delegator != null) {
			delegator.onGetDoctorIntroductionFai(errorstr);
		}
		// Exactly one callback fires per run, after which the reference to the caller is dropped.
		delegator = null;
	}

}
