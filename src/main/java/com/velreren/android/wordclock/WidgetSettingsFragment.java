/*
 * Shows a settings screen for one home-screen widget, whose id and type come from the arguments
 * set in newInstance. Each choice is saved in the "widget_pref" shared preferences under a key
 * made of a prefix plus the widget id, with commit. Each listener that saves a value then calls
 * updateProvider, which rebuilds the widget through its provider. When the "grabAppInfo" flag in
 * "WorldClockSettings" is true (its default) and the main activity has a tracker, choices are also
 * sent as analytics events. A time zone is picked in a separate dialog that reports back through
 * the static tzDL listener, which this fragment sets in onResume and clears in onPause.
 */
package com.velreren.android.wordclock;

import android.app.Activity;
import android.appwidget.AppWidgetProvider;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.analytics.tracking.android.MapBuilder;
import com.velreren.android.wordclock.dialogs.ChooseTimeZoneDialog;
import com.velreren.android.wordclock.widgets.LargeWidgetProvider;
import com.velreren.android.wordclock.widgets.MediumWidgetProvider;
import com.velreren.android.wordclock.widgets.SimpleWidgetProvider;
import com.velreren.android.wordclock.widgets.SmallWidgetProvider;

import java.util.Locale;
import java.util.TimeZone;

public class WidgetSettingsFragment extends Fragment {
	private static final String LOGGING_CATEGORY = "WidgetSettingsFragment";
	public static final String WIDGET_PREF = "widget_pref";
	/**
	 * The prefix constants are joined directly to the widget id, so for widget 7 the background
	 * key is "widget_bg_color_7". Within this class WIDGET_ID is used only as the argument bundle
	 * key for the id.
	 */
	public static final String WIDGET_ID = "widget_id_";
	public static final String WIDGET_TEXT_COLOR = "widget_text_color_";
	public static final String WIDGET_BG_COLOR = "widget_bg_color_";
	public static final String WIDGET_SOUND = "widget_sound_";
	public static final String WIDGET_TRANSPARENCY = "widget_transparency_";
	/**
	 * This prefix has no trailing underscore, so for widget 7 the key is
	 * "widget_day_part_traditions7".
	 */
	public static final String WIDGET_DAY_PART_TRADITIONS = "widget_day_part_traditions";
	public static final String WIDGET_SHOW_DAY_PART = "widget_show_day_part_";
	/**
	 * The id of this instance's widget; its listeners build their keys from it.
	 */
	public int widgetID;
	/**
	 * Argument bundle key for the widget type string; updateProvider acts only on "small",
	 * "medium", "large" and "simple".
	 */
	private static final String WIDGET_TYPE = "ACTION";
	private String widgetType;
	private Activity activity;
	private View rootView;
	private CheckBox soundChBox;
	private SharedPreferences sp;
	/**
	 * Static so the time zone dialog can reach it; it is cleared in onPause and set again in
	 * onResume, and it only writes into the rootView of the instance that created it.
	 */
	public static ChooseTimeZoneDialog.TZSelectDialogListener tzDL;
	/**
	 * This instance's own copy of tzDL, taken in onCreateView, so that onResume can put it back
	 * after onPause has nulled the shared field.
	 */
	private ChooseTimeZoneDialog.TZSelectDialogListener timeZoneListener;

	/**
	 * Packs the id and type into the fragment arguments, which onCreate reads back. A fragment
	 * built without this method has null arguments, and onCreate then throws.
	 */
	public static final WidgetSettingsFragment newInstance(int id,
			String widgetTypeString) {
		WidgetSettingsFragment f = new WidgetSettingsFragment();
		Bundle b = new Bundle(2);
		b.putInt(WIDGET_ID, id);
		b.putString(WIDGET_TYPE, widgetTypeString);
		f.setArguments(b);
		return f;
	}

