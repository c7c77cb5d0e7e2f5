/*
 * Keeps every placed simple word-clock widget current and handles taps on it, in the same way as
 * the medium provider. Each update builds fresh RemoteViews per widget id, choosing between a
 * layout with day-part pictures and one without from that widget's setting. Speech is wired only
 * to the play button, and a divider is shown when any item below it is visible. onEnabled and
 * onDisabled manage the locale, the alarm and the presence flag.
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
import com.velreren.android.wordclock.widgets.widgetPainter.SimpleWidgetPainter;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implementation of App Widget functionality.
 */

public class SimpleWidgetProvider extends AppWidgetProvider {
    /**
     * onReceive compares the whole action to this string.
     */
    public final static String ACTION_SIMPLE_UPDATE =
            "com.velreren.android.wordclock.widgets.SIMPLE_WIDGET_UPDATE";
    /**
     * The text matches MediumWidgetProvider's prefix; the explicit target class of the click
     * intent built below keeps the two providers' taps apart.
     */
    public final static String ACTION_WIDGET_CLICKED =
            "com.velreren.android.wordclock.widgets.CLICKED_";

    /**
     * Presence flag in "WorldClockSettings" set by onEnabled and cleared by onDisabled.
     */
    public final static String WIDGET_PRESENT_LITERAL = "SimpleWidgetIsPresent";
    /**
     * Passed as the "widgetType" extra to MainActivity.
     */
    public final static String WIDGET_TYPE_SIMPLE = "simple";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Lets the base class dispatch the standard widget callbacks first.
        super.onReceive(context, intent);
        assert intent.getAction() != null;
        if (intent.getAction().equals(ACTION_SIMPLE_UPDATE)) {

            // This provider does not switch layouts by app language; each widget's layout depends
            // only on its day-part setting.
            updateWidget(context);

            // Restarts the clock service if it has stopped.
            if (!Utils.isClockServiceRunning(context)) {
                context.startService(new Intent(context, ClockService.class));
            }
        } else if (intent.getAction().startsWith(ACTION_WIDGET_CLICKED)) {

            // "...CLICKED_5" parses to 5; a suffix that is not a number throws
            // NumberFormatException.
            int widgetID = Integer.valueOf(intent.getAction().substring(ACTION_WIDGET_CLICKED.length()));

            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.putExtra("widgetID", widgetID);
            mainIntent.putExtra("widgetType", SimpleWidgetProvider.WIDGET_TYPE_SIMPLE);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras with this tap's values.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            assert pendingIntent != null;
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }

