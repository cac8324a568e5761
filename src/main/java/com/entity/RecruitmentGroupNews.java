/*
 * One class serves two kinds of list row. isGroup tells a day row from a fair row, and readers use
 * it to decide which fields matter.
 */
package com.entity;

/**
 * A job-fair row, or the day (group) row the fairs of that day sit under.
 */
public class RecruitmentGroupNews {

	private String title;
	private String groupId;
	private String newsId;
	private String date;
	private String area;
	/**
	 * An int, 0 until set, unlike the text fields.
	 */
	private int count;
	/**
	 * False on a new object, so a row counts as a fair row until setGroup(true) is called.
	 */
	private boolean isGroup;

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGroupId() {
		return this.groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getNewsId() {
		return this.newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getDate() {
		return this.date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getArea() {
		return this.area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public int getCount() {
		return this.count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isGroup() {
		return this.isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}
}
