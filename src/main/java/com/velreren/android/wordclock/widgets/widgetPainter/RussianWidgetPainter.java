package com.velreren.android.wordclock.widgets.widgetPainter;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.velreren.android.wordclock.R;

/**
 * Russian layout: the minutes count toward the next hour ("пять минут третьего", "без пяти три"),
 * the hour word takes its genitive form before the half hour and its nominative form after it,
 * and the "o'clock" word agrees with the hour or is hidden at one o'clock.
 */
public class RussianWidgetPainter extends WidgetPainter {

    /**
     * Indexed by hours 0 to 12. Slots 0 and 12 both hold twelve, so both the raw 0 to 11 hour and
     * hours % 12 + 1 (1 to 12) find a slot.
     */
    private static final int[] HOUR_VIEWS = {R.id.time_twelve, R.id.time_one, R.id.time_two,
            R.id.time_three, R.id.time_four, R.id.time_five_bottom, R.id.time_six, R.id.time_seven,
            R.id.time_eight, R.id.time_nine, R.id.time_ten_bottom, R.id.time_eleven, R.id.time_twelve};
    /**
     * The three arrays must keep the same length and order, as one index reads them together.
     */
    private static final int[] HOURS_GENITIVE = {R.string.time_twelve, R.string.time_one,
            R.string.time_two, R.string.time_three, R.string.time_four, R.string.time_five,
            R.string.time_six, R.string.time_seven, R.string.time_eight, R.string.time_nine,
            R.string.time_ten, R.string.time_eleven, R.string.time_twelve};
    private static final int[] HOURS_NOMINATIVE = {R.string.time_twelve_case_1,
            R.string.time_one_case_1, R.string.time_two_case_1, R.string.time_three_case_1,
            R.string.time_four_case_1, R.string.time_five_case_1, R.string.time_six_case_1,
            R.string.time_seven_case_1, R.string.time_eight_case_1, R.string.time_nine_case_1,
            R.string.time_ten_case_1, R.string.time_eleven_case_1, R.string.time_twelve_case_1};

    public RussianWidgetPainter(RemoteViews updateViews) {
        super(updateViews);
    }

    /**
     * The base repaint draws the background and the info lines; the words are then cleared and
     * lit again the Russian way.
     */
    @Override
    public void repaint(int hours, int seconds, int backgroundColor, int textColor, int backgroundTransparency, Context context, int hour24, int minutes, boolean enableDayPart, String timeZoneId, int dayPartTradition) {
        super.repaint(hours, seconds, backgroundColor, textColor, backgroundTransparency, context, hour24, minutes, enableDayPart, timeZoneId, dayPartTradition);
        int color = context.getResources().getColor(textColor);
        // Clears every word the base repaint lit, so only the Russian words chosen below stay lit.
        clearViews(context);

        // Up to 150 s (2:30) is the round hour; each later band spans five minutes around a mark,
        // e.g. 450 to 749 s reads as ten past.
        if (seconds > 150) {
            if (seconds < 450) {
                // five past
                setText(context, R.id.time_five_top, R.string.time_five_case_1);
                light(color, R.id.time_five_top, R.id.time_minutes, R.id.time_past);
            } else if (seconds < 750) {
                // ten past
                setText(context, R.id.time_ten_top, R.string.time_ten_case_1);
                light(color, R.id.time_ten_top, R.id.time_minutes, R.id.time_past);
            } else if (seconds < 1050) {
                // quarter past
                light(color, R.id.time_quarter, R.id.time_past);
            } else if (seconds < 1350) {
                // twenty past
                light(color, R.id.time_twenty, R.id.time_minutes, R.id.time_past);
            } else if (seconds < 1650) {
                // twenty five past
                setText(context, R.id.time_five_top, R.string.time_five_case_1);
                light(color, R.id.time_twenty, R.id.time_five_top, R.id.time_minutes, R.id.time_past);
            } else if (seconds < 1950) {
                // half past
                light(color, R.id.time_half, R.id.time_past);
            } else if (seconds < 2250) {
                // twenty five to
                setText(context, R.id.time_twenty, R.string.time_twenty_case_1);
                // The views keep texts from earlier repaints, so each branch sets the form of
                // every word it lights.
                setText(context, R.id.time_five_top, R.string.time_five_top);
                light(color, R.id.time_twenty, R.id.time_five_top, R.id.time_minutes, R.id.time_to);
            } else if (seconds < 2550) {
                // twenty to
                setText(context, R.id.time_twenty, R.string.time_twenty_case_1);
                light(color, R.id.time_twenty, R.id.time_minutes, R.id.time_to);
            } else if (seconds < 2850) {
                // quarter to
                setText(context, R.id.time_quarter, R.string.time_quarter_case_1);
                light(color, R.id.time_quarter, R.id.time_to);
            } else if (seconds < 3150) {
                // ten to
                setText(context, R.id.time_ten_top, R.string.time_ten_top);
                light(color, R.id.time_ten_top, R.id.time_minutes, R.id.time_to);
            } else if (seconds < 3450) {
                // five to
                setText(context, R.id.time_five_top, R.string.time_five_top);
                light(color, R.id.time_five_top, R.id.time_minutes, R.id.time_to);
            } else {
                // At the round-up to one o'clock the "o'clock" word is hidden.
                if (hours == 0 || hours == 12) {
                    getUpdateViews().setViewVisibility(R.id.time_oclock, View.GONE);
                }
                light(color, R.id.time_oclock);
            }
            // Counts toward the next hour: at 2:20 hours is 2, so index 3 in its genitive form;
            // from 1950 s (32:30) the nominative form follows "без".
            paintRussianHours(hours % 12 + 1, seconds < 1950, color, context);
        } else {
            // Exactly at one o'clock the "o'clock" word is hidden as well.
            if (hours == 1) {
                getUpdateViews().setViewVisibility(R.id.time_oclock, View.GONE);
            }
            // Round hour: the current hour in the nominative; hour 0 uses slot 0, which also holds
            // twelve.
            paintRussianHours(hours, false, color, context);
            light(color, R.id.time_oclock);
        }
        // The "o'clock" word takes one form for hours 1 to 4 and another for the rest.
        if ((seconds < 3450 && hours < 5 && hours != 0) || (seconds >= 3450 && hours + 1 < 5)) {
            setText(context, R.id.time_oclock, R.string.time_oclock);
        } else {
            setText(context, R.id.time_oclock, R.string.time_oclock_case_1);
        }
    }

    /**
     * Lights the word of an hour from 0 to 12 in its genitive form ("третьего") or its nominative
     * one ("три").
     */
    private void paintRussianHours(int hours, boolean genitive, int color, Context context) {
        // hours must be 0 to 12, or the array lookups throw.
        setText(context, HOUR_VIEWS[hours], genitive ? HOURS_GENITIVE[hours] : HOURS_NOMINATIVE[hours]);
        light(color, HOUR_VIEWS[hours]);
    }

    private void setText(Context context, int viewId, int stringId) {
        getUpdateViews().setTextViewText(viewId, context.getString(stringId));
    }

    private void light(int color, int... viewIds) {
        for (int viewId : viewIds) {
            getUpdateViews().setTextColor(viewId, color);
        }
    }
}
