package com.selvotro.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host: lets the real ViewAnimator run (Robolectric's own shadow keeps a child index of its own). */
@Implements(ViewAnimator.class)
public class PassThroughViewAnimator extends ShadowViewGroup {
}
