/*
 * Keeps one tracker per TrackerName, so every screen reports through the same object.
 */
package com.dravaza.aptitude;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application object. Screens ask it for the shared analytics tracker, which is made on the
 * first request and handed back on every later one.
 */
public class GoogleAnalyticsApp extends Application {
	private static final String PROPERTY_ID = "UA-00000000-1";

	public enum TrackerName {
		APP_TRACKER
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * The method is synchronized so two callers cannot both find the key missing and each create a
	 * tracker. The first call creates the tracker and every later call returns that same one.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
