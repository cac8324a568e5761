/*
 * A LinearLayout button that holds a label and a progress spinner and switches between a normal
 * state and a busy state. The constructor reads the buttonText and labelTextSize attributes and
 * keeps the original background. requestLogingDisplay ignores taps, shows the spinner, adds "中..."
 * to the label and swaps in a busy background. That background is either a resource set by
 * setOriginalBgImage or FastSet, or a grayscale copy of the original. requestCompleteDisplay
 * undoes each of these changes.
 */
package com.selvotro.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvotro.R;

public class AsyncProcessButton extends LinearLayout {
	private ProgressBar pb;
	private TextView buttonText;
	private String text = null;
	private int orgImageresId;
	/**
	 * Receives taps only while clickState is true; it is set through addClickListener.
	 */
	CustomButtonClickListener sbclick;
	boolean clickState = true;
	Drawable drawble;
	public AsyncProcessButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor the constructor stops here, so the child views and saved background
		// are never set.
		if(isInEditMode())return;
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.AsyncProcessButton);
		// Inflating with this as the root adds the layout's children to this button and returns
		// the button itself, so view is this.
		View view = LayoutInflater.from(context).inflate(
				R.layout.async_process_button_layout, this);
		setDrawingCacheEnabled(true);
		pb = (ProgressBar) view.findViewById(R.id.wait_progressbar);
		buttonText = (TextView) view.findViewById(R.id.button_text);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, getHeight()));
		// The text size defaults to 16.
		text = ta.getString(R.styleable.AsyncProcessButton_buttonText);
		// Read as a float with a default of 16 when the attribute is absent.
		float textSize = ta
				.getFloat(R.styleable.AsyncProcessButton_labelTextSize, 16);

		buttonText.setTextSize(textSize);
		buttonText.setText(text);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickState)
					sbclick.onClick(AsyncProcessButton.this);
			}
		});
		ta.recycle();
		// Kept so requestCompleteDisplay can put back the background that was in place at
		// construction.
		drawble = getBackground();
	}

	/**
	 * Draws the saved background into a bitmap the size of the view, then draws that bitmap again
	 * through a saturation-0 colour matrix to get a grayscale copy. The view must already be laid
	 * out, because Bitmap.createBitmap rejects a zero width or height.
	 */
	private Bitmap GrayedOutProcess() {
		Bitmap bgImg = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bgImg);
		drawble.draw(c);
		Bitmap processButon = Bitmap.createBitmap(bgImg.getWidth(),
				bgImg.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		Canvas canvas = new Canvas(processButon);
		paint.setAntiAlias(true);
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		canvas.drawBitmap(bgImg, 0, 0, paint);
		return processButon;
	}

	public void setButtonText(String _text) {
		text = _text;
		buttonText.setText(_text);
	}

	public void setOriginalBgImage(int resid) {
		orgImageresId = resid;
	}

	public interface CustomButtonClickListener {
		void onClick(View view);
	}

	public void addClickListener(CustomButtonClickListener l) {
		sbclick = l;
	}

	public void requestLogingDisplay() {
		clickState = false;
		pb.setVisibility(View.VISIBLE);
		buttonText.setTextColor(Color.BLACK);
		buttonText.setText(text + "中...");
		// An id of 0 means no busy resource was set, so the grayscale copy of the background is
		// used instead.
		if (orgImageresId == 0) {
			setBackgroundDrawable(new BitmapDrawable(GrayedOutProcess()));
		} else {
			setBackgroundResource(orgImageresId);
		}
	}

	/**
	 * Restores the label with setButtonText(text), so the "中..." suffix added for the busy state
	 * is dropped.
	 */
	public void requestCompleteDisplay() {
		clickState = true;
		pb.setVisibility(View.GONE);
		buttonText.setTextColor(Color.WHITE);
		setButtonText(text);
		setBackgroundDrawable(drawble);
	}

	/**
	 * Makes the busy state use the gray small-button resource instead of the grayscale copy.
	 */
	public void FastSet() {
		this.orgImageresId = R.drawable.btn_gray_small;
	}
}
