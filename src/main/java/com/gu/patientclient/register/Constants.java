/*
 * Holds the shared strings of the registration flow: a phone pattern, check, SMS and signup
 * endpoints, result and broadcast tokens, and password error texts.
 */
package com.gu.patientclient.register;

public class Constants {
	/**
	 * Matches exactly 11 digits: a prefix 13x, 17x, 18x, or 15x with x any digit but 4, then eight
	 * more digits.
	 */
	public static final String TELPATTERN = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$";	
	public static final String TEL_VALID_URL = "http://app.service.example/check?clientid=account&account=";	
	public static final String NICKNAME_VALID_URL = "http://app.service.example/check?clientid=account&account=";	
	public static final String TELHASREG = "TELLHASREG";	
	public static final String TELNOTREG = "TELLNOTREG";
	
	public static final String PWCONTENTERROR = "密码只能包含数字和字母";	
	public static final String PWSIZEERROR = "密码必须是7-12位";	
	public static final String PWCONTAINBLANKERROR = "密码起始和结束不能是空格";
	
	public static final String RCVSMS =  "RCVSMS";//自己声明广播确认的action
	public static final String REQUESTSMSSUC =  "REQUESTSMSSUC";//自己声明广播确认的action
	
	public static final String REQUESTSMS_URL =  "https://app.service.example/sendsmsverifycode/";//请求验证码
	
	public static final String REGISTERURL = "https://app.service.example/signup";//注册
}
