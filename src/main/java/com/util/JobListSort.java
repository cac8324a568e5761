/*
 * Orders jobs by update day, newest first, and places jobs with no parsable day before all others.
 */
package com.util;

import com.entity.JobInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * 
 * 列表排序
 */
public class JobListSort implements Comparator<JobInfo> {
	/**
	 * SimpleDateFormat keeps parse state, so one comparator instance must not be used by several
	 * threads at once.
	 */
	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private Date getCastDay(JobInfo m) {
		Date date = null;
		if (m != null && m.getUpdateTime() != null) {
			try {
				date = sdf.parse(m.getUpdateTime());
			} catch (ParseException e) {
			}
		}
		return date;
	}

	@Override
	public int compare(JobInfo object1, JobInfo object2) {

		Date d1 = getCastDay(object1);
		Date d2 = getCastDay(object2);
		if (d1 == null && d2 == null) {
			return 0;
		} else if (d1 == null) {
			return -1;
		} else if (d2 == null) {
			return 1;
		}
		// The reversed argument order gives a descending sort.
		return d2.compareTo(d1);
	}
}
