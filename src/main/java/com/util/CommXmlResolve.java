/*
 * Turns XML responses into the app's entity objects: jobs, company details, a profile, weather,
 * news, job fairs, urgent hires, viewed resumes or saved companies, and version info. The input is
 * either an InputStream, read fully as UTF-8, or a String. Each method walks a fresh XmlPullParser
 * over the events. A container start tag creates an entity, and matching child tags fill it from
 * attributes or from nextText. List methods append the entity at its start or end tag. caseObject
 * is the shared step that turns the input into a StringReader, and ResolveJobXml reads a stream
 * into text once so that two parsers can read the same data. The class has no fields, so nothing
 * is carried between calls.
 */
package com.util;

import android.util.Log;
import android.util.Xml;

import com.entity.CompanyDetails;
import com.entity.ExamineVitae;
import com.entity.JobComprehensiveInfo;
import com.entity.JobInfo;
import com.entity.PersonalInfo;
import com.entity.RecruitmentGroupNews;
import com.entity.RecruitmentNews;
import com.entity.UrgentJobInfo;
import com.entity.VersionDescription;
import com.entity.WeatherInfo;
import com.entity.WorkplaceNews;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 公共解析类
 */
public class CommXmlResolve {

	/**
	 * @param data			    数据
	 * @param isReaderCompanyInfo 是否读取 公司详细信息
	 * @param isReaderCompanyOtherJob 是否读取 公司其他岗位信息
	 */
	public  JobComprehensiveInfo ResolveJobXml( Object data,boolean isReaderCompanyInfo,boolean isReaderCompanyOtherJob){
		// Stays null only when data is null or equals the empty string. Once the input passes that
		// check, a JobComprehensiveInfo is returned even if parsing throws, holding whatever was
		// filled before the exception.
		JobComprehensiveInfo jci=null;
		// An InputStream does not equal "", so for streams only the null test applies here.
		if(data!=null&&!data.equals("")){
			jci = new JobComprehensiveInfo();
			try {
				 // A stream can be read once, so it is read into text that both parts parse.
				 if(data instanceof InputStream)
					 data = Tools.InputStreamToString((InputStream) data, "utf-8");
				 // Each flag runs its own full pass over the same text, and both can be on. With
				 // both off, an empty JobComprehensiveInfo comes back.
				 if(isReaderCompanyInfo)
					 jci.companyDetalis = ResolveCompanyDetails(data);
				  // Passing jci makes ResolveCompanyOther add each job to jci through
				  // addCompanyOther instead of to its own list, so the list it returns is not
				  // needed here. It also catches its own exceptions, so its failures do not reach
				  // the catch below.
				  if(isReaderCompanyOtherJob)
					  ResolveCompanyOther(data, jci);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jci;
	}
	/**
	 * 解析 天气
	 * @param data 天气数据
	 * @throws Exception
	 */
	public  WeatherInfo resolveWeather(String data) throws Exception {
		// There is no null check here, so data must be a non-null string.
		StringReader reader = new StringReader(data);
		XmlPullParser pullParser = Xml.newPullParser();
		WeatherInfo weather = null;
		pullParser.setInput(reader);
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tagName = pullParser.getName();
				// Child tags count only after a Weather tag, and their names are matched ignoring
				// case. A second Weather tag starts a new object and drops the values read so far.
				if (tagName.equals("Weather")) {
					weather = new WeatherInfo();
				} else if (weather != null) {
					if (tagName.equalsIgnoreCase("status1")) {
						weather.weatherText = pullParser.nextText();
					} else if (tagName.equalsIgnoreCase("status2")) {
						weather.weatherText1 = pullParser.nextText();
					} else if (tagName.equalsIgnoreCase("temperature1")) {
						weather.temp1 = pullParser.nextText();
					} else if (tagName.equalsIgnoreCase("temperature2")) {
						weather.temp2 = pullParser.nextText();
					}
				}
				break;
			}
			event = pullParser.next();
			// The loop stops as soon as both temperatures are set, so a status tag after the later
			// temperature is not read. For example, the order status1, temperature1, temperature2,
			// status2 leaves weatherText1 null.
			if (weather != null && weather.temp1 != null
					&& weather.temp2 != null) {
				break;
			}
		}
		reader.close();
		// Null when no Weather tag was seen.
		return weather;
	}

