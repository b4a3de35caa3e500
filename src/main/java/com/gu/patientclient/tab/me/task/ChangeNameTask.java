/*
 * Sends a new real name to the server on a background thread with the stored session cookie, then
 * reports back on the UI thread through one of the two delegator callbacks. Each task is built and
 * executed once, and onPostExecute drops the delegator after the callback.
 */
package com.gu.patientclient.tab.me.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class ChangeNameTask extends AsyncTask<Void, Void, String>{
	public interface ChangeNameTaskDelegator
	{
		public void onChangeNameSuc();
		public void onChangeNameFai(String str);
	}
	private ChangeNameTaskDelegator delegator;
	private String realName="";
	private Context context;
	public ChangeNameTask(Context context,String realName,ChangeNameTaskDelegator delegator)
	{
		this.realName=realName;
		this.delegator=delegator;
		this.context=context;
	}
	@Override
	protected String doInBackground(Void... params) {
		String cookiestr=DataManager.getInstance().getCookieStr(context);
		return HttpController.changeName("https://app.patientclient.example/my/profile/update/name",realName,cookiestr);
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null reply means the request itself failed. A reply that checkStatus rejects fails
		// with the server's own text taken from getMessage.
		if(result==null)
		{
			delegator.onChangeNameFai("网络出错");
		}
		else 
		{
			if(HttpController.checkStatus(result))
				delegator.onChangeNameSuc();
			else 
			{
				delegator.onChangeNameFai(HttpController.getMessage(result));
			}
			
		}
		delegator=null;
	}
}
