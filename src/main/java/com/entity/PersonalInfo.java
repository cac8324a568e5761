/*
 * Holds a user's profile summary as strings: a head image URL, a phone number, a resume update
 * time and several counters. The counter fields and resumeComplete start at "0", so a getter
 * called before its setter returns "0" rather than null. The URL, phone number and update time
 * have no default and read null until set. Counters stay text throughout, so a caller doing
 * arithmetic must parse them.
 */
package com.entity;

public class PersonalInfo {

	private String headImageUrl;
	/**
	 * The setters store whatever is passed, including null, so this "0" default can later be
	 * replaced by null.
	 */
	private String applyJobCount = "0";
	private String collectionCount = "0";
	private String phoneNumbar;
	private String recommendJobCount = "0";
	private String companyCollectionCount = "0";
	private String resumeComplete = "0";
	private String resumeUpdateTime;
	private String loockNumbarText = "0";

	public String getHeadImageUrl() {
		return this.headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}

	public String getRecommendJobCount() {
		return this.recommendJobCount;
	}

	public void setRecommendJobCount(String recommendJobCount) {
		this.recommendJobCount = recommendJobCount;
	}

	public String getApplyJobCount() {
		return this.applyJobCount;
	}

	public void setApplyJobCount(String applyJobCount) {
		this.applyJobCount = applyJobCount;
	}

	public String getCollectionCount() {
		return this.collectionCount;
	}

	public void setCollectionCount(String collectionCount) {
		this.collectionCount = collectionCount;
	}

	public String getPhoneNumbar() {
		return this.phoneNumbar;
	}

	public void setPhoneNumbar(String phoneNumbar) {
		this.phoneNumbar = phoneNumbar;
	}

	public String getCompanyCollectionCount() {
		return this.companyCollectionCount;
	}

	public void setCompanyCollectionCount(String companyCollectionCount) {
		this.companyCollectionCount = companyCollectionCount;
	}

	public String getResumeComplete() {
		return this.resumeComplete;
	}

	public void setResumeComplete(String resumeComplete) {
		this.resumeComplete = resumeComplete;
	}

	public String getResumeUpdateTime() {
		return this.resumeUpdateTime;
	}

	public void setResumeUpdateTime(String resumeUpdateTime) {
		this.resumeUpdateTime = resumeUpdateTime;
	}

	public String getLoockNumbarText() {
		return this.loockNumbarText;
	}

	public void setLoockNumbarText(String loockNumbarText) {
		this.loockNumbarText = loockNumbarText;
	}

}
