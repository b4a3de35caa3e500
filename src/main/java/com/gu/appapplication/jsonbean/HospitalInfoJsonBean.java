/*
 * Read-only hospital id and name, filled from JSON.
 */
package com.gu.appapplication.jsonbean;

/**
 * 医院（Gson 解析用）。
 */
public class HospitalInfoJsonBean {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
