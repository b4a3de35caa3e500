/*
 * Fetches the patient's order list with the session cookie, lets JSONController fill the caller's
 * list on a background thread, then reports on the UI thread.
 */
package com.gu.patientclient.tab.me.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.OrderJsonBean;

import java.util.List;

public class GetOrderTask extends AsyncTask<Void, Void, Boolean>{
	public interface GetOrderTaskDelegator
	{
		public void onGetOrderSuc(int datasize);
		public void onGetOrderFai();
	}
	private GetOrderTaskDelegator delegator;
	private List<OrderJsonBean> data;
	private Context context;
	public GetOrderTask(Context context,List<OrderJsonBean> data,GetOrderTaskDelegator delegator)
	{
		this.delegator=delegator;
		this.data=data;
		this.context=context;
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr=DataManager.getInstance().getCookieStr(context);
		String result=HttpController.getStringContent(context, "https://app.patientclient.example/app/ask/patient/orders/", cookiestr);
		System.out.println("result="+result);
		// Any non-null reply counts as success once parseOrderList has run on it.
		if(result==null)
			return false;
		else
		{
			JSONController.parseOrderList(result, data);
			return true;
		}
	}
	@Override
	protected void onPostExecute(Boolean result) 
	{
		super.onPostExecute(result);
		// data.size() is the size of the whole list, so entries that were there before the task
		// also count. A list of 5 that gains 3 reports 8.
		if(result)
			delegator.onGetOrderSuc(data.size());
		else
			delegator.onGetOrderFai();
		delegator=null;
	}
}
