/*
 * Calls reenable() on the ReportClickListener that opened the list whenever the reason list
 * closes, with or without a choice.
 */
package com.zennerel.dating;

import android.content.DialogInterface;

class ReportDismissListener implements DialogInterface.OnDismissListener {
    final ReportClickListener clickListener;

    ReportDismissListener(ReportClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        clickListener.reenable();
    }
}
