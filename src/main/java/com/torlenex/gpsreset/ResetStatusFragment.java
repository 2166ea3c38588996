/*
 * Plays a timed two-step status sequence and, under some conditions, slides up a promotional
 * banner. onCreateView posts a DeletionStatusRunnable 2200 ms out, which then posts
 * ResetStatusRunnable, and each checks isAdded() before touching views. The banner shows only when
 * the host Main has not set hideBanner, a given package is not installed, and the push count
 * passed to newInstance is even. onAttach stores the host as the BannerActionHandler that is told
 * about banner clicks.
 */
package com.torlenex.gpsreset;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import callbacks.BannerActionHandler;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ResetStatusFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ResetStatusFragment extends Fragment {

    /**
     * Its parity decides whether the banner shows, and nonzero multiples of four swap the banner
     * image.
     */
    private int buttonPushCount = 0;
    /**
     * Assigned from Main in onAttach, so Main must be a BannerActionHandler.
     */
    private BannerActionHandler listener;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getBoolean(ARG_DELETION_STATUS);
            getArguments().getBoolean(ARG_RESET_STATUS);
            // getInt returns 0 when the key is absent, and 0 counts as even.
            buttonPushCount = getArguments().getInt(ARG_BUTTON_PUSH_COUNT);
        }
    }










    private static final String ARG_RESET_STATUS = "resetStatus";
    private static final String ARG_DELETION_STATUS = "deletionStatus";
    private static final String ARG_BUTTON_PUSH_COUNT = "buttonPushCount";









    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param deleteData Parameter 1.
     * @param resetStatus Parameter 2.
     * @return A new instance of fragment ResetStatusFragment.
     */

    public static ResetStatusFragment newInstance(boolean deleteData, boolean resetStatus, int buttonPushCount) {
        ResetStatusFragment fragment = new ResetStatusFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_DELETION_STATUS, deleteData);
        args.putBoolean(ARG_RESET_STATUS, resetStatus);
        args.putInt(ARG_BUTTON_PUSH_COUNT, buttonPushCount);
        fragment.setArguments(args);
        return fragment;
    }


    public ResetStatusFragment() {}




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.location_injection_fragment_layout, container, false);
        final ProgressBar deletingProgress = (ProgressBar) root.findViewById(R.id.deleting_status_progress);
        final TextView deletingStatusText = (TextView) root.findViewById(R.id.deleting_status_tv);
        final ImageView deleteCheckMark = (ImageView) root.findViewById(R.id.delete_check_mark);
        final ViewGroup resetDataGroup = (ViewGroup) root.findViewById(R.id.reset_data_vg);
        final ProgressBar resetProgress = (ProgressBar) root.findViewById(R.id.reset_progress);
        final TextView resetDataText = (TextView) root.findViewById(R.id.reset_data_tv);
        final ImageView resetCheckMark = (ImageView) root.findViewById(R.id.reset_check_mark);
        // With no arguments the Handler binds to the current thread's Looper, which is the UI
        // thread during onCreateView; both status steps share it.
        final Handler handler = new Handler();

        // The deletion step completes 2200 ms from now, and the reset step 2600 ms after that.
        handler.postDelayed(new DeletionStatusRunnable(this, deletingProgress, deleteCheckMark, deletingStatusText, resetDataGroup, handler, resetCheckMark, resetProgress, resetDataText), 2200);

        // getActivity() is cast to Main without a check, so the host must be a Main.
        if (!((Main) getActivity()).hideBanner && !((Main) getActivity()).isPackageInstalled("com.torlenex.android.polarisnavigation")) {
            // Counts 0, 2, 4 and so on show the banner; odd counts skip it.
            if ((buttonPushCount % 2) == 0) {
                // Posted on the root view; by the time it runs 1250 ms later the root has normally
                // been laid out, so getWidth() returns its real width.
                root.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // A false isAdded() here leaves the banner hidden and unlistened.
                        if (isAdded()) {
                            int containerWidth = root.getWidth();
                            int bannerHeight;
                            final ImageView polarisBanner = (ImageView) root.findViewById(R.id.polaris_banner);
                            // Counts 4, 8, 12 and so on swap the image; 0, 2, 6, 10 and so on keep
                            // the layout's default image.
                            if ((buttonPushCount % 4) == 0 && buttonPushCount != 0) {
                                polarisBanner.setImageResource(R.drawable.polaris_banner);
                            }
                            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) polarisBanner.getLayoutParams();
                            p.width = containerWidth;
                            // Keeps a 492:240 aspect ratio: a 984 px wide container gives a 480 px
                            // tall banner, with integer division truncating any fraction.
                            bannerHeight = containerWidth * 240 / 492;
                            p.height = bannerHeight;
                            polarisBanner.setLayoutParams(p);
                            polarisBanner.setVisibility(View.VISIBLE);
                            // Starts one full banner height below its final place (y delta 1.0 of
                            // its own size) and slides up to 0.
                            TranslateAnimation slideUpBanner = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                            // fillAfter keeps the banner at its end position once the animation
                            // finishes.
                            slideUpBanner.setFillAfter(true);
                            slideUpBanner.setDuration(1000);
                            polarisBanner.startAnimation(slideUpBanner);
                            polarisBanner.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the listing URL for the same package name checked
                                    // above, then notifies the host.
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=com.torlenex.android.polarisnavigation"));
                                    startActivity(intent);
                                    listener.onBannerClicked();
                                }
                            });
                        }
                    }
                }, 1250);
            }
            else isAdded();
        }
        else {
            if (!((Main) getActivity()).hideBanner)  isAdded();
        }
        return root;
    }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept as the banner listener used by the click handler.
        listener = (Main) context;
    }
}
