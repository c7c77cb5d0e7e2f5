/*
 * Paints the grid with Russian grammar. repaint repeats the base class's flow instead of calling
 * it: it swaps in case variants of the minute words, names the next hour for every slot after the
 * hour mark, and picks an o'clock word form by hour, hiding the word when the shown hour is one.
 * It stores the seconds in secondsValue before any paintHours call, because the overridden
 * paintHours picks the hour word's form from that field, which its signature cannot carry. Texts
 * changed here are restored by clearViews on the next call.
 */
package com.velreren.android.wordclock.clockPainter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

import com.velreren.android.wordclock.R;

/**
 * Painter of clock to Russian skin
 *
 */
public class RussianClockPainter extends ClockPainter {

    /**
     * Own copies of the root view and preferences, which the base class keeps private, needed
     * because this override paints the background itself.
     */
    private SharedPreferences preferences;
    private View rootView;
    // seconds of the current repaint, used by paintHours to choose the grammatical case
    private int secondsValue;

    public RussianClockPainter(Activity activity, View rootView) {
        super(activity, rootView);
        this.rootView = rootView;
        // Opens the same preferences file as the base class, so both read the same settings.
        preferences = activity.getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE);
    }

    @Override
    public void repaint(int hours, int seconds, int hour24, int minutesValue) {
        // As in the base class, a stored "none" stands for black, and for white text.
        String bgColor = preferences.getString("BgColor", "#000000");
        if ("none".equals(bgColor)) {
            bgColor = "#000000";
        }
        int bgColorId = Color.parseColor(bgColor);
        rootView.setBackgroundColor(bgColorId);

        String color = preferences.getString("TextColor", "#FFFFFF");
        if ("none".equals(color)) {
            color = "#FFFFFF";
        }
        colorId = Color.parseColor(color);

        // Must be set before clearViews and every paintHours call below. The base repaint never
        // sets it, so hour forms would use a stale value if it were skipped.
        secondsValue = seconds;
        clearViews();

        // set on some elements
        itis.setTextColor(colorId);

        // Set appropriate strings into the views
        if (seconds > 150) {
            // Same 300-second slots as the base class, but the past phrases also name hours + 1.
            // Example: hours 3 with seconds 1200 (20:00) lights twenty, minutes, past and four.
            if (seconds < 450) {
                // five past
                fiveTop.setText(R.string.time_five_case_1);
                // The minute word's text is replaced by a case variant before it is lit;
                // clearViews puts the default back on the next call.
                fiveTop.setTextColor(colorId);
                minutes.setTextColor(colorId);
                past.setTextColor(colorId);
                paintHours(hours + 1, colorId);
            } else if (seconds < 750) {
                // ten past
                tenTop.setText(R.string.time_ten_case_1);
                tenTop.setTextColor(colorId);
                minutes.setTextColor(colorId);
                past.setTextColor(colorId);
                paintHours(hours + 1, colorId);
            } else if (seconds < 1050) {
                // quarter past
                quarter.setText(R.string.time_quarter);
                quarter.setTextColor(colorId);
                past.setTextColor(colorId);
                paintHours(hours + 1, colorId);
            } else if (seconds < 1350) {
                // twenty past
                twenty.setText(R.string.time_twenty);
                twenty.setTextColor(colorId);
                minutes.setTextColor(colorId);
                past.setTextColor(colorId);
                paintHours(hours + 1, colorId);
            } else if (seconds < 1650) {
                // twenty five past
                twenty.setText(R.string.time_twenty);
                fiveTop.setText(R.string.time_five_case_1);
                twenty.setTextColor(colorId);
                fiveTop.setTextColor(colorId);
                minutes.setTextColor(colorId);
                past.setTextColor(colorId);
                paintHours(hours + 1, colorId);
            } else if (seconds < 1950) {
                // half past
                half.setTextColor(colorId);
                past.setTextColor(colorId);
                paintHours(hours + 1, colorId);
            } else if (seconds < 2250) {
                // twenty five to
                twenty.setText(R.string.time_twenty_case_1);
                // Before the hour, twenty takes its case_1 form, and fiveTop reads time_five_top.
                fiveTop.setText(R.string.time_five_top);
                twenty.setTextColor(colorId);
                fiveTop.setTextColor(colorId);
                minutes.setTextColor(colorId);
                to.setTextColor(colorId);
                paintHours(hours + 1, colorId);
            } else if (seconds < 2550) {
                // twenty to
                twenty.setText(R.string.time_twenty_case_1);
                twenty.setTextColor(colorId);
                minutes.setTextColor(colorId);
                to.setTextColor(colorId);
                paintHours(hours + 1, colorId);
            } else if (seconds < 2850) {
                // quarter to
                quarter.setText(R.string.time_quarter_case_1);
                quarter.setTextColor(colorId);
                to.setTextColor(colorId);
                paintHours(hours + 1, colorId);
            } else if (seconds < 3150) {
                // ten to
                tenTop.setText(R.string.time_ten_top);
                tenTop.setTextColor(colorId);
                minutes.setTextColor(colorId);
                to.setTextColor(colorId);
                paintHours(hours + 1, colorId);
            } else if (seconds < 3450) {
                // five to
                fiveTop.setText(R.string.time_five_top);
                fiveTop.setTextColor(colorId);
                minutes.setTextColor(colorId);
                to.setTextColor(colorId);
                paintHours(hours + 1, colorId);
            } else {
                // From 57:30 on, hours 0 or 12 hide the word, just as one o'clock does below. With
                // hours 12, paintHours receives 13 and lights no hour word.
                if (hours == 0 || hours == 12) {
                    oclock.setVisibility(View.GONE);
                } else {
                    oclock.setVisibility(View.VISIBLE);
                }
                paintHours(hours + 1, colorId);
                oclock.setTextColor(colorId);
            }
        } else {
            // On the hour mark, the word is hidden only at one o'clock.
            if (hours == 1) {
                oclock.setVisibility(View.GONE);
            } else {
                oclock.setVisibility(View.VISIBLE);
            }
            paintHours(hours, colorId);
            oclock.setTextColor(colorId);
        }
        // The "o'clock" word takes one form for hours 1 to 4 and another for the rest.
        if ((seconds < 3450 && hours < 5 && hours != 0) ||
                (seconds >= 3450 && hours + 1 < 5)) {
            // Example: hours 3 with seconds 100 gives time_oclock; hours 4 with seconds 3500
            // counts to 5 and gives time_oclock_case_1; hours 0 before 57:30 also gives case_1.
            // The form is set on every call, even when oclock stays dimmed.
            oclock.setText(R.string.time_oclock);
        } else {
            oclock.setText(R.string.time_oclock_case_1);
        }
        paintInfoBlock(hour24, minutesValue);
    }

    @Override
    public void paintHours(int hours, int colorId) {
        // True only for 150 < seconds < 1950, the slots from five past to half past. The hour mark
        // itself (seconds up to 150) and everything from 1950 on use the _case_1 forms. Example:
        // hour 3 with seconds 600 shows time_three, but with seconds 100 it shows
        // time_three_case_1.
        boolean lessThenHalfHour = false;
        if (secondsValue > 150 && secondsValue < 1950) {
            lessThenHalfHour = true;
        }
        // Folds 0 and 12 together and ignores other values, as the base version does, but each
        // case sets the text form before lighting the word.
        switch (hours) {
            case 0:
            case 12:
                if (lessThenHalfHour) {
                    twelve.setText(R.string.time_twelve);
                } else {
                    twelve.setText(R.string.time_twelve_case_1);
                }
                twelve.setTextColor(colorId);
                break;
            case 1:
                if (lessThenHalfHour) {
                    one.setText(R.string.time_one);
                } else {
                    one.setText(R.string.time_one_case_1);
                }
                one.setTextColor(colorId);
                break;
            case 2:
                if (lessThenHalfHour) {
                    two.setText(R.string.time_two);
                } else {
                    two.setText(R.string.time_two_case_1);
                }
                two.setTextColor(colorId);
                break;
            case 3:
                if (lessThenHalfHour) {
                    three.setText(R.string.time_three);
                } else {
                    three.setText(R.string.time_three_case_1);
                }
                three.setTextColor(colorId);
                break;
            case 4:
                if (lessThenHalfHour) {
                    four.setText(R.string.time_four);
                } else {
                    four.setText(R.string.time_four_case_1);
                }
                four.setTextColor(colorId);
                break;
            case 5:
                if (lessThenHalfHour) {
                    fiveBottom.setText(R.string.time_five);
                } else {
                    fiveBottom.setText(R.string.time_five_case_1);
                }
                fiveBottom.setTextColor(colorId);
                break;
            case 6:
                if (lessThenHalfHour) {
                    six.setText(R.string.time_six);
                } else {
                    six.setText(R.string.time_six_case_1);
                }
                six.setTextColor(colorId);
                break;
            case 7:
                if (lessThenHalfHour) {
                    seven.setText(R.string.time_seven);
                } else {
                    seven.setText(R.string.time_seven_case_1);
                }
                seven.setTextColor(colorId);
                break;
            case 8:
                if (lessThenHalfHour) {
                    eight.setText(R.string.time_eight);
                } else {
                    eight.setText(R.string.time_eight_case_1);
                }
                eight.setTextColor(colorId);
                break;
            case 9:
                if (lessThenHalfHour) {
                    nine.setText(R.string.time_nine);
                } else {
                    nine.setText(R.string.time_nine_case_1);
                }
                nine.setTextColor(colorId);
                break;
            case 10:
                if (lessThenHalfHour) {
                    tenBottom.setText(R.string.time_ten);
                } else {
                    tenBottom.setText(R.string.time_ten_case_1);
                }
                tenBottom.setTextColor(colorId);
                break;
            case 11:
                if (lessThenHalfHour) {
                    eleven.setText(R.string.time_eleven);
                } else {
                    eleven.setText(R.string.time_eleven_case_1);
                }
                eleven.setTextColor(colorId);
                break;
            default:
                break;
        }
    }
}
