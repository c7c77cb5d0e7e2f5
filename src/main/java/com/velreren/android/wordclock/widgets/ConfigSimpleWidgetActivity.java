/*
 * Lets the user configure one home-screen clock widget, identified by the app widget id in the
 * launching intent, and stores the choices in the "widget_pref" SharedPreferences under keys made
 * of a prefix plus that id. onCreate applies the app language chosen in the "WorldClockSettings"
 * preferences, fills each control from stored values or defaults, and attaches listeners that send
 * Google Analytics events while the "grabAppInfo" preference is true (default true). The public
 * onClick handler writes every value back, returns RESULT_OK, restarts the widget provider and
 * closes. The time zone dialog hands its pick back through the static tzDL listener, which
 * onResume sets and onPause clears.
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
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.velreren.android.wordclock.R;
import com.velreren.android.wordclock.Utils;
import com.velreren.android.wordclock.dialogs.ChooseTimeZoneDialog;
import com.velreren.android.wordclock.dialogs.ChooseTimeZoneDialog.TZSelectDialogListener;

import java.util.Locale;
import java.util.TimeZone;

/**
 * UI for Simple clock widget settings
 */
public class ConfigSimpleWidgetActivity extends FragmentActivity {
	/**
	 * Category for the events sent by this screen's listeners; the widget-create event in onClick
	 * uses its own category.
	 */
	private static final String LOGGING_CATEGORY = "ConfigSimpleWidgetActivity";

	private GoogleAnalytics googleAnalytics;
	private Tracker tracker;
	/**
	 * Passed to GAServiceManager.setLocalDispatchPeriod during initGoogleAnalytics.
	 */
	private final int GA_DISPATCH_PERIOD = 5;
	
	private CheckBox soundChBox;
	private Spinner bgColorSpinner;
	private Spinner textColorSpinner;
	private SeekBar transparencyBar;
	private CheckBox showDayPartChBox;
	private Spinner traditionsSpinner;
	private EditText timeZoneField;
	private CheckBox showTimeZoneChBox;
	private SharedPreferences sp;

	/**
	 * Carries the widget id back to the caller, first with RESULT_CANCELED so leaving without
	 * saving cancels the widget, then with RESULT_OK from onClick.
	 */
	Intent resultValue;
	/**
	 * Stays INVALID_APPWIDGET_ID when the intent has no extras or no id, and onCreate then
	 * finishes at once.
	 */
	int widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;

