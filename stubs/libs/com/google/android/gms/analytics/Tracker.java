// Stand-in for Google Analytics' tracker: each hit is written to the log with the screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String tracking_id;
	private String screen_name;

	Tracker(String id) {
		tracking_id = id;
	}

	public void setScreenName(String name) {
		screen_name = name;
	}

	/**
	 * Writes the hit to the log in place of sending it to Google Analytics, as the real tracker
	 * does.
	 */
	public void send(Map<String, String> hit) {
		Log.i("Tracker", tracking_id + " " + screen_name + " " + hit);
	}
}
