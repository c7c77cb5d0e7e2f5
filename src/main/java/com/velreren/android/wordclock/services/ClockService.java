/*
 * Runs a repeating tick that reads the chosen time zone from the WorldClockSettings preferences
 * every 15 seconds. Each tick sends the current hours, minutes and seconds in a Message to a
 * Messenger supplied by the start intent. onCreate registers a receiver for configuration, locale,
 * time, time zone and screen-on broadcasts. On each of these broadcasts, the receiver refreshes
 * every widget kind whose presence flag is set by calling its provider's onDisabled and then
 * onEnabled. The static hasHandler flag becomes true after the first tick and false in onDestroy,
 * which also cancels the timer and unregisters the receiver.
 */
package com.velreren.android.wordclock.services;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.velreren.android.wordclock.widgets.LargeWidgetProvider;
import com.velreren.android.wordclock.widgets.MediumWidgetProvider;
import com.velreren.android.wordclock.widgets.SimpleWidgetProvider;
import com.velreren.android.wordclock.widgets.SmallWidgetProvider;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Service which periodically send time to clock view, update clock widget and
 * so on
 * 
 */
public class ClockService extends Service {

	/**
	 * Public and static, so it can be read without a reference to the service; only the timer
	 * thread and onDestroy write it.
	 */
	public static boolean hasHandler = false;

	public static final String SERVICE_TIMER_START_ACTION = "com.velreren.android.fwc.startTimer";
	/**
	 * Tick period in milliseconds, so 15 seconds between sends.
	 */
	private static final int UPDATE_PERIOD_MLS = 15000;

	private Messenger messenger;
	private Timer timer = new Timer();
	private BroadcastReceiver mReceiver;
	private Calendar calendar;

	private SharedPreferences preferences;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the start-timer action starts ticking; a sticky restart delivers a null intent and
		// so does nothing here until another start-timer intent arrives.
		if (intent != null && intent.getAction() != null
				&& intent.getAction().equals(SERVICE_TIMER_START_ACTION)) {
			actionStartTimer(intent);
			initForegroundMode();
		}
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initReceivers();

	}

	private void actionStartTimer(Intent intent) {
		assert intent.getExtras() != null;
		// The "handler" extra must hold a Messenger; the field is overwritten on each start, so
		// every scheduled task sends to the most recently supplied one.
		messenger = (Messenger) intent.getExtras().get("handler");
		// Each start-timer intent adds another task on the same Timer; onDestroy cancels the timer.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				Message msg = Message.obtain();
				Bundle data = new Bundle();
				// send time to view

				String timeZone = getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE)
						.getString("TimeZone", TimeZone.getDefault().getID());

				// The preference is read on every tick, so a newly chosen zone shows at the next
				// tick, at most 15 seconds later; without a saved zone the device default is used.
				calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));

				// HOUR runs 0 to 11 and HOUR_OF_DAY runs 0 to 23, so at 13:05 hours12 is 1 and
				// hours24 is 13.
				data.putInt("hours12", calendar.get(Calendar.HOUR));
				data.putInt("hours24", calendar.get(Calendar.HOUR_OF_DAY));
				data.putInt("minutes", calendar.get(Calendar.MINUTE));
				data.putInt("seconds", calendar.get(Calendar.SECOND));
				assert msg != null;
				msg.setData(data);

				// A failed send is only logged, so the timer keeps running for later ticks.
				try {
					messenger.send(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!hasHandler) {
					hasHandler = true;
				}
			}
		}, 0, UPDATE_PERIOD_MLS);
	}

	private void initReceivers() {
        // get local storage
        preferences = this.getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE);
        // notify widgets to update
		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
                // A widget kind is refreshed only when its presence flag is true, by disabling and
                // then re-enabling a new provider instance.
                if (preferences
                        .getBoolean("SmallWidgetIsPresent", false)) {
                    SmallWidgetProvider provider = new SmallWidgetProvider();
					provider.onDisabled(context);
					provider.onEnabled(context);
				}
                if (preferences.getBoolean("MediumWidgetIsPresent",
                        false)) {
                    MediumWidgetProvider provider = new MediumWidgetProvider();
					provider.onDisabled(context);
					provider.onEnabled(context);
				}
                if (preferences.getBoolean("LargeWidgetIsPresent",
                        false)) {
                    LargeWidgetProvider provider = new LargeWidgetProvider();
					provider.onDisabled(context);
					provider.onEnabled(context);
				}
                if (preferences
                        .getBoolean("SimpleWidgetIsPresent", false)) {
                    SimpleWidgetProvider provider = new SimpleWidgetProvider();
					provider.onDisabled(context);
					provider.onEnabled(context);
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hasHandler = false;
		// Cancelling discards every task scheduled on this Timer; a cancelled Timer cannot take
		// new tasks, but each new service instance creates its own.
		timer.cancel();

		// unregister the widget update receiver
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	private void initForegroundMode() {
		// Only below API 16 does the service enter foreground mode, with a notification using icon
		// id 0 that is flagged so the user cannot clear it.
		if (Build.VERSION.SDK_INT < 16) {
			Notification notice = new Notification(0, null,
					System.currentTimeMillis());
			notice.flags |= Notification.FLAG_NO_CLEAR;
			startForeground(1, notice);
		}
	}
}
