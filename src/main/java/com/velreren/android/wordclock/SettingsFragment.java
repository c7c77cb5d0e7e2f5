/*
 * Builds the word clock's settings screen and keeps every control in step with the
 * "WorldClockSettings" shared preferences. onCreateView inflates the layout, loads each stored
 * value into its control, and attaches listeners that write each change straight back with commit.
 * Many of those listeners then ask ClockFragment.cRL, when it is set, to redraw the clock. They
 * also send an analytics event through MainActivity's tracker, but only when "grabAppInfo" is on
 * and a tracker exists. Time zone picks arrive from ChooseTimeZoneDialog through the static tzDL
 * listener, and language changes reload the locale and restart any widgets marked present via
 * updateProviders.
 */
package com.velreren.android.wordclock;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.velreren.android.wordclock.dialogs.ChooseTimeZoneDialog;
import com.velreren.android.wordclock.widgets.LargeWidgetProvider;
import com.velreren.android.wordclock.widgets.MediumWidgetProvider;
import com.velreren.android.wordclock.widgets.SimpleWidgetProvider;
import com.velreren.android.wordclock.widgets.SmallWidgetProvider;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Each control reads its stored value when the view is created and writes it back on every change,
 * so the preference file, not this object, holds the settings between screens.
 */
public class SettingsFragment extends Fragment {

	/**
	 * Assigned in onCreateView; the tzDL callback checks it for null, so a time zone picked before
	 * the view exists is dropped without being stored.
	 */
	private View rootView;
	/**
	 * Assigned in onCreateView and read by every listener and by updateProviders, so none of them
	 * may run before the view has been created.
	 */
	SharedPreferences preferences;
	private static final String LOGGING_CATEGORY = "SettingsFragment";
	/**
	 * Static so the dialog side can reach the callback without a reference to this fragment; each
	 * constructor call replaces it, so only the most recently constructed fragment receives
	 * selections.
	 */
	public static ChooseTimeZoneDialog.TZSelectDialogListener tzDL;
	/**
	 * Kept as a field rather than a local because the language listener re-reads its stored state
	 * and enables or disables it after each locale switch.
	 */
	private CheckBox soundChBox;

