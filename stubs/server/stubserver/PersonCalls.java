// The project's replacement of the app's own SOAP web services, for tests and the start: the PersonServices calls (log in and out, register, e-mail recommendation, applied and saved jobs, saved companies, resume views, refresh, password).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import stubserver.ReplacementServer.Call;
import stubserver.Store.Company;
import stubserver.Store.Job;
import stubserver.Store.Record;
import stubserver.Store.Resume;
import stubserver.Store.User;

/**
 * The caller is the user of the header's Enckey (the GUID NewLogin returned) or of its UserName
 * and PassWord. Replies the app splits on "↑" read "1↑text" on success and "0↑text" otherwise.
 */
final class PersonCalls {
	private static final Pattern EMAIL = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
	private static final Pattern MOBILE = Pattern.compile("^1[3458]\\d{9}$");
	static final String NOT_LOGGED_IN = "0↑请先登录";

	private PersonCalls() {
	}

	static String answer(Store s, Call c) {
		switch (c.method) {
		case "NewLogin": {
			User u = s.user(c.user, c.pass);
			if (u == null)
				return "用户名或密码错误";
			String guid = UUID.randomUUID().toString();
			s.sessions.put(guid, u.id);
			return guid + "↑" + profile(s, u);
		}
		case "OutLogin": {
			boolean known = s.caller(c) != null;
			s.sessions.remove(c.key);
			return known ? "1" : "0";
		}
		case "ReturnRegUser":
			return register(s, c.get("email"), c.get("loginname"), c.get("password"));
		case "ReturnJobRecommend":
			return recommend(s, c);
		}
		User u = s.caller(c);
		switch (c.method) {
		case "ReturnJobAppList":
			return u == null ? NOT_LOGGED_IN : jobRecords(s, u, u.applies, true, c.num("Pageindex", 1));
		case "ReturnJobFavoriteList":
			return u == null ? NOT_LOGGED_IN : jobRecords(s, u, u.favJobs, false, c.num("Pageindex", 1));
		case "ReturnResumeViews":
			return u == null ? NOT_LOGGED_IN : views(s, u, c.num("Pageindex", 1));
		case "ReturnCorpFavoriteList":
			return u == null ? NOT_LOGGED_IN : savedCompanies(s, u, c.num("Pageindex", 1));
		case "ReturnJobApp":
			return u == null ? NOT_LOGGED_IN : apply(s, u, c.get("jobsid"));
		case "ReturnJobFavorite":
			return u == null ? NOT_LOGGED_IN : saveJobs(s, u, c.get("jobsid"));
		case "ReturnCompanyFavorite":
			return u == null ? NOT_LOGGED_IN : saveCompany(s, u, c.get("corpsid"));
		case "ReturnResumeRefresh":
			return u == null ? NOT_LOGGED_IN : refresh(s, u, c.get("Sphone"));
		case "ReturnChangePassWord":
			if (u == null)
				return NOT_LOGGED_IN;
			if (!u.password.equals(c.get("oldPwd")))
				return "0↑旧密码错误";
			if (c.get("newPwd").isEmpty())
				return "0↑新密码不能为空";
			u.password = c.get("newPwd");
			return "1↑密码修改成功";
		case "DeleteFavoriteJob":
			if (u == null)
				return NOT_LOGGED_IN;
			u.favJobs.removeIf(r -> ids(c.get("jobIds")).contains(r.ref));
			return "1↑删除成功";
		case "DeleteCorrelation":
			if (u == null)
				return NOT_LOGGED_IN;
			u.favCorps.removeIf(r -> ids(c.get("corrIds")).contains(r.id));
			return "1↑删除成功";
		default:
			return null;
		}
	}

