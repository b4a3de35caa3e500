/*
 * Fetches the user's nickname in the background using the stored session cookie, saves it through
 * DataManager, and reports the result to an optional delegator on the main thread. doInBackground
 * fills the bean field that onPostExecute later reads, so the success callback relies on that
 * order. The delegator is dropped after one callback.
 */
package com.gu.patientclient.login.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.MessageJsonBean;

/**
 * 
 *         该类包装了获取昵称网络读取的异步任务。 请将回调对象实现GetNickNameTaskDelegator接口传入构造函数。 异步任务执行完毕，会调用回调函数
 *         onGetNickNameSuc(String nickname)和onGetNickNameFai()。
 * 
 */
public class GetNickNameTask extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	/**
	 * 回调对象
	 */
	private GetNickNameTaskDelegator delegator;

	/**
	 * 异步回调接口
	 */
	public interface GetNickNameTaskDelegator {
		public void onGetNickNameSuc(String nickname);

		public void onGetNickNameFai();
	}

	private MessageJsonBean bean;

	public GetNickNameTask(Context context, GetNickNameTaskDelegator delegator) {
		this.delegator = delegator;
		this.context = context;
	}

	/**
	 * Without a delegator the task only fetches and saves the nickname and reports nothing.
	 */
	public GetNickNameTask(Context context) {
		delegator = null;
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {

		Boolean result = true;
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		String json = HttpController
				.getStringContent(context,
						"https://app.clinic.example/my/nickname", cookiestr);
		System.out.println("get nickname result=" + json);
		// A null body and a body the parser cannot turn into a bean both yield false, so the
		// failure callback fires and nothing is saved.
		if (json == null) {
			return false;
		} else {
			bean = JSONController.parseMessgeJson(json);
			if (bean != null) {

				DataManager.getInstance().saveNickName(context,
						bean.getMessage());
			} else {
				return false;
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			if (delegator != null) {
				delegator.onGetNickNameSuc(bean.getMessage());
			}
		} else {
			if (delegator != null) {
				delegator.onGetNickNameFai();
			}
		}
		// Releasing the delegator after reporting keeps the finished task from holding on to the
		// caller.
		this.delegator = null;
	}

}
