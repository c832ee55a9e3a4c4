/*
 * Shows a dialog that carries a chat message. Pressing its send button passes the text to the open
 * chat fragment, closes the dialog and records in App that a message was sent. The message is kept
 * in the fragment arguments rather than in a field, and each showing places the dialog at one of
 * three vertical positions.
 */
package com.zennerel.dating;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import args.StringArgument;
import app.attrs.ActionClickListener;
import app.attrs.BaseDialogFragment;
import util.ViewFinder;

import java.util.Random;

public class MessageWarnDialog extends BaseDialogFragment {

    private static final StringArgument MESSAGE_ARG = new StringArgument("message");
    /**
     * Gravity.CENTER_HORIZONTAL is OR-ed into the entry picked from this array, so the dialog
     * stays horizontally centered.
     */
    private static final int[] GRAVITIES = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};

    private final Random random = new Random(System.currentTimeMillis());

    public MessageWarnDialog() {
        // An empty Bundle is set here so that setMessage can write into the arguments before show
        // is called.
        setArguments(new Bundle());
    }

    public static void show(FragmentActivity context, String message) {
        MessageWarnDialog dlg = new MessageWarnDialog();
        dlg.setMessage(message);
        dlg.show(context.getSupportFragmentManager(), "messageWarn");
    }

    public void setMessage(String message) {
        MESSAGE_ARG.put(getArguments(), message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Dialog dialog = new Dialog(activity, R.style.Theme_SimpleDialog);
        dialog.setContentView(R.layout.message_warning_dialog);

        Bundle args = getArguments();
        final String message = MESSAGE_ARG.get(args);
        Button btn = (Button) ViewFinder.findInDialog(dialog, R.id.send_btn);
        btn.setOnClickListener(new ActionClickListener(clickLock) {
            @Override
            public void onGuardedClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // The chat fragment is found by the CHAT screen's name used as a tag. If it is
                // absent the text is not sent, but the dialog still closes and the sent flag is
                // still set.
                Fragment f = fm.findFragmentByTag(UserActivity.Screen.CHAT.name());
                if (f instanceof ChatFragment) {
                    ChatFragment c = (ChatFragment) f;
                    c.sendText(message);
                }
                MessageWarnDialog.this.dismiss();
                App.getInstance().setChatMsgSent(true);
            }
        });

        // centered horizontally at a random vertical position
        if (dialog.getWindow().getAttributes() != null) {
            int gravity = Gravity.CENTER_HORIZONTAL;
            // For example, nextInt(3) returning 2 gives CENTER_HORIZONTAL | BOTTOM.
            gravity |= GRAVITIES[random.nextInt(GRAVITIES.length)];
            dialog.getWindow().getAttributes().gravity = gravity;
        }

        return dialog;
    }
}
