/*
 * Read-only text-consultation service setting filled from JSON.
 */
package com.gu.appapplication.jsonbean;

/**
 * 医生的图文咨询服务配置（serviceType: O 单次, L 长期；times 为小时）（Gson 解析用）。
 */
public class AskInfoJsonBean {

	private String id;
	private String serviceType;
	/**
	 * The getter is named getIsShow.
	 */
	private boolean isShow;
	private String amount;
	/**
	 * A whole number; the class note gives its unit.
	 */
	private int times;

	public String getId() {
		return id;
	}

	public String getServiceType() {
		return serviceType;
	}

	public boolean getIsShow() {
		return isShow;
	}

	public String getAmount() {
		return amount;
	}

	public int getTimes() {
		return times;
	}
}
