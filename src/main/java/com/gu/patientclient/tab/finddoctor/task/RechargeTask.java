/*
 * Posts an order number and an amount to the payment-order endpoint using the session cookie, then
 * hands the parsed response bean to the delegator. doInBackground keeps the raw reply in
 * resultstr, and onPostExecute parses it with Gson on the UI thread. A null reply only shows a
 * short toast, and in that case the delegator is not called.
 */
package com.gu.patientclient.tab.finddoctor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.RechargeTaskJsonBean;

public class RechargeTask extends AsyncTask<Void, Void, Boolean> {

	Context context;
	String resultstr;
	String amount;
	String orderno;
	RechargeTaskDelegator delegator;

	public interface RechargeTaskDelegator {
		public void onGetResult(RechargeTaskJsonBean bean);
	}

	public RechargeTask(Context context, String orderno, String amount, RechargeTaskDelegator delegator) {
		this.delegator = delegator;
		this.context = context;
		this.amount = amount;
		this.orderno = orderno;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		resultstr = HttpController.recharge(context, "http://app.clinic.example/alipay/alipayOrder", amount, orderno,
				cookiestr);
		System.out.println("resultstr=" + resultstr);
		// Only a null body counts as failure here. Any text that comes back, including a server
		// error body, goes on to Gson parsing.
		return resultstr != null ? true : false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			Gson gson = new Gson();
			// The bean is built from the whole reply text, so its fields depend on the JSON names
			// in the server response.
			RechargeTaskJsonBean bean = gson.fromJson(resultstr, RechargeTaskJsonBean.class);
			delegator.onGetResult(bean);
		} else {
			Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
		}
	}
}
