/*
 * Read-only reply with a success flag and message text, filled from JSON.
 */
package com.gu.appapplication.jsonbean;

/**
 * 通用应答：status 和 message（Gson 解析用）。
 */
public class MessageJsonBean {

	private boolean status;
	private String message;

	public boolean isStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
