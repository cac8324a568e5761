/*
 * Mutable job model filled by setters and read by getters. The fields are independent, so one
 * instance may carry only the list fields or the full details as well. Text fields start null and
 * both flags start false; nothing is parsed or validated.
 */
package com.entity;

/**
 * A job as the job lists, job details and the user's record lists show it. Fields the
 * reply did not carry stay null.
 */
public class JobInfo {

	private String jobName;
	private String jobId;
	private String cname;
	private String cid;
	private String updateTime;
	private String area;
	private String desc;
	/**
	 * Numeric-looking values such as num, dataCount and jobApplyNumber are stored as text, so
	 * parse them before arithmetic and expect null when unset.
	 */
	private String num;
	private String wExperience;
	private String education;
	/**
	 * Salary is kept exactly as set, so a range or a word passes through unchanged.
	 */
	private String salary;
	/**
	 * Stored as text only; nothing here checks that it forms a usable URL.
	 */
	private String jobUrl;
	private String dataCount;
	private String jobApplyNumber;
	/**
	 * applyState and jobState are free text; nothing here limits them to a fixed set of values.
	 */
	private String applyState;
	private String jobState;
	private String vitaeName;
	private String jobClaim;
	private String companyClaim;
	/**
	 * isChecked and isSelectState are separate flags, both false on a new object; setting one
	 * never changes the other.
	 */
	private boolean isChecked;
	private boolean isSelectState;

	public String getJobName() {
		return this.jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getJobId() {
		return this.jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getCname() {
		return this.cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getCid() {
		return this.cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getUpdateTime() {
		return this.updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getArea() {
		return this.area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDesc() {
		return this.desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getNum() {
		return this.num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getwExperience() {
		return this.wExperience;
	}

	public void setwExperience(String wExperience) {
		this.wExperience = wExperience;
	}

	public String getEducation() {
		return this.education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getSalary() {
		return this.salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getJobUrl() {
		return this.jobUrl;
	}

	public void setJobUrl(String jobUrl) {
		this.jobUrl = jobUrl;
	}

	public String getDataCount() {
		return this.dataCount;
	}

	public void setDataCount(String dataCount) {
		this.dataCount = dataCount;
	}

	public String getJobApplyNumber() {
		return this.jobApplyNumber;
	}

	public void setJobApplyNumber(String jobApplyNumber) {
		this.jobApplyNumber = jobApplyNumber;
	}

	public String getApplyState() {
		return this.applyState;
	}

	public void setApplyState(String applyState) {
		this.applyState = applyState;
	}

	public String getJobState() {
		return this.jobState;
	}

	public void setJobState(String jobState) {
		this.jobState = jobState;
	}

	public String getVitaeName() {
		return this.vitaeName;
	}

	public void setVitaeName(String vitaeName) {
		this.vitaeName = vitaeName;
	}

	public String getJobClaim() {
		return this.jobClaim;
	}

	public void setJobClaim(String jobClaim) {
		this.jobClaim = jobClaim;
	}

	public String getCompanyClaim() {
		return this.companyClaim;
	}

	public void setCompanyClaim(String companyClaim) {
		this.companyClaim = companyClaim;
	}

	public boolean isChecked() {
		return this.isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isSelectState() {
		return this.isSelectState;
	}

	public void setSelectState(boolean isSelectState) {
		this.isSelectState = isSelectState;
	}
}
