/*
 * Runs 2200 ms after ResetStatusFragment builds its view. It replaces the deletion row's spinner
 * with a check mark and a "deleted" message, reveals the reset row, and schedules a
 * ResetStatusRunnable 2600 ms later on the same Handler. It holds every view that both steps
 * touch, so the follow-up runnable reads them through this object's fields instead of taking them
 * itself.
 */
package com.torlenex.gpsreset;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class DeletionStatusRunnable implements Runnable {

    /**
     * Used in this step and in ResetStatusRunnable, both for the isAdded() check and for string
     * lookup.
     */
    final ResetStatusFragment fragment;
    final ProgressBar deletingProgress;
    final ImageView deleteCheckMark;
    final TextView deletingStatusText;
    final ViewGroup resetDataGroup;
    /**
     * The same Handler that posted this runnable, so both steps run on its thread.
     */
    final Handler handler;
    final ImageView resetCheckMark;
    final ProgressBar resetProgress;
    final TextView resetDataText;

    DeletionStatusRunnable(ResetStatusFragment fragment, ProgressBar deletingProgress, ImageView deleteCheckMark, TextView deletingStatusText, ViewGroup resetDataGroup, Handler handler, ImageView resetCheckMark, ProgressBar resetProgress, TextView resetDataText) {
        this.fragment = fragment;
        this.deletingProgress = deletingProgress;
        this.deleteCheckMark = deleteCheckMark;
        this.deletingStatusText = deletingStatusText;
        this.resetDataGroup = resetDataGroup;
        this.handler = handler;
        this.resetCheckMark = resetCheckMark;
        this.resetProgress = resetProgress;
        this.resetDataText = resetDataText;
    }

    @Override
    public void run() {
        // Every view update and the follow-up post depend on fragment.isAdded(); when it is false, the
        // chain ends here.
        if (fragment.isAdded()) {
            deletingProgress.setVisibility(View.GONE);
            deleteCheckMark.setVisibility(View.VISIBLE);
            deletingStatusText.setText(fragment.getString(R.string.a_gps_data_deleted));
            resetDataGroup.setVisibility(View.VISIBLE);
            // Passes this object along so ResetStatusRunnable can reach the fragment and the
            // reset-row views; the reset row finishes about 4.8 s after the view was built.
            handler.postDelayed(new ResetStatusRunnable(this), 2600);
        }
    }
}
