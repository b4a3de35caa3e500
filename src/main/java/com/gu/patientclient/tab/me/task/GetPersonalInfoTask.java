package com.gu.patientclient.tab.me.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.PersonalInfoJsonBean;

/**
 * Loads the profile and maps it with Gson into PersonalInfoJsonBean, which is delivered on the UI
 * thread.
 */
public class GetPersonalInfoTask extends AsyncTask<Void, Void, String>{
	public interface GetPersonalInfoDelegator
	{
		public void onGetPersonalInfoSuc(PersonalInfoJsonBean bean);
		public void onGetPersonalInfoFai(String str);
	}
	private GetPersonalInfoDelegator delegator;
	private Context context;
	public GetPersonalInfoTask(Context context,GetPersonalInfoDelegator delegator)
	{
		this.delegator=delegator;
		this.context=context;
	}
	private PersonalInfoJsonBean bean;
	@Override
	protected String doInBackground(Void... params) {
		String cookiestr=DataManager.getInstance().getCookieStr(context);
		return HttpController.getStringContent(context, "https://app.patientclient.example/my/person", cookiestr);
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null reply, or one containing the exact text "status":false with no space after the
		// colon, goes to the failure callback with a fixed message. Anything else is parsed as the
		// bean; a reply that gives no bean (an error page, an empty body) fails as a server error.
		if(result==null)
			delegator.onGetPersonalInfoFai("网络错误!");
		else if(result.indexOf("\"status\":false")!=-1)
		{
			delegator.onGetPersonalInfoFai("服务端错误");
		}
		else 
		{
			Log.e("tag","resultstr="+result);
			Gson gson=new Gson();
			try{
				bean=gson.fromJson(result,PersonalInfoJsonBean.class);
			}catch(JsonSyntaxException e){
				// not JSON: bean stays null
			}
			if(bean==null)
				delegator.onGetPersonalInfoFai("服务端错误");
			else
				delegator.onGetPersonalInfoSuc(bean);
		}
		delegator=null;
	}
	
}
