/*
 * Submits an order made of config, content, title and file path to a URL supplied by the caller,
 * using the session cookie. It then sorts the reply into one of the three delegator callbacks. A
 * missing or empty cookie stops the task before any request is sent. In onPostExecute,
 * "status":true means success and "status":false means failure. Any other body is parsed as a
 * notice that a recharge is needed.
 */
package com.gu.patientclient.tab.finddoctor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.NeedRechargeJsonBean;

public class SubmitOrderTask extends AsyncTask<Void, Void, Boolean> {

	Context context;
	String url;
	String config;
	String content;
	String title;
	String filepath;
	SubmitOrderDelegator delegator;
	String resultstr;

	public interface SubmitOrderDelegator {
		public void onSubmitOrderSuc();
		public void onSubmitOrderFail();
		public void onSubmitOrderSucButNeedRecharge(NeedRechargeJsonBean bean);
	}

	public SubmitOrderTask(Context context, String url, String config,
			String content, String title, String filepath,
			SubmitOrderDelegator delegator) {
		this.context = context;
		this.url = url;
		this.config = config;
		this.content = content;
		this.title = title;
		this.filepath = filepath;
		this.delegator = delegator;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		// With no session cookie the task returns false, so the user sees the same failure toast
		// as for a null response, and no request is made.
		if (cookiestr == null || cookiestr.equals("")){
			return false;
		}
		resultstr = HttpController.submitOrder(url, cookiestr, config, content,
				title, filepath);
		Log.e("result", "购买结果=" + resultstr);
		return resultstr != null ? true : false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			// Checking true before false means a body containing both markers counts as a success.
			if (resultstr.indexOf("\"status\":true") != -1) {
				delegator.onSubmitOrderSuc();
			}else if(resultstr.indexOf("\"status\":false") != -1){
				delegator.onSubmitOrderFail();
			} else {
				NeedRechargeJsonBean bean = JSONController.parseNeedRechargeJson(resultstr);
				// If the recharge parse returns null, no callback fires and no toast is shown, so
				// the caller hears nothing.
				if (bean != null) {
					delegator.onSubmitOrderSucButNeedRecharge(bean);
				}
			}
		} else {
			// This toast covers a missing cookie and a null reply. onSubmitOrderFail is called
			// only for a "status":false body.
			Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
		}
	}
}
