/*
 * Shows one text string in a TextView and reports taps on it to the host activity. newInstance
 * stores the string in the arguments, onCreate reads it back, and onCreateView shows it,
 * substituting a waiting message when it is empty. onAttach casts the activity to
 * NmeaHost.NmeaClickListener, so the host must implement that interface; the click handler calls
 * it.
 */
package com.torlenex.gpsreset;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class NmeaFragment extends Fragment {
    private String text;

    /**
     * The value is stored under "param1", the same key read back in onCreate().
     */
    public static NmeaFragment newInstance(String param1) {
        NmeaFragment fragment = new NmeaFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    private NmeaHost.NmeaClickListener listener;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            text = getArguments().getString("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.nmea_fragment_layout, container, false);
        TextView nmeaTextview = (TextView) rootView.findViewById(R.id.nmea_textview);
        // text must be non-null here, so the fragment has to be built through newInstance with a
        // non-null string.
        if (text.equals("")) {
            text = getString(R.string.waiting_for_data);
        }
        nmeaTextview.setText(text);
        nmeaTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNmeaTextClicked();
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface makes this cast throw ClassCastException;
        // the stored result is what the text's click handler calls.
        listener = (NmeaHost.NmeaClickListener) activity;

    }
}
