/*
 * Adjusts the base painting for Spanish: after the base repaint has reset and lit the words, it
 * hides the o'clock word, lights the article, and picks one of two texts for the it-is word and
 * for the article from the hour and the position within it.
 */
package com.velreren.android.wordclock.widgets.widgetPainter;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.velreren.android.wordclock.R;

public class SpanishWidgetPainter extends WidgetPainter {

    public SpanishWidgetPainter(RemoteViews updateViews) {
        super(updateViews);
    }

    @Override
    public void repaint (int hours, int seconds, int backgroundColor, int textColor, int backgroundTransparency, Context context, int hour24, int minutes, boolean enableDayPart, String timeZoneId, int dayPartTradition){
        super.repaint(hours, seconds, backgroundColor, textColor, backgroundTransparency, context, hour24, minutes, enableDayPart, timeZoneId, dayPartTradition);

        // Runs after super because the base clearViews makes time_oclock visible again on every
        // repaint, and it also dims the article that the next line lights.
        getUpdateViews().setViewVisibility(R.id.time_oclock, View.GONE);
        getUpdateViews().setTextColor(R.id.time_article, context.getResources().getColor(textColor));

        // Singular form when the displayed hour is one o'clock
        if (seconds < 150 && hours == 1 || seconds >= 3450 && (hours == 12 || hours == 0)){
            getUpdateViews().setTextViewText(R.id.time_it_is, context.getString(R.string.time_it_is));
        } else {
            getUpdateViews().setTextViewText(R.id.time_it_is, context.getString(R.string.time_it_is_case_1));
        }

        // Article form 1 covers one as the current hour before the half hour (hours 1, seconds
        // 1000) and one as the next hour after it (hours 0, seconds 2000); anything else gets form
        // 2.
        if (seconds < 1950 && hours == 1 || seconds > 1950 && hours == 0){
            getUpdateViews().setTextViewText(R.id.time_article, context.getString(R.string.time_article_case_1));
        } else {
            getUpdateViews().setTextViewText(R.id.time_article, context.getString(R.string.time_article_case_2));
        }
    }
}
