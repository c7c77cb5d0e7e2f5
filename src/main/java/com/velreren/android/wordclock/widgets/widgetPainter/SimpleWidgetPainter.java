/*
 * Builds the text and look of a word-clock widget inside one RemoteViews object. A caller
 * constructs the painter with that object and calls repaint with an hour, the seconds elapsed in
 * that hour and display options. It then takes the filled object back through getUpdateViews.
 * repaint reads the phrase language from stored preferences and passes hour and seconds to one of
 * five phrase builders, each of which picks a five-minute band and joins string resources with
 * spaces. It then tints the background or picks a day-part image, and shows or hides a city line.
 * Three of the four hour-word helpers read a Context field that repaint sets first.
 */
package com.velreren.android.wordclock.widgets.widgetPainter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.velreren.android.wordclock.R;
import com.velreren.android.wordclock.Utils;

/**
 * Each instance keeps one RemoteViews for its whole life, so repeated repaint calls keep adding
 * actions to that same object rather than starting a fresh one.
 */
public class SimpleWidgetPainter {
	
	/**
	 * Holds the phrase built by the latest repaint, which replaces it on every call before setting
	 * it on the time label.
	 */
	private String textTime = "";
	/**
	 * The RemoteViews passed to the constructor; every change made in this class goes into this
	 * one object, which getUpdateViews returns.
	 */
	private RemoteViews updateViews;
	private TextView simpleCity;
	/**
	 * Null until the first repaint, which assigns it before any phrase is built; getHoursByValue,
	 * getArticle and getRussianHours read it rather than taking a Context argument.
	 */
	private Context context;
	
	/**
	 * Visibility is changed right away, so a RemoteViews taken from a fresh painter already shows
	 * the widget layout and hides the progress bar even if repaint is never called.
	 */
	public SimpleWidgetPainter(RemoteViews updateViews){
		this.updateViews = updateViews;
		updateViews.setViewVisibility(R.id.simple_widget_layout, View.VISIBLE);
		updateViews.setViewVisibility(R.id.progressBar, View.GONE);
	}
	
	/**
	 * bg and text are colour resource ids resolved through getResources, not ARGB values. The
	 * value 255 - transparency becomes the background alpha, so 0 is fully opaque and 255 fully
	 * transparent. hours24n selects the day-part image and is expected to be 0..23. minutes is
	 * not read here.
	 */
	public void repaint(int hours, int seconds, int bg, int text, int transparency, Context context, int hours24n, int minutes, boolean showDayPart, String cityName, int worldTradition){
		// Preferences are read on each repaint, so a changed language takes effect on the next
		// repaint without building a new painter.
		SharedPreferences settings =  context.getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE);
		// Must come before the language switch, because every builder except the Ukrainian one
		// calls getHoursByValue, getArticle or getRussianHours, which use this field.
		this.context = context;
		// When no value is stored, the default 0 selects the first builder.
		int appLanguage = settings.getInt("appLanguage", 0);
		
		// Values 0 to 4 each pick one builder, and any other stored value falls back to the same
		// builder as 0. Every builder receives the same hours and seconds, and the hour-word
		// helpers cover hours 0 to 12.
		switch(appLanguage){
			case 0:
				textTime = getEnglishTime(context, hours, seconds);
			break;
			case 1:
				textTime = getGermanTime(context, hours, seconds);
			break;
			case 2:
				textTime = getUkrainianTime(context, hours, seconds);
			break;
			case 3:
				textTime = getRussianTime(context, hours, seconds);
			break;
			case 4:
				textTime = getSpanishTime(context, hours, seconds);
			break;
			default:
				textTime = getEnglishTime(context, hours, seconds);
		}
		
		updateViews.setTextViewText(R.id.simple_time_label, textTime);
		// The text colour resource is resolved on every call, and the city line below reuses the
		// same resource for its colour.
		updateViews.setTextColor(R.id.simple_time_label, context.getResources().getColor(text));
		
