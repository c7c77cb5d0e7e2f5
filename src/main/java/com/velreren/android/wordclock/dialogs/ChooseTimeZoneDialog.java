/*
 * Shows a searchable list of every time zone ID that the JVM reports and hands the tapped ID to
 * one of several statically held listeners, chosen by the action string given to newInstance. The
 * action travels through the fragment arguments into a field in onCreate. It is saved and restored
 * together with the filter text when the dialog is recreated. Each edit in the filter box runs the
 * SearchableAdapter's filter, and picking an item notifies the matching listener and then
 * dismisses the dialog.
 */
package com.velreren.android.wordclock.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.velreren.android.wordclock.R;
import com.velreren.android.wordclock.SearchableAdapter;
import com.velreren.android.wordclock.SettingsFragment;
import com.velreren.android.wordclock.WidgetSettingsFragment;
import com.velreren.android.wordclock.widgets.ConfigLargeWidgetActivity;
import com.velreren.android.wordclock.widgets.ConfigMediumWidgetActivity;
import com.velreren.android.wordclock.widgets.ConfigSimpleWidgetActivity;
import com.velreren.android.wordclock.widgets.ConfigSmallWidgetActivity;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class ChooseTimeZoneDialog extends DialogFragment {

	public interface TZSelectDialogListener {
		void selectedTimeZone(String tz);
	}

	private static final String ARG_ACTION = "ACTION";

	private List<String> timeZonesList;
	private ListView listView;
	private String action = "";
	private View root;

	/**
	 * Stores the action in the arguments bundle so it survives the system recreating the fragment;
	 * onCreate reads it back under the same key.
	 */
	public static final ChooseTimeZoneDialog newInstance(String action) {
		ChooseTimeZoneDialog f = new ChooseTimeZoneDialog();
		Bundle bdl = new Bundle(2);
		bdl.putString(ARG_ACTION, action);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String action = getArguments().getString(ARG_ACTION);
		// An empty action is kept as the empty string, which matches none of the names checked in
		// the click handler, so a selection then only closes the dialog.
		if (action.length() > 0) {
			this.action = action;
		} else {
			this.action = "";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getDialog().setTitle(
				getResources().getString(R.string.choose_TZ_dialog_title));
		// Keeps the keyboard hidden when the dialog opens, so the list stays in view until the
		// user taps the filter field.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		root = inflater.inflate(R.layout.dialog_choose_time_zone, null);
		root.findViewById(R.id.dlg_btnCancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dismiss();
					}
				});
		// After recreation, the action saved in onSaveInstanceState replaces the value that
		// onCreate read from the arguments.
		if (savedInstanceState != null) {
			action = savedInstanceState.getString("action");
		}
		// Define new SearchableAdapter and handle searching and selection
		// process
		listView = (ListView) root.findViewById(R.id.dlg_listView);
		timeZonesList = Arrays
				.asList((TimeZone.getAvailableIDs()));
		SearchableAdapter adapter = new SearchableAdapter(getActivity(),
				timeZonesList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Asks the list's adapter for the tapped item, so the result depends on what
				// SearchableAdapter returns for that position, not on timeZonesList directly.
				String timeZone = ((String) parent.getItemAtPosition(position));

				// notify the listener that opened this dialog
				if ("main".equals(action)) {
					// Each action name maps to a static listener field on the screen that opened
					// the dialog, and that field must be set before the user picks a zone.
					SettingsFragment.tzDL.selectedTimeZone(timeZone);
				}

				else if ("small".equals(action)) {
					ConfigSmallWidgetActivity.tzDL.selectedTimeZone(timeZone);
				} else if ("medium".equals(action)) {
					ConfigMediumWidgetActivity.tzDL.selectedTimeZone(timeZone);
				} else if ("large".equals(action)) {
					ConfigLargeWidgetActivity.tzDL.selectedTimeZone(timeZone);
				} else if ("widget".equals(action)) {
					WidgetSettingsFragment.tzDL.selectedTimeZone(timeZone);
				} else if ("simple".equals(action)) {
					ConfigSimpleWidgetActivity.tzDL.selectedTimeZone(timeZone);
				}

				dismiss();
			}
		});

		// setup text view to fill with current text
		if (savedInstanceState != null) {
			((EditText) this.root.findViewById(R.id.dlg_timeZoneFilter))
					.setText(savedInstanceState.getString("filter"));
		}
		((EditText) this.root.findViewById(R.id.dlg_timeZoneFilter))
				.addTextChangedListener(searchTextWatcher);

		return root;
	}

	/**
	 * Refilters the adapter with the full current text on every change; the other two callbacks do
	 * nothing.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			((SearchableAdapter) listView.getAdapter()).getFilter()
					.filter(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// save action, filter
		outState.putString("action", action);
		// Saves the typed filter so that onCreateView can put it back into the field after
		// recreation.
		outState.putString("filter",
				((EditText) this.root.findViewById(R.id.dlg_timeZoneFilter))
						.getText().toString());
	}

}
