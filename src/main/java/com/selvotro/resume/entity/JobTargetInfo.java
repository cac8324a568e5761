/*
 * Holds one job-target record whose codes and names are kept side by side. Content setters set
 * isChange, and here setWorkId sets it too. setIndustry and setWorkArea drop one leading zero from
 * their codes. The three display setters turn codes into names through DatabaseHelper; two of them
 * accept comma-separated lists joined with " | ". These lookups need the Context constructor,
 * because the no-arg constructor leaves data null.
 */
package com.selvotro.resume.entity;

import android.content.Context;

import com.util.DatabaseHelper;

/**
* 求职意向数据模型
*/
public class JobTargetInfo {

	private String workId;
	private String salary;
	private String workType;
	private String workArea;
	private String workAreaDisplay;
	private String otherTreat;
	private String jobs;
	private String jobsDisplay;
	private String industry;
	private String industryDisplay;
	private DatabaseHelper data;
	private boolean isChange;
	public JobTargetInfo()
	{}
	public JobTargetInfo(Context _context) {
		data=new DatabaseHelper(_context);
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
	public String getWorkId() {
		return workId;
	}

	public void setWorkId(String workId) {
		isChange=true;
		this.workId = workId;
	}

	/**
	 * 将数据头部的0去掉
	* @param str
	* @return 
	*/
	private String subStringTo0(String str)
	{
		// Drops only a single leading zero; "0101" becomes "101" and "00" becomes "0". The caller
		// must pass a non-null string.
		int firstIndex=str.indexOf("0");
		if(firstIndex==0)
			return str.substring(1);
		else 
			return str;
	}
	public String getWorkType() {
		return workType;
	}

	public void setWorkType(String workType) {
		isChange=true;
		this.workType = workType;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		isChange=true;
		// The stored industry code loses one leading zero, so "05" is kept as "5".
		this.industry = subStringTo0(industry);
	}

	public String getJobs() {
		return jobs;
	}

	public void setJobs(String jobs) {
		isChange=true;
		this.jobs = jobs;
	}

	public String getWorkArea() {
		return workArea;
	}

	public void setWorkArea(String area) {
		isChange=true;
		this.workArea =subStringTo0(area);
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		isChange=true;
		this.salary = salary;
	}

	public String getOtherTreat() {
		return otherTreat;
	}

	public void setOtherTreat(String otherTreat) {
		isChange=true;
		this.otherTreat = otherTreat;
	}

	public String getIndustryDisplay() {
		return industryDisplay;
	}

	public void setIndustryDisplay(String industryDisplay) {
		if(industryDisplay!=null&&!industryDisplay.equals("")){
			// For several codes, each one is looked up in INDTYPE and the names are joined with "
			// | ". For example, "3,5" gives "name3 | name5", with no separator after the last
			// name.
			if(industryDisplay.indexOf(",")>=0){
				String mString="";
				String[] datas=industryDisplay.split(",");
				for (int i = 0; i < datas.length; i++) {
					mString=mString+data.GetDataDictionaryByIDAndDataType("INDTYPE", datas[i]).getName();
					if(i<datas.length-1){
						mString=mString+" | ";
					}
				}
				this.industryDisplay =mString;
				return;
			}
			this.industryDisplay =data.GetDataDictionaryByIDAndDataType("INDTYPE", industryDisplay).getName();
		}
	}

	public String getJobsDisplay() {
		return jobsDisplay;
	}

	public void setJobsDisplay(String jobsDisplay) {
		// Null or empty input leaves the display value as it is, like the other display setters.
		if(jobsDisplay==null||jobsDisplay.equals(""))return;
		String displayString="";
		// The test is > 0, so a string that starts with a comma goes to the single-lookup branch
		// below.
		if(jobsDisplay.indexOf(",")>0){
			String[] jobs=jobsDisplay.split(",");
			for (String jobId : jobs) {
				displayString=displayString+data.findJobTypeByJobID(jobId).getName()+" | ";
			}
			// Cuts the string at the last " | " to remove the trailing separator added in the
			// loop, so "a | b | " becomes "a | b".
			displayString=displayString.substring(0,displayString.lastIndexOf(" | "));
		}else
		displayString=data.findJobTypeByJobID(jobsDisplay).getName();		
		this.jobsDisplay = displayString;
	}

	public String getWorkAreaDisplay() {
		return workAreaDisplay;
	}

	public void setWorkAreaDisplay(String workAreaDisplay) {
		if(workAreaDisplay!=null&&!workAreaDisplay.equals("")){
			// Passes true to the city lookup and keeps only the name of the city object it
			// returns.
			this.workAreaDisplay =data.findCityObjectByCityNameOrId(workAreaDisplay,true).getName();
		}		
	}

}
