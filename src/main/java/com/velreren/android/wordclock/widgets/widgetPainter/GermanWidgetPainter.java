package com.velreren.android.wordclock.widgets.widgetPainter;

import android.content.Context;
import android.widget.RemoteViews;

import com.velreren.android.wordclock.R;

/**
 * German layout on top of the base word clock: "ein Uhr" at one o'clock, and the bands around the
 * half hour counted toward the next hour ("fünf vor halb", "halb", "fünf nach halb").
 */
public class GermanWidgetPainter extends WidgetPainter {

    public GermanWidgetPainter(RemoteViews updateViews) {
        super(updateViews);
    }

    @Override
    public void repaint(int hours, int seconds, int backgroundColor, int textColor, int backgroundTransparency, Context context, int hour24, int minutes, boolean enableDayPart, String timeZoneId, int dayPartTradition) {
        super.repaint(hours, seconds, backgroundColor, textColor, backgroundTransparency, context, hour24, minutes, enableDayPart, timeZoneId, dayPartTradition);
        // textColor is a color resource id, resolved here to the color value.
        int color = context.getResources().getColor(textColor);

        // "ein Uhr" from 1:00 until just before 1:02:30 (150 s), and at 12:57:30 or 0:57:30 (3450
        // s) and later, where the clock rounds up to one.
        if (hours == 1 && seconds < 150 || (hours == 0 || hours == 12) && seconds >= 3450) {
            getUpdateViews().setTextViewText(R.id.time_one, context.getString(R.string.time_one_case_1));
        } else if (seconds > 1350 && seconds < 1650) {
            // fünf vor halb
            clearViews(context);
            getUpdateViews().setTextColor(R.id.time_five_top, color);
            getUpdateViews().setTextColor(R.id.time_to, color);
            getUpdateViews().setTextColor(R.id.time_half, color);
            paintHours(hours + 1, color);
        } else if (seconds >= 1650 && seconds < 1950) {
            // halb
            clearViews(context);
            getUpdateViews().setTextColor(R.id.time_half, color);
            paintHours(hours + 1, color);
        } else if (seconds > 1950 && seconds < 2250) {
            // fünf nach halb
            clearViews(context);
            getUpdateViews().setTextColor(R.id.time_five_top, color);
            getUpdateViews().setTextColor(R.id.time_past, color);
            getUpdateViews().setTextColor(R.id.time_half, color);
            paintHours(hours + 1, color);
        }
    }
}
