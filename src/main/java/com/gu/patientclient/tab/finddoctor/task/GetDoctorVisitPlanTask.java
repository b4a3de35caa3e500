/*
 * Downloads a doctor's visit-plan entries using the session cookie and, on the UI thread, parses
 * the JSON array into the caller's list before reporting success or a failure message. Unlike the
 * tasks that parse in doInBackground, this one leaves doInBackground returning only the raw body.
 * The caller's list is therefore filled on the UI thread inside onPostExecute. Entries are
 * appended to that list without clearing it first, so items from an earlier run stay in it.
 */
package com.gu.patientclient.tab.finddoctor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.DoctorVisitPlanItemJsonBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDoctorVisitPlanTask extends AsyncTask<Void, Void, String>{
	
	private Context context;
	private String doctorId;
	private List<DoctorVisitPlanItemJsonBean> list;
	private GetDoctorVisitPlanDelegator delegator;
	
	public interface GetDoctorVisitPlanDelegator{
		public void onGetDoctorVisitPlanSuc(List<DoctorVisitPlanItemJsonBean> list);
		public void onGetDoctorVisitPlanFai(String error);
	}

	public GetDoctorVisitPlanTask(Context context, String doctorId,
			List<DoctorVisitPlanItemJsonBean> list, GetDoctorVisitPlanDelegator delegator) {
		this.context = context;
		this.doctorId = doctorId;
		this.list = list;
		this.delegator = delegator;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		String url = "http://app.clinic.example/expert/outoftime/list/" + doctorId;
		
		String str = HttpController.getStringContent(context, url, cookiestr);
		Log.i("tag", "result=" + str);
		return str;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			// 网络错误
			if (delegator != null){
				delegator.onGetDoctorVisitPlanFai("网络出错");
			}
		} else if (result.indexOf("\"status\":false") != -1) {
			// 服务端错误
			delegator.onGetDoctorVisitPlanFai("服务端错误");
		} else {
			// parseJson fills list in place, so the success callback receives the same list object
			// the caller passed in.
			if (parseJson(result)) {
				delegator.onGetDoctorVisitPlanSuc(list);
			} else {
				delegator.onGetDoctorVisitPlanFai("解析出错");
			}
		}
	}
	
	/**
	 * Returns false if the body is not a JSON array or an element is not an object. Entries
	 * already added before a failing element stay in list. An empty array returns true and gives
	 * an empty success.
	 */
	private boolean parseJson(String result){
		boolean res = false;
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(result);
		} catch (JSONException e) {
			e.printStackTrace();
			return res;
		}
			
			Gson gson = new Gson();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobj = null;
				try {
					jsonobj = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
					return res;
				}
				if (jsonobj == null) {
					continue;
				}
				// Each element is turned back into text so that Gson can map it onto the bean
				// class one object at a time.
				DoctorVisitPlanItemJsonBean info = gson.fromJson(
						jsonobj.toString(), DoctorVisitPlanItemJsonBean.class);
				list.add(info);
			}
			res = true;
		return res;
	}
}
