// The project's replacement of the app's own SOAP web services, for tests and the start: the dispatch, and the JobServices and JobNews calls (search, jobs, companies, version, urgent jobs, job fairs, news).
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stubserver.ReplacementServer.Call;
import stubserver.Store.Company;
import stubserver.Store.Fair;
import stubserver.Store.Job;
import stubserver.Store.News;

/**
 * Each call answers the text that goes into MethodResult: XML payloads without a declaration
 * (escaped by the transport), "x↑payload" where the app splits on "↑", and "" for "nothing
 * found" (an empty MethodResult, which the app takes as its error path).
 */
final class Calls {
	static final int RECORD_PAGE = 10;
	private static final String[] WEEK = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	private Calls() {
	}

	/** The result text, or null for a method this replacement does not know (a SOAP fault). */
	static String answer(Store s, Call c) {
		switch (c.method) {
		case "GetJobList":
			return search(s, c, false);
		case "GetSchoolJobList":
			return search(s, c, true);
		case "GetJobRecommendationList":
			return recommendations(s, c);
		case "GetJobInfo":
			return jobInfo(s, c.get("jid"));
		case "GetJobCorpInfo": {
			Company co = company(s, c.get("orgId"));
			return co == null ? "" : companyDetails(s, co);
		}
		case "GetCorpOthertJobList": {
			Company co = company(s, c.get("orgid"));
			return co == null ? "" : companyOther(s, co, 1, 10);
		}
		case "CompanyOtherJobsPage": {
			Company co = company(s, c.get("orgid"));
			return co == null ? "" : companyOther(s, co, c.num("currentpage", 1), c.num("pagesize", 10));
		}
		case "CorpDetails": {
			Company co = company(s, c.get("orgId"));
			return co == null ? "<root></root>" : "<root>" + companyDetails(s, co) + companyOther(s, co, 1, 10) + "</root>";
		}
		case "GetCheckVersion":
			return "<VersionConfig><DispalyVersion>" + Store.esc(s.version) + "</DispalyVersion><ContentDescription>"
					+ Store.esc(s.versionText) + "</ContentDescription><CheckVersion>" + Store.esc(s.version)
					+ "</CheckVersion><DownloadUrl>" + ReplacementServer.BASE + s.apkPath + "</DownloadUrl></VersionConfig>";
		case "GetHurryCommendation":
			return hurries(s, c.get("AreaId"));
		case "GetJobmeetingList":
			return fairs(s, c.num("pageIndex", 1));
		case "ReturnJobmeetingNewsDetail":
			return fair(s, c.num("newsId", -1));
		case "ReturnSectionNews":
			return sections(s);
		case "ReturnNewsList":
			return newsList(s, c.get("catalogid"), c.num("pageindex", 1));
		case "ReturnNewsDetail":
			return newsDetail(s, c.num("newsid", -1));
		default:
			String answer = PersonCalls.answer(s, c);
			return answer != null ? answer : ResumeCalls.answer(s, c);
		}
	}

