/*
 * Adds a "new" label to the contact list row, shown when the profile is verified and hidden
 * otherwise. It reuses all of UserListItem's binding and finds one extra view after the parent's
 * findViews.
 */
package com.zennerel.dating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import api.model.UserProfile;
import util.ViewFinder;

public class UserNewListItem extends UserListItem {

    private View newLabel;

    public UserNewListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserNewListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void findViews() {
        // The parent's views must be found first, because super.bindProfile uses them.
        super.findViews();
        newLabel = ViewFinder.find(this, R.id.new_label);
    }

    @Override
    public void bind(Object data, int position) {
    	bindProfile((UserProfile) data, position);
    }

    @Override
    public void bindProfile(UserProfile user, int position) {
        super.bindProfile(user, position);

        // INVISIBLE keeps the label's space, so the row layout stays the same either way.
        if (user.isVerified()) {
            newLabel.setVisibility(View.VISIBLE);
        } else {
            newLabel.setVisibility(View.INVISIBLE);
        }
    }

}
