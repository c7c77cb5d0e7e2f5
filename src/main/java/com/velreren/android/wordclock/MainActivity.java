/*
 * Hosts the app's tabbed pager and switches resources to the chosen app language. Which pages
 * exist depends on two values fixed in onCreate: whether Google Play services are available, which
 * adds the map page, and whether a nonzero widgetID extra arrived, which adds a widget-settings
 * page. getItem, getPageTitle and the page-change listener each turn a pager position into a slot
 * from 0 to 4 by adding 1 when the map is missing, so their three switches must stay aligned. A
 * page selection is sent as an analytics event when grabAppInfo is on, and selecting the clock
 * slot refreshes the ClockFragment's sound button.
 */
package com.velreren.android.wordclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public class MainActivity extends FragmentActivity {
	private static final String LOGGING_CATEGORY = "MainActivity";

	/** period of GA dispatch events in seconds */
	private static final int GA_DISPATCH_PERIOD = 5;

	/** GoogleAnalytics object */
	private GoogleAnalytics googleAnalytics;

	/** GoogleAnalytics Tracker object */
	private Tracker tracker;

	private ViewPager mViewPager;
	private PagerAdapter adapter;

	/** indicates if Google Play exists on device */
	private boolean isGooglePlayExists;

	/** holds a reference to fragment */
	private ClockFragment clockFrg;

	/** if activity was launched from Widget - holds its appWidgetId */
	private int widgetID;

	/** if activity was launched from Widget - holds ClockWidget type */
	private String widgetType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// we can grab information only if Google Play exists
		int checkGooglePlayServices = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// Any result other than SUCCESS counts as no Play services; then tracker stays null and
		// the map page is left out.
		if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
			isGooglePlayExists = false;
		} else {
			isGooglePlayExists = true;

			// initialize Google Analytics
			initGoogleAnalytics();
		}

		setContentView(R.layout.activity_main);
		PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.pagerTabStrip);
		tabStrip.setTabIndicatorColor(Color.parseColor("#33b5e5"));

		final SharedPreferences preferences = getSharedPreferences(
				"WorldClockSettings", Context.MODE_PRIVATE);

		// initialize and set app language
		Locale locale = new Locale(getResources().getStringArray(R.array.locales)[preferences
				.getInt("appLanguage", 0)]);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, null);

		// get ClockWidget id and type
		widgetID = getIntent().getIntExtra("widgetID", 0);
		widgetType = getIntent().getStringExtra("widgetType");

		// init PagerAdapter
		mViewPager = (ViewPager) findViewById(R.id.pager);
		adapter = new PagerAdapter(getSupportFragmentManager());

		mViewPager.setAdapter(adapter);
		// The start page is the clock, or the widget settings when opened from a widget: with Play
		// services position 3 gives slot 3, and without them position 2 also becomes slot 3.
		if (!isGooglePlayExists) {
			if (widgetID != 0) {
				mViewPager.setCurrentItem(2);
			} else {
				mViewPager.setCurrentItem(0);
			}
		} else {
			if (widgetID != 0) {
				mViewPager.setCurrentItem(3);
			} else {
				mViewPager.setCurrentItem(1);
			}
		}
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Reporting is on by default, and the clock refresh below happens only while it is
				// on.
				if (preferences.getBoolean("grabAppInfo", true)) {
					Tracker tracker = getGATracker();
					String labelStr = "ClockFragment";

					if (!isGooglePlayExists) {
						// normalize position here because there is no map fragment
						position = position + 1;
					}

					switch (position) {
					case 0:
						labelStr = "WorldMapFragment";

						break;
					case 1:
						labelStr = "ClockFragment";

						// clockFrg is the clock page most recently built by the adapter, so this
						// updates the visible clock's button after settings may have changed.
						if (clockFrg != null) {
							clockFrg.updateSoundButton();
						}
						break;
					case 2:
						labelStr = "SettingsFragment";

						break;
					case 3:
						if (widgetID != 0) {
							labelStr = "WidgetSettingsFragment";

						} else {
							labelStr = "AboutFragment";

						}
						break;
					case 4:
						labelStr = "AboutFragment";

						break;
					default:
						labelStr = "ClockFragment";

						if (clockFrg != null) {
							clockFrg.updateSoundButton();
						}
						break;
					}

					// tracker is only initialized when Google Play exists
					if (tracker != null) {
						tracker.send(MapBuilder.createEvent(LOGGING_CATEGORY, "tabSelected",
								labelStr, 1L).build());
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
	}

	/**
	 * The cast holds because onCreate always sets a PagerAdapter on the pager.
	 */
	public PagerAdapter getAdapter() {
		return (PagerAdapter) mViewPager.getAdapter();
	}

	/**
	 * Called only when Play services are present; the tracker ID comes from resources and hits are
	 * sent every GA_DISPATCH_PERIOD seconds, with dry run off so they are really sent.
	 */
	private void initGoogleAnalytics() {
		googleAnalytics = GoogleAnalytics.getInstance(this);
		tracker = googleAnalytics.getTracker(getString(R.string.ga_trackingId));

		// set period of dispatching to 5 seconds
		GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
		googleAnalytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

		googleAnalytics.setDryRun(false);
	}

	public Tracker getGATracker() {
		return tracker;
	}

	class PagerAdapter extends FragmentStatePagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page when the data set changes,
			// instead of keeping existing fragments.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int i) {

			if (!isGooglePlayExists) {
				// normalize position here because there is no map fragment
				i = i + 1;
			}

			switch (i) {

			case 0:
				if (isGooglePlayExists) {
					LatLng latLng;
					// The map centres on the last known GPS fix, then the last network fix, and
					// then on latitude 0, longitude 0 when neither exists.
					LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					Location locationGPS = locManager.getLastKnownLocation("gps");
					Location locationNet = locManager.getLastKnownLocation("network");
					if (locationGPS != null) {
						latLng = new LatLng(locationGPS.getLatitude(),
								locationGPS.getLongitude());
						return WorldMapFragment.newInstance(latLng);
					} else if (locationNet != null) {
						latLng = new LatLng(locationNet.getLatitude(),
								locationNet.getLongitude());
						return WorldMapFragment.newInstance(latLng);
					}

					return WorldMapFragment.newInstance(new LatLng(0, 0));
				}
				Toast.makeText(getApplicationContext(),
						R.string.google_play_service_does_not_exist,
						Toast.LENGTH_LONG).show();
				// falls through to the clock fragment
			case 1:
				// clockFrg is replaced each time a clock page is built, so it tracks the newest
				// instance.
				clockFrg = new ClockFragment();
				return clockFrg;
			case 2:
				return new SettingsFragment();
			case 3:
				if (widgetID != 0) {
					return WidgetSettingsFragment.newInstance(widgetID, widgetType);
				} else {
					return new AboutFragment();
				}

			case 4:
				return new AboutFragment();
			default:
				clockFrg = new ClockFragment();
				return clockFrg;
			}
		}

		@Override
		public int getCount() {
			// n removes the map page: with Play services and a widget there are 5 pages, and with
			// neither there are 3.
			int n = 0;

			if (!isGooglePlayExists) {
				n = 1;
			}

			if (widgetID != 0) {
				// we have 5 fragments
				return (5 - n);
			} else {
				// we have 4 fragments
				return (4 - n);
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// The title switch must use the same slot mapping as getItem so that each tab label
			// matches its page.
			CharSequence result = "";
			// normalize position here because there is no map fragment
			if (!isGooglePlayExists) {

				position = position + 1;
			}
			switch (position) {
			case 0:
				result = MainActivity.this.getString(R.string.WorldMapFragment_label);
				break;
			case 1:
				result = MainActivity.this.getString(R.string.ClockFragment_label);
				break;
			case 2:
				result = MainActivity.this.getString(R.string.SettingsFragment_label);
				break;
			case 3:
				if (widgetID != 0) {
					result = MainActivity.this
							.getString(R.string.WidgetSettingsFragment_label);
				} else {
					result = MainActivity.this
							.getString(R.string.AboutFragment_label);
				}
				break;
			case 4:
				result = MainActivity.this.getString(R.string.AboutFragment_label);
				break;
			default:
				result = MainActivity.this.getString(R.string.ClockFragment_label);
				break;
			}

			return result;
		}
	}
}
