package com.zennerel.dating;

import android.content.Context;
import android.util.AttributeSet;

import api.model.DatedUser;

/**
 * Row of the who-wants-a-date list (like_user_list_item): its items are the dated likes the
 * server sends, each holding the user the row shows.
 */
public class LikeUserListItem extends UserListItem {

    public LikeUserListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LikeUserListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind(Object data, int position) {
        bindProfile(((DatedUser) data).getUser(), position);
    }

}
