/*
 * Declares one callback that, given a Context, returns a list of TreeElementModel.
 */
package com.entity;

import android.content.Context;

import java.util.List;

public interface AsynInterface {

	public List<TreeElementModel> LoadComplete(Context context);

}
