/*
 * Paints a word-clock widget into a RemoteViews by dimming every word and then lighting the words
 * that spell the current time rounded to five minutes. repaint drives the whole pass: it shows the
 * layout, calls clearViews to reset every word text and colour, lights minute words by 300-second
 * band and hands the hour word to paintHours, then sets the day-part label, the city label and the
 * background alpha. Language subclasses override repaint by calling it first and then changing
 * texts or colours, and override clearViews, which repaint calls before any lighting. All state
 * lives in the one RemoteViews the painter holds.
 */
package com.velreren.android.wordclock.widgets.widgetPainter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.velreren.android.wordclock.R;
import com.velreren.android.wordclock.Utils;

public class WidgetPainter {
    /**
     * Dim colour for words that are not part of the current time; subclasses also use it to
     * un-light words the base pass lit.
     */
    public static final String TEXT_OFF_COLOR = "#60645c";
    /**
     * Every setter call below is recorded on this one instance, so a subclass and the base pass
     * build up the same update.
     */
    public final RemoteViews updateViews;

    public WidgetPainter(RemoteViews updateViews) {
        this.updateViews = updateViews;
    }

    public RemoteViews getUpdateViews() {
        return updateViews;
    }

    /**
     * hours is on a 12-hour dial (0 or 12 both map to time_twelve) and seconds counts seconds into
     * the hour, 0..3599. hour24, minutes and dayPartTradition only drive the day-part label.
     */
    public void repaint(int hours, int seconds, int backgroundColor, int textColor, int backgroundTransparency, Context context, int hour24, int minutes, boolean enableDayPart, String timeZoneId, int dayPartTradition) {

        // Switches from the progress bar to the clock layout on every paint.
        getUpdateViews().setViewVisibility(R.id.widget_layout, View.VISIBLE);
        getUpdateViews().setViewVisibility(R.id.progressBar, View.GONE);

        // The reset must come first: the bands below only set colours on the words they need, so
        // any word lit by the previous pass would stay lit, and any text a subclass changed would
        // stay changed.
        clearViews(context);

        // seconds within the hour, rounded to the nearest five-minute mark (300-second bands)
        if (seconds > 150) {
            // 151..449 seconds is five past. Example: seconds 400 (6 min 40 s) lands here and
            // reads five past hours.
            if (seconds < 450) {
                getUpdateViews().setTextColor(R.id.time_five_top, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_minutes, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_past, context.getResources().getColor(textColor));
                paintHours(hours, context.getResources().getColor(textColor));
            } else if (seconds < 750) {
                getUpdateViews().setTextColor(R.id.time_ten_top, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_minutes, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_past, context.getResources().getColor(textColor));
                paintHours(hours, context.getResources().getColor(textColor));
            } else if (seconds < 1050) {
                // Quarter has no minutes word, and neither do half and quarter-to.
                getUpdateViews().setTextColor(R.id.time_quarter, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_past, context.getResources().getColor(textColor));
                paintHours(hours, context.getResources().getColor(textColor));
            } else if (seconds < 1350) {
                getUpdateViews().setTextColor(R.id.time_twenty, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_minutes, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_past, context.getResources().getColor(textColor));
                paintHours(hours, context.getResources().getColor(textColor));
            } else if (seconds < 1650) {
                // Twenty-five is spelled from the twenty and five_top words together.
                getUpdateViews().setTextColor(R.id.time_twenty, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_five_top, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_minutes, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_past, context.getResources().getColor(textColor));
                paintHours(hours, context.getResources().getColor(textColor));
            } else if (seconds < 1950) {
                getUpdateViews().setTextColor(R.id.time_half, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_past, context.getResources().getColor(textColor));
                paintHours(hours, context.getResources().getColor(textColor));
            } else if (seconds < 2250) {
                getUpdateViews().setTextColor(R.id.time_twenty, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_five_top, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_minutes, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_to, context.getResources().getColor(textColor));
                paintHours(hours + 1, context.getResources().getColor(textColor));
            } else if (seconds < 2550) {
                getUpdateViews().setTextColor(R.id.time_twenty, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_minutes, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_to, context.getResources().getColor(textColor));
                paintHours(hours + 1, context.getResources().getColor(textColor));
            } else if (seconds < 2850) {
                getUpdateViews().setTextColor(R.id.time_quarter, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_to, context.getResources().getColor(textColor));
                paintHours(hours + 1, context.getResources().getColor(textColor));
            } else if (seconds < 3150) {
                getUpdateViews().setTextColor(R.id.time_ten_top, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_minutes, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_to, context.getResources().getColor(textColor));
                paintHours(hours + 1, context.getResources().getColor(textColor));
            } else if (seconds < 3450) {
                getUpdateViews().setTextColor(R.id.time_five_top, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_minutes, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_to, context.getResources().getColor(textColor));
                paintHours(hours + 1, context.getResources().getColor(textColor));
            } else {
                paintHours(hours + 1, context.getResources().getColor(textColor));
                getUpdateViews().setTextColor(R.id.time_oclock, context.getResources().getColor(textColor));
            }
        } else {
            paintHours(hours, context.getResources().getColor(textColor));
            getUpdateViews().setTextColor(R.id.time_oclock, context.getResources().getColor(textColor));
        }

        // clearViews never dims time_it_is, and it is coloured on every pass whatever the band.
        getUpdateViews().setTextColor(R.id.time_it_is, context.getResources().getColor(textColor));

        // When the day part is disabled the label is removed from the layout with GONE rather than
        // dimmed.
        if (enableDayPart){
            getUpdateViews().setViewVisibility(R.id.day_part, View.VISIBLE);
            getUpdateViews().setTextColor(R.id.day_part, context.getResources().getColor(textColor));
            getUpdateViews().setTextViewText(R.id.day_part, Utils.getPartDayText(hour24, minutes, dayPartTradition, context));
        } else {
            getUpdateViews().setViewVisibility(R.id.day_part, View.GONE);
        }

        // An empty zone id hides the city label; any other value is formatted by
        // Utils.formatTimeZone and shown in the text colour.
        if (!"".equals(timeZoneId)){
            getUpdateViews().setViewVisibility(R.id.city_info, View.VISIBLE);
            getUpdateViews().setTextColor(R.id.city_info, context.getResources().getColor(textColor));
            getUpdateViews().setTextViewText(R.id.city_info, Utils.formatTimeZone(timeZoneId));
        } else {
            getUpdateViews().setViewVisibility(R.id.city_info, View.GONE);
        }

        // backgroundColor and textColor are colour resource ids resolved through the context, not
        // ARGB values.
        int color = context.getResources().getColor(backgroundColor);

        // The resolved colour's own alpha is replaced by 255 - backgroundTransparency, so 0 gives
        // alpha 255 (opaque) and 255 gives 0 (fully transparent); setInt calls setBackgroundColor
        // on the layout view by name.
        getUpdateViews().setInt(R.id.widget_layout, "setBackgroundColor",
                Color.argb(255 - backgroundTransparency, Color.red(color), Color.green(color), Color.blue(color)));
    }

