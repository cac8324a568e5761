/*
 * Mutable holder for the fields of the user's card, all text and null until set. No setter trims,
 * checks or converts its value.
 */
package com.entity;

/**
 * The user's job card (身份卡).
 */
public class MyCardInfo {

	/**
	 * Sex is free text; nothing here limits it to fixed codes.
	 */
	private String sex;
	private String userName;
	private String city;
	/**
	 * The work level is kept as text, so reading it as a number means parsing it and handling
	 * null.
	 */
	private String workLevelNumbar;
	private String schoolName;
	private String specialName;
	/**
	 * Only the image's address is held, as text; nothing here loads the image or checks the
	 * address.
	 */
	private String headImageUrl;

	public String getSex() {
		return this.sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCity() {
		return this.city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getWorkLevelNumbar() {
		return this.workLevelNumbar;
	}

	public void setWorkLevelNumbar(String workLevelNumbar) {
		this.workLevelNumbar = workLevelNumbar;
	}

	public String getSchoolName() {
		return this.schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSpecialName() {
		return this.specialName;
	}

	public void setSpecialName(String specialName) {
		this.specialName = specialName;
	}

	public String getHeadImageUrl() {
		return this.headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}
}
