/*
 * Sends the check off the main thread, then reports exactly one outcome to the delegator on the
 * main thread: a network error, success, or the server's message.
 */
package com.gu.patientclient.resetpassword.task;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;

/**
 * 找回密码时核对手机号和短信验证码（/resetpw/check），结果交给回调。
 */
public class ResetPwCheckTask extends AsyncTask<Void, Void, String> {
	private String tel;
	private String verifyCode;
	private ResetPwCheckDelegator delegator;

	public interface ResetPwCheckDelegator {
		public void onGetResetPwCheckSuc();

		public void onGetResetPwCheckFai(String errorstr);
	}

	public ResetPwCheckTask(Context context, String tel, String verifyCode, ResetPwCheckDelegator delegator) {
		this.tel = tel;
		this.verifyCode = verifyCode;
		this.delegator = delegator;
	}

	@Override
	protected String doInBackground(Void... params) {
		// Both values are URL-encoded, so characters such as & or + in them cannot split or change
		// the query.
		return HttpController.getStringContent("https://api.clinic.example/resetpw/check?account="
				+ URLEncoder.encode(tel, StandardCharsets.UTF_8) + "&verifyCode="
				+ URLEncoder.encode(verifyCode, StandardCharsets.UTF_8));
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			delegator.onGetResetPwCheckFai("网络错误");
		} else if (HttpController.checkStatus(result)) {
			delegator.onGetResetPwCheckSuc();
		} else {
			delegator.onGetResetPwCheckFai(HttpController.getMessage(result));
		}
		// Dropping the delegator after its single report keeps the finished task from holding the
		// calling screen.
		delegator = null;
	}
}
