/*
 * Carries a job search's filters and paging settings as strings, plus an int record number.
 * Getters never return null: an unset field reads as "", except the page ("1"), the page size
 * (Tools.pageSize as text) and the search type ("0"). The boolean overloads split fields stored as
 * "id,value" text. The copy constructor duplicates a condition through the getters.
 * checkSearchCondition reports whether a keyword or the mode's main filter is set, and
 * clearCondition nulls every string field for reuse.
 */
package com.entity;

import com.util.Tools;

public class SearchCondition {
	/**
	 * Like area, jobIndustry, special and pubdate, this is read by a boolean overload that splits
	 * it into id and value.
	 */
	private String jobStation;
	private String area;
	private String jobIndustry;
	private String jobKey;
	private String jobProperty;

	private String special;

	private String jobExperience;
	private String pubdate;
	private String companySize;
	private String jobDegree;
	private String jobSalaryRange;
	private String corpProp;
	private String notJobName;
	private String notCompanyName;
	private String jobStree;
	private String currentPage;
	private String pageSize;

	/**
	 * Reached only through getSearchType and setSearchType, not through accessors named after the
	 * field.
	 */
	private String showType;

	private String showOrder;

	/**
	 * The copy constructor copies this, but clearCondition does not reset it.
	 */
	private int recordNumber;

	public SearchCondition() {
	}

	/**
	 * Copies through getters rather than fields, so unset values arrive as defaults. For example,
	 * a null currentPage becomes "1", a null showType "0" and a null jobKey "". The copy never
	 * holds nulls unless a setter later puts them back.
	 */
	public SearchCondition(SearchCondition sc) {
		this.jobStation = sc.getJobStation();
		this.area = sc.getArea();
		this.jobIndustry = sc.getJobIndustry();
		this.jobKey = sc.getJobKey();
		this.jobProperty = sc.getJobProperty();
		this.jobExperience = sc.getJobExperience();
		this.pubdate = sc.getPubdate();
		this.companySize = sc.getCompanySize();
		this.jobDegree = sc.getJobDegree();
		this.jobSalaryRange = sc.getJobSalaryRange();
		this.corpProp = sc.getCorpProp();
		this.notJobName = sc.getNotJobName();
		this.notCompanyName = sc.getNotCompanyName();
		this.jobStree = sc.getJobStree();
		this.currentPage = sc.getCurrentPage();
		this.pageSize = sc.getPageSize();
		this.showType = sc.getSearchType();
		this.showOrder = sc.getShowOrder();

		this.special = sc.getSpecial();
		this.recordNumber = sc.getRecordNumber();

	}

	// Value is stored as "id,value"; true returns the id part, false the value part.
	public String getJobStation(boolean isReturnIdOrValue) {

		String jobstation = "";

		String jobStation = getJobStation();
		// getJobStation() already maps null to "", so this branch covers both unset and empty
		// values.
		if (jobStation != null && !jobStation.equals("")) {

			String[] jobStations = jobStation.split(",");

			// Only an exact two-part split gives a result. "12,Sales" yields "12" for true and
			// "Sales" for false, while "12" or "1,2,3" yield "". String.split drops trailing empty
			// strings, so "12," splits into one part and also returns "".
			if (jobStations.length == 2) {
				if (isReturnIdOrValue) {
					// The literal text "null" in a part counts as missing, so "null,Sales" returns
					// "" for the id but still "Sales" for the value.
					if (jobStations[0] != null
							&& !jobStations[0].equals("null")) {
						jobstation = jobStations[0];
					} else {
						jobstation = "";
					}
				} else {
					if (jobStations[1] != null
							&& !jobStations[1].equals("null")) {
						jobstation = jobStations[1];
					} else {
						jobstation = "";
					}
				}
			}

		} else {
			jobstation = "";
		}
		return jobstation;
	}

	public String getJobStation() {
		return this.jobStation == null ? "" : this.jobStation;
	}

	public void setJobStation(String jobStation) {
		this.jobStation = jobStation;
	}

