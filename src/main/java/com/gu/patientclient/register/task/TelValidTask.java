/*
 * Checks whether a phone number is already registered and announces the answer by broadcast rather
 * than by callback. doInBackground queries the same account-check endpoint that the nickname check
 * uses. onPostExecute sends TELLNOTREG when checkStatus accepts the reply and TELLHASREG
 * otherwise, so a listener needs to register for both actions.
 */
package com.gu.patientclient.register.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;

import org.apache.http.client.methods.HttpGet;

public class TelValidTask extends AsyncTask<Void, Void, Boolean>{
	private Context context;
	private String tel;
	

	public TelValidTask(Context context,String tel){
		this.context = context;
		this.tel = tel;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpGet request = HttpController.makeGetRequest("http://api.clinic.example/check?clientid=account&account="+tel);
		String result = HttpController.getMethodGetRequestResult(request);
		Log.i("TelValidTask.class", "tel task str result="+result);
		return HttpController.checkStatus(result);
	}
	
    @Override
	protected void onPostExecute(Boolean result) {
    	 Intent intent = null;
    	 if(result){
    		 intent = new Intent("TELLNOTREG");
    	 }else{
    		 intent = new Intent("TELLHASREG");
    	 }
    	 context.sendBroadcast(intent);
    	 
		super.onPostExecute(result);
	}
    
}
