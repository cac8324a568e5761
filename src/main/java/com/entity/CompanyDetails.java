/*
 * Mutable holder for a company's details, all kept as text and null until set. Nothing is parsed
 * or checked, so every field returns exactly what its setter was given.
 */
package com.entity;

/**
 * A company's details. mapPoint is "lng,lat".
 */
public class CompanyDetails {

	private String cname;
	private String cid;
	private String desc;
	private String tel;
	private String linkName;
	private String address;
	/**
	 * Size is kept as the set text, not as a number.
	 */
	private String companySize;
	private String companyNature;
	private String companyIndustry;
	/**
	 * Both coordinates share one string, longitude first. A reader must split it at the comma,
	 * e.g. "121.47,31.23" gives lng 121.47 and lat 31.23, and must cope with null or with text
	 * that has no comma.
	 */
	private String mapPoint;

	public String getCname() {
		return this.cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getCid() {
		return this.cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getDesc() {
		return this.desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTel() {
		return this.tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getLinkName() {
		return this.linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public String getAddress() {
		return this.address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCompanySize() {
		return this.companySize;
	}

	public void setCompanySize(String companySize) {
		this.companySize = companySize;
	}

	public String getCompanyNature() {
		return this.companyNature;
	}

	public void setCompanyNature(String companyNature) {
		this.companyNature = companyNature;
	}

	public String getCompanyIndustry() {
		return this.companyIndustry;
	}

	public void setCompanyIndustry(String companyIndustry) {
		this.companyIndustry = companyIndustry;
	}

	public String getMapPoint() {
		return this.mapPoint;
	}

	public void setMapPoint(String mapPoint) {
		this.mapPoint = mapPoint;
	}
}
