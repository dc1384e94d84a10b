package com.lorlatec.vicard.utils;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * The app's live activities, so that one screen can close another. VicardBaseActivity adds each
 * activity when it is created and removes it when it is destroyed.
 */
public class ActivityStack {

	private static final ActivityStack instance = new ActivityStack();

	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityStack getInstance() {
		return instance;
	}

	public void add(Activity activity) {
		activities.add(activity);
	}

	public void remove(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every live activity of the given class. */
	public void finishActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.getClass().equals(cls)) {
				activity.finish();
			}
		}
	}

	/** Stops tracking the activities of the given class; they stay open. */
	public void exclude(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.getClass().equals(cls)) {
				activities.remove(activity);
			}
		}
	}
}
