package com.velreren.android.wordclock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velreren.android.wordclock.services.ClockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsSlidesThenClockWithTimeInWords() throws Exception {
        ActivityController<IntroductorySlidesActivity> slides =
                Robolectric.buildActivity(IntroductorySlidesActivity.class).setup();
        slides.get().findViewById(R.id.slidesFinishBtn).performClick();
        Intent next = shadowOf(slides.get()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(ClockService.class.getName(), service.getComponent().getClassName());
        Messenger messenger = service.getParcelableExtra("handler");
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putInt("hours12", 2);
        data.putInt("hours24", 14);
        data.putInt("minutes", 35);
        data.putInt("seconds", 0);
        msg.setData(data);
        messenger.send(msg);
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder lit = new StringBuilder();
        collectLit(main.findViewById(R.id.additional_info_layout).getRootView(), lit);
        assertEquals("It is twenty five minutes to three", lit.toString().trim());
    }

    static void collectLit(View view, StringBuilder out) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLit(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof TextView && view.getId() != View.NO_ID
                && view.getResources().getResourceEntryName(view.getId()).startsWith("time_")
                && ((TextView) view).getCurrentTextColor() == 0xFFFFFFFF
                && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append(' ');
        }
    }
}
