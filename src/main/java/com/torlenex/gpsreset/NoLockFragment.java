/*
 * Shows a fixed no-lock explanation from a string resource and hands taps on it to the host
 * activity. onAttach stores the activity as the banner-action handler before onCreateView runs, so
 * the click listener set there can call it.
 */
package com.torlenex.gpsreset;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class NoLockFragment extends Fragment {

    private BannerActions.BannerActionHandler listener;
    private String details;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);




    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.still_no_lock_layout, container, false);

        // Get the TextView that shows the no-lock details
        TextView latView = (TextView)root.findViewById(R.id.still_no_lock_tv);
        // Read here, because onActivityCreated runs only after this view is built.
        details = getString(R.string.no_lock_details);
        latView.setText(details);
        // A tap forwards to the handler stored in onAttach; nothing is handled here.
        latView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBannerAction();
            }
        });

        return root;

    }


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // The parent activity handles the banner action
        listener = (BannerActions.BannerActionHandler)context;
    }

}
