/*
 * Draws a tag label as a TextView over a flat grey layer, a light-blue fill and a blue outline.
 * onDraw paints these layers first and then calls super, so the text appears on top.
 */
package com.selvotro.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Random;

public class TagsTextView extends TextView {
	/**
	 * Parallel arrays: the same index picks a background colour and its matching border colour.
	 */
	String[] bgColors;
	String[] borderColors;
	/**
	 * Set only by the one-argument constructor; the XML constructor leaves them at 0.
	 */
	int bgColor;
	int borderColor;
	int currentColor;
	
	public TagsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagsTextView(Context context) {
		super(context);
		bgColors = new String[] { "#99CCCC", "#FFCC00", "#99CCFF","#FFCC99", "#99CC33", "#CCFF00", "#CCCC99" };
		borderColors = new String[] { "#82C1C1", "#D0A700", "#63B1FF","#FFB163", "#83AF2C", "#B7E500", "#C4C489" };
		Random random = new Random();
		// One random index in 0 to 6 is used for both arrays, so the two colours always come from
		// the same pair.
		int randomNextNumbar = random.nextInt(bgColors.length);
		bgColor = Color.parseColor(bgColors[randomNextNumbar]);
		borderColor = Color.parseColor(borderColors[randomNextNumbar]);
		setPadding(5, 0, 5, 0);//设置仿向空白居中
		setTextColor(Color.parseColor("#585858"));//文字颜色设置为深灰色
		// Adds a light 2 px text shadow offset 2 px right and down.
		setShadowLayer(2.0f, 2.0f, 2.0f, Color.parseColor("#EFEFEF"));
	}

	@Override
	@SuppressLint({ "DrawAllocation", "DrawAllocation" })
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		Paint labelPaint = new Paint();
		labelPaint.setColor(Color.parseColor("#DBDBDB"));
		// 设置label颜色
		canvas.drawRect(new Rect(0, 0, width, height), labelPaint);
		Paint bgPaint = new Paint();
		bgPaint.setColor(Color.parseColor("#B6DBFF"));
		// 绘制label的bg颜色
		canvas.drawRect(new Rect(0, 0, width - 2, height - 2), bgPaint);
		Paint borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.parseColor("#97CCFF"));
		borderPaint.setStrokeWidth(1);
		// 绘制label的border颜色
		canvas.drawRect(new Rect(0, 0, width - 2, height - 2), borderPaint);
		// Called last so the text is drawn over the painted rectangles rather than under them.
		super.onDraw(canvas);
	}
		
}
