/*
 * Keeps one process-wide Analytics object and creates one Google Analytics tracker per TrackerName
 * only when it is first requested. Each tracker is cached in a map, so later lookups return the
 * same Tracker.
 */
package com.selrafen.bitcoinmap;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class Analytics {

    private static Analytics mInstance = null;

    private Context mContext;

    public enum TrackerName {
        GLOBAL_TRACKER
    }

    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();


    public Analytics(Context context){
        mContext = context;
    }

    /**
     * The first caller's context is kept, and the contexts passed in later calls are ignored.
     */
    public static Analytics get(Context context){
        if(mInstance == null){
            mInstance = new Analytics(context);
        }
        return mInstance;
    }

    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            // Every key is configured from the same global_tracker XML.
            Tracker t = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.global_tracker);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
}
