/*
 * Hosts an AnimatedMenuScreenView and ties its redraw loop to the fragment lifecycle. Redrawing
 * starts in onResume and stops in onPause, so it runs only while the fragment is resumed.
 */
package com.torlenex.gpsreset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class MenuScreenFragment extends Fragment {

    private AnimatedMenuScreenView menuView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.menu_screen_layout, container, false);

        // Kept in a field so onPause and onResume can reach it; the layout must hold a view of
        // this type under this id.
        menuView = (AnimatedMenuScreenView) rootView.findViewById(R.id.animated_menu);
        return rootView;
    }




    @Override
    public void onPause() {
        super.onPause();
        menuView.stopRedraw();
    }




    @Override
    public void onResume() {
        super.onResume();
        menuView.startRedraw();
    }

}
