/*
 * Mutable holder for one fair's details. Every field is text and null until set; nothing here
 * parses the price or date or validates the content.
 */
package com.entity;

/**
 * The details of one job fair.
 */
public class RecruitmentNews {

	private String newsId;
	private String title;
	/**
	 * The price is text, so free wording passes through; parse it before using it as an amount.
	 */
	private String price;
	private String remark;
	private String publishDate;
	/**
	 * Content is stored as given; any markup in it is not processed here.
	 */
	private String content;
	private String place;

	public String getNewsId() {
		return this.newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return this.price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPublishDate() {
		return this.publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPlace() {
		return this.place;
	}

	public void setPlace(String place) {
		this.place = place;
	}
}
