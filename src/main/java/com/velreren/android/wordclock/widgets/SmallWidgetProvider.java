/*
 * Drives the small home-screen word-clock widgets. An ACTION_SMALL_UPDATE broadcast picks a
 * painter for the stored app language, repaints each placed instance that has saved settings, and
 * starts ClockService if it is not running. A click on an instance broadcasts an action that
 * carries its id, and onReceive turns that into a MainActivity launch with the widget's id and
 * type. onEnabled applies the app language to the resources, starts the alarm and marks the widget
 * present before the first paint; onDisabled stops the alarm and clears that mark. A single
 * painter, and so a single RemoteViews, is reused for every instance in a pass.
 */
package com.velreren.android.wordclock.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.velreren.android.wordclock.MainActivity;
import com.velreren.android.wordclock.R;
import com.velreren.android.wordclock.Utils;
import com.velreren.android.wordclock.services.ClockService;
import com.velreren.android.wordclock.widgets.widgetPainter.GermanWidgetPainter;
import com.velreren.android.wordclock.widgets.widgetPainter.RussianWidgetPainter;
import com.velreren.android.wordclock.widgets.widgetPainter.SpanishWidgetPainter;
import com.velreren.android.wordclock.widgets.widgetPainter.UkrainianWidgetPainter;
import com.velreren.android.wordclock.widgets.widgetPainter.WidgetPainter;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Provider for the small word-clock widgets. It repaints every configured instance on
 * ACTION_SMALL_UPDATE and opens MainActivity on the widget's settings page when one is clicked.
 */
