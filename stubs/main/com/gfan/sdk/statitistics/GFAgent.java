// Stand-in for the GFan statistics/feedback SDK (com.gfan.sdk.statitistics), written for this project: does nothing.
package com.gfan.sdk.statitistics;

import android.content.Context;

public class GFAgent {
	public static void setReportUncaughtExceptions(boolean report) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onStartFeedbackActivity(Context context) {
	}
}
