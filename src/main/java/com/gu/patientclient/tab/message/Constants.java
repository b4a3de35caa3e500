package com.gu.patientclient.tab.message;

/**
 * 描述 ： 用来存储程序中用到的常量数据
 */
public class Constants {
	/**
	 * 区分携带立即扫描的消息
	 */
	public static final String SERVER_SCAN_CHANLE_ID="66666666";
	/**
	 * 区分携带下单消息的会话
	 */
	public static final String SERVER_ORDER_CHANLE_ID="88888888";
	/**
	 * 康护帮FID
	 */
	public static final String KANGHUBANG_FID="康护帮";
	

}
