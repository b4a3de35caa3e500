/*
 * Sends the edited resume and disease text with the session cookie and reports success or an error
 * message to a delegator. doInBackground sorts the reply by substring. A null reply is a network
 * error, "status":false is a server error, "status":true is success, and anything else is an
 * unknown error. errorstr is written there and read back in onPostExecute.
 */
package com.gu.patientclient.tab.finddoctor.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class SaveDoctorIntroductionTask extends AsyncTask<Void, Void, Boolean> {

	public interface SaveDoctorIntroductionDelegator {
		public void onSaveDoctorIntroductionSuc();

		public void onSaveDoctorIntroductionFai(String errorstr);
	}

	private SaveDoctorIntroductionDelegator delegator;
	private Context context;
	private String resume;
	private String diseasestext;
	private String resultstr;
	private String errorstr;

	public SaveDoctorIntroductionTask(Context context,
			String resume, String diseasestext,
			SaveDoctorIntroductionDelegator delegator) {
		this.context = context;
		this.resume = resume;
		this.diseasestext = diseasestext;
		this.delegator = delegator;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		resultstr = HttpController
				.saveDoctorIntroduction(
						"http://app.clinic.example/my/profile/update/resume",
						resume, diseasestext, cookiestr);
		if (resultstr == null) {
			errorstr = "网络错误";
			return false;
		} else if (resultstr.indexOf("\"status\":false") != -1) {
			errorstr = "服务端错误";
			return false;
		} else if (resultstr.indexOf("\"status\":true") != -1) {
			return true;
		} else {
			// A reply with neither status marker, such as an HTML error page, ends here rather
			// than counting as success.
			errorstr = "未知错误";
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result && delegator != null) {
			delegator.onSaveDoctorIntroductionSuc();
		} else if (!result && delegator != null) {
			delegator.onSaveDoctorIntroductionFai(errorstr);
		}
		// At most one callback fires, and the reference to the caller is then dropped.
		delegator = null;
	}
}
