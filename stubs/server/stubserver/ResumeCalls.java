// The project's replacement of the app's own SOAP web services, for tests and the start: the EditResume calls (resume list, the four sections, default resume, name and public state, head image, job card, preview).
package stubserver;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.ReplacementServer.Call;
import stubserver.Store.Resume;
import stubserver.Store.User;

/**
 * Every call is the header's user's. Section reads answer "1↑xml" ("0↑" when there is nothing);
 * saves answer "1"; creating a resume answers "1↑new id".
 */
final class ResumeCalls {
	private static final String[] PUBLIC = { "完全隐藏", "对纳杰公开", "对所有公开" };
	private static final String[] STATE = { "不想找工作", "有更好的可以考虑", "正在找工作" };

	private ResumeCalls() {
	}

	static String answer(Store s, Call c) {
		User u = s.caller(c);
		switch (c.method) {
		case "GetUserResumeListInfo":
			return u == null ? "0↑" : resumeList(s, u);
		case "GetUserBasicinformation": {
			Resume r = u == null ? null : s.resume(u, c.get("ResumeId"));
			return r == null || r.basic.isEmpty() ? "0↑" : "1↑" + basic(r);
		}
		case "GetWorkIntent": {
			Resume r = u == null ? null : s.resume(u, c.get("ResumeId"));
			return r == null || r.intent == null ? "0↑" : "1↑" + intent(r);
		}
		case "GetEducationList":
		case "GetWorkExperienceList": {
			Resume r = u == null ? null : s.resume(u, c.get("ResumeId"));
			return r == null ? "0↑" : "1↑" + sectionList(r, c.method.equals("GetEducationList"));
		}
		case "GetEducationInfo": {
			Map<String, String> edu = u == null ? null : entry(u, c.get("EduId"), true);
			return edu == null ? "0↑" : "1↑" + education(edu);
		}
		case "GetWorkExperienceInfo": {
			Map<String, String> work = u == null ? null : entry(u, c.get("WorkId"), false);
			return work == null ? "0↑" : "1↑" + work(work);
		}
		case "UpdateUserBasicinformation": {
			Resume r = u == null ? null : s.resume(u, c.get("ResumeId"));
			if (r == null)
				return "0";
			r.basic = basicFrom(c);
			r.age = 0;
			return "1";
		}
		case "UserFirstCreateResume": {
			if (u == null)
				return "请先登录";
			Resume r = newResume(s, u);
			r.basic = basicFrom(c);
			return "1↑" + r.id;
		}
		case "UpdateWorkIntent":
		case "CreateNewResume":
			return u == null ? "请先登录" : saveIntent(s, u, c);
		case "ModifyEducationInfo":
		case "ModifyWorkExperienceInfo":
			return u == null ? "0" : saveEntry(s, u, c, c.method.equals("ModifyEducationInfo"));
		case "DeleteEducation":
		case "DeleteWorkExperience": {
			boolean isEdu = c.method.equals("DeleteEducation");
			Resume r = u == null ? null : s.resume(u, c.get("ResumeId"));
			String id = c.get(isEdu ? "EduId" : "WorkId");
			if (r == null || !(isEdu ? r.edus : r.works).removeIf(e -> id.equals(e.get(isEdu ? "eduId" : "id"))))
				return "0";
			r.age = 0;
			return "1";
		}
		case "FileUploadImage":
			if (u == null)
				return "0";
			try {
				s.files.put(s.imagePath(u), Base64.getMimeDecoder().decode(c.get("bytestr")));
			} catch (IllegalArgumentException e) {
				return "0";
			}
			u.image = true;
			return "1";
		case "UpdateResumeNameAndPubMode": {
			Resume r = u == null ? null : s.resume(u, c.get("ResumeId"));
			if (r == null || c.get("ResumeName").isEmpty())
				return "0";
			r.name = c.get("ResumeName");
			if (!c.get("PubMode").isEmpty())
				r.pub = c.get("PubMode");
			return "1";
		}
		case "SetDefaultResume": {
			Resume r = u == null ? null : s.resume(u, c.get("ResumeId"));
			if (r == null)
				return "0";
			for (Resume other : u.resumes)
				other.isDefault = other == r;
			return "1";
		}
		case "GetUserCardInfo":
			return u == null ? "0↑" : card(s, u);
		case "GetResumeShowHtml": {
			Resume r = u == null ? null : s.resume(u, c.get("Resumeid"));
			return r == null ? "" : html(s, r);
		}
		default:
			return null;
		}
	}

