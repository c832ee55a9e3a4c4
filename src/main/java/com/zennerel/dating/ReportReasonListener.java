/*
 * Sends a user report for the reason picked in the list.
 */
package com.zennerel.dating;

import android.content.DialogInterface;

class ReportReasonListener implements DialogInterface.OnClickListener {
    final ReportClickListener clickListener;

    ReportReasonListener(ReportClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item 0 sends nothing; item n maps to BaseActivity.reportReasons[n - 1], so picking item
        // 2 sends reportReasons[1].
        if (which > 0) {
            clickListener.activity.api.reportUser(clickListener.fragment.user.getContactId(), BaseActivity.reportReasons[which - 1], new ActivityCallback(clickListener.activity));
        }
    }
}
