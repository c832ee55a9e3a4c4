/*
 * Builds a server-driven popup dialog from a PopupData passed through the fragment arguments. The
 * popup's type flags pick a custom layout, and a plain AlertDialog is the fallback. One
 * PopupButtonListener per dialog handles yes clicks, the no button and dismissal, while each
 * offerwall row gets its own listener bound to its action. A yes action confirms the popup to the
 * server when it has an id, then opens the chosen deep link. The dialog is handed to listeners so
 * that view-click handlers can close it themselves.
 */
package com.zennerel.dating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import args.ObjectArgKey;
import app.attrs.BaseDialogFragment;
import api.model.PopupData;
import api.model.PopupData.PopupAction;
import api.model.UserProfile;
import util.ViewFinder;

public class MessageDialogFragment extends BaseDialogFragment {
    /**
     * Single argument key under which show() stores the PopupData and onCreateDialog() reads it
     * back.
     */
    private static final ObjectArgKey popupArgKey = new ObjectArgKey("message");

    /**
     * The data travels in the arguments Bundle, which is the only place onCreateDialog reads it
     * from.
     */
    public static void show(FragmentActivity activity, PopupData data) {
        MessageDialogFragment fragment = new MessageDialogFragment();

        Bundle args = new Bundle();
        popupArgKey.put(args, data);
        fragment.setArguments(args);

        fragment.show(activity.getSupportFragmentManager(), "popupMessageDialog");
    }

    /**
     * Acts as dialog button listener, dismiss listener and plain view click listener, so every
     * layout variant can route its controls through one object.
     */
    public static class PopupButtonListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, View.OnClickListener {
        private BaseActivity activity;
        private final String userId;
        private final UserProfile user;
        private final String clickAction;
        /**
         * Set by setDialog so that view clicks, which get no DialogInterface, can still dismiss
         * the dialog.
         */
        private Dialog dialog;

        public PopupButtonListener(BaseActivity activity, PopupData data) {
            // Uses the popup's first action, which may be null; the three-argument constructor
            // handles that case.
            this(activity, data, data.getFirstAction());
        }

        public PopupButtonListener(BaseActivity activity, PopupData data, PopupAction action) {
            this.activity = activity;
            this.userId = data.getId();
            this.user = data.getUser();

            // An action's link is used only when it is non-empty. An action with link "" or a null
            // action falls back to the popup-level link.
            if (action != null && !TextUtils.isEmpty(action.getLink())) {
                this.clickAction = action.getLink();
            } else {
                this.clickAction = data.getLink();
            }
        }

        private void performAction() {
            // The server is told the popup was confirmed only when the popup has a non-empty id;
            // the deep link is opened either way.
            if (!TextUtils.isEmpty(userId)) activity.api.confirmDialog(userId, new ActivityCallback(activity));

            DeepLinkHandler.openDeepLink(activity, clickAction, this.user);
        }

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            performAction();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            //prevent memory leak
            activity = null;
        }

