/*
 * Asks the server to send an SMS verification code to the given phone number, which is appended
 * directly to the request path. The task defines no onPostExecute, so the checkStatus result goes
 * to no callback.
 */
package com.gu.patientclient.register.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;

import org.apache.http.client.methods.HttpGet;

public class RequestSmsTaskNew extends AsyncTask<String[], Void, Boolean>{
	private String tel;
	private String result;

	
	public RequestSmsTaskNew(Context context,String tel){
		this.tel = tel;
	}

	@Override
	protected Boolean doInBackground(String[]... params) {
		HttpGet request = HttpController.makeGetRequest("https://api.clinic.example/sendsmsverifycode/"+tel);
		result = HttpController.getMethodGetRequestResult(request);
		return HttpController.checkStatus(result);
	}
	
	

}
