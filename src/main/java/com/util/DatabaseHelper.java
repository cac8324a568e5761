/*
 * Wraps the app's local SQLite file for lookups and small caches. It can replace that file with a
 * copy bundled in assets, and it reads trees of job types, cities, majors and dictionary entries
 * into TreeElementModel parents and children. It also stores and pages chat messages, remembers
 * per-user kick-out times, and caches saved search conditions. Nearly every method opens its own
 * handle through CreateOrOpenDataBase, which also overwrites the shared database field, and closes
 * that handle before returning. Callers therefore hold no connection between calls. The exception
 * is findChatDate, which works on a handle its caller owns.
 */
package com.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.entity.SearchCondition;
import com.entity.TalkInfo;
import com.entity.TreeElementModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseHelper {

	/**
	 * Public DataType keys for GetDataDictionary; the method itself compares against the same
	 * literal strings.
	 */
	public static final String CSIZE = "CSIZE";
	public static final String CTYPE = "CTYPE";
	public static final String DEGREE = "DEGREE";
	public static final String INDTYPE = "INDTYPE";
	public static final String PUBDATE = "PUBDATE";
	public static final String SALARY_RANGE = "SALARY_RANGE";
	public static final String TERM = "TERM";
	public static final String WORK_YEARS = "WORK_YEARS";
	private static final String DATABASE_NAME = "NaJiJob.db";
	private static final String TAG = "NaJiJob.db";
	/**
	 * Only checkDataBase reads this fixed directory; every other method resolves the file through
	 * the Context.
	 */
	private static final String DB_PATH = "/data/data/com.selvotro/databases/";
	Context mcontext;
	/**
	 * Last handle returned by CreateOrOpenDataBase, overwritten on each open; ExecuteSql is the
	 * only method that reads it.
	 */
	private SQLiteDatabase database = null;
	public Boolean firstRun = false;
	private static boolean isInstallDatabase = false;

	public DatabaseHelper(Context ctx) {
		this.mcontext = ctx;
	}

	/**
	 * The handle must already be open through CreateOrOpenDataBase. SQL errors are only logged,
	 * and the finally block closes the handle, so every call needs a fresh open first.
	 */
	public void ExecuteSql(String sql) {
		try {
			database.execSQL(sql);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			database.close();
		}

	}

	/**
	 * Opens the named file in the app's database directory, creating it if absent, and keeps the
	 * handle in the field for ExecuteSql.
	 */
	public  SQLiteDatabase CreateOrOpenDataBase() {
		database = mcontext.openOrCreateDatabase(DATABASE_NAME,
				SQLiteDatabase.OPEN_READWRITE, null);
		return database;
	}
	
	public void DeleteDataBase(Context ctx) {
		
		// Uses the Context passed in, not the one held by this object.
		ctx.deleteDatabase(DATABASE_NAME);
		
	}

	/**
	 * A fixed path; checkAndCopyDataBase writes to the context's own database path instead.
	 */
	public boolean checkDataBase() {
		File file = new File(DB_PATH + DATABASE_NAME);
		return file.exists();
	}

	/**
	 * 用assets中的内置数据库覆盖本地数据库
	 */
	public  void checkAndCopyDataBase() throws IOException {

		// Deletes whatever database file exists before copying, so the local file is fully
		// replaced, not merged.
		File datafile = mcontext.getDatabasePath(DATABASE_NAME);
		datafile.delete();

		InputStream myInput = mcontext.getAssets().open("NJ");
		File file = datafile.getParentFile();
		// mkdir creates only the final directory level; the copy assumes its parents already
		// exist.
		if (!file.exists()) {
			file.mkdir();

		}

		String outFileName = datafile.getPath();
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop; each pass writes only the bytes
		// actually read into the 1 KB buffer.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();

		myInput.close();

	}

	/**
	 * 获取职位类别
	 * 
	 * @return
	 */
	public List<TreeElementModel> GetJobType() {

		// Builds a two-level tree: top-level rows have SuperID "0", and each one's children are
		// the rows whose SuperID equals its JobID.
		List<TreeElementModel> jobTypeData = new ArrayList<TreeElementModel>();
		SQLiteDatabase sqlite = CreateOrOpenDataBase();
		String[] p_args = { "0" };
		Cursor cursor = sqlite.rawQuery(
				"SELECT JobID,Name FROM JobType WHERE SuperID =?", p_args);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				String parentID = cursor.getString(0);
				TreeElementModel parentjob = new TreeElementModel(
						cursor.getString(1), parentID);
				// The child query runs on the same open handle while the outer cursor is still
				// live, so sqlite must stay open until both loops finish.
				Cursor childCursor = sqlite
						.rawQuery(
								"SELECT JobID,Name FROM JobType WHERE SuperID =? ORDER BY ID DESC",
								new String[] { parentID });
				while (childCursor.moveToNext()) {
					TreeElementModel childJob = new TreeElementModel(
							childCursor.getString(1), childCursor.getString(0));
					parentjob.addChild(childJob);
				}
				childCursor.close();
				jobTypeData.add(parentjob);
			}
			cursor.close();
		}
		sqlite.close();
		return jobTypeData;
	}

	/**
	 * 获取数据字典中的内置数据
	 * 
	 * @param dictionaryColumnType 数据字典中的数据类型
	 * @param otherOptins 非空时排除空编码项并特殊处理工作经验
	 * @return
	 */
	public List<TreeElementModel> GetDataDictionary(
			String dictionaryColumnType,String... otherOptins) {
		String sqliteSql = "SELECT DataCode,DataDisplayName FROM Data_Dictionary where DataType=?";
		// Java passes an empty array, not null, when no varargs are given. So
		// GetDataDictionary("DEGREE") still appends the DataCode filter; only an explicit null
		// skips it.
		if(otherOptins!=null){
			if(dictionaryColumnType.equals("DEGREE")||dictionaryColumnType.equals("CSIZE")||dictionaryColumnType.equals("CTYPE")){
				// Drops rows with a null DataCode, but only for the three types DEGREE, CSIZE and
				// CTYPE.
				sqliteSql+=" and DataCode NOT NULL";
			}
		}
		List<TreeElementModel> dictionary = new ArrayList<TreeElementModel>();
		SQLiteDatabase sqlite = CreateOrOpenDataBase();

		Cursor cursor = sqlite.rawQuery(sqliteSql,
				new String[] {  dictionaryColumnType });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String parentID = cursor.getString(0);
				TreeElementModel datatree = new TreeElementModel(
						cursor.getString(1), parentID);
				//工作经验要求特殊处理
				if(otherOptins!=null&&dictionaryColumnType.equals("WORK_YEARS")){
					if(datatree.getName().equals("不限")){
						datatree.setName("无工作经验");
						datatree.setValue("0");
					}
				}
				dictionary.add(datatree);
			}
			cursor.close();
		}
		sqlite.close();
		return dictionary;
	}

	/**
	 * 根据数据类型和编码查询数据字典项
	 * 
	 * @param dictionaryColumnType
	 * @param code_id
	 * @return 匹配的数据字典项
	 */
	public TreeElementModel GetDataDictionaryByIDAndDataType(
			String dictionaryColumnType, String code_id) {
		SQLiteDatabase sqlite = CreateOrOpenDataBase();

		Cursor cursor = sqlite
				.rawQuery(
						"SELECT DataCode,DataDisplayName FROM Data_Dictionary where DataType=? and DataCode=?",
						new String[] { dictionaryColumnType,
								code_id });
		// Stays null when no row matches; if several rows match, the loop keeps the last one.
		TreeElementModel datatree = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String parentID = cursor.getString(0);
				datatree = new TreeElementModel(cursor.getString(1), parentID);

			}
			cursor.close();
		}
		sqlite.close();
		return datatree;
	}

	 /** 查询相应专业 */
	 public TreeElementModel findProfessionalByID( String Id) {
		
		  // Returns the last row whose ChildID matches, with PName as the name and ChildID as the
		  // value, or null when there is no match.
		  String sqliteSql = "SELECT ChildID,PName FROM Professional  WHERE ChildID = ?";  
			 SQLiteDatabase sqlite = CreateOrOpenDataBase(); Cursor cursor
			 = sqlite.rawQuery(sqliteSql, new String[] { Id }); TreeElementModel
			 elementModel =null; if (cursor != null ) { 
				 while
			 (cursor.moveToNext()) { 
				 elementModel = new TreeElementModel( cursor.getString(1), cursor.getString(0)); 
				 } 
				 cursor.close(); } sqlite.close(); return elementModel; 
				 }
	 

	/**
	 * 查询专业
	 * 
	 * @return
	 */
	public List<TreeElementModel> GetProfessionalTypeData() {
		// Base query, reused with two WHERE clauses: ParentID "0" for top-level majors, and each
		// major's ChildID for its children.
		String sqliteSql = "SELECT ChildID,ParentID,PName FROM Professional ";
		List<TreeElementModel> professionalData = new ArrayList<TreeElementModel>();
		SQLiteDatabase sqlite = CreateOrOpenDataBase();
		Cursor cursor = sqlite.rawQuery(sqliteSql + " WHERE ParentID = ?",
				new String[] { "0" });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String parentID = cursor.getString(0);
				TreeElementModel parent = new TreeElementModel(
						cursor.getString(2), parentID);
				Cursor childCursor = sqlite.rawQuery(sqliteSql
						+ " WHERE ParentID = ? ORDER BY ProfessionalID DESC",
						new String[] { parentID });
				while (childCursor.moveToNext()) {
					TreeElementModel child = new TreeElementModel(
							childCursor.getString(2), childCursor.getString(0));
					parent.addChild(child);
				}
				// Always appends, after the real children, a child named after the parent plus
				// "全部" that carries the parent's value. For example, parent ("X","5") ends with
				// child ("X全部","5").
				parent.addChild(new TreeElementModel(parent.getName() + "全部",
						parent.getValue()));
				childCursor.close();
				professionalData.add(parent);
			}
			cursor.close();
		}
		sqlite.close();
		return professionalData;
	}

	/**
	 * 查询相应城市
	 * 
	 * @param CityNameOrID
	 * @param isSearchByID
	 * @return
	 */
	public TreeElementModel findCityObjectByCityNameOrId(String CityNameOrID,
			boolean isSearchByID) {
		String sqliteSql = "";
		String[] args = null;
		// By ID the match is exact. By name it is a substring LIKE, so "an" becomes "%an%". For
		// several matches, the last row the cursor returns wins.
		if (isSearchByID) {
			sqliteSql = "SELECT CityID,DisplayName FROM City WHERE CityID = ?";
			args = new String[] { CityNameOrID };
		} else {
			sqliteSql = "SELECT CityID,DisplayName FROM City WHERE DisplayName like ?";
			args = new String[] { "%" + CityNameOrID + "%" };
		}
		SQLiteDatabase sqlite = CreateOrOpenDataBase();
		Cursor cursor = sqlite.rawQuery(sqliteSql, args);
		TreeElementModel elementModel = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				elementModel = new TreeElementModel(cursor.getString(1),
						cursor.getString(0));
			}
			cursor.close();
		}
		sqlite.close();
		return elementModel;
	}

	/**
	 * 根据jobID查出相应的职位类别
	 * 
	 * @param parentJobID
	 * @return
	 */
	public TreeElementModel findJobTypeByJobID(String parentJobID) {
		// SuperID != 0 excludes top-level categories, so only second-level job types can be
		// returned; otherwise the result is null.
		String sqliteSql = "SELECT JobID,Name FROM JobType WHERE JobID = ?"
				+ " AND SuperID !=0";
		SQLiteDatabase sqlite = CreateOrOpenDataBase();
		Cursor cursor = sqlite.rawQuery(sqliteSql,
				new String[] { parentJobID });
		TreeElementModel elementModel = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				elementModel = new TreeElementModel(cursor.getString(1),
						cursor.getString(0));
			}
			cursor.close();
		}
		sqlite.close();
		return elementModel;
	}

	/**
	 * 返回城市和职位类别树数据对象
	 */
	public List<TreeElementModel> GetTreeElementData(boolean isCity,
			String... is_containMaxType) {
		String sqliteSql = "";
		if (isCity) {
			sqliteSql = "SELECT CityID,DisplayName FROM City WHERE SuperID =?";
		} else {
			sqliteSql = "SELECT JobID,Name FROM JobType WHERE SuperID =?";
		}

		List<TreeElementModel> cityData = new ArrayList<TreeElementModel>();
		SQLiteDatabase sqlite = CreateOrOpenDataBase();
		// Top-level rows come out in ascending ID order; children, queried below, come out in
		// descending ID order.
		Cursor cursor = sqlite.rawQuery(sqliteSql + " ORDER BY ID",
				new String[] { "0" });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String parentID = cursor.getString(0);
				TreeElementModel parent = new TreeElementModel(
						cursor.getString(1), (isCity ? "" : "0") + parentID);
				Cursor childCursor = sqlite.rawQuery(sqliteSql
						+ " ORDER BY ID DESC", new String[] { parentID });
				while (childCursor.moveToNext()) {
					TreeElementModel child = new TreeElementModel(
							childCursor.getString(1), childCursor.getString(0));
					parent.addChild(child);
				}
				// The "全部" child is added only when the caller passes an explicit null array.
				// Calling GetTreeElementData(true) with no extra arguments gives an empty array
				// and no such child.
				if (is_containMaxType == null) {
					parent.addChild(new TreeElementModel(parent.getName()
							+ "全部", parent.getValue()));
				}
				childCursor.close();
				cityData.add(parent);
			}
			cursor.close();
		}
		sqlite.close();
		return cityData;
	}

	/**
	 * 获取省份数据
	 * 
	 * @return
	 */
	public List<TreeElementModel> GetProvincialData() {
		String sqliteSql = "SELECT CityID,DisplayName FROM City WHERE SuperID =0 ORDER BY ID";

		List<TreeElementModel> cityData = new ArrayList<TreeElementModel>();
		SQLiteDatabase sqlite = CreateOrOpenDataBase();
		// The SQL has no placeholders, so null selection arguments are passed.
		Cursor cursor = sqlite.rawQuery(sqliteSql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				TreeElementModel parent = new TreeElementModel(
						cursor.getString(1), cursor.getString(0));
				cityData.add(parent);
			}
			cursor.close();
		}
		sqlite.close();
		return cityData;
	}

	/**
	 * 根据父级城市查询下级城市
	 * 
	 * @param parentCity
	 */
	public void getChildCity(TreeElementModel parentCity) {
		SQLiteDatabase sqlite = CreateOrOpenDataBase();
		Cursor childCursor = sqlite
				.rawQuery(
						"SELECT CityID,DisplayName FROM City WHERE SuperID =? ORDER BY ID DESC",
						new String[] { parentCity.getValue() });
		while (childCursor.moveToNext()) {
			String childParentID = childCursor.getString(0);
			TreeElementModel childCitry = new TreeElementModel(
					childCursor.getString(1), childParentID);
			parentCity.addChild(childCitry);
		}
		childCursor.close();
		sqlite.close();
	}

	/**
	 * 保存聊天记录
	 * 
	 * @param dataSource
	 *            TalkInfo 或 List<TalkInfo>
	 */
	public void insertChatRecord(Object dataSource, String currentUserId,
			String mid) {
		SQLiteDatabase sqlite = CreateOrOpenDataBase();
		List<TalkInfo> talks = new ArrayList<TalkInfo>();
		// A single TalkInfo is wrapped in a list. A List is used as it is, with an unchecked cast.
		// Any other type leaves the list empty, so nothing is inserted.
		if (dataSource instanceof TalkInfo) {
			talks.add((TalkInfo) dataSource);
		} else if (dataSource instanceof List) {
			talks = (List<TalkInfo>) dataSource;
		}
		for (int i = 0; i < talks.size(); i++) {
			TalkInfo talk = talks.get(i);
			// Only messages whose private flag is "0" are stored; all others are skipped.
			if (talk.getPrivateMesg().equals("0")) {
				ContentValues cv = new ContentValues();
				cv.put("UserName", talk.getUserName());

				cv.put("Content", talk.getContent());
				cv.put("SendTime", talk.getSendTime());
				cv.put("LocationCity", talk.getLocationCity());
				cv.put("MarkId", talk.getLoginName());
				cv.put("MessageIsMe", talk.isMyMeg() ? "1" : "0");
				cv.put("CurrentUserId", currentUserId);
				cv.put("IsAdminMessage", talk.getAdminMesg());
				cv.put("ChatModuleId", mid);
				SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd");
				String crateTime = smf.format(new Date());
				// The count uses the same open handle, so ChatDate is set only on the first
				// message stored today for this user and module. For example, with zero rows dated
				// today, the first insert gets today's date and the second, which then sees a
				// count of 1, gets none.
				if (findChatDate(sqlite, crateTime, currentUserId, mid) == 0) {
					cv.put("ChatDate", crateTime);
				}
				sqlite.insert("Chat_Info", "", cv);
			}
		}
		sqlite.close();
	}

	/**
	 * 根据日期查询 当前消息存入数据库的那天的所有消息条数
	 */
	public int findChatDate(SQLiteDatabase sqlite, String chatDate,
			String currentUserId, String mid) {
		// Counts rows by ChatDate, user and module, all bound as arguments. String.valueOf on a
		// null String gives "null", so a null id matches the literal text "null".
		String sql = "SELECT count(ID) FROM Chat_Info WHERE ChatDate = ?"
				+ " AND CurrentUserId = ? AND ChatModuleId = ?";
		Cursor c = sqlite.rawQuery(sql, new String[] { String.valueOf(chatDate),
				String.valueOf(currentUserId), String.valueOf(mid) });
		int i = 0;
		// The result column is named after the expression, so "count(ID)" locates it; an empty
		// cursor leaves the count at 0.
		if (c != null && c.moveToFirst()) {
			i = c.getInt(c.getColumnIndex("count(ID)"));
		}
		// Closes only the cursor, because the handle belongs to the caller (insertChatRecord) and
		// stays open for its inserts.
		c.close();
		return i;
	}

	/**
	 * 查询聊天消息总数
	 * 
	 * @param currentUserId
	 * @param mid
	 * @return
	 */
	public int findChatDatatToCount(String currentUserId, String mid) {
		String sql = "SELECT count(ID) FROM Chat_Info WHERE CurrentUserId = ?"
				+ " AND ChatModuleId = ?";
		int i = 0;
		SQLiteDatabase sqlite = CreateOrOpenDataBase();
		Cursor c = sqlite.rawQuery(sql, new String[] {
				String.valueOf(currentUserId), String.valueOf(mid) });
		if (c != null && c.moveToFirst()) {
			i = c.getInt(c.getColumnIndex("count(ID)"));
		}
		c.close();
		sqlite.close();
		return i;
	}

	/**
	 * 保存被踢下线的时间
	 * 
	 * @param userId
	 */
	public void insertKickedOutUserRecord(String userId) {
		SQLiteDatabase sqlite = CreateOrOpenDataBase();
		try {
			// Keeps one row per user in SQLite's sqlite_sequence table: any old row named userId
			// is deleted, then a new one is inserted with the formatted timestamp in seq.
			sqlite.delete("sqlite_sequence", "name=?", new String[] { userId });
			ContentValues cv = new ContentValues();
			cv.put("name", userId);
			cv.put("seq",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(new Date()));
			sqlite.insert("sqlite_sequence", "", cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqlite != null && sqlite.isOpen()) {
				sqlite.close();
			}
		}
	}

	/***
	 * 读取被踢下线时间
	 * 
	 * @param userId
	 * @return 被踢下线的时间
	 */
	public String ReadKickedOutUserRecordDate(String userId) {
		String return_date = null;
		SQLiteDatabase sqlite = CreateOrOpenDataBase();
		Cursor c = null;
		try {
			c = sqlite.rawQuery("SELECT * FROM sqlite_sequence WHERE name=?",
					new String[] { userId == null ? "" : userId });
			if (c != null && c.moveToFirst()) {
				// Stays null when no row exists or the query throws; otherwise it is the text
				// written by insertKickedOutUserRecord.
				return_date = c.getString(c.getColumnIndex("seq"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (sqlite != null && sqlite.isOpen()) {
				sqlite.close();
			}
		}
		return return_date;
	}

	/**
	 * 读取聊天记录
	 */
	public List<TalkInfo> RecrodChatInfo(int first, int count,
			String currentUserId, String mid) {
		SQLiteDatabase sqlite = CreateOrOpenDataBase();
		// The offset and count are joined into the SQL as ints. The user id and module id are
		// bound as arguments.
		String sql = "SELECT * FROM Chat_Info WHERE CurrentUserId = ?"
				+ " AND ChatModuleId = ?"
				+ " ORDER BY ID DESC LIMIT " + first + "," + count;
		List<TalkInfo> talks = new ArrayList<TalkInfo>();
		Cursor c = sqlite.rawQuery(sql, new String[] {
				String.valueOf(currentUserId), String.valueOf(mid) });
		if (c != null) {
			// Walks the cursor backwards so the page is returned oldest first; the example above
			// yields IDs 31 through 50.
			for (int i = c.getCount() - 1; i >= 0; i--) {
				if (c.moveToPosition(i)) {
					TalkInfo tlak = new TalkInfo();
					tlak.setUserName(c.getString(c.getColumnIndex("UserName")));
					tlak.setContent(c.getString(c.getColumnIndex("Content")));
					tlak.setLocationCity(c.getString(c
							.getColumnIndex("LocationCity")));
					tlak.setSendTime(c.getString(c.getColumnIndex("SendTime")));
					tlak.setLoginName(c.getString(c.getColumnIndex("MarkId")));
					// Stored rows are treated as sent; MessageIsMe "1" maps to true and any other
					// text maps to false.
					tlak.setSendSuccess(true);
					tlak.setMyMeg(c.getString(c.getColumnIndex("MessageIsMe"))
							.equals("1") ? true : false);
					tlak.setAdminMesg((c.getString(c
							.getColumnIndex("IsAdminMessage"))));
					tlak.setChatDate(c.getString(c.getColumnIndex("ChatDate")));
					talks.add(tlak);
				}
			}
			c.close();
			sqlite.close();
			return talks;
		} else {
			return talks;
		}
	}

	/**
	 * 删除消息
	 * 
	 * @param currentUserId
	 * @param mid
	 */
	public void DeleteChatRecord(String currentUserId, String mid) {
		SQLiteDatabase sqlite = CreateOrOpenDataBase();
		// The argument order, module id then user id, matches the order of the placeholders in the
		// WHERE clause.
		sqlite.delete("Chat_Info", "ChatModuleId =? AND CurrentUserId =?",
				new String[] { mid, currentUserId });
		sqlite.close();
	}

	/**
	 * 保存搜索条件
	 * 
	 * @param isForSchool
	 * @param search_condition
	 */
	public void insertSearchCondition(boolean isForSchool,
			NJContentResolverArrayList<SearchCondition> search_condition) {
		if (search_condition == null) {
			return;
		}
		SQLiteDatabase sqlite = CreateOrOpenDataBase();

		// 如果要保存最新搜索条件，清除以前的所有搜索条件
		if (search_condition != null && search_condition.size() > 0) {
			sqlite.delete("Search_Condition_Cache", isForSchool ? " isSchoolSearch = 1"
					: " isSchoolSearch = 0", null);
		}

		for (SearchCondition sc : search_condition) {
			ContentValues cv = new ContentValues();

			cv.put("searchType", sc.getSearchType());
			cv.put("recordNumber", sc.getRecordNumber());
			cv.put("special", sc.getSpecial());
			cv.put("showOrder", sc.getShowOrder());
			cv.put("pageSize", sc.getPageSize());
			cv.put("currentPage", sc.getCurrentPage());
			cv.put("jobStree", sc.getJobStree());
			cv.put("notCompanyName", sc.getNotCompanyName());
			cv.put("notJobName", sc.getNotJobName());
			cv.put("corpProp", sc.getCorpProp());
			cv.put("jobSalaryRange", sc.getJobSalaryRange());
			cv.put("jobDegree", sc.getJobDegree());
			cv.put("companySize", sc.getCompanySize());
			cv.put("pubdate", sc.getPubdate());
			cv.put("jobExperience", sc.getJobExperience());
			cv.put("jobProperty", sc.getJobProperty());
			cv.put("jobKey", sc.getJobKey());
			cv.put("jobIndustry", sc.getJobIndustry());
			cv.put("area", sc.getArea());
			cv.put("jobStation", sc.getJobStation());
			// The Boolean is stored as 1 or 0, which is what the isSchoolSearch = 1 / 0 filters
			// match.
			cv.put("isSchoolSearch", isForSchool);
			sqlite.insert("Search_Condition_Cache", "", cv);
		}
		sqlite.close();
	}

	/**
	 * 获取保存的搜索条件
	 * 
	 * @return
	 */
	public NJContentResolverArrayList<SearchCondition> getSearchConditionCacheToArrayList(
			boolean isForSchool) {
		// No ORDER BY is given, so rows come in whatever order SQLite returns them. The loop below
		// then reverses that order.
		String sql = "SELECT * FROM Search_Condition_Cache"
				+ (isForSchool ? " where isSchoolSearch = 1"
						: " where isSchoolSearch = 0");
		SQLiteDatabase sqlite = CreateOrOpenDataBase();
		Cursor c = sqlite.rawQuery(sql, null);
		NJContentResolverArrayList<SearchCondition> search_c = new NJContentResolverArrayList<SearchCondition>(3);
		if (c != null) {
			for (int i = c.getCount() - 1; i >= 0; i--) {
				if (c.moveToPosition(i)) {
					SearchCondition sc = new SearchCondition();
					sc.setJobStation((c.getString(c
							.getColumnIndex("jobStation"))));
					sc.setArea((c.getString(c.getColumnIndex("area"))));
					sc.setJobIndustry(c.getString(c
							.getColumnIndex("jobIndustry")));
					sc.setJobKey(c.getString(c.getColumnIndex("jobKey")));
					sc.setJobProperty(c.getString(c
							.getColumnIndex("jobProperty")));
					sc.setJobExperience(c.getString(c
							.getColumnIndex("jobExperience")));
					sc.setPubdate(c.getString(c.getColumnIndex("pubdate")));
					sc.setCompanySize(c.getString(c
							.getColumnIndex("companySize")));
					sc.setJobDegree(c.getString(c.getColumnIndex("jobDegree")));
					sc.setJobSalaryRange(c.getString(c
							.getColumnIndex("jobSalaryRange")));
					sc.setCorpProp(c.getString(c.getColumnIndex("corpProp")));
					sc.setNotJobName(c.getString(c.getColumnIndex("notJobName")));
					sc.setNotCompanyName(c.getString(c
							.getColumnIndex("notCompanyName")));
					sc.setJobStree(c.getString(c.getColumnIndex("jobStree")));
					sc.setCurrentPage(c.getString(c
							.getColumnIndex("currentPage")));
					sc.setPageSize(c.getString(c.getColumnIndex("pageSize")));
					sc.setShowOrder(c.getString(c.getColumnIndex("showOrder")));
					sc.setSpecial(c.getString(c.getColumnIndex("special")));
					// recordNumber is read as an int; every other column is read back as text.
					sc.setRecordNumber(c.getInt(c
							.getColumnIndex("recordNumber")));
					sc.setSearchType(c.getString(c
							.getColumnIndex("searchType")));
					search_c.add(sc);
				}
			}
			c.close();
			sqlite.close();
			return search_c;
		} else {
			return search_c;
		}
	}
}
