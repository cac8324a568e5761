/*
 * Keeps a cache of search-condition lists in the content provider at SCURI, with school and
 * non-school searches told apart by an isSchoolSearch column. saveSearchConditionData deletes
 * every row for the chosen flag and then inserts one row per condition, so the cache holds the
 * last list saved for that flag. getSearchConditionCache reads those rows back into
 * SearchCondition objects. Both methods use the same column names and the same flag filter, so a
 * column renamed in one must be renamed in the other.
 */
package com.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.entity.SearchCondition;

import java.util.List;

public class SCCacheContentResolver {
    /**
     * Taken from the context in the constructor; every query, delete and insert goes through it.
     */
    private ContentResolver NJContentResolver = null;
    /**
     * Every read and write targets this one URI; only the isSchoolSearch filter separates the two
     * kinds of search.
     */
    public static final Uri SCURI = Uri
            .parse("content://SearchCondition");

    private Context mcontext;

    public SCCacheContentResolver(Context context) {
        this.mcontext = context;
        NJContentResolver = mcontext
                .getContentResolver();
    }

    /**
     * The filter text is built from the flag, so only rows of one kind come back, one
     * SearchCondition per row in cursor order. A null cursor or no matching rows gives an empty
     * list, never null. The capacity of 3 only sizes the list at the start; more rows still fit.
     */
    public NJContentResolverArrayList<SearchCondition> getSearchConditionCache(
            boolean isSchoolSearch) {
        Cursor cursor = NJContentResolver
                .query(SCURI,
                        null,
                        isSchoolSearch ? " where isSchoolSearch = 1"
                                : " where isSchoolSearch = 0", null, null);
        NJContentResolverArrayList<SearchCondition> search_c = new NJContentResolverArrayList<SearchCondition>(
                3);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                SearchCondition sc = new SearchCondition();

                sc.setJobStation(cursor.getString(cursor
                        .getColumnIndex("jobStation")));

                sc.setArea(cursor.getString(cursor.getColumnIndex("area")));

                sc.setJobIndustry(cursor.getString(cursor
                        .getColumnIndex("jobIndustry")));

                // jobKey comes back exactly as saveSearchConditionData stored it, so a non-empty
                // keyword still carries its searchType prefix, e.g. "2,java".
                sc.setJobKey(cursor.getString(cursor.getColumnIndex("jobKey")));

                sc.setJobProperty(cursor.getString(cursor
                        .getColumnIndex("jobProperty")));

                sc.setJobExperience(cursor.getString(cursor
                        .getColumnIndex("jobExperience")));

                sc.setPubdate(cursor.getString(cursor.getColumnIndex("pubdate")));

                sc.setCompanySize(cursor.getString(cursor
                        .getColumnIndex("companySize")));

                sc.setJobDegree(cursor.getString(cursor
                        .getColumnIndex("jobDegree")));

                sc.setJobSalaryRange(cursor.getString(cursor
                        .getColumnIndex("jobSalaryRange")));

                sc.setCorpProp(cursor.getString(cursor
                        .getColumnIndex("corpProp")));

                sc.setNotJobName(cursor.getString(cursor
                        .getColumnIndex("notJobName")));

                sc.setNotCompanyName(cursor.getString(cursor
                        .getColumnIndex("notCompanyName")));

                sc.setJobStree(cursor.getString(cursor
                        .getColumnIndex("jobStree")));

                sc.setCurrentPage(cursor.getString(cursor
                        .getColumnIndex("currentPage")));

                sc.setPageSize(cursor.getString(cursor
                        .getColumnIndex("pageSize")));

                sc.setShowOrder(cursor.getString(cursor
                        .getColumnIndex("showOrder")));

                sc.setSpecial(cursor.getString(cursor.getColumnIndex("special")));

                // recordNumber is the only column read as an int; every other field is read as a
                // string.
                sc.setRecordNumber(cursor.getInt(cursor
                        .getColumnIndex("recordNumber")));

                search_c.add(sc);
            }
            // Closed only inside the null check, because a null cursor has nothing to close.
            cursor.close();
        }

        return search_c;
    }

    /**
     * Replaces the cached list for one flag, writing the rows in list order. A failed delete is
     * logged and swallowed, so the inserts still run and the old rows may stay beside the new
     * ones.
     */
    public void saveSearchConditionData(boolean isSchoolSearch,
            List<SearchCondition> search_condition) {
        // 清空数据
        try {
            NJContentResolver
                    .delete(SCURI,
                            isSchoolSearch ? " where isSchoolSearch = 1"
                                    : " where isSchoolSearch = 0", null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DeleteSCUR", e.getMessage());
        }

        for (SearchCondition sc : search_condition) {

            ContentValues cv = new ContentValues();

            // getJobKey must not return null, since equals is called on it next.
            String keyword = sc.getJobKey();

            // An empty keyword is stored unchanged. Any other keyword gets the search type and a
            // comma in front: searchType 1 with "android" is stored as "1,android".
            if (keyword.equals("")) {
                keyword = "";
            } else {
                keyword = String.valueOf(sc.getSearchType()) + "," + keyword;
            }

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

            cv.put("jobKey", keyword);

            cv.put("jobIndustry", sc.getJobIndustry());

            cv.put("area", sc.getArea());

            cv.put("jobStation", sc.getJobStation());

            // This flag is the value the delete and query filters in this class compare against 1
            // and 0.
            cv.put("isSchoolSearch", isSchoolSearch);

            // One insert per condition with no batching, so a failure partway leaves only the
            // earlier rows written.
            NJContentResolver.insert(SCURI, cv);
        }
    }
}