	/**
	 * Tools.setSoapObject's conditions: codes compared with the job's (the area and the job type
	 * also match their parents: province > city > district, '0' + category > job type), pubdate in
	 * days, the keyword in the job name (wordType 0), the company name (1) or all the text (2);
	 * showOrder "1" puts the best paid first, anything else the newest.
	 */
	static String search(Store s, Call c, boolean school) {
		String station = c.get("jobStation");
		String area = c.get("area");
		String industry = c.get("jobIndustry");
		String key = c.get("jobKey");
		String wordType = c.get("wordType");
		int days = c.num("pubdate", 0);
		String notJob = c.get("notJobName");
		String notCompany = c.get("notCompanyName");
		String special = c.get("special");
		List<Job> found = new ArrayList<Job>();
		for (Job j : s.jobs.values()) {
			Company co = s.companies.get(j.corp);
			if (co.ended || school && j.majors == null)
				continue;
			String parentType = s.jobTypeParent(j.type);
			if (!station.isEmpty() && !station.equals(j.type) && !station.equals("0" + parentType)
					&& !station.equals(parentType))
				continue;
			if (!area.isEmpty() && !s.within(j.city, area))
				continue;
			if (!industry.isEmpty() && !industry.equals(co.industry))
				continue;
			if (days > 0 && j.age >= days)
				continue;
			if (!is(c, "companySize", co.size) || !is(c, "corpProp", co.prop) || !is(c, "jobDegree", j.degree)
					|| !is(c, "jobSalaryRange", j.salary) || !is(c, "jobExperience", j.exp) || !is(c, "jobProperty", j.term))
				continue;
			String text = wordType.equals("1") ? co.name : wordType.equals("2") ? j.title + " " + co.name + " " + j.desc : j.title;
			if (!containsAll(text, key))
				continue;
			if (!notJob.isEmpty() && j.title.contains(notJob) || !notCompany.isEmpty() && co.name.contains(notCompany))
				continue;
			if (school && !special.isEmpty() && !majorMatches(j.majors, special))
				continue;
			found.add(j);
		}
		if (c.get("showOrder").equals("1"))
			Collections.sort(found, Comparator.comparing((Job j) -> j.salary).reversed().thenComparingInt(j -> j.age));
		else
			Collections.sort(found, Comparator.comparingInt((Job j) -> j.age).thenComparing(j -> j.id));
		return jobRows(s, found, c.num("currentPage", 1), c.num("pageSize", 8));
	}

	private static boolean is(Call c, String name, String value) {
		String wanted = c.get(name);
		return wanted.isEmpty() || wanted.equals(value);
	}

	/** Every word of the keyword occurs in the text, ignoring case. */
	private static boolean containsAll(String text, String key) {
		String lower = text.toLowerCase();
		for (String word : key.toLowerCase().split("\\s+"))
			if (!lower.contains(word))
				return false;
		return true;
	}

	/** A major or a discipline (its code is the majors' prefix) on either side. */
	private static boolean majorMatches(String[] majors, String special) {
		for (String m : majors)
			if (m.startsWith(special) || special.startsWith(m))
				return true;
		return false;
	}

	/** The jobs of the default resume's job target: its job types or its industries. */
	static List<Job> recommended(Store s, Store.User u) {
		List<Job> list = new ArrayList<Job>();
		Store.Resume r = u == null ? null : s.defaultResume(u);
		if (r == null || r.intent == null)
			return list;
		List<String> types = List.of(r.intent.get("jobs").split(","));
		List<String> industries = List.of(r.intent.get("industry").split(","));
		for (Job j : s.jobs.values()) {
			Company co = s.companies.get(j.corp);
			if (!co.ended && (types.contains(j.type) || industries.contains(co.industry)))
				list.add(j);
		}
		Collections.sort(list, Comparator.comparingInt((Job j) -> j.age).thenComparing(j -> j.id));
		return list;
	}

	private static String recommendations(Store s, Call c) {
		return jobRows(s, recommended(s, s.caller(c)), c.num("currentPage", 1), c.num("pageSize", 8));
	}

	/** One page of personJobs rows, each with the total as count; "" when the page is empty. */
	private static String jobRows(Store s, List<Job> found, int page, int size) {
		StringBuilder b = new StringBuilder("<root>");
		int rows = 0;
		for (int i = Math.max(0, (page - 1) * size); i < found.size() && rows < size; i++, rows++) {
			Job j = found.get(i);
			Company co = s.companies.get(j.corp);
			b.append("<personJobs");
			attr(b, "title", j.title);
			attr(b, "jid", j.id);
			attr(b, "count", String.valueOf(found.size()));
			b.append('>');
			el(b, "CName", co.name);
			el(b, "Cid", co.id);
			el(b, "UpdateTime", s.date(j.age));
			el(b, "Area", s.areaText(j.city));
			el(b, "JobClaim", s.name("DEGREE", j.degree) + " | " + experience(s, j.exp) + " | " + s.name("SALARY_RANGE", j.salary));
			el(b, "CorpClaim", s.name("CTYPE", co.prop) + " | " + s.name("CSIZE", co.size));
			b.append("</personJobs>");
		}
		return rows == 0 ? "" : b.append("</root>").toString();
	}