	/**
	 * 解析岗位信息
	 * @throws Exception 
	 */
	public  JobInfo ResolveJobInfo(Object object) throws Exception {
		StringReader reader = null;
		XmlPullParser pullParser = Xml.newPullParser();
		JobInfo job = null;
		// This is the same conversion that caseObject does: a stream is read as UTF-8 and a string
		// is wrapped. Any other type, including null, leaves reader null.
		if (object instanceof InputStream) {
			String responseStr = Tools.InputStreamToString((InputStream) object, "utf-8");
			reader = new StringReader(responseStr);
		} else if (object instanceof String) {
			reader = new StringReader((String) object);
		}
		pullParser.setInput(reader);
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tagName = pullParser.getName();
				// Returns a single job. Each personJobs tag replaces the current one, so when
				// several are present the last one wins, filled by the children that follow it.
				if (tagName.equals("personJobs")) {
					job = new JobInfo();
					// Attributes are read while the parser sits on the start tag. The nextText
					// calls on child tags then move the parser to each child's end tag.
					job.setJobName(pullParser.getAttributeValue(null, "title"));
					job.setJobId(pullParser.getAttributeValue(null, "jid"));
				} else if (job != null) {
					if (tagName.equalsIgnoreCase("CName")) {
						job.setCname(pullParser.nextText());
					} else if (tagName.equalsIgnoreCase("Cid")) {
						job.setCid(pullParser.nextText());
					} else if (tagName.equalsIgnoreCase("UpdateTime")) {
						job.setUpdateTime(pullParser.nextText());
					} else if (tagName.equalsIgnoreCase("Area")) {
						job.setArea(pullParser.nextText());
					} else if (tagName.equalsIgnoreCase("JDesc")) {
						job.setDesc(pullParser.nextText());
					} else if (tagName.equalsIgnoreCase("Num")) {
						job.setNum(pullParser.nextText());
					} else if (tagName.equalsIgnoreCase("WExp")) {
						job.setwExperience(pullParser.nextText());
					} else if (tagName.equalsIgnoreCase("Edu")) {
						job.setEducation(pullParser.nextText());
					} else if (tagName.equalsIgnoreCase("Salary")) {
						job.setSalary(pullParser.nextText());
					} else if (tagName.equalsIgnoreCase("Joburl")) {
						job.setJobUrl(pullParser.nextText());
					}
				}
				break;
			}
			event = pullParser.next();
		}
		reader.close();
		return job;
	}

	/**
	 * 读取个人信息
	 * */
	public PersonalInfo ResolveLoginedPersoanlInfo(Object object) throws Exception {
		StringReader reader = null;
		XmlPullParser pullParser = Xml.newPullParser();
		PersonalInfo personalInfo = null;
		// Null or "" input gives null without creating a parser input.
		if (object == null || object.equals("")) {
			return personalInfo;
		}
		if (object instanceof InputStream) {
			String responseStr = Tools.InputStreamToString((InputStream) object, "utf-8");
			reader = new StringReader(responseStr);
		} else if (object instanceof String) {
			reader = new StringReader((String) object);
		}
		pullParser.setInput(reader);
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tagName = pullParser.getName();
				// Every counter and the mobile number come from attributes of Profile and are
				// stored as raw strings, or as null when an attribute is absent. Only ScanCount
				// and UserImgUrl are child elements.
				if (tagName.equals("Profile")) {
					personalInfo = new PersonalInfo();
					personalInfo.setRecommendJobCount(pullParser.getAttributeValue(
							null, "jobCount"));// 推荐职位数
					personalInfo.setApplyJobCount(pullParser.getAttributeValue(null,
							"applyJobCount"));// 申请职位数
					personalInfo.setCollectionCount(pullParser.getAttributeValue(null,
							"jobFavoriteCount"));// 收藏职位数
					personalInfo.setPhoneNumbar(pullParser.getAttributeValue(null,
							"mobile")); // 手机号码
					personalInfo.setCompanyCollectionCount(pullParser.getAttributeValue(
							null, "corpFavoriteCount"));// 收藏公司数目
					personalInfo.setResumeComplete(pullParser.getAttributeValue(null,
							"resumeComplete"));// 简历完整度
					personalInfo.setResumeUpdateTime(pullParser.getAttributeValue(null,
							"updateTime"));// 简历更新时间
				} else if (personalInfo != null) {
					// These children are matched ignoring case and are read only after a Profile
					// tag has created the object.
					if (tagName.equalsIgnoreCase("ScanCount")) // 被查看次数
						personalInfo.setLoockNumbarText(pullParser.nextText());
					else if (tagName.equalsIgnoreCase("UserImgUrl")) // 头像url
						personalInfo.setHeadImageUrl(pullParser.nextText());
				}
				break;
			}
			event = pullParser.next();
		}
		reader.close();
		return personalInfo;
	}

	/**
	 * 解析企业信息
	 * 
	 * @return 公司详细信息
	 * @throws Exception
	 * */
	public  CompanyDetails ResolveCompanyDetails(Object data) throws Exception {
		CompanyDetails _companyDetails = null;
		if (data == null || data.equals(""))
			return _companyDetails;
		XmlPullParser pullParser = Xml.newPullParser();
		// caseObject accepts a stream or a string. ResolveJobXml passes text here, so a stream it
		// was given is read only once.
		StringReader reader = caseObject(data);
		pullParser.setInput(reader);
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tagName = pullParser.getName();
				// Fields come only from tags after CompanyDetails, with child names matched
				// ignoring case. A repeated CompanyDetails starts a fresh object, so the last one
				// is returned.
				if (tagName.equals("CompanyDetails")) {
					_companyDetails = new CompanyDetails();
				} else if (_companyDetails != null) {
					if (tagName.equalsIgnoreCase("CName")) {
						_companyDetails.setCname(pullParser.nextText());
					} else if (tagName.equalsIgnoreCase("Cid")) {
						_companyDetails.setCid(pullParser.nextText());
					} else if (tagName.equalsIgnoreCase("CDesc")) {
						_companyDetails.setDesc(pullParser.nextText());
					} else if (tagName.equalsIgnoreCase("Tel")) {
						_companyDetails.setTel(pullParser.nextText());
					} else if (tagName.equalsIgnoreCase("LinkName")) {
						_companyDetails.setLinkName(pullParser.nextText());
					} else if (tagName.equalsIgnoreCase("Addr")) {
						_companyDetails.setAddress(pullParser.nextText());
					} else if (tagName.equalsIgnoreCase("CSize")) {
						_companyDetails.setCompanySize(pullParser.nextText());
					} else if (tagName.equalsIgnoreCase("CProp")) {
						_companyDetails.setCompanyNature(pullParser.nextText());
					} else if (tagName.equalsIgnoreCase("CIndustry")) {
						_companyDetails.setCompanyIndustry(pullParser
								.nextText());
					} else if (tagName.equalsIgnoreCase("MapPosition")) {
						_companyDetails.setMapPoint(pullParser.nextText());
					}
				}
				break;
			}
			event = pullParser.next();
		}
		reader.reset();
		return _companyDetails;
	}

	/**
	 * 解析企业的其他职位
	 */
	public  List<JobInfo> ResolveCompanyOther(Object data,JobComprehensiveInfo jci) {
		// The count and title of the enclosing CompanyOther are kept in these locals and copied
		// onto every job that follows. Each JobInfo therefore carries the total count and the
		// company name.
		JobInfo companyotherJob = null;
		String datacount = null;
		String companyName = null;
		List<JobInfo> jobs = null;
		StringReader reader = null;
		// Null or "" gives null, and so does a parse failure in the catch below. Otherwise a list
		// is returned, possibly empty.
		if (data == null || data.equals("")){
			return jobs;
		}
		jobs = new ArrayList<JobInfo>();
		XmlPullParser pullParser;
		try {
			pullParser = Xml.newPullParser();
			reader = caseObject(data);
			pullParser.setInput(reader);
			int event = pullParser.getEventType();
			String tagName ;
			while (event != XmlPullParser.END_DOCUMENT) {
			    // The name is read before the switch because END_TAG needs it too. On text events
			    // it is null, but it is only used inside the two tag cases.
			    tagName = pullParser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					// CompanyOther has to come before its JobsName elements. Jobs parsed before it
					// get a null count and a null company name.
					if (tagName.equals("CompanyOther")) {
						datacount = pullParser.getAttributeValue(null, "count");
						companyName = pullParser.getAttributeValue(null, "title");
					}
					// Each JobsName opens one job, and its Num, UpdateTime and Area children fill
					// it until the matching end tag.
					if (tagName.equals("JobsName")) {
						companyotherJob = new JobInfo();
						companyotherJob.setDataCount(datacount);
						companyotherJob.setJobName(pullParser.getAttributeValue(null, "title"));
						companyotherJob.setJobId(pullParser.getAttributeValue(null,"jid"));
						companyotherJob.setCname(companyName);
					} else if (companyotherJob != null) {
						if (tagName.equalsIgnoreCase("Num")) {
							companyotherJob.setNum(pullParser.nextText());
						} else if (tagName.equalsIgnoreCase("UpdateTime")) {
							companyotherJob.setUpdateTime(pullParser.nextText());
						} else if (tagName.equalsIgnoreCase("Area")) {
							companyotherJob.setArea(pullParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// At the end tag the job goes to jci when one was passed, else to the returned
					// list. For example, two JobsName elements with jci null give a list of two.
					// With a jci, they give an empty list and two addCompanyOther calls.
					if (tagName.equalsIgnoreCase("JobsName")) {
						if(jci!=null)
							jci.addCompanyOther(companyotherJob);
						else
							jobs.add(companyotherJob);
						companyotherJob = null;
					}
					break;
				}
				event = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("ResolveCompanyOther",String.valueOf(e.getMessage()));
			// A failed parse gives null, as no data does, rather than the jobs read before it.
			jobs = null;
		}
		// The reader is closed whether parsing finished or failed.
		if (reader != null)
			reader.close();
		return jobs;
	}

	/**
	 * 岗位信息列表和申请的岗位职位可以使用同一个解析方法
	 * 
	 * */
	public  List<JobInfo> ResolveJobInfoListOrCollectionJobOrApplyJob(
			Object data) throws Exception {
		List<JobInfo> jobList = null;
		if (data == null || data.equals("")) {
			return jobList;
		}
		// Input with no personJobs elements gives an empty list, not null.
		jobList = new ArrayList<JobInfo>();
		XmlPullParser pullParser = Xml.newPullParser();
		StringReader reader = caseObject(data);
		Log.w("GetJobList",reader.toString());
		JobInfo job = null;
		pullParser.setInput(reader);
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			String tagName = pullParser.getName();
			switch (event) {
			case XmlPullParser.START_TAG:
				// One loop serves the plain job list as well as the applied and saved jobs. Tags
				// that a given response lacks just leave those fields null. The count attribute is
				// stored on every job.
				if (tagName.equals("personJobs")) {
					job = new JobInfo();
					job.setJobName(pullParser.getAttributeValue(null, "title"));
					job.setJobId(pullParser.getAttributeValue(null, "jid"));
					job.setDataCount(pullParser.getAttributeValue(null, "count"));
				} else if (job != null) {
					if (tagName.equalsIgnoreCase("CName")) {
						job.setCname(pullParser.nextText());
					} else if (tagName.equalsIgnoreCase("Cid")) {
						job.setCid(pullParser.nextText());
					} else if (tagName.equalsIgnoreCase("UpdateTime")) {
						job.setUpdateTime(pullParser.nextText());
					} else if (tagName.equalsIgnoreCase("Area")) {
						job.setArea(pullParser.nextText());
					}

					else if (tagName.equalsIgnoreCase("JapplyNumber")) {
						job.setJobApplyNumber(pullParser.nextText());
					}
					//// 申请岗位状态
					else if (tagName.equalsIgnoreCase("ApplyState")) {
						job.setApplyState(pullParser.nextText());
					}
					// 岗位状态
					else if (tagName.equalsIgnoreCase("State")) {
						job.setJobState(pullParser.nextText());
					}
					// 简历名称
					else if (tagName.equalsIgnoreCase("ResumeName")) {
						job.setVitaeName(pullParser.nextText());
					}
					// 简历要求
					else if (tagName.equalsIgnoreCase("JobClaim")) {
						job.setJobClaim(pullParser.nextText());
					}

					// 公司企业要求
					else if (tagName.equalsIgnoreCase("CorpClaim")) {
						job.setCompanyClaim(pullParser.nextText());
					}
				}
				
				break;
			case XmlPullParser.END_TAG:
				// Appending at the end tag keeps document order, so personJobs A then B give [A,
				// B]. Child tags outside any personJobs are skipped because job is null there.
				if (tagName.equalsIgnoreCase("personJobs")) {
					jobList.add(job);
					job = null;
				}
				break;
			}
			event = pullParser.next();
		}
		reader.close();
		return jobList;
	}

	/**
	 * 
	 * @param data
	 *            数据 isNewsDetails是否为新闻详情页
	 */
	public  List<WorkplaceNews> ResolveNewsList(Object data, boolean isNewsDetails) throws Exception {
		List<WorkplaceNews> newsList = null;
		if (data == null || data.equals(""))
			return newsList;
		newsList = new ArrayList<WorkplaceNews>();
		XmlPullParser pullParser = Xml.newPullParser();
		String count = null;
		StringReader reader = caseObject(data);
		pullParser.setInput(reader);
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			String tagName = pullParser.getName();
			switch (event) {
			case XmlPullParser.START_TAG:
				// isNewsDetails chooses between two shapes. In details mode, each
				// personNewsDetails holds the article text. In list mode, personNews groups and
				// personNewsNode items are interleaved.
				if (isNewsDetails) {
					if (tagName.equals("personNewsDetails")) {
						WorkplaceNews news = new WorkplaceNews();
						news.setTitle(pullParser.getAttributeValue(null, "title"));
						news.setGroupId(pullParser.getAttributeValue(null, "nid"));
						news.setAuthor(pullParser.getAttributeValue(null, "author"));
						// nextText has to come after the attributes, since it moves the parser
						// past the start tag. It throws if the element contains child elements
						// rather than only text.
						news.setContext(pullParser.nextText());// 给内容赋值
						newsList.add(news);
					} else if (tagName.equals("personNewsNode")) {
					}
				} else {
					if (tagName.equals("personNews")) {
						WorkplaceNews news = new WorkplaceNews();
						news.setTitle(pullParser.getAttributeValue(null, "title"));
						news.setGroupId(pullParser.getAttributeValue(null, "cid"));
						count = pullParser.getAttributeValue(null, "count");
						news.setGroup(true);
						// A group header is added only when it has no count attribute. With a
						// count, the header is left out and the count is stamped on the nodes that
						// follow. For example, personNews count="5" followed by two personNewsNode
						// gives two entries, each with count "5", and no header.
						if (count == null) {
							newsList.add(news);
						}
					} else if (tagName.equals("personNewsNode")) {
						WorkplaceNews news = new WorkplaceNews();
						news.setTitle(pullParser.getAttributeValue(null, "title"));
						news.setNewID(pullParser.getAttributeValue(null, "nid"));
						// count holds the value from the most recent personNews, or null before
						// any. A personNews without a count resets it to null for its nodes.
						news.setCount(count);
						newsList.add(news);
					}
				}
				break;
			}
			try {
				event = pullParser.next();
			} catch (Exception e) {
				e.printStackTrace();
				// Passed on: dropped, it would leave the event as it was and the loop endless.
				throw e;
			}
		}
		reader.close();
		return newsList;
	}

	/**
	 * 解析招聘会列表(RecruitmentGroupView)
	 * 
	 * @param object
	 */
	public List<RecruitmentGroupNews> ResolveRecruitmentXml(Object object)
			throws Exception {
		XmlPullParser xmlParser = Xml.newPullParser();
		List<RecruitmentGroupNews> newsList = null;
		if (object == null || object.equals(""))
			return newsList;
		newsList = new ArrayList<RecruitmentGroupNews>();
		StringReader reader = caseObject(object);
		xmlParser.setInput(reader);
		int event = xmlParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			String tagName = xmlParser.getName();
			switch (event) {
			case XmlPullParser.START_TAG:
				// Group headers and their nodes go into one flat list in document order, and
				// setGroup(true) is what marks a header apart from a node. Nodes take their date
				// from the attribute named data.
				if (tagName.equals("personNews")) {
					RecruitmentGroupNews recruitment = new RecruitmentGroupNews();
					recruitment.setTitle(xmlParser.getAttributeValue(null,
							"title"));
					recruitment.setGroupId(xmlParser.getAttributeValue(null,
							"cid"));
					recruitment.setGroup(true);
					newsList.add(recruitment);
				} else if (tagName.equals("personNewsNode")) {
					RecruitmentGroupNews recruitment = new RecruitmentGroupNews();
					recruitment.setTitle(xmlParser.getAttributeValue(null,
							"title"));
					recruitment.setNewsId(xmlParser.getAttributeValue(null,
							"nid"));
					recruitment.setDate(xmlParser.getAttributeValue(null,
							"data"));
					newsList.add(recruitment);
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			event = xmlParser.next();
		}
		reader.close();
		return newsList;
	}

	/**
	 * 解析正在招聘的招聘会 status="" JobmeetingNowView
	 * */
	public List<RecruitmentGroupNews> ResolveNowRecruitmentXml(Object object)
			throws Exception {
		XmlPullParser xmlParser = Xml.newPullParser();
		List<RecruitmentGroupNews> newsList = null;
		if (object == null || object.equals(""))
			return newsList;
		newsList = new ArrayList<RecruitmentGroupNews>();
		// Holds the entry being built between a Jobmeeting start tag and its end tag.
		RecruitmentGroupNews recruitment = null;
		StringReader reader = caseObject(object);
		xmlParser.setInput(reader);
		int event = xmlParser.getEventType();
		String tagName;
		while (event != XmlPullParser.END_DOCUMENT) {
			tagName = xmlParser.getName();
			switch (event) {
			case XmlPullParser.START_TAG:
				// Each Jobmeeting carries its id, count, area and group flag as attributes. The
				// entry is added to the list at its end tag.
				if (tagName.equals("Jobmeeting")) {
					recruitment = new RecruitmentGroupNews();
					recruitment.setNewsId(xmlParser
							.getAttributeValue(null, "id"));
					String group = xmlParser.getAttributeValue(null, "group");
					String count = xmlParser.getAttributeValue(null,
							"recordCount");
					// recordCount must be present and numeric. A missing or non-numeric value
					// makes parseInt throw NumberFormatException, which leaves this method, and
					// the list built so far is not returned.
					recruitment.setCount(Integer.parseInt(count));
					recruitment.setArea(xmlParser.getAttributeValue(null,
							"area"));
					// group must be present. Only "1" marks a group, and any other value gives a
					// plain entry. Only groups read the time attribute.
					if (group.equalsIgnoreCase("1")) {
						recruitment.setGroup(true);
					} else {
						recruitment.setGroup(false);
					}
					// 组数据才有时间
					if (recruitment.isGroup()) {
						recruitment
								.setDate(xmlParser.getAttributeValue(null,
										"time"));
					}
				} else if (recruitment != null) {
					// Any child start tag, whatever its name, sets the title from its text. With
					// several children, the last one wins.
					recruitment.setTitle(xmlParser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if (tagName.equalsIgnoreCase("Jobmeeting")) {
					newsList.add(recruitment);
					recruitment = null;
				}
				break;
			}
			event = xmlParser.next();
		}
		return newsList;
	}

	/**
	 * 解析紧急招聘 Hurrylist
	 * */
	public List<UrgentJobInfo> ResolveUrgentXml(Object object) throws Exception {
		XmlPullParser xmlParser = Xml.newPullParser();
		List<UrgentJobInfo> newsList = null;
		if (object == null || object.equals(""))
			return newsList;
		newsList = new ArrayList<UrgentJobInfo>();
		UrgentJobInfo urgentInfo = null;
		StringReader reader = caseObject(object);
		xmlParser.setInput(reader);
		int event = xmlParser.getEventType();
		String tagName;
		while (event != XmlPullParser.END_DOCUMENT) {
			tagName = xmlParser.getName();
			switch (event) {
			case XmlPullParser.START_TAG:
				// Hurry opens an entry. The check that follows is not an else, so it also runs for
				// the Hurry tag itself, which matches none of the child names. Child names here
				// are matched with their exact case.
				if (tagName.equals("Hurry")) {
					urgentInfo = new UrgentJobInfo();
				}
				if (urgentInfo != null) {
					if (tagName.equals("Corp")) {
						// The id is read before nextText, because nextText moves the parser off
						// the start tag that holds the attributes.
						urgentInfo.setCompanyId(xmlParser.getAttributeValue(
								null, "id"));
						urgentInfo.setCompanyName(xmlParser.nextText());
					} else if (tagName.equals("CorpLink")) {
						urgentInfo.setCompanyLinkUrl(xmlParser.nextText());
					} else if (tagName.equals("Job")) {
						urgentInfo.setJobId(xmlParser.getAttributeValue(null,
								"id"));
						urgentInfo.setJobName(xmlParser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// Entries are added at the Hurry end tag, in document order.
				if (tagName.equalsIgnoreCase("Hurry")) {
					newsList.add(urgentInfo);
					urgentInfo = null;
				}
				break;
			}
			event = xmlParser.next();
		}
		return newsList;
	}

	/**
	 * 解析招聘会 jobmeeting(招聘会详情) jobmeetingnodenodeview(新闻列表)
	 * */
	public List<RecruitmentNews> RecsolveRecruitment(Object object,
			boolean isReaderNewsList) throws Exception {
		XmlPullParser xmlParser = Xml.newPullParser();
		List<RecruitmentNews> newsList = null;
		if (object == null || object.equals(""))
			return newsList;
		newsList = new ArrayList<RecruitmentNews>();
		RecruitmentNews recruitment = null;
		StringReader reader = caseObject(object);
		xmlParser.setInput(reader);
		int event = xmlParser.getEventType();
		String tagName;
		while (event != XmlPullParser.END_DOCUMENT) {
			tagName = xmlParser.getName();
			// isReaderNewsList chooses the element to collect. The news list reads jobmeetingNews
			// items with an id attribute. The other mode reads jobmeetingNewsNode items, which
			// also take Content and Place but have no id.
			if (isReaderNewsList) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if (tagName.equals("jobmeetingNews")) {
						recruitment = new RecruitmentNews();
						recruitment.setNewsId(xmlParser.getAttributeValue(null,
								"id"));
					} else if (recruitment != null) {
						if (tagName.equalsIgnoreCase("Name")) {
							recruitment.setTitle(xmlParser.nextText());
						} else if (tagName.equalsIgnoreCase("Price")) {
							recruitment.setPrice(xmlParser.nextText());
						} else if (tagName.equalsIgnoreCase("Remark")) {
							recruitment.setRemark(xmlParser.nextText());
						} else if (tagName.equalsIgnoreCase("PubDate")) {
							recruitment.setPublishDate(xmlParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Each entry is added at its own end tag. Child tags outside an entry are
					// skipped because recruitment is null there.
					if (tagName.equalsIgnoreCase("jobmeetingNews")) {
						newsList.add(recruitment);
						recruitment = null;
					}
				}
			} else {
				switch (event) {
				case XmlPullParser.START_TAG:
					if (tagName.equals("jobmeetingNewsNode")) {
						recruitment = new RecruitmentNews();
					} else if (recruitment != null) {
						if (tagName.equalsIgnoreCase("Name")) {
							recruitment.setTitle(xmlParser.nextText());
						} else if (tagName.equalsIgnoreCase("Content")) {
							recruitment.setContent(xmlParser.nextText());
						} else if (tagName.equalsIgnoreCase("Place")) {
							recruitment.setPlace(xmlParser.nextText());
						} else if (tagName.equalsIgnoreCase("Price")) {
							recruitment.setPrice(xmlParser.nextText());
						} else if (tagName.equalsIgnoreCase("Remark")) {
							recruitment.setRemark(xmlParser.nextText());
						} else if (tagName.equalsIgnoreCase("PubDate")) {
							recruitment.setPublishDate(xmlParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (tagName.equalsIgnoreCase("jobmeetingNewsNode")) {
						newsList.add(recruitment);
						recruitment = null;
					}
				}
			}
			event = xmlParser.next();
		}
		return newsList;
	}

	/**
	 * 解析查看过的简历列表 及收藏的公司（CorpFavoriteView）
	 * 
	 * @param object
	 *            数据
	 * @param isCollectionCompany
	 *            是否为收藏的公司
	 * */
	public List<ExamineVitae> RecsolveExamineVitaeOrCollectionCompany(
			Object object, boolean isCollectionCompany) throws Exception {
		XmlPullParser xmlParser = Xml.newPullParser();
		// count comes from the container tag, CorpFavoriteView or resumeView, and is copied onto
		// every node after it. Nodes before the container get null.
		String count = null;
		List<ExamineVitae> newsList = null;
		if (object == null || object.equals("")) {
			return newsList;
		}
		newsList = new ArrayList<ExamineVitae>();
		StringReader reader = caseObject(object);
		xmlParser.setInput(reader);
		int event = xmlParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			String tagName = xmlParser.getName();
			switch (event) {
			case XmlPullParser.START_TAG:
				if (isCollectionCompany) {
					// This break leaves the switch early, since the container tag carries only the
					// count.
					if (tagName.equals("CorpFavoriteView")) {
						count = xmlParser.getAttributeValue(null, "count");
						break;
					} else if (tagName.equals("CorpFavoriteViewNode")) {
						ExamineVitae examine = new ExamineVitae();
						examine.setCount(count);
						examine.setCompanyPrimaryKey(xmlParser
								.getAttributeValue(null, "pid"));
						examine.setCompanyId(xmlParser.getAttributeValue(null,
								"corpid"));
						examine.setRecruTitle(xmlParser.getAttributeValue(null,
								"corpname"));
						examine.setExamineDate(xmlParser.getAttributeValue(
								null, "recorddate"));
						newsList.add(examine);
					}
				} else {
					if (tagName.equals("resumeView")) {
						count = xmlParser.getAttributeValue(null, "count");
						break;
					} else if (tagName.equals("resumeViewNode")) {
						ExamineVitae examine = new ExamineVitae();
						examine.setCount(count);
						examine.setCompanyId(xmlParser.getAttributeValue(null,
								"corpid"));
						examine.setRecruTitle(xmlParser.getAttributeValue(null,
								"corpname"));
						examine.setCompanyNature(xmlParser.getAttributeValue(
								null, "corpnature"));
						examine.setExamineNumber(xmlParser.getAttributeValue(
								null, "resumeviews"));
						examine.setExamineDate(xmlParser.getAttributeValue(
								null, "resumeviewdate"));
						newsList.add(examine);
					}
				}
			}
			event = xmlParser.next();
		}
		return newsList;
	}

	/**
	 * 检查版本更新，获得相关信息
	 * 
	 * */
	public VersionDescription RecsolveVersionInfo(Object object) throws Exception {
		XmlPullParser xmlParser = Xml.newPullParser();
		VersionDescription ve = null;
		if (object == null || object.equals("")) {
			return ve;
		}
		StringReader reader = caseObject(object);
		xmlParser.setInput(reader);
		int event = xmlParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			String tagName = xmlParser.getName();
			switch (event) {
			case XmlPullParser.START_TAG:
				// Children count only after VersionConfig, and names are matched exactly as
				// written, DispalyVersion included. Input without VersionConfig gives null, and a
				// second VersionConfig replaces the first.
				if (tagName.equals("VersionConfig")) {
					ve = new VersionDescription();
					break;
				} else if (ve != null) {
					if (tagName.equals("DispalyVersion")) {
						ve.setDisplayVersionNumber(xmlParser.nextText());
					} else if (tagName.equals("ContentDescription")) {
						ve.setUpdateContentDescription(xmlParser.nextText());
					} else if (tagName.equals("CheckVersion")) {
						ve.setCheckVersionNumber(xmlParser.nextText());
					} else if (tagName.equals("DownloadUrl")) {
						ve.setDownloadUrl(xmlParser.nextText());
					}
				}
			}
			event = xmlParser.next();
		}
		return ve;
	}

	/**
	 * Turns a stream, read fully as UTF-8 text, or a string into a StringReader. Any other type,
	 * null included, gives null, and the callers here check for null or "" before calling it.
	 */
	private StringReader caseObject(Object object) throws Exception {
		StringReader reader = null;
		if (object instanceof InputStream) {
			String responseStr = Tools.InputStreamToString(
					(InputStream) object, "utf-8");
			reader = new StringReader(responseStr);
		} else if (object instanceof String) {
			reader = new StringReader((String) object);
		}
		return reader;
	}
}
