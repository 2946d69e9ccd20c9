/*
 * Application class that builds each Google Analytics tracker on first request and caches it per
 * TrackerType, so later getTracker calls return the same instance. getTracker is synchronized, so
 * two threads asking for the same type at once create only one tracker.
 */
package com.elmemex.touchretouch;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class Controller extends Application {

	private static Controller instance;
	HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();
	public enum TrackerType {
		APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
	}

	public synchronized Tracker getTracker(TrackerType trackerId) {
		if (!trackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = null;
			// Only APP_TRACKER is built from an id string; the other two types both load the
			// global_tracker XML config.
			if (trackerId == TrackerType.APP_TRACKER) {
				t = analytics.newTracker("UA-XXXXXXXXX-1");
			} else if (trackerId == TrackerType.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			} else {
				t = analytics.newTracker(R.xml.global_tracker);
			}

			trackers.put(trackerId, t);

		}
		return trackers.get(trackerId);
	}

	@Override	public void onCreate () {
		super.onCreate();
		instance = this;
	}
}
