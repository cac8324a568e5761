/*
 * Grows or shrinks a view's layout height one pixel at a time from a background thread, posting
 * each new height to the view every 5 ms. startViewAnim makes the view visible and starts at 0 to
 * show it or at animViewHeight to hide it, stepping until it reaches the other end; after a hide
 * the view is set to GONE. A new call replaces animThread, and an older thread then stops because
 * its loop only runs while it is still the current animThread.
 */
package com.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * 实现VIEW的缩放类
 */
public class ScaleViewAnim {
    View animView;
    private Thread animThread;
    public int animViewHeight;

    public ScaleViewAnim(View _view, int viewHeight) {
        this.animView = _view;
        this.animViewHeight = viewHeight;
    }

    public void startViewAnim(final boolean isShow) {
        animThread = null;
        animView.setVisibility(View.VISIBLE);
        runConection = true;
        currentHeight = isShow ? 0 : animViewHeight;
        if (isShow) {
            ViewGroup.LayoutParams lp = animView.getLayoutParams();
            // Collapsed before the thread starts, so the view, now VISIBLE, starts at zero height.
            lp.height = 0;
            animView.setLayoutParams(lp);
        }
        animThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (runConection && animThread == Thread.currentThread()) {
                    // The posted Runnable reads currentHeight when it runs, not when it was
                    // posted, so it may apply a value the loop has already moved past.
                    animView.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup.LayoutParams lp = animView.getLayoutParams();
                            lp.height = currentHeight;
                            animView.setLayoutParams(lp);
                            animView.invalidate();
                        }
                    });

                    currentHeight = isShow ? currentHeight + 1 : currentHeight - 1;

                    // For animViewHeight 200, a show takes 200 steps of at least 5 ms each, about
                    // one second, and ends when currentHeight reaches 200.
                    runConection = isShow ? currentHeight < animViewHeight : currentHeight > 0;

                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Only the thread that still owns animThread hides the view, so an old hide cannot
                // set GONE over a newer show.
                if (!isShow && animThread == Thread.currentThread()) {
                    animView.post(new Runnable() {
                        @Override
                        public void run() {
                            animView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        animThread.start();
    }

    /**
     * Shared by the caller, the worker loop and the posted Runnables, and reset by each
     * startViewAnim.
     */
    int currentHeight = 0;
    boolean runConection = false;

    /**
     * A running loop reads animViewHeight at every step, so a change here also moves the end point
     * of an animation already in progress.
     */
    public void setAnimViewHeight(int viewHeight) {
        this.animViewHeight = viewHeight;
    }
}
