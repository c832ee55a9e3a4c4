/*
 * Shows a contact's gifts in a paged list. The contact id lives in the fragment's arguments
 * bundle, and onLoadMore reads it to request pages of 20 and append each result to the adapter.
 * The adapter is created once in onResume, released in onDestroy, and a tap opens the profile of
 * the user attached to that gift.
 */
package com.zennerel.dating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import adapters.ArrayAdapterBase;
import adapters.SimpleListAdapter;
import api.Request;
import api.Response;
import com.zennerel.dating.list.LoadingListLayout;
import args.LongArgKey;
import api.model.GiftMessage;
import api.model.UserProfile;
import app.response.UserGiftsResponse;

import java.util.ArrayList;

public class ViewGiftsFragment extends Fragment implements AdapterView.OnItemClickListener, ArrayAdapterBase.AdapterHost {

	private final static LongArgKey contactIdKey = new LongArgKey("contactId");

	private SimpleListAdapter adapter;
	private LoadingListLayout listLayout;

	/**
	 * Arguments are set to an empty bundle here, so setContact can write the id even before the
	 * fragment is attached.
	 */
	public ViewGiftsFragment() {
		setArguments(new Bundle());
	}

	public static ViewGiftsFragment newInstance(UserProfile contact) {
		ViewGiftsFragment fragment = new ViewGiftsFragment();
		fragment.setContact(contact);
		return fragment;
	}

	@Override
	public void onLoadMore(ArrayAdapterBase adapter, final int count) {
		BaseActivity activity = (BaseActivity) getActivity();
		long contactId = contactIdKey.get(getArguments());
		// Pages of 20 items, numbered from 1
		activity.api.loadUserGifts(contactId, (count / 20) + 1, 20, new ActivityCallback(activity) {

			@Override
			protected void onSuccess(Request request, Response result) {
				UserGiftsResponse giftsResult = (UserGiftsResponse) result;
				// addPage receives the server total along with the items, so the adapter knows how
				// many exist in all.
				ViewGiftsFragment.this.adapter.addPage(giftsResult.getTotal(), giftsResult.getItems());
			}
		});
	}

	public void setContact(UserProfile contact) {
		Bundle args = getArguments();
		contactIdKey.put(args, contact.getUserId());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listLayout = (LoadingListLayout) inflater.inflate(R.layout.view_gifts_fragment, container, false);
		return listLayout;
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.release();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GiftMessage giftMessage = (GiftMessage) parent.getAdapter().getItem(position);
		AppUtils.openProfile(getActivity(), giftMessage.getUser());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Built only once, on the first resume, because listLayout exists only after onCreateView.
		// Later resumes keep the same adapter and the pages already loaded.
		if (adapter == null) {
			adapter = new SimpleListAdapter(this, R.layout.gift_item);
			adapter.attach(listLayout, null, new ArrayList<GiftMessage>());
			adapter.setAdapterHost(this);
			adapter.setOnItemClickListener(this);
		}
	}
}
