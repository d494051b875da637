/*
 * Stand-in for com.google.analytics.tracking.android.Tracker (Google Analytics SDK v3 for
 * Android), which no registry serves. send keeps each hit in memory instead of sending it;
 * getSentHits lets a test see them.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

	public synchronized void send(Map<String, String> params) {
		sentHits.add(new HashMap<String, String>(params));
	}

	public synchronized List<Map<String, String>> getSentHits() {
		return new ArrayList<Map<String, String>>(sentHits);
	}
}
