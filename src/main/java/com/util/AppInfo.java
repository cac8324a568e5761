/*
 * Mutable holder filled through its setters. The getters return the same objects that were set,
 * and all three fields are null on a new instance.
 */
package com.util;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * A row of the share window: the target's name, its icon and the Intent that shares to it. A
 * null Intent marks the "更多..." row.
 */
public class AppInfo {
	private String name;
	/**
	 * Any Drawable; nothing here loads or resizes it.
	 */
	private Drawable icon;
	private Intent intent;

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Drawable getIcon() {
		return this.icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Intent getIntent() {
		return this.intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}
}
