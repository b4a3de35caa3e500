/*
 * Submits a sign-up request through HttpController.regist on a background thread, carrying
 * account, password, verification code, nickname, a file path and a domain. It then maps the reply
 * to one of the two RegistTaskDelegator callbacks on the main thread.
 */
package com.gu.patientclient.register.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;

public class RegistTask extends AsyncTask<Void, Void, String>{
	private String nickName;
	private String account;
	private String password;
	private String verifyCode;
	private RegistTaskDelegator delegator;
	private Context context;
	private String filepath;
	private String domain;

	public RegistTask(Context context,String nickName, String account,String password, String verifyCode,String filepath,String domain, RegistTaskDelegator delegator){
		this.nickName = nickName;
		this.account = account;
		this.password = password;
		this.verifyCode = verifyCode;
		this.filepath = filepath;
		this.domain = domain;
		this.context = context;
		this.delegator = delegator;
	}

	@Override
	protected  String doInBackground(Void... params) {
  		String resultstr = HttpController.regist(context, "https://api.clinic.example/signup", account, password, verifyCode, nickName,filepath,domain);
		Log.i("RegistTask.class", "result="+resultstr);
		return resultstr;
	}
	
    @Override
	protected void onPostExecute( String result) {
		super.onPostExecute(result);
		// There are three outcomes. A reply passing checkStatus is success, and a reply failing it
		// is a failure carrying the text from getMessage. No reply at all is a failure with a
		// fixed network-error message.
		if( result!=null&&HttpController.checkStatus(result)){
			delegator.onRegistTaskSuc();
		}else  if( result!=null&&!HttpController.checkStatus(result)){
			String errorstr = HttpController.getMessage(result);
			delegator.onRegistTaskFai(errorstr);
		}else{
			delegator.onRegistTaskFai("网络错误");
		}
		
	}


	public interface RegistTaskDelegator{
		public void onRegistTaskSuc();
		public void onRegistTaskFai(String errorstr);
	}
    
}
