/*
 * Read-only doctor profile filled from JSON: name, resume, disease text and team, all as text.
 */
package com.gu.appapplication.jsonbean;

/**
 * 医生简介（Gson 解析用）。
 */
public class DoctorIntroductionJsonBean {

	private String nickname;
	private String resume;
	private String diseasestext;
	private String team;

	public String getNickname() {
		return nickname;
	}

	public String getResume() {
		return resume;
	}

	public String getDiseasestext() {
		return diseasestext;
	}

	public String getTeam() {
		return team;
	}
}
