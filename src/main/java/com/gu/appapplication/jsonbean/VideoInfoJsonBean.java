/*
 * Read-only video service setting filled from JSON, with the price as text and the duration as a
 * whole number.
 */
package com.gu.appapplication.jsonbean;

/**
 * 医生的视频诊断服务配置（times 为分钟）（Gson 解析用）。
 */
public class VideoInfoJsonBean {

	private String id;
	private String rd_amount;
	private int times;

	public String getId() {
		return id;
	}

	public String getRd_amount() {
		return rd_amount;
	}

	public int getTimes() {
		return times;
	}
}
