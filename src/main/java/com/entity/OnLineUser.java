/*
 * Mutable holder for one chat-room user. On a new object the text fields are null, totalCount is 0
 * and isKickUser is false; no setter checks anything.
 */
package com.entity;

/**
 * A user in a chat room. totalCount is the number of users in the room.
 */
public class OnLineUser {

	private String id;
	private String name;
	private String area;
	private String sex;
	private String deviceType;
	private String mid;
	/**
	 * This room-wide figure is held on each user object, so updating one object does not update
	 * the others.
	 */
	private int totalCount;
	/**
	 * A flag only; setting it performs no action on the user.
	 */
	private boolean isKickUser;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArea() {
		return this.area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getSex() {
		return this.sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDeviceType() {
		return this.deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getMid() {
		return this.mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public int getTotalCount() {
		return this.totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public boolean isKickUser() {
		return this.isKickUser;
	}

	public void setKickUser(boolean isKickUser) {
		this.isKickUser = isKickUser;
	}
}
