package com.velreren.android.wordclock;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.velreren.android.wordclock.widgets.widgetPainter.WidgetPainter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the clock page as ClockService does, and reads what the clock and a widget show. */
class Clock {
    final ActivityController<MainActivity> controller;
    final MainActivity main;
    /** The start of ClockService that carries the clock's Messenger. */
    final Intent started;
    private final Messenger messenger;

    Clock(int appLanguage) {
        // The language is stored before the activity is built, so the page it builds starts in
        // that language.
        RuntimeEnvironment.getApplication().getSharedPreferences(Utils.APP_PREFERENCES_LITERAL, Context.MODE_PRIVATE).edit()
                .putInt("appLanguage", appLanguage).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        StartApp.idle();
        Intent last = null;
        // Drains every service the page started and keeps the last one. If none was started, last
        // stays null and reading its extra throws.
        for (Intent next; (next = shadowOf(main).getNextStartedService()) != null; ) {
            last = next;
        }
        started = last;
        messenger = started.getParcelableExtra("handler");
    }

    /** Sends a time the way ClockService does and returns the lit words. */
    String show(int hours24, int minutes) throws Exception {
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        // The 12-hour value is derived as hours24 % 12, so 15 gives 3 and both 0 and 12 give 0.
        // Seconds are always 0.
        data.putInt("hours12", hours24 % 12);
        data.putInt("hours24", hours24);
        data.putInt("minutes", minutes);
        data.putInt("seconds", 0);
        msg.setData(data);
        messenger.send(msg);
        StartApp.idle();
        // The root of any view on the page reaches the whole window, so the words lit anywhere on
        // the clock are read.
        return StartApp.litWords(main.findViewById(R.id.additional_info_layout).getRootView());
    }

    /** Paints a widget's views with the painter and applies them as a launcher does. */
    static String widget(WidgetPainter painter, int hours24, int minutes) {
        // Noon goes to the painter as 0 here. Use the overload below to pass 12.
        return widget(painter, hours24 % 12, hours24, minutes);
    }

    /** The same, with the dial's hour given as a caller may pass it: 12 as well as 0 for noon. */
    static String widget(WidgetPainter painter, int hours, int hours24, int minutes) {
        Context context = RuntimeEnvironment.getApplication();
        // The second argument is minutes times 60, so 40 minutes gives 2400.
        painter.repaint(hours, minutes * 60, R.color.black, R.color.white, 0, context, hours24, minutes,
                true, "", 0);
        RemoteViews views = painter.getUpdateViews();
        return StartApp.litWords(views.apply(context, new FrameLayout(context)));
    }
}
