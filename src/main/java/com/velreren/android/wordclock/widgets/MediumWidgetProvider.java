/*
 * Keeps every placed medium word-clock widget current and handles taps on it. An update broadcast
 * picks a layout and matching painter from the stored app language index, repaints each widget id
 * with its own saved settings and time zone, and then starts ClockService if it is not running. A
 * click broadcast carries the widget id as a suffix of its action and opens MainActivity for that
 * widget. onEnabled applies the app locale, starts the AppWidgetAlarm and sets the presence flag
 * before the first repaint; onDisabled stops the alarm and clears the flag.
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
 * Implementation of App Widget functionality.
 */

public class MediumWidgetProvider extends AppWidgetProvider {
    /**
     * onReceive compares the whole action to this string, so update broadcasts must use it
     * exactly.
     */
    public final static String ACTION_MEDIUM_UPDATE =
            "com.velreren.android.wordclock.widgets.MEDIUM_WIDGET_UPDATE";

    /**
     * The full action is this prefix plus the widget id, for example "...CLICKED_42".
     * SimpleWidgetProvider uses the same text, but each provider builds its click intent for its
     * own class, so each receives only its own taps.
     */
    public final static String ACTION_WIDGET_CLICKED =
            "com.velreren.android.wordclock.widgets.CLICKED_";

