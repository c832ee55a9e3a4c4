/*
 * Calls reenable() on the BlockClickListener that opened the dialog whenever the confirmation
 * dialog closes, whether by yes, no or cancel.
 */
package com.zennerel.dating;

import android.content.DialogInterface;

class BlockDismissListener implements DialogInterface.OnDismissListener {
    final BlockClickListener clickListener;

    BlockDismissListener(BlockClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        clickListener.reenable();
    }
}
