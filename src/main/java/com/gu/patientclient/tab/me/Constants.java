/*
 * Holds the endpoint URL strings used by the personal-account screens: balance, balance detail,
 * order list, personal info, and the profile, name and avatar updates.
 */
package com.gu.patientclient.tab.me;

public class Constants {
	//获取账户余额
	public static final String GETBALANCEVALUE = "http://app.patientapp.example/my/finance/balance" ;
	//获取账户余额详细
	public static final String GETBALANCEDETAIL = "http://app.patientapp.example/my/finance/balance/detail" ;
	//获取订单列表
	public static final String GETORDERURL = "http://app.patientapp.example/app/ask/patient/orders/" ;
	//获取个人信息
	public static final String GETPERSONALINFOURL = "http://app.patientapp.example/my/person" ;
	//修改个人信息
	public static final String UPDATEPERSONALURL = "http://app.patientapp.example/my/profile/update" ;
	//修改名字
	public static final String CHANGENAMEURL = "http://app.patientapp.example/my/profile/update/name" ;
	//修改头像
	public static final String CHANGEHEADIMGEURL = "http://app.patientapp.example/my/profile/update/avatar" ;
}
