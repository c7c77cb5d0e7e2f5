/*
 * Lets the user configure one medium word-clock home-screen widget, identified by the app-widget
 * id in the launching intent, and saves its settings into the widget_pref preferences under keys
 * ending in that id. onCreate reads the id, presets a cancelled result, applies the app language
 * from WorldClockSettings, then fills each control from saved values or defaults. Most control
 * listeners only report the choice to Google Analytics; nothing is stored until onClick writes
 * every value in one commit, returns RESULT_OK, calls the widget provider and closes. A static
 * time-zone listener, swapped in onResume and cleared in onPause, lets the time zone dialog write
 * back into the field.
 */
package com.velreren.android.wordclock.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger.LogLevel;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.velreren.android.wordclock.R;
import com.velreren.android.wordclock.Utils;
import com.velreren.android.wordclock.dialogs.ChooseTimeZoneDialog;

import java.util.Locale;
import java.util.TimeZone;

public class ConfigMediumWidgetActivity extends FragmentActivity {

	// Class for setting up MediumWidget settings

	public static final String WIDGET_PREF = "widget_pref";
	/**
	 * Each prefix is completed with the widget id, so widget 42's background color lives under
	 * widget_bg_color_42 and several widgets keep separate settings in one file.
	 */
	public static final String WIDGET_BG_COLOR = "widget_bg_color_"; // + id
	public static final String WIDGET_TEXT_COLOR = "widget_text_color_"; // +
																			// id
	public static final String WIDGET_TRANSPARENCY = "widget_transparency_"; // +
																				// id
	public static final String WIDGET_SOUND = "widget_sound_"; // + id
	public static final String WIDGET_SHOW_DAY_PART = "widget_show_day_part_"; // +
																				// id
	public static final String WIDGET_DAY_PART_TRADITIONS = "widget_day_part_traditions";
	/**
	 * Stored with the id as its own value, e.g. widget_id_42 holds 42.
	 */
	public static final String WIDGET_ID = "widget_id_";
	/**
	 * Carries the widget id back to the host; the same intent is the result for both the cancelled
	 * and the successful outcome.
	 */
	Intent resultValue;
	/**
	 * Stays invalid unless the launching intent supplies an id, in which case onCreate finishes
	 * early.
	 */
	int widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;

	private Spinner bgColorSpinner;
	private Spinner textColorSpinner;
	private CheckBox showDayPartChBox;
	private Spinner traditionsSpinner;
	private CheckBox showTimeZoneChBox;
	private EditText timeZoneField;
	private CheckBox soundChBox;
	
	private SharedPreferences sp;
	
	public static ChooseTimeZoneDialog.TZSelectDialogListener tzDL;
	/**
	 * This activity's own listener, kept so onResume can put it back into tzDL after onPause
	 * cleared it.
	 */
	private ChooseTimeZoneDialog.TZSelectDialogListener timeZoneListener;

