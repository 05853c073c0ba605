package com.wellaren.context;

import android.util.Log;

import lib.common.constants.Constants;

/**
 * Stand-in for an analytics service: screens shown are only written to the log.
 */
public class Analytics {

    public void trackScreen(Constants.Screen screen) {
        Log.i("Analytics", "screen " + screen.name());
    }
}
