/*
 * Robolectric tests of the world map tab, driven as a user would drive it. Taps go in as touch
 * events on the map's view. Results are read back from the city database and, by reflection, from
 * the map's marker list. Setup opens MainActivity on the map page and waits until every stored
 * city has weather. GeocoderShadow's static list decides what a tap resolves to, and tap() turns
 * degrees into pixels with the same equirectangular mapping the map view draws with.
 */
package com.velreren.android.wordclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.velreren.android.wordclock.database.City;
import com.velreren.android.wordclock.database.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorldMapTest.GeocoderShadow.class)
public class WorldMapTest {
    /** The device's geocoder, answering with the addresses a test gives it. */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        static List<Address> addresses = new ArrayList<Address>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    private MainActivity main;
    private WorldMapFragment map;
    private View mapView;

    @Before
    public void openMapTab() throws Exception {
        StartApp.installPlayServices();
        StartApp.useStandInServers();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
        StartApp.idle();
        // The last WorldMapFragment found wins. If none is found, map stays null and the getView
        // call below throws a NullPointerException.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WorldMapFragment) {
                map = (WorldMapFragment) fragment;
            }
        }
        mapView = map.getView();
        // These tests treat a temperature of -1000 as weather not yet received, so setup ends only
        // once every seeded city has its weather.
        waitFor(() -> cities().stream().allMatch(city -> city.getTemperature() != -1000));
        // Advancing the looper clock by 5 s runs the tasks posted with delays in that window, so
        // delayed work that follows the weather has run before a test starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void seededCitiesShowAsMarkersWithTheirWeather() throws Exception {
        assertEquals(7, markers().size());
        for (City city : cities()) {
            assertTrue(city.getWeatherIcon(), city.getWeatherIcon().matches("weather_ic_01[dn]"));
        }
        // Index 3 is Berlin in seeded order. The expected value is Math.round(303.15 - 31.512) =
        // Math.round(271.638) = 272, so the city holds its temperature in whole kelvins.
        City berlin = cities().get(3);
        // the stand-in gives 303.15 K less 0.6 K a degree of latitude
        assertEquals(Math.round(303.15 - 0.6 * 52.52), berlin.getTemperature());
    }

    @Test
    public void aTapOnLandStoresTheCityWithItsZoneAndWeather() throws Exception {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Todd Street");
        address.setAddressLine(1, "Alice Springs");
        // The shadow answers any point with this one address, and the test expects the city to
        // take its name from the second line.
        GeocoderShadow.addresses = Collections.singletonList(address);
        tap(-23.7, 133.9);
        waitFor(() -> cities().size() == 8 && cities().get(7).getTemperature() != -1000);

        City added = cities().get(7);
        assertEquals("Alice Springs", added.getName());
        assertEquals("Australia/Darwin", added.getTimeZoneString());
    }

    @Test
    public void aTapWithNoAddressOrNoZoneToastsAndStoresNothing() throws Exception {
        GeocoderShadow.addresses = new ArrayList<Address>();
        tap(-23.7, 133.9);
        waitFor(() -> ShadowToast.getTextOfLatestToast().equals(main.getString(R.string.location_not_found)));
        assertEquals(7, cities().size());

        Address address = new Address(Locale.US);
        // This is the second case: an address exists, but this point in the open South Pacific
        // gets no zone from the time zone server.
        address.setAddressLine(1, "Nowhere");
        GeocoderShadow.addresses = Collections.singletonList(address);
        // Resetting drops the first case's toast so that it cannot satisfy the second wait.
        ShadowToast.reset();
        tap(-50, -140);
        // The comparison runs this way round so that, while no toast has been shown since the
        // reset, a null latest text gives false rather than an exception.
        waitFor(() -> main.getString(R.string.location_not_found).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, cities().size());
    }

    @Test
    public void aMarkerTapRenamesOrDeletesTheCity() throws Exception {
        // Zurich is drawn last, so its marker lies on top of its neighbours'
        tap(47.37, 8.54);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("markerClickedDlg");
        EditText name = (EditText) dialog.getDialog().findViewById(R.id.cityName_editText);
        assertEquals("Zurich", name.getText().toString());
        name.setText("Zürich");
        dialog.getDialog().findViewById(R.id.save_btn).performClick();
        StartApp.idle();
        assertEquals("Zürich", cities().get(6).getName());
        assertEquals(7, markers().size());

        tap(47.37, 8.54);
        dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("markerClickedDlg");
        dialog.getDialog().findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idle();
        assertEquals(6, cities().size());
        assertEquals(6, markers().size());
        assertNotEquals("Zürich", cities().get(5).getName());
    }

    private List<City> cities() {
        return new DataSource(main).getCities();
    }

    @SuppressWarnings("unchecked")
    private List<?> markers() throws Exception {
        // This relies on the GoogleMap class on the classpath keeping its markers in a private
        // field named markers. Without that field, getDeclaredField throws NoSuchFieldException.
        Field field = GoogleMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        return (List<?>) field.get(map.getMap());
    }

    /** Taps the map just above the point, where a marker's icon stands. */
    private void tap(double latitude, double longitude) {
        // For a view 360 px wide, longitude 8.54 gives (8.54 + 180) / 360 * 360 = 188.54.
        float x = (float) ((longitude + 180) / 360 * mapView.getWidth());
        // Icons stand with their bottom centre on the point, so moving 2 px up lands inside one.
        // On bare land, the map click then reads a latitude 2 px further north, for example 2
        // degrees on a view 180 px tall.
        float y = (float) ((90 - latitude) / 180 * mapView.getHeight()) - 2;
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        StartApp.idle();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Lets the main looper take the web services' replies until the condition holds. */
    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            StartApp.idle();
        }
    }
}
