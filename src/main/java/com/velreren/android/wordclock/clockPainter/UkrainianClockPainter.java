/*
 * Paints the hour words of the clock face, choosing for each hour one of three text variants (case
 * 1, 2 or 3) according to how far currSeconds has run. repaint first lets the base ClockPainter
 * paint with the current hour, then picks a band of currSeconds and calls paintUkrHours.
 * paintUkrHours swaps the text of a single hour view for the matching resource string. From 1650
 * on, the hour passed to paintUkrHours moves to currHour+1. In the 1650–1949 band the base class
 * is also repainted a second time with that next hour. clearViews restores the texts of tenTop and
 * fiveTop after the base clearing.
 */
package com.velreren.android.wordclock.clockPainter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.velreren.android.wordclock.R;

public class UkrainianClockPainter extends ClockPainter{
    public UkrainianClockPainter(Activity currActivity, View view) {
        super(currActivity, view);
    }

    @Override
    public void repaint(int currHour, int currSeconds, int currHour24, int currMinutes){
        super.repaint(currHour, currSeconds, currHour24, currMinutes);
        // At 150 or below the else branch runs. Above it the bands are 300 wide; e.g.
        // currSeconds=1000 falls under 1050 and keeps the current hour with rule 1.
        if(currSeconds>150){
            // Every band below 1650 makes the same call, so the whole range 151–1649 shows
            // currHour in its case 1 form.
            if(currSeconds<450) {
                paintUkrHours(currHour,1);
            }else if(currSeconds<750){
                paintUkrHours(currHour,1);
            }else if(currSeconds<1050){
                paintUkrHours(currHour,1);
            }else if(currSeconds<1350){
                paintUkrHours(currHour,1);
            }else if(currSeconds<1650){
                paintUkrHours(currHour,1);
            }else if (currSeconds<1950){
                // Every hour view is set to the off color before the second base repaint. Whatever
                // the first super.repaint colored for currHour therefore does not stay next to
                // what the call with currHour+1 sets.
                int color = Color.parseColor(TEXT_OFF_COLOR);
                twelve.setTextColor(color);
                one.setTextColor(color);
                two.setTextColor(color);
                three.setTextColor(color);
                four.setTextColor(color);
                fiveBottom.setTextColor(color);
                six.setTextColor(color);
                seven.setTextColor(color);
                eight.setTextColor(color);
                nine.setTextColor(color);
                tenBottom.setTextColor(color);
                eleven.setTextColor(color);

                // E.g. currHour=3, currSeconds=1800: the base repaints with 4, past gets its case
                // 1 text and four gets time_four_case_2.
                super.repaint(currHour+1, currSeconds, currHour24, currMinutes);
                past.setText(activity.getString(R.string.time_past_case_1));
               paintUkrHours(currHour+1,2);
            }else if(currSeconds<2250){
               // From 1950 up to 3449 the next hour shows its case 3 form. In these bands the base
               // class was repainted only with currHour, at the top of the method.
               paintUkrHours(currHour+1, 3);
            }else if(currSeconds<2550){
                paintUkrHours(currHour+1, 3);
            }else if(currSeconds<2850){
                paintUkrHours(currHour+1, 3);
            }else if(currSeconds<3150){
                paintUkrHours(currHour+1, 3);
            }else if(currSeconds<3450){
                paintUkrHours(currHour+1, 3);
            }else{
                // From 3450 on, rule 0 is passed, which matches no inner case and sets no text.
                paintUkrHours(currHour+1, 0);
            }
        }else{
           // Rule 0 matches no inner case, so the hour views keep the text the base repaint gave
           // them.
           paintUkrHours(currHour, 0);
        }
    }

