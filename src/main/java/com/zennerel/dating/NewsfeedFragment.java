/*
 * Shows a paged list of buzz events, optionally limited to photos, and may mix ads into the list.
 * onCreateView reads the photos-only argument, attaches an empty BuzzListAdapter and sets up
 * clicks and the time view. The adapter then calls onLoadMore, which fetches pages of 20 and adds
 * them with a total that tells the adapter whether more rows remain.
 */
package com.zennerel.dating;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import androidx.fragment.app.Fragment;

import com.zennerel.dating.list.LoadingListLayout;
import com.zennerel.dating.widgets.TimeView;

import api.Request;
import api.Response;
import args.BooleanArgument;
import util.ViewFinder;
import app.attrs.BuzzListAdapter;
import app.attrs.SessionManager;
import api.model.BuzzEvent;
import api.model.UserProfile;
import adapters.ArrayAdapterBase;
import app.response.BuzzListResponse;

import java.util.ArrayList;
import java.util.List;

public class NewsfeedFragment extends Fragment implements ArrayAdapterBase.AdapterHost {

    /**
     * Stored in the arguments Bundle so that the flag is still there when the fragment is
     * recreated.
     */
    private static final BooleanArgument ONLY_PHOTOS_ARG = new BooleanArgument("onlyPhotos");

    private boolean onlyPhotos;
    private BuzzListAdapter adapter;

    public NewsfeedFragment() {
        setArguments(new Bundle());
    }

    public static NewsfeedFragment newInstance(boolean onlyPhotos) {
        NewsfeedFragment f = new NewsfeedFragment();
        f.setOnlyPhotos(onlyPhotos);
        return f;
    }

    @Override
    public void onLoadMore(ArrayAdapterBase loader, final int from) {
        SessionManager sessionManager = App.getInstance().getSessionManager();
        final BaseActivity ctx = (BaseActivity) getActivity();
        ctx.api.loadFlirtbuzz(sessionManager.getSearchPrefs(), from, 20, onlyPhotos, new ActivityCallback(ctx) {
            @Override
            protected void onSuccess(Request request, Response response) {
                BuzzListResponse r = (BuzzListResponse) response;
                int total = adapter.getCount() + r.getCount();
                if (r.hasMore()) {
                    total = total + 20;
                }
                adapter.addPage(total, r.getItems());
            }
        });
    }

    public void setOnlyPhotos(boolean v) {
        Bundle args = getArguments();
        ONLY_PHOTOS_ARG.put(args, v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The field is set here, before the adapter exists, because onLoadMore reads it for each
        // page request.
        onlyPhotos = ONLY_PHOTOS_ARG.get(args);
        View rootView = inflater.inflate(R.layout.newsfeed_tab_fragment, parent, false);
        LoadingListLayout list = (LoadingListLayout) ViewFinder.findInView(rootView, R.id.list_group);
        TimeView when = (TimeView) ViewFinder.findInView(rootView, R.id.when);
        adapter = new BuzzListAdapter(this);
        List<BuzzEvent> initial = new ArrayList();
        adapter.attach(list, null, initial);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The list is wrapped in a HeaderViewListAdapter, so the item is read from the
                // adapter inside it.
                HeaderViewListAdapter wrapper = (HeaderViewListAdapter) parent.getAdapter();
                Object elem = wrapper.getWrappedAdapter().getItem(pos);
                // Items that are not BuzzEvents are ignored on click.
                if (elem instanceof BuzzEvent) {
                    BuzzEvent e = (BuzzEvent) elem;
                    String uri = e.getGotoLink();
                    UserProfile profile = e.getUser();
                    // A link opens only when it is present and known; in every other case the
                    // user's profile opens instead.
                    if ((uri != null) && DeepLinkHandler.isKnownLink(uri)) {
                        BaseActivity ctx = App.getInstance().getCurrentActivity();
                        DeepLinkHandler.openDeepLink(ctx, uri, profile);
                    } else {
                        Context ctx = getContext();
                        AppUtils.openProfile(ctx, profile);
                    }
                }
            }
        });
        adapter.attachTimeView(when);
        SessionManager session = App.getInstance().getSessionManager();
        // Missing user settings count as ads off. Ads are added only when both settings flags are
        // on and the user is not ad-free.
        boolean featureTariff = (session.getUserSettings() != null) && session.getUserSettings().isAdsVisible();
        boolean userTariff = session.getUser().isAdFree();
        boolean bannerTariff = (session.getUserSettings() != null) && session.getUserSettings().isNewsfeedAdsEnabled();
        if (featureTariff && bannerTariff && !userTariff) {
            adapter.setAdInterval(3, 10);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // adapter is null when onCreateView never ran.
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }
}
