package com.velreren.android.wordclock.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.velreren.android.wordclock.MainActivity;
import com.velreren.android.wordclock.R;
import com.velreren.android.wordclock.Utils;
import com.velreren.android.wordclock.services.ClockService;
import com.velreren.android.wordclock.widgets.widgetPainter.GermanWidgetPainter;
import com.velreren.android.wordclock.widgets.widgetPainter.RussianWidgetPainter;
import com.velreren.android.wordclock.widgets.widgetPainter.SpanishWidgetPainter;
import com.velreren.android.wordclock.widgets.widgetPainter.UkrainianWidgetPainter;
import com.velreren.android.wordclock.widgets.widgetPainter.WidgetPainter;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Provider for the large word-clock widgets. It repaints every placed instance on
 * ACTION_LARGE_UPDATE and opens MainActivity when a widget is clicked. Its settings for each
 * widget come from the small widget's preference keys.
 */
public class LargeWidgetProvider extends AppWidgetProvider
{

	public static final String ACTION_LARGE_UPDATE = "com.velreren.android.wordclock.widgets.LARGE_WIDGET_UPDATE";
	public static final String WIDGET_PRESENT_LITERAL = "LargeWidgetIsPresent";
	public static final String WIDGET_TYPE_LARGE = "large";
	public static final String ACTION_WIDGET_CLICKED = "com.velreren.android.wordclock.widgets.CLICKED_";
	private ContentObserver contentObserver;

	public LargeWidgetProvider()
	{
		super();

	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Lets the base class dispatch the standard widget broadcasts (enabled, disabled, update)
		// to the overrides below.
		super.onReceive(context, intent);

		// update large widgets
		if (intent.getAction().equals(ACTION_LARGE_UPDATE))
		{
			SharedPreferences prefs = context.getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE);
			int appLanguage = prefs.getInt("appLanguage", 0);

			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_large_layout);
			// The universal layout and painter are built first and replaced only for language
			// indexes 1–4. Any other index keeps them.
			WidgetPainter widgetPainter = new WidgetPainter(updateViews);

			switch (appLanguage)
			{
				case 1: // standard Deutsch language and special layout has been chosen
					updateViews = new RemoteViews(context.getPackageName(), R.layout.de_widget_large_layout);
					widgetPainter = new GermanWidgetPainter(updateViews);
					break;

				case 2: // Українська language and special layout has been chosen
					updateViews = new RemoteViews(context.getPackageName(), R.layout.uk_widget_large_layout);
					widgetPainter = new UkrainianWidgetPainter(updateViews);
					break;

				case 3: // standard Русский language and special layout has been chosen
					updateViews = new RemoteViews(context.getPackageName(), R.layout.ru_widget_large_layout);
					widgetPainter = new RussianWidgetPainter(updateViews);
					break;

				case 4: // standard Español language and special layout has been chosen
					updateViews = new RemoteViews(context.getPackageName(), R.layout.es_widget_large_layout);
					widgetPainter = new SpanishWidgetPainter(updateViews);
					break;

				default: // "universal" language and layout has been chosen
			}

			updateWidget(context, widgetPainter);
			
