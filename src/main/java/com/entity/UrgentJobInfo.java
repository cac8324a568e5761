/*
 * Mutable row holder for a company and one of its jobs. All five fields are text, null until set,
 * and unchecked.
 */
package com.entity;

/**
 * An urgent job row: the company (with an optional link) and the job.
 */
public class UrgentJobInfo {

	private String companyId;
	private String companyName;
	/**
	 * Nothing here validates this as a URL, and it stays null when unset, so readers must allow
	 * null.
	 */
	private String companyLinkUrl;
	private String jobId;
	private String jobName;

	public String getCompanyId() {
		return this.companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return this.companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyLinkUrl() {
		return this.companyLinkUrl;
	}

	public void setCompanyLinkUrl(String companyLinkUrl) {
		this.companyLinkUrl = companyLinkUrl;
	}

	public String getJobId() {
		return this.jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getJobName() {
		return this.jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
}