	/** The logged-in summary; its counts follow the user's records and default resume. */
	static String profile(Store s, User u) {
		Resume r = s.defaultResume(u);
		int scans = 0;
		for (Record v : u.views)
			scans += v.count;
		StringBuilder b = new StringBuilder("<Profile");
		Calls.attr(b, "jobCount", String.valueOf(Calls.recommended(s, u).size()));
		Calls.attr(b, "applyJobCount", String.valueOf(u.applies.size()));
		Calls.attr(b, "jobFavoriteCount", String.valueOf(u.favJobs.size()));
		Calls.attr(b, "mobile", u.mobile);
		Calls.attr(b, "corpFavoriteCount", String.valueOf(u.favCorps.size()));
		Calls.attr(b, "resumeComplete", String.valueOf(s.complete(r)));
		Calls.attr(b, "updateTime", r == null ? "" : s.date(r.age));
		b.append('>');
		Calls.el(b, "ScanCount", String.valueOf(scans));
		Calls.el(b, "UserImgUrl", s.imageUrl(u));
		return b.append("</Profile>").toString();
	}

	private static String register(Store s, String email, String login, String password) {
		if (email.isEmpty() || login.isEmpty() || password.isEmpty())
			return "注册信息不完整";
		if (!EMAIL.matcher(email).find())
			return "邮箱地址不正确";
		for (User u : s.users.values()) {
			if (u.login.equalsIgnoreCase(login))
				return "该用户名已被注册";
			if (u.email.equalsIgnoreCase(email))
				return "该邮箱已被注册";
		}
		User u = new User();
		u.id = s.newId();
		u.login = login;
		u.password = password;
		u.email = email;
		u.mobile = "";
		s.users.put(u.id, u);
		return "注册成功";
	}

	private static String recommend(Store s, Call c) {
		if (!EMAIL.matcher(c.get("sender")).find() || !EMAIL.matcher(c.get("recevier")).find())
			return "邮箱地址不正确";
		if (c.p.containsKey("corpid")) {
			Company co = s.companies.get(c.get("corpid"));
			return co == null || co.ended ? "推荐失败,该公司不存在" : "推荐成功";
		}
		return s.jobs.containsKey(c.get("jobid")) ? "推荐成功" : "推荐失败,该职位不存在";
	}

	private static List<String> ids(String list) {
		List<String> ids = new ArrayList<String>();
		for (String id : list.split(","))
			if (!id.trim().isEmpty())
				ids.add(id.trim());
		return ids;
	}

	/** Newest first, one page. */
	private static List<Record> page(List<Record> records, int page) {
		List<Record> sorted = new ArrayList<Record>(records);
		sorted.sort(Comparator.comparingInt((Record r) -> r.age));
		int from = Math.min(sorted.size(), Math.max(0, (page - 1) * Calls.RECORD_PAGE));
		return sorted.subList(from, Math.min(sorted.size(), from + Calls.RECORD_PAGE));
	}

	private static boolean applied(User u, String jobId) {
		for (Record r : u.applies)
			if (r.ref.equals(jobId))
				return true;
		return false;
	}

	private static String jobRecords(Store s, User u, List<Record> records, boolean isApply, int page) {
		StringBuilder b = new StringBuilder("1↑<root>");
		for (Record r : page(records, page)) {
			Job j = s.jobs.get(r.ref);
			Company co = s.companies.get(j.corp);
			int applicants = 0;
			for (User other : s.users.values())
				applicants += applied(other, j.id) ? 1 : 0;
			b.append("<personJobs");
			Calls.attr(b, "title", j.title);
			Calls.attr(b, "jid", j.id);
			Calls.attr(b, "count", String.valueOf(records.size()));
			b.append('>');
			Calls.el(b, "CName", co.name);
			Calls.el(b, "Cid", co.id);
			Calls.el(b, "UpdateTime", s.date(r.age));
			Calls.el(b, "Area", s.areaText(j.city));
			Calls.el(b, "JapplyNumber", "已有" + applicants + "人申请该职位");
			Calls.el(b, "ApplyState", applied(u, j.id) ? "已申请" : "未申请");
			Calls.el(b, "State", co.ended ? "已结束" : "招聘中");
			if (isApply) {
				Resume resume = s.resume(u, r.resume);
				Calls.el(b, "ResumeName", resume == null ? "" : resume.name);
			}
			b.append("</personJobs>");
		}
		return b.append("</root>").toString();
	}

