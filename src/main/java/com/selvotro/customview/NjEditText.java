/*
 * An EditText that shows a clear icon on its right while it has focus and holds text. A tap inside
 * the icon's area empties the field. The icon is the last non-null right drawable passed to
 * setCompoundDrawables, because the override keeps it even when later calls clear the drawables.
 * The focus and text listeners both use the saved focus state to choose between showing the icon
 * and removing all drawables.
 */
package com.selvotro.customview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.selvotro.resume.entity.TextListener;

public class NjEditText extends EditText {
	/**
	 * Mirrors the view's focus; the text listener needs it to know whether to show the icon.
	 */
	private boolean hasFocus;
	private Drawable rightDrawable;
	public NjEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		   initEditText();
	}

	public NjEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(isInEditMode())return;
		   initEditText();
	}
    private void initEditText(){
    	// Fixed horizontal padding of 10 px, with no vertical padding.
    	setPadding(10, 0, 10, 0);
    	   setOnFocusChangeListener(new OnFocusChangeListener() {
    	            @Override
    	            public void onFocusChange(View v, boolean _hasFocus) {
    	                 hasFocus = _hasFocus;
    	                if (hasFocus) {
    	                       showClearView();
    	                } else {
    	                       setCompoundDrawables(null, null, null, null);
    	                }
    	            }
    	      });
    	      addTextChangedListener(new TextListener() {
    	            @Override
    	            public void textChanged(CharSequence s) {
    	                if (hasFocus) {
    	                       showClearView();
    	                } else {
    	                       setCompoundDrawables(null, null, null, null);
    	                }
    	            }
    	      });
    }
    private Rect rBounds;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Slot 2 of getCompoundDrawables() is the right drawable, so the hit test runs only while
        // the icon is shown.
        if(getCompoundDrawables()[2] != null) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                   rBounds = rightDrawable.getBounds();
                 final int x = (int)event.getX();
                // With a width of 300 and an icon width of 40, any touch with x above 265 clears
                // the text. Changing the event to ACTION_CANCEL keeps the superclass from treating
                // it as a normal tap.
                if (x > this.getWidth() - rBounds.width()+5) {
                     this.setText("");
                     event.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }     
        return super.onTouchEvent(event);
    }
    private void showClearView(){
        if (getText() != null && !getText().toString().equals("")) {
               setCompoundDrawables(null, null, rightDrawable, null);
        } else {
               setCompoundDrawables(null, null, null, null);
        }
    }
    /**
     * Only a non-null right drawable replaces the saved icon, so clearing the drawables keeps it
     * for the next time showClearView runs.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (right != null) {
             rightDrawable = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
  }
}
