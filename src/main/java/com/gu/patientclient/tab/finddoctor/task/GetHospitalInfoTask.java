/*
 * Fetches one fixed listing page and reads both the hospital list and the subject list out of the
 * same response. It fills two LinkedLists owned by the caller and then tells the delegator which
 * outcome occurred. Both parses must succeed before either shared list is touched, so a failure
 * leaves both lists as they were. The callbacks carry no data, and the caller reads the lists it
 * passed in.
 */
package com.gu.patientclient.tab.finddoctor.task;

import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.jsonbean.HospitalInfoJsonBean;
import com.gu.appapplication.jsonbean.SubjectJsonBean;

import java.util.ArrayList;
import java.util.LinkedList;

public class GetHospitalInfoTask extends
		AsyncTask<Void, Void, Boolean> {
	private GetHospitalInfoDelegator delegator;
	private LinkedList<HospitalInfoJsonBean> hospital_data;
	private LinkedList<SubjectJsonBean> subject_data;
	public interface GetHospitalInfoDelegator {
		public void onGetHospitalInfoSuc();
		public void onGetHospitalInfoFai();
	}

	public GetHospitalInfoTask(
			LinkedList<HospitalInfoJsonBean> hospital_data,
			LinkedList<SubjectJsonBean> subject_data,
			GetHospitalInfoDelegator delegator) {
		this.hospital_data = hospital_data;
		this.subject_data = subject_data;
		this.delegator = delegator;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		String result = HttpController.GetHospitalList("http://app.clinic.example/sns/expert/list//1/1/true?pageIndex=1");
		ArrayList<HospitalInfoJsonBean> list_hospital=new ArrayList<HospitalInfoJsonBean>();
		ArrayList<SubjectJsonBean> list_subject=new ArrayList<SubjectJsonBean>();
		// The same response string is parsed twice, once for each list type, into local lists so
		// that nothing shared changes until both parses succeed.
		if (!JSONController.parseHospitalList(result, list_hospital)) {
			return false;
		}
		if (!JSONController.parseSubjectList(result, list_subject)) {
			return false;
		}
		// This is the only place the shared lists are modified, which is what keeps them unchanged
		// on any failure path above.
		hospital_data.addAll(list_hospital);
		subject_data.addAll(list_subject);
		// After the merge the task only drops its own references. The caller's lists keep the
		// added items.
		hospital_data=null;
		subject_data=null;
		list_hospital.clear();
		list_subject.clear();
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			delegator.onGetHospitalInfoSuc();
		} else {
			delegator.onGetHospitalInfoFai();
		}
	}

}
