/*
 * One doctor in a list, filled from JSON. It holds identity and institution text plus three lists
 * of service settings: AskInfoJsonBean for text, TelInfoJsonBean for phone and VideoInfoJsonBean
 * for video.
 */
package com.gu.appapplication.jsonbean;

import java.util.List;

/**
 * 医生列表中的一位医生，带图文、电话、视频三类服务配置（Gson 解析用）。
 */
public class DoctorListItemJsonBean {

	private String id;
	private String displayName;
	private String lastFirstInstitutionName;
	private String lastSecondInstitutionName;
	/**
	 * Kept as text; this class defines no meaning for its values.
	 */
	private String status;
	private String jobposition;
	private String diseasestext;
	/**
	 * The three config lists stay null when the JSON lacks them, so callers check them before
	 * iterating.
	 */
	private List<AskInfoJsonBean> askConfig;
	private List<TelInfoJsonBean> teleConsultationConfig;
	private List<VideoInfoJsonBean> diagnosisConfig;

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getLastFirstInstitutionName() {
		return lastFirstInstitutionName;
	}

	public String getLastSecondInstitutionName() {
		return lastSecondInstitutionName;
	}

	public String getStatus() {
		return status;
	}

	public String getJobposition() {
		return jobposition;
	}

	public String getDiseasestext() {
		return diseasestext;
	}

	public List<AskInfoJsonBean> getAskConfig() {
		return askConfig;
	}

	/**
	 * These setters let callers replace a config list after parsing, while the text fields stay
	 * read-only.
	 */
	public void setAskConfig(List<AskInfoJsonBean> askConfig) {
		this.askConfig = askConfig;
	}

	public List<TelInfoJsonBean> getTeleConsultationConfig() {
		return teleConsultationConfig;
	}

	public void setTeleConsultationConfig(List<TelInfoJsonBean> teleConsultationConfig) {
		this.teleConsultationConfig = teleConsultationConfig;
	}

	public List<VideoInfoJsonBean> getDiagnosisConfig() {
		return diagnosisConfig;
	}

	public void setDiagnosisConfig(List<VideoInfoJsonBean> diagnosisConfig) {
		this.diagnosisConfig = diagnosisConfig;
	}
}
