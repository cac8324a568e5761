/*
 * Shadows LocalActivityManager with a map from tab id to an activity controller, built on a tab's
 * first start and reused afterwards, plus the controller now shown. startActivity pauses the
 * outgoing activity before creating or resuming the incoming one. getCurrentActivity and
 * getActivity read the same state, which Host.tab relies on.
 */
package com.selvotro.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * Host: starts each tab's activity once, pauses the one it leaves and resumes the one it returns to,
 * as the platform's LocalActivityManager does.
 */
@Implements(LocalActivityManager.class)
public class TabActivityManager {
	private final Map<String, ActivityController<?>> activities = new HashMap<String, ActivityController<?>>();
	private ActivityController<?> current;

	@Implementation
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Window startActivity(String id, Intent intent) {
		ActivityController<?> activity = activities.get(id);
		// Reopening the current tab leaves it running. Switching tabs pauses the old activity
		// before the new one is created or resumed.
		if (current != null && current != activity) {
			current.pause();
		}
		if (activity == null) {
			try {
				Class cls = Class.forName(intent.getComponent().getClassName());
				// The intent picks the class only on a tab's first start. Later starts under the
				// same id reuse that activity and ignore the new intent.
				activity = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			activities.put(id, activity);
		} else if (activity != current) {
			activity.resume();
		}
		current = activity;
		// Returns the window of the activity now shown, which is what
		// LocalActivityManager.startActivity hands to the tab host.
		return activity.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return activities.containsKey(id) ? activities.get(id).get() : null;
	}
}
