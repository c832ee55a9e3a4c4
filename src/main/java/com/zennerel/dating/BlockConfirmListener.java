/*
 * Sends a block or unblock request, chosen by the user's state at the moment yes is pressed, then
 * flips that state locally and relabels the fragment's button.
 */
package com.zennerel.dating;

import android.content.DialogInterface;

class BlockConfirmListener implements DialogInterface.OnClickListener {
    final BlockClickListener clickListener;

    BlockConfirmListener(BlockClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (clickListener.fragment.user.isBlocked()) {
            clickListener.activity.api.unblockUser(clickListener.fragment.user.getContactId(), new ActivityCallback(clickListener.activity));
        } else {
            clickListener.activity.api.blockUser(clickListener.fragment.user.getContactId(), new ActivityCallback(clickListener.activity));
        }

        // The toggle comes after the request is chosen and does not wait for the ActivityCallback.
        // So for a blocked user, unblockUser is sent and the button then shows the block label.
        clickListener.fragment.user.toggleBlackList();
        clickListener.fragment.setBlockLabel(clickListener.fragment.user.isBlocked());
    }
}
