/*
 * Plain holder for four strings about a version: a check version number, a display version number,
 * a download URL and an update description. Each has a getter and a setter, and none has a
 * default, so each getter returns null until its setter has run.
 */
package com.entity;

public class VersionDescription {

	private String checkVersionNumber;

	private String downloadUrl;

	private String displayVersionNumber;

	private String updateContentDescription;

	public String getDownloadUrl() {
		return this.downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDisplayVersionNumber() {
		return this.displayVersionNumber;
	}

	public void setDisplayVersionNumber(String displayVersionNumber) {
		this.displayVersionNumber = displayVersionNumber;
	}

	public String getUpdateContentDescription() {
		return this.updateContentDescription;
	}

	public void setUpdateContentDescription(String updateContentDescription) {
		this.updateContentDescription = updateContentDescription;
	}

	public String getCheckVersionNumber() {
		return this.checkVersionNumber;
	}

	public void setCheckVersionNumber(String checkVersionNumber) {
		this.checkVersionNumber = checkVersionNumber;
	}

}
