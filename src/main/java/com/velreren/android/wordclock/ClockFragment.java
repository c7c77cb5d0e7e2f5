/*
 * Shows the current time as words and can read it aloud with text-to-speech. onCreateView builds a
 * Handler that takes a bundle of hours, minutes and seconds, picks a painter by the appLanguage
 * preference and repaints the view. initClockPreview fills that bundle once from the local clock.
 * ClockService is then started with the same handler wrapped in a Messenger. The static cRL
 * listener lets other code ask for an immediate repaint. The speech engine is made in onCreateView
 * and onResume and shut down in onPause, and the language result stored by onInit decides whether
 * the play-sound button is shown and whether clicks speak.
 */
package com.velreren.android.wordclock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velreren.android.wordclock.clockPainter.ClockPainter;
import com.velreren.android.wordclock.clockPainter.GermanClockPainter;
import com.velreren.android.wordclock.clockPainter.RussianClockPainter;
import com.velreren.android.wordclock.clockPainter.SpanishClockPainter;
import com.velreren.android.wordclock.clockPainter.UkrainianClockPainter;
import com.velreren.android.wordclock.services.ClockService;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ClockFragment extends Fragment implements TextToSpeech.OnInitListener {
	private TextToSpeech tTS;
	private View rootView;
	/**
	 * Holds the 12-hour value from the last message, 0 to 11 as Calendar.HOUR gives it, so
	 * speakOut reads the time in 12-hour form.
	 */
	private int currentHours;
	private int currentMinutes;
	private SharedPreferences preferences;
	private Handler handler;
	/**
	 * Stays 0 until onInit stores the setLanguage result, and 0 matches neither failure code, so
	 * until then checkInitResult depends only on Utils.isLanguageAvailable.
	 */
	private int ttsInitResult;
	private ClockPainter clockPainter;
	private Activity activity;
	/**
	 * Static, so it always points at the listener of the most recently created view; calling
	 * refreshClock posts a fresh time message to that fragment's handler.
	 */
	public static ClockPainter.ClockRefreshListener cRL;

	@Override
	public void onResume() {
		super.onResume();
		// onPause shut the engine down; a resume without a new view makes another one
		if (tTS == null && rootView != null) {
			tTS = new TextToSpeech(getActivity(), this);
		}
		// handler is null until onCreateView has run, so the service is only restarted here for a
		// fragment that already has a view, and only when it is not running or
		// ClockService.hasHandler is false.
		if (handler != null) {
			if (!Utils.isClockServiceRunning(getActivity())
					|| !ClockService.hasHandler) {
				Intent intent = new Intent(getActivity(), ClockService.class);
				intent.setAction(ClockService.SERVICE_TIMER_START_ACTION);
				intent.putExtra("handler", new Messenger(handler));
				getActivity().startService(intent);
			}
		}
		updateSoundButton();
	}

	/**
	 * Reads the time in the TimeZone preference, or the device zone if none is set, and posts it
	 * with the same keys handleMessage reads; at 14:05:30 this sends hours12 2, hours24 14,
	 * minutes 5 and seconds 30.
	 */
	private void initClockPreview(Handler handler, SharedPreferences preferences) {
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		String timeZone = preferences.getString("TimeZone",
				TimeZone.getDefault().getID());
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
		data.putInt("hours12", calendar.get(Calendar.HOUR));
		data.putInt("hours24", calendar.get(Calendar.HOUR_OF_DAY));
		data.putInt("minutes", calendar.get(Calendar.MINUTE));
		data.putInt("seconds", calendar.get(Calendar.SECOND));
		assert msg != null;
		msg.setData(data);
		handler.sendMessage(msg);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same preference file is read and written by IntroductorySlidesActivity and
		// MainActivity.
		preferences = getActivity().getSharedPreferences("WorldClockSettings",
				Context.MODE_PRIVATE);
		rootView = inflater.inflate(R.layout.clock_fragment, container, false);

		// The engine reports readiness later and asynchronously through onInit, so ttsInitResult
		// is not yet updated when the button visibility below is first set.
		tTS = new TextToSpeech(getActivity(), this);
		activity = getActivity();

		assert rootView != null;
		rootView.findViewById(R.id.playSoundBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The preference and the language are checked again on each click, because
						// the button's visibility may have been set before onInit or before a
						// settings change.
						if (preferences.getBoolean("playSound", true)
								&& checkInitResult()) {
							speakOut();
						}
					}
				});
		rootView.findViewById(R.id.playSoundImgBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (preferences.getBoolean("playSound", true)
								&& checkInitResult()) {
							speakOut();
						}
					}
				});

		if (preferences.getBoolean("playSound", true) && checkInitResult()) {
			rootView.findViewById(R.id.playSoundBtn).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.playSoundBtn).setVisibility(View.GONE);

		}

		// A stored "none" means no colour was chosen, and it becomes black; any other value must
		// be a colour string that Color.parseColor accepts, or it throws IllegalArgumentException.
		String color = preferences.getString("BgColor", "none");
		if ("none".equals(color)) {
			color = "#000000";
		}
		int colorId = Color.parseColor(color);
		rootView.setBackgroundColor(colorId);

		// Created on the UI thread here, so handleMessage runs on that thread and may touch views,
		// whether the message came from initClockPreview or from the service.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				assert msg.getData() != null;
				int hours24Value = msg.getData().getInt("hours24");
				int minutesValue = msg.getData().getInt("minutes");
				int secondsValue = msg.getData().getInt("seconds");
				int hours12Value = msg.getData().getInt("hours12");

				// update a time if only fragment is added to activity
				if (isAdded()) {
					currentHours = hours12Value;
					currentMinutes = minutesValue;

					// A new painter is built on every message, so a change of language takes
					// effect at the next tick; values 0 to 4 choose the default, German,
					// Ukrainian, Russian and Spanish painters.
					switch (preferences.getInt("appLanguage", 0)) {
					case 0:
						clockPainter = new ClockPainter(activity, rootView);
						break;
					case 1:
						clockPainter = new GermanClockPainter(activity, rootView);
						break;
					case 2:
						clockPainter = new UkrainianClockPainter(activity,
								rootView);
						break;
					case 3:
						clockPainter = new RussianClockPainter(activity, rootView);
						break;
					case 4:
						clockPainter = new SpanishClockPainter(activity, rootView);
						break;
					default:
						break;
					}

					// The second argument is seconds past the hour: 5 minutes and 30 seconds give
					// 5 * 60 + 30 = 330.
					clockPainter.repaint(hours12Value, minutesValue * 60
							+ secondsValue, hours24Value, minutesValue);

				}
				super.handleMessage(msg);
			}
		};

		cRL = new ClockPainter.ClockRefreshListener() {
			@Override
			public void refreshClock() {
				initClockPreview(handler, preferences);
			}
		};

		// Paints once straight away rather than waiting for the first message from the service.
		initClockPreview(handler, preferences);

		if (!Utils.isClockServiceRunning(getActivity()) || !ClockService.hasHandler) {
			Intent intent = new Intent(getActivity(), ClockService.class);
			intent.setAction(ClockService.SERVICE_TIMER_START_ACTION);
			intent.putExtra("handler", new Messenger(handler));
			getActivity().startService(intent);
		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			updateSoundButton();
		}

	}

	public void updateSoundButton() {
		// It can be called before onCreateView, from MainActivity's page listener or the
		// visibility hint, when both fields are still null.
		if (preferences != null && rootView != null) {
			if (preferences.getBoolean("playSound", true) && checkInitResult()) {
				rootView.findViewById(R.id.playSoundBtn).setVisibility(View.VISIBLE);
			} else {
				rootView.findViewById(R.id.playSoundBtn).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onInit(int status) {

		// isAdded is required because getResources fails on a detached fragment; the locale comes
		// from R.array.locales at the same appLanguage index that chooses the painter.
		if (status == TextToSpeech.SUCCESS && isAdded()) {
			Locale locale = new Locale(getResources().getStringArray(
					R.array.locales)[preferences.getInt("appLanguage", 0)]);

			ttsInitResult = tTS.setLanguage(locale);

		} else {
			Log.e("TTS", "Init Failed!");
		}

	}

	private void speakOut() {
		String textToSpeak = Utils.getTextToSpeak(currentHours, currentMinutes,
				getActivity());
		// QUEUE_FLUSH drops anything still being spoken, so repeated taps restart the announcement
		// instead of queuing copies.
		tTS.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null);
	}

	@Override
	public void onPause() {
		// The engine is shut down on every pause and made again in onResume.
		if (tTS != null) {
			tTS.stop();
			tTS.shutdown();
			tTS = null;
		}

		super.onPause();
	}

	/**
	 * Returns false when the engine reported missing or unsupported language data, or when Utils
	 * says the chosen locale is not available; otherwise it returns true.
	 */
	private boolean checkInitResult() {
		Locale locale = new Locale(getResources().getStringArray(R.array.locales)[preferences
				.getInt("appLanguage", 0)]);
		if (ttsInitResult == TextToSpeech.LANG_MISSING_DATA
				|| ttsInitResult == TextToSpeech.LANG_NOT_SUPPORTED
				|| !Utils.isLanguageAvailable(locale)) {
			return false;
		} else
			return true;
	}
}
