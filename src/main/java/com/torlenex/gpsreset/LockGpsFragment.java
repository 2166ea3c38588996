/*
 * Shows lock and unlock GPS buttons and a help button, and forwards the first two to the hosting
 * activity. onCreateView inflates and keeps the root, and onCreate takes the activity as the
 * GpsLockListener. onActivityCreated then wires click handlers on that stored root, so it relies
 * on onCreateView having run first. The help button opens a full-screen dialog with a black
 * background and a close button.
 */
package com.torlenex.gpsreset;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LockGpsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LockGpsFragment extends Fragment {


    /**
     * Kept from onCreateView so onActivityCreated can find the buttons in it.
     */
    private ViewGroup rootView;
    /**
     * Stays null unless onCreate finds arguments; while it is null, lock and unlock clicks do
     * nothing.
     */
    private GpsLockListener gpsLockListener;



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        //Help dialog:
        rootView.findViewById(R.id.show_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog helpDialog;
                // API 11 and newer use the Holo dialog theme; older versions fall back to the base
                // dialog theme.
                if (Build.VERSION.SDK_INT >= 11) {

                    helpDialog = new Dialog(requireActivity(), android.R.style.Theme_Holo_Dialog);
                }
                else helpDialog = new Dialog(requireActivity(), android.R.style.Theme_Dialog);

                // Has to come before setContentView, because window features cannot be requested
                // once content has been added.
                helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                helpDialog.setContentView(R.layout.lock_help_dialog_layout);
                // The close button is looked up in the dialog's own content view, not in rootView.
                helpDialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpDialog.dismiss();
                    }
                });
                helpDialog.show();
                // Set after show(), once the dialog window exists, to stretch it to the full
                // screen.
                helpDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Paints the decor view opaque black behind the help layout.
                helpDialog.getWindow().getDecorView().setBackgroundColor(0xFF000000);
            }
        });


        rootView.findViewById(R.id.lock_gps_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gpsLockListener != null) {
                    gpsLockListener.onLockGps();
                }
            }
        });



        rootView.findViewById(R.id.unlock_gps_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gpsLockListener != null) {
                    gpsLockListener.onUnlockGps();
                }
            }
        });
    }











    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is assigned only in this branch. newInstance always sets arguments, so
        // fragments built through it get a listener.
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
            // Whatever requireActivity() returns must implement GpsLockListener, or this throws
            // ClassCastException.
            gpsLockListener = (GpsLockListener) requireActivity();
        }
    }









    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LockGpsFragment.
     */
    public static LockGpsFragment newInstance(String param1, String param2) {
        // Stores both parameters in the argument bundle, so they are kept when the system
        // re-creates the fragment.
        LockGpsFragment fragment = new LockGpsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }



    public LockGpsFragment() {}




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.lock_unlock_gps_fragment_layout, container, false);

        return rootView;
    }
}
