/*
 * Configuration screen shown when a large word-clock widget is placed, storing that widget's
 * settings in the "widget_pref" preferences under keys suffixed with its id. onCreate reads the
 * widget id, applies the app language, and fills each control from the stored values or defaults.
 * The layout's button handler onClick writes every control back in one commit, returns RESULT_OK
 * and restarts the provider. The time-zone dialog reports back through a static listener that is
 * swapped in onResume and cleared in onPause. When the global "grabAppInfo" flag is on, choices
 * are also sent to Google Analytics.
 */
package com.velreren.android.wordclock.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import java.util.Locale;
import java.util.TimeZone;

public class ConfigLargeWidgetActivity extends FragmentActivity {

    /**
     * Each key below except the file name gets the widget id appended, e.g. WIDGET_BG_COLOR for
     * widget 7 is "widget_bg_color_7"; WIDGET_DAY_PART_TRADITIONS has no trailing underscore,
     * giving "widget_day_part_traditions7".
     */
    public static final String WIDGET_PREF = "widget_pref";
    public static final String WIDGET_ID = "widget_id_";
    public static final String WIDGET_BG_COLOR = "widget_bg_color_";
    public static final String WIDGET_TEXT_COLOR = "widget_text_color_";
    public static final String WIDGET_TRANSPARENCY = "widget_transparency_";
    public static final String WIDGET_SHOW_DAY_PART = "widget_show_day_part_";
    public static final String WIDGET_DAY_PART_TRADITIONS = "widget_day_part_traditions";
    public static final String WIDGET_SOUND = "widget_sound_";
    private SharedPreferences sp;
    private Spinner bgColorSpinner;
    private Spinner textColorSpinner;
    private Spinner traditionsSpinner;
    private CheckBox showTimeZoneChBox;
    private CheckBox showDayPartChBox;
    private EditText timeZoneField;
    private CheckBox soundChBox;
    /**
     * Static so the time-zone dialog can reach it; holds the listener of whichever instance of
     * this activity is resumed, or null.
     */
    public static ChooseTimeZoneDialog.TZSelectDialogListener tzDL;
    private ChooseTimeZoneDialog.TZSelectDialogListener timeZoneListener;
    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent has no widget id, which makes onCreate
     * finish at once.
     */
    int widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
    Intent resultValue;
    final String LOG_TAG = "myLogs";
    
    private static final String LOGGING_CATEGORY = "ConfigLargeWidgetActivity";
    private GoogleAnalytics googleAnalytics;
    private Tracker tracker;
    private final int GA_DISPATCH_PERIOD = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first because the spinner and dialog listeners call getGATracker.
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

        resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        // Setting RESULT_CANCELED before any UI means leaving with Back cancels the widget
        // placement; only onClick replaces it with RESULT_OK.
        setResult(RESULT_CANCELED, resultValue);
        final SharedPreferences prefs = getSharedPreferences(
                "WorldClockSettings", MODE_PRIVATE);
        // The stored "appLanguage" index (default 0) selects an entry of the locales array; it is
        // applied before setContentView so the layout loads strings in that language.
        Locale tempLocale = new Locale(getResources().getStringArray(
                R.array.locales)[prefs.getInt("appLanguage", 0)]);
        Locale.setDefault(tempLocale);
        Configuration config = new Configuration();
        config.locale = tempLocale;
        getResources().updateConfiguration(config, null);