    /**
     * Key in the "WorldClockSettings" preferences that onEnabled sets to true and onDisabled sets
     * to false.
     */
    public final static String WIDGET_PRESENT_LITERAL = "MediumWidgetIsPresent";
    /**
     * Sent as the "widgetType" extra so MainActivity can tell which kind of widget was tapped.
     */
    public final static String WIDGET_TYPE_MEDIUM = "medium";


    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles the standard widget broadcasts, such as those that trigger
        // onEnabled and onDisabled, before the custom actions below are checked.
        super.onReceive(context, intent);
        if (intent.getAction().equals(ACTION_MEDIUM_UPDATE)) {

            // retrieve current locale
            SharedPreferences prf = context.getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE);
            // Index 0, and any value other than 1 to 4, keeps the default layout and
            // WidgetPainter.
            int currentLocaleId = prf.getInt("appLanguage", 0);

            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_medium_layout);
            // Each case replaces the views and the painter together, so the painter always writes
            // into the RemoteViews it was built with.
            WidgetPainter widgetPainter = new WidgetPainter(updateViews);
            switch(currentLocaleId) {
                case 1:
                    updateViews = new RemoteViews(context.getPackageName(), R.layout.de_widget_medium_layout);
                    widgetPainter = new GermanWidgetPainter(updateViews);
                    break;
                case 2:
                    updateViews = new RemoteViews(context.getPackageName(), R.layout.uk_widget_medium_layout);
                    widgetPainter = new UkrainianWidgetPainter(updateViews);
                    break;
                case 3:
                    updateViews = new RemoteViews(context.getPackageName(), R.layout.ru_widget_medium_layout);
                    widgetPainter = new RussianWidgetPainter(updateViews);
                    break;
                case 4:
                    updateViews = new RemoteViews(context.getPackageName(), R.layout.es_widget_medium_layout);
                    widgetPainter = new SpanishWidgetPainter(updateViews);
                    break;
            }

            // One painter and one RemoteViews are used for every widget id in the loop.
            updateWidget(context, widgetPainter);

            if (!Utils.isClockServiceRunning(context)) {
                context.startService(new Intent(context, ClockService.class));
            }
        } else if (intent.getAction().startsWith(ACTION_WIDGET_CLICKED)) {

            // Parses the text after the prefix, so "...CLICKED_17" gives 17; a suffix that is not
            // a number throws NumberFormatException.
            int widgetID = Integer.valueOf(intent.getAction().substring(ACTION_WIDGET_CLICKED.length()));

            Intent mainIntent = new Intent(context, MainActivity.class);
            // NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP reuses
            // a running MainActivity and clears the activities above it.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.putExtra("widgetID", widgetID);
            mainIntent.putExtra("widgetType", MediumWidgetProvider.WIDGET_TYPE_MEDIUM);

            // With request code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused and
            // its extras are replaced by this tap's widget id.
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
     * Repaints every instance of this provider. Ids without a nonzero "widget_id_" entry are
     * skipped. Because the same views object serves all ids, a view setting made for one widget
     * stays for the next unless it is set again, which is why both branches below set the city
     * line's click action.
     */
    private void updateWidget(Context context, WidgetPainter widgetPainter){
        // Uses the runtime class, so only ids bound to this provider are returned.
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), this.getClass().getName());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

        for (int appWidgetID : appWidgetIds) {
            SharedPreferences sp = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);

            // Each widget can have its own zone; the device zone is used when none is stored.
            String widgetTimeZoneText = sp.getString("widget_time_zone_" + appWidgetID, TimeZone.getDefault().getID());
            final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(widgetTimeZoneText));
            // HOUR is 0 to 11 and HOUR_OF_DAY is 0 to 23, so 14:05:30 gives hours 2, hours24 14,
            // minutes 5 and seconds 30.
            final int hours = calendar.get(Calendar.HOUR);
            final int hours24 = calendar.get(Calendar.HOUR_OF_DAY);
            final int minutes = calendar.get(Calendar.MINUTE);
            // Minutes and seconds are combined below into seconds past the hour, for example 60 *
            // 5 + 30 = 330.
            final int seconds = calendar.get(Calendar.SECOND);

            int widget_id = sp.getInt("widget_id_" + appWidgetID,0);

            // 0 is the default, so a widget whose id entry was never stored is left unpainted and
            // gets no click handlers.
            if(widget_id!=0){
               int widget_bg_color = sp.getInt("widget_bg_color_" + appWidgetID, 0);
               int widget_text_color = sp.getInt("widget_text_color_" + appWidgetID,0);
               int widget_transparency = sp.getInt("widget_transparency_" + appWidgetID,0);
               boolean widget_show_day_part = sp.getBoolean("widget_show_day_part_" + appWidgetID,true);
               boolean widget_show_time_zone = sp.getBoolean("widget_show_time_zone_" + appWidgetID,false);
               // Stays empty when the time zone line is turned off, so the painter receives no
               // zone name.
               String widgetTimeZoneTextTmp = "";
               if(widget_show_time_zone){
                   widgetTimeZoneTextTmp = sp.getString("widget_time_zone_" + appWidgetID, TimeZone.getDefault().getID());
               }
               // This key has no underscore before the id, for example
               // "widget_day_part_traditions7", so any code that writes it must use the same form.
               int widgetDayPartTraditions = sp.getInt("widget_day_part_traditions" + appWidgetID, 0);
                // repainting the widget
                widgetPainter.repaint(hours, 60 * minutes +  seconds, widget_bg_color, widget_text_color, widget_transparency,
                        context, hours24, minutes, widget_show_day_part, widgetTimeZoneTextTmp,
                        widgetDayPartTraditions);


                // The action carries the id, so intents for different widgets are not equal and
                // each gets its own broadcast PendingIntent even though the request code is always
                // 0.
                Intent intent = new Intent(context, MediumWidgetProvider.class);
                intent.setAction(ACTION_WIDGET_CLICKED + String.valueOf(appWidgetID));
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
                // A tap anywhere on the widget sends the click broadcast handled in onReceive.
                widgetPainter.getUpdateViews().setOnClickPendingIntent(R.id.widget_layout, pendingIntent);

                // retrieve current locale
                SharedPreferences prf = context.getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE);
                int currentLocaleId = prf.getInt("appLanguage", 0);
                // appLanguage indexes the locales array, so a stored value outside the array
                // throws.
                Locale currentLocale = new Locale(context.getResources().getStringArray(R.array.locales)[currentLocaleId]);
                // setting play button
                boolean playBtn = sp.getBoolean("widget_sound_" + appWidgetID, true);
                // Speech is offered only when the per-widget sound setting, which defaults to
                // true, is on and Utils reports the language as available.
                if (playBtn && Utils.isLanguageAvailable(currentLocale)) {
                    // setting speech synthesis
                    PendingIntent speakingPI = Utils.getSpeakPendingIntent(context, hours, minutes, appWidgetID);
                    // The play button and the city line both speak the hours and minutes captured
                    // during this repaint.
                    widgetPainter.getUpdateViews().setOnClickPendingIntent(R.id.playBtn, speakingPI);
                    widgetPainter.getUpdateViews().setOnClickPendingIntent(R.id.city_info, speakingPI);
                    widgetPainter.getUpdateViews().setViewVisibility(R.id.playBtn, View.VISIBLE);
                } else {
                    widgetPainter.getUpdateViews().setViewVisibility(R.id.playBtn, View.GONE);
                    // The views are shared by every widget: the city line opens this one's settings
                    // again instead of speaking an earlier widget's time.
                    widgetPainter.getUpdateViews().setOnClickPendingIntent(R.id.city_info, pendingIntent);
                }
                // Pushes the views as they stand now to this single widget id.
                appWidgetManager.updateAppWidget(appWidgetID, widgetPainter.getUpdateViews());

            }
        }
    }

    /**
     * Runs when the first medium widget is added.
     */
    @Override
    public void onEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE);
        // Sets the chosen locale as the process default and in the resources, so localized strings
        // resolve in the app language.
        Locale currentLocale = new Locale(context.getResources().getStringArray(R.array.locales)[prefs.getInt("appLanguage", 0)]);
        Locale.setDefault(currentLocale);
        Configuration config = new Configuration();
        config.locale = currentLocale;
        context.getResources().updateConfiguration(config, null);

        // The application context is used because the alarm outlives this receiver call.
        final AppWidgetAlarm appWidgetAlarm = new AppWidgetAlarm(context.getApplicationContext(),
                AppWidgetAlarm.CALLER_MEDIUM);
        appWidgetAlarm.startAlarm();
        // set the boolean to true which indicates the widget is added to the home screen
        // commit() writes synchronously, so the flag is stored before this method returns.
        prefs.edit().putBoolean(MediumWidgetProvider.WIDGET_PRESENT_LITERAL, true).commit();

        // retrieve current locale
        int currentLocaleId = prefs.getInt("appLanguage", 0);

        // Same language-to-layout selection as in onReceive.
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_medium_layout);
        WidgetPainter widgetPainter = new WidgetPainter(updateViews);
        switch(currentLocaleId) {
            case 1:
                updateViews = new RemoteViews(context.getPackageName(), R.layout.de_widget_medium_layout);
                widgetPainter = new GermanWidgetPainter(updateViews);
                break;
            case 2:
                updateViews = new RemoteViews(context.getPackageName(), R.layout.uk_widget_medium_layout);
                widgetPainter = new UkrainianWidgetPainter(updateViews);
                break;
            case 3:
                updateViews = new RemoteViews(context.getPackageName(), R.layout.ru_widget_medium_layout);
                widgetPainter = new RussianWidgetPainter(updateViews);
                break;
            case 4:
                updateViews = new RemoteViews(context.getPackageName(), R.layout.es_widget_medium_layout);
                widgetPainter = new SpanishWidgetPainter(updateViews);
                break;
        }

        // First paint; widgets that are not yet configured are skipped inside updateWidget.
        updateWidget(context, widgetPainter);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last medium widget is removed; the alarm is stopped through an instance
        // built with the same caller constant used in onEnabled.
        AppWidgetAlarm appWidgetAlarm = new AppWidgetAlarm(context.getApplicationContext(), AppWidgetAlarm.CALLER_MEDIUM);
        appWidgetAlarm.stopAlarm();
        // set the boolean to false which indicates the widget is removed from the home screen
        SharedPreferences prefs = context.getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the flag is cleared before this method returns.
        prefs.edit().putBoolean(MediumWidgetProvider.WIDGET_PRESENT_LITERAL, false).commit();
    }
}
