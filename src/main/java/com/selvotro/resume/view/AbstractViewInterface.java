/*
 * Declares how a screen component builds its View for a Context.
 */
package com.selvotro.resume.view;

import android.content.Context;
import android.view.View;

/**
 * 视图初始化
 * 
 * 
 */
public interface AbstractViewInterface {

	View GetView(Context context);
}
