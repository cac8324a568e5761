// The project's replacement of the app's own SOAP web services, for tests and the start: the in-memory state, loaded from services.xml (class path, beside this package).
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Everything the services know. Dates are kept as ages in days before today. Codes (cities, job
 * types, dictionaries) are read from src/main/db/NJ.sql, the app's own dictionary.
 */
final class Store {
	static final class Company {
		String id, name, desc, tel, link, addr, size, prop, industry, map;
		boolean ended;
	}

	static final class Job {
		String id, corp, title, type, city, num, exp, degree, salary, term, desc;
		/** Majors (Professional codes) of a campus job; null for other jobs. */
		String[] majors;
		int age;
	}

	static final class Fair {
		int id, day;
		String area, title, place, price, remark, content;
	}

	static final class News {
		int id;
		String section, title, author, content;
	}

	/** An apply, a saved job or company, or a company's views of the resumes. */
	static final class Record {
		String id, ref, resume;
		int age, count;
	}

	static final class Resume {
		String id, name, pub;
		boolean isDefault;
		int age;
		/** UserBasicInfo's attributes and userName; empty until set. */
		Map<String, String> basic = new LinkedHashMap<String, String>();
		/** WorkIntent's attributes and OtherTreat; null until set. */
		Map<String, String> intent;
		final List<Map<String, String>> edus = new ArrayList<Map<String, String>>();
		final List<Map<String, String>> works = new ArrayList<Map<String, String>>();
	}

	static final class User {
		String id, login, password, email, mobile;
		boolean image;
		final List<Resume> resumes = new ArrayList<Resume>();
		final List<Record> applies = new ArrayList<Record>();
		final List<Record> favJobs = new ArrayList<Record>();
		final List<Record> favCorps = new ArrayList<Record>();
		final List<Record> views = new ArrayList<Record>();
	}

	final LocalDate today = LocalDate.now();
	/** type -> code -> name */
	final Map<String, Map<String, String>> dict = new HashMap<String, Map<String, String>>();
	/** code -> {name, parent code} */
	final Map<String, String[]> cities = new HashMap<String, String[]>();
	final Map<String, String[]> jobTypes = new HashMap<String, String[]>();
	final Map<String, Company> companies = new LinkedHashMap<String, Company>();
	final Map<String, Job> jobs = new LinkedHashMap<String, Job>();
	/** {company id, job id, link} */
	final List<String[]> hurries = new ArrayList<String[]>();
	final List<Fair> fairs = new ArrayList<Fair>();
	final Map<String, String> sections = new LinkedHashMap<String, String>();
	final List<News> news = new ArrayList<News>();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	/** login GUID -> user id */
	final Map<String, String> sessions = new HashMap<String, String>();
	/** The texts sent by the feedback SDK's form, in order. */
	final List<String> feedback = new ArrayList<String>();
	/** path -> bytes, served by GET */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	String version, versionText, apkPath;
	private int nextId = 10000;

