/*
 * Holds one chat message with its sender, times, city and two message counters. It implements
 * Parcelable so Android can pass it between components. writeToParcel and readFromParcel handle
 * the same eight strings in the same order, because a parcel carries no field names. The booleans
 * isSendSuccess and isMyMeg are not written, so a copy rebuilt through CREATOR has both false.
 */
package com.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TalkInfo implements Parcelable {
	private boolean isSendSuccess;
	private String content;

	private boolean isMyMeg;

	private String userName;

	private String sendTime;

	private String loginName;
	private String locationCity;

	private String chatDate;

	private String adminMesg;

	private String privateMesg;

	/**
	 * Replaces a null or empty value with "0" in the field itself, so the getter changes state,
	 * and a later writeToParcel sends "0" instead of null.
	 */
	public String getPrivateMesg() {
		if (this.privateMesg == null
				|| (this.privateMesg != null && this.privateMesg.equals(""))) {
			this.privateMesg = "0";
		}
		return this.privateMesg;
	}

	public void setPrivateMesg(String privateMesg) {
		this.privateMesg = privateMesg;
	}

	public String getChatDate() {
		return this.chatDate;
	}

	public void setChatDate(String chatDate) {
		this.chatDate = chatDate;
	}

	public boolean isSendSuccess() {
		return this.isSendSuccess;
	}

	public void setSendSuccess(boolean isSendSuccess) {
		this.isSendSuccess = isSendSuccess;
	}

	/**
	 * Uses the same in-place defaulting to "0" as getPrivateMesg.
	 */
	public String getAdminMesg() {

		if (this.adminMesg == null
				|| (this.adminMesg != null && this.adminMesg.equals(""))) {
			this.adminMesg = "0";
		}
		return this.adminMesg;
	}

	public void setAdminMesg(String adminMesg) {
		this.adminMesg = adminMesg;
	}

	/**
	 * Returns the placeholder " --", with a leading space, for null or empty values without
	 * changing the field, so writeToParcel still sends the stored value.
	 */
	public String getLocationCity() {
		return (this.locationCity != null && !this.locationCity.equals("")) ? this.locationCity
				: " --";
	}

	public void setLocationCity(String locationCity) {
		this.locationCity = locationCity;
	}

	public String getLoginName() {
		return this.loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public boolean isMyMeg() {
		return this.isMyMeg;
	}

	public void setMyMeg(boolean isMyMeg) {
		this.isMyMeg = isMyMeg;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSendTime() {
		return this.sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public TalkInfo() {

	}

	/**
	 * Called only from CREATOR; it fills the fields in the order writeToParcel wrote them.
	 */
	private TalkInfo(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Android locates this static field by name to rebuild instances and arrays from a parcel.
	 */
	public static final Parcelable.Creator<TalkInfo> CREATOR = new Parcelable.Creator<TalkInfo>() {
		public TalkInfo createFromParcel(Parcel source) {
			return new TalkInfo(source);
		}

		public TalkInfo[] newArray(int size) {
			return new TalkInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written, so no special content flags apply.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order defines the parcel layout. Adding, removing or moving a field here needs the
		// same change in readFromParcel, or later strings land in the wrong fields.
		dest.writeString(this.content);
		dest.writeString(this.userName);
		dest.writeString(this.sendTime);
		dest.writeString(this.locationCity);
		dest.writeString(this.loginName);
		dest.writeString(this.chatDate);
		dest.writeString(this.adminMesg);
		dest.writeString(this.privateMesg);

	}

	/**
	 * Public, so an existing instance can be refilled from a parcel. The two booleans keep
	 * whatever values they already had.
	 */
	public void readFromParcel(Parcel in) {
		this.content = in.readString();
		this.userName = in.readString();
		this.sendTime = in.readString();
		this.locationCity = in.readString();
		this.loginName = in.readString();
		this.chatDate = in.readString();
		this.adminMesg = in.readString();
		this.privateMesg = in.readString();

	}
}
