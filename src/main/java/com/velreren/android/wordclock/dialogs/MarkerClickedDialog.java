/*
 * Lets the user rename or delete a saved city that is shown as a map marker. The city ID passed to
 * newInstance is kept in the fragment arguments, and onCreate loads the City from DataSource.
 * onCreateView loads it again from the ID that onSaveInstanceState stored. Save writes the edited
 * name through the City, and delete asks for confirmation before removing the row. Both then call
 * the static listener held by WorldMapFragment, so the map redraws its markers before this dialog
 * closes.
 */
package com.velreren.android.wordclock.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.velreren.android.wordclock.R;
import com.velreren.android.wordclock.WorldMapFragment;
import com.velreren.android.wordclock.database.City;
import com.velreren.android.wordclock.database.DataSource;

public class MarkerClickedDialog extends DialogFragment {

	// database variables
	private City city;

	// listener for updating markers on map in WorldMapFragment
	public interface markerChangedListener {
		void updateMarkers();
	}

	/**
	 * Key under which the city ID sits in the arguments; it only has to match between newInstance
	 * and onCreate.
	 */
	private static final String ARG_CITY_ID = "ACTION";

	public static final MarkerClickedDialog newInstance(long id) {
		MarkerClickedDialog f = new MarkerClickedDialog();
		Bundle bdl = new Bundle(2);
		bdl.putLong(ARG_CITY_ID, id);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the ID back; if nothing is stored under the key, Bundle.getLong returns 0.
		long cityId = getArguments().getLong(ARG_CITY_ID);
		DataSource dataSource = new DataSource(getActivity());
		city = dataSource.getCityById(cityId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        // Hides the soft keyboard through the host activity's window, so the name field does not
        // open it when the dialog shows.
        this.getActivity()
                .getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // On recreation the City is read again from the ID saved in onSaveInstanceState, replacing
        // the one onCreate loaded from the arguments.
        if (savedInstanceState != null) {
            DataSource dataSource = new DataSource(getActivity());
            city = dataSource.getCityById(savedInstanceState.getLong("cityId"));
        }

        final View rootView = inflater.inflate(R.layout.dialog_marker_clicked,
                null);

        // Sets the title on the dialog's own window, then fills the name field with the city's
        // current name for editing.
        getDialog().getWindow()
                .setTitle(getString(R.string.dialog_edit_marker_title));

        ((EditText) rootView.findViewById(R.id.cityName_editText))
                .setText(city.getName());

        rootView.findViewById(R.id.cancel_btn).setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });

        rootView.findViewById(R.id.save_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the activity context to editName along with the new text; markers
                        // are refreshed only after the rename call returns, so the map can pick up
                        // the new name.
                        city.editName(
                                ((EditText) rootView.findViewById(
                                        R.id.cityName_editText)).getText().toString(), getActivity());
                        WorldMapFragment.mCL.updateMarkers();
                        dismiss();
                    }
                });

        rootView.findViewById(R.id.delete_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deleting needs a second answer in a separate AlertDialog, and this
                        // dialog stays open until the user responds.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(
                                        getString(R.string.dialog_delete_marker_title))
                                .setMessage(
                                        getString(R.string.dialog_delete_marker))
                                .setPositiveButton(android.R.string.yes,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                                DataSource dataSource = new DataSource(
                                                        getActivity());
                                                // Deletes by the ID of the loaded City, then
                                                // refreshes the markers so that the deleted city's
                                                // marker goes away.
                                                dataSource.deleteCity(city
                                                        .getId());

                                                WorldMapFragment.mCL.updateMarkers();

                                                // Closes the confirmation first and then this
                                                // fragment dialog, because they are two separate
                                                // dialogs.
                                                dialog.dismiss();
                                                dismiss();
                                            }
                                        })
                                .setNegativeButton(android.R.string.no,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Answering no only closes the confirmation and
                                                // leaves the edit dialog open.
                                                dialog.dismiss();
                                            }
                                        })
                                .show();

                    }
                });

        return rootView;

    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves only the ID, so after recreation the City is read from the database again rather
		// than restored from the bundle.
		outState.putLong("cityId", city.getId());
	}

}
