/*
 * Read-only reply to a recharge order, holding three text values filled from JSON.
 */
package com.gu.appapplication.jsonbean;

/**
 * 充值下单的应答：list 充值订单号，hospital 支付订单串，subject 商品名（Gson 解析用）。
 */
public class RechargeTaskJsonBean {

	private String list;
	private String hospital;
	private String subject;

	public String getList() {
		return list;
	}

	public String getHospital() {
		return hospital;
	}

	public String getSubject() {
		return subject;
	}
}
