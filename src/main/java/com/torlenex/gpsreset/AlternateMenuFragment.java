/*
 * Builds a menu screen whose child views are sized in pixels from the display width, not from the
 * layout's own dimensions. onCreateView inflates the layout and derives every size from 95% of the
 * screen width. The earth holder and satellite image are squares of that size, and the two buttons
 * and the glowing icon are fixed fractions of it. Both buttons share one text size, and the other
 * lifecycle methods only call through to Fragment.
 */
package com.torlenex.gpsreset;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

public class AlternateMenuFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout.LayoutParams params;
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.menu_screen_alternate, container, false);
        Activity activity = getActivity();
        DisplayMetrics metrics = new DisplayMetrics();
        // getActivity() must be attached here; the pixel width read below drives every size in
        // this method.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int deviceWidth = metrics.widthPixels, deviceHeight = metrics.heightPixels;

        //earth image sizing
        RelativeLayout earthHolder = (RelativeLayout) rootView.findViewById(R.id.earth_holder);
        params = (RelativeLayout.LayoutParams) earthHolder.getLayoutParams();
        // Worked example: a 1080 px wide display gives 1026.0 here, so the holder becomes 1026 ×
        // 1026 px and the satellite image matches it.
        double earthHolderWidth = 0.95 * deviceWidth;
        int earthHolderSize = params.width = params.height = (int) earthHolderWidth;
        earthHolder.setLayoutParams(params);

        ImageView earthSatellites = (ImageView) rootView.findViewById(R.id.earth_satellites);
        params = (RelativeLayout.LayoutParams) earthSatellites.getLayoutParams();
        params.width = params.height = earthHolderSize;
        earthSatellites.setLayoutParams(params);

        //buttons
        Button tools = (Button) rootView.findViewById(R.id.tools_button);
        params = (RelativeLayout.LayoutParams) tools.getLayoutParams();
        // With the 1026 px holder, height is (int) 96.07 = 96 px, width (int) 762.97 = 762 px and
        // top margin (int) 287.28 = 287 px; all three are kept for the nav button.
        int buttonHeight = params.height = (int) (0.09363636363636364 * earthHolderWidth);
        int buttonWidth = params.width = (int) (0.7436363636363637 * earthHolderWidth);
        int buttonBottomMargin = params.topMargin = (int) (0.28 * earthHolderWidth);
        tools.setLayoutParams(params);
        // 60% of the button's pixel height, 57.6 px in the example, goes through UnitUtils.pxToDp
        // and is applied as a DIP size.
        float textSize = UnitUtils.pxToDp(params.height * 0.6f, activity);
        tools.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        Button nav = (Button) rootView.findViewById(R.id.nav_button);
        params = (RelativeLayout.LayoutParams) nav.getLayoutParams();
        params.height = buttonHeight; //same height as tools
        params.width = buttonWidth; //same width as tools
        params.bottomMargin = buttonBottomMargin; //bottom margin equals tools top margin
        nav.setLayoutParams(params);
        nav.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        //glowing icon
        View glowingIcon = rootView.findViewById(R.id.glowing_icon);
        params = (RelativeLayout.LayoutParams) glowingIcon.getLayoutParams();
        // 0.19 of the holder width, 194 px in the example, is used for both sides so the icon
        // stays square.
        double buttonHeightNew = earthHolderWidth * 0.19;
        params.height = (int) buttonHeightNew;
        params.width = (int) buttonHeightNew;
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
