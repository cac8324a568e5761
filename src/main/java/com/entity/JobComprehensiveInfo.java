/*
 * Pairs a company's details with a growable list of that company's other jobs, which callers
 * append to singly or in bulk and can clear.
 */
package com.entity;

import java.util.ArrayList;
import java.util.List;

public class JobComprehensiveInfo {

	public CompanyDetails companyDetalis;

	private final List<JobInfo> companyOtherList = new ArrayList<JobInfo>();

	/**
	 * Returns the internal list itself, so a caller's changes to it show up here.
	 */
	public List<JobInfo> getCompanyOtherJobList() {
		return this.companyOtherList;
	}

	public void addCompanyOther(JobInfo job) {
		this.companyOtherList.add(job);
	}

	public void addCompanyOtherList(List<JobInfo> jobs) {
		this.companyOtherList.addAll(jobs);
	}

	public void clearOtherJobList() {
		this.companyOtherList.clear();
	}
}
