/*
 * Sends a phone-consultation order in the background and reports the server's reply to a
 * delegator. doInBackground reads the stored cookie and sends the order fields only when that
 * cookie is non-empty. A non-null reply is kept in resultstr and signalled by returning true.
 * onPostExecute then examines that shared string on the UI thread and calls one of the three
 * delegator callbacks, or shows a toast when nothing was sent or received.
 */
package com.gu.patientclient.tab.finddoctor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.NeedRechargeJsonBean;

public class SubmitTelOrderTask extends AsyncTask<Void, Void, Boolean>{
	
	Context context ;
	SubmitTelOrderDelegator delegator ;
	String config ;
	String phone ;
	String realname ;
	String diseaseDescription ;
	String resultstr ;
	String url;
	public SubmitTelOrderTask(Context context , String config , String phone , String realname,
			String diseaseDescription ,
			SubmitTelOrderDelegator delegator ){
		this.context = context ;
		this.config = config ;
		this.phone = phone ;
		this.realname = realname ;
		this.diseaseDescription = diseaseDescription ;
		this.delegator = delegator ;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		// Without a login cookie no request is made and false is returned.
		String cookiestr = DataManager.getInstance().getCookieStr(context) ;
		boolean result = false ;
		if(cookiestr!=null&&!cookiestr.equals("")){
			resultstr = HttpController.submitTelOrder("http://app.patientapp.example/app/tc/ordersubmit", cookiestr , config , phone , realname , diseaseDescription);
			if(resultstr!=null){
				result = true ;
			}
		}
		return result ;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(result){
			// The reply is matched as a substring, not parsed: a literal status true means success
			// and a literal status false means failure.
			if(resultstr.indexOf("\"status\":true")!=-1){
				delegator.onSubmitTelOrderSuc() ;
			}else if(resultstr.indexOf("\"status\":false")!=-1){
				delegator.onSubmitTelOrderFail() ;
			}else {//充值
				NeedRechargeJsonBean bean =  JSONController.parseNeedRechargeJson(resultstr) ;
				if(bean!=null){
					delegator.onSubmitOrderSucButNeedRecharge(bean);
				}
			}
			
		}else {
			// Reached when there was no cookie or the HTTP call returned null.
			Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show() ;
		}
	}
	
	/**
	 * All three callbacks are invoked from onPostExecute, so they run on the UI thread.
	 */
	public interface SubmitTelOrderDelegator{
		public void onSubmitTelOrderSuc() ;
		public void onSubmitTelOrderFail() ;
		public void onSubmitOrderSucButNeedRecharge(NeedRechargeJsonBean needrechargejsonbean) ;
	}
}
