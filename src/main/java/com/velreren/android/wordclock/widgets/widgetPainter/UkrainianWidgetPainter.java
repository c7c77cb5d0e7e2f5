/*
 * Adjusts the base painting for Ukrainian, where each hour word has three alternative texts chosen
 * by the phrase it sits in. repaint lets the base class reset and light the minute and hour words
 * first, then rewrites the text of the lit hour view with one of those forms through
 * paintUkrHours, and in the half-hour band moves the lit hour forward by one. clearViews extends
 * the base reset so the top-row ten and five minute views get their own strings. Because the base
 * repaint calls clearViews before lighting, that reset runs before the form texts are applied.
 */
package com.velreren.android.wordclock.widgets.widgetPainter;

import android.content.Context;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.velreren.android.wordclock.R;

public class UkrainianWidgetPainter extends WidgetPainter {

    public UkrainianWidgetPainter(RemoteViews updateViews) {
        super(updateViews);
    }

    /**
     * Must call super first: the base repaint runs clearViews and does all colouring, and the text
     * changes below would be overwritten if they ran earlier.
     */
    @Override
    public void repaint(int hours, int seconds, int backgroundColor, int textColor, int backgroundTransparency, Context context, int hour24, int minutes, boolean enableDayPart, String timeZoneId, int dayPartTradition) {
        super.repaint(hours, seconds, backgroundColor, textColor, backgroundTransparency, context, hour24, minutes, enableDayPart, timeZoneId, dayPartTradition);

        // Same 300-second bands as the base repaint: the current hour gets form 1 from 151 to 1649
        // seconds, the half-hour band gets form 2 on the next hour, 1950 to 3449 gets form 3 on
        // the next hour, and the top of either hour gets form 0, which matches no case in
        // paintUkrHours and keeps the text clearViews set. Example: hours 4, seconds 600 writes
        // time_four_case_1 into time_four; hours 4, seconds 2400 writes time_five_case_3 into
        // time_five_bottom.
        if (seconds > 150) {
            if (seconds < 450) {
                paintUkrHours(hours, 1, context);
            } else if (seconds < 750) {
                paintUkrHours(hours, 1, context);
            } else if (seconds < 1050) {
                paintUkrHours(hours, 1, context);
            } else if (seconds < 1350) {
                paintUkrHours(hours, 1, context);
            } else if (seconds < 1650) {
                paintUkrHours(hours, 1, context);
            } else if (seconds < 1950) {
                // Half past is phrased against the next hour here, so the past word takes its
                // alternate text while time_half and time_past stay lit from the base repaint.
                getUpdateViews().setTextViewText(R.id.time_past, context.getString(R.string.time_past_case_1));

                // The base repaint lit the current hour for this band; every hour view paintHours
                // can light is dimmed again before the next hour is lit, otherwise two hour words
                // would show.
                int blur = Color.parseColor(TEXT_OFF_COLOR);

                getUpdateViews().setTextColor(R.id.time_twelve, blur);
                getUpdateViews().setTextColor(R.id.time_one, blur);
                getUpdateViews().setTextColor(R.id.time_two, blur);
                getUpdateViews().setTextColor(R.id.time_three, blur);
                getUpdateViews().setTextColor(R.id.time_four, blur);
                getUpdateViews().setTextColor(R.id.time_five_bottom, blur);
                getUpdateViews().setTextColor(R.id.time_six, blur);
                getUpdateViews().setTextColor(R.id.time_seven, blur);
                getUpdateViews().setTextColor(R.id.time_eight, blur);
                getUpdateViews().setTextColor(R.id.time_nine, blur);
                getUpdateViews().setTextColor(R.id.time_ten_bottom, blur);
                getUpdateViews().setTextColor(R.id.time_eleven, blur);

                // hours 12 becomes 13, which paintHours and paintUkrHours both map to time_one.
                paintHours(hours + 1, context.getResources().getColor(textColor));

                // Example: hours 4, seconds 1800 dims time_four, lights time_five_bottom and gives
                // it time_five_case_2.
                paintUkrHours(hours + 1, 2, context);

            } else if (seconds < 2250) {
                // From 1950 seconds the base repaint already lit hours + 1, so only that view's
                // text changes here.
                paintUkrHours(hours + 1, 3, context);
            } else if (seconds < 2550) {
                paintUkrHours(hours + 1, 3, context);
            } else if (seconds < 2850) {
                paintUkrHours(hours + 1, 3, context);
            } else if (seconds < 3150) {
                paintUkrHours(hours + 1, 3, context);
            } else if (seconds < 3450) {
                paintUkrHours(hours + 1, 3, context);
            } else {
                // Seconds 3450 and up: the base repaint lit the next hour and o'clock; form 0
                // leaves the hour's default text.
                paintUkrHours(hours + 1, 0, context);
            }
        } else {
            // Up to and including 150 seconds: current hour with o'clock, default text.
            paintUkrHours(hours, 0, context);
        }
    }

