/*
 * Asks for confirmation before blocking or unblocking the user shown by a UserDetailsFragment, and
 * picks the title and message from that user's current blocked state. A yes press goes to
 * BlockConfirmListener. However the dialog closes, BlockDismissListener runs and calls reenable()
 * on this listener.
 */
package com.zennerel.dating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import app.attrs.ActionClickListener;

import java.util.concurrent.atomic.AtomicBoolean;

class BlockClickListener extends ActionClickListener {
    final UserDetailsFragment fragment;
    final BaseActivity activity;

    BlockClickListener(UserDetailsFragment fragment, AtomicBoolean pendingClick, BaseActivity activity) {
        super(pendingClick);

        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onGuardedClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (!fragment.user.isBlocked()) {
            builder.setTitle(R.string.block_lbl);
            builder.setMessage(R.string.block_msg);
        } else {
            builder.setTitle(R.string.unblock_lbl);
            builder.setMessage(R.string.unblock_msg);
        }

        // The confirm listener receives this instance so it can reach the fragment's user and the
        // activity's api. The no button has no listener, so it only closes the dialog.
        builder.setPositiveButton(R.string.yes, new BlockConfirmListener(this));
        builder.setNegativeButton(R.string.no, null);

        Dialog dialog = builder.create();
        dialog.setOnDismissListener(new BlockDismissListener(this));
        dialog.show();
    }
}