	public SettingsFragment() {
		tzDL = new ChooseTimeZoneDialog.TZSelectDialogListener() {
			@Override
			public void selectedTimeZone(String tz) {
				if (rootView != null) {
					((EditText) rootView.findViewById(R.id.settings_timeZoneField)).setText(tz);
					// Writes to the same "WorldClockSettings" file that onCreateView reads, so
					// reopening the screen shows the new zone; getActivity() must be attached here
					// or the cast and lookup fail.
					SharedPreferences prefs = getActivity().getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE);
					// commit writes synchronously, so the stored zone is already saved when the
					// clock refresh on the next line runs.
					prefs.edit().putString("TimeZone", tz).commit();
					if (ClockFragment.cRL != null)
						ClockFragment.cRL.refreshClock();
					// Analytics events are sent only while the user has left "grabAppInfo" on,
					// which defaults to true, and only where Google Play gave a tracker.
					if (prefs.getBoolean("grabAppInfo", true) && ((MainActivity) getActivity()).getGATracker() != null)
						((MainActivity) getActivity()).getGATracker().send(
								MapBuilder.createEvent(LOGGING_CATEGORY, "TimeZone", tz, 1L).build());
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.settings_fragment, container, false);
		final FragmentActivity activity = getActivity();
		preferences = activity.getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE);
		// Java assertions run only when enabled, so this line does not stop a null layout at
		// runtime by default.
		assert rootView != null;
		// Get the CheckBox for turning sound on or off
		soundChBox = (CheckBox) rootView.findViewById(R.id.settings_sound_chBox);
		// Set up field with current time zone
		final EditText timeZoneField = (EditText) rootView.findViewById(R.id.settings_timeZoneField);
		// With no stored zone the field shows the device's default time zone ID, which is not
		// saved until the user picks one.
		timeZoneField.setText(preferences.getString("TimeZone", TimeZone.getDefault().getID()));
		// Unfocusable, so tapping opens the dialog instead of a keyboard; the only way to change
		// the text is the dialog's callback.
		timeZoneField.setFocusable(false);
		timeZoneField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseTimeZoneDialog timeZoneDlg = ChooseTimeZoneDialog.newInstance("main");
				timeZoneDlg.show(getFragmentManager(), "TimeZoneDlg");
			}
		});
		/*
		 * Set up the text color spinner with a custom adapter. Both the titles and colors are stored
		 * as strings; the colors are parsed when the views are drawn.
		 */
		final String[] colorTitles = getResources().getStringArray(R.array.color_names);
		// This one adapter is also given to the background spinner, so both pickers show the same
		// list in the same order.
		Spinner colorSpinner = (Spinner) rootView.findViewById(R.id.settings_textColorSpinner);
		// Anonymous array adapter showing a color swatch next to each title
		ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_dropdown_item, colorTitles) {
			// Must line up index by index with colorTitles; Color.parseColor throws
			// IllegalArgumentException for an entry it cannot read, which would fail drawing that
			// row.
			final String[] colors = getResources().getStringArray(R.array.colors);

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflates a fresh view on every call and ignores convertView, while the drop-down
				// rows below reuse convertView when one is passed in.
				View view = ((LayoutInflater) activity.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.color_spinner_view, null);
				assert view != null;
				view.findViewById(R.id.spinnerTarget_image).setBackgroundColor(Color.parseColor(colors[position]));
				TextView textView = (TextView) view.findViewById(R.id.spinnerTarget_text);
				textView.setText(colorTitles[position]);
				return view;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// This local shadows the fragment's rootView field, so the field is left untouched
				// here.
				View rootView = convertView;
				if (rootView == null)
					rootView = ((LayoutInflater) activity.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.text_color_row, null);
				assert rootView != null;
				rootView.findViewById(R.id.spinnerTarget_image).setBackgroundColor(Color.parseColor(colors[position]));
				((TextView) rootView.findViewById(R.id.spinnerTarget_text)).setText(colorTitles[position]);
				return rootView;
			}
		};
		colorSpinner.setAdapter(colorAdapter);
		// We set the text color value based on prior use, if it exists
		int previousColorIndex = preferences.getInt("TextColorIndex", -1);
		// A stored index of -1 means no text color was ever picked, and the spinner keeps its
		// first item.
		if (previousColorIndex >= 0) {
			colorSpinner.setSelection(previousColorIndex);
		}
		colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String[] colors = getResources().getStringArray(R.array.colors);
				preferences.edit().putString("TextColor", colors[position]).commit();
				// also store the index
				preferences.edit().putInt("TextColorIndex", position).commit();
				if (ClockFragment.cRL != null)
					ClockFragment.cRL.refreshClock();
				if (preferences.getBoolean("grabAppInfo", true) && ((MainActivity) activity).getGATracker() != null) {
					// track the selected color
					String colorSelected = "";
					// The labels follow the order assumed for R.array.colors, so position 3 sends
					// "Red"; a position above 15 falls through and sends an empty label.
					switch (position) {
					case 0:
						colorSelected="White";
						break;
					case 1:
						colorSelected="Yellow";
						break;
					case 2:
						colorSelected="Fuchsia";
						break;
					case 3:
						colorSelected="Red";
						break;
					case 4:
						colorSelected="Silver";
						break;
					case 5:
						colorSelected="Gray";
						break;
					case 6:
						colorSelected="Olive";
						break;
					case 7:
						colorSelected="Purple";
						break;
					case 8:
						colorSelected="Maroon";
						break;
					case 9:
						colorSelected="Aqua";
						break;
					case 10:
						colorSelected="Lime";
						break;
					case 11:
						colorSelected="Teal";
						break;
					case 12:
						colorSelected="Green";
						break;
					case 13:
						colorSelected="Blue";
						break;
					case 14:
						colorSelected="Navy";
						break;
					case 15:
						colorSelected="Black";
						break;
					}
					((MainActivity)activity).getGATracker().send(
							MapBuilder.createEvent(LOGGING_CATEGORY, "TextColor", colorSelected, 1L).build());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Repeat the same process for the background color spinner
		Spinner bgColorSpinner = (Spinner) rootView.findViewById(R.id.settings_bgColorSpinner);
		bgColorSpinner.setAdapter(colorAdapter);
		// If no background color has been stored yet, the index is -1.
		// We set it to black by default.
		int previousBgColor = preferences.getInt("BgColorIndex", -1);
		// The background falls back to index 15, which the label switch below names "Black".
		if (previousBgColor >= 0) {
			bgColorSpinner.setSelection(previousBgColor);
		} else {
			// default background color/spinner position is black
			bgColorSpinner.setSelection(15);
		}
		bgColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String[] colors = getResources().getStringArray(R.array.colors);
				// Saves under its own keys, BgColor and BgColorIndex, so the text and background
				// choices never overwrite each other.
				preferences.edit().putString("BgColor", colors[position]).commit();
				// also store the index
				preferences.edit().putInt("BgColorIndex", position).commit();
				if (ClockFragment.cRL != null)
					ClockFragment.cRL.refreshClock();
				if (preferences.getBoolean("grabAppInfo", true) && ((MainActivity) activity).getGATracker() != null) {
					// track the selected color
					String colorSelected = "";
					switch (position) {
					case 0:
						colorSelected="White";
						break;
					case 1:
						colorSelected="Yellow";
						break;
					case 2:
						colorSelected="Fuchsia";
						break;
					case 3:
						colorSelected="Red";
						break;
					case 4:
						colorSelected="Silver";
						break;
					case 5:
						colorSelected="Gray";
						break;
					case 6:
						colorSelected="Olive";
						break;
					case 7:
						colorSelected="Purple";
						break;
					case 8:
						colorSelected="Maroon";
						break;
					case 9:
						colorSelected="Aqua";
						break;
					case 10:
						colorSelected="Lime";
						break;
					case 11:
						colorSelected="Teal";
						break;
					case 12:
						colorSelected="Green";
						break;
					case 13:
						colorSelected="Blue";
						break;
					case 14:
						colorSelected="Navy";
						break;
					case 15:
						colorSelected="Black";
						break;
					}
					((MainActivity)activity).getGATracker().send(
							MapBuilder.createEvent(LOGGING_CATEGORY, "BackgroundColor", colorSelected, 1L).build());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		/*
		 * Set up the time traditions spinner. This does NOT use a custom adapter.
		 */
		String[] traditions = getResources().getStringArray(R.array.day_part_traditions);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_dropdown_item, traditions);
		final Spinner timeTraditionsSpinner = (Spinner) rootView.findViewById(R.id.settings_dayPartTraditionsSpinner);
		timeTraditionsSpinner.setAdapter(adapter);
		// Greyed out whenever the day part is hidden (shown by default); the day part checkbox
		// listener keeps the two in step afterwards.
		timeTraditionsSpinner.setEnabled(preferences.getBoolean("showDayPart", true));
		// With nothing stored the selection is index 3, which the switch below reports as
		// "European".
		timeTraditionsSpinner.setSelection(preferences.getInt("timeTradition", 3));
		timeTraditionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// store the selected index
				preferences.edit().putInt("timeTradition", position).commit();
				if (ClockFragment.cRL != null)
					ClockFragment.cRL.refreshClock();
				if (preferences.getBoolean("grabAppInfo", true) && ((MainActivity) activity).getGATracker() != null) {
					// track the selected traditions
					String traditionSelected = "";
					switch (position) {
					case 0:
						traditionSelected = "English";
						break;
					case 1:
						traditionSelected = "Russian";
						break;
					case 2:
						traditionSelected = "Chinese";
						break;
					case 3:
						traditionSelected = "European";
						break;
					}
					((MainActivity)activity).getGATracker().send(
							MapBuilder.createEvent(LOGGING_CATEGORY, "TimeTraditions", traditionSelected, 1L).build());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Get the CheckBox for display of the time zone
		final CheckBox showTimeZoneChBox = (CheckBox) rootView.findViewById(R.id.settings_show_time_zone);
		// Time zone display defaults to off while the day part defaults to on.
		showTimeZoneChBox.setChecked(preferences.getBoolean("showTimeZone", false));
		final CheckBox showDayPartChBox = (CheckBox) rootView.findViewById(R.id.settings_show_day_part);
		showDayPartChBox.setChecked(preferences.getBoolean("showDayPart", true));
		showDayPartChBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean showDayPart) {
				preferences.edit().putBoolean("showDayPart", showDayPart).commit();
				timeTraditionsSpinner.setEnabled(showDayPart);
				if (ClockFragment.cRL != null)
					ClockFragment.cRL.refreshClock();
			}
		});
		showTimeZoneChBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean showTimeZone) {
				preferences.edit().putBoolean("showTimeZone", showTimeZone).commit();
				if (ClockFragment.cRL != null)
					ClockFragment.cRL.refreshClock();
			}
		});
		// The change language spinner
		Spinner languageSpinner = (Spinner) rootView.findViewById(R.id.settings_languageSpinner);
		ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, activity.getResources().getStringArray(R.array.languages));
		languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageSpinner.setAdapter(languageAdapter);
		// set this to our language setting
		languageSpinner.setSelection(preferences.getInt("appLanguage", 0));
		languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// store this value since we may need it below
				int startLocaleValue = preferences.getInt("appLanguage", 0);
				// store the position we are changing to so the language is kept
				preferences.edit().putInt("appLanguage", position).commit();
				// switch the app's locale to the selected language
				String[] locales = getResources().getStringArray(R.array.locales);
				Locale loc;
				// R.array.locales must run parallel to R.array.languages; the entry at the chosen
				// position is used as the locale's language code.
				loc = new Locale(locales[position]);
				Locale.setDefault(loc);
				Configuration config = new Configuration();
				config.locale = loc;
				// Applies the locale to this fragment's resources so strings loaded after this
				// point come from the new language.
				getResources().updateConfiguration(config, null);
				// restore the stored sound setting, on by default
				soundChBox.setChecked(preferences.getBoolean("playSound", true));
				if (ClockFragment.cRL != null)
					ClockFragment.cRL.refreshClock();
				// disable the sound controls if the new language has no sounds
				soundChBox.setEnabled(Utils.isLanguageAvailable(loc));
				// update the language sensitive widgets
				updateProviders(activity);
				// Only a position different from the one stored before this call refreshes
				// MainActivity's adapter and logs an event; reselecting the same language still
				// redoes the locale and widget steps.
				if (position != startLocaleValue) {
					((MainActivity) activity).getAdapter().notifyDataSetChanged();
					// log the language selected
					if (preferences.getBoolean("grabAppInfo", true) && ((MainActivity) activity).getGATracker() != null)
						((MainActivity) activity).getGATracker().send(
								MapBuilder.createEvent(LOGGING_CATEGORY, "Language", parent.getItemAtPosition(position).toString(), 1L).build());
					}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		soundChBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean playSound) {
				preferences.edit().putBoolean("playSound", playSound).commit();
			}
		});
		// set whether or not the language sound checkbox is enabled
		Locale loc = new Locale(getResources().getStringArray(R.array.locales)[preferences.getInt("appLanguage", 0)]);
		if (Utils.isLanguageAvailable(loc))
			soundChBox.setEnabled(true);
		else
			soundChBox.setEnabled(false);
		final Spinner temperatureSpinner = (Spinner) rootView.findViewById(R.id.settings_temperatureSpinner);
		final CheckBox weatherCheckBox = (CheckBox) rootView.findViewById(R.id.settings_weather_chBox); 
		// Attached before setChecked on the line below, so restoring a stored value that differs
		// from the layout's state runs it, which writes the value back and syncs the spinner.
		weatherCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				temperatureSpinner.setEnabled(isChecked);
				preferences.edit().putBoolean("showWeather", isChecked).commit();
			}
		});
		weatherCheckBox.setChecked(preferences.getBoolean("showWeather", true));
		// Set explicitly because the listener above runs only if restoring the value changes the
		// box's state.
		temperatureSpinner.setEnabled(preferences.getBoolean("showWeather", true));
		ArrayAdapter<String> temperatureAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, activity.getResources().getStringArray(R.array.temperatures));
		temperatureAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		temperatureSpinner.setAdapter(temperatureAdapter);
		// Attached before setSelection, so restoring the stored scale may call it and store the
		// same position again.
		temperatureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				preferences.edit().putInt("temperatureScale", position).commit();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// With nothing stored, scale index 0 is selected.
		temperatureSpinner.setSelection(preferences.getInt("temperatureScale", 0));
		final CheckBox grabAppInfoChBox = (CheckBox) rootView.findViewById(R.id.settings_grabAppInfo_chBox);
		grabAppInfoChBox.setChecked(preferences.getBoolean("grabAppInfo", true));
		grabAppInfoChBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean grabAppInfo) {
				// Every analytics send in this fragment checks this key first (default true), so
				// unchecking it stops all of them from the next change on.
				preferences.edit().putBoolean("grabAppInfo", grabAppInfo).commit();
			}
		});
		final CheckBox showSlides = (CheckBox) rootView.findViewById(R.id.settings_show_slides_chBox);
		// Defaults to off; only the flag is stored here, and nothing in this fragment reads it
		// back.
		showSlides.setChecked(preferences.getBoolean("showSlides", false));
		showSlides.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean showSlides) {
				preferences.edit().putBoolean("showSlides", showSlides).commit();
			}
		});
		return rootView;
	}
	/**
	 * For each widget size whose presence flag is true (default false), creates a fresh provider
	 * and calls onDisabled then onEnabled so it goes through its shutdown and startup steps again;
	 * with no flags set this does nothing.
	 */
	private void updateProviders(Context context) {
		if (preferences.getBoolean("SmallWidgetIsPresent", false)) {
			AppWidgetProvider provider = new SmallWidgetProvider();
			provider.onDisabled(context);
			provider.onEnabled(context);
		}
		if (preferences.getBoolean("MediumWidgetIsPresent", false)) {
			MediumWidgetProvider provider = new MediumWidgetProvider();
			provider.onDisabled(context);
			provider.onEnabled(context);
		}
		if (preferences.getBoolean("LargeWidgetIsPresent", false)) {
			LargeWidgetProvider provider = new LargeWidgetProvider();
			provider.onDisabled(context);
			provider.onEnabled(context);
		}
		if (preferences.getBoolean("SimpleWidgetIsPresent", false)) {
			SimpleWidgetProvider provider = new SimpleWidgetProvider();
			provider.onDisabled(context);
			provider.onEnabled(context);
		}
	}
}
