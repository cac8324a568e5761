/*
 * Mutable row model shared by two lists. All text fields start null and isCheck starts false; no
 * setter validates its input.
 */
package com.entity;

/**
 * A row of the companies that viewed the resume, or of the saved companies.
 */
public class ExamineVitae {

	/**
	 * count and examineNumber are text, so parse them before doing arithmetic or sorting; sorting
	 * the strings would put "10" before "9".
	 */
	private String count;
	private String companyPrimaryKey;
	private String companyId;
	private String recruTitle;
	private String examineDate;
	private String companyNature;
	private String examineNumber;
	/**
	 * Row selection flag, false on a new object until setCheck is called.
	 */
	private boolean isCheck;

	public String getCount() {
		return this.count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCompanyPrimaryKey() {
		return this.companyPrimaryKey;
	}

	public void setCompanyPrimaryKey(String companyPrimaryKey) {
		this.companyPrimaryKey = companyPrimaryKey;
	}

	public String getCompanyId() {
		return this.companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getRecruTitle() {
		return this.recruTitle;
	}

	public void setRecruTitle(String recruTitle) {
		this.recruTitle = recruTitle;
	}

	public String getExamineDate() {
		return this.examineDate;
	}

	public void setExamineDate(String examineDate) {
		this.examineDate = examineDate;
	}

	public String getCompanyNature() {
		return this.companyNature;
	}

	public void setCompanyNature(String companyNature) {
		this.companyNature = companyNature;
	}

	public String getExamineNumber() {
		return this.examineNumber;
	}

	public void setExamineNumber(String examineNumber) {
		this.examineNumber = examineNumber;
	}

	public boolean isCheck() {
		return this.isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
