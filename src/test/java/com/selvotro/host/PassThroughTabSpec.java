package com.selvotro.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host: lets the real TabHost.TabSpec run. */
@Implements(TabHost.TabSpec.class)
public class PassThroughTabSpec {
}
