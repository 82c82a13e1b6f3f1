/*
 * Sets up the process before any screen runs: onCreate starts the Facebook and Firebase SDKs and,
 * on first launch, copies the bundled city list into TinyDB. getDefaultTracker is synchronized, so
 * calls that race on first use still build one Analytics tracker, and later calls reuse it.
 */
package com.galvevan.ics;

import android.app.Application;

import com.galvevan.ics.utils.Constants;
import com.galvevan.ics.utils.TinyDB;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;

import java.util.Scanner;

public class AnalyticsApp extends Application {

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);
        FirebaseApp.initializeApp(this);
        // The cities ship with the app; ProfileActivity reads them from TinyDB.
        TinyDB tinyDB = TinyDB.getInstance(this);
        // TinyDB returns "" for a missing key, so the copy runs only while nothing is stored.
        if (tinyDB.getString(Constants.cityList).isEmpty()) {
            tinyDB.putString(Constants.cityList, new Scanner(getResources().openRawResource(R.raw.cities)).useDelimiter("\\A").next());
        }
    }

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return mTracker;
    }
}
