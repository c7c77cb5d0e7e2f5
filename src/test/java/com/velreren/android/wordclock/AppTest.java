package com.velreren.android.wordclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(Utils.APP_PREFERENCES_LITERAL, 0);

    private static int litCircle(Activity slides) {
        for (int i = 0; i < 3; i++) {
            ImageView circle = (ImageView) slides.findViewById(slides.getResources()
                    .getIdentifier("circle_" + i, "id", slides.getPackageName()));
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
        assertEquals(0, litCircle(slides));
        ((ViewPager) slides.findViewById(R.id.slidesViewPager)).setCurrentItem(2);
        assertEquals(2, litCircle(slides));
        ((CheckBox) slides.findViewById(R.id.showSlidesChBox)).setChecked(true);
        assertTrue(prefs.getBoolean("showSlides", false));
        slides.findViewById(R.id.slidesFinishBtn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(slides).getNextStartedActivity().getComponent().getClassName());

        // asked for, they show again; once unticked, the app opens straight away
        slides = Robolectric.buildActivity(IntroductorySlidesActivity.class).setup().get();
        assertFalse(slides.isFinishing());
        ((CheckBox) slides.findViewById(R.id.showSlidesChBox)).setChecked(false);
        slides = Robolectric.buildActivity(IntroductorySlidesActivity.class).setup().get();
        assertTrue(slides.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(slides).getNextStartedActivity().getComponent().getClassName());
    }

    private static String tabs(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.append(pager.getAdapter().getPageTitle(i)).append(i == pager.getCurrentItem() ? "* " : " ");
        }
        return tabs.toString().trim();
    }

    @Test
    public void pagerTabsWithAndWithoutPlayServices() {
        assertEquals("Clock* Settings About", tabs(Robolectric.buildActivity(MainActivity.class).setup().get()));
        Intent fromWidget = new Intent(app, MainActivity.class).putExtra("widgetID", 7).putExtra("widgetType", "small");
        assertEquals("Clock Settings Widget settings* About",
                tabs(Robolectric.buildActivity(MainActivity.class, fromWidget).setup().get()));
        StartApp.installPlayServices();
        assertEquals("Map Clock* Settings About", tabs(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void clockServiceTicksAndSettingsRepaintTheClock() throws Exception {
        prefs.edit().putString("TimeZone", "Asia/Tokyo").commit();
        Clock clock = new Clock(0);
        Intent start = clock.started;
        assertEquals(ClockService.class.getName(), start.getComponent().getClassName());
        assertEquals("It is three o'clock", clock.show(3, 0));

        Calendar before = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        Robolectric.buildService(ClockService.class, start).create().startCommand(0, 1);
        WorldMapTest.waitFor(() -> ClockService.hasHandler);
        StartApp.idle();
        String shown = StartApp.litWords(clock.main.findViewById(R.id.time_it_is).getRootView());
        Calendar after = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        assertTrue(shown, shown.equals(WidgetsTest.english(before)) || shown.equals(WidgetsTest.english(after)));

        // a colour picked in Settings repaints the clock at once
        ((Spinner) clock.main.findViewById(R.id.settings_textColorSpinner)).setSelection(3); // Red
        StartApp.idle();
        assertEquals(0xFFFF0000, ((TextView) clock.main.findViewById(R.id.time_it_is)).getCurrentTextColor());

        // a time zone change repaints the widgets marked present
        int placed = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MediumWidgetProvider.class,
                R.layout.widget_medium_layout);
        app.getSharedPreferences("widget_pref", 0).edit().putInt("widget_id_" + placed, placed)
                .putInt("widget_bg_color_" + placed, R.color.black).putInt("widget_text_color_" + placed, R.color.white)
                .commit();
        prefs.edit().putBoolean(MediumWidgetProvider.WIDGET_PRESENT_LITERAL, true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        StartApp.idle();
        assertEquals(View.VISIBLE, shadowOf(AppWidgetManager.getInstance(app)).getViewFor(placed)
                .findViewById(R.id.widget_layout).getVisibility());
    }
}
