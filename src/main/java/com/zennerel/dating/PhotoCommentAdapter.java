/*
 * Binds photo comments to PhotoCommentItem rows with delete and report buttons. The delete button
 * carries its entry as a tag and goes to CommentsActivity.confirmDelete. The complain button opens
 * a list of report reasons. setActivity must run before any click, since both handlers use
 * activity.
 */
package com.zennerel.dating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import api.model.GuestbookEntry;
import api.model.UserProfile;

import adapters.ArrayAdapterBase;
import adapters.ArrayAdapterBase.AdapterHost;

public class PhotoCommentAdapter extends ArrayAdapterBase implements View.OnClickListener {

    private final UserProfile photoOwner;
    private CommentsActivity activity;

    public PhotoCommentAdapter(AdapterHost holder, UserProfile photoOwner) {
        super(holder);
        this.photoOwner = photoOwner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GuestbookEntry item = (GuestbookEntry) getItem(position);
        PhotoCommentItem view;
        // A recycled row keeps the user and photo owner set when it was first inflated; only bind
        // changes per item.
        if (convertView instanceof PhotoCommentItem) {
            view = (PhotoCommentItem) convertView;

        } else {
            view = (PhotoCommentItem) inflater.inflate(R.layout.photo_comment_item, parent, false);
            view.findViews();
            view.setUser(App.getInstance().getSessionState().getUser());
            view.setPhotoOwner(photoOwner);
        }
        view.bind(item, position);

        View delete = view.getRemoveButton();
        delete.setTag(item);
        delete.setOnClickListener(this);

        // A new listener is made on each bind so the report targets the author of this row's item.
        view.getComplainButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder ab = new AlertDialog.Builder(activity);
                ab.setTitle(R.string.report_choose_title);
                ab.setItems(R.array.report_reasons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choice 0 reports nothing; later choices map one lower into
                        // reportReasons, so choice 2 sends reportReasons[1].
                        if (which > 0) {
                            activity.api.reportUser(item.getUser().getUserId(),
                                    BaseActivity.reportReasons[which - 1],
                                    new ActivityCallback(activity));
                        }
                    }
                });
                Dialog dlg = ab.create();
                dlg.setCanceledOnTouchOutside(true);
                dlg.show();
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        GuestbookEntry tag = (GuestbookEntry) v.getTag();
        activity.confirmDelete(tag);
    }

    /**
     * Inserts the new comment at the top and scrolls the list there so it is visible.
     */
    public void prependComment(GuestbookEntry comment) {
        insertAt(0, comment);
        listLayout.getListView().setSelection(0);
    }

    public void removeComment(GuestbookEntry comment) {
        removeItem(comment);
    }

    public void setActivity(CommentsActivity activity) {
        this.activity = activity;
    }
}
