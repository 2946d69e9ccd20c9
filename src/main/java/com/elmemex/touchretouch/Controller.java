package com.elmemex.touchretouch;

import android.app.Application;

import com.google.android.gms.a.e;
import com.google.android.gms.a.i;

import java.util.HashMap;

public class Controller extends Application {

	private static Controller instance;
	HashMap<TrackerType, i> trackers = new HashMap<TrackerType, i>();
	public enum TrackerType {
		APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
	}

	/**
	 * Builds each tracker on its first request and caches it by type, so every later call for that
	 * type gets the same object. Synchronized so two threads cannot both build one.
	 */
	public synchronized i getTracker(TrackerType trackerId) {
		if (!trackers.containsKey(trackerId)) {

			e analytics = e.a(this);
			i t = null;
			if (trackerId == TrackerType.APP_TRACKER) {
				t = analytics.a("UA-XXXXXXXXX-1");
			} else if (trackerId == TrackerType.GLOBAL_TRACKER) {
				t = analytics.a(R.xml.global_tracker);
			} else {
				t = analytics.a(R.xml.global_tracker);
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
