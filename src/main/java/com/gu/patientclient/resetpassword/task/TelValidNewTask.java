/*
 * Asks the backend about the phone number off the main thread, then tells the delegator on the
 * main thread whether the reset may go on.
 */
package com.gu.patientclient.resetpassword.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;

/**
 * 找回密码前检查手机号：已注册才算成功（/check 在号码未注册时回答 status true）。
 */
public class TelValidNewTask extends AsyncTask<Void, Void, String> {
	private String tel;
	private TelValidTaskDelegator delegator;

	public interface TelValidTaskDelegator {
		public void onTelValidTaskSuc();

		public void onTelValidTaskFai(String errorstr);
	}

	public TelValidNewTask(Context context, String tel, TelValidTaskDelegator delegator) {
		this.tel = tel;
		this.delegator = delegator;
	}

	@Override
	protected String doInBackground(Void... params) {
		return HttpController.getStringContent("http://api.clinic.example/check?clientid=account&account=" + tel);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null reply means the request got no answer, so it is reported as a network error.
		if (result == null) {
			delegator.onTelValidTaskFai("网络错误");
		} else if (HttpController.checkStatus(result)) {
			delegator.onTelValidTaskFai("该手机号尚未注册");
		} else {
			delegator.onTelValidTaskSuc();
		}
		// Released after the single report, so the finished task keeps no reference to the caller.
		delegator = null;
	}
}