        setContentView(R.layout.activity_widget_settings);
        soundChBox = (CheckBox) findViewById(R.id.settings_sound_chBox);
        sp = getSharedPreferences(WIDGET_PREF, MODE_PRIVATE);
        // Sound is offered only for a language Utils reports as available; otherwise it is
        // switched off and that false is saved at once.
        if (Utils.isLanguageAvailable(tempLocale)) {
            soundChBox.setEnabled(true);
            soundChBox.setChecked(sp.getBoolean(WIDGET_SOUND + widgetID, true));
        } else {
            soundChBox.setEnabled(false);
            soundChBox.setChecked(false);
            sp.edit().putBoolean(WIDGET_SOUND + widgetID, false).commit();
        }
        bgColorSpinner = (Spinner) findViewById(R.id.widget_settings_bg_color_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                ConfigLargeWidgetActivity.this,
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.bg_colors));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bgColorSpinner.setAdapter(adapter);
        // Colors are stored as int values, so Utils maps the saved color back to a spinner index;
        // 0 is the default.
        bgColorSpinner.setSelection(Utils.getBgIndex(sp.getInt(WIDGET_BG_COLOR
                + widgetID, 0)));
        bgColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Positions follow the bg_colors array; a position past 8 sends an empty label.
                if (prefs.getBoolean("grabAppInfo", true)) {
                    String color = "";
                    switch (position){
                    case 0:
                        color = "Black";    
                        break;
                    case 1:
                        color = "Blue";
                        break;
                    case 2:
                        color = "Dark gray";
                        break;
                    case 3:
                        color = "Gray";
                        break;
                    case 4:
                        color = "Green";
                        break;
                    case 5:
                        color = "Light gray";
                        break;
                    case 6:
                        color = "Orange";
                        break;
                    case 7:
                        color = "Red";
                        break;
                    case 8:
                        color = "Yellow";
                        break;
                     default:    
                    }
                    getGATracker().send(MapBuilder.createEvent(LOGGING_CATEGORY, "BackgroundColor", color, 1L).build());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        textColorSpinner = (Spinner) findViewById(R.id.widget_settings_text_color_spinner);
        ArrayAdapter<String> textAdapter = new ArrayAdapter<String>(
                ConfigLargeWidgetActivity.this,
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.text_colors));
        textAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        textColorSpinner.setAdapter(textAdapter);
        textColorSpinner.setSelection(Utils.getTextColorIndex(sp.getInt(
                WIDGET_TEXT_COLOR + widgetID, 0)));
        textColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Text colors list White first, so the labels are shifted one place from the
                // background list; a position past 9 sends an empty label.
                if (prefs.getBoolean("grabAppInfo", true)) {
                    String color = "";
                    switch (position){
                    case 0:
                        color = "White";
                        break;
                    case 1:
                        color = "Black";
                        break;
                    case 2:
                        color = "Blue";
                        break;
                    case 3:
                        color = "Dark gray";
                        break;
                    case 4:
                        color = "Gray";
                        break;
                    case 5:
                        color = "Green";
                        break;
                    case 6:
                        color = "Light gray";
                        break;
                    case 7:
                        color = "Orange";
                        break;
                    case 8:
                        color = "Red";
                        break;
                    case 9:
                        color = "Yellow";
                        break;
                     default:    
                    }
                    getGATracker().send(MapBuilder.createEvent(LOGGING_CATEGORY, "TextColor", color, 1L).build());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        SeekBar sb = (SeekBar) findViewById(R.id.widget_settings_transparency_seekBar);
        // Transparency defaults to 100 when nothing is stored.
        sb.setProgress(sp.getInt(WIDGET_TRANSPARENCY + widgetID, 100));

        timeZoneField = (EditText) findViewById(R.id.widget_settings_time_zone_field);
        showTimeZoneChBox = (CheckBox) findViewById(R.id.widget_settings_show_time_zone);
        showTimeZoneChBox.setChecked(sp.getBoolean("widget_show_time_zone_"
                + widgetID, false));
        showDayPartChBox = (CheckBox) findViewById(R.id.widget_settings_show_day_part);
        showDayPartChBox.setChecked(sp.getBoolean(WIDGET_SHOW_DAY_PART
                + widgetID, true));
        showDayPartChBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                traditionsSpinner.setEnabled(isChecked);             
            }
        });
        // Defaults to the device's time zone id.
        timeZoneField.setText(sp.getString("widget_time_zone_" + widgetID,
                TimeZone.getDefault().getID()));
        // Not focusable, so a tap opens the dialog instead of the soft keyboard and the zone can
        // only come from the dialog.
        timeZoneField.setFocusable(false);
        timeZoneField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseTimeZoneDialog timeZoneDlg = ChooseTimeZoneDialog
                        .newInstance("large");
                timeZoneDlg.show(getSupportFragmentManager(), "dlg");
            }
        });
        // The dialog reports through this static listener, which writes into this activity's
        // field. It is built only when null and cleared in onPause, so a later onCreate binds it
        // to its own views; onResume sets this activity's own again.
        if (tzDL == null) {
            tzDL = new ChooseTimeZoneDialog.TZSelectDialogListener() {
                @Override
                public void selectedTimeZone(String tZone) {
                    timeZoneField.setText(tZone);
                    if (prefs.getBoolean("grabAppInfo", true)) {
                        getGATracker().send(MapBuilder.createEvent(LOGGING_CATEGORY, "TimeZone", tZone, 1L).build());
                    }
                }
            };
        }
        timeZoneListener = tzDL;
        traditionsSpinner = (Spinner) findViewById(R.id.widget_settings_traditions_spinner);
        // Enabled state mirrors the stored day-part flag; the day-part checkbox listener keeps it
        // in step afterwards.
        traditionsSpinner.setEnabled(sp.getBoolean(
                ConfigLargeWidgetActivity.WIDGET_SHOW_DAY_PART + widgetID, true));
        String tradition[] = getResources().getStringArray(
                R.array.day_part_traditions);

        ArrayAdapter<String> adapterTrad = new ArrayAdapter<String>(
                ConfigLargeWidgetActivity.this,
                android.R.layout.simple_spinner_dropdown_item, tradition);
        traditionsSpinner.setAdapter(adapterTrad);
        // Default selection is index 3, the entry logged as "European".
        traditionsSpinner.setSelection(sp.getInt(
                ConfigLargeWidgetActivity.WIDGET_DAY_PART_TRADITIONS + widgetID,
                3));
        traditionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                if (prefs.getBoolean("grabAppInfo", true)) {
                    String tradition = "";
                    switch (position){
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
                     default:
                    }
                    getGATracker().send(MapBuilder.createEvent(LOGGING_CATEGORY, "TimeTraditions", tradition, 1L).build());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

    }

    /**
     * Reads the controls directly, so it must run after onCreate has bound them. Colors are saved
     * as ints converted from the selected label by Utils, and the traditions choice as its spinner
     * position.
     */
    public void onClick(View v) {
        SharedPreferences sp = getSharedPreferences(WIDGET_PREF, MODE_PRIVATE);
        // Editor interface for modifying preference data
        SharedPreferences.Editor editor = sp.edit();
        SeekBar sb = (SeekBar) findViewById(R.id.widget_settings_transparency_seekBar);
        editor.putInt(WIDGET_TRANSPARENCY + widgetID, sb.getProgress());

        editor.putInt(WIDGET_BG_COLOR + widgetID,
                Utils.getBgColor(getApplicationContext(), bgColorSpinner
                        .getSelectedItem().toString()));
        editor.putInt(WIDGET_TEXT_COLOR + widgetID,
                Utils.getTextColor(getApplicationContext(), textColorSpinner
                        .getSelectedItem().toString()));
        editor.putBoolean(WIDGET_SHOW_DAY_PART + widgetID, showDayPartChBox
                .isChecked());
        editor.putInt(
                ConfigLargeWidgetActivity.WIDGET_DAY_PART_TRADITIONS
                        + widgetID, traditionsSpinner.getSelectedItemPosition());
        // Stores the id under its own suffixed key, e.g. "widget_id_7" holds 7.
        editor.putInt(WIDGET_ID + widgetID, widgetID);
        editor.putBoolean(
                "widget_show_time_zone_" + widgetID,
                showTimeZoneChBox.isChecked());
        editor.putString("widget_time_zone_" + widgetID, timeZoneField
                .getText().toString());
        editor.putBoolean(
                ConfigLargeWidgetActivity.WIDGET_SOUND + widgetID,
                soundChBox.isChecked());
        // commit() writes synchronously, so the values are on disk before the provider calls
        // below.
        editor.commit();

        setResult(RESULT_OK, resultValue);
        Log.d(LOG_TAG, "finish config " + widgetID);

        // onDisabled then onEnabled are called on a new provider instance with this activity as
        // the context, after the settings are saved.
        LargeWidgetProvider lWP = new LargeWidgetProvider();
        lWP.onDisabled(this);
        lWP.onEnabled(this);
        SharedPreferences prefs = getSharedPreferences(
                "WorldClockSettings", MODE_PRIVATE);
        if (prefs.getBoolean("grabAppInfo", true)) {
            getGATracker().send(MapBuilder.createEvent("Widget", "WidgetCreate", "Large", 1L).build());
        }     
        finish();
    }
    
    @Override
    public void onResume (){
       super.onResume();
       // Puts this instance's listener back, since onPause cleared the shared one.
       tzDL = timeZoneListener;
    }

    @Override
    public void onPause (){
       super.onPause();
       // Cleared so the dialog never calls into a paused activity's views, and so a new onCreate
       // builds a listener bound to its own fields.
       tzDL = null;
    }
    
    private void initGoogleAnalytics() {
        // Initialize the GA Tracker and Logger.
        googleAnalytics = GoogleAnalytics.getInstance(this);
        tracker = googleAnalytics
                .getTracker(getString(R.string.ga_trackingId));
        // Set the period of time (in seconds) that GA Dispatch occurs.
        GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
        
        // To enable verbose (and more) logging, set the LogLevel dynamically.
        googleAnalytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
    }
  
    /**
     * Set by initGoogleAnalytics at the start of onCreate; used by every listener that sends an
     * event.
     */
    public Tracker getGATracker() {
        return tracker;
    }
}
