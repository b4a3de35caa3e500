/*
 * Checks a nickname against the account-check endpoint off the main thread and reports back
 * through NicknameValidTaskDelegator. doInBackground URL-encodes the name, stores the raw response
 * in resultstr and returns whether any response arrived. onPostExecute then reads that shared
 * field, so it holds data only after the background step has run.
 */
package com.gu.patientclient.register.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;

import org.apache.http.client.methods.HttpGet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NicknameValidTask extends AsyncTask<String, Void, Boolean>{
	private String nickName;
	private NicknameValidTaskDelegator delegator;
	private String resultstr;
	
	
	public NicknameValidTask(Context context,String nickName, NicknameValidTaskDelegator delegator){
		this.nickName = nickName;
		this.delegator = delegator;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String encodedName = nickName;
		if(nickName!=null){
			try {
				encodedName = URLEncoder.encode(nickName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				encodedName = nickName;
			}
		}
		HttpGet request = HttpController.makeGetRequest("http://api.clinic.example/check?clientid=account&account="+encodedName);
		resultstr = HttpController.getMethodGetRequestResult(request);
		System.out.println("nickname task str result="+resultstr);
		// A null response means no reply was obtained. Any non-null body counts as success here
		// and is judged afterwards by checkStatus in onPostExecute.
		if(resultstr==null){
			return false;
		}else{
			return true;
		}
	}
	
    @Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(result){
			delegator.onNicknameValidSuc(HttpController.checkStatus(resultstr));
		}else{
			delegator.onNicknameValidFai();
		}
		
	}


	public interface NicknameValidTaskDelegator{
		public void onNicknameValidSuc(boolean isValid);
		public void onNicknameValidFai();
	}
    
}
