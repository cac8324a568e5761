package com.selvotro.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/** Host: starts each tab's activity once, as the platform's LocalActivityManager does. */
@Implements(LocalActivityManager.class)
public class TabActivityManager {
	private final Map<String, Activity> activities = new HashMap<String, Activity>();
	private Activity current;

	@Implementation
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Window startActivity(String id, Intent intent) {
		Activity activity = activities.get(id);
		if (activity == null) {
			try {
				Class cls = Class.forName(intent.getComponent().getClassName());
				activity = (Activity) Robolectric.buildActivity(cls, intent).create().start()
						.postCreate(null).resume().get();
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			activities.put(id, activity);
		}
		current = activity;
		return activity.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}

	@Implementation
	protected Activity getActivity(String id) {
		return activities.get(id);
	}
}
