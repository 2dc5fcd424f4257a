/*
 * Stand-in for Google Analytics (the registry serves play-services-analytics only as a wrapper
 * without its classes). Its trackers write each hit they are sent to the log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;
    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null)
            sInstance = new GoogleAnalytics(context.getApplicationContext());
        return sInstance;
    }

    /** A tracker named after its configuration resource, e.g. "global_tracker". */
    public Tracker newTracker(int configResId) {
        return new Tracker(mContext.getResources().getResourceEntryName(configResId));
    }
}