	private final static String LOGGING_CATEGORY = "ConfigMediumWidgetActivity";
	private GoogleAnalytics googleAnalytics;
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initGoogleAnalytics();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// Without a valid id there is nothing to configure, so the activity closes before any
		// layout is set.
		if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}

		resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		// Preset as cancelled so leaving by any path other than onClick reports RESULT_CANCELED,
		// which under the app-widget configuration contract makes the host drop the widget.
		setResult(RESULT_CANCELED, resultValue);

		setContentView(R.layout.activity_widget_settings);

		final SharedPreferences prefs = getSharedPreferences(
				"WorldClockSettings", Context.MODE_PRIVATE);
		
		// appLanguage is an index into R.array.locales, default 0 for the first entry; the locale
		// becomes the process default and the resource configuration, so the spinner string arrays
		// loaded below come from that language.
		Locale locale = new Locale(getResources().getStringArray(
				R.array.locales)[prefs.getInt("appLanguage", 0)]);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, null);
		
		soundChBox = (CheckBox) findViewById(R.id.settings_sound_chBox);
		sp = getSharedPreferences(WIDGET_PREF, MODE_PRIVATE);
		// Sound is offered only when Utils reports the language available; otherwise the box is
		// disabled and unchecked, and false is committed at once so the stored value matches even
		// if the user never saves.
		if (Utils.isLanguageAvailable(locale)) {
			soundChBox.setEnabled(true);
			soundChBox.setChecked(sp.getBoolean(WIDGET_SOUND + widgetID, true));
		} else {
			soundChBox.setEnabled(false);
			soundChBox.setChecked(false);
			sp.edit().putBoolean(WIDGET_SOUND + widgetID, false).commit();

		}
		bgColorSpinner = (Spinner) findViewById(R.id.widget_settings_bg_color_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.bg_colors));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bgColorSpinner.setAdapter(adapter);

		// Preferences hold color values, not positions, so Utils.getBgIndex maps the saved color
		// (0 when absent) to a spinner position; onClick does the reverse with Utils.getBgColor.
		bgColorSpinner.setSelection(Utils.getBgIndex(sp.getInt(WIDGET_BG_COLOR + widgetID, 0)));
		bgColorSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// Selection is only reported to analytics, and only while grabAppInfo in
				// WorldClockSettings is true (default true). The label follows the position, e.g.
				// 4 gives Green; a position past 8 sends an empty label.
				if (prefs.getBoolean("grabAppInfo", true)) {
					String colorName = "";
					switch (position) {
					case 0:
						colorName = "Black";
						break;
					case 1:
						colorName = "Blue";
						break;
					case 2:
						colorName = "Dark gray";
						break;
					case 3:
						colorName = "Gray";
						break;
					case 4:
						colorName = "Green";
						break;
					case 5:
						colorName = "Light gray";
						break;
					case 6:
						colorName = "Orange";
						break;
					case 7:
						colorName = "Red";
						break;
					case 8:
						colorName = "Yellow";
						break;
					}

					getGATracker().send(MapBuilder.createEvent(LOGGING_CATEGORY,
									"BackgroundColor", colorName, 1l).build());

				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		textColorSpinner = (Spinner) findViewById(R.id.widget_settings_text_color_spinner);
		ArrayAdapter<String> txtAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.text_colors));
		txtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		textColorSpinner.setAdapter(txtAdapter);

		// Same color-to-position mapping as the background spinner, but with the text color table,
		// whose analytics names start with White, so positions are shifted by one against the
		// background names.
		textColorSpinner.setSelection(Utils.getTextColorIndex(sp.getInt(
				WIDGET_TEXT_COLOR + widgetID, 0)));
		textColorSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (prefs.getBoolean("grabAppInfo", true)) {
					String colorName = "";
					switch (position) {
					case 0:
						colorName = "White";
						break;
					case 1:
						colorName = "Black";
						break;
					case 2:
						colorName = "Blue";
						break;
					case 3:
						colorName = "Dark gray";
						break;
					case 4:
						colorName = "Gray";
						break;
					case 5:
						colorName = "Green";
						break;
					case 6:
						colorName = "Light gray";
						break;
					case 7:
						colorName = "Orange";
						break;
					case 8:
						colorName = "Red";
						break;
					case 9:
						colorName = "Yellow";
						break;
					}
					
					getGATracker().send(MapBuilder.createEvent(LOGGING_CATEGORY,
									"TextColor", colorName, 1l).build());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		SeekBar sb = (SeekBar) findViewById(R.id.widget_settings_transparency_seekBar);
		// Progress is saved unchanged as the transparency; 100 is used when nothing is stored.
		sb.setProgress(sp.getInt(WIDGET_TRANSPARENCY + widgetID, 100));

		timeZoneField = (EditText) findViewById(R.id.widget_settings_time_zone_field);
		showTimeZoneChBox = (CheckBox) findViewById(R.id.widget_settings_show_time_zone);
		// Key written as a literal; onClick uses the same spelling, widget_show_time_zone_ plus
		// the id.
		showTimeZoneChBox.setChecked(sp.getBoolean("widget_show_time_zone_" + widgetID, false));
		showDayPartChBox = (CheckBox) findViewById(R.id.widget_settings_show_day_part);
		// The box is checked before its listener is attached, so this initial value does not touch
		// traditionsSpinner, which is still null until assigned further down.
		showDayPartChBox.setChecked(sp.getBoolean(WIDGET_SHOW_DAY_PART + widgetID, true));
		showDayPartChBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						traditionsSpinner.setEnabled(isChecked);

					}
				});

		// Falls back to the device's current zone id when this widget has no stored zone.
		timeZoneField.setText(sp.getString("widget_time_zone_" + widgetID,
				TimeZone.getDefault().getID()));
		// Not focusable, so a tap fires the click listener and opens the picker instead of letting
		// the text be typed.
		timeZoneField.setFocusable(false);
		timeZoneField.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChooseTimeZoneDialog timeZoneDlg = ChooseTimeZoneDialog.newInstance("medium");
				timeZoneDlg.show(getSupportFragmentManager(), "dlg");

			}
		});
		
		// The listener is static so the time zone dialog can reach it. It is built only when none
		// exists, and onPause clears it, so the next onCreate builds a fresh one bound to this
		// activity's timeZoneField; onResume sets this activity's own again.
		if (tzDL == null) {
			// Fills the field and, when analytics is allowed, reports the zone id; the zone is
			// saved only by onClick.
			tzDL = new ChooseTimeZoneDialog.TZSelectDialogListener() {

				@Override
				public void selectedTimeZone(String timeZone) {
					timeZoneField.setText(timeZone);
					if (prefs.getBoolean("grabAppInfo", true)) {
						
						getGATracker().send(MapBuilder.createEvent(LOGGING_CATEGORY,
								"TimeZone", timeZone, 1l).build());
					}

				}
			};
		}
		timeZoneListener = tzDL;

		traditionsSpinner = (Spinner) findViewById(R.id.widget_settings_traditions_spinner);
		// Starts from the same stored day-part flag as the checkbox, then the checkbox listener
		// keeps it in step.
		traditionsSpinner.setEnabled(sp.getBoolean(WIDGET_SHOW_DAY_PART + widgetID, true));
		String traditions[] = getResources().getStringArray(R.array.day_part_traditions);
		ArrayAdapter<String> adapterTrad = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, traditions);
		traditionsSpinner.setAdapter(adapterTrad);

		// The stored value is the list position itself, defaulting to 3, which the analytics names
		// below label European.
		traditionsSpinner.setSelection(sp.getInt(WIDGET_DAY_PART_TRADITIONS + widgetID,
				3));
		traditionsSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Reports the tradition by position, e.g. 1 gives Russian; positions past 3 send
				// an empty label.
				if (prefs.getBoolean("grabAppInfo", true)) {
					String traditionName = "";
					switch (position) {
					case 0:
						traditionName = "English";
						break;
					case 1:
						traditionName = "Russian";
						break;
					case 2:
						traditionName = "Chinese";
						break;
					case 3:
						traditionName = "European";
						break;
					}
					getGATracker().send(MapBuilder.createEvent(LOGGING_CATEGORY,
									"TimeTraditions", traditionName, 1l).build());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * Gathers every control into one editor and commits once: colors become values via Utils, the
	 * tradition stays a position, the time zone is the field text.
	 */
	public void onClick(View v) {
		SharedPreferences sp = getSharedPreferences(WIDGET_PREF, MODE_PRIVATE);
		Editor editor = sp.edit();

		SeekBar seekBar = (SeekBar) findViewById(R.id.widget_settings_transparency_seekBar);
		int alpha = seekBar.getProgress();
		editor.putInt(WIDGET_TRANSPARENCY + widgetID, alpha);

		editor.putInt(WIDGET_BG_COLOR + widgetID,
				Utils.getBgColor(getApplicationContext(), bgColorSpinner
						.getSelectedItem().toString()));

		editor.putInt(WIDGET_TEXT_COLOR + widgetID,
				Utils.getTextColor(getApplicationContext(), textColorSpinner
						.getSelectedItem().toString()));

		editor.putBoolean(WIDGET_SHOW_DAY_PART + widgetID,
				showDayPartChBox.isChecked());
		editor.putInt(WIDGET_DAY_PART_TRADITIONS + widgetID,
				traditionsSpinner.getSelectedItemPosition());

		editor.putInt(WIDGET_ID + widgetID, widgetID);

		editor.putBoolean("widget_show_time_zone_" + widgetID,
				showTimeZoneChBox.isChecked());
		editor.putString("widget_time_zone_" + widgetID, timeZoneField
				.getText().toString());
		editor.putBoolean(WIDGET_SOUND + widgetID, soundChBox.isChecked());

		// commit writes synchronously, so the values are in place before the provider is called
		// below.
		editor.commit();

		// устанавливаем возвращаемый ответ и закрываем Activity
		setResult(RESULT_OK, resultValue);
		Log.d(LOG_TAG, "finish config " + widgetID);
		// A fresh provider instance receives onDisabled then onEnabled, called directly in that
		// order with this activity as context.
		MediumWidgetProvider mWP = new MediumWidgetProvider();
		mWP.onDisabled(this);
		mWP.onEnabled(this);
		// Reports one widget creation per successful save, again only while grabAppInfo is true.
		if (getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE)
				.getBoolean("grabAppInfo", true)) {
			// Send an event
			getGATracker().send(MapBuilder.createEvent("Widget",
					"WidgetCreate", "Medium", 1l).build());

		}
		finish();
	}

	/**
	 * An instance field, so onClick can use it although it is declared below it.
	 */
	final String LOG_TAG = "myLogs";

	@Override
	public void onResume() {
		super.onResume();
		// Returning from any pause rebinds the dialog listener to this activity's time zone field.
		tzDL = timeZoneListener;
	}

	@Override
	public void onPause() {
		super.onPause();
		tzDL = null;
	}
	
	/**
	 * Passed as the local dispatch period, which this Analytics library counts in seconds.
	 */
	private final int GA_DISPATCH_PERIOD = 5;
	/**
	 * Called first in onCreate, so the tracker exists before any listener can send an event; the
	 * verbose level makes the library log every hit.
	 */
	private void initGoogleAnalytics() {

		// Get an Analytics tracker
		googleAnalytics = GoogleAnalytics.getInstance(this);
		tracker = googleAnalytics.getTracker(this.getString(R.string.ga_trackingId));
		// Set dispatch period.
		GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
		// Set the log level to verbose.
		googleAnalytics.getLogger().setLogLevel(LogLevel.VERBOSE);
	}
	
	/**
	 * Returns the tracker built in initGoogleAnalytics; the spinner, dialog and save handlers all
	 * send through it.
	 */
	public Tracker getGATracker() {
		return tracker;
	}
}