    /**
     * Restores the neutral state that repaint builds on: base texts for every word and the dim
     * colour for every word except time_it_is. Subclasses call super first so their own texts win.
     */
    public void clearViews(Context context) {
        int blur = Color.parseColor(TEXT_OFF_COLOR);

        // Texts are reset because subclasses change them per pass (the Spanish verb and article,
        // the Ukrainian hour forms), and without this the previous pass's form would persist; the
        // top and bottom ten and five views both get time_ten and time_five here.
        getUpdateViews().setTextViewText(R.id.time_it_is, context.getString(R.string.time_it_is));
        getUpdateViews().setTextViewText(R.id.time_half, context.getString(R.string.time_half));
        getUpdateViews().setTextViewText(R.id.time_ten_top, context.getString(R.string.time_ten));
        getUpdateViews().setTextViewText(R.id.time_quarter, context.getString(R.string.time_quarter));
        getUpdateViews().setTextViewText(R.id.time_twenty, context.getString(R.string.time_twenty));
        getUpdateViews().setTextViewText(R.id.time_five_top, context.getString(R.string.time_five));
        getUpdateViews().setTextViewText(R.id.time_minutes, context.getString(R.string.time_minutes));
        getUpdateViews().setTextViewText(R.id.time_to, context.getString(R.string.time_to));
        getUpdateViews().setTextViewText(R.id.time_past, context.getString(R.string.time_past));
        // The article starts in its first form and dimmed, and the base repaint never lights it,
        // so it stays dim unless a subclass colours it.
        getUpdateViews().setTextViewText(R.id.time_article, context.getString(R.string.time_article_case_1));
        getUpdateViews().setTextViewText(R.id.time_one, context.getString(R.string.time_one));
        getUpdateViews().setTextViewText(R.id.time_two, context.getString(R.string.time_two));
        getUpdateViews().setTextViewText(R.id.time_three, context.getString(R.string.time_three));
        getUpdateViews().setTextViewText(R.id.time_four, context.getString(R.string.time_four));
        getUpdateViews().setTextViewText(R.id.time_five_bottom, context.getString(R.string.time_five));
        getUpdateViews().setTextViewText(R.id.time_six, context.getString(R.string.time_six));
        getUpdateViews().setTextViewText(R.id.time_seven, context.getString(R.string.time_seven));
        getUpdateViews().setTextViewText(R.id.time_eight, context.getString(R.string.time_eight));
        getUpdateViews().setTextViewText(R.id.time_nine, context.getString(R.string.time_nine));
        getUpdateViews().setTextViewText(R.id.time_ten_bottom, context.getString(R.string.time_ten));
        getUpdateViews().setTextViewText(R.id.time_eleven, context.getString(R.string.time_eleven));
        getUpdateViews().setTextViewText(R.id.time_twelve, context.getString(R.string.time_twelve));
        getUpdateViews().setTextViewText(R.id.time_oclock, context.getString(R.string.time_oclock));

        getUpdateViews().setTextColor(R.id.time_half, blur);
        getUpdateViews().setTextColor(R.id.time_ten_top, blur);
        getUpdateViews().setTextColor(R.id.time_quarter, blur);
        getUpdateViews().setTextColor(R.id.time_twenty, blur);
        getUpdateViews().setTextColor(R.id.time_five_top, blur);
        getUpdateViews().setTextColor(R.id.time_minutes, blur);
        getUpdateViews().setTextColor(R.id.time_to, blur);
        getUpdateViews().setTextColor(R.id.time_past, blur);
        getUpdateViews().setTextColor(R.id.time_article, blur);
        getUpdateViews().setTextColor(R.id.time_one, blur);
        getUpdateViews().setTextColor(R.id.time_three, blur);
        getUpdateViews().setTextColor(R.id.time_two, blur);
        getUpdateViews().setTextColor(R.id.time_four, blur);
        getUpdateViews().setTextColor(R.id.time_five_bottom, blur);
        getUpdateViews().setTextColor(R.id.time_six, blur);
        getUpdateViews().setTextColor(R.id.time_seven, blur);
        getUpdateViews().setTextColor(R.id.time_eight, blur);
        getUpdateViews().setTextColor(R.id.time_nine, blur);
        getUpdateViews().setTextColor(R.id.time_ten_bottom, blur);
        getUpdateViews().setTextColor(R.id.time_eleven, blur);
        getUpdateViews().setTextColor(R.id.time_twelve, blur);
        getUpdateViews().setTextColor(R.id.time_oclock, blur);
        // time_oclock is made visible again each pass because a subclass may hide it after the
        // base repaint.
        getUpdateViews().setViewVisibility(R.id.time_oclock, View.VISIBLE);

    }

