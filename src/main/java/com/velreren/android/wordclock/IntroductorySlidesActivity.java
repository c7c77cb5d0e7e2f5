/*
 * Runs the first-launch tutorial: three image slides with titles and texts in a pager, and a row
 * of dots that marks the current slide. The FirstBoot and showSlides preferences decide at start
 * whether the activity goes straight on to MainActivity. FirstBoot is cleared both by the finish
 * button and by onDestroy when the activity is finishing, so the slides return later only if the
 * checkbox has turned showSlides on. The adapter gives each ImageFragment its position under
 * ARG_SECTION_IMAGE, and that position picks the drawable and indexes the text and title arrays.
 */
package com.velreren.android.wordclock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class IntroductorySlidesActivity extends FragmentActivity {
	private ViewPager mViewPager;
	private SharedPreferences preferences;
	private SectionsPagerAdapter sectionsPagerAdapter;
	private Button finishBtn;
	private CheckBox showSlidesChBox;

	/**
	 * The dots are added in page order 0 to 2, so a pager position can index this list directly.
	 */
	ArrayList<ImageView> circleHolder;
	private static final String ARG_SECTION_IMAGE = "section_number";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introductory_slides);

		preferences = getSharedPreferences("WorldClockSettings",
				Context.MODE_PRIVATE);

		finishBtn = (Button) findViewById(R.id.slidesFinishBtn);
		finishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// commit writes synchronously, so the flag is stored before MainActivity starts.
				preferences.edit().putBoolean("FirstBoot", false).commit();
				Intent intent = new Intent(IntroductorySlidesActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// Skips the slides when this is not the first launch and the user has not asked to see
		// them; finish() does not end onCreate, so the setup below still runs on the closing
		// activity.
		if (!preferences.getBoolean("FirstBoot", true)

		&& !preferences.getBoolean("showSlides", false)) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		
		showSlidesChBox = (CheckBox) findViewById(R.id.showSlidesChBox);
		showSlidesChBox.setChecked(preferences.getBoolean("showSlides", false));
		showSlidesChBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton,
					boolean isChecked) {
				preferences.edit().putBoolean("showSlides", isChecked).commit();
			}
		});
		

		circleHolder = new ArrayList<ImageView>();
		circleHolder.add((ImageView) findViewById(R.id.circle_0));
		circleHolder.add((ImageView) findViewById(R.id.circle_1));
		circleHolder.add((ImageView) findViewById(R.id.circle_2));

		sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.slidesViewPager);
		mViewPager.setAdapter(sectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// All dots are reset to white before the selected one turns green, so exactly one
				// dot is green after each page change.
				for (ImageView circle : circleHolder) {
					circle.setImageBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_circle_white));
				}
				circleHolder
						.get(position)
						.setImageBitmap(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.ic_circle_green));
				mViewPager.setCurrentItem(position);
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// isFinishing is true only for a real close, such as the back button, and false for a
		// rotation, so going back from the slides also counts as having seen them.
		if (isFinishing()) {
			SharedPreferences sp = getSharedPreferences("WorldClockSettings",
					Context.MODE_PRIVATE);
			sp.edit().putBoolean("FirstBoot", false).commit();
		}
	}

	/**
	 * getCount returns 3, and this must match the three dots, the three cases in ImageFragment and
	 * the length of each slide string array.
	 */
	public static class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new ImageFragment();
			Bundle args = new Bundle();
			args.putInt(IntroductorySlidesActivity.ARG_SECTION_IMAGE, position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

	}

	/**
	 * The empty public constructor lets the framework recreate the fragment after a restart; its
	 * position is kept in the arguments bundle, not in a field.
	 */
	public static class ImageFragment extends Fragment {
		public ImageFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.introductory_image_fragment,
					container, false);
			Bitmap bitmap = null;
			assert rootView != null;
			TextView infoTipText = (TextView) rootView
					.findViewById(R.id.intro_tip_text);
			TextView infoTipTitle = (TextView) rootView
					.findViewById(R.id.intro_tip_title);
			TypedArray slideImages = getResources().obtainTypedArray(
					R.array.intro_slides_images);
			Bundle args = getArguments();
			assert args != null;
			assert slideImages != null;
			// A position outside 0 to 2 leaves bitmap null, and the image view then keeps its
			// layout default.
			switch (args.getInt(ARG_SECTION_IMAGE)) {
			case 0:
				bitmap = BitmapFactory
						.decodeResource(getResources(), R.drawable.first_slide);
				break;
			case 1:
				bitmap = BitmapFactory
						.decodeResource(getResources(), R.drawable.second_slide);
				break;
			case 2:
				bitmap = BitmapFactory
						.decodeResource(getResources(), R.drawable.third_slide);
				break;
			}
			if (bitmap != null) {
				((ImageView) rootView.findViewById(R.id.imageSlide)).setImageBitmap(bitmap);
			}
			// Text and title are read from parallel string arrays at the same position, so both
			// arrays need at least three entries.
			infoTipText.setText(getResources().getStringArray(R.array.intro_slides_texts)[args
					.getInt(ARG_SECTION_IMAGE)]);
			infoTipTitle.setText(getResources().getStringArray(
					R.array.intro_slides_titles)[args.getInt(ARG_SECTION_IMAGE)]);
			slideImages.recycle();
			return rootView;
		}
	}

}