            Log.d("widgetID", intent.getAction());
        }

    }

    /**
     * Repaints each instance of this provider that has a nonzero "widget_id_" entry and sets its
     * click, speech and divider views.
     */
    private void updateWidget(Context context){
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), this.getClass().getName());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        assert appWidgetManager != null;
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        for (int appWidgetID : appWidgetIds) {
            SharedPreferences sp = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);

            // A new views object for each id keeps one widget's settings from leaking into the
            // next.
            RemoteViews updateViews = null;

            boolean isShowDayPartPicture = sp.getBoolean("widget_show_day_part_" + appWidgetID, true);
            // The day-part setting defaults to true, so an unset widget gets the picture layout.
            if (isShowDayPartPicture) {
                updateViews = new RemoteViews(context.getPackageName(), R.layout.simple_widget_layout_with_pictures);
            } else {
                updateViews = new RemoteViews(context.getPackageName(), R.layout.simple_widget_layout);
            }

            SimpleWidgetPainter widgetPainter = new SimpleWidgetPainter(updateViews);

            String widgetTimeZoneText = sp.getString("widget_time_zone_" + appWidgetID, TimeZone.getDefault().getID());
            final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(widgetTimeZoneText));
            // For 21:40:15 this gives hours 9, hours24 21, minutes 40 and seconds 15, which
            // becomes 2415 seconds past the hour.
            final int hours = calendar.get(Calendar.HOUR);
            final int hours24 = calendar.get(Calendar.HOUR_OF_DAY);
            final int minutes = calendar.get(Calendar.MINUTE);
            final int seconds = calendar.get(Calendar.SECOND);

            int widget_id = sp.getInt("widget_id_" + appWidgetID,0);

            // Widgets with no stored id are not repainted.
            if(widget_id!=0){
                int widget_bg_color = sp.getInt("widget_bg_color_" + appWidgetID,0);
                int widget_text_color = sp.getInt("widget_text_color_" + appWidgetID,0);
                int widget_transparency = sp.getInt("widget_transparency_" + appWidgetID,0);
                boolean widget_show_day_part = sp.getBoolean("widget_show_day_part_" + appWidgetID,true);
                boolean widget_show_time_zone = sp.getBoolean("widget_show_time_zone_" + appWidgetID,false);
                String widgetTimeZoneTextTmp = "";
                if (widget_show_time_zone) {
                    widgetTimeZoneTextTmp = sp.getString("widget_time_zone_" + appWidgetID, TimeZone.getDefault().getID());
                }
                // This key joins the id without an underscore, unlike the other keys.
                int widgetDayPartTraditions = sp.getInt("widget_day_part_traditions" + appWidgetID, 0);

                // repainting the widget
                widgetPainter.repaint( hours,60*minutes +  seconds, widget_bg_color, widget_text_color,
                        widget_transparency, context, hours24, minutes, widget_show_day_part, widgetTimeZoneTextTmp,
                        widgetDayPartTraditions);


                // Putting the id in the action makes each widget's PendingIntent distinct while
                // the request code stays 0.
                Intent intent = new Intent(context, SimpleWidgetProvider.class);
                intent.setAction(ACTION_WIDGET_CLICKED + String.valueOf(appWidgetID));
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
                updateViews.setOnClickPendingIntent(R.id.simple_widget_layout, pendingIntent);

                // setting play button
                boolean playBtn = sp.getBoolean("widget_sound_" + appWidgetID, true);
                // retrieve current locale
                SharedPreferences prf = context.getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE);
                int currentLocaleId = prf.getInt("appLanguage", 0);
                Locale currentLocale = new Locale(context.getResources().getStringArray(R.array.locales)[currentLocaleId]);
                // Kept in a variable because the divider visibility below also depends on it.
                boolean playBtnShown = playBtn && Utils.isLanguageAvailable(currentLocale);
                if (playBtnShown) {
                    // setting speech synthesis
                    PendingIntent speakingPI = Utils.getSpeakPendingIntent(context, hours, minutes, appWidgetID);
                    updateViews.setOnClickPendingIntent(R.id.simple_time_playBtn, speakingPI);
                    updateViews.setViewVisibility(R.id.simple_time_playBtn, View.VISIBLE);
                } else {
                    updateViews.setViewVisibility(R.id.simple_time_playBtn, View.GONE);
                }
                // setting the view divider
                if (widget_show_day_part || widget_show_time_zone || playBtnShown) {
                    // Visible when the day part, the time zone or the play button is shown; with
                    // all three off the divider is GONE.
                    updateViews.setViewVisibility(R.id.simple_divider, View.VISIBLE);
                } else {
                    updateViews.setViewVisibility(R.id.simple_divider, View.GONE);
                }

                // Sends this widget's own views to the widget manager.
                appWidgetManager.updateAppWidget(appWidgetID, updateViews);

            }
        }
    }

    /**
     * Runs when the first simple widget is added.
     */
    @Override
    public void onEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE);
        // Applies the stored app language so resource strings resolve in it.
        Locale currentLocale = new Locale(context.getResources().getStringArray(R.array.locales)[prefs.getInt("appLanguage", 0)]);
        Locale.setDefault(currentLocale);
        Configuration config = new Configuration();
        config.locale = currentLocale;
        context.getResources().updateConfiguration(config, null);

        // Uses the application context because the alarm outlives this receiver call.
        final AppWidgetAlarm appWidgetAlarm = new AppWidgetAlarm(context.getApplicationContext(),
                AppWidgetAlarm.CALLER_SIMPLE);
        appWidgetAlarm.startAlarm();
        // set the boolean to true which indicates the widget is added to the home screen
        // commit() writes synchronously, so the flag is stored before this method returns.
        prefs.edit().putBoolean(SimpleWidgetProvider.WIDGET_PRESENT_LITERAL, true).commit();
        // Paints the widgets immediately instead of waiting for the first update broadcast.
        updateWidget(context);
    }

    /**
     * Runs when the last simple widget is removed.
     */
    @Override
    public void onDisabled(Context context) {
        // The alarm is stopped through an instance built with the same caller constant used in
        // onEnabled.
        AppWidgetAlarm appWidgetAlarm = new AppWidgetAlarm(context.getApplicationContext(), AppWidgetAlarm.CALLER_SIMPLE);
        appWidgetAlarm.stopAlarm();
        // set the boolean to false which indicates the widget is removed from the home screen
        SharedPreferences prefs = context.getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE);
        // commit() stores the cleared flag before this method returns.
        prefs.edit().putBoolean(SimpleWidgetProvider.WIDGET_PRESENT_LITERAL, false).commit();

    }
}
