/*
 * One test walks the app through its screens: the introductory slides, then MainActivity's tabs
 * and lit clock words, then the map once each city has weather, then a medium widget placed and
 * saved through its configure activity. Each screen is printed and saved as a PNG, with no
 * assertions. The static helpers are shared with the other tests: faking the Play services
 * package, starting the local servers once and storing their addresses in the app's preferences,
 * idling the main looper, reading lit words and rendering a view to a bitmap.
 */
package com.velreren.android.wordclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.velreren.android.wordclock.database.City;
import com.velreren.android.wordclock.database.DataSource;
import com.velreren.android.wordclock.servers.StandInServers;
import com.velreren.android.wordclock.widgets.ConfigMediumWidgetActivity;
import com.velreren.android.wordclock.widgets.MediumWidgetProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app in Robolectric as a launcher would, prints what each screen shows and writes a
 * PNG screenshot of it under target/. Run it with the start command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Both steps must come before any activity is built.
        installPlayServices();
        useStandInServers();

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity slides = Robolectric.buildActivity(IntroductorySlidesActivity.class, launch).setup().get();
        idle();
        System.out.println("Slide: " + ((TextView) slides.findViewById(R.id.intro_tip_title)).getText());
        screenshot(slides, "target/screen-1-slides.png");

        // The finish button starts MainActivity by intent, which Robolectric only records.
        // getNextStartedActivity fetches that intent so the next activity can be built from it.
        slides.findViewById(R.id.slidesFinishBtn).performClick();
        Activity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(slides).getNextStartedActivity()).setup().get();
        idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        StringBuilder tabs = new StringBuilder();
        // The current tab is bracketed; for example, titles A, B and C with B current print " A
        // [B] C ".
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.append(i == pager.getCurrentItem() ? "[" : " ").append(pager.getAdapter().getPageTitle(i))
                    .append(i == pager.getCurrentItem() ? "]" : " ");
        }
        System.out.println("Tabs: " + tabs);
        System.out.println("Clock: " + litWords(main.findViewById(R.id.additional_info_layout).getRootView()));
        screenshot(main, "target/screen-2-clock.png");

        pager.setCurrentItem(0);
        long end = System.currentTimeMillis() + 20000;
        // Unlike waitFor, this loop gives up silently after 20 s and the test prints whatever
        // weather has arrived by then.
        while (System.currentTimeMillis() < end && hasCityWithoutWeather(main)) {
            Thread.sleep(100);
            idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (City city : new DataSource(main).getCities()) {
            System.out.println("Map: " + city.getName() + " " + city.getTimeZoneString() + " "
                    + city.getWeatherIcon() + " " + Utils.getCelsiusString(city.getTemperature()));
        }
        screenshot(main, "target/screen-3-map.png");

        // a launcher places a medium widget and opens its configure activity; Save
        AppWidgetManager widgets = AppWidgetManager.getInstance(main);
        // createWidget inflates the layout for the provider and returns the new widget's id, which
        // the configure intent carries as a launcher's would.
        int widgetId = shadowOf(widgets).createWidget(MediumWidgetProvider.class, R.layout.widget_medium_layout);
        Activity configure = Robolectric.buildActivity(ConfigMediumWidgetActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        screenshot(configure, "target/screen-4-widget-settings.png");
        // Idling after OK lets any update posted by the save reach the widget's view before its
        // words are read.
        configure.findViewById(R.id.widget_settings_okBtn).performClick();
        idle();
        System.out.println("Widget: " + litWords(shadowOf(widgets).getViewFor(widgetId)));
        screenshotView(shadowOf(widgets).getViewFor(widgetId), "target/screen-5-widget.png");
    }

    /**
     * These stay null until the first useStandInServers call. Being static, later calls in the
     * same loaded class reuse the running servers.
     */
    private static String timeZoneApiUrl, weatherApiUrl;

    static void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    /** Points the app at the stand-in time zone and weather servers, started once. */
    static synchronized void useStandInServers() throws Exception {
        if (timeZoneApiUrl == null) {
            timeZoneApiUrl = StandInServers.startTimeZoneServer();
            weatherApiUrl = StandInServers.startWeatherServer();
        }
        // The preferences are rewritten on every call, even when the servers already ran. commit
        // makes the write finish before the method returns.
        RuntimeEnvironment.getApplication().getSharedPreferences(Utils.APP_PREFERENCES_LITERAL, 0).edit()
                .putString("timeZoneApiUrl", timeZoneApiUrl).putString("weatherApiUrl", weatherApiUrl).commit();
    }

    private static boolean hasCityWithoutWeather(Activity activity) {
        for (City city : new DataSource(activity).getCities()) {
            if (city.getTemperature() == -1000) {
                return true;
            }
        }
        return false;
    }

    /** The device's speech engine reports that it is ready, as it does some time after it is made. */
    static void ttsReady() {
        // Idling first lets the app create its TextToSpeech. Its listener is then told SUCCESS,
        // and the second idle runs whatever that posts.
        idle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The clock's words lit in the text colour, in layout order. */
    static String litWords(View root) {
        StringBuilder out = new StringBuilder();
        // The current colour of the it-is word is the reference for lit, so a word in any other
        // colour is left out.
        collectLit(root, ((TextView) root.findViewById(R.id.time_it_is)).getCurrentTextColor(), out);
        return out.toString().trim().replaceAll(" +", " ");
    }

    private static void collectLit(View view, int color, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Children are walked depth-first in order, which gives layout order. A leaf counts only
        // if it is a TextView with an id whose entry name starts with time_ and whose colour
        // matches. The NO_ID test comes first because getResourceEntryName throws for an id it
        // cannot resolve.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLit(((ViewGroup) view).getChildAt(i), color, out);
            }
        } else if (view instanceof TextView && view.getId() != View.NO_ID
                && view.getResources().getResourceEntryName(view.getId()).startsWith("time_")
                && ((TextView) view).getCurrentTextColor() == color) {
            out.append(((TextView) view).getText()).append(' ');
        }
    }

    static void screenshot(Activity activity, String file) throws Exception {
        screenshotView(activity.getWindow().getDecorView(), file);
    }

    static void screenshotView(View root, String file) throws Exception {
        // A width of 0 means the view was never laid out, as with a widget's view outside any
        // window. It is then measured exactly 480 px wide and at most 480 px tall.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