	private static String views(Store s, User u, int page) {
		StringBuilder b = new StringBuilder("1↑<resumeView");
		Calls.attr(b, "count", String.valueOf(u.views.size()));
		b.append('>');
		for (Record r : page(u.views, page)) {
			Company co = s.companies.get(r.ref);
			b.append("<resumeViewNode");
			Calls.attr(b, "corpid", co.id);
			Calls.attr(b, "corpname", co.name);
			Calls.attr(b, "corpnature", s.name("CTYPE", co.prop));
			Calls.attr(b, "resumeviews", String.valueOf(r.count));
			Calls.attr(b, "resumeviewdate", s.date(r.age));
			b.append("/>");
		}
		return b.append("</resumeView>").toString();
	}

	private static String savedCompanies(Store s, User u, int page) {
		StringBuilder b = new StringBuilder("1↑<CorpFavoriteView");
		Calls.attr(b, "count", String.valueOf(u.favCorps.size()));
		b.append('>');
		for (Record r : page(u.favCorps, page)) {
			b.append("<CorpFavoriteViewNode");
			Calls.attr(b, "pid", r.id);
			Calls.attr(b, "corpid", r.ref);
			Calls.attr(b, "corpname", s.companies.get(r.ref).name);
			Calls.attr(b, "recorddate", s.date(r.age));
			b.append("/>");
		}
		return b.append("</CorpFavoriteView>").toString();
	}

	/** Applies with the default resume to each job not applied for yet. */
	private static String apply(Store s, User u, String jobIds) {
		Resume resume = s.defaultResume(u);
		if (resume == null)
			return "0↑您还没有简历,请先创建简历";
		int added = 0;
		List<String> ids = ids(jobIds);
		for (String id : ids) {
			if (!s.jobs.containsKey(id) || applied(u, id))
				continue;
			Record r = new Record();
			r.id = s.newId();
			r.ref = id;
			r.resume = resume.id;
			u.applies.add(r);
			added++;
		}
		if (added == 0)
			return "0↑您已申请过该职位";
		return ids.size() == 1 ? "1↑申请成功" : "1↑申请成功,共申请" + added + "个职位";
	}

	private static String saveJobs(Store s, User u, String jobIds) {
		int added = 0;
		for (String id : ids(jobIds)) {
			boolean saved = false;
			for (Record r : u.favJobs)
				saved |= r.ref.equals(id);
			if (saved || !s.jobs.containsKey(id))
				continue;
			Record r = new Record();
			r.id = s.newId();
			r.ref = id;
			u.favJobs.add(r);
			added++;
		}
		return added == 0 ? "0↑该职位已在收藏夹中" : "1↑收藏成功";
	}

	private static String saveCompany(Store s, User u, String corpId) {
		if (!s.companies.containsKey(corpId))
			return "0↑该公司不存在";
		for (Record r : u.favCorps)
			if (r.ref.equals(corpId))
				return "0↑该公司已在收藏夹中";
		Record r = new Record();
		r.id = s.newId();
		r.ref = corpId;
		u.favCorps.add(r);
		return "1↑收藏成功";
	}

	/** Today's date on every resume, and the phone number kept. */
	private static String refresh(Store s, User u, String phone) {
		if (!MOBILE.matcher(phone).find())
			return "0↑手机号码不正确";
		if (u.resumes.isEmpty())
			return "0↑您还没有简历,请先创建简历";
		u.mobile = phone;
		for (Resume r : u.resumes) {
			r.age = 0;
			r.basic.put("mobilePhone", phone);
		}
		return "1↑简历刷新成功";
	}
}
