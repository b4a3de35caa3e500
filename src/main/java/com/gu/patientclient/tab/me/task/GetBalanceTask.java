/*
 * Fetches the account balance with the session cookie on a background thread, parses the reply
 * into a MessageJsonBean, and hands that bean to the delegator on the UI thread.
 */
package com.gu.patientclient.tab.me.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.MessageJsonBean;

public class GetBalanceTask extends AsyncTask<Void, Void, Boolean>{
	public interface GetBalanceTaskDelegator
	{
		public void onGetBalanceSuc(MessageJsonBean bean);
		public void onGetBalanceFai();
	}
	private GetBalanceTaskDelegator delegator;
	private Context context;
	private String resultstr;
	private MessageJsonBean bean;
	public GetBalanceTask(Context context,GetBalanceTaskDelegator delegator)
	{
		this.delegator=delegator;
		this.context=context;
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr=DataManager.getInstance().getCookieStr(context);
		System.out.println("result="+resultstr);
		resultstr=HttpController.getStringContent(context, "https://app.patientclient.example/my/finance/balance", cookiestr);
		// Failure covers both a missing reply and a reply that parseMessgeJson turns into null. In
		// either case onGetBalanceFai is called with no detail.
		if(resultstr==null)
			return false;
		else
		{
			bean=JSONController.parseMessgeJson(resultstr);
			if(bean==null)
				return false;
			else 
			{
				return true;
			}
		}
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(result)
			delegator.onGetBalanceSuc(bean);
		else
		{
			delegator.onGetBalanceFai();
		}
		// Dropping the delegator ends the task's hold on the caller after its one callback.
		delegator=null;
	}
}
