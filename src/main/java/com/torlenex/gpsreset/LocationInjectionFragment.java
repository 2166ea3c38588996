package com.torlenex.gpsreset;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Shows the deletion and reset progress one step after another, then either a promotional banner
 * or a native ad when no donation was received.
 */
public class LocationInjectionFragment extends Fragment {

	private static final String RESET_STATUS = "resetStatus";
	private static final String DELETION_STATUS = "deletionStatus";
	private boolean resetStatusOK;
	private boolean deletionStatusOK;
	/**
	 * Set in onAttach, so the host must be Main or a ClassCastException is thrown there. It is
	 * used by the banner click.
	 */
	private about.ButtonListener listener;
	private NativeExpressAdView mNativeExpressAdView;
	private int buttonPushCount = 0;

	
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment LocationInjectionFragment.
	 */
	public static LocationInjectionFragment newInstance(boolean deletionStatus, boolean resetStatus, int buttonPushCount) {
		LocationInjectionFragment fragment = new LocationInjectionFragment();
		Bundle args = new Bundle();
		args.putBoolean(DELETION_STATUS, deletionStatus);
		args.putBoolean(RESET_STATUS, resetStatus);
		// This key literal must match the one read in onCreate.
		args.putInt("buttonPushCount", buttonPushCount);
		fragment.setArguments(args);
		return fragment;
	}
	public LocationInjectionFragment() {
		// Required empty public constructor
	}




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments both flags stay false, so the progress spinners are never replaced.
		if (getArguments() != null) {
			resetStatusOK = getArguments().getBoolean(RESET_STATUS);
			deletionStatusOK = getArguments().getBoolean(DELETION_STATUS);
			buttonPushCount = getArguments().getInt("buttonPushCount");
		}
	}



	//Shows the deletion step, then the reset step, each after a delay, plus a banner or native ad
	//when no donation has been received.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		final ViewGroup final_vg = (ViewGroup)inflater.inflate(R.layout.location_injection_fragment_layout, container, false);
		final ProgressBar deletionProgress = (ProgressBar) final_vg.findViewById(R.id.deleting_status_progress);
		final TextView deletionText = (TextView) final_vg.findViewById(R.id.deleting_status_tv);
		final ImageView deleteCheckMark = (ImageView) final_vg.findViewById(R.id.delete_check_mark);
		final ViewGroup resetViewGroup = (ViewGroup) final_vg.findViewById(R.id.reset_data_vg);
		final ProgressBar resetProgress = (ProgressBar) final_vg.findViewById(R.id.reset_progress);
		final TextView resetText = (TextView) final_vg.findViewById(R.id.reset_data_tv);
		final ImageView resetCheckMark = (ImageView) final_vg.findViewById(R.id.reset_check_mark);

		final Handler handler = new Handler();
		// Deletion is marked done 2.2 s after view creation, and reset 2.6 s after that, at 4.8 s
		// in total. isAdded() guards each step because the fragment may be gone by then.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				//make sure deletion was successful
				if (deletionStatusOK && isAdded()) {
					deletionProgress.setVisibility(View.GONE);
					deleteCheckMark.setVisibility(View.VISIBLE);
					deletionText.setText(getString(R.string.a_gps_data_deleted));
					resetViewGroup.setVisibility(View.VISIBLE);

					handler.postDelayed(new Runnable() {

						public void run() {
							if (isAdded()) {
								resetCheckMark.setVisibility(View.VISIBLE);
								resetProgress.setVisibility(View.GONE);
								resetText.setText(getString(R.string.gps_reset_successful));
							}
						}
					}, 2600);
				}
			}
		}, 2200);
		
		// Casts the activity to Main, so this view must only be created while attached to Main.
		if (!((Main) getActivity()).hideBanner 
				&& !((Main) getActivity()).isPackageInstalled("com.torlenex.android.polarisnavigation")) {
			// Even push counts show the promotional banner, and odd counts show the native ad.
			if (buttonPushCount % 2 == 0) {  //every other reset, we show the Polaris Nav ad
				// Posted on the view so getWidth() returns the laid-out width rather than 0.
				final_vg.postDelayed( new Runnable() {

					@Override
					public void run() {
						if (isAdded()) {  //Sometimes the app is closed before this call. 
							int fragmentWidth = final_vg.getWidth();
							 
							 
							ImageView polarisBanner = (ImageView) final_vg.findViewById(R.id.polaris_banner);
							LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) polarisBanner.getLayoutParams();
							llParams.width = fragmentWidth;
							// For example, a width of 984 px gives a height of 480 px.
							llParams.height = fragmentWidth*240/492; // keeps the 492:240 aspect ratio
							polarisBanner.setLayoutParams(llParams);
							polarisBanner.setVisibility(View.VISIBLE);
							// Slides up from one full banner height below its spot to its place
							// over 1 s. Fill-after keeps the end position.
							TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
							ta.setFillAfter(true);
							ta.setDuration(1000);
							polarisBanner.startAnimation(ta);
							polarisBanner.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent gotoPlay = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torlenex.android.polarisnavigation"));
									startActivity(gotoPlay);
									listener.closePanel();
								}
							});
						}
					}
				}, 1250);
			} else {  //No donation received from user and it is not our turn to show the ad for our Polaris Nav App in Play Store
				//Show the native express ad here
				if (isAdded()) {
					getAndLoadNativeExpressAd(final_vg);
				}
			}
		} else {   //a donation has been received or Polaris Nav is already installed
			if (!((Main) getActivity()).hideBanner) {  //no donation from user has been received
				//ads might be shown
				if (isAdded()) {
					getAndLoadNativeExpressAd(final_vg);
				}
			}
		}
		return final_vg;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		listener = (Main) context;
	}

	private void getAndLoadNativeExpressAd(final ViewGroup final_vg) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Uses the display width because the fragment view is not laid out yet when this runs from
		// onCreateView.
		int fragmentWidth = displayMetrics.widthPixels;
		int adContainerHeight = fragmentWidth*240/492; //keeps the 492:240 aspect ratio
		// AdSize takes dp. For example, 1080 px at 420 dpi gives 411 dp, with a height of
		// 411*240/492 = 200 dp.
		int fragmentWidthDP = (int) Convert.convertPixelsToDp(fragmentWidth, getContext());

		mNativeExpressAdView = new NativeExpressAdView(getActivity());

		mNativeExpressAdView.setAdSize(new AdSize(fragmentWidthDP, 
				fragmentWidthDP*240/492));//keeps the 492:240 aspect ratio

		mNativeExpressAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		AdRequest.Builder builder = new AdRequest.Builder();
		
		// Add keywords to be used in targeting.
        builder.addKeyword("GPS");
        builder.addKeyword("hiking");
        builder.addKeyword("camping");
        builder.addKeyword("hunting");
        builder.addKeyword("fishing");
        builder.addKeyword("Automobile");
        builder.addKeyword("Car");
        builder.addKeyword("Truck");
        builder.addKeyword("Vacation");
        builder.addKeyword("Travel");
        builder.addKeyword("Maps");
        builder.addKeyword("Sailing");
        builder.addKeyword("boat");
        builder.addKeyword("yacht");
        builder.addKeyword("aviation");
        builder.addKeyword("navigation");
        builder.addKeyword("Pokemon");
                
        final LinearLayout nativeAdHolder = (LinearLayout) final_vg.findViewById(R.id.native_ad_holder);
		// addView assigns default layout params, which is why getLayoutParams below is non-null.
		nativeAdHolder.addView(mNativeExpressAdView);

		mNativeExpressAdView.loadAd(builder.build());
		
		ViewGroup.LayoutParams nativeParams = mNativeExpressAdView.getLayoutParams();
		nativeParams.height=adContainerHeight;
		nativeParams.width=fragmentWidth;
		mNativeExpressAdView.setLayoutParams(nativeParams);//make the ad full window width
		mNativeExpressAdView.setAdListener(new MyNativeAdListener(nativeAdHolder));


	}


	
	// Static so it does not hold a reference to the fragment.
	private static class MyNativeAdListener extends AdListener {
		//Container that holds the native ad
		private LinearLayout fragHolder; 


		private MyNativeAdListener(LinearLayout fragHolder) {
			this.fragHolder = fragHolder;
		}

		@Override
		public void onAdLeftApplication() {
			
		}

		@Override
		public void onAdLoaded() {
			fragHolder.setVisibility(View.VISIBLE);
			TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
			ta.setFillAfter(true);
			ta.setDuration(1000);
			fragHolder.startAnimation(ta);

		}

	}

	
	
	public boolean isFragmentUIActive() {
	    return isAdded() && !isDetached() && !isRemoving();
	}

}
