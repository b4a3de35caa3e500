/*
 * Reply for an order that the balance cannot pay, holding nested Order and Balance objects filled
 * from JSON.
 */
package com.gu.appapplication.jsonbean;

/**
 * 下单时余额不足的应答：list 为订单，hospital 为当前余额，subject 为还差的金额（Gson 解析用）。
 */
public class NeedRechargeJsonBean {

	/** 待支付的订单。 */
	public static class Order {
		private String orderno;

		public String getOrderno() {
			return orderno;
		}
	}

	/** 当前余额。 */
	public static class Balance {
		private String rmb;

		public String getRmb() {
			return rmb;
		}
	}

	/**
	 * Holds a single Order object, not a collection.
	 */
	private Order list;
	private Balance hospital;
	private String subject;

	public Order getList() {
		return list;
	}

	public Balance getHospital() {
		return hospital;
	}

	public String getSubject() {
		return subject;
	}
}
