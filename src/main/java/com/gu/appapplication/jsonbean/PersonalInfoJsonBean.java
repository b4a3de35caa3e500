/*
 * Read-only personal profile filled from JSON, with every value kept as text.
 */
package com.gu.appapplication.jsonbean;

/**
 * 个人资料：性别、生日、身高、体重（Gson 解析用）。
 */
public class PersonalInfoJsonBean {

	private String gender;
	private String birthday;
	/**
	 * Height and weight stay text, so callers convert them before any arithmetic.
	 */
	private String bodyType_height;
	private String bodyType_weight;

	public String getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getBodyType_height() {
		return bodyType_height;
	}

	public String getBodyType_weight() {
		return bodyType_weight;
	}
}
