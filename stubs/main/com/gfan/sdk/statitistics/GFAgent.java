// Stand-in for the GFan statistics/feedback SDK (com.gfan.sdk.statitistics), written for this project: the statistics calls do nothing; the feedback form posts its text to the replacement server.
package com.gfan.sdk.statitistics;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GFAgent {
	/** The system property naming where the feedback form posts; by default this machine's replacement server. */
	private static final String FEEDBACK_URL = "gfan.feedback.url";

	public static void setReportUncaughtExceptions(boolean report) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** The feedback form: a text box, send (a text that is not empty, posted off the main thread) and cancel. */
	public static void onStartFeedbackActivity(final Context context) {
		final Dialog form = new Dialog(context);
		form.setTitle("意见反馈");
		final EditText text = new EditText(context);
		text.setHint("请输入您的意见或建议");
		text.setMinLines(4);
		Button send = new Button(context), cancel = new Button(context);
		send.setText("发送");
		cancel.setText("取消");
		LinearLayout buttons = new LinearLayout(context);
		buttons.addView(send, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(text);
		layout.addView(buttons);
		form.setContentView(layout);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = text.getText().toString().trim();
				if (content.length() == 0) {
					Toast.makeText(context, "请输入反馈内容", Toast.LENGTH_SHORT).show();
					return;
				}
				form.dismiss();
				post(context, content);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				form.dismiss();
			}
		});
		form.show();
	}

	/** Posts the text (UTF-8) and shows the server's reply, or the failure, in a toast. */
	private static void post(final Context context, final String content) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				String reply;
				try {
					URL url = new URL(System.getProperty(FEEDBACK_URL, "http://127.0.0.1:18080/feedback"));
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
					OutputStream out = connection.getOutputStream();
					out.write(content.getBytes("UTF-8"));
					out.close();
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					for (int n; (n = in.read(buffer)) > 0;)
						body.write(buffer, 0, n);
					in.close();
					reply = body.toString("UTF-8");
				} catch (IOException e) {
					reply = "反馈发送失败";
				}
				final String shown = reply;
				main.post(new Runnable() {
					public void run() {
						Toast.makeText(context, shown, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}
}
