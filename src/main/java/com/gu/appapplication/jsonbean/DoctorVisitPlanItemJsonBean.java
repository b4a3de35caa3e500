/*
 * Read-only entry of a doctor's visit plan, filled from JSON.
 */
package com.gu.appapplication.jsonbean;

/**
 * 医生出诊计划的一格（doctorWorkCalendar 为 0..20 的格子序号）（Gson 解析用）。
 */
public class DoctorVisitPlanItemJsonBean {

	/**
	 * The slot number arrives as text, so callers parse it before they use it as an index in the
	 * 0..20 range.
	 */
	private String doctorWorkCalendar;
	private String doctorWorkAddressTitle;
	private String doctorWorkAddress;

	public String getDoctorWorkCalendar() {
		return doctorWorkCalendar;
	}

	public String getDoctorWorkAddressTitle() {
		return doctorWorkAddressTitle;
	}

	public String getDoctorWorkAddress() {
		return doctorWorkAddress;
	}
}