public class SmallWidgetProvider extends AppWidgetProvider {
    /**
     * Matched exactly in onReceive to trigger a repaint of every configured instance.
     */
    public final static String ACTION_SMALL_UPDATE =
            "com.velreren.android.wordclock.widgets.SMALL_WIDGET_UPDATE";
    /**
     * A prefix: the widget id is appended, e.g. "...CLICKED_42". Intents that differ only in
     * extras count as the same PendingIntent, so putting the id in the action gives each instance
     * a click intent of its own.
     */
    public final static String ACTION_WIDGET_CLICKED =
            "com.velreren.android.wordclock.widgets.CLICKED_";
    /**
     * Key in the WorldClockSettings preferences, set true in onEnabled and false in onDisabled.
     */
    public final static String WIDGET_PRESENT_LITERAL = "SmallWidgetIsPresent";
    /**
     * Sent as the widgetType extra so MainActivity can tell which kind of widget asked for its
     * settings.
     */
    public final static String WIDGET_TYPE_SMALL = "small";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns the standard widget broadcasts into calls to onEnabled, onDisabled
        // and the other callbacks.
        super.onReceive(context, intent);
        if (intent.getAction().equals(ACTION_SMALL_UPDATE)) {
            updateWidget(context, getWidgetPainter(context));

            // Starts ClockService again whenever an update finds it stopped.
            if (!Utils.isClockServiceRunning(context)) {
                context.startService(new Intent(context, ClockService.class));
            }
        } else if (intent.getAction().startsWith(ACTION_WIDGET_CLICKED)) {
            // Strips the prefix: "...CLICKED_42" gives 42. A suffix that is not a number throws
            // NumberFormatException.
            int widgetID = Integer.valueOf(intent.getAction().substring(ACTION_WIDGET_CLICKED.length()));

            Intent mainIntent = new Intent(context, MainActivity.class);
            // NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP brings
            // an existing MainActivity to the top instead of stacking a new one.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.putExtra("widgetID", widgetID);
            mainIntent.putExtra("widgetType", WIDGET_TYPE_SMALL);

            // Request code 0 is shared by every widget and only the extras differ, so
            // FLAG_UPDATE_CURRENT is what puts this click's widgetID into the intent that gets
            // sent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }

            Log.d("widgetID", intent.getAction());
        }
    }

    /**
     * Picks the layout and painter of the app language: 1 German, 2 Ukrainian, 3 Russian,
     * 4 Spanish; any other value keeps the default ones.
     */
    private WidgetPainter getWidgetPainter(Context context) {
        int currentLocaleId = context.getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE)
                .getInt("appLanguage", 0);
        String packageName = context.getPackageName();
        switch (currentLocaleId) {
            case 1:
                return new GermanWidgetPainter(new RemoteViews(packageName, R.layout.de_widget_small_layout));
            case 2:
                return new UkrainianWidgetPainter(new RemoteViews(packageName, R.layout.uk_widget_small_layout));
            case 3:
                return new RussianWidgetPainter(new RemoteViews(packageName, R.layout.ru_widget_small_layout));
            case 4:
                return new SpanishWidgetPainter(new RemoteViews(packageName, R.layout.es_widget_small_layout));
            default:
                return new WidgetPainter(new RemoteViews(packageName, R.layout.widget_small_layout));
        }
    }

    private void updateWidget(Context context, WidgetPainter widgetPainter) {
        // Built from the runtime class, so getAppWidgetIds lists only this provider's instances.
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), this.getClass().getName());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Per-widget settings are stored under a key prefix followed by the widget id, e.g.
        // WIDGET_TIME_ZONE + 42.
        SharedPreferences sp = context.getSharedPreferences(ConfigSmallWidgetActivity.WIDGET_PREF, Context.MODE_PRIVATE);
        int currentLocaleId = context.getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE)
                .getInt("appLanguage", 0);
        // appLanguage indexes R.array.locales. It is read once per pass because it is the same for
        // every instance.
        boolean speakable = Utils.isLanguageAvailable(
                new Locale(context.getResources().getStringArray(R.array.locales)[currentLocaleId]));

        for (int appWidgetID : appWidgetManager.getAppWidgetIds(thisAppWidget)) {
            // Instances with no saved configuration (widget_id 0) are left alone.
            if (sp.getInt(ConfigSmallWidgetActivity.WIDGET_ID + appWidgetID, 0) == 0) {
                continue;
            }
            String widgetTimeZoneText = sp.getString(ConfigSmallWidgetActivity.WIDGET_TIME_ZONE + appWidgetID,
                    TimeZone.getDefault().getID());
            final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(widgetTimeZoneText));
            // HOUR is the 12-hour value, 0 to 11; HOUR_OF_DAY is passed separately further down
            // for the day-part words.
            final int hours = calendar.get(Calendar.HOUR);
            final int minutes = calendar.get(Calendar.MINUTE);

            String shownTimeZone = "";
            if (sp.getBoolean(ConfigSmallWidgetActivity.WIDGET_SHOW_TIME_ZONE + appWidgetID, false)) {
                shownTimeZone = widgetTimeZoneText;
            }
            // The second argument counts seconds since the top of the hour: 3:20:15 gives 60 * 20
            // + 15 = 1215. The painters compare it with band edges such as 150, which is 2 min 30
            // s.
            widgetPainter.repaint(hours, 60 * minutes + calendar.get(Calendar.SECOND),
                    sp.getInt(ConfigSmallWidgetActivity.WIDGET_BG_COLOR + appWidgetID, 0),
                    sp.getInt(ConfigSmallWidgetActivity.WIDGET_TEXT_COLOR + appWidgetID, 0),
                    sp.getInt(ConfigSmallWidgetActivity.WIDGET_TRANSPARENCY + appWidgetID, 0),
                    context, calendar.get(Calendar.HOUR_OF_DAY), minutes,
                    sp.getBoolean(ConfigSmallWidgetActivity.WIDGET_SHOW_DAY_PART + appWidgetID, true),
                    shownTimeZone,
                    sp.getInt(ConfigSmallWidgetActivity.WIDGET_DAY_PART_TRADITIONS + appWidgetID, 0));

            Intent intent = new Intent(context, SmallWidgetProvider.class);
            intent.setAction(ACTION_WIDGET_CLICKED + String.valueOf(appWidgetID));
            // Flags 0 with request code 0 still give each instance its own broadcast, because the
            // action differs per widget.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            widgetPainter.getUpdateViews().setOnClickPendingIntent(R.id.widget_layout, pendingIntent);

            // The play button is shown only when sound is on and the language can be spoken.
            if (sp.getBoolean(ConfigSmallWidgetActivity.WIDGET_SOUND + appWidgetID, true) && speakable) {
                // The 12-hour hours value is the one passed on to be spoken.
                PendingIntent speakingPI = Utils.getSpeakPendingIntent(context, hours, minutes, appWidgetID);
                widgetPainter.getUpdateViews().setOnClickPendingIntent(R.id.playBtn, speakingPI);
                widgetPainter.getUpdateViews().setOnClickPendingIntent(R.id.city_info, speakingPI);
                widgetPainter.getUpdateViews().setViewVisibility(R.id.playBtn, View.VISIBLE);
            } else {
                widgetPainter.getUpdateViews().setViewVisibility(R.id.playBtn, View.GONE);
                // The views are shared by every widget: the city line opens this one's settings
                // again instead of speaking an earlier widget's time.
                widgetPainter.getUpdateViews().setOnClickPendingIntent(R.id.city_info, pendingIntent);
            }
            // Pushes the shared views to this instance; whatever this pass did not set again is
            // carried over from the previous instance.
            appWidgetManager.updateAppWidget(appWidgetID, widgetPainter.getUpdateViews());
        }
    }

    @Override
    public void onEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE);
        // The app language becomes the process default, so resources are resolved in it.
        Locale currentLocale = new Locale(context.getResources().getStringArray(R.array.locales)[prefs.getInt("appLanguage", 0)]);
        // Changes the default locale for the whole process, not just this widget.
        Locale.setDefault(currentLocale);
        Configuration config = new Configuration();
        config.locale = currentLocale;
        context.getResources().updateConfiguration(config, null);

        // Uses the application context, which outlives this receiver call.
        new AppWidgetAlarm(context.getApplicationContext(), AppWidgetAlarm.CALLER_SMALL).startAlarm();
        // commit writes synchronously, so the flag is stored before the first paint.
        prefs.edit().putBoolean(WIDGET_PRESENT_LITERAL, true).commit();

        // Paints at once rather than waiting for the first alarm; instances without saved settings
        // are still skipped.
        updateWidget(context, getWidgetPainter(context));
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last small widget is removed, so the alarm stops only when none remain.
        new AppWidgetAlarm(context.getApplicationContext(), AppWidgetAlarm.CALLER_SMALL).stopAlarm();
        context.getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE).edit()
                .putBoolean(WIDGET_PRESENT_LITERAL, false).commit();
    }
}