	/**
	 * Uses the same two-part split and "null"-text rule as getJobStation(boolean), applied to
	 * area.
	 */
	public String getArea(boolean isReturnIdOrValue) {
		String aresStr = "";

		String area = getArea();
		if (area != null && !area.equals("")) {

			String[] areas = area.split(",");

			if (areas.length == 2) {
				if (isReturnIdOrValue) {
					if (areas[0] != null && !areas[0].equals("null")) {
						aresStr = areas[0];
					} else {
						aresStr = "";
					}
				} else {
					if (areas[1] != null && !areas[1].equals("null")) {
						aresStr = areas[1];
					} else {
						aresStr = "";
					}

				}
			}

		} else {
			aresStr = "";
		}
		return aresStr;
	}

	public String getArea() {
		return this.area == null ? "" : this.area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	/**
	 * Uses the same split rule for jobIndustry; for example, "5,IT" with false returns "IT" and
	 * with true returns "5".
	 */
	public String getJobIndustry(boolean isReturnIdOrValue) {
		String industrysStr = "";

		String jobIndustry = getJobIndustry();
		if (jobIndustry != null && !jobIndustry.equals("")) {

			String[] industrys = jobIndustry.split(",");

			if (industrys.length == 2) {
				if (isReturnIdOrValue) {

					if (industrys[0] != null && !industrys[0].equals("null")) {
						industrysStr = industrys[0];
					} else {
						industrysStr = "";
					}

				} else {

					if (industrys[1] != null && !industrys[1].equals("null")) {
						industrysStr = industrys[1];
					} else {
						industrysStr = "";
					}

				}
			}

		} else {
			industrysStr = "";
		}
		return industrysStr;

	}

	public String getJobIndustry() {
		return this.jobIndustry == null ? "" : this.jobIndustry;
	}

	public void setJobIndustry(String jobIndustry) {
		this.jobIndustry = jobIndustry;
	}

	public String getSpecial() {
		return this.special == null ? "" : this.special;
	}

	public void setSpecial(String Special) {
		this.special = Special;
	}

	/**
	 * Uses the same split rule for special, so any value without exactly one comma returns "".
	 */
	public String getSpecial(boolean isReturnIdOrValue) {
		String specialStr = "";

		String special = getSpecial();
		if (special != null && !special.equals("")) {

			String[] specials = special.split(",");

			if (specials.length == 2) {
				if (isReturnIdOrValue) {

					if (specials[0] != null && !specials[0].equals("null")) {
						specialStr = specials[0];
					} else {
						specialStr = "";
					}

				} else {

					if (specials[1] != null && !specials[1].equals("null")) {
						specialStr = specials[1];
					} else {
						specialStr = "";
					}

				}
			}

		} else {
			specialStr = "";
		}
		return specialStr;

	}

	public String getJobKey() {
		return this.jobKey == null ? "" : this.jobKey;
	}

	public void setJobKey(String jobKey) {
		this.jobKey = jobKey;
	}

	public String getJobProperty() {
		return this.jobProperty == null ? "" : this.jobProperty;
	}

	public void setJobProperty(String jobProperty) {
		this.jobProperty = jobProperty;
	}

	public String getJobExperience() {
		return this.jobExperience == null ? "" : this.jobExperience;
	}

	public void setJobExperience(String jobExperience) {
		this.jobExperience = jobExperience;
	}

	/**
	 * Uses the same split rule for pubdate.
	 */
	public String getPubdate(boolean isReturnIdOrValue) {
		String date = "";

		String pubDate = getPubdate();

		if (pubDate != null && !pubDate.equals("")) {

			String[] pubdates = pubDate.split(",");

			if (pubdates.length == 2) {
				if (isReturnIdOrValue) {
					if (pubdates[0] != null && !pubdates[0].equals("null")) {
						date = pubdates[0];
					} else {
						date = "";
					}

				} else {

					if (pubdates[1] != null && !pubdates[1].equals("null")) {
						date = pubdates[1];
					} else {
						date = "";
					}

				}
			}

		} else {
			date = "";
		}
		return date;
	}

	public String getPubdate() {
		return this.pubdate == null ? "" : this.pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public String getCompanySize() {
		return this.companySize == null ? "" : this.companySize;
	}

	public void setCompanySize(String companySize) {
		this.companySize = companySize;
	}

	public String getJobDegree() {
		return this.jobDegree == null ? "" : this.jobDegree;
	}

	public void setJobDegree(String jobDegree) {
		this.jobDegree = jobDegree;
	}

	public String getJobSalaryRange() {
		return this.jobSalaryRange == null ? "" : this.jobSalaryRange;
	}

	public void setJobSalaryRange(String jobSalaryRange) {
		this.jobSalaryRange = jobSalaryRange;
	}

	public String getCorpProp() {
		return this.corpProp == null ? "" : this.corpProp;
	}

	public void setCorpProp(String corpProp) {
		this.corpProp = corpProp;
	}

	public String getNotJobName() {
		return this.notJobName == null ? "" : this.notJobName;
	}

	public void setNotJobName(String notJobName) {
		this.notJobName = notJobName;
	}

	public String getNotCompanyName() {
		return this.notCompanyName == null ? "" : this.notCompanyName;
	}

	public void setNotCompanyName(String notCompanyName) {
		this.notCompanyName = notCompanyName;
	}

	public String getJobStree() {
		return this.jobStree == null ? "" : this.jobStree;
	}

	public void setJobStree(String jobStree) {
		this.jobStree = jobStree;
	}

	public String getCurrentPage() {
		// An unset page reads as "1", so a fresh or cleared condition starts on the first page.
		return this.currentPage == null ? "1" : this.currentPage;
	}

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public String getPageSize() {
		// Falls back to the shared Tools.pageSize value converted to text when no size was set.
		return this.pageSize == null ? Tools.pageSize + "" : this.pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getSearchType() {

		return this.showType == null ? "0" : this.showType;
	}

	public void setSearchType(String showType) {
		this.showType = showType;
	}

	public String getShowOrder() {
		return this.showOrder == null ? "" : this.showOrder;
	}

	public void setShowOrder(String showOrder) {
		// Empty text is stored as null, and the getter turns that back into "". The argument must
		// be non-null, because equals is called on it.
		this.showOrder = showOrder.equals("") ? null : showOrder;
	}

	public int getRecordNumber() {
		return this.recordNumber;
	}

	public void setRecordNumber(int recordNumber) {
		this.recordNumber = recordNumber;
	}

	/**
	 * Reads fields directly instead of getters, so only non-null, non-empty values count. A
	 * keyword is enough in either mode. Otherwise school mode needs special and the other mode
	 * needs jobStation, so isSchool=true with only jobStation set returns false.
	 */
	public boolean checkSearchCondition(boolean isSchool) {

		boolean isCheck = false;

		if (isSchool) {

			if (jobKey != null && !jobKey.equals("")) {
				isCheck = true;
			} else if (special != null && !special.equals("")) {
				isCheck = true;
			}

		} else {

			if (jobKey != null && !jobKey.equals("")) {
				isCheck = true;
			} else if (jobStation != null && !jobStation.equals("")) {
				isCheck = true;
			}

		}

		return isCheck;
	}

	/**
	 * Sets all nineteen string fields to null, so every getter falls back to its default.
	 * recordNumber keeps its value.
	 */
	public void clearCondition() {
		this.special = null;

		this.showOrder = null;

		this.showType = null;

		this.pageSize = null;
		this.currentPage = null;

		this.jobStree = null;
		this.notCompanyName = null;
		this.notJobName = null;
		this.corpProp = null;
		this.jobSalaryRange = null;

		this.jobDegree = null;
		this.companySize = null;
		this.pubdate = null;
		this.jobExperience = null;
		this.jobProperty = null;
		this.jobKey = null;
		this.jobIndustry = null;
		this.area = null;
		this.jobStation = null;

	}

}
