/*
 * Edits one free-text section of a resume. The title, hint and starting text come from the
 * "aTitle", "hint" and "contentText" extras. The edited text is returned as the "content" extra
 * with RESULT_OK whether the user taps save, taps the back button or presses the back key. A live
 * counter shows the text length against 500.
 */
package com.selvotro.resume.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvotro.BaseActivity;
import com.selvotro.R;
import com.selvotro.resume.entity.TextListener;
import com.util.SkinUpdateUtil;

/**
 * 编辑简历的其它内容
 */
public class EditResumeOtherContentActivity extends BaseActivity {

	String aTitle;

	String hint;

	String contentText;

	EditText contentEdit;

	View saveButton;

	/**
	 * 显示字数
	 */
	TextView byteRecordLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eidt_resume_detailed);
		this.aTitle = getIntent().getExtras().getString("aTitle");
		this.hint = getIntent().getExtras().getString("hint");
		this.contentText = getIntent().getExtras().getString("contentText");
		TextView label = (TextView) this.findViewById(R.id.detailTitleLabel);
		label.setText(this.aTitle);
		contentEdit = (EditText) this.findViewById(R.id.detailsEditText);
		contentEdit.setText(this.contentText);
		// Added after the starting text is set, so that text does not trigger it and the first
		// count is written separately below.
		contentEdit.addTextChangedListener(this.countListener);
		contentEdit.setHint(this.hint);
		saveButton = this.findViewById(R.id.right_button);
		saveButton.setOnClickListener(click);
		byteRecordLabel = (TextView) this.findViewById(R.id.byteRecord);
		// With no starting text, the counter keeps its layout text until the first edit.
		if (contentText != null) {
			byteRecordLabel.setText(contentText.length() + " / 500");
		}
		this.findViewById(R.id.back_activity_button).setOnClickListener(click);
		this.setTitleStyle();
		this.saveButton.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
	}

	// 保存与返回按钮的点击事件，带回编辑内容
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Save and back share this handler, so leaving by the back button also returns the
			// edits.
			Intent intent = new Intent();
			intent.putExtra("content", contentEdit.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	/**
	 * Counts String length, so "简历" shows "2 / 500".
	 */
	TextListener countListener = new TextListener() {

		@Override
		protected void textChanged(CharSequence s) {
			byteRecordLabel.setText(s.toString().length() + " / 500");
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		// The back key returns the text exactly as the buttons do and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("content", contentEdit.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			back = true;
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}
}
