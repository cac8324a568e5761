/*
 * Drives an online-update popup from messages handled on the thread this handler is bound to. A
 * version-check message compares the reported check version with the app's version string resource
 * and, when they differ, builds the popup through ShowUpdateWindow. The popup's confirm button
 * starts a download through UpdateApp, with this handler as the target, and the later messages
 * move the progress bar, install on completion or offer a retry on failure. ShowUpdateWindow sets
 * the progress views, cpw and downThread, so progress and failure messages rely on the popup being
 * built first.
 */
package com.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.TreeElementModel;
import com.entity.VersionDescription;
import com.selvotro.R;
import com.selvotro.customview.CommPopupWindow;

public class UpdateHandler extends Handler {

	private ProgressBar downloadProcessBar;
	private TextView process_scale_text;
	private Thread downThread;
	private CommPopupWindow cpw;
	private UpdateApp ua;

	/**
	 * Running total of bytes received, built from each progress message's arg2; the confirm click
	 * resets it to 0 so that a retry starts counting from zero.
	 */
	private int nowSize = 0;

	boolean isUpdateing = true;

	Context mcontext;

	public UpdateHandler(Context context) {
		mcontext = context;
		ua = new UpdateApp(context);
	}

	@Override
	public void handleMessage(Message msg) {
		// 13977: version check result, 13976: version check without "up to date" toast
		if (msg.what == 13977
				|| msg.what == 13976) {
			if (msg.obj != null) {
				VersionDescription vd = (VersionDescription) msg.obj;
				// Plain string inequality, not an ordering, so any version that differs from the
				// resource, older or newer, opens the popup.
				if (!(vd.getCheckVersionNumber().equals(mcontext.getResources()
						.getString(R.string.version)))) {

					cpw = ShowUpdateWindow(mcontext, vd.getDownloadUrl(),
							vd.getDisplayVersionNumber(),
							vd.getUpdateContentDescription());
				} else {
					if (msg.what != 13976) {
						Toast.makeText(mcontext, "当前已经是最新版", 3000).show();
					}
				}
			}
		} else if (msg.what == 1929) {
			// download progress: arg1 = total size, arg2 = bytes received since last message
			nowSize += msg.arg2;
			downloadProcessBar.setMax(msg.arg1);
			downloadProcessBar.setProgress(nowSize);

			// Multiplying before dividing keeps integer precision, e.g. arg1 = 2000 with chunks
			// summing to 500 gives 500 * 100 / 2000 = 25, shown as "25%".
			process_scale_text.setText(Integer.toString(nowSize * 100
					/ (msg.arg1))
					+ "%");

		} else if (msg.what == 0) {
			if (cpw != null) {
				cpw.close();
			}
			// The popup is closed before the installer is started and the process is killed.
			ua.installAPK();
			ua.killProcess();
		} else if (msg.what == 272) {
			process_scale_text.setText("下载失败");
			// Shows the confirm button again with retry text and makes the window cancellable
			// again; pressing it runs the same click handler, which resets the progress and starts
			// a new download.
			cpw.hideComfirmButton(false);
			cpw.setFristButtonText("重新下载");
			cpw.setWindowCancelable(true);
		}
	}

	private CommPopupWindow ShowUpdateWindow(Context context,
			final String urlStr, String versionNumber, String updateDisscription) {
		// This local UpdateApp shadows the field, so downloads use this instance while
		// installation uses the field created in the constructor.
		final UpdateApp ua = new UpdateApp(context);

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.online_update_layout, null);
		TextView version_number = (TextView) contentView
				.findViewById(R.id.version_number);
		version_number.setText(versionNumber);
		TextView update_description = (TextView) contentView
				.findViewById(R.id.update_description);
		update_description.setText(Html.fromHtml(updateDisscription));

		final RelativeLayout full_layout = (RelativeLayout) contentView
				.findViewById(R.id.download_process);
		downloadProcessBar = (ProgressBar) contentView
				.findViewById(R.id.download_progressBar);
		process_scale_text = (TextView) contentView
				.findViewById(R.id.process_scale_text);

		final CommPopupWindow popuwin = new CommPopupWindow(context, null,
				"在线更新", false, false);
		popuwin.setFristButtonText("更新");
		popuwin.setContextShowView(contentView);
		popuwin.setOnButtonClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blocks cancelling the window while a download runs; the failure branch turns
				// cancelling back on.
				popuwin.setWindowCancelable(false);
				full_layout.setVisibility(View.VISIBLE);
				nowSize = 0;
				downloadProcessBar.setProgress(nowSize);
				process_scale_text.setText("0%");
				popuwin.hideComfirmButton(true);
				// The three codes match the handleMessage branches: 1929 reports progress, 0
				// reports completion and 272 reports failure. The returned thread is kept so that
				// cancelling can interrupt it.
				downThread = ua.downloadAPK(urlStr, UpdateHandler.this,
						1929, 0,
						272);
			}
		});
		popuwin.setOnCancelClick(new CommPopupWindow.ItemClick() {

			@Override
			public void Click(TreeElementModel data) {
				// downThread stays null until the first download starts, so cancelling before that
				// only closes the window.
				if (downThread != null) {
					downThread.interrupt();
				}
				popuwin.close();
			}
		});
		popuwin.ShowPopupWindow();
		return popuwin;
	}
}
