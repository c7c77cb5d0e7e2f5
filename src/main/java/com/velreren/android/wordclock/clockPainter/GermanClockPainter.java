/*
 * Adapts the base result to German phrasing. The base class paints first; then, for one o'clock,
 * the text of the one word is swapped for its variant. Between about 22:30 and 37:30, the grid is
 * cleared instead and the slot is repainted relative to the half of the next hour.
 */
package com.velreren.android.wordclock.clockPainter;

import android.app.Activity;
import android.view.View;

import com.velreren.android.wordclock.R;

/**
 * Painter of the clock to German skin
 *
 */
public class GermanClockPainter extends ClockPainter {

    public GermanClockPainter(Activity activity, View rootView) {
        super(activity, rootView);
    }

    @Override
    public void repaint(final int hours, final int seconds, final int hour24, final int minutes) {
        super.repaint(hours, seconds, hour24, minutes);
        // && binds tighter than ||, so this matches one o'clock exactly (seconds under 150) or
        // hours 0 from 57:30 on, when the next hour is one.
        if (hours == 1 && seconds < 150 || hours + 1 == 1 && seconds >= 3450) {
            one.setText(activity.getString(R.string.time_one_case_1));
        } else if (seconds > 1350 && seconds < 1650) {
                // fünf vor halb
                clearViews();
                // clearViews leaves itis lit, so only these words need relighting. Example: hours
                // 3 with seconds 1500 lights five, to, half and four.
                fiveTop.setTextColor(colorId);
                to.setTextColor(colorId);
                half.setTextColor(colorId);
                paintHours(hours + 1, colorId);
        } else if (seconds >= 1650 && seconds < 1950) {
            // halb
            clearViews();
            half.setTextColor(colorId);
            // Halb also names the next hour: hours 3 lights four.
            paintHours(hours + 1, colorId);
        } else if (seconds > 1950 && seconds < 2250) {
            // fünf nach halb
            clearViews();
            fiveTop.setTextColor(colorId);
            past.setTextColor(colorId);
            half.setTextColor(colorId);
            paintHours(hours + 1, colorId);
        }
    }
}
