/*
 * Holds no screen of its own; pressing back hands the exit to Tools.exitSystem, and when message
 * 2185 reaches the handler the whole process ends.
 */
package com.selvotro;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.util.Tools;

/**
 * 空activity(activity to activity)
 *
 */
public class EmptyActivity extends BaseActivity {

	private Handler hanlder = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2185) {
				System.exit(0);
			}
		}
	};

	/* listener back key */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Tools.exitSystem(this, hanlder);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
