/*
 * One class serves three uses, with isGroup marking the section rows. Which text fields are set
 * depends on the use; the rest stay null.
 */
package com.entity;

/**
 * A news row, a news section (group) row, or a news detail (context is the text).
 */
public class WorkplaceNews {

	private String title;
	private String groupId;
	private String author;
	private String context;
	private String newID;
	/**
	 * The count is text, not a number, so parse it before arithmetic.
	 */
	private String count;
	/**
	 * False until setGroup(true) is called, so new rows count as news rows.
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

	public String getAuthor() {
		return this.author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContext() {
		return this.context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getNewID() {
		return this.newID;
	}

	public void setNewID(String newID) {
		this.newID = newID;
	}

	public String getCount() {
		return this.count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public boolean isGroup() {
		return this.isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}
}
