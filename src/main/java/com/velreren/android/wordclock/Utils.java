/*
 * Static helpers for a clock widget. They turn color names from the bg_colors and text_colors
 * string arrays into color resource ids, and turn those ids or positions back again. They also
 * build the spoken time phrase and the PendingIntent that starts SpeakService with it, and pick a
 * part-of-day label in one of four traditions. The rest check whether ClockService is running and
 * format a Kelvin temperature as Celsius, Fahrenheit or Kelvin text. No state is kept, so the
 * methods can be called in any order.
 */
package com.velreren.android.wordclock;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velreren.android.wordclock.services.ClockService;
import com.velreren.android.wordclock.services.SpeakService;

import java.util.Locale;

public class Utils {		
	
	
	//CONSTANTS
	public static final String APP_PREFERENCES_LITERAL = "WorldClockSettings";
		
	
	// HELPER METHODS
	
	public static String formatTimeZone(String line){
		// The loop keeps the text after the last '/', so "America/New_York" yields "New York" once
		// underscores are replaced. An identifier with no '/' or of length 2 or less returns an
		// empty string.
		String resultString = "";	
		
		//remove the part of timezone identifier which precedes the last '/'
		for(int i = 0; i < line.length(); ++i)
			if (line.charAt(i) == '/' && line.length() > 2)
				resultString = line.substring(i+1, line.length());
		
		//replace underscores in timezone identifier with spaces 
		resultString =  resultString.replaceAll("_"," ");
		return resultString ;
	}
	
	/**
	 * Each character is followed by a newline, so "AB" becomes "A\nB\n" with a trailing newline,
	 * which stacks the text one letter per line.
	 */
	public static String makeOneLetterLine(String text){
		String mText = "";
		for(int i = 0; i < text.length(); ++i)
			mText += text.charAt(i) + "\n";
		return mText;
	}
	
	
	/**
	 * Position i in the bg_colors array maps to the color id that getBgColor(int) returns for i,
	 * and getBgIndex turns that id back into i. A value matching no entry falls back to black, the
	 * same as position 0.
	 */
	public static int getBgColor(Context context, String value){
		int res = R.color.black;
		if(value.equals(context.getResources().getStringArray(R.array.bg_colors)[0])) res = R.color.black;
		else if(value.equals(context.getResources().getStringArray(R.array.bg_colors)[1])) res = R.color.blue;
		else if(value.equals(context.getResources().getStringArray(R.array.bg_colors)[2])) res = R.color.dark_gray;
		else if(value.equals(context.getResources().getStringArray(R.array.bg_colors)[3])) res = R.color.gray;
		else if(value.equals(context.getResources().getStringArray(R.array.bg_colors)[4])) res = R.color.green;
		else if(value.equals(context.getResources().getStringArray(R.array.bg_colors)[5])) res = R.color.light_gray;
		else if(value.equals(context.getResources().getStringArray(R.array.bg_colors)[6])) res = R.color.orange;
		else if(value.equals(context.getResources().getStringArray(R.array.bg_colors)[7])) res = R.color.red;
		else if(value.equals(context.getResources().getStringArray(R.array.bg_colors)[8])) res = R.color.yellow;
		
		return res;
	}
	
	/**
	 * This inverts getBgColor(int). Black and any id not listed both give 0, so an unknown id
	 * lands on the black position.
	 */
	public static int getBgIndex(int value){
		int res = 0;	
		switch(value){
			case R.color.blue:
				res = 1;
				break;
			case R.color.dark_gray:
				res = 2;
				break;
			case R.color.gray:
				res = 3;
				break;
			case R.color.green:
				res = 4;
				break;
			case R.color.light_gray:
				res = 5;
				break;
			case R.color.orange:
				res = 6;
				break;
			case R.color.red:
				res = 7;
				break;
			case R.color.yellow:
				res = 8;
				break;
		}
		return res;
	}
	

	
	/**
	 * The text_colors array is offset by one from bg_colors because white sits at position 0. A
	 * value matching no entry keeps the white default, so checking index 0 last changes nothing.
	 */
	public static int getTextColor(Context context, String value){
		int res = R.color.white;
		if(value.equals(context.getResources().getStringArray(R.array.text_colors)[1])) res = R.color.black;
		else if(value.equals(context.getResources().getStringArray(R.array.text_colors)[2])) res = R.color.blue;
		else if(value.equals(context.getResources().getStringArray(R.array.text_colors)[3])) res = R.color.dark_gray;
		else if(value.equals(context.getResources().getStringArray(R.array.text_colors)[4])) res = R.color.gray;
		else if(value.equals(context.getResources().getStringArray(R.array.text_colors)[5])) res = R.color.green;
		else if(value.equals(context.getResources().getStringArray(R.array.text_colors)[6])) res = R.color.light_gray;
		else if(value.equals(context.getResources().getStringArray(R.array.text_colors)[7])) res = R.color.orange;
		else if(value.equals(context.getResources().getStringArray(R.array.text_colors)[8])) res = R.color.red;
		else if(value.equals(context.getResources().getStringArray(R.array.text_colors)[9])) res = R.color.yellow;
		else if(value.equals(context.getResources().getStringArray(R.array.text_colors)[0])) res = R.color.white;
		
		return res;
	}
	

	
	/**
	 * This inverts getTextColor(int). White and any unlisted id give 0, the white position.
	 */
	public static int getTextColorIndex(int value){
		int res = 0;	
		switch(value){
			case R.color.black:
				res = 1;
				break;
			case R.color.blue:
				res = 2;
				break;
			case R.color.dark_gray:
				res = 3;
				break;
			case R.color.gray:
				res = 4;
				break;
			case R.color.green:
				res = 5;
				break;
			case R.color.light_gray:
				res = 6;
				break;
			case R.color.orange:
				res = 7;
				break;
			case R.color.red:
				res = 8;
				break;
			case R.color.yellow:
				res = 9;
				break;
		}
		return res;
	}
	
	
	
