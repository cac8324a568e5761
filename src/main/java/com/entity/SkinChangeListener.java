/*
 * Single callback taking the new background image id as an int.
 */
package com.entity;

public interface SkinChangeListener {
	public void skinChange(int backgroundImageId);
}