	static String experience(Store s, String code) {
		return code.equals("0") ? "无工作经验" : s.name("WORK_YEARS", code);
	}

	private static String jobInfo(Store s, String id) {
		Job j = s.jobs.get(id);
		if (j == null || s.companies.get(j.corp).ended)
			return "该职位已过期或不存在";
		Company co = s.companies.get(j.corp);
		StringBuilder b = new StringBuilder("<root><personJobs");
		attr(b, "title", j.title);
		attr(b, "jid", j.id);
		b.append('>');
		el(b, "CName", co.name);
		el(b, "Cid", co.id);
		el(b, "UpdateTime", s.date(j.age));
		el(b, "Area", s.areaText(j.city));
		el(b, "JDesc", j.desc);
		el(b, "Num", j.num);
		el(b, "WExp", experience(s, j.exp));
		el(b, "Edu", s.name("DEGREE", j.degree));
		el(b, "Salary", s.name("SALARY_RANGE", j.salary));
		el(b, "Joburl", ReplacementServer.BASE + "/job/" + j.id + ".html");
		return b.append("</personJobs></root>").toString();
	}

	/** A company still served, or null. */
	private static Company company(Store s, String id) {
		Company co = s.companies.get(id);
		return co == null || co.ended ? null : co;
	}

	private static String companyDetails(Store s, Company co) {
		StringBuilder b = new StringBuilder("<CompanyDetails>");
		el(b, "CName", co.name);
		el(b, "Cid", co.id);
		el(b, "CDesc", co.desc);
		el(b, "Tel", co.tel);
		el(b, "LinkName", co.link);
		el(b, "Addr", co.addr);
		el(b, "CSize", s.name("CSIZE", co.size));
		el(b, "CProp", s.name("CTYPE", co.prop));
		el(b, "CIndustry", s.name("INDTYPE", co.industry));
		if (!co.map.isEmpty()) // a company without a position sends none; the app then geocodes its address
			el(b, "MapPosition", co.map);
		return b.append("</CompanyDetails>").toString();
	}

	private static String companyOther(Store s, Company co, int page, int size) {
		List<Job> list = new ArrayList<Job>();
		for (Job j : s.jobs.values())
			if (j.corp.equals(co.id))
				list.add(j);
		Collections.sort(list, Comparator.comparingInt((Job j) -> j.age).thenComparing(j -> j.id));
		StringBuilder b = new StringBuilder("<CompanyOther");
		attr(b, "count", String.valueOf(list.size()));
		attr(b, "title", co.name);
		b.append('>');
		for (int i = Math.max(0, (page - 1) * size); i < list.size() && i < page * size; i++) {
			Job j = list.get(i);
			b.append("<JobsName");
			attr(b, "title", j.title);
			attr(b, "jid", j.id);
			b.append('>');
			el(b, "Num", j.num);
			el(b, "UpdateTime", s.date(j.age));
			el(b, "Area", s.areaText(j.city));
			b.append("</JobsName>");
		}
		return b.append("</CompanyOther>").toString();
	}

	/** Urgent jobs whose job lies in the area (all of them for no area). */
	private static String hurries(Store s, String area) {
		StringBuilder b = new StringBuilder("<root>");
		int rows = 0;
		for (String[] h : s.hurries) {
			Job j = s.jobs.get(h[1]);
			if (!area.isEmpty() && !s.within(j.city, area))
				continue;
			b.append("<Hurry><Corp");
			attr(b, "id", h[0]);
			b.append('>').append(Store.esc(s.companies.get(h[0]).name)).append("</Corp>");
			el(b, "CorpLink", h[2]);
			b.append("<Job");
			attr(b, "id", j.id);
			b.append('>').append(Store.esc(j.title)).append("</Job></Hurry>");
			rows++;
		}
		return rows == 0 ? "" : b.append("</root>").toString();
	}

