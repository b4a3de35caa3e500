/*
 * Downloads the minimum and latest app versions over HTTP in the background, parses them with Gson
 * into a VersionJsonBean and passes both strings to the delegator, which may be null. Each run
 * reports at most once and then drops the delegator.
 */
package com.gu.patientclient.main;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.jsonbean.VersionJsonBean;

/**
 * 
 *         该类包装了执行版本号读取的异步任务。 请将回调对象实现GetVersionTaskDelegator接口传入构造函数。
 *         异步任务执行完毕，会调用回调函数 onGetVersionSuc(String min,String lastest)。
 * 
 * 
 */
public class GetVersionTask extends AsyncTask<Void, Void, String> {
	/**
	 * 回调对象
	 */
	private GetVersionTaskDelegator delegator;

	/**
	 * 回调接口
	 */
	public interface GetVersionTaskDelegator {
		public void onGetVersionSuc(String min, String lastest);

		public void onGetVersionFai();
	}

	public GetVersionTask( GetVersionTaskDelegator delegator) {
		this.delegator = delegator;
	}

	@Override
	protected String doInBackground(Void... arg0) {

		String result = HttpController
				.getStringContent("http://app.clinic.example/patient/version/android");
		System.out.println("get result=" + result);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// A null reply, or any body that contains the word message, is treated as an error
		// response and reported as failure without parsing.
		if (result == null || result.indexOf("message") != -1) {
			if(delegator!=null)
			delegator.onGetVersionFai();
		} else {
			if(delegator!=null){
				Gson gson = new Gson();
				VersionJsonBean bean;
				// Catching the parse exception turns malformed JSON into a failure callback
				// instead of an exception on the main thread.
				try {
					bean = gson.fromJson(
						result,
						VersionJsonBean.class);
				} catch (JsonParseException e) {
					bean = null;
				}
				// An empty body or one that is no version JSON (an error page) counts as a failure.
				if (bean == null) {
					delegator.onGetVersionFai();
				} else {
					delegator.onGetVersionSuc(bean.getMinVersion(),
						bean.getLastestVersion());
				}
			}
		}
		this.delegator = null;
	}

}
