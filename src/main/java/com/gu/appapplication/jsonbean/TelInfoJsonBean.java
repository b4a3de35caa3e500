/*
 * Read-only phone consultation setting filled from JSON, with the price as text and the duration
 * as a whole number.
 */
package com.gu.appapplication.jsonbean;

/**
 * 医生的电话咨询服务配置（times 为分钟）（Gson 解析用）。
 */
public class TelInfoJsonBean {

	private String id;
	private String amount;
	private int times;

	public String getId() {
		return id;
	}

	public String getAmount() {
		return amount;
	}

	public int getTimes() {
		return times;
	}
}
