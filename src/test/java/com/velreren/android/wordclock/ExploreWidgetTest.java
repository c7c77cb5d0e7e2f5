package com.velreren.android.wordclock;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.velreren.android.wordclock.widgets.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExploreWidgetTest {
    static void dump(View v, String ind) {
        System.out.println("D " + ind + v.getClass().getSimpleName() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup && ind.length() < 8) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
    @Test
    public void all() throws Exception {
        AppWidgetManager awm = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        Class[] providers = {SmallWidgetProvider.class, MediumWidgetProvider.class, LargeWidgetProvider.class, SimpleWidgetProvider.class};
        int[] layouts = {R.layout.widget_small_layout, R.layout.widget_medium_layout, R.layout.widget_large_layout, R.layout.simple_widget_layout};
        Class[] configs = {ConfigSmallWidgetActivity.class, ConfigMediumWidgetActivity.class, ConfigLargeWidgetActivity.class, ConfigSimpleWidgetActivity.class};
        for (int k = 1; k < 2; k++) {
            int id = shadowOf(awm).createWidget(providers[k], layouts[k]);
            StartApp.idle();
            Intent cfg = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            android.app.Activity a = (android.app.Activity) Robolectric.buildActivity(configs[k], cfg).setup().get();
            ((Spinner) a.findViewById(R.id.widget_settings_text_color_spinner)).setSelection(8);
            a.findViewById(R.id.widget_settings_okBtn).performClick();
            StartApp.idle();
            View v = shadowOf(awm).getViewFor(id);
            System.out.println("W " + k + " finishing=" + a.isFinishing() + " -> " + (k < 3 ? StartApp.litWords(v) : ((TextView) v.findViewById(R.id.simple_time_label)).getText()));
            StartApp.screenshotView(v, "target/w" + k + ".png");
            dump(v, "");
        }
    }
}
