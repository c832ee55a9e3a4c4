/*
 * Lists the users who visited the signed-in user's profile, paged 20 at a time through
 * api.loadGuests into a LoadingListFragment. onPostCreate wires the fragment, reads the session's
 * count of new guests into visibleLimit and starts the list. onLoadMore then flags that many
 * leading entries so their rows show the new label. An unpaid service ends the list with no items
 * instead of reporting an error, and tapping a row opens the guest's profile.
 */
package com.zennerel.dating;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import api.ErrorCode;
import api.Request;
import api.Response;
import app.attrs.ActionClickListener;
import api.model.UserProfile;
import app.response.GuestsResponse;
import app.response.GuestsResponse.GuestEntry;
import util.ViewFinder;

public class GuestsActivity extends BaseActivity implements AdapterView.OnItemClickListener, LoadingListFragment.Listener {
    private LoadingListFragment listFragment;
    /**
     * Number of leading entries to flag as new, read from the session once in onPostCreate; zero
     * or less flags none.
     */
    private int visibleLimit;

    public static void start(final Context context) {
        BaseActivity.startActivityClass(context, GuestsActivity.class);
    }

    @Override
    public void onLoadMore(LoadingListFragment fragment, final int offset) {
        // Converts the offset into a 1-based page of 20: offset 0 is page 1 and offset 20 is page
        // 2.
        final int pageNum = offset / 20 + 1;
        api.loadGuests(pageNum, 20, new ActivityCallback(this) {
            @Override
            protected void onFailure(Request request, Response response) {
                final ErrorCode errorCode = ErrorCode.fromCode(response.getCode());
                // SERVICE_NOT_PAID adds an empty page with total 0, so the list ends with no
                // items; every other error takes the default failure handling.
                if (errorCode == ErrorCode.SERVICE_NOT_PAID) {
                    listFragment.addPage(0, null);
                } else {
                    super.onFailure(request, response);
                }
            }

            @Override
            public void onSuccess(Request request, Response response) {
                final GuestsResponse listResponse =
                        (GuestsResponse) response;
                final int totalCount = listResponse.getTotal();
                final List<GuestEntry> items = listResponse.getItems();
                // Flags entries until visibleLimit items in total are covered, counting items the
                // fragment already holds. Example: with visibleLimit 25, all 20 entries of the
                // first page are flagged, since the count is 0. On the second page the count is
                // 20, so only the first 5 are flagged. Once the limit is reached the bound is zero
                // or below, and later pages flag none.
                if (visibleLimit > 0) {
                    final int numVisibleThisPage = fragment.getItemCount();
                    for (int i = 0; i < visibleLimit - numVisibleThisPage && i < items.size(); ++i) {
                        final GuestEntry guest = items.get(i);
                        guest.setViewed(true);
                    }
                }
                fragment.addPage(totalCount, items);
            }
        });
    }

    // *************** Activity ***************

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guests_activity);
    }

    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        final Adapter adapter = parent.getAdapter();
        final Object item = adapter.getItem(position);
        // Rows that are not GuestEntry objects are ignored.
        if (item instanceof GuestEntry) {
            final GuestEntry guestEntry = (GuestEntry) item;
            final UserProfile userProfile = guestEntry.getGuestUser();
            AppUtils.openProfile(this, userProfile);
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment listFragment = fragmentManager.findFragmentById(R.id.list_fragment);
        if (listFragment instanceof LoadingListFragment) {
            this.listFragment = (LoadingListFragment) listFragment;
            this.listFragment.setItemClickListener(this);
            final View view = this.listFragment.getView();
            final TextView emptyText = ViewFinder.findView(view, R.id.empty_text);
            emptyText.setText(R.string.empty_visitors);
            final Button emptyButton = ViewFinder.findView(view, R.id.empty_btn);
            emptyButton.setOnClickListener(new ActionClickListener(busy) {
                        @Override
                        public void onGuardedClick(final View view) {
                            FlirtsActivity.start(GuestsActivity.this, false);
                        }
                    }
            );
            // visibleLimit is assigned before setup, so it is already in place for any page loaded
            // afterwards.
            visibleLimit = session.getGuestsNew();
            final ArrayList<Object> items = new ArrayList<>();
            this.listFragment.setup(this, items,
                    R.layout.guest_list_item, R.layout.loading);
        }
    }
}
