/*
 * Turns a time, given as a 12-hour hour, the seconds into the hour and a 24-hour value, into a lit
 * word grid. repaint reads the background and text colours from the "WorldClockSettings"
 * preferences and calls clearViews to give every word its default text and dim colour. It then
 * lights "it is", the minute words for the five-minute slot and, through paintHours, the hour
 * word, and ends with paintInfoBlock, which shows or hides the day-part and time-zone lines. The
 * colorId field carries the chosen text colour from repaint to paintInfoBlock and to subclasses,
 * which call or mirror repaint and then adjust texts or highlights. ClockRefreshListener is a
 * one-method callback for redrawing the whole clock.
 */
package com.velreren.android.wordclock.clockPainter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.velreren.android.wordclock.R;
import com.velreren.android.wordclock.Utils;

import java.util.TimeZone;

/**
 * This is a class, which is changing clock skin in respect of current time.
 * It highlights the textViews, which are representing time, and dims the rest.
 * If you would like to provide some animation to your clock - please override {@link ClockPainter#repaint(int, int, int, int)}
 *
 */
public class ClockPainter {

    /** color of inactive text */
    public static final String TEXT_OFF_COLOR = "#60645c";

    /** reference to textViews, which are representing time. */
    public final TextView itis, half, tenTop, quarter, twenty, fiveTop, minutes, to, past, one, three, two,
            four, fiveBottom, six, seven, eight, nine, tenBottom, eleven, twelve, oclock;

    /** current textColor should be kept as member field and user by different inner methods */
    public int colorId;

    /** View which is represent clock on the screen */
    private final View rootView;

    /** Shared preferences contains users settings */
    private final SharedPreferences preferences;

    /** activity where clock will be visualized */
    public final Activity activity;


