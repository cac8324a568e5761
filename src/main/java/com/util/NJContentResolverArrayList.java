/*
 * A capped list that puts each added item first and drops the last one when full, with a flag that
 * marks changes.
 */
package com.util;

import java.util.ArrayList;

/**
 * 历史记录
 * 
 */
public class NJContentResolverArrayList<SearchCondition> extends ArrayList<SearchCondition> {
	private static final long serialVersionUID = 1L;

	private int listcount;// 缓存长度
	private boolean arrayChange = false; // 缓存内容改变

	/**
	 * 构造器
	 * 
	 * @param length
	 *            缓存长度
	 */
	public NJContentResolverArrayList(int length) {
		super();
		listcount = length;
	}

	@Override
	public boolean add(SearchCondition sc) {
		// With capacity 3, [a,b,c] plus d gives [d,a,b]. Only add(E) is capped or sets the flag.
		// Other insertions can push size past the cap, after which this equality never matches.
		if (size() == listcount) // 缓存数量已满，移除最后一个
			remove(listcount - 1);
		arrayChange = true;
		add(0, sc);
		return true;
	}

	/**
	 * 缓存内容是否改变
	 * 
	 * @return
	 */
	public boolean isArrayChange() {
		return arrayChange;
	}

	/**
	 * 重置缓存内容改变标识
	 */
	public void restArrayChange() {
		arrayChange = false;
	}

}
