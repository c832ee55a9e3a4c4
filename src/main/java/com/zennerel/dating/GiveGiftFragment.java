/*
 * Lists gifts that can be sent to one contact and orders the tapped gift after the user confirms.
 * newInstance keeps the contact in the app state and places only its id in the arguments;
 * onCreateView looks the contact up again by that id. onResume creates the results helper once,
 * with this fragment as its listener, and onLoadMore fills it 30 gifts at a time. onDestroy
 * releases the helper.
 */
package com.zennerel.dating;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import androidx.fragment.app.Fragment;

import api.Request;
import api.Response;
import args.LongArgKey;
import app.attrs.ResultsHelper;
import api.model.UserProfile;
import adapters.BasePhotoAdapter;
import adapters.LoadMoreListener;
import app.response.GiftItem;

import java.util.ArrayList;

public class GiveGiftFragment extends Fragment implements AdapterView.OnItemClickListener, LoadMoreListener
{
	/**
	 * The contact has to be in the app state before the fragment shows, since only its id is kept
	 * in the arguments.
	 */
	public static GiveGiftFragment newInstance(UserProfile contact)
	{
		App.getInstance().getAppState().putContact(contact);
		GiveGiftFragment fragment = new GiveGiftFragment();
		fragment.setContact(contact);
		return fragment;
	}

	private static final LongArgKey CONTACT_ID_KEY = new LongArgKey("contactId");

	private BasePhotoAdapter resultsHelper;
	private UserProfile contact;

	public GiveGiftFragment()
	{
		super();
		setArguments(new Bundle());
	}

	@Override
	public void onLoadMore(BasePhotoAdapter adapter, int offset)
	{
		BaseActivity activity = (BaseActivity)getActivity();
		activity.api.loadGifts(offset, 30, new ActivityCallback(activity)
		{
			@Override
			protected void onSuccess(Request request, Response response)
			{
				GiftItem gifts = (GiftItem)response;
				resultsHelper.addPage(gifts.getTotal(), gifts.getItems());
			}
		});
	}
	
	/**
	 * The id is read from the contact, so a null contact throws here.
	 */
	public void setContact(UserProfile contact)
	{
		CONTACT_ID_KEY.put(getArguments(), contact.getUserId());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.give_gift_fragment, container, false);

		long contactId = CONTACT_ID_KEY.get(getArguments());
		contact = App.getInstance().getAppState().getContact(contactId);

		return view;
	}

	@Override
	public void onDestroy()
	{
		if (resultsHelper != null)
		{
			resultsHelper.release();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// The list is wrapped with header views, so the item is read from the inner adapter at the
		// clicked position.
		HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter)parent.getAdapter();
		final GiftItem.GiftOption option = (GiftItem.GiftOption)headerAdapter.getWrappedAdapter().getItem(position);

		final BaseActivity activity = (BaseActivity)getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.send_gift);
		builder.setMessage(getResources().getString(R.string.give_gift_question, contact.getName()));
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// When the balance is too low the money screen opens and no order is sent;
				// otherwise the gift is ordered for this contact.
				int requiredAmount = option.getCostInPoints();
				boolean cancelled = AppUtils.showMoneyIfNeeded(activity, requiredAmount);
				if (!cancelled)
				{
					activity.api.orderGift(contact.getUserId(), option.getId(), new ActivityCallback(activity)
					{
						@Override
						protected void onSuccess(Request request, Response response)
						{
							// Bumps the contact's local gift count and sets the app state's
							// refresh flag before showing the confirmation.
							contact.incrementGiftsCount();

							App.getInstance().getAppState().setNeedsRefresh(true);

							String message = GiveGiftFragment.this.getResources().getString(R.string.gift_sent_format, contact.getName());
							this.activity.showMessage(null, message);
						}
					});
				}
			}
		});
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Building the helper only when it is null keeps it from being rebuilt on every resume; it
		// attaches to the fragment view with an empty list and the no-results text.
		if (resultsHelper == null)
		{
			resultsHelper = new ResultsHelper(this);
			resultsHelper.attach(getView(), null, R.string.no_results, new ArrayList());
			resultsHelper.setItemClickListener(this);
		}
	}
}
