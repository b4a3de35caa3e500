/*
 * Holds the fixed server addresses for logging in, logging out and fetching a nickname.
 */
package com.gu.patientclient.login;

public class Constants {

	public static final String LOGINURL = "https://app.example/logon";
	public static final String LOGOUTURL = "https://app.example/logout";
	public static final String GETNICKNAMEURL = "https://app.example/my/nickname";
	
}