	/**
	 * Each prefix is joined directly to the widget id, so widget 7's background is stored under
	 * "widget_bg_color_7"; WIDGET_DAY_PART_TRADITIONS has no trailing underscore and gives
	 * "widget_day_part_traditions7".
	 */
	public static final String WIDGET_BG_COLOR = "widget_bg_color_";
	public static final String WIDGET_TEXT_COLOR = "widget_text_color_";
	public static final String WIDGET_TRANSPARENCY = "widget_transparency_";
	public static final String WIDGET_SHOW_DAY_PART = "widget_show_day_part_";
	public static final String WIDGET_SHOW_TIME_ZONE = "widget_show_time_zone_";
	public static final String WIDGET_TIME_ZONE = "widget_time_zone_";
	public static final String WIDGET_DAY_PART_TRADITIONS = "widget_day_part_traditions";
	public static final String WIDGET_ID = "widget_id_";
	public static final String WIDGET_PREF = "widget_pref";
	public static final String WIDGET_SOUND = "widget_sound_";
	public static ChooseTimeZoneDialog.TZSelectDialogListener tzDL = null;
	/**
	 * The listener this instance took from tzDL in onCreate, kept so onResume can put it back
	 * after onPause cleared the static field.
	 */
	private ChooseTimeZoneDialog.TZSelectDialogListener timeZoneListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// init Google Analytics
		initGoogleAnalytics();
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}
		Log.d("widgetID", "widgetID - " + widgetID);

		resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);

		// Set before any UI work so every early exit or back press reports a cancelled setup.
		setResult(RESULT_CANCELED, resultValue);
		// init availableLanguage for app locale
		SharedPreferences prefs = getSharedPreferences(
				"WorldClockSettings", Context.MODE_PRIVATE);
		// Index into R.array.locales; with nothing saved, 0 selects the first entry, whose string
		// becomes the Locale language.
		int localePosition = prefs.getInt("appLanguage", 0);
		Locale availableLanguage = new Locale(getResources().getStringArray(
				R.array.locales)[localePosition]);

		// set app locale
		Locale.setDefault(availableLanguage);
		// save current app locale in Configuration
		Configuration config = new Configuration();
		config.locale = availableLanguage;
		// update Resources with app locale
		getResources().updateConfiguration(config, null);

		// The locale must be applied before inflating, so the layout and the string arrays read
		// below come out in the chosen language.
		setContentView(R.layout.activity_widget_settings);

		soundChBox = (CheckBox) findViewById(R.id.settings_sound_chBox);
		sp = getSharedPreferences(WIDGET_PREF, MODE_PRIVATE);
		// Sound is offered only when Utils.isLanguageAvailable accepts the locale; otherwise the
		// stored flag is forced to false and committed at once, so it matches the disabled box
		// even if the user never saves.
		if (Utils.isLanguageAvailable(availableLanguage)) {
			soundChBox.setEnabled(true);
			soundChBox.setChecked(sp.getBoolean(WIDGET_SOUND + widgetID, false));
		} else {
			soundChBox.setEnabled(false);
			soundChBox.setChecked(false);
			sp.edit().putBoolean(WIDGET_SOUND + widgetID, false).commit();
		}

		bgColorSpinner = (Spinner) findViewById(R.id.widget_settings_bg_color_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.bg_colors));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bgColorSpinner.setAdapter(adapter);
		
		// The stored value is a color, not a position, so Utils.getBgIndex turns it back into a
		// spinner index; nothing stored passes 0.
		bgColorSpinner.setSelection(Utils.getBgIndex(sp.getInt(WIDGET_BG_COLOR
				+ widgetID, 0)));
		bgColorSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Labels follow spinner positions 0 to 8; any later position sends an empty label.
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
							"BackgroundColor", colorName, 1L).build());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		textColorSpinner = (Spinner) findViewById(R.id.widget_settings_text_color_spinner);
		ArrayAdapter<String> textAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.text_colors));
		textAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		textColorSpinner.setAdapter(textAdapter);
		// Same round trip as the background: a stored color converted back to a position by
		// Utils.getTextColorIndex.
		textColorSpinner.setSelection(Utils.getTextColorIndex(sp.getInt(
				WIDGET_TEXT_COLOR + widgetID, 0)));
		textColorSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Ten labels for positions 0 to 9; any other position sends an empty label.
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
							"TextColor", colorName, 1L).build());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		transparencyBar = (SeekBar) findViewById(R.id.widget_settings_transparency_seekBar);
		// With no saved value the bar starts at 100.
		transparencyBar.setProgress(sp.getInt(WIDGET_TRANSPARENCY + widgetID,
				100));

		showTimeZoneChBox = (CheckBox) findViewById(R.id.widget_settings_show_time_zone);
		// Shown by default: both checkboxes read true when nothing is stored.
		showTimeZoneChBox.setChecked(sp.getBoolean(WIDGET_SHOW_TIME_ZONE
				+ widgetID, true));

		showDayPartChBox = (CheckBox) findViewById(R.id.widget_settings_show_day_part);
		showDayPartChBox.setChecked(sp.getBoolean(WIDGET_SHOW_DAY_PART
				+ widgetID, true));
		// Keeps the traditions spinner usable only while day parts are shown, updated live as the
		// box changes.
		showDayPartChBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						traditionsSpinner.setEnabled(isChecked);
					}
				});

		timeZoneField = (EditText) findViewById(R.id.widget_settings_time_zone_field);
		timeZoneField.setText(sp.getString(WIDGET_TIME_ZONE + widgetID,
				TimeZone.getDefault().getID()));
		// Not focusable, so a tap runs the click listener and opens the dialog instead of a
		// keyboard; the text changes only through the dialog's listener.
		timeZoneField.setFocusable(false);
		timeZoneField.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseTimeZoneDialog timeZoneDlg = ChooseTimeZoneDialog
						.newInstance("simple");
				timeZoneDlg.show(getSupportFragmentManager(), "dlg");
			}
		});
		// The listener is static so the dialog can reach it. It is created only when none exists
		// and is cleared in onPause, so a new listener is made on the next onCreate; onResume sets
		// this activity's own again.
		if (tzDL == null) {
			tzDL = new TZSelectDialogListener() {
				@Override
				public void selectedTimeZone(String tzID) {
					// Only updates the field; the zone reaches preferences when onClick saves it.
					timeZoneField.setText(tzID);
					if (prefs.getBoolean("grabAppInfo", true)) {
						/* tracking time zone change */
						getGATracker().send(
								MapBuilder.createEvent(LOGGING_CATEGORY,
										"TimeZone", tzID, 1L).build());
					}
				}
			};
		}
		timeZoneListener = tzDL;

		traditionsSpinner = (Spinner) findViewById(R.id.widget_settings_traditions_spinner);
		// Initial enabled state comes from the stored flag, which is the same value just put into
		// showDayPartChBox.
		traditionsSpinner
				.setEnabled(sp.getBoolean(WIDGET_SHOW_DAY_PART + widgetID, true));
		String[] traditions = getResources().getStringArray(
				R.array.day_part_traditions);
		ArrayAdapter<String> adapterTrad = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, traditions);
		traditionsSpinner.setAdapter(adapterTrad);
		// The position itself is stored; the default 4 matches the "Ukrainian" label in the
		// analytics switch below.
		traditionsSpinner.setSelection(sp.getInt(WIDGET_DAY_PART_TRADITIONS
				+ widgetID, 4));
		traditionsSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Five labels for positions 0 to 4; other positions send an empty label.
				if (prefs.getBoolean("grabAppInfo", true)) {
					String tradition = "";
					switch (position) {
						case 0:
							tradition = "English";
							break;
						case 1:
							tradition = "Russian";
							break;
						case 2:
							tradition = "Chinese";
							break;
						case 3:
							tradition = "European";
							break;
						case 4:
							tradition = "Ukrainian";
							break;
					}
					
					getGATracker().send(MapBuilder.createEvent(LOGGING_CATEGORY,
							"TimeTraditions", tradition, 1L).build());
				}
		}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	/*
	 * UI handler: saves Simple widget settings in SharedPreferences with
	 * widget id and restarts the widget.
	 */
	public void onClick(View v) {
		// Opens the same preferences file as the sp field in onCreate.
		SharedPreferences sp = getSharedPreferences(WIDGET_PREF, MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(WIDGET_TRANSPARENCY + widgetID,
				transparencyBar.getProgress());
		// Colors are saved as ints resolved from the selected item's text by Utils, which onCreate
		// maps back to positions.
		editor.putInt(WIDGET_BG_COLOR + widgetID,
				Utils.getBgColor(getApplicationContext(), bgColorSpinner
								.getSelectedItem().toString()));
		editor.putInt(WIDGET_TEXT_COLOR + widgetID,
				Utils.getTextColor(getApplicationContext(), textColorSpinner
								.getSelectedItem().toString()));
		editor.putBoolean(WIDGET_SHOW_DAY_PART + widgetID,
				showDayPartChBox.isChecked());
		// Saved even when the spinner is disabled, so the previous choice survives hiding day
		// parts.
		editor.putInt(WIDGET_DAY_PART_TRADITIONS + widgetID,
				traditionsSpinner.getSelectedItemPosition());
		// Stores the id under its own key, e.g. "widget_id_7" holds 7.
		editor.putInt(WIDGET_ID + widgetID, widgetID);
		editor.putBoolean(WIDGET_SHOW_TIME_ZONE + widgetID,
				showTimeZoneChBox.isChecked());
		editor.putString(WIDGET_TIME_ZONE + widgetID, timeZoneField.getText()
				.toString());
		editor.putBoolean(WIDGET_SOUND + widgetID,
				soundChBox.isChecked());
		// commit writes synchronously, so the provider restarted below reads the new values.
		editor.commit();
		setResult(RESULT_OK, resultValue);

		// A fresh provider instance is disabled then enabled with this activity as context, so the
		// widget restarts and picks up the new settings.
		SimpleWidgetProvider sWP = new SimpleWidgetProvider();
		// reboot widget to use new settings
		sWP.onDisabled(this);
		sWP.onEnabled(this);
		
		// Reads the same "grabAppInfo" flag as the listeners, fetched again here.
		if (getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE)
				.getBoolean("grabAppInfo", true)) {
			/* tracking widget create */
			getGATracker().send(MapBuilder.createEvent("Widget", "WidgetCreate", "Simple", 1L).build());
		}
		
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		tzDL = timeZoneListener;
	}

	@Override
	public void onPause() {
		super.onPause();
		tzDL = null;
	}
	
	/**
	 * Init Google Analytics
	 */
	private void initGoogleAnalytics() {
		// Runs first in onCreate, before any listener can call getGATracker; the tracker id comes
		// from a string resource.
		googleAnalytics = GoogleAnalytics.getInstance(this);
		// Get tracker.
		tracker = googleAnalytics.getTracker(getString(R.string.ga_trackingId));

		// Set dispatch period.
		GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);

		// Sets the Google Analytics logger to its verbose level.
		googleAnalytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
	}
	
	/**
	 * Get Google Analytics tracker.
	 * @return google analytics tracker.
	 */
	public Tracker getGATracker() {
	  // Returns the tracker set by initGoogleAnalytics, or null if that has not run yet.
	  return tracker;
	}
}
