package com.velreren.android.wordclock.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.velreren.android.wordclock.R;
import com.velreren.android.wordclock.Utils;

import java.util.Locale;

/**
 * Service which handles text-to-speech functionality. It is started on boot
 * and by the app to speak the given time
 * 
 */
public class SpeakService extends Service implements TextToSpeech.OnInitListener {

	private TextToSpeech tts;
	private String textToSpeak = "";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A new TextToSpeech is made on each start and the text is spoken in onInit; the earlier
		// engine is shut down first.
		if (intent != null) {

			// get Text to speech object
			if (tts != null) {
				tts.shutdown();
			}
			tts = new TextToSpeech(getApplicationContext(), this);

			// get hours and minutes value from intent
			int hoursValue = intent.getIntExtra("hoursValue", -1);
			int minutesValue = intent.getIntExtra("minutesValue", -1);
			textToSpeak = Utils.getTextToSpeak(hoursValue, minutesValue,
					getApplicationContext());

		}
		// The value comes from super.onStartCommand, so the start mode is whatever Service returns
		// by default.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// implements interface method to init tts
	public void onInit(int status) {

		if (status == TextToSpeech.SUCCESS) {

			// get current language from settings
            String customLangs[] = getResources().getStringArray(
                    R.array.locales);
			SharedPreferences preferences = getSharedPreferences(
                    "WorldClockSettings", MODE_PRIVATE);
            int currentLangCode = preferences.getInt("appLanguage", 0);

            // appLanguage indexes R.array.locales; a stored index past the end of the array
            // throws.
            Locale newLocale = new Locale(customLangs[currentLangCode]);

			int result = tts.setLanguage(newLocale);

			// check if locale is not supported
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				// nothing to speak with
			} else {
				// if language not ukrainian
                if (Utils.isLanguageAvailable(newLocale)) {
					if (!("".equals(textToSpeak))) {
						tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null);
					}
				}
			}

		} else {
			Log.e("TTS", "Init Failed!");
		}

	}

	// stop tts when service is destroyed
	@Override
	public void onDestroy() {
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}
}
