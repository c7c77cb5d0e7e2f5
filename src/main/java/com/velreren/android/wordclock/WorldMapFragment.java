/*
 * Shows stored cities on a Google map as custom bitmap markers labelled with their local time and,
 * optionally, weather, and lets the user add a city by tapping the map. A tap sends a time zone
 * HTTP request, then a Geocoder lookup, then a database insert and a weather request. Weather
 * responses are written back to the database by matching the returned coordinates. A Handler
 * redraws every marker from the DataSource every 15 seconds, which is how new cities, weather and
 * advancing times reach the map; the static listener mCL allows an immediate redraw.
 */
package com.velreren.android.wordclock;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.velreren.android.wordclock.database.City;
import com.velreren.android.wordclock.database.DataSource;
import com.velreren.android.wordclock.dialogs.MarkerClickedDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WorldMapFragment extends SupportMapFragment {
  /**
   * Zoom 0 is the widest world view; it is applied only when a start location was given.
   */
  private static final int START_ZOOM_LEVEL = 0;
  
  /**
   * Milliseconds between marker redraws (15 s); the first redraw runs 5 s after view creation
   * instead.
   */
  private static final int UPDATE_MARKERS_PERIOD = 15000;

  /**
   * Static, so every instance shares it and each newInstance call overwrites it; it is read only
   * in onCreateView to place the camera.
   */
  private static LatLng location = null;

  private GoogleMap googleMap;

  private AsyncHttpClient asyncHttpClient;

  private AsyncHttpResponseHandler weatherResponseHandler;

  /**
   * Prepended to the icon code from the weather response to form the drawable name stored in the
   * Weather column, which addMarkers resolves with getIdentifier.
   */
  private final String WEATHER_ICON_PREFIX = "weather_ic_";

  private Handler handler;

  private FragmentActivity activity;

  private SharedPreferences preferences;
  
  /**
   * Periodic redraw loop that reposts itself from finally, so a failing getMap or database read
   * does not stop it; onDestroy removes it.
   */
  private Runnable updateMarkers = new Runnable() {
    public void run() {
      try {
        if (googleMap == null) {
          googleMap = getMap();
        }
        // Redrawing from current rows picks up weather saved by the response handler and refreshes
        // the displayed times.
        addMarkers(
            activity, googleMap, new DataSource(activity).getCities());    		
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        handler.postDelayed(updateMarkers, UPDATE_MARKERS_PERIOD); // rerun handler - recursively checking for updates
      }
    }
  };  

  public WorldMapFragment() {
    // The most recently created fragment becomes the shared listener
    mCL = new MarkerClickedDialog.markerChangedListener() {
      @Override
      public void updateMarkers() {
        if (googleMap == null) {
          googleMap = getMap();
        }
        
        // getActivity returns null once the fragment is detached, so the redraw is skipped then.
        if (WorldMapFragment.this.isAdded()) {
          addMarkers(
            getActivity(), 
            googleMap, 
            new DataSource(WorldMapFragment.this.getActivity()).getCities());
        }
      }    
    };
  }
  
  /**
   * The location goes into a static field, not fragment arguments, so it is not restored with
   * saved state.
   */
  public static WorldMapFragment newInstance(LatLng location) {
    WorldMapFragment fragment = new WorldMapFragment();
    WorldMapFragment.location = location;
    return fragment;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Keeps this fragment object across configuration changes; onCreateView still runs again and
    // recreates the client, handler and map listeners.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The map view exists only after the superclass creates it, which is why getMap is called
    // after this line.
    View root = super.onCreateView(inflater, container, savedInstanceState);
    activity = getActivity();

    // The client, preferences and weather handler must be ready before performWeatherRequest
    // below, which otherwise drops requests.
    asyncHttpClient = new AsyncHttpClient();
    preferences = activity.getSharedPreferences(
    	"WorldClockSettings", Context.MODE_PRIVATE);
    initWeatherResponseHandler();

    if (googleMap == null) {
      googleMap = getMap();
    }

    try {
      // Must run before CameraUpdateFactory is used; if Play services are missing the exception is
      // only logged and the camera keeps its default position.
      MapsInitializer.initialize(getActivity().getApplicationContext());

      if (location != null) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location,
            START_ZOOM_LEVEL));
      }
    } catch (GooglePlayServicesNotAvailableException e) {
      e.printStackTrace();
    }

    // Adding a city: time zone lookup, then address lookup, then insert and weather request, each
    // step cancelling with a toast on failure.
    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
      public void onMapClick(final LatLng latLng) {
    	Toast.makeText(activity, R.string.wait_location_adding, Toast.LENGTH_LONG)
          .show();

        // Determine the time zone of the clicked place
        long timestamp = 0;
        
        Log.d("mapPressed", "latitude - " + latLng.latitude + "  longitude - " +
        	latLng.longitude);
        
        // A separate client per tap, independent of the shared weather client.
        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler timeZoneResponseHandler =
        	new AsyncHttpResponseHandler() {
          @Override
          public void onSuccess(int statusCode, Header[] headers,
          	byte[] responseBody) {
            try {
              // Only timeZoneId is read, so the timestamp of 0 sent in the request does not affect
              // the stored zone; a reply without this field throws JSONException and reaches the
              // outer catch.
              String timeZoneString = new JSONObject(
              	new String(responseBody)).getString("timeZoneId");
              Log.d("timeZone" , timeZoneString);
                
              Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
              
              // Determine the address of the clicked place
              try {
                // At most one result is requested; its second address line becomes the city name,
                // so a result without that line is treated as not found.
                List<Address> listAddress = geocoder.getFromLocation(
                	latLng.latitude, latLng.longitude, 1);

                // Cancel adding if address is not found
                if (listAddress.size() != 1 ||
                	listAddress.get(0).getAddressLine(1) == null) { 
                  Toast.makeText(
                      activity, R.string.location_not_found, Toast.LENGTH_SHORT)
                    .show();
                  
                  // Analytics events are sent only while grabAppInfo is on, which is the default.
                  if (preferences.getBoolean("grabAppInfo", true)) {
                    ((MainActivity)activity).getGATracker().send(
                        MapBuilder
                        .createEvent(
                            "WorldMapFragment", "markerNotAdded",
                            "locationNotFound", 1L).build());                	
                  }
                  
                  return;
                }

                String clickedCity = listAddress.get(0).getAddressLine(1);
                ContentValues cv = new ContentValues();
                cv.put("Name", clickedCity);
                cv.put("Latitude", latLng.latitude);
                cv.put("Longitude", latLng.longitude);
                
                cv.put("TimeZone", timeZoneString);

                // The weather request is sent only when the insert succeeds; the new marker
                // appears at the next periodic redraw.
                if (new DataSource(getActivity()).addCity(cv)) {
                  performWeatherRequest(latLng.latitude, latLng.longitude);
                }
              } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(
                	activity, R.string.location_not_found, Toast.LENGTH_SHORT)
                	.show();
              }
            } catch (JSONException e) {
              e.printStackTrace();
              Toast.makeText(
              	activity, R.string.location_not_found, Toast.LENGTH_SHORT)
              	.show();
              if (preferences.getBoolean("grabAppInfo", true)) {
            	((MainActivity)activity).getGATracker().send(
            		MapBuilder.createEvent(
            			"WorldMapFragment", "markerNotAdded", "timeZoneNotFound",
            				1L).build());                	
              }
            }
          }

          // Failures are ignored, so the long wait toast is the only feedback the user gets.
          @Override
          public void onFailure(int statusCode, Header[] headers,
              byte[] responseBody, Throwable error) {
          }
        };
            
        // The base URL can be replaced through preferences; for a tap at 52.5, 13.4 the query is
        // "?location=52.5,13.4&timestamp=0&sensor=false".
        String url = preferences.getString("timeZoneApiUrl",
            "https://maps.googleapis.com/maps/api/timezone/json") +
        	"?location=" + latLng.latitude + "," + latLng.longitude +
        	"&timestamp=" + timestamp + "&sensor=false";
        client.get(url, timeZoneResponseHandler);
      }
    });
    
    // Refreshes weather for every stored city once per view creation; the results are shown by a
    // later redraw.
    ArrayList<City> cities = new DataSource(activity).getCities();
	for (City city: cities) {
	  performWeatherRequest(city.getLatitude(), city.getLongitude());
	}
	
	handler = new Handler();
	// Removing pending callbacks before posting avoids two loops on this handler when the view is
	// recreated.
	handler.removeCallbacks(updateMarkers);
	handler.postDelayed(updateMarkers, 5000);

    return root;
  }
  
  // Render a View displaying particular location and time into a Bitmap
  // Pass the resulting Bitmap into GooglePlay API addMarker method
  private Bitmap createBitmapFromView(Context context, View view) {
	// The display size is used to measure and lay out the inflated view, which is not attached to
	// any window.
	DisplayMetrics metrics = new DisplayMetrics();
	((Activity)context).getWindowManager().getDefaultDisplay().
		getMetrics(metrics);
	
	view.setLayoutParams(new ViewGroup.LayoutParams(
		ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	view.measure(metrics.widthPixels, metrics.heightPixels);
	view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
	view.buildDrawingCache();
	
	// The bitmap takes the measured size, and ARGB_8888 keeps transparent areas of the marker
	// layout.
	Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
	  view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
	
	Canvas canvas = new Canvas(bitmap);
	view.draw(canvas);
	
	return bitmap;
  }
  
  /**
   * Public and static so the marker dialog can trigger a redraw without holding a fragment
   * reference; it points at the instance constructed last.
   */
  public static MarkerClickedDialog.markerChangedListener mCL;

  private boolean addMarkers(Context context, GoogleMap map,
      ArrayList<City> cities) {
    
    // Every call rebuilds all markers, so a city deleted from the database disappears at the next
    // redraw.
    map.clear();		// Clear map from markers
	
	for (int i=0; i < cities.size(); i++) {
	  View mapMarkerLayout;
	  // Each city gets its own inflated layout because each marker bitmap is rendered from a
	  // separate view.
	  mapMarkerLayout = ((LayoutInflater)context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE)).
        inflate(R.layout.map_marker, null);
	  assert mapMarkerLayout != null;
	    
	  
	  // Get time in each location
	  Calendar calendar = new GregorianCalendar();
      // The calendar holds the current instant, so its fields give the present time in the city's
      // zone.
      calendar.setTimeZone(cities.get(i).getTimeZone());
      String timeString;
      // In 24-hour mode the hour is not padded and the minutes are: 9:05 shows as "9:05".
      if (DateFormat.is24HourFormat(context)) {
        timeString = calendar.get(Calendar.HOUR_OF_DAY) + ":";
        if (calendar.get(Calendar.MINUTE) < 10) {
          timeString += "0" + calendar.get(Calendar.MINUTE);
        } else {
          timeString += calendar.get(Calendar.MINUTE);
        }
      } else { // 12h / 24h format support
        // Hours 0 and 12 both show as 12, so 00:07 shows as "12:07" with the AM suffix and 13:07
        // as "1:07" with PM.
        if (calendar.get(Calendar.HOUR_OF_DAY) % 12 == 0) {
          timeString = "12:";
        } else {
          timeString = (calendar.get(Calendar.HOUR_OF_DAY) % 12) + ":";
        }
        if (calendar.get(Calendar.MINUTE) < 10) {
          timeString += "0" + calendar.get(Calendar.MINUTE);
        } else {
          timeString += calendar.get(Calendar.MINUTE);
        }
            
        // Show AM/PM
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
          timeString += " " + getString(R.string.day_part_am);
        } else {
          timeString += " " + getString(R.string.day_part_pm);
        }
      }
      
      ImageView weatherImg = ((ImageView)
      	mapMarkerLayout.findViewById(R.id.weatherImg));
      TextView temp = (TextView)
      	mapMarkerLayout.findViewById(R.id.markerTemperature);
      TextView cityText = (TextView)
      	mapMarkerLayout.findViewById(R.id.markerTitle);
      
      cityText.setText(cities.get(i).getName() + "\n" + timeString);
      int resId;
      
      // When the icon name resolves to no drawable (resId 0), the image keeps the visibility from
      // the layout.
      if (cities.get(i).getWeatherIcon() != null &&
      	preferences.getBoolean("showWeather", true)) {
        resId = getResources().
          getIdentifier(
        	cities.get(i).getWeatherIcon(),
        	"drawable", context.getPackageName());

        if (resId != 0) {
          weatherImg.setVisibility(View.VISIBLE);
          weatherImg.setImageResource(resId);
        }
      } else {
        weatherImg.setVisibility(View.GONE);
      }
      
      // -1000 marks an unknown temperature
      if (cities.get(i).getTemperature() != -1000 &&
      	preferences.getBoolean("showWeather", true)) {
        // Scale 0 is Celsius, 1 Fahrenheit, 2 Kelvin, and any other value falls back to Celsius;
        // the same stored number goes to each formatter.
        switch (preferences.getInt(
        	"temperatureScale", 0)) {
          case 0:
            temp.setText(
              Utils.getCelsiusString(cities.get(i).getTemperature()));
            break;
          case 1:
        	temp.setText(
              Utils.getFahrenheitString(cities.get(i).getTemperature()));
            break;
          case 2:
            temp.setText(
              Utils.getKelvinString(cities.get(i).getTemperature()));  
            break;
          default:
            temp.setText(
              Utils.getCelsiusString(cities.get(i).getTemperature()));
        }
      } else {
    	temp.setVisibility(View.GONE);
      }

      // The title holds the city id as text so the click handler can parse it back.
      map.addMarker(
      	new MarkerOptions()
          .position(cities.get(i).getLatLng())
      	  .icon(BitmapDescriptorFactory.fromBitmap(
      		  createBitmapFromView(context, mapMarkerLayout)))
  		  .title(cities.get(i).getId() + "")
      );
      
      // Set again on every loop pass; each call replaces the previous listener with an equivalent
      // one.
      map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
        
        public boolean onMarkerClick(Marker marker) {
          // Long.valueOf relies on the title being the numeric id set above.
          MarkerClickedDialog markerClickedDlg =
            MarkerClickedDialog.newInstance(Long.valueOf(marker.getTitle()));
          
          markerClickedDlg.show(
        	WorldMapFragment.this.getFragmentManager(), "markerClickedDlg");
          
          // Returning true consumes the click, so the default info window and camera move do not
          // happen.
          return true;
        }
      });
    }
	
 	// The result is always true.
 	return true;
  }

  private void performWeatherRequest(double latitudeRequest, 
  	double longitudeRequest) {
    // The weather base URL can be replaced through preferences; only latitude and longitude are
    // appended.
    String url = preferences.getString("weatherApiUrl",
      "http://api.openweathermap.org/data/2.5/weather") + "?lat=" +
      latitudeRequest + "&lon=" + longitudeRequest;
    
    // Both are set in onCreateView, so requests made before that are silently dropped.
    if (weatherResponseHandler != null && asyncHttpClient != null) {
      asyncHttpClient.get(url, weatherResponseHandler);
    }
  }
  
  @Override
  public void onDestroy() {
	super.onDestroy();
	// Stops the redraw loop so it no longer runs against a destroyed fragment.
	handler.removeCallbacks(updateMarkers);
  }

  /**
   * One handler serves every weather request; a reply is tied to its city only through the
   * coordinates it returns.
   */
  private void initWeatherResponseHandler() {
    final DataSource dataSource = new DataSource(getActivity());
    weatherResponseHandler = new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers,
          byte[] responseBody) {
        try {
          JSONObject jObject = new JSONObject(new String(responseBody));

          double latitudeResponse =
          	jObject.getJSONObject("coord").getDouble("lat");
          double longitudeResponse =
        	jObject.getJSONObject("coord").getDouble("lon");
          String icon =
        	jObject.getJSONArray("weather").getJSONObject(0).getString("icon");
          // The temperature is rounded to the nearest integer, e.g. 281.6 becomes 282.
          int temperature =
          	(int)Math.round(
        	  jObject.getJSONObject("main").getDouble("temp")
          );

          // When no stored city matches the returned coordinates, the reply is discarded.
          City city = dataSource.getCityByLatLng(
        	latitudeResponse, longitudeResponse);
          if (city != null) {
            ContentValues cv = new ContentValues();
            // An icon code such as 01d is stored as weather_ic_01d, the drawable name addMarkers
            // looks up.
            cv.put("Weather", WEATHER_ICON_PREFIX + icon);
            cv.put("Temperature", temperature);
            
            dataSource.editCityWeather(city.getId(), cv);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      
      @Override
      public void onFailure(int statusCode, Header[] headers,
          byte[] responseBody, Throwable error) {
        // A failed request is only logged; the city keeps the weather stored earlier.
        Log.d("FWC", "weather request failed !!!");
      }
    };
  }
}
