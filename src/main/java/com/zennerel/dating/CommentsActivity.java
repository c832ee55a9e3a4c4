/*
 * Shows the comments on one photo of a contact, lets the user add a comment, and lets them delete
 * one after confirmation. start puts the contact into app state and sends only its id plus the
 * image in the intent, and onCreate reads both back. So the contact must be in app state before
 * the activity is created. The adapter asks for pages through onLoadMore, and the activity answers
 * by requesting them from the API and passing results to addPage. Adds and deletes change the list
 * and the image's comment count at once, without waiting for the server reply.
 */
package com.zennerel.dating;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennerel.backend.models.Image;
import api.Request;
import api.Response;
import api.model.GuestbookEntry;
import api.model.UserProfile;
import app.attrs.ActionClickListener;
import app.response.CommentsResponse;
import adapters.ArrayAdapterBase;
import com.zennerel.dating.list.LoadingListLayout;
import args.ImageArgument;
import args.LongArgKey;
import util.ViewFinder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists, posts and deletes comments on one image of one user. Pages are requested through onLoadMore
 * as the adapter host.
 */
public class CommentsActivity extends BaseActivity implements ArrayAdapterBase.AdapterHost, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    public static void start(Context context, UserProfile user, Image image) {
        // Only the id travels in the intent, so the contact object is kept in app state for
        // onCreate to look up again by that id.
        App.getInstance().getAppState().putContact(user);
        Intent intent = new Intent(context, CommentsActivity.class);
        USER_ID_ARG.put(intent, user.getUserId());
        IMAGE_ARG.put(intent, image);
        context.startActivity(intent);
    }

    private static final LongArgKey USER_ID_ARG = new LongArgKey("contactId");

    private static final ImageArgument IMAGE_ARG = new ImageArgument("photo");

    private PhotoCommentAdapter commentAdapter;
    private UserProfile user;
    private Image image;
    private EditText commentInput;
    private ImageButton sendButton;

    private void addComment(GuestbookEntry comment) {
        ActivityCallback callback = new ActivityCallback(this) {

            @Override
            protected void onSuccess(Request request, Response response) {
                // The comment was already prepended locally before the request was sent, so
                // success only triggers a redraw of the list.
                commentAdapter.notifyDataSetChanged();
            }
        };
        api.addPhotoComment(user.getUserId(), image.getId(), comment, callback);
    }

    private void deleteComment(long id) {
        // The callback has no success hook because confirmDelete has already removed the row and
        // lowered the count.
        ActivityCallback callback = new ActivityCallback(this);
        api.removePhotoComment(user.getUserId(), image.getId(), id, callback);
    }

    @Override
    public void onLoadMore(ArrayAdapterBase adapter, int offset) {
        // With comments disabled, no request is made. An empty page with total 0 is added, so the
        // adapter still gets an answer for its request.
        if (image.isCommentsDisabled()) {
            commentAdapter.addPage(0, Collections.<GuestbookEntry>emptyList());
            return;
        }
        ActivityCallback callback = new ActivityCallback(this) {

            @Override
            protected void onSuccess(Request request, Response response) {
                // The cast relies on loadPhotoComments answering with a CommentsResponse; any
                // other type would throw ClassCastException here.
                CommentsResponse commentsResponse = (CommentsResponse)response;
                commentAdapter.addPage(commentsResponse.getTotal(), commentsResponse.getItems());
            }
        };
        // offset comes from the adapter and selects where the requested page starts.
        api.loadPhotoComments(user.getUserId(), image.getId(), offset, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comments_activity);

        long userId = USER_ID_ARG.get(getIntent());
        user = appState.getContact(userId);

        image = IMAGE_ARG.get(getIntent());

        commentInput = ViewFinder.find(this, R.id.comment);

        commentInput.setOnEditorActionListener(this);

        sendButton = ViewFinder.find(this, R.id.send_btn);
        sendButton.setOnClickListener(new ActionClickListener(busy) {

            @Override
            public void onGuardedClick(View view) {
                // A restricted account sends nothing. It sees the contact's popup instead, and the
                // busy guard is released so the button works again.
                if (isRestricted()) {
                    // hide keyboard before showing the popup
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                    showUserPopup(user);
                    reenable();
                    return;
                }

                // Text is trimmed before the length check, so input of only spaces posts nothing,
                // but the field is still cleared below.
                String commentText = commentInput.getText().toString().trim();
                if (commentText.length() > 0) {
                    GuestbookEntry comment = new GuestbookEntry(session.getCurrentUser(), commentText);
                    addComment(comment);

                    // The new entry is shown at the top right away, and the image's count rises by
                    // one, while the request is still in flight.
                    commentAdapter.prependComment(comment);

                    image.changeCommentCount(1);
                }

                commentInput.setText("");
                reenable();
            }
        });

        LoadingListLayout listGroup = ViewFinder.find(this, R.id.list_group);
        commentAdapter = new PhotoCommentAdapter(this, user);
        // Starts with an empty list; rows arrive later through onLoadMore.
        commentAdapter.attach(listGroup, null, new ArrayList<GuestbookEntry>());
        commentAdapter.setAdapterHost(this);
        commentAdapter.setOnItemClickListener(this);
        commentAdapter.setActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This is a reference comparison: the photo menu appears only if the contact from app
        // state is the very same object as the session's current user, not merely an equal one.
        boolean isOwn = session.getCurrentUser() == user;
        if (isOwn) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.photo_menu, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        commentAdapter.release();
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            // The keyboard's send action goes through the button's click listener, so the same
            // busy guard, restriction check and trimming apply.
            sendButton.performClick();
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions from the list count any header rows, so the item is read through the wrapping
        // HeaderViewListAdapter rather than the comment adapter. Rows with no item are skipped.
        HeaderViewListAdapter listAdapter = (HeaderViewListAdapter)adapterView.getAdapter();
        GuestbookEntry item = (GuestbookEntry)listAdapter.getItem(position);
        if (item != null)
            AppUtils.openProfile(this, item.getUser());
    }

    /**
     * On yes, the row is removed and the count is lowered by one locally, and only then is the
     * server request sent with the entry's id. No closes the dialog without changes.
     */
    public void confirmDelete(final GuestbookEntry entry) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.remove_comment);
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                commentAdapter.removeComment(entry);

                image.changeCommentCount(-1);

                deleteComment(entry.getId());
            }
        });
        dialog.setNegativeButton(R.string.no, null);
        dialog.show();
    }
}
