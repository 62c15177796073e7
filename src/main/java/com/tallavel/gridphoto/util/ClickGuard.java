package com.tallavel.gridphoto.util;

/**
 * Drops a second click on the same view that comes within a short interval, so a double tap
 * starts one request.
 */
public class ClickGuard {
    private static final long MIN_CLICK_INTERVAL = 1000;

    /**
     * Static, so one record serves the whole process; a click on another view in between lets the
     * next click through.
     */
    private static int lastViewId;
    private static long lastClickTime;

    /**
     * True when viewId was also the last view clicked, less than MIN_CLICK_INTERVAL ms ago.
     */
    public static boolean isFastClick(int viewId) {
        long now = System.currentTimeMillis();
        // A second tap on the same view 400 ms after the first is fast; one at 1200 ms is not.
        boolean fast = viewId == lastViewId && now - lastClickTime < MIN_CLICK_INTERVAL;
        lastViewId = viewId;
        lastClickTime = now;
        return fast;
    }
}