    /**
     * Lights one hour word. 0 and 12 both map to time_twelve, 13 (the hour after 12) to time_one,
     * and any other value leaves every hour dimmed.
     */
    public void paintHours(int hours, int textColor) {
        // Callers pass hours or hours + 1, so with hours on the 0..12 dial the value is 0..13.
        switch (hours) {
            case 0:
                getUpdateViews().setTextColor(R.id.time_twelve, textColor);
                break;
            case 1:
            case 13:
                getUpdateViews().setTextColor(R.id.time_one, textColor);
                break;
            case 2:
                getUpdateViews().setTextColor(R.id.time_two, textColor);
                break;
            case 3:
                getUpdateViews().setTextColor(R.id.time_three, textColor);
                break;
            case 4:
                getUpdateViews().setTextColor(R.id.time_four, textColor);
                break;
            // Five and ten light the bottom views; time_five_top and time_ten_top are minute words
            // that repaint colours itself.
            case 5:
                getUpdateViews().setTextColor(R.id.time_five_bottom, textColor);
                break;
            case 6:
                getUpdateViews().setTextColor(R.id.time_six, textColor);
                break;
            case 7:
                getUpdateViews().setTextColor(R.id.time_seven, textColor);
                break;
            case 8:
                getUpdateViews().setTextColor(R.id.time_eight, textColor);
                break;
            case 9:
                getUpdateViews().setTextColor(R.id.time_nine, textColor);
                break;
            case 10:
                getUpdateViews().setTextColor(R.id.time_ten_bottom, textColor);
                break;
            case 11:
                getUpdateViews().setTextColor(R.id.time_eleven, textColor);
                break;
            case 12:
                getUpdateViews().setTextColor(R.id.time_twelve, textColor);
                break;
            default:
        }
    }

}
