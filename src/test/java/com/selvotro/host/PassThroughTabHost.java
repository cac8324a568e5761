package com.selvotro.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host: lets the real TabHost run (Robolectric's own shadow only records tab specs). */
@Implements(TabHost.class)
public class PassThroughTabHost extends ShadowViewGroup {
}
