/*
 * Shows the no-lock details text, and a tap on it asks the host activity to close its panel. The
 * string is read in onCreate and set on the TextView in onCreateView. onAttach casts the activity
 * to about.ButtonListener, so the host must implement that interface.
 */
package com.torlenex.gpsreset;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StillNoLockFragment extends Fragment {
	
	// Implemented by the host activity; the interface is declared in about
	private about.ButtonListener buttonListener;
	private String stillNoLockString;

	public StillNoLockFragment() {
		// Required empty public constructor
	}

	/**
	 * Takes no arguments, so the new fragment has no state to set up.
	 */
	public static StillNoLockFragment newInstance() {
		StillNoLockFragment fragment = new StillNoLockFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here and applied when the view is created.
		stillNoLockString = getString(R.string.no_lock_details);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.still_no_lock_layout, container, false);
		TextView tv = (TextView) vg.findViewById(R.id.still_no_lock_tv);
		tv.setText(stillNoLockString);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the listener set in onAttach.
				buttonListener.closePanel();		
			}
		});
		
		return vg;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the activity does not implement
		// about.ButtonListener.
		buttonListener = (about.ButtonListener) activity;
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Interaction callback for activities that contain this fragment.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

}
