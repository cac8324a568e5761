/*
 * Holds the personal section of a resume. Raw codes sit in plain fields, and readable names sit in
 * the *Dispaly fields. Content setters set isChange, while setUserId and the display setters leave
 * it alone. setResidence and setNowCity drop one leading zero. The display setters turn codes into
 * names through DatabaseHelper or fixed text, and they skip null or empty input, keeping the
 * earlier name. getSex changes "True"/"False" into "1"/"0" as it reads.
 */
package com.selvotro.resume.entity;

import android.content.Context;

import com.util.DatabaseHelper;

/**
* 简历个人信息数据模型
*/

public class ResumePersonalInfo {
	private String userId;
	private String name;
	private String birthDate;
	private String sex;
	//具体地区值内部维护，使用对应的显示值显示
	private String residence;
	private String nowCity;
	private String educationLevel;
	private String workExperience;
	private String personalSate;
	private String phoneNumber;
	private String emailAddress;
	private String credentialsType;
	private String credentialsNumber;	
	/**
	 * Set only by the Context constructor. Every display setter calls it, so those setters need an
	 * object built with a Context.
	 */
	DatabaseHelper data;
	//自定义字段
	private String residenceDispalyValue;//户籍对应的显示值
	private String cityDispalyValue;//现居住地对应的显示值
	private String eduLevelDispaly;//最高学历对应的显示值
	private String workExpDispaly;//工作经验对应的显示值
	private String stateDispaly;//求职状态对应的显示值
	/**
	 * Becomes true from any content setter. changeInit clears it, so a caller can later test
	 * whether an edit happened since.
	 */
	private boolean isChange;
	
	public ResumePersonalInfo() {}
	
	/**
	 * 这里传递的context需要将与其对应的数据字典初始化
	 * @param _context
	 */
	public ResumePersonalInfo(Context _context) {
		data=new DatabaseHelper(_context);
	}	
	
	/**
	 * 对应显示值的get方法
	* @return 
	*/
	public String getResidenceDispalyValue() {
		return residenceDispalyValue;
	}

	
	/**
	 * 对应显示值的get方法
	* @return 
	*/
	public String getCityDispalyValue() {
		return cityDispalyValue;
	}

	
	/**
	 * 对应显示值的get方法
	* @return 
	*/
	public String getEduLevelDispaly() {
		return eduLevelDispaly;
	}

	
	/**
	 * 对应显示值的get方法
	* @return 
	*/
	public String getWorkExpDispaly() {
		return workExpDispaly;
	}

	
	/**
	 * 对应显示值的get方法
	* @return 
	*/
	public String getStateDispaly() {
		return stateDispaly;
	}

	public boolean isChange() {
		return isChange;
	}
	
	public void changeInit(){
		isChange=false;
	}

	public void setChange(boolean isChange) {
		this.isChange = isChange;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		// Does not set isChange, so assigning only the id is not treated as an edit.
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		this.isChange=true;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
		this.isChange=true;
	}

	/**
	 * 这里需要将person.getsex生成的True、False进行相应的需转译
	* @return 
	*/
	public String getSex() {
		// Writes the converted value back into the field, so "False" becomes "0" for good, without
		// setting isChange. Any other value is returned as it is.
		if(sex!=null){
			if(sex.equals("False"))
				sex="0";
			else if(sex.equals("True"))
				sex="1";
		}
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
		this.isChange=true;
	}

	/**
	 * 将数据头部的0去掉
	* @param str
	* @return 
	*/
	private String subStringTo0(String str)
	{
		// Drops one leading zero only; "0420" becomes "420". A null argument is not allowed.
		int firstIndex=str.indexOf("0");
		if(firstIndex==0)
			return str.substring(1);
		else 
			return str;
	}
	public String getResidence() {
		return residence;
	}

	public void setResidence(String residence) {
		// Stores the residence code without its leading zero, so "012" is kept as "12".
		this.residence = subStringTo0(residence);
		this.isChange=true;
	}

	public String getNowCity() {
		return nowCity;
	}

	public void setNowCity(String nowCity) {
		this.nowCity = subStringTo0(nowCity);
		this.isChange=true;
	}

	public String getEducationLevel() {
		return educationLevel;
	}

	public void setEducationLevel(String educationLevel) {
		this.educationLevel = educationLevel;
		this.isChange=true;
	}

	public String getWorkExperience() {
		return workExperience;
	}

	public void setWorkExperience(String workExperience) {
		this.workExperience = workExperience;
		this.isChange=true;
	}

	public String getPersonalSate() {
		return personalSate;
	}

	public void setPersonalSate(String personalSate) {
		this.personalSate = personalSate;	
		this.isChange=true;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
		this.isChange=true;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
		this.isChange=true;
	}

	public String getCredentialsType() {
		return credentialsType;
	}

	public void setCredentialsType(String credentialsType) {
		this.credentialsType = credentialsType;
		this.isChange=true;
	}

	public String getCredentialsNumber() {
		return credentialsNumber;
	}

	public void setCredentialsNumber(String credentialsNumber) {
		this.credentialsNumber = credentialsNumber;
		this.isChange=true;
	}
	public void setResidenceDispalyValue(String residenceDispalyValue) {
		if(residenceDispalyValue!=null&&!residenceDispalyValue.equals("")){
			// City code or name is passed with true, and only the returned object's name is kept.
			// setCityDispalyValue below does the same.
			this.residenceDispalyValue = data.findCityObjectByCityNameOrId(residenceDispalyValue,true).getName();
		}
	}
	public void setCityDispalyValue(String cityDispalyValue) {
		if(cityDispalyValue!=null&&!cityDispalyValue.equals("")){
			this.cityDispalyValue = data.findCityObjectByCityNameOrId(cityDispalyValue,true).getName();
		}
	}
	public void setEduLevelDispaly(String eduLevelDispaly) {
		if(eduLevelDispaly!=null&&!eduLevelDispaly.equals("")){
			// Looks up the code in the DEGREE dictionary, as EducationInfo does for its level.
			this.eduLevelDispaly = data.GetDataDictionaryByIDAndDataType("DEGREE", eduLevelDispaly).getName();
		}
	}
	
	/**
	 * 需要根据值处理相应的显示
	 * 没有说明则作用为空处理
	* @param workExpDispaly 
	*/
	public void setWorkExpDispaly(String workExpDispaly) {
		if(workExpDispaly!=null&&!workExpDispaly.equals("")){
			// Code "0" is shown as fixed text meaning no work experience. Any other non-empty code
			// is looked up in the WORK_YEARS dictionary.
			if(workExpDispaly!=null&&!workExpDispaly.equals("0")){
				this.workExpDispaly = data.GetDataDictionaryByIDAndDataType("WORK_YEARS", workExpDispaly).getName();
			}else{
				this.workExpDispaly="无工作经验";
			}
		}			
	}
	/**
	 * 需要根据值处理相应的显示
	 * 没有说明则作用为空处理
	* @param stateDispaly 
	*/
	public void setStateDispaly(String stateDispaly) {
		if(stateDispaly!=null&&!stateDispaly.equals("")){
			// Only "0", "1" and "2" have fixed texts; any other code leaves the earlier display
			// value in place.
			if (stateDispaly.equals("0"))
				this.stateDispaly="不想找工作";
			else if (stateDispaly.equals("1"))
				this.stateDispaly="有更好的可以考虑";
			else if (stateDispaly.equals("2"))
				this.stateDispaly="正在找工作";			
		}			
	}
}
