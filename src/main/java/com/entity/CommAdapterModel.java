/*
 * Two read-only accessors; implementers decide where the name and value come from.
 */
package com.entity;

/**
 * A row of CommAdapter's built-in search row: a name and a value.
 */
public interface CommAdapterModel {
	public String getItemName();

	public String getItemValue();
}
