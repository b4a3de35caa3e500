/*
 * Calls the logout endpoint with the stored session cookie in the background and reports success
 * or failure to the delegator on the main thread. The execute parameters are unused.
 */
package com.gu.patientclient.login.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

import org.apache.http.client.methods.HttpGet;

/**
 * 
 * 
 * 该类包装了执行登出网络读取的异步任务。 请将回调对象实现LogoutTaskDelegator接口传入构造函数。 异步任务执行完毕，会调用回调函数
 * onLogoutSuc()和onLogoutFai()。
 * 
 * 
 */
public class LogoutTask extends AsyncTask<String[], Void, Boolean> {

	private Context context;
	/**
	 * 回调对象
	 */
	private LogoutTaskDelegator delegator;

	/**
	 * 异步回调接口
	 */
	public interface LogoutTaskDelegator {
		public void onLogoutSuc();

		public void onLogoutFai();
	}


	public LogoutTask(Context context,
			LogoutTaskDelegator delegator) {
		this.context = context;
		this.delegator = delegator;
	}

	@Override
	protected Boolean doInBackground(String[]... arg0) {
		HttpGet httpGet = HttpController.makeGetRequest("https://app.clinic.example/logout");
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		// 增加Cookie
		HttpController.addGetCookies(httpGet, cookiestr);
		String resultstr = HttpController.getMethodGetRequestResult(httpGet);
		// Success only means the reply contains the text true anywhere, so a body like
		// {"status":true} passes, while a null reply or any body without that text counts as
		// failure.
		if(resultstr!=null&& resultstr.indexOf("true")!=-1){
			return true;
		}else{
			return false;
		}

	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			delegator.onLogoutSuc();
		} else {
			delegator.onLogoutFai();
		}
	}

}
