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

/**
 * Configuration screen for a small widget. It loads the stored settings for one widget ID into the
 * controls and saves them back on confirm. Every setting is stored in the WIDGET_PREF file under
 * its key prefix with the widget ID appended, e.g. "widget_bg_color_" + 42 gives
 * "widget_bg_color_42".
 */
public class ConfigSmallWidgetActivity extends FragmentActivity
{
	private static final String LOGGING_CATEGORY = "ConfigSmallWidgetActivity";
	
	/**
	 * Other classes read these prefixes: LargeWidgetProvider reads its own settings with them.
	 * Renaming one orphans the values that are already stored.
	 */
	public static final String WIDGET_PREF = "widget_pref";
	public static final String WIDGET_ID = "widget_id_";
	public static final String WIDGET_BG_COLOR = "widget_bg_color_";
	public static final String WIDGET_DAY_PART_TRADITIONS = "widget_day_part_traditions";
	public static final String WIDGET_TEXT_COLOR = "widget_text_color_";
	public static final String WIDGET_SHOW_DAY_PART = "widget_show_day_part_";
	public static final String WIDGET_TRANSPARENCY = "widget_transparency_";
	public static final String WIDGET_SHOW_TIME_ZONE = "widget_show_time_zone_";
	public static final String WIDGET_TIME_ZONE = "widget_time_zone_";
	public static final String WIDGET_SOUND = "widget_sound_";	
	/**
	 * Static so the time zone dialog can reach the listener without holding this activity. It is
	 * set to null in onPause, onCreate sets it again only when it is null, and onResume sets this
	 * activity's own again.
	 */
	public static ChooseTimeZoneDialog.TZSelectDialogListener tzDL = null;
	private ChooseTimeZoneDialog.TZSelectDialogListener timeZoneListener;
	int widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
	Intent resultValue;
	final String LOG_TAG = "myLogs";
	private Spinner bgColorSpinner;
	private Spinner textColorSpinner;
	private SeekBar transparencyBar;
	private CheckBox showDayPartChBox;
	private CheckBox showTimeZoneChBox;
	private CheckBox soundChBox;
	private Spinner traditionsSpinner;
	private EditText timeZoneField;	
	private SharedPreferences sp;
	
     // Google Analytics
    private final int GA_DISPATCH_PERIOD = 5; // seconds
    private GoogleAnalytics googleAnalytics; // Basic analytics
    private Tracker tracker; // All purpose tracker in the app
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		
         // Google Analytics
        initGoogleAnalytics();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        
        if (extras != null) 
        {
            widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // finish() does not return from onCreate, so onCreate returns itself for an invalid ID.
        if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID)
        {
        	// widget id не назначен, или назначен с ошибкой
        	finish();
        	return;
        }
        
        Log.d("widgetID", "widgetID - " + widgetID);

        // The result carries the widget ID whether it is canceled or OK. RESULT_CANCELED is set
        // first, so leaving by the back button tells the host the configuration was abandoned.
        resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        // Задание отрицательного результата
        setResult(RESULT_CANCELED, resultValue);
        setContentView(R.layout.activity_widget_settings);

        soundChBox = (CheckBox) findViewById(R.id.settings_sound_chBox);
        
    	// Settings for the whole app ("WorldClockSettings": language, analytics opt-in) are kept
    	// apart from the settings for each widget in sp.
    	final SharedPreferences prefs = getSharedPreferences("WorldClockSettings", MODE_PRIVATE);
    	sp = getSharedPreferences(WIDGET_PREF, MODE_PRIVATE);
    	    	  
        // устанавливаю язык приложения на который нужно перевести интерфейс
       	String appLanguageStr = getResources().getStringArray(R.array.locales)[prefs.getInt("appLanguage", 0)];
       	// The "appLanguage" index selects an entry in R.array.locales. An index outside that array
       	// throws.
       	Locale myLocale = new Locale(appLanguageStr);       	                
           //Set the locale as a default locale
           Locale.setDefault(myLocale);
           
