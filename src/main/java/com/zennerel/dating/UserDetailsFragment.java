/*
 * Shows a contact's profile details: avatar, status, follower, liker and visitor counts, a gift
 * strip, and gift, block and complain buttons. newInstance parks the profile in app state and
 * keeps only its contact id in the fragment arguments. onCreateView looks the profile up again,
 * and onProfileLoaded replaces it and rebinds when a view exists. Every clickable control passes
 * the one shared pendingClick flag to its ActionClickListener, and onResume sets that flag back to
 * false.
 */
package com.zennerel.dating;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import api.model.GiftMessage;
import api.model.UserProfile;
import args.LongArgKey;
import app.attrs.ActionClickListener;
import app.attrs.ProfileListener;
import util.ViewFinder;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UserDetailsFragment extends Fragment implements ProfileListener {
    /**
     * Package-visible so the block and report listeners can read and toggle this profile.
     */
    UserProfile user;

    private AtomicBoolean pendingClick = new AtomicBoolean(false);

    private ImageView avatarView;
    private TextView followersView;
    private TextView likersView;
    private TextView visitorsView;
    private TextView statusView;
    private ViewGroup giftsGrid;
    private Button blockButton;

    /**
     * Holds only the contact id; the profile itself is fetched from app state by this id.
     */
    private static final LongArgKey contactIdArgKey = new LongArgKey("contactId");

    public UserDetailsFragment() {
        super();

        // An empty Bundle is set here so saveContactId can write to getArguments() right after
        // construction.
        setArguments(new Bundle());
    }

    private void addGiftView(ViewGroup parent, final GiftMessage gift) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        ImageView giftView = (ImageView)inflater.inflate(R.layout.simple_gift_item, parent, false);
        AppUtils.loadImage(giftView, gift.getImageThumbUrl());
        parent.addView(giftView);

        giftView.setOnClickListener(new ActionClickListener(pendingClick) {
            @Override
            public void onGuardedClick(View v) {
                AppUtils.openProfile(getActivity(), gift.getUser());
            }
        });
    }

    private void updateIfViewReady(UserProfile profile) {
        // A profile update that arrives while there is no view only updates the field, and
        // onResume binds it later.
        if (getView() == null) return;

        bindUser(profile);
    }

    private void addGiftViews(ViewGroup parent, final UserProfile profile) {
        int totalGifts = profile.getGiftsCount();
        final List<GiftMessage> gifts = profile.getGifts();

        // Nothing is drawn when the profile carries no gift list, even if its gift count is
        // positive.
        if ((gifts == null) || (gifts.size() == 0)) return;

        // Up to five thumbnails are shown, plus either a sixth thumbnail or a count tile.
        final int maxGifts = 5;

        for (int i = 0; (i < gifts.size()) && (i < maxGifts); i++) {
            addGiftView(parent, gifts.get(i));
        }

        // diff is totalGifts minus six. With 8 gifts, diff is 2 and a "+3" tile stands for the
        // three not shown. With exactly 6, diff is 0 and the sixth gift is shown itself if it was
        // loaded. With 5 or fewer, nothing is added.
        int diff = totalGifts - maxGifts - 1;

        if (diff > 0) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            TextView countView = (TextView)inflater.inflate(R.layout.blue_count_item, parent, false);
            countView.setText("+" + (diff + 1));
            parent.addView(countView);

            // The tile opens the full gift list for this profile.
            countView.setOnClickListener(new ActionClickListener(pendingClick) {
                @Override
                public void onGuardedClick(View v) {
                    ViewGiftsActivity.start(UserDetailsFragment.this.getActivity(), profile);
                }
            });
        } else if (diff == 0 && gifts.size() == maxGifts + 1) {
            addGiftView(parent, gifts.get(maxGifts));
        }
    }

    public static UserDetailsFragment newInstance(UserProfile profile) {
        // The profile is put in app state first so that onCreateView can find it again by contact
        // id.
        App.getInstance().getAppState().putContact(profile);

        UserDetailsFragment fragment = new UserDetailsFragment();
        fragment.saveContactId(profile);

        return fragment;
    }

    /**
     * Shows the action the button will perform: unblock for a blocked user, block otherwise.
     */
    final void setBlockLabel(boolean blocked) {
        if (blocked) {
            blockButton.setText(R.string.unblock_lbl);
        } else {
            blockButton.setText(R.string.block_lbl);
        }
    }

    private void bindUser(UserProfile profile) {
        profile.getGender().applyPlaceholder(avatarView);
        AppUtils.loadImage(avatarView, profile.getAvatarUrl());

        String status = profile.getStatus();

        if (!TextUtils.isEmpty(status)) {
            statusView.setText(status);
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
        }

        if (profile.getGiftsCount() > 0) {
            // Old gift views are cleared first, because bindUser runs on every resume and profile
            // update and would otherwise stack duplicates.
            giftsGrid.removeAllViews();
            addGiftViews(giftsGrid, profile);
            giftsGrid.setVisibility(View.VISIBLE);
        } else {
            giftsGrid.setVisibility(View.GONE);
        }

        followersView.setText(Integer.toString(profile.getFavsMeCount()));
        likersView.setText(Integer.toString(profile.getLikersCount()));
        visitorsView.setText(Integer.toString(profile.getGuestsCount()));
    }

    @Override
    public void onProfileLoaded(UserProfile profile) {
        // The field is replaced even without a view, so the next onResume binds the new profile.
        this.user = profile;
        updateIfViewReady(profile);
    }

    public void saveContactId(UserProfile profile) {
        contactIdArgKey.put(getArguments(), profile.getContactId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_details_fragment, container, false);

        // Relies on newInstance having stored the profile under this id.
        long contactId = contactIdArgKey.get(getArguments());
        user = App.getInstance().getAppState().getContact(contactId);

        avatarView = ViewFinder.find(view, R.id.avatar);
        followersView = ViewFinder.find(view, R.id.num_followers);
        likersView = ViewFinder.find(view, R.id.num_likers);
        visitorsView = ViewFinder.find(view, R.id.num_visitors);
        statusView = ViewFinder.find(view, R.id.status);

        // The status is bound here and again by bindUser in onResume.
        String status = user.getStatus();

        if (!TextUtils.isEmpty(status)) {
            statusView.setText(status);
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
        }

        giftsGrid = ViewFinder.find(view, R.id.gifts_grid);

        Button giftBtn = ViewFinder.find(view, R.id.gift_btn);
        giftBtn.setOnClickListener(new ActionClickListener(pendingClick) {
            @Override
            public void onGuardedClick(View v) {
                ((UserActivity)getActivity()).showTab(UserActivity.Screen.GIVE_GIFT);
            }
        });

        BaseActivity activity = (BaseActivity)getActivity();

        blockButton = ViewFinder.find(view, R.id.block);
        // The block and complain listeners get this fragment and the activity, and they share
        // pendingClick with the other controls.
        blockButton.setOnClickListener(new BlockClickListener(this, pendingClick, activity));

        // The initial label comes from the stored profile; BlockConfirmListener updates it after
        // each toggle.
        setBlockLabel(user.isBlocked());

        Button complainBtn = ViewFinder.find(view, R.id.complain);
        complainBtn.setOnClickListener(new ReportClickListener(this, pendingClick, activity));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds the whole profile on every resume, once the views exist.
        bindUser(this.user);

        // Clears the shared click flag so controls respond again after returning, for example from
        // the gift list opened by the tile.
        pendingClick.set(false);
    }
}
