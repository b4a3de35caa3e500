/*
 * Read-only record of one balance change, filled from JSON.
 */
package com.gu.appapplication.jsonbean;

/**
 * 余额明细的一条记录（Gson 解析用）。
 */
public class BalanceDetailJsonBean {

	private String orderno;
	private String summary;
	private String created;
	/**
	 * The amount is kept as text; the income flag marks the direction of the entry.
	 */
	private String amount;
	private boolean income;

	public String getOrderno() {
		return orderno;
	}

	public String getSummary() {
		return summary;
	}

	public String getCreated() {
		return created;
	}

	public String getAmount() {
		return amount;
	}

	public boolean isIncome() {
		return income;
	}
}
