/*
 * Sends the account, password and domain to the logon endpoint off the main thread and turns the
 * raw reply into exactly one delegator callback. The execute parameters are ignored; all inputs
 * come from the constructor.
 */
package com.gu.patientclient.login.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;

/**
 * 
 * 
 * 该类包装了执行登录网络读取的异步任务。 请将回调对象实现LoginTaskDelegator接口传入构造函数。 异步任务执行完毕，会调用回调函数
 * onLoginSuc()和onLoginFai(String message)。
 * 
 * 
 */
public class LoginTask extends AsyncTask<String[], Void, String> {

	private Context context;
	/**
	 * 回调对象
	 */
	private LoginTaskDelegator delegator;

	/**
	 * 异步回调接口
	 */
	public interface LoginTaskDelegator {
		public void onLoginSuc();

		public void onLoginFai(String message);
	}

	private String account;
	private String password;
	private String domain;

	public LoginTask(Context context, String account, String password,
			String domain, LoginTaskDelegator delegator) {
		this.account = account;
		this.password = password;
		this.context = context;
		this.domain = domain;
		this.delegator = delegator;
	}

	@Override
	protected String doInBackground(String[]... arg0) {

		return HttpController.login(context,
				"https://app.clinic.example/logon", account, password, domain);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null reply is reported with a fixed network error text. Otherwise
		// HttpController.checkStatus decides success, and on failure the server's own text from
		// HttpController.getMessage is passed on.
		if (result == null) {
			delegator.onLoginFai("网络错误");
		} else if (HttpController.checkStatus(result)) {
			delegator.onLoginSuc();
		} else {
			delegator.onLoginFai(HttpController.getMessage(result));
		}
	}

}
