/*
 * Plain holder for one chat room's fields, all stored as text. Every field starts null and changes
 * only through its setter, which checks nothing.
 */
package com.entity;

/**
 * A chat room.
 */
public class ChatModuleInfo {

	private String id;
	private String mName;
	private String createPeople;
	private String createDate;
	/**
	 * The online count is kept as the text it was set with, not parsed, so parse it before
	 * comparing or adding.
	 */
	private String onLineNumbar;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getmName() {
		return this.mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getCreatePeople() {
		return this.createPeople;
	}

	public void setCreatePeople(String createPeople) {
		this.createPeople = createPeople;
	}

	public String getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getOnLineNumbar() {
		return this.onLineNumbar;
	}

	public void setOnLineNumbar(String onLineNumbar) {
		this.onLineNumbar = onLineNumbar;
	}
}