	/**
	 * A position outside 0 to 8 returns 0, which is not a valid color resource id.
	 */
	public static int getBgColor(int pos){
		int res = 0;
		switch(pos){
			case 0:
				res = R.color.black;
				break;
			case 1:
				res = R.color.blue;
				break;
			case 2:
				res = R.color.dark_gray;
				break;
			case 3:
				res = R.color.gray;
				break;
			case 4:
				res = R.color.green;
				break;
			case 5:
				res = R.color.light_gray;
				break;
			case 6:
				res = R.color.orange;
				break;
			case 7:
				res = R.color.red;
				break;
			case 8:
				res = R.color.yellow;
				break;
		}
		return res;
	}
	
	/**
	 * A position outside 0 to 9 returns 0 rather than a color id.
	 */
	public static int getTextColor(int pos){
		int res = 0;
		switch(pos){
			case 0:
				res = R.color.white;
				break;
			case 1:
				res = R.color.black;
				break;
			case 2:
				res = R.color.blue;
				break;
			case 3:
				res = R.color.dark_gray;
				break;
			case 4:
				res = R.color.gray;
				break;
			case 5:
				res = R.color.green;
				break;
			case 6:
				res = R.color.light_gray;
				break;
			case 7:
				res = R.color.orange;
				break;
			case 8:
				res = R.color.red;
				break;
			case 9:
				res = R.color.yellow;
				break;
		}
		return res;
	}
	
	
	
