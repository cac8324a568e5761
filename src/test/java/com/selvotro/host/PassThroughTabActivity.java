package com.selvotro.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Host: lets the real TabActivity run. */
@Implements(TabActivity.class)
public class PassThroughTabActivity extends ShadowActivityGroup {
}