			// The clock service is started again whenever it is found stopped during an update.
			if(!Utils.isClockServiceRunning(context))
			{	
				context.startService(new Intent(context, ClockService.class));
			}

		}
		else if (intent.getAction().startsWith(ACTION_WIDGET_CLICKED))
		{
			// The widget ID is encoded as the suffix of the action, e.g. "...CLICKED_42" gives 42.
			// A suffix that is not numeric throws NumberFormatException.
			int widgetID = Integer.valueOf(intent.getAction().substring(ACTION_WIDGET_CLICKED.length()));

			Intent mainIntent = new Intent(context, MainActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mainIntent.putExtra("widgetID", widgetID);
			mainIntent.putExtra("widgetType", WIDGET_TYPE_LARGE);

			// Request code 0 and FLAG_UPDATE_CURRENT mean each click replaces the extras of the
			// one shared PendingIntent before sending it.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			try
			{
				pendingIntent.send();
			}
			catch (PendingIntent.CanceledException e)
			{
				e.printStackTrace();
			}
			Log.d("widgetID", intent.getAction());
		}
	}

	/**
	 * Repaints every instance of this provider with one painter and one RemoteViews. Each widget's
	 * values are applied in turn before its update is pushed.
	 */
	private void updateWidget(Context context, WidgetPainter widgetPainter)
	{
		// Get the Widget ComponentName
		ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());

		// Get the AppWidgetManager instance
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		// perform batch update of all widgets

		for (int appWidgetId : appWidgetIds)
		{
			SharedPreferences sp = context.getSharedPreferences(ConfigSmallWidgetActivity.WIDGET_PREF, Context.MODE_PRIVATE);

			// get time from needed time zone in order to show correct time on widget
			Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone(sp.getString(ConfigSmallWidgetActivity.WIDGET_TIME_ZONE + appWidgetId, TimeZone.getDefault()
					.getID())));
			// HOUR is 0–11, so noon and midnight give 0. HOUR_OF_DAY is 0–23.
			int hours12 = currentTime.get(Calendar.HOUR);
			int hours24 = currentTime.get(Calendar.HOUR_OF_DAY);
			int minutes = currentTime.get(Calendar.MINUTE);
			int seconds = currentTime.get(Calendar.SECOND);

			// для существующих widget-ов (ID != 0)
			if (sp.getInt(ConfigSmallWidgetActivity.WIDGET_ID + appWidgetId, 0) != 0)
			{
				int widgetBgColor = sp.getInt(ConfigSmallWidgetActivity.WIDGET_BG_COLOR + appWidgetId, 0);
				int widgetTextColor = sp.getInt(ConfigSmallWidgetActivity.WIDGET_TEXT_COLOR + appWidgetId, 0);
				int widgetTransparency = sp.getInt(ConfigSmallWidgetActivity.WIDGET_TRANSPARENCY + appWidgetId, 0);
				boolean widgetShowDayPart = sp.getBoolean(ConfigSmallWidgetActivity.WIDGET_SHOW_DAY_PART + appWidgetId, true);
				boolean widgetShowTimeZone = sp.getBoolean(ConfigSmallWidgetActivity.WIDGET_SHOW_TIME_ZONE + appWidgetId, false);

				String widgetTimeZone = "";

				if (widgetShowTimeZone)
					widgetTimeZone = sp.getString(ConfigSmallWidgetActivity.WIDGET_TIME_ZONE + appWidgetId, TimeZone.getDefault().getID());

				int widgetDayPartTraditions = sp.getInt(ConfigSmallWidgetActivity.WIDGET_DAY_PART_TRADITIONS + appWidgetId, 0);

				// The second argument counts seconds past the hour, e.g. 12:34 gives 34*60+12 =
				// 2052.
				widgetPainter.repaint(hours12, minutes * 60 + seconds, widgetBgColor, widgetTextColor, widgetTransparency, context, hours24, minutes, widgetShowDayPart,
						widgetTimeZone, widgetDayPartTraditions);

				// Intent that opens the main activity for this widget ID on click
				Intent intentResult = new Intent(context, LargeWidgetProvider.class);
				// A distinct action for each widget keeps the broadcast PendingIntents apart. With
				// request code 0 and only extras differing, they would collapse into one.
				intentResult.setAction(ACTION_WIDGET_CLICKED + String.valueOf(appWidgetId));
				PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intentResult, 0);

				// Attach an on-click listener to the widget layout
				widgetPainter.getUpdateViews().setOnClickPendingIntent(R.id.widget_layout, pIntent);

				int appLanguageId = context.getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE).getInt("appLanguage", 0);

				// получаем код языка на основе выбора сделанного пользователем
				String appLanguageStr = context.getResources().getStringArray(R.array.locales)[appLanguageId];
				Locale myLocale = new Locale(appLanguageStr);

				// enable/disable sound button and attach the speaking intent to it
				// выключаю функцию проигрывания времени, если текущий язык приложения не поддерживается Synthesizer-ом
				if (sp.getBoolean(ConfigSmallWidgetActivity.WIDGET_SOUND + appWidgetId, true) && Utils.isLanguageAvailable(myLocale))
				{
					// The intent captures the hour and minute from this repaint. It stays stale
					// until the next update rebuilds it.
					PendingIntent speakingPI = Utils.getSpeakPendingIntent(context, hours12, minutes, appWidgetId);

					widgetPainter.getUpdateViews().setOnClickPendingIntent(R.id.playBtn, speakingPI);
					widgetPainter.getUpdateViews().setOnClickPendingIntent(R.id.city_info, speakingPI);
					widgetPainter.getUpdateViews().setViewVisibility(R.id.playBtn, View.VISIBLE);
				}
				else
				{
					widgetPainter.getUpdateViews().setViewVisibility(R.id.playBtn, View.GONE);
					// The views are shared by every widget: the city line opens this one's settings
					// again instead of speaking an earlier widget's time.
					widgetPainter.getUpdateViews().setOnClickPendingIntent(R.id.city_info, pIntent);
				}

				appWidgetManager.updateAppWidget(appWidgetId, widgetPainter.getUpdateViews());
			}
		}
	}

	/*
	 * Called in response to the ACTION_APPWIDGET_ENABLED broadcast, which is sent when an instance of this widget is
	 * first placed on the home screen. (It is not called when subsequent instances are placed.)
	 */
	@Override
	public void onEnabled(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE);
		// устанавливаю язык приложения на который нужно перевести интерфейс
		String appLanguageStr = context.getResources().getStringArray(R.array.locales)[prefs.getInt("appLanguage", 0)];
		Locale myLocale = new Locale(appLanguageStr);
		// Set the locale as a default locale
		Locale.setDefault(myLocale);

		// Create a new configuration object
		Configuration config = new Configuration();
		// Set the locale of the new configuration
		config.locale = myLocale;
		// Update the configuration of the resources. This detects the locale changes and
		// informs views about the new changes
		context.getResources().updateConfiguration(config, null);
		
		// The CALLER_LARGE tag must match in onDisabled so that the same alarm is stopped.
		AppWidgetAlarm appWidgetAlarm = new AppWidgetAlarm(context.getApplicationContext(), AppWidgetAlarm.CALLER_LARGE);
		appWidgetAlarm.startAlarm();
		// registering that there is at least one Large widget on Home Screen
		prefs.edit().putBoolean(WIDGET_PRESENT_LITERAL, true).commit();

		// App default language and layout
		int appLanguage = prefs.getInt("appLanguage", 0);

		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_large_layout);
		WidgetPainter widgetPainter = new WidgetPainter(updateViews);

		switch (appLanguage)
		{
			case 1: // standard Deutsch language and special layout has been chosen
				updateViews = new RemoteViews(context.getPackageName(), R.layout.de_widget_large_layout);
				widgetPainter = new GermanWidgetPainter(updateViews);
				break;

			case 2: // standard Українська language and special layout has been chosen
				updateViews = new RemoteViews(context.getPackageName(), R.layout.uk_widget_large_layout);
				widgetPainter = new UkrainianWidgetPainter(updateViews);
				break;

			case 3: // standard Русский language and special layout has been chosen
				updateViews = new RemoteViews(context.getPackageName(), R.layout.ru_widget_large_layout);
				widgetPainter = new RussianWidgetPainter(updateViews);
				break;

			case 4: // standard Español language and special layout has been chosen
				updateViews = new RemoteViews(context.getPackageName(), R.layout.es_widget_large_layout);
				widgetPainter = new SpanishWidgetPainter(updateViews);
				break;

			default: // "universal" language and layout has been chosen
				break;
		}

		updateWidget(context, widgetPainter);
	}

	/*
	 * Called in response to the ACTION_APPWIDGET_DISABLED broadcast, which is sent when the last instance of your
	 * widget is removed from the home screen.
	 */
	@Override
	public void onDisabled(Context context)
	{ // Stop refresh alarm

		AppWidgetAlarm appWidgetAlarm = new AppWidgetAlarm(context.getApplicationContext(), AppWidgetAlarm.CALLER_LARGE);
		appWidgetAlarm.stopAlarm();
		// registering that there is no Large widget on Home Screen
		SharedPreferences prefs = context.getSharedPreferences("WorldClockSettings", Context.MODE_PRIVATE);
		prefs.edit().putBoolean(WIDGET_PRESENT_LITERAL, false).commit();
	}

}