    /**
     * Sets the one view for currHour to variant rule of that hour's string; 0 and 12 share the
     * twelve view. An hour outside 0–12 (such as 13 from currHour+1) or a rule outside 1–3 changes
     * nothing. E.g. paintUkrHours(5, 2) sets fiveBottom to time_five_case_2.
     */
    public void paintUkrHours(int currHour, int rule){
        switch (currHour) {
            case 0:
            case 12:
                switch(rule){
                    case 1: twelve.setText(activity.getString(R.string.time_twelve_case_1)); break;
                    case 2: twelve.setText(activity.getString(R.string.time_twelve_case_2)); break;
                    case 3: twelve.setText(activity.getString(R.string.time_twelve_case_3)); break;
                }
                break;
            case 1:
                switch(rule){
                    case 1: one.setText(activity.getString(R.string.time_one_case_1)); break;
                    case 2: one.setText(activity.getString(R.string.time_one_case_2)); break;
                    case 3: one.setText(activity.getString(R.string.time_one_case_3)); break;
                }
                break;
            case 2:
                switch(rule){
                    case 1: two.setText(activity.getString(R.string.time_two_case_1)); break;
                    case 2: two.setText(activity.getString(R.string.time_two_case_2)); break;
                    case 3: two.setText(activity.getString(R.string.time_two_case_3)); break;
                }
                break;
            case 3:
                switch(rule){
                    case 1: three.setText(activity.getString(R.string.time_three_case_1)); break;
                    case 2: three.setText(activity.getString(R.string.time_three_case_2)); break;
                    case 3: three.setText(activity.getString(R.string.time_three_case_3)); break;
                }
                break;
            case 4:
                switch(rule){
                    case 1: four.setText(activity.getString(R.string.time_four_case_1)); break;
                    case 2: four.setText(activity.getString(R.string.time_four_case_2)); break;
                    case 3: four.setText(activity.getString(R.string.time_four_case_3)); break;
                }
                break;
            case 5:
                switch(rule){
                    case 1: fiveBottom.setText(activity.getString(R.string.time_five_case_1));break;
                    case 2: fiveBottom.setText(activity.getString(R.string.time_five_case_2)); break;
                    case 3: fiveBottom.setText(activity.getString(R.string.time_five_case_3)); break;
                }
                break;
            case 6:
                switch(rule){
                    case 1: six.setText(activity.getString(R.string.time_six_case_1)); break;
                    case 2: six.setText(activity.getString(R.string.time_six_case_2)); break;
                    case 3: six.setText(activity.getString(R.string.time_six_case_3)); break;
                }
                break;
            case 7:
                switch(rule){
                    case 1: seven.setText(activity.getString(R.string.time_seven_case_1)); break;
                    case 2: seven.setText(activity.getString(R.string.time_seven_case_2)); break;
                    case 3: seven.setText(activity.getString(R.string.time_seven_case_3)); break;
                }
                break;
            case 8:
                switch(rule){
                    case 1: eight.setText(activity.getString(R.string.time_eight_case_1)); break;
                    case 2: eight.setText(activity.getString(R.string.time_eight_case_2)); break;
                    case 3: eight.setText(activity.getString(R.string.time_eight_case_3)); break;
                }
                break;
            case 9:
                switch(rule){
                    case 1: nine.setText(activity.getString(R.string.time_nine_case_1)); break;
                    case 2: nine.setText(activity.getString(R.string.time_nine_case_2)); break;
                    case 3: nine.setText(activity.getString(R.string.time_nine_case_3)); break;
                }
                break;
            case 10:
                switch(rule){
                    case 1: tenBottom.setText(activity.getString(R.string.time_ten_case_1));break;
                    case 2: tenBottom.setText(activity.getString(R.string.time_ten_case_2)); break;
                    case 3: tenBottom.setText(activity.getString(R.string.time_ten_case_3)); break;
                }
                break;
            case 11:
                switch(rule){
                    case 1: eleven.setText(activity.getString(R.string.time_eleven_case_1)); break;
                    case 2: eleven.setText(activity.getString(R.string.time_eleven_case_2)); break;
                    case 3: eleven.setText(activity.getString(R.string.time_eleven_case_3)); break;
                }
                break;
        }
    }

    @Override
    public void clearViews() {
        super.clearViews();
        tenTop.setText(activity.getString(R.string.time_ten_top));
        fiveTop.setText(activity.getString(R.string.time_five_top));
    }
}
