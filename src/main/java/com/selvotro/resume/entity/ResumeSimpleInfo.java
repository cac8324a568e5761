/*
 * Plain holder for one resume's summary fields, used with getters and setters and with no logic of
 * its own. isEditModel and isDefaultResume are also public fields, so writing the field directly
 * and calling the setter change the same state.
 */
package com.selvotro.resume.entity;

/**
* 简历的基本信息，用于解析简历列表时使用
*/

public class ResumeSimpleInfo {
	// 是否处于编辑状态
	public boolean isEditModel;
	// 每个子项的完成度标识集合
	public String[] rsumeWriteStates;
	// 简历的相应信息
	private String resumeId;
	/**
	 * Public, so it can be set without setDefaultResume; both ways write this one field.
	 */
	public boolean isDefaultResume;
	private String resumeName;
	private String resumePubliclevel;
	private String resumeUpdateTime;
	/**
	 * Kept as a string; no parsing or range check happens here.
	 */
	private String resumeComplete;
	private String userImgUrl;

	public String getPublicStateIndex() {
		return publicStateIndex;
	}

	public void setPublicStateIndex(String publicStateIndex) {
		this.publicStateIndex = publicStateIndex;
	}

	/**
	 * Declared after its getter and setter; field order in a Java class does not change how they
	 * work.
	 */
	private String publicStateIndex;

	public boolean isEditModel() {
		return isEditModel;
	}

	public void setEditModel(boolean isEditModel) {
		this.isEditModel = isEditModel;
	}

	public String getResumeId() {
		return resumeId;
	}

	public void setResumeId(String ResumeId) {
		this.resumeId = ResumeId;
	}

	public boolean isDefaultResume() {
		return isDefaultResume;
	}

	public void setDefaultResume(boolean IsDefaultResume) {
		this.isDefaultResume = IsDefaultResume;
	}

	public String getResumeName() {
		return resumeName;
	}

	public void setResumeName(String resumeName) {
		this.resumeName = resumeName;
	}
	
	public String getResumePubliclevel() {
		return resumePubliclevel;
	}

	/**
	 * The parameter name differs from the field, but the value is stored in resumePubliclevel.
	 */
	public void setResumePubliclevel(String resumePublic) {
		this.resumePubliclevel = resumePublic;
	}

	public String getResumeUpdateTime() {
		return resumeUpdateTime;
	}

	public void setResumeUpdateTime(String resumeUpdateTime) {
		this.resumeUpdateTime = resumeUpdateTime;
	}

	public String getResumeComplete() {
		return resumeComplete;
	}

	public void setResumeComplete(String resumeComplete) {
		this.resumeComplete = resumeComplete;
	}

	public String getUserImgUrl() {
		return userImgUrl;
	}

	public void setUserImgUrl(String userImgUrl) {
		this.userImgUrl = userImgUrl;
	}
}
