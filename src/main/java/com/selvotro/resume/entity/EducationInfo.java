/*
 * Holds one education record as strings with a dirty flag. Each content setter sets isChange.
 * setEduId and the two display setters do not set it, and changeInit clears it. The display
 * setters turn a stored code into a readable name through DatabaseHelper. They ignore null or
 * empty input and keep the earlier value.
 */
package com.selvotro.resume.entity;

import android.content.Context;

import com.util.DatabaseHelper;

/**
* 教育背景数据模型
*/

public class EducationInfo {

	private String eduId;
	private String startTime;
	private String endTime;
	private String schoolName;
	private String eduLevel;
	private String specialtyType;
	private String specialtyName;
	private String specialtyDesc;
	private String schoolCity;

	private String specialtyTypeDisplay;
	private String eduLevelDisplay;
	/**
	 * Created only by the Context constructor. The display setters call it, so they need an object
	 * built that way.
	 */
	private DatabaseHelper data;
	private boolean isChange;//是否有过更新的标志参数

	public EducationInfo(Context _context) {		
		data=new DatabaseHelper(_context);
	}
	/**
	 * Leaves data null, so neither display setter can be used on an object built this way.
	 */
	public EducationInfo()
	{
		
	}

	public boolean isChange() {
		return isChange;
	}

	public void changeInit() {
		isChange = false;
	}

	public void setChange(boolean isChange) {
		this.isChange = isChange;
	}

	public String getEduId() {
		return eduId;
	}

	/**
	 * Does not set isChange, so assigning only the id leaves the record unmodified.
	 */
	public void setEduId(String eduId) {
		this.eduId = eduId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		isChange = true;
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		isChange = true;
		this.endTime = endTime;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		isChange = true;
		this.schoolName = schoolName;
	}

	public String getSpecialtyType() {
		return specialtyType;
	}

	public void setSpecialtyType(String specialtyType) {
		isChange = true;
		this.specialtyType = specialtyType;
	}

	public String getSpecialtyTypeDisplay() {
		return specialtyTypeDisplay;
	}
	/**
	 * 进行相应的数据的转译处理
	* @param specialtyTypeDisplay 
	*/
	public void setSpecialtyTypeDisplay(String specialtyTypeDisplay) {
		// Looks up the professional entry by this id and keeps only its name.
		if((specialtyTypeDisplay!=null&&!specialtyTypeDisplay.equals(""))){
			this.specialtyTypeDisplay = data.findProfessionalByID(specialtyTypeDisplay).getName();
		}		
	}

	public String getSpecialtyName() {
		return specialtyName;
	}

	public void setSpecialtyName(String specialtyName) {
		isChange = true;
		this.specialtyName = specialtyName;
	}

	public String getSchoolCity() {
		return schoolCity;
	}

	public void setSchoolCity(String schoolCity) {
		isChange = true;
		this.schoolCity = schoolCity;
	}

	public String getEduLevel() {
		return eduLevel;
	}

	public void setEduLevel(String eduLevel) {
		isChange = true;
		this.eduLevel = eduLevel;
	}

	public String getSpecialtyDesc() {
		return specialtyDesc;
	}

	public void setSpecialtyDesc(String specialtyDesc) {
		isChange = true;
		this.specialtyDesc = specialtyDesc;
	}

	public String getEduLevelDisplay() {
		return eduLevelDisplay;
	}

	public void setEduLevelDisplay(String eduLevelDisplay) {
		// Looks up the id in the DEGREE dictionary and stores the entry's name.
		if(eduLevelDisplay!=null&&!eduLevelDisplay.equals("")){
			this.eduLevelDisplay = data.GetDataDictionaryByIDAndDataType("DEGREE", eduLevelDisplay).getName();
		}		
	}

}