	static Store load() {
		try (InputStream in = Store.class.getResourceAsStream("services.xml")) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
			Element root = f.newDocumentBuilder().parse(in).getDocumentElement();
			Store s = new Store();
			s.read(root);
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("services.xml", e);
		}
	}

	/**
	 * Reads the cities, job types and dictionaries from the rows of the app's own dictionary
	 * (src/main/db/NJ.sql, the source of the NJ asset), so that both answer with the same codes.
	 */
	private void readDictionary() throws IOException {
		String sql = new String(Files.readAllBytes(Paths.get("src/main/db/NJ.sql")), StandardCharsets.UTF_8);
		Matcher table = Pattern.compile("INSERT INTO (\\w+) VALUES(.*?);", Pattern.DOTALL).matcher(sql);
		while (table.find()) {
			Matcher row = Pattern.compile("\\(([^)]*)\\)").matcher(table.group(2));
			while (row.find()) {
				String[] v = row.group(1).split(",\\s*");
				for (int i = 0; i < v.length; i++)
					v[i] = v[i].equals("NULL") ? null : v[i].replaceAll("^'|'$", "");
				if (table.group(1).equals("City"))
					cities.put(v[1], new String[] { v[2], v[3] });
				else if (table.group(1).equals("JobType"))
					jobTypes.put(v[1], new String[] { v[2], v[3] });
				else if (table.group(1).equals("Data_Dictionary") && v[1] != null)
					dict.computeIfAbsent(v[0], t -> new HashMap<String, String>()).put(v[1], v[2]);
			}
		}
	}

	private void read(Element root) throws IOException {
		readDictionary();
		version = root.getAttribute("version");
		versionText = root.getAttribute("versionText");
		apkPath = "/download/" + root.getAttribute("apk");
		files.put(apkPath, apk());
		for (Element e : children(root)) {
			String tag = e.getTagName();
			if (tag.equals("company")) {
				Company c = new Company();
				c.id = e.getAttribute("id");
				c.name = e.getAttribute("name");
				c.tel = e.getAttribute("tel");
				c.link = e.getAttribute("link");
				c.addr = e.getAttribute("addr");
				c.size = e.getAttribute("size");
				c.prop = e.getAttribute("prop");
				c.industry = e.getAttribute("industry");
				c.map = e.getAttribute("map");
				c.ended = e.getAttribute("ended").equals("true");
				c.desc = e.getTextContent().trim();
				companies.put(c.id, c);
			} else if (tag.equals("job")) {
				Job j = new Job();
				j.id = e.getAttribute("id");
				j.corp = e.getAttribute("corp");
				j.title = e.getAttribute("title");
				j.type = e.getAttribute("type");
				j.city = e.getAttribute("city");
				j.age = Integer.parseInt(e.getAttribute("age"));
				j.num = e.getAttribute("num");
				j.exp = e.getAttribute("exp");
				j.degree = e.getAttribute("degree");
				j.salary = e.getAttribute("salary");
				j.term = e.getAttribute("term");
				if (e.hasAttribute("majors"))
					j.majors = e.getAttribute("majors").split(",");
				j.desc = e.getTextContent().trim();
				jobs.put(j.id, j);
			} else if (tag.equals("hurry")) {
				hurries.add(new String[] { e.getAttribute("corp"), e.getAttribute("job"), e.getAttribute("link") });
			} else if (tag.equals("fair")) {
				Fair fair = new Fair();
				fair.id = Integer.parseInt(e.getAttribute("id"));
				fair.day = Integer.parseInt(e.getAttribute("day"));
				fair.area = e.getAttribute("area");
				fair.title = e.getAttribute("title");
				fair.place = e.getAttribute("place");
				fair.price = e.getAttribute("price");
				fair.remark = e.getAttribute("remark");
				fair.content = e.getTextContent().trim();
				fairs.add(fair);
			} else if (tag.equals("section")) {
				sections.put(e.getAttribute("id"), e.getAttribute("title"));
			} else if (tag.equals("news")) {
				News n = new News();
				n.id = Integer.parseInt(e.getAttribute("id"));
				n.section = e.getAttribute("section");
				n.title = e.getAttribute("title");
				n.author = e.getAttribute("author");
				n.content = e.getTextContent().trim();
				news.add(n);
			} else if (tag.equals("user")) {
				readUser(e);
			}
		}
	}

	private void readUser(Element e) throws IOException {
		User u = new User();
		u.id = e.getAttribute("id");
		u.login = e.getAttribute("login");
		u.password = e.getAttribute("password");
		u.email = e.getAttribute("email");
		u.mobile = e.getAttribute("mobile");
		if (e.hasAttribute("image")) {
			u.image = true;
			files.put(imagePath(u), jpeg(Color.decode(e.getAttribute("image"))));
		}
		for (Element c : children(e)) {
			String tag = c.getTagName();
			if (tag.equals("resume")) {
				Resume r = new Resume();
				r.id = c.getAttribute("id");
				r.name = c.getAttribute("name");
				r.pub = c.getAttribute("pub");
				r.isDefault = c.getAttribute("default").equals("true");
				r.age = Integer.parseInt(c.getAttribute("age"));
				for (Element part : children(c)) {
					Map<String, String> values = attributes(part);
					if (part.getTagName().equals("basic"))
						r.basic = values;
					else if (part.getTagName().equals("intent"))
						r.intent = values;
					else if (part.getTagName().equals("edu"))
						r.edus.add(values);
					else if (part.getTagName().equals("work"))
						r.works.add(values);
				}
				u.resumes.add(r);
			} else {
				Record rec = new Record();
				rec.id = c.getAttribute("id");
				rec.ref = c.getAttribute("ref");
				rec.resume = c.getAttribute("resume");
				rec.age = Integer.parseInt(c.getAttribute("age"));
				rec.count = c.hasAttribute("count") ? Integer.parseInt(c.getAttribute("count")) : 1;
				(tag.equals("apply") ? u.applies : tag.equals("favjob") ? u.favJobs
						: tag.equals("favcorp") ? u.favCorps : u.views).add(rec);
			}
		}
		users.put(u.id, u);
	}

	private static Map<String, String> attributes(Element e) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
			values.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		return values;
	}

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				list.add((Element) n);
		return list;
	}

	/** A small solid JPEG: the head image of a user whose data names a colour. */
	static byte[] jpeg(Color color) throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 96; y++)
			for (int x = 0; x < 96; x++)
				image.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** The update file: a small zip with a placeholder entry (not a real package). */
	private byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.setLevel(Deflater.NO_COMPRESSION);
			zip.putNextEntry(new ZipEntry("README.txt"));
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < 200; i++)
				text.append("Replacement update file, version ").append(version).append(", line ").append(i).append('\n');
			zip.write(text.toString().getBytes("UTF-8"));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	byte[] file(String path) {
		return files.get(path);
	}

	String imagePath(User u) {
		return "/img/" + u.id + ".jpg";
	}

	String imageUrl(User u) {
		return u.image ? ReplacementServer.BASE + imagePath(u) : "";
	}

	String newId() {
		return String.valueOf(nextId++);
	}

	/** yyyy-MM-dd of the day age days before today. */
	String date(int age) {
		return today.minusDays(age).toString();
	}

	String name(String type, String code) {
		Map<String, String> names = dict.get(type);
		String name = names == null ? null : names.get(code);
		return name == null ? "" : name;
	}

	String cityName(String code) {
		String[] city = cities.get(code);
		return city == null ? "" : city[0];
	}

	/** A district with its city ("南京市-建邺区"), a city or province by itself. */
	String areaText(String code) {
		String[] city = cities.get(code);
		if (city == null)
			return "";
		String[] parent = cities.get(city[1]);
		if (parent == null)
			return city[0];
		boolean parentIsProvince = parent[1].equals("0");
		if (parentIsProvince && !parent[0].endsWith("市"))
			return city[0];
		return parent[0] + "-" + city[0];
	}

	/** Whether the city code is the area or lies under it (province > city > district). */
	boolean within(String code, String area) {
		for (String c = code; c != null && !c.equals("0"); c = cities.containsKey(c) ? cities.get(c)[1] : null)
			if (c.equals(area))
				return true;
		return false;
	}

	String jobTypeName(String code) {
		String[] type = jobTypes.get(code);
		return type == null ? "" : type[0];
	}

	String jobTypeParent(String code) {
		String[] type = jobTypes.get(code);
		return type == null ? "" : type[1];
	}

	User user(String login, String password) {
		for (User u : users.values())
			if ((u.login.equals(login) || u.email.equalsIgnoreCase(login)) && u.password.equals(password))
				return u;
		return null;
	}

	/** The caller: the user of the header's GUID, or of its user name and password. */
	User caller(ReplacementServer.Call call) {
		String id = sessions.get(call.key);
		return id != null ? users.get(id) : user(call.user, call.pass);
	}

	Resume defaultResume(User u) {
		for (Resume r : u.resumes)
			if (r.isDefault)
				return r;
		return u.resumes.isEmpty() ? null : u.resumes.get(0);
	}

	Resume resume(User u, String id) {
		for (Resume r : u.resumes)
			if (r.id.equals(id))
				return r;
		return null;
	}

	/** Filled sections as "p,t,e,w" flags. */
	String[] states(Resume r) {
		return new String[] { r.basic.isEmpty() ? "0" : "1", r.intent != null ? "1" : "0", r.edus.isEmpty() ? "0" : "1",
				r.works.isEmpty() ? "0" : "1" };
	}

	/** 40 for the personal information, 20 for each other section; 15 means no resume. */
	int complete(Resume r) {
		if (r == null)
			return 15;
		String[] states = states(r);
		return (states[0].equals("1") ? 40 : 0) + (states[1].equals("1") ? 20 : 0) + (states[2].equals("1") ? 20 : 0)
				+ (states[3].equals("1") ? 20 : 0);
	}

	static String esc(String s) {
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&')
				b.append("&amp;");
			else if (c == '<')
				b.append("&lt;");
			else if (c == '>')
				b.append("&gt;");
			else if (c == '"')
				b.append("&quot;");
			else
				b.append(c);
		}
		return b.toString();
	}
}
