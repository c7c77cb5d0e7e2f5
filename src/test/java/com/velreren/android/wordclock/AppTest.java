/*
 * Robolectric end-to-end tests of the app. They cover the introductory slides and their opt-in,
 * the main pager's tabs, the clock service's ticking, and repaints of the clock and widgets. They
 * also check settings storage and reload, language and speech, analytics gating, and the database
 * seed and upgrade. Most tests build MainActivity or services through Robolectric controllers, act
 * on views or preferences, drain pending work with StartApp.idle, and then assert on stored
 * preferences, lit words, shadow text-to-speech state, logs or started intents.
 */
package com.velreren.android.wordclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velreren.android.wordclock.database.City;
import com.velreren.android.wordclock.database.DataSource;
import com.velreren.android.wordclock.services.ClockService;
import com.velreren.android.wordclock.services.SpeakService;
import com.velreren.android.wordclock.widgets.MediumWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Robolectric gives each test a fresh application, so these preferences start out empty in
     * every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(Utils.APP_PREFERENCES_LITERAL, Context.MODE_PRIVATE);

    /**
     * Looks up circle_0 to circle_2 by name and returns the index of the first one drawn from
     * ic_circle_green, or -1 if none is. The bound of 3 matches the three slides asserted below.
     */
    private static int litCircle(Activity slides) {
        for (int i = 0; i < 3; i++) {
            ImageView circle = (ImageView) slides.findViewById(slides.getResources()
                    .getIdentifier("circle_" + i, "id", slides.getPackageName()));
            // A bitmap drawable records its source resource on the bitmap's shadow; other
            // drawables record it on their own shadow.
            int resId = circle.getDrawable() instanceof BitmapDrawable
                    ? shadowOf(((BitmapDrawable) circle.getDrawable()).getBitmap()).getCreatedFromResId()
                    : shadowOf(circle.getDrawable()).getCreatedFromResId();
            if (resId == R.drawable.ic_circle_green) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void slidesShowAtFirstStartThenOnlyWhenAskedFor() {
        Activity slides = Robolectric.buildActivity(IntroductorySlidesActivity.class).setup().get();
        assertEquals("The time in words", ((TextView) slides.findViewById(R.id.intro_tip_title)).getText());
        assertEquals(3, ((ViewPager) slides.findViewById(R.id.slidesViewPager)).getAdapter().getCount());
        // On the first start the first circle is lit; moving to page 2 lights the third.
        assertEquals(0, litCircle(slides));
        ((ViewPager) slides.findViewById(R.id.slidesViewPager)).setCurrentItem(2);
        assertEquals(2, litCircle(slides));
        ((CheckBox) slides.findViewById(R.id.showSlidesChBox)).setChecked(true);
        // Ticking the box stores showSlides straight away, with no save step.
        assertTrue(prefs.getBoolean("showSlides", false));
        slides.findViewById(R.id.slidesFinishBtn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(slides).getNextStartedActivity().getComponent().getClassName());

        // asked for, they show again; once unticked, the app opens straight away
        slides = Robolectric.buildActivity(IntroductorySlidesActivity.class).setup().get();
        // With showSlides stored as true, a new start stays on the slides.
        assertFalse(slides.isFinishing());
        ((CheckBox) slides.findViewById(R.id.showSlidesChBox)).setChecked(false);
        slides = Robolectric.buildActivity(IntroductorySlidesActivity.class).setup().get();
        // Once the box is unticked, the next start finishes at once and opens MainActivity.
        assertTrue(slides.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(slides).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Joins the page titles with spaces and marks the current page with "*", e.g. "Clock* Settings
     * About".
     */
    private static String tabs(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.append(pager.getAdapter().getPageTitle(i)).append(i == pager.getCurrentItem() ? "* " : " ");
        }
        return tabs.toString().trim();
    }

    @Test
    public void pagerTabsWithAndWithoutPlayServices() throws Exception {
        assertEquals("Clock* Settings About", tabs(Robolectric.buildActivity(MainActivity.class).setup().get()));
        // The same extras SmallWidgetProvider sends add a "Widget settings" page and select it.
        Intent fromWidget = new Intent(app, MainActivity.class).putExtra("widgetID", 7).putExtra("widgetType", "small");
        assertEquals("Clock Settings Widget settings* About",
                tabs(Robolectric.buildActivity(MainActivity.class, fromWidget).setup().get()));
        StartApp.installPlayServices();
        StartApp.useStandInServers();
        // With Play services installed, a Map tab comes before Clock, and Clock stays the current
        // page.
        assertEquals("Map Clock* Settings About", tabs(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void clockServiceTicksAndSettingsRepaintTheClock() throws Exception {
        // Stored before the clock is built, so the first paint already uses Tokyo time.
        prefs.edit().putString("TimeZone", "Asia/Tokyo").commit();
        Clock clock = new Clock(0);
        Intent start = clock.started;
        assertEquals(ClockService.class.getName(), start.getComponent().getClassName());
        assertEquals("It is three o'clock", clock.show(3, 0));

        // Readings taken before and after the tick bracket it: the shown words must match one of
        // them, which keeps the test stable if a band changes in between.
        Calendar before = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        // Threads alive before the service starts; the timer thread is found later by difference.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        // Flags 0 and start id 1.
        ServiceController<ClockService> service = Robolectric.buildService(ClockService.class, start).create()
                .startCommand(0, 1);
        // Waits on the service's static flag until its handler exists, then drains pending work.
        WorldMapTest.waitFor(() -> ClockService.hasHandler);
        StartApp.idle();
        String shown = StartApp.litWords(clock.main.findViewById(R.id.time_it_is).getRootView());
        Calendar after = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        assertTrue(shown, shown.equals(WidgetsTest.english(before)) || shown.equals(WidgetsTest.english(after)));

        // a colour picked in Settings repaints the clock at once
        ((Spinner) clock.main.findViewById(R.id.settings_textColorSpinner)).setSelection(3); // Red
        StartApp.idle();
        // 0xFFFF0000 is opaque red, the colour at spinner position 3.
        assertEquals(0xFFFF0000, ((TextView) clock.main.findViewById(R.id.time_it_is)).getCurrentTextColor());

        // a time zone change repaints the widgets marked present
        int placed = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MediumWidgetProvider.class,
                R.layout.widget_medium_layout);
        // Gives the placed widget the per-widget keys with its id appended, and colours given as
        // resource ids.
        app.getSharedPreferences("widget_pref", Context.MODE_PRIVATE).edit().putInt("widget_id_" + placed, placed)
                .putInt("widget_bg_color_" + placed, R.color.black).putInt("widget_text_color_" + placed, R.color.white)
                .commit();
        prefs.edit().putBoolean(MediumWidgetProvider.WIDGET_PRESENT_LITERAL, true).commit();
        // The time-zone broadcast is what triggers the widget repaint checked below.
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        StartApp.idle();
        assertEquals(View.VISIBLE, shadowOf(AppWidgetManager.getInstance(app)).getViewFor(placed)
                .findViewById(R.id.widget_layout).getVisibility());

        // once the service is destroyed its timer stops
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(threads);
        // Keeps only the new threads named "Timer-", the default name of java.util.Timer threads.
        timers.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        // Exactly one timer must have been started by the service.
        assertEquals(1, timers.size());
        service.destroy();
        // Waits up to five seconds for the timer thread to end after destroy.
        timers.iterator().next().join(5000);
        assertFalse(timers.iterator().next().isAlive());
    }
    /**
     * Returns the view of the first fragment of the given type held by the activity, or null if
     * there is none.
     */
    static View page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void settingsAreStoredAndShownOnTheNextStart() throws Exception {
        StartApp.installPlayServices();
        StartApp.useStandInServers();
        Clock clock = new Clock(0);
        View settings = page(clock.main, SettingsFragment.class);

        // the time zone field opens the search dialog; the pick is stored and shown
        settings.findViewById(R.id.settings_timeZoneField).performClick();
        StartApp.idle();
        // The search dialog is found by its fragment tag.
        DialogFragment dialog = (DialogFragment) clock.main.getSupportFragmentManager().findFragmentByTag("TimeZoneDlg");
        ((EditText) dialog.getDialog().findViewById(R.id.dlg_timeZoneFilter)).setText("berl");
        ListView list = (ListView) dialog.getDialog().findViewById(R.id.dlg_listView);
        // Filtering runs off the UI thread, so this waits until the list has shrunk below five
        // entries.
        WorldMapTest.waitFor(() -> list.getAdapter().getCount() < 5);
        int berlin = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every remaining entry must contain "berl" regardless of case.
            assertTrue(((String) list.getAdapter().getItem(i)).toLowerCase(Locale.ROOT).contains("berl"));
            // Keeps the index of Europe/Berlin, or -1 if it is missing, in which case the click
            // below fails.
            berlin = "Europe/Berlin".equals(list.getAdapter().getItem(i)) ? i : berlin;
        }
        shadowOf(list).performItemClick(berlin);
        StartApp.idle();
        // The picked id is stored under the TimeZone key.
        assertEquals("Europe/Berlin", prefs.getString("TimeZone", null));

        ((Spinner) settings.findViewById(R.id.settings_textColorSpinner)).setSelection(1);
        ((Spinner) settings.findViewById(R.id.settings_bgColorSpinner)).setSelection(13);
        ((Spinner) settings.findViewById(R.id.settings_dayPartTraditionsSpinner)).setSelection(2);
        ((Spinner) settings.findViewById(R.id.settings_temperatureSpinner)).setSelection(2);
        // Spinner selections reach their listeners only after pending work is run.
        StartApp.idle();
        // The order here matches the expected states in shown further down.
        int[] boxes = {R.id.settings_show_day_part, R.id.settings_show_time_zone, R.id.settings_sound_chBox,
                R.id.settings_weather_chBox, R.id.settings_grabAppInfo_chBox, R.id.settings_show_slides_chBox};
        // Each toggle flips a box from its default state.
        for (int box : boxes) {
            ((CheckBox) settings.findViewById(box)).toggle();
        }
        StartApp.idle();
        // Spinner position 1 is stored as "#FFFF00"; background position 13 as "#0000FF".
        assertEquals("#FFFF00", prefs.getString("TextColor", null));
        assertEquals("#0000FF", prefs.getString("BgColor", null));
        assertEquals(2, prefs.getInt("timeTradition", -1));
        assertEquals(2, prefs.getInt("temperatureScale", -1));
        assertFalse(prefs.getBoolean("showDayPart", true));
        assertTrue(prefs.getBoolean("showTimeZone", false));
        assertFalse(prefs.getBoolean("playSound", true));
        assertFalse(prefs.getBoolean("showWeather", true));
        assertFalse(prefs.getBoolean("grabAppInfo", true));
        assertTrue(prefs.getBoolean("showSlides", false));
        // With weather turned off, the test expects the temperature spinner to be disabled.
        assertFalse(settings.findViewById(R.id.settings_temperatureSpinner).isEnabled());
        // The clock's city line follows the time zone that was picked.
        assertEquals("Berlin", ((TextView) clock.main.findViewById(R.id.city_info)).getText());

        // A new MainActivity must read every stored value back into its controls.
        settings = page(Robolectric.buildActivity(MainActivity.class).setup().get(), SettingsFragment.class);
        assertEquals("Europe/Berlin", ((TextView) settings.findViewById(R.id.settings_timeZoneField)).getText().toString());
        assertEquals(1, ((Spinner) settings.findViewById(R.id.settings_textColorSpinner)).getSelectedItemPosition());
        assertEquals(13, ((Spinner) settings.findViewById(R.id.settings_bgColorSpinner)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) settings.findViewById(R.id.settings_dayPartTraditionsSpinner)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) settings.findViewById(R.id.settings_temperatureSpinner)).getSelectedItemPosition());
        boolean[] shown = {false, true, false, false, false, true};
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(shown[i], ((CheckBox) settings.findViewById(boxes[i])).isChecked());
        }
    }

    @Test
    public void aLanguagePickedInSettingsChangesTheClockAndItsSpeech() throws Exception {
        // Marks German as available in the text-to-speech shadow, so speech in that language can
        // be checked.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("de"));
        Clock clock = new Clock(0);
        clock.show(15, 20);
        ((Spinner) page(clock.main, SettingsFragment.class).findViewById(R.id.settings_languageSpinner)).setSelection(1);
        StartApp.idle();
        // Position 1 is stored as appLanguage 1, the value SmallWidgetProvider maps to the German
        // painter.
        assertEquals(1, prefs.getInt("appLanguage", 0));
        View clockPage = page(clock.main, ClockFragment.class);
        // The clock page switches to German words at once.
        assertTrue(StartApp.litWords(clockPage).startsWith("Es ist "));
        StartApp.ttsReady();
        page(clock.main, ClockFragment.class).findViewById(R.id.playSoundImgBtn).performClick();
        // Speaking uses the new language.
        assertEquals(new Locale("de"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
    }

    @Test
    public void thePlayButtonSpeaksTheShownTimeWhileSoundIsOn() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        Clock clock = new Clock(0);
        clock.show(15, 20);
        StartApp.ttsReady();
        clock.main.findViewById(R.id.playSoundImgBtn).performClick();
        // 15:20 is spoken as the 12-hour value: "3 hours 20 minutes".
        assertEquals("3 hours 20 minutes", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // the screen goes off and on again: the button still speaks, through a live engine
        clock.controller.pause().resume();
        // After pause and resume the engine must be ready again before the button is pressed.
        StartApp.ttsReady();
        clock.main.findViewById(R.id.playSoundImgBtn).performClick();
        // The button speaks through an engine that has not been shut down.
        assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
        assertEquals("3 hours 20 minutes", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // With sound off, leaving the clock page and coming back hides the button.
        prefs.edit().putBoolean("playSound", false).commit();
        ViewPager pager = (ViewPager) clock.main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        assertEquals(View.GONE, clock.main.findViewById(R.id.playSoundBtn).getVisibility());

        // at boot the speech service is started
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        StartApp.idle();
        Intent started = null;
        // Drains every service start the boot broadcast queued and keeps the last one.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            started = next;
        }
        assertEquals(SpeakService.class.getName(), started.getComponent().getClassName());

        // a later start speaks with a new engine and shuts the earlier one down
        ServiceController<SpeakService> speak = Robolectric.buildService(SpeakService.class, started).create()
                .startCommand(0, 1);
        // The engine created for the boot start, checked after the next start.
        TextToSpeech atBoot = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // A second start with start id 2 carries hoursValue 3 and minutesValue 25.
        speak.withIntent(new Intent(app, SpeakService.class).putExtra("hoursValue", 3).putExtra("minutesValue", 25))
                .startCommand(0, 2);
        // A new start shuts down the previous engine.
        assertTrue(shadowOf(atBoot).isShutdown());
        StartApp.ttsReady();
        assertEquals("3 hours 25 minutes", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void analyticsEventsReachTheTrackerOnlyWhileAllowed() throws Exception {
        StartApp.installPlayServices();
        StartApp.useStandInServers();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Clears logs so only the page switch below is counted.
        ShadowLog.clear();
        pager.setCurrentItem(2);
        // Exactly one GAV3 entry, naming SettingsFragment.
        assertEquals(1, ShadowLog.getLogsForTag("GAV3").size());
        assertTrue(ShadowLog.getLogsForTag("GAV3").get(0).msg.contains("SettingsFragment"));

        // With grabAppInfo off, neither the page switch nor the setting change may log.
        prefs.edit().putBoolean("grabAppInfo", false).commit();
        ShadowLog.clear();
        pager.setCurrentItem(3);
        ((Spinner) page(main, SettingsFragment.class).findViewById(R.id.settings_textColorSpinner)).setSelection(4);
        StartApp.idle();
        assertEquals(0, ShadowLog.getLogsForTag("GAV3").size());
    }

    @Test
    public void theDatabaseIsSeededAndUpgradedFromVersionOne() {
        // A fresh database is seeded with seven cities.
        assertEquals(7, new DataSource(app).getCities().size());

        // Rebuilds the database by hand with the version 1 schema and marks it as version 1, so
        // that opening it through DataSource runs the upgrade.
        app.deleteDatabase("wordclock.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("wordclock.db"), null);
        db.execSQL("CREATE TABLE Cities (id INTEGER NOT NULL, Name TEXT NOT NULL, Latitude DOUBLE NOT NULL,"
                + " Longitude DOUBLE NOT NULL, TimeZone TEXT NOT NULL, Weather TEXT, PRIMARY KEY (id))");
        db.execSQL("INSERT INTO Cities (Name, Latitude, Longitude, TimeZone) VALUES (?, ?, ?, ?)",
                new Object[] {"Kyiv", 50.45, 30.52, "Europe/Kiev"});
        db.setVersion(1);
        db.close();
        City kyiv = new DataSource(app).getCities().get(0);
        assertEquals("Kyiv", kyiv.getName());
        // After the upgrade the existing row is kept, and the test expects a temperature of -1000
        // for it.
        assertEquals(-1000, kyiv.getTemperature());
    }
}