	private static String resumeList(Store s, User u) {
		StringBuilder b = new StringBuilder("1↑<root>");
		for (Resume r : u.resumes) {
			b.append("<Resume");
			Calls.attr(b, "isdefault", r == s.defaultResume(u) ? "True" : "False");
			Calls.attr(b, "resumeid", r.id);
			Calls.attr(b, "resumepublicdegree", PUBLIC[Integer.parseInt(r.pub)]);
			Calls.attr(b, "resumeupdatetime", s.date(r.age));
			Calls.attr(b, "resumecomplete", String.valueOf(s.complete(r)));
			Calls.attr(b, "pubMode", r.pub);
			Calls.attr(b, "resumeState", String.join(",", s.states(r)));
			b.append('>');
			Calls.el(b, "ResumeName", r.name);
			Calls.el(b, "UserImgUrl", s.imageUrl(u));
			b.append("</Resume>");
		}
		return b.append("</root>").toString();
	}

	/** The reply's attribute names, from UpdateUserBasicinformation's properties. */
	private static Map<String, String> basicFrom(Call c) {
		Map<String, String> basic = new LinkedHashMap<String, String>();
		basic.put("userName", c.get("UserName"));
		basic.put("workExperience", c.get("WorkAge"));
		basic.put("birthday", c.get("Birthday"));
		basic.put("sex", c.get("Sex"));
		basic.put("native", c.get("NativeCity"));
		basic.put("locusCity", c.get("LocusCity"));
		basic.put("eduLevel", c.get("EduLevel"));
		basic.put("state", c.get("State"));
		basic.put("mobilePhone", c.get("MobilePhone"));
		basic.put("email", c.get("Email"));
		basic.put("identityType", c.get("IdentityType"));
		basic.put("identityNum", c.get("Identity"));
		return basic;
	}

	private static String basic(Resume r) {
		StringBuilder b = new StringBuilder("<UserBasicInfo");
		Calls.attr(b, "uid", r.id);
		for (Map.Entry<String, String> e : r.basic.entrySet())
			if (!e.getKey().equals("userName"))
				Calls.attr(b, e.getKey(), e.getValue());
		b.append('>');
		Calls.el(b, "userName", r.basic.get("userName"));
		return b.append("</UserBasicInfo>").toString();
	}

	private static String intent(Resume r) {
		StringBuilder b = new StringBuilder("<WorkIntent");
		Calls.attr(b, "workId", r.id);
		for (String key : new String[] { "workMode", "industry", "jobs", "workArea", "salary" })
			Calls.attr(b, key, r.intent.get(key));
		b.append('>');
		Calls.el(b, "OtherTreat", r.intent.get("OtherTreat"));
		return b.append("</WorkIntent>").toString();
	}

	private static Resume newResume(Store s, User u) {
		Resume r = new Resume();
		r.id = s.newId();
		r.name = "我的简历" + (u.resumes.size() + 1);
		r.pub = "2";
		r.isDefault = u.resumes.isEmpty();
		r.basic = new LinkedHashMap<String, String>();
		u.resumes.add(r);
		return r;
	}

	/**
	 * The job target of the resume named by WorkId or resumeId; CreateNewResume without a resume
	 * of the caller's makes a new one (at most three) with the default resume's personal
	 * information.
	 */
	private static String saveIntent(Store s, User u, Call c) {
		boolean create = c.method.equals("CreateNewResume");
		Resume r = s.resume(u, c.get(create ? "resumeId" : "WorkId"));
		if (r == null) {
			if (!create)
				return "0";
			if (u.resumes.size() >= 3)
				return "最多只能创建3份简历";
			Resume first = s.defaultResume(u);
			r = newResume(s, u);
			if (first != null)
				r.basic = new LinkedHashMap<String, String>(first.basic);
		}
		Map<String, String> intent = new LinkedHashMap<String, String>();
		intent.put("workMode", c.get("WorkMode"));
		intent.put("industry", c.get("Industry"));
		intent.put("jobs", c.get("Jobs"));
		intent.put("workArea", c.get("WorkArea"));
		intent.put("salary", c.get("Salary"));
		intent.put("OtherTreat", c.get("OtherTreat"));
		r.intent = intent;
		r.age = 0;
		return create ? "1↑" + r.id : "1";
	}

