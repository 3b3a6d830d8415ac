// Replacement for part of the dhroid library: keeps the open activities so others can be finished.
package net.duohuo.dhroid.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityTack {
	private static final ActivityTack instance = new ActivityTack();

	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityTack getInstanse() {
		return instance;
	}

	void addActivity(Activity activity) {
		activities.add(activity);
	}

	void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every tracked activity except the given one. */
	public void finishOthers(Activity activity) {
		for (Activity other : new ArrayList<Activity>(activities)) {
			if (other != activity) {
				activities.remove(other);
				other.finish();
			}
		}
	}
}
