/*
 * Collects the server URLs used by the find-doctor screens for listing, searching, doctor
 * profiles, visit plans and order submission. It also holds an intent action string and the
 * AddPosition enum.
 */
package com.gu.patientclient.tab.finddoctor;

public class Constant {
	public static final String FINDDOCTORLISTURL = "http://app.clinic.example/sns/expert/list/";
	public static final String FINDDOCTORURL = "http://app.clinic.example/sns/expert/edit";
	public static final String SEARCHURL = "http://app.clinic.example/sns/expert/search";
	public static final String SUBMITASKORDERURL = "http://app.clinic.example/ask/ordersubmit";
	public static final String SUBMITRDORDERURL = "http://app.clinic.example/app/rd/ordersubmit";
	public static final String SUBMITTELORDERURL = "http://app.clinic.example/app/tc/ordersubmit";
	public static final String GET_DOC_INTRODUCTION_URL = "http://app.clinic.example/my/profile/resume";
	 public static final String SAVE_DOC_INTRODUCTION_URL = "http://app.clinic.example/my/profile/update/resume";
	 public static final String GET_DOCTOR_VISIT_PLAN_URL = "http://app.clinic.example/expert/outoftime/list";
	public static final String BUYURL = "http://app.clinic.example/alipay/alipayOrder";
	/**
	 * The action string's value is the same as its constant name.
	 */
	public static final String PATIENT_DOCTORDETAILACTIVITY_ACTION = "PATIENT_DOCTORDETAILACTIVITY_ACTION";
	public enum AddPosition {
		/**
		 * These are the two ends of a list, head or tail.
		 */
		HEAD, TAIL
	};
}
