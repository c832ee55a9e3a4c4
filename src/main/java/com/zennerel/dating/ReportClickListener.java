/*
 * Opens a list of report reasons when the complain button on a user's details screen is tapped.
 * Picking a reason goes to ReportReasonListener. Any close, including a tap outside, runs
 * ReportDismissListener, which calls reenable() on this listener.
 */
package com.zennerel.dating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import app.attrs.ActionClickListener;

import java.util.concurrent.atomic.AtomicBoolean;

class ReportClickListener extends ActionClickListener {
    final UserDetailsFragment fragment;
    final BaseActivity activity;

    ReportClickListener(UserDetailsFragment fragment, AtomicBoolean pendingClick, BaseActivity activity) {
        super(pendingClick);

        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onGuardedClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.report_choose_title);
        builder.setItems(R.array.report_reasons, new ReportReasonListener(this));

        Dialog dialog = builder.create();
        // A tap outside closes the list without sending a report.
        dialog.setCanceledOnTouchOutside(true);

        dialog.setOnDismissListener(new ReportDismissListener(this));
        dialog.show();
    }
}
