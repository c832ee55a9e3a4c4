/*
 * Feeds a LoadingListFragment page by page. The fragment asks onLoadMore for an offset, the
 * activity turns it into a page request of 20, and it hands the users back with addPage. newLimit
 * is read from the session in onPostCreate before setup and decides how many leading rows, counted
 * across pages, get setVerified(true). onPostCreate also wires the fragment's item clicks and its
 * empty-state text and button.
 */
package com.zennerel.dating;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import api.ErrorCode;
import api.Request;
import api.Response;
import api.model.UserProfile;
import app.attrs.ActionClickListener;
import app.response.LikersResponse;
import util.ViewFinder;

/**
 * Lists the users who like me in pages of 20; the first ones, as many as the session's new likers,
 * are marked new. Without the VIEW_LIKERS right the server answers SERVICE_NOT_PAID and the list
 * stays empty.
 */
public class LikersActivity extends BaseActivity implements AdapterView.OnItemClickListener, LoadingListFragment.Listener {
    /**
     * How many rows from the top of the whole list to flag; set in onPostCreate.
     */
    private int newLimit;

    public static void start(final Context context) {
        startActivityClass(context, LikersActivity.class);
    }

    @Override
    public void onLoadMore(final LoadingListFragment fragment, final int offset) {
        // Offset 0 gives page 1 and offset 40 gives page 3. An offset between multiples of 20
        // rounds down, so 25 still asks for page 2.
        api.loadLikers(offset / 20 + 1, 20, new ActivityCallback(this) {
            @Override
            protected void onFailure(Request request, Response response) {
                if (ErrorCode.fromCode(response.getCode()) == ErrorCode.SERVICE_NOT_PAID) {
                    // Adds a total of 0 with no users in place of the default failure handling.
                    fragment.addPage(0, null);
                } else {
                    // Any other error goes to ActivityCallback's default handling.
                    super.onFailure(request, response);
                }
            }

            @Override
            protected void onSuccess(Request request, Response response) {
                final LikersResponse likers = (LikersResponse) response;
                final List users = likers.getItems();
                // getItemCount does not yet include this page. With newLimit 25, the first page
                // flags 20 users, and the second, at count 20, flags 5.
                for (int i = 0; i < newLimit - fragment.getItemCount() && i < users.size(); ++i) {
                    ((UserProfile) users.get(i)).setVerified(true);
                }
                fragment.addPage(likers.getTotal(), users);
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.likers_activity);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Rows that aren't a UserProfile are ignored.
        final Object item = parent.getAdapter().getItem(position);
        if (item instanceof UserProfile) {
            AppUtils.openProfile(this, (UserProfile) item);
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Looked up here, after onCreate has set the layout that holds the fragment.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        // Without that fragment nothing is wired and newLimit stays 0.
        if (fragment instanceof LoadingListFragment) {
            final LoadingListFragment listFragment = (LoadingListFragment) fragment;
            listFragment.setItemClickListener(this);
            final View view = listFragment.getView();
            final TextView emptyText = ViewFinder.findView(view, R.id.empty_text);
            emptyText.setText(R.string.empty_likers);
            final Button emptyButton = ViewFinder.findView(view, R.id.empty_btn);
            // Shares the screen's busy guard, which onResume clears when the user returns.
            emptyButton.setOnClickListener(new ActionClickListener(busy) {
                @Override
                public void onGuardedClick(final View v) {
                    FlirtsActivity.start(LikersActivity.this, false);
                }
            });
            // Read before setup, so any load that setup starts already sees it.
            newLimit = session.getLikersNew();
            // Starts with an empty list, plus the row layout and the loading layout the fragment
            // uses.
            listFragment.setup(this, new ArrayList<UserProfile>(), R.layout.user_new_list_item, R.layout.loading);
        }
    }
}
