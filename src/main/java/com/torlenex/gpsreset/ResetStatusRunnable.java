/*
 * Last step of the status sequence, posted by DeletionStatusRunnable. It replaces the reset row's
 * spinner with a check mark and a success message, reaching the fragment and the views through
 * that runnable's fields.
 */
package com.torlenex.gpsreset;

import android.view.View;

class ResetStatusRunnable implements Runnable {

    final DeletionStatusRunnable deletionStatusRunnable;

    ResetStatusRunnable(DeletionStatusRunnable deletionStatusRunnable) {
        this.deletionStatusRunnable = deletionStatusRunnable;
    }

    @Override
    public void run() {
        // Checks fragment.isAdded() again, because this runs 2.6 s after the previous check.
        if (deletionStatusRunnable.fragment.isAdded()) {
            deletionStatusRunnable.resetCheckMark.setVisibility(View.VISIBLE);
            deletionStatusRunnable.resetProgress.setVisibility(View.GONE);
            deletionStatusRunnable.resetDataText.setText(deletionStatusRunnable.fragment.getString(R.string.gps_reset_successful));
        }
    }
}
