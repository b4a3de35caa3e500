/*
 * Read-only department id and name, filled from JSON.
 */
package com.gu.appapplication.jsonbean;

/**
 * 科室（Gson 解析用）。
 */
public class SubjectJsonBean {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