           //Create a new configuration object
           Configuration config= new Configuration();
           //Set the locale of the new configuration
           config.locale = myLocale;
           //Update the configuration of the resources. This detects the locale changes and
           //informs views about the new changes
           getResources().updateConfiguration(config, null);
           
           
		// выключаю функцию проигрывания времени, если текущий язык приложения не поддерживается Synthesizer-ом
		if (Utils.isLanguageAvailable(myLocale))        
        {  
			soundChBox.setEnabled(true);            
            // Sound defaults to on for a widget with no stored value, but only where the language
            // can be spoken.
            soundChBox.setChecked(sp.getBoolean(WIDGET_SOUND+widgetID, true));
        }
        else
        {	
        	soundChBox.setEnabled(false);	        	
            soundChBox.setChecked(false);
            // The forced false is written at once, so the provider also hides the play button
            // before the user saves anything.
            sp.edit().putBoolean(WIDGET_SOUND+widgetID, false).commit();
        }
        
        bgColorSpinner = (Spinner) findViewById(R.id.widget_settings_bg_color_spinner);

        ArrayAdapter<String> adapter = 
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.bg_colors));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        bgColorSpinner.setAdapter(adapter);
        
        // получаю цвет фона сохраненный в widget_settings для этого widget-а и модифицирую позицию spinner-а согласно настройке 
        bgColorSpinner.setSelection(Utils.getBgIndex(sp.getInt(WIDGET_BG_COLOR+widgetID, 0)));
        
     // Listener sending a GA-event about the chosen background color
		bgColorSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    // This also fires once when the spinner is first laid out, so an event is sent
                    // even if the user changes nothing.
                    @Override
					public void onItemSelected(AdapterView<?> parent,
                            android.view.View v, int position, long id) {
						// Sending GA-event only if GA env variable is "true" 
						if (prefs.getBoolean("grabAppInfo", true)) 
						{
							String gaLabel = "";
							
							switch (position) 
							{
								// These labels must follow the order of R.array.bg_colors. A
								// position with no case sends an empty label.
								case 0:
									gaLabel = "Black";
									break;
									
								case 1:
									gaLabel = "Blue";
									break;
									
								case 2:
									gaLabel = "Dark gray";
									break;
									
								case 3:
									gaLabel = "Gray";
									break;
									
								case 4:
									gaLabel = "Green";
									break;
									
								case 5:
									gaLabel = "Light gray";
									break;
									
								case 6:
									gaLabel = "Orange";
									break;
									
								case 7:
									gaLabel = "Red";
									break;
									
								case 8:
									gaLabel = "Yellow";
									break;

								default:
									break;
							}
							
							// The label is sent even when it is empty, for a position with no
							// case.
							getGATracker().send(MapBuilder.createEvent(LOGGING_CATEGORY, "BackgroundColor", gaLabel, 1L).build());
						}
                        
                    }

                    @Override
					public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        
		
        
        textColorSpinner = (Spinner) findViewById(R.id.widget_settings_text_color_spinner);

        ArrayAdapter<String> textAdapter = 
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.text_colors));
        textAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        textColorSpinner.setAdapter(textAdapter);
        
        // получаю цвет текста сохраненный в widget_settings для этого widget-а и модифицирую позицию spinner-а согласно настройке 
        textColorSpinner.setSelection(Utils.getTextColorIndex(sp.getInt(WIDGET_TEXT_COLOR+widgetID, 0)));
        
     // Listener sending a GA-event about the chosen text color
        textColorSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
					public void onItemSelected(AdapterView<?> parent,
                            android.view.View v, int position, long id) {
						// Sending GA-event only if GA env variable is "true" 
						if (prefs.getBoolean("grabAppInfo", true)) 
						{
							String gaLabel = "";
							
							switch (position) 
							{
								// These labels follow the order of R.array.text_colors, which
								// differs from the background list (White comes first).
								case 0:
									gaLabel = "White";
									break;
									
								case 1:
									gaLabel = "Black";
									break;
									
								case 2:
									gaLabel = "Blue";
									break;
									
								case 3:
									gaLabel = "Dark gray";
									break;
									
								case 4:
									gaLabel = "Gray";
									break;
									
								case 5:
									gaLabel = "Green";
									break;
									
								case 6:
									gaLabel = "Light gray";
									break;
									
								case 7:
									gaLabel = "Orange";
									break;
									
								case 8:
									gaLabel = "Red";
									break;
									
								case 9:
									gaLabel = "Yellow";
									break;

								default:
									break;
							}
							
							getGATracker().send(MapBuilder.createEvent(LOGGING_CATEGORY, "TextColor", gaLabel, 1L).build());
						}
                        
                    }

                    @Override
					public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        transparencyBar = (SeekBar) findViewById(R.id.widget_settings_transparency_seekBar);
        // Transparency defaults to 100 here. The provider defaults to 0 when it reads this key.
        transparencyBar.setProgress(sp.getInt(WIDGET_TRANSPARENCY+widgetID, 100));
        
        showTimeZoneChBox = (CheckBox) findViewById(R.id.widget_settings_show_time_zone);
        showTimeZoneChBox.setChecked(sp.getBoolean(WIDGET_SHOW_TIME_ZONE+widgetID, false));
        
        showDayPartChBox = (CheckBox) findViewById(R.id.widget_settings_show_day_part);
        showDayPartChBox.setChecked(sp.getBoolean(WIDGET_SHOW_DAY_PART+widgetID, true));

        // Only the enabled state of the traditions spinner follows this box. Its selection is
        // kept, and onClick saves it either way.
        showDayPartChBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// traditionsSpinner is assigned further down in onCreate. This callback runs only
				// on user interaction, after onCreate has finished, so the field is set by then.
				traditionsSpinner.setEnabled(isChecked);				
			}
		});

        timeZoneField = (EditText) findViewById(R.id.widget_settings_time_zone_field);
        // The stored value is a TimeZone ID string, which defaults to the device zone. The field
        // is not focusable, so the only way to change it is the dialog.
        timeZoneField.setText(sp.getString(WIDGET_TIME_ZONE+widgetID, TimeZone.getDefault().getID()));
        timeZoneField.setFocusable(false);

		// set timeZoneField click listener to open choose time zone dialog  
		timeZoneField.setOnClickListener(new View.OnClickListener()
		{					
			@Override
			public void onClick(View v)
			{
		    	// Create an instance of the dialog fragment and show it
		    	ChooseTimeZoneDialog chooseTimeZoneDialog = ChooseTimeZoneDialog.newInstance("small");
		    	chooseTimeZoneDialog.show(getSupportFragmentManager(), "dlg");					
			}
		});

        // Add dialog listener to capture choosed time zone
        if(tzDL == null)
        {
        	// The anonymous listener captures the timeZoneField of the activity that created it.
        	// Nulling it in onPause stops a later instance from writing into a stale view.
        	tzDL = new ChooseTimeZoneDialog.TZSelectDialogListener()
        	{					
				@Override
				public void selectedTimeZone(String timeZoneID)
				{
					// set chosen timezone ID into timeZoneField
					timeZoneField.setText(timeZoneID);
					
					// Sending GA-event only if GA env variable is "true" 
					if (prefs.getBoolean("grabAppInfo", true)) 
					{
						getGATracker().send(MapBuilder.createEvent(LOGGING_CATEGORY, "TimeZone",
								timeZoneID, 1L).build());
					}
				}
			};
        }
        timeZoneListener = tzDL;
        
        traditionsSpinner = (Spinner) findViewById(R.id.widget_settings_traditions_spinner);
        traditionsSpinner.setEnabled(sp.getBoolean(WIDGET_SHOW_DAY_PART+widgetID, true));
        String[] traditions = getResources().getStringArray(R.array.day_part_traditions);
        
        ArrayAdapter<String> adapterTrad = 
               new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, traditions);
  
        traditionsSpinner.setAdapter(adapterTrad);

        // устанавливаю позицию spinner-а "время суток" исходя из настроек сохраненных в widget_settings 
        traditionsSpinner.setSelection(sp.getInt(WIDGET_DAY_PART_TRADITIONS+widgetID, 3));
        
     // Listener sending a GA-event about the chosen day part traditions
        traditionsSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
					public void onItemSelected(AdapterView<?> parent,
                            android.view.View v, int position, long id) {
						// Sending GA-event only if GA env variable is "true" 
						if (prefs.getBoolean("grabAppInfo", true)) 
						{
							String gaLabel = "";
							
							switch (position) 
							{
								case 0:
									gaLabel = "English";
									break;
									
								case 1:
									gaLabel = "Russian";
									break;
									
								case 2:
									gaLabel = "Chinese";
									break;
									
								case 3:
									gaLabel = "European";
									break;

								default:
									break;
									
							}
							
							getGATracker().send(MapBuilder.createEvent(LOGGING_CATEGORY, "TimeTraditions", gaLabel, 1L).build());
						}
                    }

                    @Override
					public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }
	
	/**
	 * Click handler for the save button, wired from the layout's android:onClick. It writes every setting
	 * in one commit before the result is set to OK.
	 */
	public void onClick(View v)
	 {
		SharedPreferences sp = getSharedPreferences(WIDGET_PREF, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(WIDGET_TRANSPARENCY+widgetID, transparencyBar.getProgress());
		editor.putInt(WIDGET_BG_COLOR+widgetID, Utils.getBgColor(getApplicationContext(),bgColorSpinner.getSelectedItem().toString()));
		editor.putInt(WIDGET_TEXT_COLOR+widgetID,Utils.getTextColor(getApplicationContext(), textColorSpinner.getSelectedItem().toString()));
		editor.putBoolean(WIDGET_SHOW_DAY_PART+widgetID,showDayPartChBox.isChecked());
		editor.putInt(WIDGET_DAY_PART_TRADITIONS+widgetID, traditionsSpinner.getSelectedItemPosition());
		// A nonzero WIDGET_ID entry marks the widget as configured. The provider skips any widget
		// whose entry is 0.
		editor.putInt(WIDGET_ID+widgetID, widgetID);
    	editor.putBoolean(WIDGET_SHOW_TIME_ZONE+widgetID, showTimeZoneChBox.isChecked());
    	// The stored ID is later handed to TimeZone.getTimeZone. An unknown ID resolves to GMT
    	// there.
    	editor.putString(WIDGET_TIME_ZONE+widgetID, timeZoneField.getText().toString());
    	editor.putBoolean(WIDGET_SOUND+widgetID, soundChBox.isChecked());
    	
		editor.commit();

		 
		 
		// Положительный результат
	    setResult(RESULT_OK, resultValue);
	    Log.d(LOG_TAG, "finish config " + widgetID);
	    
	    // A provider instance is created directly to restart the refresh alarm and repaint the
	    // widget at once. onDisabled stops the alarm and onEnabled starts it again.
	    SmallWidgetProvider sWP = new SmallWidgetProvider();
	    
	    sWP.onDisabled(this);	    
	    sWP.onEnabled(this);
	    
		// Sending GA-event about widget creation only if GA env variable is "true"		
		SharedPreferences prefs = getSharedPreferences("WorldClockSettings", MODE_PRIVATE);
		
		if (prefs.getBoolean("grabAppInfo", true)) 
		{
			getGATracker().send(MapBuilder
			    .createEvent("Widget", "WidgetCreate", "Small", 1L)
			    .build());
		}

	    finish();
	 }

	@Override
	public void onResume()
	{
		super.onResume();
		tzDL = timeZoneListener;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		// Clears the static listener so a dialog result that arrives after pausing cannot reach
		// this instance's views.
		tzDL = null;
	}
    
    // Populates the googleAnalytics field with a proper instance
    private void initGoogleAnalytics() {
        googleAnalytics = GoogleAnalytics.getInstance(this);
        // trackingId is the ID given by Google when you sign up for Google Analytics
        String trackingId = getString(R.string.ga_trackingId);
        tracker = googleAnalytics.getTracker(trackingId);
        
        // Queued analytics hits are sent every GA_DISPATCH_PERIOD seconds.
        GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
        
        googleAnalytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
    }
    
    // Gets the tracker in use
    public Tracker getGATracker() {
        return tracker;
    }	
	
}
