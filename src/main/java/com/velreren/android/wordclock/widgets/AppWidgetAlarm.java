/*
 * Schedules and cancels a repeating 30-second broadcast that drives one widget size's refresh. The
 * caller tag given to the constructor picks the update action, and startAlarm and stopAlarm build
 * the same intent from it, so stopAlarm can only cancel an alarm started under the same tag and
 * context.
 */
package com.velreren.android.wordclock.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AppWidgetAlarm {
	public static final String CALLER_SMALL = "CALLER_SMALL";
	public static final String CALLER_MEDIUM = "CALLER_MEDIUM";
	public static final String CALLER_LARGE = "CALLER_LARGE";
	public static final String CALLER_SIMPLE = "CALLER_SIMPLE";
	/**
	 * Request code for the PendingIntent; both methods must use the same value for cancel to
	 * match.
	 */
	private final int ALARM_ID = 0;
	/**
	 * Both the alarm's first delay and its repeat period, in milliseconds (30 seconds).
	 */
	private final int INTERVAL_MILLIS = 30000;

	private Context mContext = null;
	private final String mCaller;

	public AppWidgetAlarm(Context context, String caller) {
		super();
		mContext = context;
		mCaller = caller;
	}

	/**
	 * Starts a repeating alarm that broadcasts the update action of the
	 * calling widget every INTERVAL_MILLIS, beginning one interval from now.
	 */
	public void startAlarm() {
		Calendar calNow = Calendar.getInstance();
		calNow.add(Calendar.MILLISECOND, INTERVAL_MILLIS);
		Intent intent = null;
		// A caller tag other than the four constants leaves intent null, so nothing is scheduled.
		if (mCaller.equals(CALLER_SMALL)) {
			intent = new Intent("com.velreren.android.wordclock.widgets.SMALL_WIDGET_UPDATE");
		} else if (mCaller.equals(CALLER_MEDIUM)) {
			intent = new Intent("com.velreren.android.wordclock.widgets.MEDIUM_WIDGET_UPDATE");
		} else if (mCaller.equals(CALLER_LARGE)) {
			intent = new Intent("com.velreren.android.wordclock.widgets.LARGE_WIDGET_UPDATE");
		} else if (mCaller.equals(CALLER_SIMPLE)) {
			intent = new Intent("com.velreren.android.wordclock.widgets.SIMPLE_WIDGET_UPDATE");
		}
		if (intent != null) {
			// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this action and request
			// code, so repeated calls replace the alarm rather than stack.
			PendingIntent pIntent = PendingIntent.getBroadcast(mContext,
					ALARM_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager am = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			// RTC measures wall-clock time and does not wake a sleeping device; the alarm fires
			// once the device is awake.
			am.setRepeating(AlarmManager.RTC, calNow.getTimeInMillis(),
					INTERVAL_MILLIS, pIntent);
		}
	}

	/**
	 * Rebuilds the same action and request code as startAlarm so AlarmManager matches and cancels
	 * that alarm; an unknown caller tag does nothing.
	 */
	public void stopAlarm() {
		PendingIntent pIntent = null;
		Intent intent = null;
		if (mCaller.equals(CALLER_SMALL)) {
			intent = new Intent("com.velreren.android.wordclock.widgets.SMALL_WIDGET_UPDATE");
		} else if (mCaller.equals(CALLER_MEDIUM)) {
			intent = new Intent("com.velreren.android.wordclock.widgets.MEDIUM_WIDGET_UPDATE");
		} else if (mCaller.equals(CALLER_LARGE)) {
			intent = new Intent("com.velreren.android.wordclock.widgets.LARGE_WIDGET_UPDATE");
		} else if (mCaller.equals(CALLER_SIMPLE)) {
			intent = new Intent("com.velreren.android.wordclock.widgets.SIMPLE_WIDGET_UPDATE");
		}
		if (intent != null) {
			pIntent = PendingIntent.getBroadcast(mContext,
					ALARM_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		if (pIntent != null) {
			AlarmManager am = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pIntent);
		}
	}
}