        @Override
        public void onClick(View v) {
            // Only the view with id yes_btn runs the action, so no_btn and other wired views just
            // close the dialog. The action runs before dismiss; outside offerwall rows this object
            // is also the dismiss listener that clears activity.
            if (v.getId() == R.id.yes_btn) performAction();

            if ((this.dialog != null) && this.dialog.isShowing()) this.dialog.dismiss();
        }
    }

    private void bindAdItem(ViewGroup container, PopupAction action) {
        // Fills one ad row with the title formatted from the action's count, the action's image,
        // and the message formatted from the action's title.
        TextView title = (TextView)container.findViewById(R.id.ad_title);
        title.setText(this.getResources().getString(R.string.ad_title_format, action.getCount()));

        ImageView icon = (ImageView)container.findViewById(R.id.ad_icon);
        AppUtils.loadImage(icon, action.getImageUrl());

        TextView message = (TextView)container.findViewById(R.id.ad_message);
        message.setText(this.getResources().getString(R.string.ad_message_format, action.getTitle()));
    }

    /**
     * Shared by the ask-rate and partner-ad layouts: the message, the yes button and the optional
     * no button all route to the one listener.
     */
    private void bindButtonDialog(Dialog dialog, PopupData data, PopupButtonListener listener) {
        listener.setDialog(dialog);

        TextView message = (TextView)dialog.findViewById(R.id.message);
        message.setText(data.getMessage());

        Button yesBtn = (Button)dialog.findViewById(R.id.yes_btn);
        yesBtn.setText(data.getYesText());
        yesBtn.setOnClickListener(listener);

        String noText = data.getNoText();

        // The no button is wired, shown and underlined only when noText is non-empty; otherwise it
        // keeps the visibility the layout gives it.
        if ((noText != null) && (noText.length() > 0)) {
            TextView noBtn = ViewFinder.find(dialog, R.id.no_btn);
            noBtn.setOnClickListener(listener);
            noBtn.setVisibility(View.VISIBLE);
            int flags = noBtn.getPaintFlags();
            flags |= Paint.UNDERLINE_TEXT_FLAG;
            noBtn.setPaintFlags(flags);
            noBtn.setText(noText);
        }

        dialog.setOnDismissListener(listener);
    }

    private void bindNoButton(Dialog dialog, PopupData data, PopupButtonListener listener) {
        // Unlike bindButtonDialog, this always wires the no button and uses the cancel string when
        // the popup gives no text.
        Button noBtn = ViewFinder.find(dialog, R.id.no_btn);

        String noText = data.getNoText();

        if (!TextUtils.isEmpty(noText)) {
            noBtn.setText(noText);
        } else {
            noBtn.setText(R.string.cancel);
        }

        noBtn.setOnClickListener(listener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;

        // The arguments come from show(), and the cast assumes the stored object is a PopupData.
        PopupData data = (PopupData)popupArgKey.get(getArguments());
        PopupButtonListener listener = new PopupButtonListener((BaseActivity)getActivity(), data);

        // Type flags are tested in this order, so the first true flag picks the layout and any
        // later flags are ignored.
        if (data.isOfferwall()) {
            dialog = createDialog(R.layout.offerwall_ads_dialog);
            listener.setDialog(dialog);

            ViewGroup parent = (ViewGroup)dialog.findViewById(R.id.content);

            // Adds one row per action. Clicking a row runs that row's action and then dismisses
            // the shared dialog.
            for (PopupAction action : data.getActions()) {
                LayoutInflater inflater = getActivity().getLayoutInflater();

                ViewGroup item = (ViewGroup)inflater.inflate(R.layout.dialog_offerwall_ad_item, parent, false);
                // Each ad item acts as the yes button for its own action
                item.setId(R.id.yes_btn);
                // Row listeners are not registered as dismiss listeners; only the shared listener
                // below clears its activity on dismiss.
                PopupButtonListener itemListener = new PopupButtonListener((BaseActivity)getActivity(), data, action);
                itemListener.setDialog(dialog);
                item.setOnClickListener(itemListener);

                bindAdItem(item, action);
                parent.addView(item);
            }

            bindNoButton(dialog, data, listener);
            dialog.setOnDismissListener(listener);
        } else if (data.isFreePointsAd()) {
            dialog = createDialog(R.layout.free_points_ad_dialog);
            listener.setDialog(dialog);

            TextView message = (TextView)dialog.findViewById(R.id.message);
            message.setText(data.getMessage());

            PopupAction action = data.getFirstAction();
            // Here yes_btn is a whole ad row bound from the first action rather than a button. Its
            // id still makes a click run the action.
            ViewGroup adItem = (ViewGroup)dialog.findViewById(R.id.yes_btn);
            bindAdItem(adItem, action);
            adItem.setOnClickListener(listener);

            bindNoButton(dialog, data, listener);
            dialog.setOnDismissListener(listener);
        } else if (data.isFreePoints()) {
            dialog = createDialog(R.layout.free_points_dialog);
            listener.setDialog(dialog);

            TextView message = (TextView)dialog.findViewById(R.id.message);
            message.setText(data.getMessage());

            Button yesBtn = (Button)dialog.findViewById(R.id.yes_btn);
            yesBtn.setText(data.getYesText());
            yesBtn.setOnClickListener(listener);

            String noText = data.getNoText();

            if ((noText != null) && (noText.length() > 0)) {
                Button noBtn = (Button)dialog.findViewById(R.id.no_btn);
                noBtn.setOnClickListener(listener);
                noBtn.setVisibility(View.VISIBLE);
                noBtn.setText(noText);
            }

            dialog.setOnDismissListener(listener);
        } else if (data.isAskRate()) {
            dialog = createDialog(R.layout.ask_rate_dialog);
            bindButtonDialog(dialog, data, listener);
        } else if (data.isAskRateReward()) {
            dialog = createDialog(R.layout.ask_rate_reward_dialog);
            bindButtonDialog(dialog, data, listener);
        } else if (data.isMeet24()) {
            dialog = createDialog(R.layout.meet24_ad_dialog);
            bindButtonDialog(dialog, data, listener);
        } else if (data.isMeet4u()) {
            dialog = createDialog(R.layout.meet4u_ad_dialog);
            bindButtonDialog(dialog, data, listener);
        } else if (data.isFastmeet()) {
            dialog = createDialog(R.layout.fastmeet_ad_dialog);
            bindButtonDialog(dialog, data, listener);
        } else if (data.isLovefeed()) {
            dialog = createDialog(R.layout.lovefeed_ad_dialog);
            bindButtonDialog(dialog, data, listener);
        } else if (data.isMeetlove()) {
            dialog = createDialog(R.layout.meetlove_ad_dialog);
            bindButtonDialog(dialog, data, listener);
        } else {
            // Fallback for any other popup: a titled AlertDialog whose positive button runs the
            // action through onClick(DialogInterface, int).
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.app_name);
            builder.setMessage(data.getMessage());

            builder.setPositiveButton(data.getYesText(), listener);
            String noText = data.getNoText();

            if ((noText != null) && (noText.length() > 0)) {
                // A negative button with a null listener just closes the dialog, so no server call
                // is made and no link is opened.
                builder.setNegativeButton(noText, null);
            }

            AlertDialog dlg = builder.create();

            dlg.setOnDismissListener(listener);

            dialog = dlg;
        }

        return dialog;
    }
}
