/*
 * Follows a first launch from the launcher intent: the slides' finish button starts MainActivity,
 * which starts ClockService and hands it a Messenger in the "handler" extra. The test posts 14:35
 * through that Messenger with the Bundle keys the clock page reads, then reads the lit words.
 */
package com.velreren.android.wordclock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.velreren.android.wordclock.services.ClockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void theLauncherOpensTheSlidesThenTheClockWithTheTimeInWords() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        IntroductorySlidesActivity slides = Robolectric.buildActivity(IntroductorySlidesActivity.class, launch)
                .setup().get();
        // Robolectric only records the started activity; the next line takes that intent from the
        // slides' shadow and builds MainActivity from it.
        slides.findViewById(R.id.slidesFinishBtn).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(slides).getNextStartedActivity())
                .setup().get();
        StartApp.idle();

        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(ClockService.class.getName(), service.getComponent().getClassName());
        // 14:35 falls in the "twenty five minutes to" band, so the phrase names three, the next
        // hour.
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putInt("hours12", 2);
        data.putInt("hours24", 14);
        data.putInt("minutes", 35);
        data.putInt("seconds", 0);
        msg.setData(data);
        ((Messenger) service.getParcelableExtra("handler")).send(msg);
        StartApp.idle();
        // getRootView widens the search to the whole window, so every lit word counts.
        assertEquals("It is twenty five minutes to three", StartApp.litWords(main.findViewById(R.id.time_it_is).getRootView()));
    }
}