	/**
	 * Negative hours or minutes give an empty string. Hour 0 is spoken as 12. Hours above 12 match
	 * no hour branch, so the hour word is empty. For example, 3 and 21 give "3 <hour case 2> 21
	 * <minute case 1>".
	 */
	public static String getTextToSpeak(int hours, int minutes, Context context){
		String mResult;
		String hText = "";
		String mText = "";
		
		if(hours >= 0 && minutes >= 0){
			if(hours == 0) hours = 12;
			if(hours == 1) hText = context.getString(R.string.tts_hour_case_1);
			else if(hours >= 2 && hours <= 4) hText = context.getString(R.string.tts_hour_case_2);
			else if(hours >= 5 && hours <= 12) hText = context.getString(R.string.tts_hour_case_3);
			
			// The word form is chosen by the last digit of the minutes. For example, 21 takes case 1,
			// 23 takes case 2 and 25 takes case 3; 11 to 14 take case 3 like the other teens.
			int lastDigit = minutes%10;
			// Minutes 10 to 19 are forced to a last digit of 0, so all of them fall into case 3.
			if(minutes/10 == 1) lastDigit = 0;
			if(lastDigit == 1) mText = context.getString(R.string.tts_minute_case_1);
			else if(lastDigit >= 2 && lastDigit <= 4) mText = context.getString(R.string.tts_minute_case_2);
			else if(lastDigit == 0 || (lastDigit >= 5 && lastDigit <= 9) ) mText = context.getString(R.string.tts_minute_case_3);
			
			// On the hour the minutes part is dropped, so 5:00 gives "5 <hour case 3>".
			if(minutes == 0) mResult = hours + " " + hText;
			else mResult = hours + " " + hText + " " + minutes + " " + mText;
		}else mResult = "";
		return mResult;
	}
	
	
	/**
	 * The widget id is the request code, so each widget gets its own PendingIntent.
	 * FLAG_UPDATE_CURRENT replaces the hour and minute extras of an existing one for the same
	 * widget instead of keeping the old ones.
	 */
	public static PendingIntent getSpeakPendingIntent(Context context, int hours, int minutes, int widgetID){
		Intent intent = new Intent(context, SpeakService.class);
		intent.putExtra("hoursValue", hours);
		intent.putExtra("minutesValue", minutes);
		return PendingIntent.getService(context, widgetID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	
	// pos selects the tradition: 0 English, 1 Russian, 2 Chinese, 3 European
	public static String getPartDayText(int hoursValue, int minutesValue, int pos, Context context){
		String result = "";
		
		switch(pos){
		case 0:
			// Midnight and noon are only exact on the hour, and they are tested before the ranges
			// that contain them. So 0:00 is midnight but 0:30 is dawn, and 12:00 is noon but 12:01
			// is afternoon. Hour 24 with nonzero minutes matches nothing.
			if( (hoursValue == 0 || hoursValue == 24) && minutesValue == 0) result = context.getString(R.string.eng_time_midnight);
			else if(hoursValue >= 0 && hoursValue < 5) result = context.getString(R.string.eng_time_dawn);
			else if(hoursValue >= 5 && hoursValue < 12) result = context.getString(R.string.eng_time_morning);
			else if(hoursValue == 12 && minutesValue == 0) result = context.getString(R.string.eng_time_noon);
			else if(hoursValue >= 12 && hoursValue < 17) result = context.getString(R.string.eng_time_afternoon);
			else if(hoursValue >= 17 && hoursValue < 21) result = context.getString(R.string.eng_time_evening);
			else if(hoursValue >= 21 && hoursValue < 24) result = context.getString(R.string.eng_time_night);
			break;
		case 1:
			// The night range wraps past midnight, covering 22 to 23 and 0 to 3.
			if(hoursValue >= 4 && hoursValue < 10) result = context.getString(R.string.rus_time_morning);
			else if(hoursValue >= 10 && hoursValue < 17) result = context.getString(R.string.rus_time_day);
			else if(hoursValue >= 17 && hoursValue < 22) result = context.getString(R.string.rus_time_evening);
			else if(hoursValue >= 22 || hoursValue < 4) result = context.getString(R.string.rus_time_night);
			break;
		case 2:
			// The day is split into two-hour slots starting at 23. The first slot spans 23 and 0,
			// which is why it is tested with equality rather than a range.
			if(hoursValue == 23 || hoursValue == 0) result = context.getString(R.string.china_time_rat);
			else if(hoursValue >= 1 && hoursValue < 3) result = context.getString(R.string.china_time_bull);
			else if(hoursValue >= 3 && hoursValue < 5) result = context.getString(R.string.china_time_tiger);
			else if(hoursValue >= 5 && hoursValue < 7) result = context.getString(R.string.china_time_rabbit);
			else if(hoursValue >= 7 && hoursValue < 9) result = context.getString(R.string.china_time_dragon);
			else if(hoursValue >= 9 && hoursValue < 11) result = context.getString(R.string.china_time_snake);
			else if(hoursValue >= 11 && hoursValue < 13) result = context.getString(R.string.china_time_horse);
			else if(hoursValue >= 13 && hoursValue < 15) result = context.getString(R.string.china_time_sheep);
			else if(hoursValue >= 15 && hoursValue < 17) result = context.getString(R.string.china_time_monkey);
			else if(hoursValue >= 17 && hoursValue < 19) result = context.getString(R.string.china_time_cock);
			else if(hoursValue >= 19 && hoursValue < 21) result = context.getString(R.string.china_time_dog);
			else if(hoursValue >= 21 && hoursValue < 23) result = context.getString(R.string.china_time_pig);
			break;
		case 3:
			// The evening runs to the end of the day, and the night covers 0 to 3.
			if(hoursValue >= 4 && hoursValue < 12) result = context.getString(R.string.eur_time_morning);
			else if(hoursValue >= 12 && hoursValue < 17) result = context.getString(R.string.eur_time_day);
			else if(hoursValue >= 17 && hoursValue < 24) result = context.getString(R.string.eur_time_evening);
			else if(hoursValue >= 0 && hoursValue < 4) result = context.getString(R.string.eur_time_night);
			break;
		}
		
		return result;
	}

	public static boolean isClockServiceRunning(Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE asks for every running service. Since Android 8.0, getRunningServices
	    // returns only the caller's own services, which is still enough to find ClockService here.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (ClockService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	public static boolean isLanguageAvailable(Locale locale){
	    // Only the language code "uk" is reported as unavailable; every other locale returns true.
	    return !"uk".equals(locale.getLanguage());
	}
	
	public static String getCelsiusString(int temp){
		// The input is in Kelvin. For example, 300 gives round(26.85) = 27, formatted as "+27"
		// followed by the degree suffix. Zero gets no sign, and negative values keep their own
		// minus.
		int celsius = (int)Math.round(temp - 273.15);
		return ((celsius > 0)? "+": "") + celsius + "\u00B0\u0421";
	}
	
	public static String getFahrenheitString(int temp){
		// For example, 300 Kelvin gives 9 × 26.85 / 5 + 32 = 80.33, which rounds to "+80°F".
		int fahrenheit = (int)Math.round(9*(temp - 273.15)/5 + 32);
		return((fahrenheit > 0)? "+": "") + fahrenheit+"\u00B0F";		
	}
	
	public static String getKelvinString(int temp){
		// The value is shown unconverted, with a plus sign when positive.
		return((temp > 0)? "+": "") + temp+"K";		
	}
	
}