	/**
	 * Creates a listener only when no static one is set. The anonymous class captures this
	 * instance, so a dialog result lands in this instance's rootView and widgetID. Its analytics
	 * check reads "WorldClockSettings" afresh through getActivity on each call.
	 */
	public WidgetSettingsFragment() {
		if (tzDL == null) {
			tzDL = new ChooseTimeZoneDialog.TZSelectDialogListener() {

				@Override
				public void selectedTimeZone(String tz_name) {
					EditText timeZoneField = (EditText) rootView
							.findViewById(R.id.widget_settings_time_zone_field);
					timeZoneField.setText(tz_name);
					final SharedPreferences sp = getActivity()
							.getSharedPreferences(
									WidgetSettingsFragment.WIDGET_PREF,
									Activity.MODE_PRIVATE);
					sp.edit()
							.putString(
									"widget_time_zone_"
											+ widgetID, tz_name).commit();
					updateProvider();
					if (getActivity()
							.getSharedPreferences("WorldClockSettings",
									Activity.MODE_PRIVATE).getBoolean(
									"grabAppInfo", true) && ((MainActivity) activity).getGATracker() != null) {
						((MainActivity) activity).getGATracker().send(
								MapBuilder.createEvent(LOGGING_CATEGORY,
										"TimeZone", tz_name, 1L).build());
					}
				}
			};
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		widgetID = this.getArguments().getInt(WIDGET_ID);
		widgetType = this.getArguments().getString(WIDGET_TYPE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final SharedPreferences prefs = getActivity().getSharedPreferences(
				"WorldClockSettings", Activity.MODE_PRIVATE);
		// Rebuilds the listener if it is still null at this point, for example after another
		// instance's onPause cleared it. This copy checks the analytics flag through the prefs
		// captured above.
		if (tzDL == null) {
			tzDL = new ChooseTimeZoneDialog.TZSelectDialogListener() {

				@Override
				public void selectedTimeZone(String tz_name) {
					EditText timeZoneField = (EditText) rootView
							.findViewById(R.id.widget_settings_time_zone_field);
					timeZoneField.setText(tz_name);
					final SharedPreferences sp = getActivity()
							.getSharedPreferences(
									WidgetSettingsFragment.WIDGET_PREF,
									Activity.MODE_PRIVATE);
					sp.edit()
							.putString(
									"widget_time_zone_"
											+ widgetID, tz_name).commit();
					updateProvider();
					if (prefs.getBoolean("grabAppInfo", true) && ((MainActivity) activity).getGATracker() != null) {
						((MainActivity) activity).getGATracker().send(
								MapBuilder.createEvent(LOGGING_CATEGORY,
										"TimeZone", tz_name, 1L).build());
					}

				}
			};
		}
		// Saved before anything else can replace the static field, so that this instance can
		// restore its own listener on resume.
		timeZoneListener = tzDL;
		rootView = inflater.inflate(R.layout.activity_widget_settings, null);
		activity = this.getActivity();
		soundChBox = (CheckBox) rootView.findViewById(R.id.settings_sound_chBox);

		sp = activity.getSharedPreferences(WIDGET_PREF,
				Activity.MODE_PRIVATE);

		/* Setup background color spinner */

		Spinner spinnerBg = (Spinner) rootView
				.findViewById(R.id.widget_settings_bg_color_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.bg_colors));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerBg.setAdapter(adapter);
		// The preference stores a colour value, not a list position. Utils.getBgIndex maps the
		// stored value (default 0) back to a position, and the listener maps a position forward
		// with Utils.getBgColor.
		spinnerBg.setSelection(Utils.getBgIndex(sp.getInt(WIDGET_BG_COLOR + widgetID, 0)));
		spinnerBg
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						sp.edit()
								.putInt(WIDGET_BG_COLOR + widgetID, Utils.getBgColor(position))
								.commit();
						updateProvider();
						if (prefs.getBoolean("grabAppInfo", true) && ((MainActivity) activity).getGATracker() != null) {
							String tagString = "";
							// Maps the position to an analytics label. A position above 8 leaves
							// the label empty, and the event is still sent.
							switch (position) {
							case 0:
								tagString = "Black";
								break;
							case 1:
								tagString = "Blue";
								break;
							case 2:
								tagString = "Dark gray";
								break;
							case 3:
								tagString = "Gray";
								break;
							case 4:
								tagString = "Green";
								break;
							case 5:
								tagString = "Light gray";
								break;
							case 6:
								tagString = "Orange";
								break;
							case 7:
								tagString = "Red";
								break;
							case 8:
								tagString = "Yellow";
								break;
							}
							((MainActivity) activity).getGATracker().send(
									MapBuilder.createEvent(LOGGING_CATEGORY,
											"BackgroundColor", tagString, 1L)
											.build());
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		/* Setup text color spinner */
		Spinner spinnerText = (Spinner) rootView
				.findViewById(R.id.widget_settings_text_color_spinner);
		ArrayAdapter<String> adapterText = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.text_colors));
		adapterText
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerText.setAdapter(adapterText);
		// Same round trip as the background spinner, using the text-colour helpers and the same
		// stored default of 0.
		spinnerText.setSelection(Utils.getTextColorIndex(sp.getInt(
				WIDGET_TEXT_COLOR + widgetID, 0)));

		spinnerText
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						sp.edit()
								.putInt(WIDGET_TEXT_COLOR + widgetID,
										Utils.getTextColor(position)).commit();
						updateProvider();
						if (prefs.getBoolean("grabAppInfo", true) && ((MainActivity) activity).getGATracker() != null) {
							String tagString = "";
							// This list starts with White and runs to position 9; any other
							// position sends an empty label.
							switch (position) {
							case 0:
								tagString = "White";
								break;
							case 1:
								tagString = "Black";
								break;
							case 2:
								tagString = "Blue";
								break;
							case 3:
								tagString = "Dark gray";
								break;
							case 4:
								tagString = "Gray";
								break;
							case 5:
								tagString = "Green";
								break;
							case 6:
								tagString = "Light gray";
								break;
							case 7:
								tagString = "Orange";
								break;
							case 8:
								tagString = "Red";
								break;
							case 9:
								tagString = "Yellow";
								break;
							}
							((MainActivity) activity).getGATracker().send(
									MapBuilder.createEvent(LOGGING_CATEGORY,
											"TextColor", tagString, 1L).build());
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		SeekBar transparencySB = (SeekBar) rootView
				.findViewById(R.id.widget_settings_transparency_seekBar);
		// With no stored value the bar starts at 100. The progress is set before the listener is
		// attached, so loading it writes nothing back.
		transparencySB.setProgress(sp.getInt(WIDGET_TRANSPARENCY + widgetID,
				100));
		transparencySB
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Runs on every progress change, including each step of a drag, so each
						// step commits and rebuilds the widget, not only the final value.
						sp.edit()
								.putInt(WIDGET_TRANSPARENCY + widgetID,
										seekBar.getProgress()).commit();
						updateProvider();

					}
				});

		EditText timeZoneField = (EditText) rootView
				.findViewById(R.id.widget_settings_time_zone_field);
		final CheckBox showTimeZone = (CheckBox) rootView
				.findViewById(R.id.widget_settings_show_time_zone);
		// Show time zone defaults to false; show day part defaults to true.
		showTimeZone.setChecked(sp.getBoolean("widget_show_time_zone_" + widgetID, false));
		final CheckBox showDayPart = (CheckBox) rootView
				.findViewById(R.id.widget_settings_show_day_part);
		showDayPart.setChecked(sp.getBoolean(WIDGET_SHOW_DAY_PART + widgetID,
				true));
		final Spinner traditionsSpinner = (Spinner) rootView
				.findViewById(R.id.widget_settings_traditions_spinner);
		String[] traditions = getResources().getStringArray(
				R.array.day_part_traditions);
		ArrayAdapter<String> traditionsAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_dropdown_item,
				traditions);
		traditionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		traditionsSpinner.setAdapter(traditionsAdapter);
		// Uses the same key and default as the checkbox above, so the spinner starts enabled
		// exactly when day parts are shown.
		traditionsSpinner.setEnabled(sp.getBoolean(WIDGET_SHOW_DAY_PART + widgetID, true));
		// The tradition is stored as a raw list position. Its default is 3, which the analytics
		// switch below labels "European".
		traditionsSpinner.setSelection(sp.getInt(
				WIDGET_DAY_PART_TRADITIONS + widgetID, 3));
		traditionsSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						sp.edit()
								.putInt(WIDGET_DAY_PART_TRADITIONS + widgetID,
										position).commit();
						updateProvider();
						if (prefs.getBoolean("grabAppInfo", true) && ((MainActivity) activity).getGATracker() != null) {
							String tagString = "";
							switch (position) {
							case 0:
								tagString = "English";
								break;
							case 1:
								tagString = "Russian";
								break;
							case 2:
								tagString = "Chinese";
								break;
							case 3:
								tagString = "European";
								break;
							}
							((MainActivity) activity).getGATracker().send(
									MapBuilder.createEvent(LOGGING_CATEGORY,
											"TimeTraditions", tagString, 1L)
											.build());
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// Turning day parts off only disables the traditions spinner. The stored tradition index
		// is kept, so it applies again when the box is checked.
		showDayPart
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						traditionsSpinner.setEnabled(isChecked);
						sp.edit()
								.putBoolean(WIDGET_SHOW_DAY_PART + widgetID,
										isChecked).commit();
						updateProvider();

					}
				});
		showTimeZone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				sp.edit().putBoolean("widget_show_time_zone_"+widgetID, isChecked).commit();
				updateProvider();
			}
		});
		// When nothing is stored, the field shows the device's default zone ID. That value is not
		// written to preferences until a zone is picked in the dialog.
		timeZoneField.setText(sp.getString("widget_time_zone_"
				+ widgetID, TimeZone.getDefault().getID()));
		// Not focusable, so a tap runs the click listener and opens the dialog instead of a
		// keyboard. The chosen zone comes back through tzDL.
		timeZoneField.setFocusable(false);
		timeZoneField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChooseTimeZoneDialog timeZoneDlg = ChooseTimeZoneDialog
						.newInstance("widget");
				timeZoneDlg.show(getFragmentManager(), "dlg");
			}
		});
		/* Hide the unused OK button */
		rootView.findViewById(R.id.widget_settings_okBtn).setVisibility(
				View.GONE);

		// Attached before the checked state is loaded below, so loading it fires this listener
		// whenever the stored value differs from the box's current state.
		soundChBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				sp.edit().putBoolean(WIDGET_SOUND+widgetID, isChecked).commit();
				updateProvider();
			}
		});

		// The "appLanguage" preference (default 0) is an index into the locales array, and that
		// entry is used as the language code for the Locale.
		String selectedLanguage = getResources().getStringArray(
				R.array.locales)[prefs.getInt("appLanguage", 0)];
		Locale aLocale = new Locale(selectedLanguage);
		// Both branches load the stored sound flag with the same default of true. They differ only
		// in whether the user can change it, which depends on Utils.isLanguageAvailable for the
		// app language.
		if (Utils.isLanguageAvailable(aLocale)) {
			soundChBox.setChecked(sp.getBoolean(WIDGET_SOUND + widgetID, true));
			soundChBox.setEnabled(true);
		} else {
			soundChBox.setEnabled(false);
			soundChBox.setChecked(sp.getBoolean(WIDGET_SOUND + widgetID, true));
		}
		return rootView;
	}

	/**
	 * Builds a new provider object of the matching class and calls onDisabled and then onEnabled
	 * on it directly, passing the activity as context. Any other type string leaves provider null,
	 * and nothing happens.
	 */
	private void updateProvider() {
		AppWidgetProvider provider = null;
		if (widgetType.equals("small")) {
			provider = new SmallWidgetProvider();
		} else if (widgetType.equals("medium")) {
			provider = new MediumWidgetProvider();
		} else if (widgetType.equals("large")) {
			provider = new LargeWidgetProvider();
		} else if (widgetType.equals("simple")) {
			provider = new SimpleWidgetProvider();
		}
		if (provider != null) {
			provider.onDisabled(activity);
			provider.onEnabled(activity);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores this instance's listener so that a time zone picked while it is showing reaches
		// its own field and widget id.
		tzDL = timeZoneListener;
	}

	@Override
	public void onPause() {
		// Cleared before super so a dialog result arriving while paused finds no listener; this
		// instance's own comes back in onResume.
		tzDL = null;
		super.onPause();
	}

}
