/*
 * Places each widget kind through its configure activity and checks, on the views the
 * AppWidgetManager shadow holds, its words, colours, city, day part, update broadcast, click and
 * play button. place picks the settings and saves, and pickTimeZone drives the zone dialog for it
 * and for the settings page. english computes the expected English phrase from a Calendar. Other
 * tests check that two widgets keep their own settings, and cover an unconfigured widget, a
 * configure activity without an id, the app language and the simple widget's pictures.
 */
package com.velreren.android.wordclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.velreren.android.wordclock.services.SpeakService;
import com.velreren.android.wordclock.widgets.ConfigLargeWidgetActivity;
import com.velreren.android.wordclock.widgets.ConfigMediumWidgetActivity;
import com.velreren.android.wordclock.widgets.ConfigSimpleWidgetActivity;
import com.velreren.android.wordclock.widgets.ConfigSmallWidgetActivity;
import com.velreren.android.wordclock.widgets.LargeWidgetProvider;
import com.velreren.android.wordclock.widgets.MediumWidgetProvider;
import com.velreren.android.wordclock.widgets.SimpleWidgetProvider;
import com.velreren.android.wordclock.widgets.SmallWidgetProvider;
import com.velreren.android.wordclock.widgets.widgetPainter.SimpleWidgetPainter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * getViewFor on this manager's shadow returns the views last pushed for a widget id.
     */
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);

    @Test
    public void smallWidget() throws Exception {
        // Each widget kind passes its provider, its layout, its configure activity and the action
        // its update alarm broadcasts.
        checkWidget(SmallWidgetProvider.class, R.layout.widget_small_layout, ConfigSmallWidgetActivity.class,
                SmallWidgetProvider.ACTION_SMALL_UPDATE);
    }

    @Test
    public void mediumWidget() throws Exception {
        checkWidget(MediumWidgetProvider.class, R.layout.widget_medium_layout, ConfigMediumWidgetActivity.class,
                MediumWidgetProvider.ACTION_MEDIUM_UPDATE);
    }

    @Test
    public void largeWidget() throws Exception {
        checkWidget(LargeWidgetProvider.class, R.layout.widget_large_layout, ConfigLargeWidgetActivity.class,
                LargeWidgetProvider.ACTION_LARGE_UPDATE);
    }

    @Test
    public void simpleWidget() throws Exception {
        checkWidget(SimpleWidgetProvider.class, R.layout.simple_widget_layout, ConfigSimpleWidgetActivity.class,
                SimpleWidgetProvider.ACTION_SIMPLE_UPDATE);
    }

    /**
     * Places and configures the widget, and checks what it shows, its update broadcast, its click
     * and its play button.
     */
    private void checkWidget(Class<? extends AppWidgetProvider> provider, int layout,
            Class<? extends FragmentActivity> configure, String updateAction) throws Exception {
        // The simple widget has its own view ids and shows the time as plain text instead of lit
        // words.
        boolean simple = provider == SimpleWidgetProvider.class;
        // Reading Tokyo's time before and after placing lets the phrase match if a five-minute
        // band changes while the widget is configured.
        Calendar before = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        int id = place(provider, layout, configure);
        View view = shadowOf(widgets).getViewFor(id);
        String shown = simple ? ((TextView) view.findViewById(R.id.simple_time_label)).getText().toString()
                : StartApp.litWords(view);
        Calendar after = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        // The shown text is the failure message, so a mismatch prints what the widget showed.
        assertTrue(shown, shown.equals(english(before)) || shown.equals(english(after)));
        // Yellow comes from text colour position 9 in place.
        assertEquals(app.getResources().getColor(R.color.yellow),
                ((TextView) view.findViewById(simple ? R.id.simple_time_label : R.id.time_it_is)).getCurrentTextColor());
        int background = ((ColorDrawable) view.findViewById(simple ? R.id.simple_widget_layout : R.id.widget_layout)
                .getBackground()).getColor();
        // Blue at transparency 55 keeps alpha 255 - 55 = 200, or 0xC8, over 0x0000FF.
        assertEquals(0xC80000FF, background);
        // The city is the last segment of Asia/Tokyo.
        assertEquals("Tokyo", ((TextView) view.findViewById(simple ? R.id.simple_time_city : R.id.city_info)).getText());
        if (!simple) {
            // The day part is computed in tradition 0 at the later time.
            assertEquals(Utils.getPartDayText(after.get(Calendar.HOUR_OF_DAY), after.get(Calendar.MINUTE), 0, app),
                    ((TextView) view.findViewById(R.id.day_part)).getText());
        }

        // the update alarm's broadcast repaints it with the stored settings
        app.getSharedPreferences("widget_pref", Context.MODE_PRIVATE).edit().putString("widget_time_zone_" + id, "Europe/Berlin").commit();
        // The provider rereads the zone stored under "widget_time_zone_" plus the id in
        // widget_pref, so the city changes without the configure activity.
        app.sendBroadcast(new Intent(updateAction));
        StartApp.idle();
        // The broadcast pushes new views, so they are read again.
        view = shadowOf(widgets).getViewFor(id);
        assertEquals("Berlin", ((TextView) view.findViewById(simple ? R.id.simple_time_city : R.id.city_info)).getText());

        // a click opens the app on the widget's settings page
        view.findViewById(simple ? R.id.simple_widget_layout : R.id.widget_layout).performClick();
        StartApp.idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // A default of 0 would show the extra missing.
        assertEquals(id, opened.getIntExtra("widgetID", 0));
        // MainActivity opened with this intent must start on the widget settings page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(app.getString(R.string.WidgetSettingsFragment_label),
                pager.getAdapter().getPageTitle(pager.getCurrentItem()));

        // its play button speaks the shown time
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        // Drains the services started so far, so the next one read is the play button's.
        while (shadowOf(app).getNextStartedService() != null) {
            // drops the services started so far
        }
        view = shadowOf(widgets).getViewFor(id);
        view.findViewById(simple ? R.id.simple_time_playBtn : R.id.playBtn).performClick();
        Intent speak = shadowOf(app).getNextStartedService();
        assertEquals(SpeakService.class.getName(), speak.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1; ttsReady then completes the speech
        // engine's start so the text is spoken.
        Robolectric.buildService(SpeakService.class, speak).create().startCommand(0, 1);
        StartApp.ttsReady();
        Calendar berlin = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
        // The service speaks the time carried in its hoursValue and minutesValue extras.
        assertEquals(Utils.getTextToSpeak(speak.getIntExtra("hoursValue", -1), speak.getIntExtra("minutesValue", -1), app),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // hoursValue is Berlin's Calendar.HOUR, 0 to 11, so the speech follows the zone set by the
        // broadcast, not Tokyo.
        assertEquals(berlin.get(Calendar.HOUR), speak.getIntExtra("hoursValue", -1));
    }

    /**
     * Places a widget and configures it as a launcher does: blue at 55 of transparency, yellow
     * words, Tokyo's time with its zone line, sound on, the English day part (the simple widget
     * without its picture), the zone picked after the user has left the screen and come back; Save.
     */
    private int place(Class<? extends AppWidgetProvider> provider, int layout,
            Class<? extends FragmentActivity> configure) {
        // Done before the configure activity is built, as every place call needs.
        StartApp.installPlayServices();
        // The shadow creates the widget and returns the id the configure intent carries.
        int id = shadowOf(widgets).createWidget(provider, layout);
        // The id goes in EXTRA_APPWIDGET_ID; without it the activity cancels, as widgetRules
        // checks.
        ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(configure,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
                .setup();
        FragmentActivity config = controller.get();
        ((Spinner) config.findViewById(R.id.widget_settings_bg_color_spinner)).setSelection(1); // Blue
        ((Spinner) config.findViewById(R.id.widget_settings_text_color_spinner)).setSelection(9); // Yellow
        ((SeekBar) config.findViewById(R.id.widget_settings_transparency_seekBar)).setProgress(55);
        ((CheckBox) config.findViewById(R.id.widget_settings_show_time_zone)).setChecked(true);
        ((CheckBox) config.findViewById(R.id.widget_settings_show_day_part))
                .setChecked(provider != SimpleWidgetProvider.class);
        ((Spinner) config.findViewById(R.id.widget_settings_traditions_spinner)).setSelection(0);
        ((CheckBox) config.findViewById(R.id.settings_sound_chBox)).setChecked(true);
        // The zone is picked after a pause and resume, so the dialog must still work and the
        // choices made before must survive.
        controller.pause().resume();
        pickTimeZone(config, config.findViewById(R.id.widget_settings_time_zone_field), "Asia/Tokyo");
        assertEquals("Asia/Tokyo", ((TextView) config.findViewById(R.id.widget_settings_time_zone_field)).getText()
                .toString());
        // Save must end with RESULT_OK and the activity finishing.
        config.findViewById(R.id.widget_settings_okBtn).performClick();
        StartApp.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());
        // Tears the activity down, so the next place call starts fresh.
        controller.pause().stop().destroy();
        return id;
    }

    /** Opens the time zone dialog from its field and picks the zone from the dialog's list. */
    private static void pickTimeZone(FragmentActivity activity, View field, String zone) {
        // The click opens a DialogFragment under the tag "dlg".
        field.performClick();
        StartApp.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dlg");
        ListView list = (ListView) dialog.getDialog().findViewById(R.id.dlg_listView);
        int position = 0;
        // The search stops only on a match, so the zone must be one of the dialog's items.
        while (!zone.equals(list.getAdapter().getItem(position))) {
            position++;
        }
        // The item click fires the list's listener as a tap would, and that writes the zone to the
        // field.
        shadowOf(list).performItemClick(position);
        StartApp.idle();
    }

    @Test
    public void twoWidgetsKeepTheirOwnSettingsAndSpeech() throws Exception {
        // Both are large widgets, so only their ids tell their settings apart.
        int first = place(LargeWidgetProvider.class, R.layout.widget_large_layout, ConfigLargeWidgetActivity.class);
        int second = place(LargeWidgetProvider.class, R.layout.widget_large_layout, ConfigLargeWidgetActivity.class);
        WidgetSettingsFragment.tzDL = null; // as in a new process: no settings page of an earlier test is in front

        // the first widget's settings open; the user goes home and opens the second's
        ActivityController<MainActivity> firstMain = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("widgetID", first).putExtra("widgetType", "large")).setup();
        // Pausing the first page puts the second in front.
        firstMain.pause();
        ActivityController<MainActivity> secondMain = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("widgetID", second).putExtra("widgetType", "large")).setup();
        StartApp.idle();
        ((CheckBox) AppTest.page(secondMain.get(), WidgetSettingsFragment.class).findViewById(R.id.settings_sound_chBox)).setChecked(false);

        // back on the first page, the changes and the picked zone go to the first widget
        secondMain.pause();
        // Back on the first page, its changes must reach the first widget even though the second
        // was opened last.
        firstMain.resume();
        View firstPage = AppTest.page(firstMain.get(), WidgetSettingsFragment.class);
        ((Spinner) firstPage.findViewById(R.id.widget_settings_text_color_spinner)).setSelection(8); // Red
        pickTimeZone(firstMain.get(), firstPage.findViewById(R.id.widget_settings_time_zone_field), "Europe/Berlin");
        View firstView = shadowOf(widgets).getViewFor(first);
        // Red is text colour position 8.
        assertEquals(app.getResources().getColor(R.color.red),
                ((TextView) firstView.findViewById(R.id.time_it_is)).getCurrentTextColor());
        assertEquals("Berlin", ((TextView) firstView.findViewById(R.id.city_info)).getText());
        // Sound turned off on the second page hides only the second widget's play button.
        assertEquals(View.VISIBLE, firstView.findViewById(R.id.playBtn).getVisibility());
        assertEquals(View.GONE, shadowOf(widgets).getViewFor(second).findViewById(R.id.playBtn).getVisibility());

        // the silent widget's city line opens its own settings and speaks no other widget's time
        while (shadowOf(app).getNextStartedService() != null || shadowOf(app).getNextStartedActivity() != null) {
            // drops what was started so far
        }
        // The city line of the silent widget is the one clicked.
        shadowOf(widgets).getViewFor(second).findViewById(R.id.city_info).performClick();
        StartApp.idle();
        // No speech starts for a widget with sound off.
        assertNull(shadowOf(app).getNextStartedService());
        // The settings opened must be the second widget's own.
        assertEquals(second, shadowOf(app).getNextStartedActivity().getIntExtra("widgetID", 0));
    }

    @Test
    public void widgetRules() throws Exception {
        // an unconfigured widget is left alone by its update
        StartApp.installPlayServices();
        // A widget with no saved settings; the update broadcast must leave its layout GONE.
        int unconfigured = shadowOf(widgets).createWidget(SmallWidgetProvider.class, R.layout.widget_small_layout);
        app.sendBroadcast(new Intent(SmallWidgetProvider.ACTION_SMALL_UPDATE));
        StartApp.idle();
        assertEquals(View.GONE, shadowOf(widgets).getViewFor(unconfigured).findViewById(R.id.widget_layout).getVisibility());

        // a configure activity without a widget id cancels
        Activity cancelled = Robolectric.buildActivity(ConfigMediumWidgetActivity.class).setup().get();
        // With no widget id the activity finishes at once with RESULT_CANCELED.
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        // the app's language picks the widget's layout and painter
        app.getSharedPreferences(Utils.APP_PREFERENCES_LITERAL, Context.MODE_PRIVATE).edit().putInt("appLanguage", 1).commit();
        // Language 1, German, is stored before placing, so the German painter paints the widget.
        int id = place(MediumWidgetProvider.class, R.layout.widget_medium_layout, ConfigMediumWidgetActivity.class);
        assertTrue(StartApp.litWords(shadowOf(widgets).getViewFor(id)).startsWith("Es ist "));

        // the widget's settings page changes it at once; sound off hides its play button
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("widgetID", id).putExtra("widgetType", "medium")).setup().get();
        // The settings page is opened for the widget's id and type "medium".
        StartApp.idle();
        View page = AppTest.page(main, WidgetSettingsFragment.class);
        ((Spinner) page.findViewById(R.id.widget_settings_text_color_spinner)).setSelection(8); // Red
        // The spinner change repaints the widget with no Save step.
        StartApp.idle();
        View view = shadowOf(widgets).getViewFor(id);
        assertEquals(app.getResources().getColor(R.color.red),
                ((TextView) view.findViewById(R.id.time_it_is)).getCurrentTextColor());
        assertEquals(View.VISIBLE, view.findViewById(R.id.playBtn).getVisibility());
        ((CheckBox) page.findViewById(R.id.settings_sound_chBox)).setChecked(false);
        // Unchecking sound hides the play button at once, with no idle in between.
        assertEquals(View.GONE, shadowOf(widgets).getViewFor(id).findViewById(R.id.playBtn).getVisibility());

        // the simple widget shows the picture of the day part in the chosen tradition
        RemoteViews pictures = new RemoteViews(app.getPackageName(), R.layout.simple_widget_layout_with_pictures);
        // The last argument, 1, chooses the tradition, and at 23:00 that tradition's picture is
        // night's.
        new SimpleWidgetPainter(pictures).repaint(11, 0, R.color.black, R.color.white, 0, app, 23, 0, true, "", 1);
        ImageView picture = (ImageView) pictures.apply(app, new FrameLayout(app)).findViewById(R.id.main_layout);
        // The drawable is compared by the resource id it was made from.
        assertEquals(R.drawable.rus_time_night, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    /**
     * Thirteen names, so that 11 o'clock plus the next-hour step reaches index 12, "twelve".
     */
    private static final String[] HOURS = {"twelve", "one", "two", "three", "four", "five", "six", "seven",
            "eight", "nine", "ten", "eleven", "twelve"};
    /**
     * Bands 0 and 12 are both on the hour; band 12 has already moved to the next hour.
     */
    private static final String[] BANDS = {"", "five minutes past ", "ten minutes past ", "quarter past ",
            "twenty minutes past ", "twenty five minutes past ", "half past ", "twenty five minutes to ",
            "twenty minutes to ", "quarter to ", "ten minutes to ", "five minutes to ", ""};

    /** The English phrase for a time: the minutes rounded to five, the hour named after them. */
    static String english(Calendar time) {
        // Seconds into the hour, e.g. 35:00 gives 2100.
        int seconds = time.get(Calendar.MINUTE) * 60 + time.get(Calendar.SECOND);
        // Up to 150 s, two and a half minutes, stays band 0; after that each 300 s adds a band.
        // 2100 gives (2100 - 150) / 300 + 1 = 7, "twenty five minutes to", and 57:31 (3451 s)
        // gives 12, the next o'clock.
        int band = seconds <= 150 ? 0 : (seconds - 150) / 300 + 1;
        // Calendar.HOUR runs 0 to 11; bands past half past name the next hour, so 2:35 gives
        // "three".
        String hour = HOURS[time.get(Calendar.HOUR) + (band > 6 ? 1 : 0)];
        // Only bands 0 and 12 add "o'clock".
        return "It is " + BANDS[band] + hour + (band == 0 || band == 12 ? " o'clock" : "");
    }
}