	private static Map<String, String> entry(User u, String id, boolean isEdu) {
		for (Resume r : u.resumes)
			for (Map<String, String> e : isEdu ? r.edus : r.works)
				if (id.equals(e.get(isEdu ? "eduId" : "id")))
					return e;
		return null;
	}

	private static String time(Call c, String prefix) {
		String year = c.get(prefix + "Year");
		return year.equals("0") ? "至今" : year + "-" + c.get(prefix + "Month");
	}

	/** type/Type "1": a new entry of the resume Id; "0": the entry Id changed. */
	private static String saveEntry(Store s, User u, Call c, boolean isEdu) {
		Map<String, String> e;
		Resume owner = null;
		if (c.get("type").equals("1")) {
			owner = s.resume(u, c.get("Id"));
			if (owner == null)
				return "0";
			e = new LinkedHashMap<String, String>();
			e.put(isEdu ? "eduId" : "id", s.newId());
			(isEdu ? owner.edus : owner.works).add(e);
		} else {
			e = entry(u, c.get("Id"), isEdu);
			if (e == null)
				return "0";
			for (Resume r : u.resumes)
				if ((isEdu ? r.edus : r.works).contains(e))
					owner = r;
		}
		e.put("StartTime", time(c, "Start"));
		e.put("EndTime", time(c, "End"));
		String[] keys = isEdu ? new String[] { "specialty", "degree", "Academy", "SpecialName", "City", "Description" }
				: new String[] { "CorpName", "CorpArea", "CompanyProp", "CompanySize", "Department", "Office", "Description" };
		for (String key : keys)
			e.put(key, c.get(key));
		owner.age = 0;
		return "1";
	}

	private static String sectionList(Resume r, boolean isEdu) {
		StringBuilder b = new StringBuilder("<root>");
		for (Map<String, String> e : isEdu ? r.edus : r.works) {
			if (isEdu) {
				b.append("<Educations");
				Calls.attr(b, "eduId", e.get("eduId"));
				b.append('>');
				Calls.el(b, "Academy", e.get("Academy"));
				Calls.el(b, "EduTime", period(e));
				b.append("</Educations>");
			} else {
				b.append("<WorkExperiences");
				Calls.attr(b, "id", e.get("id"));
				b.append('>');
				Calls.el(b, "CorpName", e.get("CorpName"));
				Calls.el(b, "WorkTime", period(e));
				Calls.el(b, "CorpArea", e.get("CorpArea"));
				b.append("</WorkExperiences>");
			}
		}
		return b.append("</root>").toString();
	}

	private static String education(Map<String, String> e) {
		StringBuilder b = new StringBuilder("<Educations");
		Calls.attr(b, "eduId", e.get("eduId"));
		Calls.attr(b, "specialty", e.get("specialty"));
		Calls.attr(b, "degree", e.get("degree"));
		b.append('>');
		for (String key : new String[] { "Academy", "SpecialName", "City", "Description", "StartTime", "EndTime" })
			Calls.el(b, key, e.get(key));
		return b.append("</Educations>").toString();
	}

	private static String work(Map<String, String> e) {
		StringBuilder b = new StringBuilder("<WorkExperience");
		Calls.attr(b, "id", e.get("id"));
		b.append('>');
		for (String key : new String[] { "CorpName", "StartTime", "EndTime", "CorpArea", "CompanyProp", "CompanySize",
				"Department", "Office", "Description" })
			Calls.el(b, key, e.get(key));
		return b.append("</WorkExperience>").toString();
	}