    /**
     * Sets only the text of one hour view; colours are left to paintHours. Hours 0 and 12 share
     * time_twelve, 13 (the hour after 12) is time_one, and any other hour or a form outside 1..3
     * changes nothing.
     */
    public void paintUkrHours(int hours, int hoursForm, Context context) {
        // The outer switch picks the hour view and the inner switch picks the string resource
        // whose case number equals hoursForm; the views are the same ones paintHours lights for
        // each hour.
        switch (hours) {
            case 0:
            case 12:
                switch (hoursForm) {
                    case 1:
                        getUpdateViews().setTextViewText(R.id.time_twelve, context.getString(R.string.time_twelve_case_1));
                        break;
                    case 2:
                        getUpdateViews().setTextViewText(R.id.time_twelve, context.getString(R.string.time_twelve_case_2));
                        break;
                    case 3:
                        getUpdateViews().setTextViewText(R.id.time_twelve, context.getString(R.string.time_twelve_case_3));
                        break;
                }
                break;
            case 1:
            case 13:
                switch (hoursForm) {
                    case 1:
                        getUpdateViews().setTextViewText(R.id.time_one, context.getString(R.string.time_one_case_1));
                        break;
                    case 2:
                        getUpdateViews().setTextViewText(R.id.time_one, context.getString(R.string.time_one_case_2));
                        break;
                    case 3:
                        getUpdateViews().setTextViewText(R.id.time_one, context.getString(R.string.time_one_case_3));
                        break;
                }
                break;
            case 2:
                switch (hoursForm) {
                    case 1:
                        getUpdateViews().setTextViewText(R.id.time_two, context.getString(R.string.time_two_case_1));
                        break;
                    case 2:
                        getUpdateViews().setTextViewText(R.id.time_two, context.getString(R.string.time_two_case_2));
                        break;
                    case 3:
                        getUpdateViews().setTextViewText(R.id.time_two, context.getString(R.string.time_two_case_3));
                        break;
                }
                break;
            case 3:
                switch (hoursForm) {
                    case 1:
                        getUpdateViews().setTextViewText(R.id.time_three, context.getString(R.string.time_three_case_1));
                        break;
                    case 2:
                        getUpdateViews().setTextViewText(R.id.time_three, context.getString(R.string.time_three_case_2));
                        break;
                    case 3:
                        getUpdateViews().setTextViewText(R.id.time_three, context.getString(R.string.time_three_case_3));
                        break;
                }
                break;
            case 4:
                switch (hoursForm) {
                    case 1:
                        getUpdateViews().setTextViewText(R.id.time_four, context.getString(R.string.time_four_case_1));
                        break;
                    case 2:
                        getUpdateViews().setTextViewText(R.id.time_four, context.getString(R.string.time_four_case_2));
                        break;
                    case 3:
                        getUpdateViews().setTextViewText(R.id.time_four, context.getString(R.string.time_four_case_3));
                        break;
                }
                break;
            case 5:
                switch (hoursForm) {
                    case 1:
                        // Five and ten write to the bottom views; the top-row time_five_top and
                        // time_ten_top are minute words that the base repaint colours separately.
                        getUpdateViews().setTextViewText(R.id.time_five_bottom, context.getString(R.string.time_five_case_1));
                        break;
                    case 2:
                        getUpdateViews().setTextViewText(R.id.time_five_bottom, context.getString(R.string.time_five_case_2));
                        break;
                    case 3:
                        getUpdateViews().setTextViewText(R.id.time_five_bottom, context.getString(R.string.time_five_case_3));
                        break;
                }
                break;
            case 6:
                switch (hoursForm) {
                    case 1:
                        getUpdateViews().setTextViewText(R.id.time_six, context.getString(R.string.time_six_case_1));
                        break;
                    case 2:
                        getUpdateViews().setTextViewText(R.id.time_six, context.getString(R.string.time_six_case_2));
                        break;
                    case 3:
                        getUpdateViews().setTextViewText(R.id.time_six, context.getString(R.string.time_six_case_3));
                        break;
                }
                break;
            case 7:
                switch (hoursForm) {
                    case 1:
                        getUpdateViews().setTextViewText(R.id.time_seven, context.getString(R.string.time_seven_case_1));
                        break;
                    case 2:
                        getUpdateViews().setTextViewText(R.id.time_seven, context.getString(R.string.time_seven_case_2));
                        break;
                    case 3:
                        getUpdateViews().setTextViewText(R.id.time_seven, context.getString(R.string.time_seven_case_3));
                        break;
                }
                break;
            case 8:
                switch (hoursForm) {
                    case 1:
                        getUpdateViews().setTextViewText(R.id.time_eight, context.getString(R.string.time_eight_case_1));
                        break;
                    case 2:
                        getUpdateViews().setTextViewText(R.id.time_eight, context.getString(R.string.time_eight_case_2));
                        break;
                    case 3:
                        getUpdateViews().setTextViewText(R.id.time_eight, context.getString(R.string.time_eight_case_3));
                        break;
                }
                break;
            case 9:
                switch (hoursForm) {
                    case 1:
                        getUpdateViews().setTextViewText(R.id.time_nine, context.getString(R.string.time_nine_case_1));
                        break;
                    case 2:
                        getUpdateViews().setTextViewText(R.id.time_nine, context.getString(R.string.time_nine_case_2));
                        break;
                    case 3:
                        getUpdateViews().setTextViewText(R.id.time_nine, context.getString(R.string.time_nine_case_3));
                        break;
                }
                break;
            case 10:
                switch (hoursForm) {
                    case 1:
                        getUpdateViews().setTextViewText(R.id.time_ten_bottom, context.getString(R.string.time_ten_case_1));
                        break;
                    case 2:
                        getUpdateViews().setTextViewText(R.id.time_ten_bottom, context.getString(R.string.time_ten_case_2));
                        break;
                    case 3:
                        getUpdateViews().setTextViewText(R.id.time_ten_bottom, context.getString(R.string.time_ten_case_3));
                        break;
                }
                break;
            case 11:
                switch (hoursForm) {
                    case 1:
                        getUpdateViews().setTextViewText(R.id.time_eleven, context.getString(R.string.time_eleven_case_1));
                        break;
                    case 2:
                        getUpdateViews().setTextViewText(R.id.time_eleven, context.getString(R.string.time_eleven_case_2));
                        break;
                    case 3:
                        getUpdateViews().setTextViewText(R.id.time_eleven, context.getString(R.string.time_eleven_case_3));
                        break;
                }
                break;
            // Hours outside 0..13 land here; repaint only passes hours or hours + 1, so with hours
            // on the 0..12 dial the value stays in range.
            default:
        }
    }

    /**
     * Runs inside every base repaint before any lighting; super restores all texts and dims all
     * words, then the two top-row minute views are switched from the time_ten and time_five
     * strings shared with the hour row to their own resources.
     */
    @Override
    public void clearViews(Context context){
        super.clearViews(context);

        getUpdateViews().setTextViewText(R.id.time_ten_top, context.getString(R.string.time_ten_top));
        getUpdateViews().setTextViewText(R.id.time_five_top, context.getString(R.string.time_five_top));
    }
}