	/** Fairs by day, RECORD_PAGE a page; the first fair of each day is its group row. */
	private static String fairs(Store s, int page) {
		List<Fair> list = sortedFairs(s);
		StringBuilder b = new StringBuilder("<root>");
		int rows = 0;
		for (int i = Math.max(0, (page - 1) * RECORD_PAGE); i < list.size() && rows < RECORD_PAGE; i++, rows++) {
			Fair f = list.get(i);
			LocalDate day = s.today.plusDays(f.day);
			b.append("<Jobmeeting");
			attr(b, "id", String.valueOf(f.id));
			attr(b, "group", i == 0 || list.get(i - 1).day != f.day ? "1" : "0");
			attr(b, "recordCount", String.valueOf(list.size()));
			attr(b, "area", f.area);
			attr(b, "time", day.getMonthValue() + "," + day.getDayOfMonth() + "," + WEEK[day.getDayOfWeek().getValue() - 1]);
			b.append('>');
			el(b, "Title", f.title);
			b.append("</Jobmeeting>");
		}
		return rows == 0 ? "" : b.append("</root>").toString();
	}

	private static List<Fair> sortedFairs(Store s) {
		List<Fair> list = new ArrayList<Fair>(s.fairs);
		Collections.sort(list, Comparator.comparingInt((Fair f) -> f.day).thenComparingInt(f -> f.id));
		return list;
	}

	private static String fair(Store s, int id) {
		for (Fair f : s.fairs) {
			if (f.id != id)
				continue;
			StringBuilder b = new StringBuilder("<jobmeetingNewsNode>");
			el(b, "Name", f.title);
			el(b, "Content", f.content);
			el(b, "Place", f.place);
			el(b, "Price", f.price);
			el(b, "Remark", f.remark);
			el(b, "PubDate", s.today.plusDays(f.day).toString());
			return b.append("</jobmeetingNewsNode>").toString();
		}
		return "";
	}

	/** Each section's group row and its first three news. */
	private static String sections(Store s) {
		StringBuilder b = new StringBuilder("<root>");
		for (String id : s.sections.keySet()) {
			b.append("<personNews");
			attr(b, "title", s.sections.get(id));
			attr(b, "cid", id);
			b.append("/>");
			int rows = 0;
			for (News n : s.news) {
				if (n.section.equals(id) && rows++ < 3) {
					b.append("<personNewsNode");
					attr(b, "title", n.title);
					attr(b, "nid", String.valueOf(n.id));
					b.append("/>");
				}
			}
		}
		return b.append("</root>").toString();
	}

	private static String newsList(Store s, String section, int page) {
		if (!s.sections.containsKey(section))
			return "";
		List<News> list = new ArrayList<News>();
		for (News n : s.news)
			if (n.section.equals(section))
				list.add(n);
		StringBuilder b = new StringBuilder("<root><personNews");
		attr(b, "title", s.sections.get(section));
		attr(b, "cid", section);
		attr(b, "count", String.valueOf(list.size()));
		b.append("/>");
		int rows = 0;
		for (int i = Math.max(0, (page - 1) * RECORD_PAGE); i < list.size() && rows < RECORD_PAGE; i++, rows++) {
			b.append("<personNewsNode");
			attr(b, "title", list.get(i).title);
			attr(b, "nid", String.valueOf(list.get(i).id));
			b.append("/>");
		}
		return rows == 0 ? "" : b.append("</root>").toString();
	}

	private static String newsDetail(Store s, int id) {
		for (News n : s.news) {
			if (n.id != id)
				continue;
			StringBuilder b = new StringBuilder("<personNewsDetails");
			attr(b, "title", n.title);
			attr(b, "nid", String.valueOf(n.id));
			attr(b, "author", n.author);
			return b.append('>').append(Store.esc(n.content)).append("</personNewsDetails>").toString();
		}
		return "";
	}

	static void attr(StringBuilder b, String name, String value) {
		b.append(' ').append(name).append("=\"").append(Store.esc(value)).append('"');
	}

	static void el(StringBuilder b, String name, String value) {
		b.append('<').append(name).append('>').append(Store.esc(value)).append("</").append(name).append('>');
	}
}
