/*
 * Turns XML replies about resumes into entity objects, using Android's XmlPullParser. Each public
 * method first checks that its input is neither null nor the empty string, then has caseObject
 * turn an InputStream or String into a StringReader. It walks the pull events: a start tag naming
 * a record element creates a fresh entity filled from that tag's attributes, and later child start
 * tags copy their text into that entity through nextText. The list methods append the entity on
 * the record's end tag and reset it; the single-object methods return the last record they built.
 * Each call makes its own parser, so no parse state is shared between calls.
 */
package com.util;

import android.content.Context;
import android.util.Xml;

import com.entity.MyCardInfo;
import com.selvotro.resume.entity.EducationInfo;
import com.selvotro.resume.entity.JobTargetInfo;
import com.selvotro.resume.entity.ResumePersonalInfo;
import com.selvotro.resume.entity.ResumeSimpleInfo;
import com.selvotro.resume.entity.WorkExperienceInfo;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class EditResumeXmlResolve {
	/**
	 * 解析返回绑定的简历列表
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	public List<ResumeSimpleInfo> ResolveResumeList(Object obj) throws Exception{
		 // A fresh parser per call keeps this method independent of any other parse running at the
		 // same time.
		 XmlPullParser parser = Xml.newPullParser();
		 ResumeSimpleInfo currentResume=null;
		 List<ResumeSimpleInfo> mylist = new ArrayList<ResumeSimpleInfo>();
		// For a null input or an empty String, parsing is skipped and the empty list is returned.
		// An InputStream never equals "", so a stream always goes on to be parsed.
		if (obj != null && !obj.equals("")) {
			 StringReader stringReader = caseObject(obj);
			 try{
				 parser.setInput(stringReader);
				 // getEventType starts at START_DOCUMENT, which the default branch ignores before
				 // the first next().
				 int eventType = parser.getEventType();
				 while (eventType != XmlPullParser.END_DOCUMENT) {
					 // getName is null for text and document events, but it is only dereferenced
					 // in the START_TAG and END_TAG branches, where a name is present.
					 String nodeName = parser.getName();
					 switch (eventType) {
						case XmlPullParser.START_TAG:
							// The opening Resume tag is matched exactly, while the closing tag
							// below is matched ignoring case.
							if (nodeName.equals("Resume")) {
								currentResume = new ResumeSimpleInfo();
								// A resume counts as default only when isdefault is exactly
								// "True". For example, "true" or "1" gives false.
								boolean isDef = parser.getAttributeValue(null, "isdefault").equals("True");
								currentResume.setDefaultResume(isDef);
								String resumeId = parser.getAttributeValue(null, "resumeid");//添加一个简历ID
								currentResume.setResumeId(resumeId);
								String pubLevel = parser.getAttributeValue(null,"resumepublicdegree");//添加简历公开程度
								currentResume.setResumePubliclevel(pubLevel);
								String updateStr = parser.getAttributeValue(null,"resumeupdatetime");
								currentResume.setResumeUpdateTime(updateStr);
								String compeltedStr = parser.getAttributeValue(null,"resumecomplete");
								currentResume.setResumeComplete(compeltedStr);
								String pubModel = parser.getAttributeValue(null,"pubMode");
								currentResume.setPublicStateIndex(pubModel);
								String rumseState = parser.getAttributeValue(null,"resumeState");
								if(rumseState != null){
									// A comma-separated resumeState is split into its parts, so
									// "1,0,1" gives three entries. When the attribute is absent,
									// the field keeps whatever value ResumeSimpleInfo gives it.
									currentResume.rsumeWriteStates = rumseState.split(",");
								}
							} else {
								 // Child elements are read only while a Resume element is open, so
								 // matching names outside any Resume are ignored.
								 if (currentResume != null) {
									 if (nodeName.equalsIgnoreCase("UserImgUrl"))  {
										 // nextText returns the element's text and leaves the
										 // parser on that element's end tag. The next() at the
										 // bottom of the loop then moves past it.
										 currentResume.setUserImgUrl(parser.nextText());
									 } else if (nodeName.equalsIgnoreCase("ResumeName")){//简历名称
										 String resumeName=parser.nextText();
										 currentResume.setResumeName(resumeName);										 
									 }
								 }
							}
							break;
						case XmlPullParser.END_TAG:// 结束标记
							if (nodeName.equalsIgnoreCase("Resume")) {
								// Each record is added when its end tag arrives, so the list keeps
								// document order. Resetting to null stops later children from
								// writing into a finished record.
								mylist.add(currentResume);
								currentResume = null;
							}
							break;
						default:
							break;
					 }
					 eventType = parser.next();
				 }
				 stringReader.close();
			 }catch(Exception e){
				 // The exception is rethrown unchanged, so XML and I/O errors reach the caller.
				 throw e;
			 }
		 }
		// An empty list here means either no input or no Resume elements.
		return mylist;
	}
	
	/**
	 * 解析参数
	 * @param obj
	 * @return
	 * @throws Exception 
	 */
	public ResumePersonalInfo ResolvePersonalInfo(Object obj,Context mcontext) throws Exception{
		 XmlPullParser parser = Xml.newPullParser();
		 ResumePersonalInfo currentPim=null;
		if (obj != null && !obj.equals("")) {
			 StringReader stringReader = caseObject(obj);
			 try{
				 parser.setInput(stringReader);
				 int eventType = parser.getEventType();
				 while (eventType != XmlPullParser.END_DOCUMENT) {
					 String nodeName = parser.getName();
					 switch (eventType) {
						case XmlPullParser.START_TAG:
							if (nodeName.equals("UserBasicInfo")){
								// The Context goes into the entity's constructor. Only one record
								// is expected, and if UserBasicInfo appears more than once the
								// last one replaces the earlier ones.
								currentPim = new ResumePersonalInfo(mcontext);
								String uid = parser.getAttributeValue(null,"uid");
								currentPim.setUserId(uid);
								//工作经验
								String workExp = parser.getAttributeValue(null,"workExperience");
								// The same raw attribute feeds both the stored value and the
								// display setter. Any turning of codes into text is left to
								// ResumePersonalInfo.
								currentPim.setWorkExperience(workExp);
									currentPim.setWorkExpDispaly(workExp);
								//出生日期
								String birthDay = parser.getAttributeValue(null,"birthday");
								currentPim.setBirthDate(birthDay);
								//获取性别
								String sex = parser.getAttributeValue(null,"sex");
								currentPim.setSex(sex);
								//户口所在地
								String natvie = parser.getAttributeValue(null,"native");
								currentPim.setResidence(natvie);
									currentPim.setResidenceDispalyValue(natvie);
								//现居住地
								String locusCity = parser.getAttributeValue(null,"locusCity");
								currentPim.setNowCity(locusCity);
									currentPim.setCityDispalyValue(locusCity);
								//学历                        
								String eduLevel = parser.getAttributeValue(null,"eduLevel");
									currentPim.setEduLevelDispaly(eduLevel);
								currentPim.setEducationLevel(eduLevel);
								//求职状态
								String state = parser.getAttributeValue(null,"state");

									currentPim.setPersonalSate(state);
									currentPim.setStateDispaly(state);
								//手机号码
								String mobilePhone = parser.getAttributeValue(null,"mobilePhone");
								currentPim.setPhoneNumber(mobilePhone);
								//邮箱
								String email =parser.getAttributeValue(null,"email");
								currentPim.setEmailAddress(email);
								//证件信息
								String identityType = parser.getAttributeValue(null,"identityType");
								currentPim.setCredentialsType(identityType);
								String identityNum = parser.getAttributeValue(null,"identityNum");
								currentPim.setCredentialsNumber(identityNum);
							}else {
								 // No END_TAG case resets currentPim, so a userName element
								 // anywhere after UserBasicInfo opens, even after it closes, sets
								 // the name.
								 if (currentPim != null) {
									 if (nodeName.equalsIgnoreCase("userName"))  {
										 String userName = parser.nextText();
										 currentPim.setName(userName);
									 }
								}
							}
							break;
						default:
							break;
					 	}
						eventType = parser.next();
				 }
				 stringReader.close();
			 }catch(Exception e){
				 throw e;
			 }
		}
		// This is null when the input is empty or no UserBasicInfo element was found.
		return currentPim;
	}
	/**
	 * 解析返回求职意向
	 * @param obj
	 * @return
	 * @throws Exception 
	 */
	public JobTargetInfo ResolveJobTargetInfo(Object obj,Context mcontext) throws Exception{
		 XmlPullParser parser = Xml.newPullParser();
		 JobTargetInfo  currentJti=null;
		 if(obj != null && !obj.equals("")){
			  StringReader stringReader = caseObject(obj);
			 try{
				 parser.setInput(stringReader);
				 int eventType = parser.getEventType();
				 while (eventType != XmlPullParser.END_DOCUMENT) {
					 String nodeName = parser.getName();
					 switch (eventType) {
						case XmlPullParser.START_TAG:
							if (nodeName.equals("WorkIntent")) {
								// A new JobTargetInfo is built for each WorkIntent tag. The method
								// returns the last one, or null if there is none.
								currentJti = new JobTargetInfo(mcontext);
								String workId = parser.getAttributeValue(null,"workId");
								currentJti.setWorkId(workId);
								//工作性质
								String workMode = parser.getAttributeValue(null,"workMode");
								currentJti.setWorkType(workMode);
								//行业
								String industry = parser.getAttributeValue(null,"industry");
									// Industry, jobs and work area each pass the same attribute to
									// both a value setter and a display setter. Work mode and
									// salary are stored only once.
									currentJti.setIndustry(industry);
									currentJti.setIndustryDisplay(industry);
								//职位
								String  jobs = parser.getAttributeValue(null,"jobs");
									currentJti.setJobs(jobs);
									currentJti.setJobsDisplay(jobs);
								//地点
								String workArea = parser.getAttributeValue(null,"workArea");
									currentJti.setWorkArea(workArea);
									currentJti.setWorkAreaDisplay(workArea);
								//薪资
								String salary = parser.getAttributeValue(null,"salary");
								currentJti.setSalary(salary);
								
							} else {
								 if (currentJti != null) {
									 // Like userName in the personal info, OtherTreat is picked up
									 // anywhere after the WorkIntent tag opens, because the entity
									 // is never reset.
									 if (nodeName.equalsIgnoreCase("OtherTreat"))  {
										 String otherTreat = parser.nextText();
										 currentJti.setOtherTreat(otherTreat);
									}
								 }
							}
							break;
						default:
							break;
					 }
					eventType = parser.next();
				 }
				 stringReader.close();
			 }catch(Exception e){
				 throw e;
			 }
		}
		return currentJti;
	}
	
	/**
	 * 解析教育经历列表
	 * @param obj
	 * @return
	 * @throws Exception 
	 */
	public List<EducationInfo> ResolveEducationList(Object obj) throws Exception{
		 XmlPullParser parser = Xml.newPullParser();
		 EducationInfo currentEdu = null;
		 // Unlike ResolveResumeList, this returns null rather than an empty list when the input is
		 // null or "". Callers must check for both cases.
		 List<EducationInfo> eduList = null;
		 if(obj != null && !obj.equals("")){
			 eduList = new ArrayList<EducationInfo>();
			 StringReader stringReader = caseObject(obj);
			 try{
				 parser.setInput(stringReader);
				 int eventType = parser.getEventType();
				 while (eventType != XmlPullParser.END_DOCUMENT) {
					 String nodeName = parser.getName();
					 switch (eventType) {
						case XmlPullParser.START_TAG:
							// Each education record is an element named Educations. Only eduId is
							// taken from its attributes; everything else comes from child text.
							if (nodeName.equals("Educations")) {
								currentEdu = new EducationInfo();
								String eduId = parser.getAttributeValue(null, "eduId");
								
								currentEdu.setEduId(eduId);
							} else {
								 if (currentEdu != null) {
									 if (nodeName.equalsIgnoreCase("Academy"))  {
										 String schoolName = parser.nextText();
										 currentEdu.setSchoolName(schoolName);
									 } else if (nodeName.equalsIgnoreCase("EduTime")){//结束时间
										 String endTime = parser.nextText();
										 currentEdu.setEndTime(endTime);
									 }
								}
							}
							break;
						case XmlPullParser.END_TAG:
							if (nodeName.equalsIgnoreCase("Educations")) {
								// The record is added on the closing Educations tag and then
								// cleared, as in the resume list.
								eduList.add(currentEdu);
								currentEdu = null;
							}
							break;
						default:
							break;
					 }
					eventType = parser.next();
				 }
				 stringReader.close();
			 }catch(Exception e){
				 throw e;
			 }
		}
		return eduList;
	}
	
	/**
	 * 解析工作经历列表
	 * @param obj
	 * @return
	 * @throws Exception 
	 */
	public List<WorkExperienceInfo> ResolveWorkExperienceList(Object obj) throws Exception{
		 XmlPullParser parser = Xml.newPullParser();
		 WorkExperienceInfo currentWork=null;
		 // This stays null unless the input is non-empty, so a null result means there was no
		 // input, while an empty list means no WorkExperiences elements.
		 List<WorkExperienceInfo> workList = null;
		 if(obj != null && !obj.equals("")){
			 workList = new ArrayList<WorkExperienceInfo>();
			  StringReader stringReader = caseObject(obj);
			 try{
				 parser.setInput(stringReader);
				 int eventType = parser.getEventType();
				 while (eventType != XmlPullParser.END_DOCUMENT) {
					 String nodeName = parser.getName();
					 switch (eventType) {
						case XmlPullParser.START_TAG:
							// The list form matches the plural WorkExperiences and reads the id
							// attribute. The detail parser below matches the singular
							// WorkExperience instead.
							if (nodeName.equals("WorkExperiences")) {
								currentWork = new WorkExperienceInfo();
								String workId = parser.getAttributeValue(null, "id");
								currentWork.setWorkId(workId);
							} else {
								 if (currentWork != null) {
									 if (nodeName.equalsIgnoreCase("CorpName"))  {
										 String corpName= parser.nextText();
										 currentWork.setCompanyName(corpName);
									 } else if (nodeName.equalsIgnoreCase("WorkTime")){//结束时间
										 String endTime = parser.nextText();
										 currentWork.setWorkEndTime(endTime);
									 }else if (nodeName.equalsIgnoreCase("CorpArea")){
										 String corpArea = parser.nextText();
										 currentWork.setWorkAdderss(corpArea);
									 }
								 }
							}
							break;
						case XmlPullParser.END_TAG:// 结束标记
							if (nodeName.equalsIgnoreCase("WorkExperiences")) {
								// Records are added in document order on each closing
								// WorkExperiences tag.
								workList.add(currentWork);
								currentWork = null;
							}
							break;
						default:
							break;
					 }
					eventType = parser.next();
				 }
				 stringReader.close();
			 }catch(Exception e){
				 throw e;
			 }
		}
		return workList;
	}
	
	/**
	 * 解析参数
	 * @param obj
	 * @return
	 * @throws Exception 
	 */
	public EducationInfo ResolveEducationInfo(Object obj,Context mcontext) throws Exception{
		 XmlPullParser parser = Xml.newPullParser();
		 EducationInfo currentEdu=null;
		if (obj != null && !obj.equals("")) {
			 StringReader stringReader = caseObject(obj);
			 try{
				 parser.setInput(stringReader);
				 int eventType = parser.getEventType();
				 while (eventType != XmlPullParser.END_DOCUMENT) {
					 String nodeName = parser.getName();
					 switch (eventType) {
						case XmlPullParser.START_TAG:
							if (nodeName.equals("Educations")) {
								// This detail parse uses the Context constructor, unlike the list
								// parse, which uses the no-argument EducationInfo.
								currentEdu = new EducationInfo(mcontext);
								// eduId is read directly, while specialty and degree each feed a
								// value setter and a display setter.
								currentEdu.setEduId(parser.getAttributeValue(null, "eduId"));
								String strSpec =  parser.getAttributeValue(null, "specialty");
								currentEdu.setSpecialtyType(strSpec);
								currentEdu.setSpecialtyTypeDisplay(strSpec);
								String strDegree = parser.getAttributeValue(null, "degree");
								currentEdu.setEduLevel(strDegree);
								currentEdu.setEduLevelDisplay(strDegree);
							} else {
								 if (currentEdu != null) {
									 // Detail children use StartTime and EndTime, not the single
									 // EduTime of the list form. Matching ignores case, so
									 // "endtime" also matches.
									 if (nodeName.equalsIgnoreCase("Academy"))  {
										 currentEdu.setSchoolName(parser.nextText());
									 } else if (nodeName.equalsIgnoreCase("SpecialName")){
										 currentEdu.setSpecialtyName(parser.nextText());
									 } else if (nodeName.equalsIgnoreCase("City")){
										 currentEdu.setSchoolCity(parser.nextText());
									 } else if (nodeName.equalsIgnoreCase("Description")){
										 String sptDesc =parser.nextText();
										 currentEdu.setSpecialtyDesc(sptDesc);
									 } else if (nodeName.equalsIgnoreCase("StartTime")){
										 String startTime =parser.nextText();
										 currentEdu.setStartTime(startTime);
									 } else if (nodeName.equalsIgnoreCase("EndTime")){
										 String endTime = parser.nextText();
										 currentEdu.setEndTime(endTime);
									}
								}
							}
							break;
						default:
							break;
					 	}
						eventType = parser.next();
				 }
				 stringReader.close();
			 }catch(Exception e){
				 throw e;
			 }
			}
		// If several Educations elements appear, the returned entity is the last one built.
		return currentEdu;
	}
	
	/**
	 * 解析工作经历详情
	 * @param obj
	 * @return
	 * @throws Exception 
	 */
	public WorkExperienceInfo ResolveWorkExperienceInfo(Object obj,Context mcontext) throws Exception{
		 XmlPullParser parser = Xml.newPullParser();
		 WorkExperienceInfo currentWork=null;
		 if(obj != null && !obj.equals("")){
			  StringReader stringReader = caseObject(obj);
			 try{
				 parser.setInput(stringReader);
				 int eventType = parser.getEventType();
				 while (eventType != XmlPullParser.END_DOCUMENT) {
					 String nodeName = parser.getName();
					 switch (eventType) {
						case XmlPullParser.START_TAG:
							if (nodeName.equals("WorkExperience")) {
								// Only the singular WorkExperience tag starts a record here. A
								// reply using the plural list tag would leave this null.
								currentWork = new WorkExperienceInfo(mcontext);
								currentWork.setWorkId(parser.getAttributeValue(null, "id"));
							} else {
								 if (currentWork != null) {
									 if (nodeName.equalsIgnoreCase("CorpName"))  {
										 currentWork.setCompanyName(parser.nextText());
									 } else if (nodeName.equalsIgnoreCase("StartTime")){
										 currentWork.setWorkStartTime(parser.nextText());
									 }else if (nodeName.equalsIgnoreCase("EndTime")){
										 String endTime = parser.nextText();
										 currentWork.setWorkEndTime(endTime);
									 }else if (nodeName.equalsIgnoreCase("CorpArea")){
										 currentWork.setWorkAdderss(parser.nextText());
									 }else if (nodeName.equalsIgnoreCase("CompanyProp")){
										 String prop = parser.nextText();
										 currentWork.setCompanyNature(prop);
									 }else if (nodeName.equalsIgnoreCase("CompanySize")){
										 String size = parser.nextText();
										 currentWork.setCompanySize(size);
									 }else if (nodeName.equalsIgnoreCase("Department")){
										 currentWork.setDepartment(parser.nextText());
									 } else if (nodeName.equalsIgnoreCase("Office")){
										 currentWork.setJobName(parser.nextText());
									 }else if (nodeName.equalsIgnoreCase("Description")){
										 currentWork.setWorkDescription(parser.nextText());
									 }
								 }
							}
							break;
						default:
							break;
					 }
					eventType = parser.next();
				 }
				 stringReader.close();
			 }catch(Exception e){
				 throw e;
			 }
		}
		// This is null when the input is empty or no WorkExperience element appeared.
		return currentWork;
	}
	/**
	 * 获取名片
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	public MyCardInfo ResolveUserCard(Object obj) throws Exception{
		XmlPullParser parser = Xml.newPullParser();
		MyCardInfo myCard = null;
		// Without a try block, any parse or stream exception goes straight to the caller. That is
		// the same outcome as the rethrow in the other methods.
		if (obj != null && !obj.equals("")) {
			StringReader stringReader = caseObject(obj);
			parser.setInput(stringReader);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if (nodeName.equals("UserCardInfo")) {
							// Only sex is read from the UserCardInfo attributes. All other card
							// fields come from the child elements that follow.
							myCard = new MyCardInfo();
							String chnSex = parser.getAttributeValue(null, "sex");
							myCard.setSex(chnSex);

						} else {
							if (myCard != null) {
								if (nodeName.equalsIgnoreCase("UserName")) {
									String userName = parser.nextText();
									myCard.setUserName(userName);
								} else if (nodeName.equalsIgnoreCase("City")) {
									String city = parser.nextText();
									myCard.setCity(city);
								} else if (nodeName.equalsIgnoreCase("WorkAge")) {
									String workAge = parser.nextText();
									// The WorkAge text is stored as given, with no conversion to a
									// number.
									myCard.setWorkLevelNumbar(workAge);
								} else if (nodeName.equalsIgnoreCase("Academy")) {
									String academy = parser.nextText();
									myCard.setSchoolName(academy);
								} else if (nodeName.equalsIgnoreCase("SpecialName")) {
									String specialName = parser.nextText();
									myCard.setSpecialName(specialName);
								} else if (nodeName.equalsIgnoreCase("UserImgUrl")) {
									String head = parser.nextText();
									myCard.setHeadImageUrl(head);
								}
							}
						}
						break;
					default:
						break;
				}
				eventType = parser.next();
			}
			stringReader.close();
		}
		// This is null unless a UserCardInfo element was found. Only the last card built is
		// returned.
		return myCard;
	}
	
	/**
	 * Only InputStream and String inputs are converted. Any other type gives null.
	 */
	private StringReader caseObject(Object obj) throws Exception{
		StringReader sr = null;
		 if(obj instanceof InputStream){
			 InputStream is = (InputStream)obj;
			 String responseStr;
			 // The whole stream is read into memory as UTF-8 before parsing starts, so the parser
			 // always works on a complete string.
			 responseStr = Tools.InputStreamToString(is, "utf-8");
			 sr = new StringReader(responseStr);
		 }else if(obj instanceof String){
			 String resumeXml = (String)obj;
			 sr = new StringReader(resumeXml);
		 }
		 return sr;
	}
}
