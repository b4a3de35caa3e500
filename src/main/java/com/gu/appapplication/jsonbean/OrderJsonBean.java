/*
 * Read-only order record filled from JSON; status is a one-letter code kept as text.
 */
package com.gu.appapplication.jsonbean;

/**
 * 我的订单的一条记录（status: A/B/C/O）（Gson 解析用）。
 */
public class OrderJsonBean {

	private String orderno;
	private String created;
	/**
	 * Times are kept as text and are not parsed.
	 */
	private String endTime;
	private String realName;
	private String status;

	public String getOrderno() {
		return orderno;
	}

	public String getCreated() {
		return created;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getRealName() {
		return realName;
	}

	public String getStatus() {
		return status;
	}
}
