/*
 * Holds one work-experience record as strings, with a dirty flag. Each content setter sets
 * isChange. setWorkId and setChange do not set it by themselves, and changeInit clears it. A
 * caller can clear the flag and later call isChange() to learn whether any content setter has run
 * since.
 */
package com.selvotro.resume.entity;

import android.content.Context;

import com.util.DatabaseHelper;

/**
* 工作经验数据模型
*/

public class WorkExperienceInfo {

	private String workId;
	private String companyName;
	private String workStartTime;
	private String workEndTime;
	private String workAdderss;
	private String companyNature;
	private String companySize;
	private String department;
	private String jobName;
	private String workDescription;
	private DatabaseHelper data;
	/**
	 * Starts false and is turned on only by content setters or setChange(true).
	 */
	private boolean isChange;

	public boolean isChange() {
		return isChange;
	}
	public void changeInit(){
		isChange=false;
	}
	/**
	 * Leaves data null; only the Context constructor creates it.
	 */
	public WorkExperienceInfo(){}
	
	public WorkExperienceInfo(Context _context) {
		data=new DatabaseHelper(_context);
	}
	public String getWorkId() {
		return workId;
	}

	/**
	 * Does not set isChange, so setting only the id leaves the record unmodified.
	 */
	public void setWorkId(String workId) {
		this.workId = workId;
	}

	/**
	 * Sets the flag directly in either direction, without changing any content field.
	 */
	public void setChange(boolean isChange) {
		this.isChange = isChange;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		// Marks the record as edited even when the new value equals the old one, since no
		// comparison is made.
		isChange=true;
		this.companyName = companyName;
	}

	public String getWorkStartTime() {
		return workStartTime;
	}

	public void setWorkStartTime(String workStartTime) {
		isChange=true;
		this.workStartTime = workStartTime;
	}

	public String getWorkEndTime() {
		return workEndTime;
	}

	public void setWorkEndTime(String workEndTime) {
		isChange=true;
		this.workEndTime = workEndTime;
	}

	public String getWorkAdderss() {
		return workAdderss;
	}

	public void setWorkAdderss(String workAdderss) {
		isChange=true;
		this.workAdderss = workAdderss;
	}

	public String getCompanyNature() {
		return companyNature;
	}

	public void setCompanyNature(String companyNature) {
		isChange=true;
		this.companyNature = companyNature;
	}

	public String getCompanySize() {
		return companySize;
	}

	public void setCompanySize(String companySize) {
		isChange=true;
		this.companySize = companySize;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		isChange=true;
		this.department = department;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		isChange=true;
		this.jobName = jobName;
	}

	public String getWorkDescription() {
		return workDescription;
	}

	public void setWorkDescription(String workDescription) {
		isChange=true;
		this.workDescription = workDescription;
	}

}
