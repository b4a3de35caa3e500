/*
 * Read-only pair of version strings from the server; DataManager has matching save methods for
 * both.
 */
package com.gu.appapplication.jsonbean;

/**
 * 版本信息：最低版本和最新版本（Gson 解析用）。
 */
public class VersionJsonBean {

	private String minVersion;
	private String lastestVersion;

	public String getMinVersion() {
		return minVersion;
	}

	public String getLastestVersion() {
		return lastestVersion;
	}
}