	/** From the default resume and its last education; "0↑" without one. */
	private static String card(Store s, User u) {
		Resume r = s.defaultResume(u);
		if (r == null || r.edus.isEmpty() || r.basic.isEmpty())
			return "0↑";
		Map<String, String> edu = r.edus.get(r.edus.size() - 1);
		StringBuilder b = new StringBuilder("<UserCardInfo");
		Calls.attr(b, "sex", r.basic.get("sex").equals("1") ? "女" : "男");
		b.append('>');
		Calls.el(b, "UserName", r.basic.get("userName"));
		Calls.el(b, "City", s.cityName(r.basic.get("locusCity")));
		Calls.el(b, "WorkAge", Calls.experience(s, r.basic.get("workExperience")));
		Calls.el(b, "Academy", edu.get("Academy"));
		Calls.el(b, "SpecialName", edu.get("SpecialName"));
		Calls.el(b, "UserImgUrl", s.imageUrl(u));
		return "1↑" + b.append("</UserCardInfo>").toString();
	}

	/** The resume as an HTML fragment: personal information, job target, education, work. */
	private static String html(Store s, Resume r) {
		StringBuilder b = new StringBuilder();
		b.append("<h2>").append(Store.esc(r.name)).append("</h2>");
		if (!r.basic.isEmpty()) {
			Map<String, String> p = r.basic;
			int state = p.get("state").isEmpty() ? 2 : Integer.parseInt(p.get("state"));
			b.append("<h3>个人信息</h3><table>");
			row(b, "姓名", p.get("userName"));
			row(b, "性别", p.get("sex").equals("1") ? "女" : "男");
			row(b, "出生日期", p.get("birthday"));
			row(b, "工作年限", Calls.experience(s, p.get("workExperience")));
			row(b, "学历", s.name("DEGREE", p.get("eduLevel")));
			row(b, "户口所在地", s.cityName(p.get("native")));
			row(b, "现居住地", s.cityName(p.get("locusCity")));
			row(b, "求职状态", STATE[state]);
			row(b, "手机", p.get("mobilePhone"));
			row(b, "邮箱", p.get("email"));
			b.append("</table>");
		}
		if (r.intent != null) {
			StringBuilder industries = new StringBuilder();
			for (String code : r.intent.get("industry").split(","))
				industries.append(industries.length() == 0 ? "" : " | ").append(s.name("INDTYPE", code));
			StringBuilder jobs = new StringBuilder();
			for (String code : r.intent.get("jobs").split(","))
				jobs.append(jobs.length() == 0 ? "" : " | ").append(s.jobTypeName(code));
			String salary = r.intent.get("salary");
			b.append("<h3>求职意向</h3><table>");
			row(b, "工作性质", r.intent.get("workMode"));
			row(b, "期望行业", industries.toString());
			row(b, "期望职位", jobs.toString());
			row(b, "工作地点", s.cityName(r.intent.get("workArea")));
			row(b, "期望月薪", salary.isEmpty() || salary.equals("0") ? "面议" : salary + "元");
			row(b, "其他要求", r.intent.get("OtherTreat"));
			b.append("</table>");
		}
		if (!r.edus.isEmpty()) {
			b.append("<h3>教育背景</h3>");
			for (Map<String, String> e : r.edus)
				b.append("<p>").append(Store.esc(period(e) + " " + e.get("Academy") + " "
						+ e.get("SpecialName") + " " + s.name("DEGREE", e.get("degree")))).append("</p>");
		}
		if (!r.works.isEmpty()) {
			b.append("<h3>工作经历</h3>");
			for (Map<String, String> e : r.works)
				b.append("<p>").append(Store.esc(period(e) + " " + e.get("CorpName") + " "
						+ e.get("Office"))).append("<br/>").append(Store.esc(e.get("Description"))).append("</p>");
		}
		return b.toString();
	}

	/** "2006-9至2010-7", "2013-7至今" */
	private static String period(Map<String, String> e) {
		String end = e.get("EndTime");
		return e.get("StartTime") + (end.equals("至今") ? end : "至" + end);
	}

	private static void row(StringBuilder b, String name, String value) {
		b.append("<tr><td>").append(name).append("</td><td>").append(Store.esc(value)).append("</td></tr>");
	}
}
