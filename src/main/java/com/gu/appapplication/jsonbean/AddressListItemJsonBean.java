/*
 * Contact entry filled from JSON, with a fixed id and a display name that callers can replace.
 */
package com.gu.appapplication.jsonbean;

/**
 * 通讯录联系人（Gson 解析用）。
 */
public class AddressListItemJsonBean {

	private String id;
	private String displayName;

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
