/*
 * Shows the signed-in user's favourite profiles as a paged list inside a LoadingListFragment.
 * Pages of 20 are fetched through api.loadFavourites and appended with addPage. onPostCreate finds
 * the fragment and wires row clicks and the empty-state view. onResume then rebuilds the list
 * whenever the shared app state asks for a refresh or the fragment has not started yet. Tapping a
 * row opens that profile, and the header button opens the who-favourited-me list or, without that
 * right, a payment dialog.
 */
package com.zennerel.dating;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import api.Request;
import api.Response;
import app.attrs.ActionClickListener;
import app.attrs.OrderType;
import api.model.UserProfile;
import app.response.FavouritesResponse;
import util.ViewFinder;

public class FavoritesActivity extends BaseActivity
        implements AdapterView.OnItemClickListener,
        LoadingListFragment.Listener {
    /**
     * Null until onPostCreate finds the fragment; onResume skips setup while it is still null.
     */
    private LoadingListFragment listFragment;
    private Button whoFavMeButton;

    public static void start(final Context context) {
        // Raising the refresh flag before launching makes onResume rebuild the list even when an
        // existing instance is brought back.
        App.getInstance().getAppState().setNeedsRefresh(true);
        BaseActivity.startActivityClass(context, FavoritesActivity.class);
    }

    @Override
    public void onLoadMore(LoadingListFragment fragment, final int offset) {
        // Converts the list offset into a 1-based page of 20: offset 0 gives page 1, offset 40
        // gives page 3.
        final int pageNum = offset / 20 + 1;
        api.loadFavourites(pageNum, 20, new ActivityCallback(this) {
            @Override
            public void onSuccess(Request request, Response response) {
                final FavouritesResponse listResponse =
                        (FavouritesResponse) response;
                final int totalCount = listResponse.getTotal();
                final List<UserProfile> users = listResponse.getItems();
                // Appends this page together with the total count reported by the server.
                listFragment.addPage(totalCount, users);
            }
        });
    }

    // ******************** Activity ********************

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_activity);

        whoFavMeButton = ViewFinder.findView(this, R.id.who_fav_me_btn);
        whoFavMeButton.setOnClickListener(new ActionClickListener(busy) {
            @Override
            public void onGuardedClick(View view) {
                final UserProfile userProfile =
                        session.getUser();
                // Opening the list needs the view-who-favourited-me right on the session user;
                // otherwise the purchase dialog for that order type is shown.
                if (userProfile.isViewWhoFavMe()) {
                    WhoFavoriteMeActivity.start(FavoritesActivity.this);
                } else {
                    PaymentsDialog.show(FavoritesActivity.this, OrderType.VIEW_FAV_ME);
                }
            }
        });
    }

    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        final Object item = parent.getAdapter().getItem(position);
        final UserProfile userProfile = (UserProfile) item;
        // Every row in this list is one of the user's favourites, so the flag is set before the
        // profile opens.
        userProfile.setMyFavourite(true);
        AppUtils.openProfile(this, userProfile);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment listFragment =
                fragmentManager.findFragmentById(R.id.list_fragment);
        // The instanceof check also skips all wiring when no fragment is found under that id.
        if (listFragment instanceof LoadingListFragment) {
            this.listFragment = (LoadingListFragment) listFragment;
            this.listFragment.setItemClickListener(this);
            final View view = this.listFragment.getView();
            final TextView emptyText =
                    ViewFinder.findView(view, R.id.empty_text);
            // The empty-state views live inside the fragment's own layout, so they are looked up
            // through getView rather than on the activity.
            emptyText.setText(R.string.empty_favorites);
            final Button emptyButton =
                    ViewFinder.findView(view, R.id.empty_btn);
            emptyButton.setOnClickListener(new ActionClickListener(busy) {
                @Override
                public void onGuardedClick(final View view) {
                    FlirtsActivity.start(FavoritesActivity.this, false);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listFragment != null &&
                (appState.needsRefresh() || !listFragment.isStarted())) {
            final ArrayList<Object> items = new ArrayList<Object>();
            listFragment.setup(this, items, R.layout.user_list_item,
                    R.layout.loading);
            appState.setNeedsRefresh(false);
        }
    }
}