    /**
     * Looks up all 22 word views once. Every later method uses them without a null check, and
     * findViewById returns null for an id that is not in the layout, so each id must exist in
     * rootView's layout.
     */
    public ClockPainter(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        itis = (TextView) rootView.findViewById(R.id.time_it_is);
        half = (TextView) rootView.findViewById(R.id.time_half);
        tenTop = (TextView) rootView.findViewById(R.id.time_ten_top);
        quarter = (TextView) rootView.findViewById(R.id.time_quarter);
        twenty = (TextView) rootView.findViewById(R.id.time_twenty);
        fiveTop = (TextView) rootView.findViewById(R.id.time_five_top);
        minutes = (TextView) rootView.findViewById(R.id.time_minutes);
        to = (TextView) rootView.findViewById(R.id.time_to);
        past = (TextView) rootView.findViewById(R.id.time_past);
        one = (TextView) rootView.findViewById(R.id.time_one);
        three = (TextView) rootView.findViewById(R.id.time_three);
        two = (TextView) rootView.findViewById(R.id.time_two);
        four = (TextView) rootView.findViewById(R.id.time_four);
        fiveBottom = (TextView) rootView.findViewById(R.id.time_five_bottom);
        six = (TextView) rootView.findViewById(R.id.time_six);
        seven = (TextView) rootView.findViewById(R.id.time_seven);
        eight = (TextView) rootView.findViewById(R.id.time_eight);
        nine = (TextView) rootView.findViewById(R.id.time_nine);
        tenBottom = (TextView) rootView.findViewById(R.id.time_ten_bottom);
        eleven = (TextView) rootView.findViewById(R.id.time_eleven);
        twelve = (TextView) rootView.findViewById(R.id.time_twelve);
        oclock = (TextView) rootView.findViewById(R.id.time_oclock);
        // The preferences are read again on every repaint rather than cached, so a changed setting
        // shows on the next repaint.
        preferences = activity.getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE);
    }


    /**
     * This method is repainting clock skin in according with current time
     *
     * @param hours
     *            hour of the 12-hour clock
     * @param seconds
     *            seconds elapsed since the start of the hour
     * @param hour24
     *            hour in 24-hours format of day
     * @param minutesValue
     *            minutes value
     */
    public void repaint(int hours, int seconds, int hour24, int minutesValue) {
        // A missing key and a stored "none" both give the default black background. Any other
        // value goes straight to Color.parseColor, which throws IllegalArgumentException for a
        // string it cannot parse.
        String bgColor = preferences.getString("BgColor", "none");
        if ("none".equals(bgColor)) {
            bgColor = "#000000";
        }
        int bgColorId = Color.parseColor(bgColor);
        rootView.setBackgroundColor(bgColorId);

        // Text colour is defaulted the same way: absent or "none" gives white.
        String color = preferences.getString("TextColor", "none");
        if ("none".equals(color)) {
            color = "#FFFFFF";
        }
        // Kept in the field rather than a local because paintInfoBlock and the subclass repaint
        // overrides read it after this point.
        colorId = Color.parseColor(color);

        // Clearing first gives every word its default string and dim colour again, so words lit on
        // the previous call, and texts replaced by a subclass, do not carry over.
        clearViews();

        // set on some elements
        itis.setTextColor(colorId);

        // Set appropriate strings into the views
        if (seconds > 150) {
            // Each slot spans 300 seconds centred on a five-minute mark, so the time is rounded to
            // the nearest five minutes: 151–449 is five past (up to 7:29), 450–749 is ten past,
            // and so on. Example: seconds 1400 (23:20) fails < 1350 but passes < 1650, so it shows
            // twenty five past.
            if (seconds < 450) {
                // five past
                fiveTop.setTextColor(colorId);
                minutes.setTextColor(colorId);
                past.setTextColor(colorId);
                // Past phrases keep the current hour.
                paintHours(hours, colorId);
            } else if (seconds < 750) {
                // ten past
                tenTop.setTextColor(colorId);
                minutes.setTextColor(colorId);
                past.setTextColor(colorId);
                paintHours(hours, colorId);
            } else if (seconds < 1050) {
                // quarter past
                quarter.setTextColor(colorId);
                // Quarter and half (below) light no "minutes" word.
                past.setTextColor(colorId);
                paintHours(hours, colorId);
            } else if (seconds < 1350) {
                // twenty past
                twenty.setTextColor(colorId);
                minutes.setTextColor(colorId);
                past.setTextColor(colorId);
                paintHours(hours, colorId);
            } else if (seconds < 1650) {
                // twenty five past
                twenty.setTextColor(colorId);
                // Twenty five is built from the twenty and fiveTop words lit together.
                fiveTop.setTextColor(colorId);
                minutes.setTextColor(colorId);
                past.setTextColor(colorId);
                paintHours(hours, colorId);
            } else if (seconds < 1950) {
                // half past
                half.setTextColor(colorId);
                past.setTextColor(colorId);
                paintHours(hours, colorId);
            } else if (seconds < 2250) {
                // twenty five to
                twenty.setTextColor(colorId);
                fiveTop.setTextColor(colorId);
                minutes.setTextColor(colorId);
                to.setTextColor(colorId);
                // From 32:30 on, the phrase counts toward the next hour, so hours + 1 is painted;
                // with hours 11 that is 12, which lights twelve.
                paintHours(hours + 1, colorId);
            } else if (seconds < 2550) {
                // twenty to
                twenty.setTextColor(colorId);
                minutes.setTextColor(colorId);
                to.setTextColor(colorId);
                paintHours(hours + 1, colorId);
            } else if (seconds < 2850) {
                // quarter to
                quarter.setTextColor(colorId);
                to.setTextColor(colorId);
                paintHours(hours + 1, colorId);
            } else if (seconds < 3150) {
                // ten to
                tenTop.setTextColor(colorId);
                minutes.setTextColor(colorId);
                to.setTextColor(colorId);
                paintHours(hours + 1, colorId);
            } else if (seconds < 3450) {
                // five to
                fiveTop.setTextColor(colorId);
                minutes.setTextColor(colorId);
                to.setTextColor(colorId);
                paintHours(hours + 1, colorId);
            } else {
                // Seconds 3450 and above (57:30 onward) round up to the next hour's o'clock.
                paintHours(hours + 1, colorId);
                oclock.setTextColor(colorId);
            }
        } else {
            // Seconds up to and including 150 round down to the current hour's o'clock; exactly
            // 150 lands here because the outer test is strictly greater than 150.
            paintHours(hours, colorId);
            oclock.setTextColor(colorId);
        }
        // The info lines get the 24-hour value and the raw minutes, not the rounded slot.
        paintInfoBlock(hour24, minutesValue);
    }

    /**
     * paints into the additional info textViews information, declared in user's settings
     * @param hours hours
     * @param minutes minutes
     */
    protected void paintInfoBlock(int hours, int minutes) {
        // When the keys were never saved, the day part defaults to shown and the time zone to
        // hidden.
        final boolean showDayPart = preferences.getBoolean("showDayPart", true);
        final boolean showTimeZone = preferences.getBoolean("showTimeZone", false);
        if (!showDayPart && !showTimeZone) {
            // These views are found through the activity, not rootView, so they must be in the
            // activity's content view. With both lines off, the whole container is hidden and its
            // children are left as they were.
            activity.findViewById(R.id.additional_info_layout).setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.additional_info_layout).setVisibility(View.VISIBLE);
            if (showDayPart) {
                activity.findViewById(R.id.day_part).setVisibility(View.VISIBLE);
                TextView info = (TextView) activity.findViewById(R.id.day_part);
                info.setTextColor(colorId);
                // The day-part text comes from Utils, with the stored tradition index (0 when
                // unset) and the activity as context.
                info.setText(Utils.getPartDayText(hours, minutes, preferences.getInt("timeTradition", 0), activity));
            } else {
                activity.findViewById(R.id.day_part).setVisibility(View.GONE);
            }
            if (showTimeZone) {
                TextView info = (TextView) activity.findViewById(R.id.city_info);
                activity.findViewById(R.id.city_info).setVisibility(View.VISIBLE);
                info.setTextColor(colorId);
                // Without a saved zone, the device's default zone ID is formatted.
                info.setText(Utils.formatTimeZone(preferences.getString("TimeZone", TimeZone.getDefault().getID())));
            } else {
                activity.findViewById(R.id.city_info).setVisibility(View.GONE);
            }
        }
    }


    /**
     * clearing all the text views and set color to "OFF" state
     */
    public void clearViews() {
        // Parsed on each call and applied to every word except itis, whose colour is not changed
        // here; repaint lights it right after clearing.
        final int color = Color.parseColor(TEXT_OFF_COLOR);
        // Set colour on all of the textviews, then turn on the ones that are
        // required
        itis.setText(activity.getString(R.string.time_it_is));
        // Texts are restored from resources on every call because subclasses overwrite them with
        // grammatical variants. fiveTop and fiveBottom share the same string, as do tenTop and
        // tenBottom.
        half.setText(activity.getString(R.string.time_half));
        tenTop.setText(activity.getString(R.string.time_ten));
        quarter.setText(activity.getString(R.string.time_quarter));
        twenty.setText(activity.getString(R.string.time_twenty));
        fiveTop.setText(activity.getString(R.string.time_five));
        minutes.setText(activity.getString(R.string.time_minutes));
        to.setText(activity.getString(R.string.time_to));
        past.setText(activity.getString(R.string.time_past));
        one.setText(activity.getString(R.string.time_one));
        three.setText(activity.getString(R.string.time_three));
        two.setText(activity.getString(R.string.time_two));
        four.setText(activity.getString(R.string.time_four));
        fiveBottom.setText(activity.getString(R.string.time_five));
        six.setText(activity.getString(R.string.time_six));
        seven.setText(activity.getString(R.string.time_seven));
        eight.setText(activity.getString(R.string.time_eight));
        nine.setText(activity.getString(R.string.time_nine));
        tenBottom.setText(activity.getString(R.string.time_ten));
        eleven.setText(activity.getString(R.string.time_eleven));
        twelve.setText(activity.getString(R.string.time_twelve));
        oclock.setText(activity.getString(R.string.time_oclock));

        half.setTextColor(color);
        tenTop.setTextColor(color);
        quarter.setTextColor(color);
        twenty.setTextColor(color);
        fiveTop.setTextColor(color);
        minutes.setTextColor(color);
        to.setTextColor(color);
        past.setTextColor(color);
        one.setTextColor(color);
        three.setTextColor(color);
        two.setTextColor(color);
        four.setTextColor(color);
        fiveBottom.setTextColor(color);
        six.setTextColor(color);
        seven.setTextColor(color);
        eight.setTextColor(color);
        nine.setTextColor(color);
        tenBottom.setTextColor(color);
        eleven.setTextColor(color);
        twelve.setTextColor(color);
        oclock.setTextColor(color);
        // Makes oclock visible again, undoing any GONE set by a subclass on an earlier call.
        oclock.setVisibility(View.VISIBLE);
    }

    /**
     * highlights the textView of the given hour (translation-dependent methods)
     * @param hours hour of day
     * @param colorId textColor
     */
    public void paintHours(int hours, int colorId) {
        // 0 and 12 both light twelve. Any other value outside 1–11, such as 13, lights no hour
        // word.
        switch (hours) {
            case 0:
            case 12:
                twelve.setTextColor(colorId);
                break;
            case 1:
                one.setTextColor(colorId);
                break;
            case 2:
                two.setTextColor(colorId);
                break;
            case 3:
                three.setTextColor(colorId);
                break;
            case 4:
                four.setTextColor(colorId);
                break;
            case 5:
                fiveBottom.setTextColor(colorId);
                break;
            case 6:
                six.setTextColor(colorId);
                break;
            case 7:
                seven.setTextColor(colorId);
                break;
            case 8:
                eight.setTextColor(colorId);
                break;
            case 9:
                nine.setTextColor(colorId);
                break;
            case 10:
                tenBottom.setTextColor(colorId);
                break;
            case 11:
                eleven.setTextColor(colorId);
                break;
            default:
                break;
        }
    }

    /** listener for refreshing the whole clock screen */
    public interface ClockRefreshListener {
        /**
         * Takes no arguments and returns nothing; the implementer decides how the whole screen is
         * redrawn.
         */
        public void refreshClock();
    }
}
