/* Stand-in for Google Analytics' Tracker: see GoogleAnalytics. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String mName;

    Tracker(String name) {
        mName = name;
    }

    public void send(Map<String, String> params) {
        Log.i("Analytics", mName + " " + params);
    }
}