		// Only one of the two styles is applied per call: a tinted background on
		// simple_widget_layout, or a drawable on main_layout. The view of the branch not taken
		// keeps whatever earlier actions in this RemoteViews gave it.
		if(!showDayPart){
			// bg is a resource id; getColor turns it into an ARGB int whose channels are split out
			// on the next line.
			int bgValue = context.getResources().getColor(bg);
			// Only the red, green and blue of the resource colour are kept, and its own alpha is
			// replaced. For example, transparency 55 gives alpha 200. Keeping transparency in
			// 0..255 keeps the alpha inside Color.argb's 0..255 range.
			updateViews.setInt(R.id.simple_widget_layout, "setBackgroundColor", Color.argb(255-transparency, Color.red(bgValue), Color.green(bgValue), Color.blue(bgValue)));
		}else{
			
			// worldTradition values 0 to 4 each pick a drawable set, and any other value sets no
			// image in this call. All ranges below are half-open, so a boundary hour such as 12
			// belongs to the band that starts at it.
			if(worldTradition == 0){
				// Four bands: 4..11, 12..16, 17..23 and 0..3. An hours24n below 0 or above 23
				// matches none of them, and no image is set. For example, 16 falls in 12..16 and
				// 17 starts the evening band.
				if(hours24n >= 4 && hours24n < 12){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.england_time_morning);
				}else if(hours24n >= 12 && hours24n < 17){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.england_time_day);
				}else if(hours24n >= 17 && hours24n < 24){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.england_time_evening);
				}else if(hours24n >= 0 && hours24n < 4){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.england_time_night);
				}
			}else if(worldTradition == 1){
				// Bands are 4..9, 10..16 and 17..21. The last test uses "or", so every remaining
				// value, including 22, 23, 0..3 and any out-of-range number, gets the night
				// drawable.
				if(hours24n >= 4 && hours24n < 10){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.rus_time_morning);
				}else if(hours24n >= 10 && hours24n < 17){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.rus_time_day);
				}else if(hours24n >= 17 && hours24n < 22){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.rus_time_evening);
				}else if(hours24n >= 22 || hours24n < 4){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.rus_time_night);
				}
			}else if(worldTradition == 2){
				// Twelve two-hour bands. The first wraps midnight by testing 23 and 0 directly,
				// and the rest start at odd hours from 1 to 21. For example, hours24n 14 lands in
				// 13..14 and 23 lands in the first band.
				if(hours24n == 23 || hours24n == 0){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.rat);
				}else if(hours24n >= 1 && hours24n < 3){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.bull);
				}else if(hours24n >= 3 && hours24n < 5){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.tiger);
				}else if(hours24n >= 5 && hours24n < 7){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.rabbit);
				}else if(hours24n >= 7 && hours24n < 9){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.dragon);
				}else if(hours24n >= 9 && hours24n < 11){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.snake);
				}else if(hours24n >= 11 && hours24n < 13){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.horse);
				}else if(hours24n >= 13 && hours24n < 15){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.sheep);
				}else if(hours24n >= 15 && hours24n < 17){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.monkey);
				}else if(hours24n >= 17 && hours24n < 19){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.cock);
				}else if(hours24n >= 19 && hours24n < 21){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.dog);
				}else if(hours24n >= 21 && hours24n < 23){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.pig);
				}
			}else if(worldTradition == 3){
				// Same band edges as tradition 0 (4..11, 12..16, 17..23 and 0..3), with a
				// different drawable set.
				if(hours24n >= 4 && hours24n < 12){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.eur_time_morning);
				}else if(hours24n >= 12 && hours24n < 17){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.eur_time_day);
				}else if(hours24n >= 17 && hours24n < 24){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.eur_time_evening);
				}else if(hours24n >= 0 && hours24n < 4){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.eur_time_night);
				}
			}else if(worldTradition == 4){
				// One drawable per hour: hour 0 uses the drawable numbered 24, and hours 1 to 23
				// use the one with their own number, so 13 selects ukr_13.
				if(hours24n >= 0 && hours24n < 1){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_24);
				}else if(hours24n >= 1 && hours24n < 2){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_1);
				}else if(hours24n >= 2 && hours24n < 3){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_2);
				}else if(hours24n >= 3 && hours24n < 4){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_3);
				}else if(hours24n >= 4 && hours24n < 5){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_4);
				}else if(hours24n >= 5 && hours24n < 6){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_5);
				}else if(hours24n >= 6 && hours24n < 7){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_6);
				}else if(hours24n >= 7 && hours24n < 8){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_7);
				}else if(hours24n >= 8 && hours24n < 9){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_8);
				}else if(hours24n >= 9 && hours24n < 10){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_9);
				}else if(hours24n >= 10 && hours24n < 11){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_10);
				}else if(hours24n >= 11 && hours24n < 12){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_11);
				}else if(hours24n >= 12 && hours24n < 13){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_12);
				}else if(hours24n >= 13 && hours24n < 14){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_13);
				}else if(hours24n >= 14 && hours24n < 15){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_14);
				}else if(hours24n >= 15 && hours24n < 16){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_15);
				}else if(hours24n >= 16 && hours24n < 17){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_16);
				}else if(hours24n >= 17 && hours24n < 18){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_17);
				}else if(hours24n >= 18 && hours24n < 19){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_18);
				}else if(hours24n >= 19 && hours24n < 20){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_19);
				}else if(hours24n >= 20 && hours24n < 21){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_20);
				}else if(hours24n >= 21 && hours24n < 22){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_21);
				}else if(hours24n >= 22 && hours24n < 23){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_22);
				}else if(hours24n >= 23 && hours24n < 24){
					updateViews.setImageViewResource(R.id.main_layout, R.drawable.ukr_23);
				}
				
			}
			
			
		}
		
		// Any non-empty name shows the city line. A null name also takes this branch, because
		// "".equals(null) is false, and is handed to Utils.formatTimeZone as it is; only the empty
		// string hides the line.
		if(!"".equals(cityName)){
			updateViews.setViewVisibility(R.id.simple_time_city, View.VISIBLE);
			updateViews.setTextColor(R.id.simple_time_city, context.getResources().getColor(text));
			updateViews.setTextViewText(R.id.simple_time_city, Utils.formatTimeZone(cityName));
		}else{
			// GONE rather than INVISIBLE, so the hidden city line takes no space in the layout.
			updateViews.setViewVisibility(R.id.simple_time_city, View.GONE);
		}
		
	}
	
	/**
	 * The seconds value is compared against thresholds spaced 300 apart, one band per five-minute
	 * phrase. Each band is centred on a five-minute mark, so the time is rounded to the nearest
	 * five. For example, 150 to 449 gives the "five past" phrase, and anything from 3450 up rolls
	 * over to the next hour's "o'clock".
	 */
	private String getEnglishTime(Context context, int hours, int seconds){
		// Every band appends its words after the it-is string, separated by single spaces, and the
		// bands from 1950 on name hours + 1. For example, hours 3 and seconds 2000 fall in
		// 1950..2249, giving time_twenty, time_five, time_minutes, time_to and the word for 4.
		String label = context.getString(R.string.time_it_is);
		// The first band covers 0..149, so up to two and a half minutes past the hour still reads
		// as o'clock.
		if(seconds < 150){label += " " + getHoursByValue(hours) + " " + context.getString(R.string.time_oclock);}
		else if(seconds < 450){label += " " + context.getString(R.string.time_five) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_past) + " " + getHoursByValue(hours);}
		else if(seconds < 750){label += " " + context.getString(R.string.time_ten) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_past) + " " + getHoursByValue(hours);}
		else if(seconds < 1050){label += " " + context.getString(R.string.time_quarter) + " " + context.getString(R.string.time_past) + " " + getHoursByValue(hours);}
		else if(seconds < 1350){label += " " + context.getString(R.string.time_twenty) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_past) + " " + getHoursByValue(hours);}
		else if(seconds < 1650){label += " " + context.getString(R.string.time_twenty) + " " + context.getString(R.string.time_five) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_past) + " " + getHoursByValue(hours);}
		else if(seconds < 1950){label += " " + context.getString(R.string.time_half) + " " + context.getString(R.string.time_past) + " " + getHoursByValue(hours);}
		else if(seconds < 2250){label += " " + context.getString(R.string.time_twenty) + " " + context.getString(R.string.time_five) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_to) + " " + getHoursByValue(hours + 1);}
		else if(seconds < 2550){label += " " + context.getString(R.string.time_twenty) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_to) + " " + getHoursByValue(hours + 1);}
		else if(seconds < 2850){label += " " + context.getString(R.string.time_quarter) + " " + context.getString(R.string.time_to) + " " + getHoursByValue(hours + 1);}
		else if(seconds < 3150){label += " " + context.getString(R.string.time_ten) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_to) + " " + getHoursByValue(hours + 1);}
		else if(seconds < 3450){label += " " + context.getString(R.string.time_five) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_to) + " " + getHoursByValue(hours + 1);}
		else{label += " " + getHoursByValue(hours + 1) + " " + context.getString(R.string.time_oclock);}
		return label;
	}
	
	/**
	 * Uses the same 300-wide bands as the English builder but without the minutes word, and counts
	 * the bands around half past toward the next hour. 1350..1649 gives five, time_to, half and
	 * the next hour; 1650..1949 gives half and the next hour; 1950..2249 gives five, time_past,
	 * half and the next hour. From 1350 on every phrase names hours + 1.
	 */
	private String getGermanTime(Context context, int hours, int seconds){
		String label = context.getString(R.string.time_it_is);
		// Both o'clock bands share one block: below 150 it names hours, and from 3450 up it names
		// hours + 1. Because of this, the closing else below only sees seconds 3150..3449.
		if(seconds < 150 || seconds >= 3450){
			// Hour one at o'clock uses time_one_case_1 instead of the plain word. This holds for
			// hours 1 below 150 and for hours 0 from 3450 up, since 0 + 1 is 1.
			if((hours == 1 && seconds < 150) || (hours+1 == 1 && seconds >= 3450)){label += " " + context.getString(R.string.time_one_case_1) + " " + context.getString(R.string.time_oclock);}
			else{label += " " + getHoursByValue(seconds < 150 ? hours : hours + 1) + " " + context.getString(R.string.time_oclock)	;}
		}
		else if(seconds < 450){label += " " + context.getString(R.string.time_five) + " " + context.getString(R.string.time_past) + " " + getHoursByValue(hours);}
		else if(seconds < 750){label += " " + context.getString(R.string.time_ten) + " " + context.getString(R.string.time_past) + " " + getHoursByValue(hours);}
		else if(seconds < 1050){label += " " + context.getString(R.string.time_quarter) + " " + context.getString(R.string.time_past) + " " + getHoursByValue(hours);}
		else if(seconds < 1350){label += " " + context.getString(R.string.time_twenty) + " " + context.getString(R.string.time_past) + " " + getHoursByValue(hours);}
		else if(seconds < 1650){label += " " + context.getString(R.string.time_five) + " " + context.getString(R.string.time_to) + " " + context.getString(R.string.time_half) + " " + getHoursByValue(hours + 1);}
		else if(seconds < 1950){label += " " + context.getString(R.string.time_half) + " " + getHoursByValue(hours + 1);}
		else if(seconds < 2250){label += " " + context.getString(R.string.time_five) + " " + context.getString(R.string.time_past) + " " + context.getString(R.string.time_half) + " " + getHoursByValue(hours + 1);}
		else if(seconds < 2550){label += " " + context.getString(R.string.time_twenty) + " " + context.getString(R.string.time_to) + " " + getHoursByValue(hours + 1);}
		else if(seconds < 2850){label += " " + context.getString(R.string.time_quarter) + " " + context.getString(R.string.time_to) + " " + getHoursByValue(hours + 1);}
		else if(seconds < 3150){label += " " + context.getString(R.string.time_ten) + " " + context.getString(R.string.time_to) + " " + getHoursByValue(hours + 1);}
		else {label += " " + context.getString(R.string.time_five) + " " + context.getString(R.string.time_to) + " " + getHoursByValue(hours + 1);}
		return label;
	}
	
	/**
	 * Hour words come from getUkrHours with a grammatical case index: 0 for both o'clock bands, 1
	 * for the past bands with hours, 2 for the half band with hours + 1, and 3 for the to bands
	 * with hours + 1. Minute words use time_five_top and time_ten_top, and the half band uses
	 * time_past_case_1.
	 */
	private String getUkrainianTime(Context context, int hours, int seconds){
		String label = context.getString(R.string.time_it_is);
		if(seconds < 150){label += " " + getUkrHours(hours, 0, context) + " " + context.getString(R.string.time_oclock);}
		else if(seconds < 450){label += " " + context.getString(R.string.time_five_top) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_past) + " " + getUkrHours(hours, 1, context);}
		else if(seconds < 750){label += " " + context.getString(R.string.time_ten_top) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_past) + " " + getUkrHours(hours, 1, context);}
		else if(seconds < 1050){label += " " + context.getString(R.string.time_quarter) + " " + context.getString(R.string.time_past) + " " + getUkrHours(hours, 1, context);}
		else if(seconds < 1350){label += " " + context.getString(R.string.time_twenty) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_past) + " " + getUkrHours(hours, 1, context);}
		else if(seconds < 1650){label += " " + context.getString(R.string.time_twenty) + " " + context.getString(R.string.time_five_top) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_past) + " " + getUkrHours(hours, 1, context);}
		else if(seconds < 1950){label += " " + context.getString(R.string.time_half) + " " +context.getString(R.string.time_past_case_1) + " " + getUkrHours(hours + 1, 2, context);}
		else if(seconds < 2250){label += " " + context.getString(R.string.time_twenty) + " " + context.getString(R.string.time_five_top) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_to) + " " + getUkrHours(hours + 1, 3, context);}
		else if(seconds < 2550){label += " " + context.getString(R.string.time_twenty) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_to) + " " + getUkrHours(hours + 1, 3, context);}
		else if(seconds < 2850){label += " " + context.getString(R.string.time_quarter) + " " + context.getString(R.string.time_to) + " " + getUkrHours(hours + 1, 3, context);}
		else if(seconds < 3150){label += " " + context.getString(R.string.time_ten_top) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_to) + " " + getUkrHours(hours + 1, 3, context);}
		else if(seconds < 3450){label += " " + context.getString(R.string.time_five_top) + " " +context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_to) + " " + getUkrHours(hours + 1, 3, context);}
		else{label += " " + getUkrHours(hours + 1, 0, context) + " " + context.getString(R.string.time_oclock);}
		return label;
	}
	
	/**
	 * Past bands put the minute words first, with no past word, and then name hours + 1 in the
	 * non-nominative form. To bands put time_to first, then the minute words in their own forms,
	 * then hours + 1 in nominative form. For example, hours 2 and seconds 900 give time_quarter
	 * followed by getRussianHours(3, false).
	 */
	private String getRussianTime(Context context, int hours, int seconds){
		String label = context.getString(R.string.time_it_is);
		if(seconds < 150){
			// Hour one at the top of the hour gets only its nominative word, with no o'clock word
			// after it.
			if(hours == 1){label += " " + getRussianHours(hours, true);}else{
			// Hours 0 and 2 to 12 reach here. The trailing space lets the chosen o'clock string be
			// appended directly.
			label += " " + getRussianHours(hours, true) + " ";
			// Since seconds is below 150 here, only the first test can hold. The short "o'clock"
			// form is used for hours 2..4 and the other form for 0 and 5..12.
			if((seconds < 3450 && hours < 5 && hours != 0) || (seconds > 3450 && hours+1 < 5)){label += context.getString(R.string.time_oclock);}
			else{label += context.getString(R.string.time_oclock_case_1);}}
		}else if(seconds < 450){label += " " + context.getString(R.string.time_five_case_1) + " " + context.getString(R.string.time_minutes) + " " + getRussianHours(hours+1, false);}
		else if(seconds < 750){label += " " + context.getString(R.string.time_ten_case_1) + " " + context.getString(R.string.time_minutes) + " " + getRussianHours(hours+1, false);}
		else if(seconds < 1050){label += " " + context.getString(R.string.time_quarter) + " " + getRussianHours(hours+1, false);}
		else if(seconds < 1350){label += " " + context.getString(R.string.time_twenty) + " " + context.getString(R.string.time_minutes) + " " + getRussianHours(hours+1, false);}
		else if(seconds < 1650){label += " " + context.getString(R.string.time_twenty) + " " + context.getString(R.string.time_five_case_1) + " " + context.getString(R.string.time_minutes) + " " + getRussianHours(hours+1, false);}
		else if(seconds < 1950){label += " " + context.getString(R.string.time_half) + " " + getRussianHours(hours+1, false);}
		else if(seconds < 2250){label += " " + context.getString(R.string.time_to) + " " + context.getString(R.string.time_twenty_case_1) + " " + context.getString(R.string.time_five_top) + " " + context.getString(R.string.time_minutes) + " " + getRussianHours(hours+1, true);}
		else if(seconds < 2550){label += " " + context.getString(R.string.time_to) + " " + context.getString(R.string.time_twenty_case_1) + " " + context.getString(R.string.time_minutes) + " " + getRussianHours(hours+1, true);}
		else if(seconds < 2850){label += " " + context.getString(R.string.time_to) + " " + context.getString(R.string.time_quarter_case_1) + " " + getRussianHours(hours+1, true);}
		else if(seconds < 3150){label += " " + context.getString(R.string.time_to) + " " + context.getString(R.string.time_ten_top) + " " + context.getString(R.string.time_minutes) + " " + getRussianHours(hours+1, true);}
		else if(seconds < 3450){label += " " + context.getString(R.string.time_to) + " " + context.getString(R.string.time_five_top) + " " + context.getString(R.string.time_minutes) + " " + getRussianHours(hours+1, true);}
		else{
			// Inside this branch seconds is at least 3450, so the seconds < 3450 test never holds.
			// With hours == 0 no "o'clock" word is appended at all.
			label += " " + getRussianHours(hours+1, true);
			// For example, hours 3 and seconds 3500 name four in nominative form and add
			// time_oclock, since 4 is below 5. Hours 6 names seven and adds time_oclock_case_1.
			if(hours == 0){}else
			if((seconds < 3450 && hours < 5) || (seconds >= 3450 && hours+1 < 5)){label += " " + context.getString(R.string.time_oclock);}
			else{label += " " + context.getString(R.string.time_oclock_case_1);}
		}
		return label;
	}
	
	/**
	 * The opening uses time_it_is in only two cases: hours 1 below 150 seconds, and hours 12 or 0
	 * from 3450 up. Every other call uses time_it_is_case_1. Each hour word is preceded by
	 * getArticle for the same value, and the bands from 1950 on use hours + 1 for both.
	 */
	private String getSpanishTime(Context context, int hours, int seconds){
		String label = "";
		if(seconds < 150 && hours == 1){label = context.getString(R.string.time_it_is);}
		else if(seconds >= 3450 && (hours == 12 || hours == 0)){label = context.getString(R.string.time_it_is);}
		else{label = context.getString(R.string.time_it_is_case_1);}
		// For example, hours 1 and seconds 100 give time_it_is, time_article_case_1 and time_one.
		// Hours 4 and seconds 2600 give time_it_is_case_1, time_quarter, time_to,
		// time_article_case_2 and time_five.
		if(seconds < 150){label += " " + getArticle(hours) + " " + getHoursByValue(hours);}
		else if(seconds < 450){label += " " + context.getString(R.string.time_five) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_past) + " " + getArticle(hours) + " " + getHoursByValue(hours);}
		else if(seconds < 750){label += " " + context.getString(R.string.time_ten) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_past) + " " + getArticle(hours) + " " + getHoursByValue(hours);}
		else if(seconds < 1050){label += " " + context.getString(R.string.time_quarter) + " " + context.getString(R.string.time_past) + " " + getArticle(hours) + " " + getHoursByValue(hours);}
		else if(seconds < 1350){label += " " + context.getString(R.string.time_twenty) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_past) + " " + getArticle(hours) + " " + getHoursByValue(hours);}
		else if(seconds < 1650){label += " " + context.getString(R.string.time_twenty) + " " + context.getString(R.string.time_five) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_past) + " " + getArticle(hours) + " " + getHoursByValue(hours);}
		else if(seconds < 1950){label += " " + context.getString(R.string.time_half) + " " + context.getString(R.string.time_past) + " " + getArticle(hours) + " " + getHoursByValue(hours);}
		else if(seconds < 2250){label += " " + context.getString(R.string.time_twenty) + " " + context.getString(R.string.time_five) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_to) + " " + getArticle(hours + 1) + " " + getHoursByValue(hours + 1);}
		else if(seconds < 2550){label += " " + context.getString(R.string.time_twenty) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_to) + " " + getArticle(hours + 1)  + " " + getHoursByValue(hours + 1);}
		else if(seconds < 2850){label += " " + context.getString(R.string.time_quarter) + " " + context.getString(R.string.time_to) + " " + getArticle(hours + 1)  + " " + getHoursByValue(hours + 1);}
		else if(seconds < 3150){label += " " + context.getString(R.string.time_ten) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_to) + " " + getArticle(hours+1) + " " + getHoursByValue(hours + 1);}
		else if(seconds < 3450){label += " " + context.getString(R.string.time_five) + " " + context.getString(R.string.time_minutes) + " " + context.getString(R.string.time_to) +  " " + getArticle(hours + 1) + " " + getHoursByValue(hours + 1);}
		else{
			// The rollover band names hours + 1 with its article, as the to bands do. For hours 0
			// that is time_article_case_1 and time_one.
			if(hours == 1){label += " " + getArticle(hours + 1) + " " + getHoursByValue(hours + 1);}else{
			if(hours + 1 == 1){label += " " + getArticle(hours + 1) + " " + getHoursByValue(hours + 1);}else{
			label += " " + getArticle(hours + 1) + " " + getHoursByValue(hours + 1);}}
		}
		return label;
	}
	
	/**
	 * Maps 1 to 11 to their own words and both 0 and 12 to time_twelve; any other value leaves s
	 * as the empty string it starts with. The words for 5 and 10 are the same resources the
	 * builders use for five and ten minutes.
	 */
	private String getHoursByValue(int hour){
		String s = "";
		switch(hour){
			case 1: s = context.getString(R.string.time_one);
			break;
			case 2: s = context.getString(R.string.time_two);
			break;
			case 3: s = context.getString(R.string.time_three);
			break;
			case 4: s = context.getString(R.string.time_four);
			break;
			case 5: s = context.getString(R.string.time_five);
			break;
			case 6: s = context.getString(R.string.time_six);
			break;
			case 7: s = context.getString(R.string.time_seven);
			break;
			case 8: s = context.getString(R.string.time_eight);
			break;
			case 9: s = context.getString(R.string.time_nine);
			break;
			case 10: s = context.getString(R.string.time_ten);
			break;
			case 11: s = context.getString(R.string.time_eleven);
			break;
			case 0:
			case 12: s = context.getString(R.string.time_twelve);
			break;
		}
		return s;
	}
	
	/**
	 * time_article_case_1 is returned only for the value 1; 0, 12 and every other value get
	 * time_article_case_2.
	 */
	private String getArticle(int hours){
		if(hours == 1){return context.getString(R.string.time_article_case_1);}
		else{return context.getString(R.string.time_article_case_2);}
	}
	
	/**
	 * nominative true picks the resource ending in _case_1, and false picks the plain one. The
	 * default branch covers 12, 0 and any other value, so every input returns a twelve form rather
	 * than an empty string. For example, hours 11 in a to band passes 12 and gets
	 * time_twelve_case_1.
	 */
	private String getRussianHours(int hour, boolean nominative){
		String s = "";
		switch(hour){
			case 1: s = nominative ? context.getString(R.string.time_one_case_1) : context.getString(R.string.time_one);
			break;
			case 2: s = nominative ? context.getString(R.string.time_two_case_1) : context.getString(R.string.time_two);
			break;
			case 3: s = nominative ? context.getString(R.string.time_three_case_1) : context.getString(R.string.time_three);
			break;
			case 4: s = nominative ? context.getString(R.string.time_four_case_1) : context.getString(R.string.time_four);
			break;
			case 5: s = nominative ? context.getString(R.string.time_five_case_1) : context.getString(R.string.time_five);
			break;
			case 6: s = nominative ? context.getString(R.string.time_six_case_1) : context.getString(R.string.time_six);
			break;
			case 7: s = nominative ? context.getString(R.string.time_seven_case_1) : context.getString(R.string.time_seven);
			break;
			case 8: s = nominative ? context.getString(R.string.time_eight_case_1) : context.getString(R.string.time_eight);
			break;
			case 9: s = nominative ? context.getString(R.string.time_nine_case_1) : context.getString(R.string.time_nine);
			break;
			case 10: s = nominative ? context.getString(R.string.time_ten_case_1) : context.getString(R.string.time_ten);
			break;
			case 11: s = nominative ? context.getString(R.string.time_eleven_case_1) : context.getString(R.string.time_eleven);
			break;
			default: s = nominative ? context.getString(R.string.time_twelve_case_1) : context.getString(R.string.time_twelve);
			break;
		}
		return s;
	}
	
	/**
	 * Takes its own Context instead of the field, so it works without a prior repaint. The outer
	 * switch picks the hour, with 0 and 12 sharing one label, and the inner switch returns the
	 * form for grCase 0 to 3. A grCase outside 0..3 matches no inner case, so control falls
	 * through the later outer labels and the method ends by returning null. An hour outside 0..12
	 * also returns null, and the assert only runs when assertions are enabled.
	 */
	public String getUkrHours(int hour, int grCase, Context context){
	    assert hour <= 12;
	    switch (hour) {
	        case 0:
	        case 12:
	            switch(grCase){
	                case 0: return context.getString(R.string.time_twelve);
	                case 1: return context.getString(R.string.time_twelve_case_1);
	                case 2: return context.getString(R.string.time_twelve_case_2);
	                case 3: return context.getString(R.string.time_twelve_case_3);
	            }
	        case 1:
	            switch(grCase){
	                case 0: return context.getString(R.string.time_one);
	                case 1: return context.getString(R.string.time_one_case_1);
	                case 2: return context.getString(R.string.time_one_case_2);
	                case 3: return context.getString(R.string.time_one_case_3);
	            }
	        case 2:
	        	switch(grCase){
	        		case 0: return context.getString(R.string.time_two);
	        		case 1: return context.getString(R.string.time_two_case_1);
	        		case 2: return context.getString(R.string.time_two_case_2);
	        		case 3: return context.getString(R.string.time_two_case_3);
	        	}
	        case 3:
	        	switch(grCase){
	        		case 0: return context.getString(R.string.time_three);
	        		case 1: return context.getString(R.string.time_three_case_1);
	        		case 2: return context.getString(R.string.time_three_case_2);
	        		case 3: return context.getString(R.string.time_three_case_3);
	        	}
	        case 4:
	        	switch(grCase){
	        		case 0: return context.getString(R.string.time_four);
	        		case 1: return context.getString(R.string.time_four_case_1);
	        		case 2: return context.getString(R.string.time_four_case_2);
	        		case 3: return context.getString(R.string.time_four_case_3);
	        	}
	        case 5:
	        	switch(grCase){
					case 0: return context.getString(R.string.time_five);
					case 1: return context.getString(R.string.time_five_case_1);
					case 2: return context.getString(R.string.time_five_case_2);
					case 3: return context.getString(R.string.time_five_case_3);
				}
	        case 6:
	        	switch(grCase){
					case 0: return context.getString(R.string.time_six);
					case 1: return context.getString(R.string.time_six_case_1);
					case 2: return context.getString(R.string.time_six_case_2);
					case 3: return context.getString(R.string.time_six_case_3);
				}
	        case 7:
	        	switch(grCase){
					case 0: return context.getString(R.string.time_seven);
					case 1: return context.getString(R.string.time_seven_case_1);
					case 2: return context.getString(R.string.time_seven_case_2);
					case 3: return context.getString(R.string.time_seven_case_3);
				}
	        case 8:
	        	switch(grCase){
					case 0: return context.getString(R.string.time_eight);
					case 1: return context.getString(R.string.time_eight_case_1);
					case 2: return context.getString(R.string.time_eight_case_2);
					case 3: return context.getString(R.string.time_eight_case_3);
				}
	        case 9:
	        	switch(grCase){
					case 0: return context.getString(R.string.time_nine);
					case 1: return context.getString(R.string.time_nine_case_1);
					case 2: return context.getString(R.string.time_nine_case_2);
					case 3: return context.getString(R.string.time_nine_case_3);
				}
	        case 10:
	        	switch(grCase){
					case 0: return context.getString(R.string.time_ten);
					case 1: return context.getString(R.string.time_ten_case_1);
					case 2: return context.getString(R.string.time_ten_case_2);
					case 3: return context.getString(R.string.time_ten_case_3);
				}
	        case 11:
	        	switch(grCase){
					case 0: return context.getString(R.string.time_eleven);
					case 1: return context.getString(R.string.time_eleven_case_1);
					case 2: return context.getString(R.string.time_eleven_case_2);
					case 3: return context.getString(R.string.time_eleven_case_3);
				}
	    }
	    return null;
	}
	
	/**
	 * Returns the same object given to the constructor, carrying every change from the constructor
	 * and each repaint, for the caller to apply to the widget.
	 */
	public RemoteViews getUpdateViews(){
		return updateViews;
	}
}
