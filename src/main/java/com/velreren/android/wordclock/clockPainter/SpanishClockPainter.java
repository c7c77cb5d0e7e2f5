/*
 * Adds Spanish grammar on top of the base painting. repaint lets the base class light the words,
 * then hides the o'clock word, picks the form of "it is" that matches a shown hour of one, and
 * sets and colours the article placed before the hour.
 */
package com.velreren.android.wordclock.clockPainter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.velreren.android.wordclock.R;

/**
 * Painter of clock on Spanish language with some grammatical specifics
 *
 */
public class SpanishClockPainter extends ClockPainter {

    public final TextView article;

    public SpanishClockPainter(Activity activity, View rootView) {
        super(activity, rootView);
        // Null when the layout has no time_article view; repaint checks for this.
        article = (TextView) rootView.findViewById(R.id.time_article);
    }

    @Override
    public void repaint(int hours, int seconds, int hour24, int minutes) {
        super.repaint(hours, seconds, hour24, minutes);
        // Hidden after every paint; the clearViews call in the next base repaint makes it visible
        // again before this line runs.
        oclock.setVisibility(View.GONE);
        // The time_it_is form is used at one o'clock and, from 57:30 on, when the hour rolls to
        // one (hours 12 or 0). Every other time, including the slots past one, gets case_1.
        if (seconds < 150 && hours == 1) {
            itis.setText(R.string.time_it_is);
        } else if (seconds >= 3450 && (hours == 12 || hours == 0)) {
            itis.setText(R.string.time_it_is);
        } else {
            itis.setText(R.string.time_it_is_case_1);
        }

        // Article before the hour, which differs when the displayed hour is one
        if (article != null) {
            article.setTextColor(colorId);
            // Example: hours 1 with seconds 1000 uses case_1, as does hours 0 after 32:30, when
            // the next hour, one, is painted.
            if ((seconds < 1950 && hours == 1) || (seconds > 1950 && hours == 0)) {
                article.setText(R.string.time_article_case_1);
            } else {
                article.setText(R.string.time_article_case_2);
            }
        }
    }
}
