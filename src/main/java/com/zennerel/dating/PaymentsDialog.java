/*
 * Shows the paid options for one OrderType and carries out the user's choice. onCreateDialog reads
 * the type from the arguments, fills the adapter from the session's prices and plans, and for the
 * four "view" types shows a count header and loads avatars into the fixed slots. onClick(View)
 * gets a clicked option from its tag: a ProductPlan starts a store purchase, and a ServiceProduct
 * is saved in selectedOption after a confirmation prompt. The prompt's yes button calls
 * onClick(DialogInterface), which sets the local flag for the type, orders the service and
 * dismisses.
 */
package com.zennerel.dating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import api.ApiClient;
import api.Request;
import api.Response;
import api.model.DatedUser;
import api.model.ProductPlan;
import api.model.ServiceProduct;
import api.model.UserProfile;

import app.attrs.BaseDialogFragment;
import app.attrs.ContactStore;
import app.attrs.OrderType;
import app.attrs.PurchaseOptionsAdapter;
import app.attrs.SessionManager;
import app.response.FavouritesResponse;
import app.response.GuestsResponse;
import app.response.LikersResponse;
import app.response.LikesListResponse;

import java.util.List;

import util.ViewFinder;
import args.ObjectArgKey;

public class PaymentsDialog extends BaseDialogFragment implements View.OnClickListener, DialogInterface.OnClickListener {
	/**
	 * Holds the OrderType in the arguments bundle: show writes it and onCreateDialog reads it
	 * back.
	 */
	public static final ObjectArgKey SERVICE_ARG = new ObjectArgKey("service");

	private ListView listView;
	private TextView headerText;
	private ViewGroup avatarsContainer;
	private int avatarSlots;

	private OrderType paymentType;
	private ServiceProduct selectedOption;

	public PaymentsDialog() {
		// Gives the fragment a bundle up front so SERVICE_ARG.put in show has one to write into.
		Bundle args = new Bundle();
		setArguments(args);
	}

	public static void show(FragmentActivity activity, OrderType type) {
		// No dialog is shown until the session holds the service prices, which the adapter
		// filter reads.
		if (App.getInstance().getSessionState().getServicePrices() == null) {
			return;
		}

		PaymentsDialog dialog = new PaymentsDialog();
		SERVICE_ARG.put(dialog.getArguments(), type);
		// An IllegalStateException from the fragment manager is logged, and no dialog appears.
		try {
			dialog.show(activity.getSupportFragmentManager(), "payments");
		} catch (IllegalStateException e) {
			Log.e(App.TAG, e.getMessage(), e);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		paymentType = (OrderType) SERVICE_ARG.get(getArguments());
		Dialog d = createDialog(R.layout.payments_dialog);

		SessionManager sessionState = App.getInstance().getSessionState();
		ContactStore appState = App.getInstance().getAppState();

		LayoutInflater inflater = getActivity().getLayoutInflater();

		List servicePrices = sessionState.getServicePrices();
		List subscriptionPlans = sessionState.getSubscriptionPlans();

		PurchaseOptionsAdapter adapter = new PurchaseOptionsAdapter(this, inflater);
		adapter.filterItems(servicePrices, subscriptionPlans, paymentType);

		((TextView) ViewFinder.findInDialog(d, R.id.title)).setText(paymentType.getTitleRes());
		headerText = (TextView) ViewFinder.findInDialog(d, R.id.avatars_header);
		avatarsContainer = (ViewGroup) ViewFinder.findInDialog(d, R.id.avatars_container);
		// The number of avatar views in the layout; it caps both the slots shown and the avatars
		// filled.
		avatarSlots = avatarsContainer.getChildCount();

		ApiClient apiSession = App.getApiSession();
		BaseActivity baseActivity = (BaseActivity) getActivity();

		// Each branch sets the count header at once and fills avatars when its request returns.
		// The want-date branch passes 0 where the others pass 1, and uses its own avatar helper
		// because its items wrap the user.
		if (paymentType == OrderType.VIEW_FAV_ME) {
			// Load followers
			showCountHeader(sessionState.getFollowersCount(), R.string.dialog_followers_format);
			apiSession.loadWhoFavouritedMe(1, avatarSlots, new ActivityCallback(baseActivity) {

				@Override
				protected void onSuccess(Request request, Response response) {
					FavouritesResponse response1 = (FavouritesResponse) response;
					List users = response1.getItems();
					showAvatars(users);
				}
			});

		} else if (paymentType == OrderType.VIEW_LIKERS) {
			// Load likers
			showCountHeader(sessionState.getLikersCount(), R.string.dialog_likers_format);
			apiSession.loadLikers(1, avatarSlots, new ActivityCallback(baseActivity) {

				@Override
				protected void onSuccess(Request request, Response response) {
					LikersResponse response1 = (LikersResponse) response;
					List users = response1.getItems();
					showAvatars(users);
				}
			});

		} else if (paymentType == OrderType.VIEW_GUESTS) {
			// Load guests
			showCountHeader(sessionState.getGuestsCount(), R.string.dialog_guests_format);
			apiSession.loadGuests(1, avatarSlots, new ActivityCallback(baseActivity) {

				@Override
				protected void onSuccess(Request request, Response response) {
					GuestsResponse response1 = (GuestsResponse) response;
					List users = response1.getItems();
					showGuestAvatars(users);
				}
			});

		} else if (paymentType == OrderType.VIEW_LIKES_ME_WANT_DATE) {
			// Load users
			showCountHeader(sessionState.getEncLikes(), R.string.dialog_likers_format);
			apiSession.loadWantDateLikes(0, avatarSlots, new ActivityCallback(baseActivity) {

				@Override
				protected void onSuccess(Request request, Response response) {
					LikesListResponse response1 = (LikesListResponse) response;
					List users = response1.getItems();
					showLikesAvatars(users);
				}
			});
		}

		listView = (ListView) ViewFinder.findInDialog(d, R.id.list);

		View header = inflater.inflate(R.layout.payment_header, listView, false);
		TextView headerLabel = (TextView) header.findViewById(R.id.text);
		// Look-at-me builds its text at runtime from session rules and the leader bid; other types
		// use the type's fixed message.
		if (paymentType == OrderType.LOOK_AT_ME) {
			// The look-at-me rules are placed directly before the formatted text.
			headerLabel.setText(sessionState.getLookAtMeRules() +
					getResources().getString(R.string.look_at_me_text, appState.getLeaderBidPoints()));
		} else {
			headerLabel.setText(paymentType.getMessageRes());
		}
		listView.addHeaderView(header);

		// The premium footer is added only for non-premium users on the four view types; its
		// button opens PremiumActivity.
		if (!sessionState.getUser().isPremium() &&
				(paymentType == OrderType.VIEW_FAV_ME || paymentType == OrderType.VIEW_LIKERS ||
						paymentType == OrderType.VIEW_GUESTS || paymentType == OrderType.VIEW_LIKES_ME_WANT_DATE)) {
			View footer = inflater.inflate(R.layout.payment_premium_footer, listView, false);
			footer.findViewById(R.id.premium_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PremiumActivity.start(getActivity(), false, 0);
				}
			});
			listView.addFooterView(footer);
		}

		// The header and footer are added before the adapter is set, as older ListView versions
		// require.
		listView.setAdapter(adapter);
		return d;
	}

	/**
	 * Shows the formatted count and makes only the first min(count, avatarSlots) slots visible; a
	 * count of 2 with 5 slots shows two.
	 */
	private void showCountHeader(int followersCount, int formatResId) {
		headerText.setText(getResources().getString(formatResId, followersCount));
		headerText.setVisibility(View.VISIBLE);
		for (int i = 0; i < followersCount && i < avatarSlots; i++) {
			avatarsContainer.getChildAt(i).setVisibility(View.VISIBLE);
		}
		avatarsContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills min(users.size(), avatarSlots) images, setting the gender placeholder before loading
	 * the avatar URL.
	 */
	private void showAvatars(List users) {
		for (int i = 0; i < users.size() && i < avatarSlots; i++) {
			ImageView image = (ImageView) avatarsContainer.getChildAt(i);
			UserProfile user = (UserProfile) users.get(i);
			user.getGender().applyPlaceholder(image);
			AppUtils.loadImage(image, user.getAvatarUrl());
		}
	}

	/**
	 * Same as showAvatars, but each item is a guest entry whose user is unwrapped first.
	 */
	private void showGuestAvatars(List users) {
		for (int i = 0; i < users.size() && i < avatarSlots; i++) {
			ImageView image = (ImageView) avatarsContainer.getChildAt(i);
			UserProfile user = ((GuestsResponse.GuestEntry) users.get(i)).getGuestUser();
			user.getGender().applyPlaceholder(image);
			AppUtils.loadImage(image, user.getAvatarUrl());
		}
	}

	/**
	 * Same as showAvatars, but each item is a DatedUser whose user is unwrapped first.
	 */
	private void showLikesAvatars(List users) {
		for (int i = 0; i < users.size() && i < avatarSlots; i++) {
			ImageView image = (ImageView) avatarsContainer.getChildAt(i);
			UserProfile user = ((DatedUser) users.get(i)).getUser();
			user.getGender().applyPlaceholder(image);
			AppUtils.loadImage(image, user.getAvatarUrl());
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// A plan goes to the store purchase with the current user's id, with no confirmation.
		if (tag instanceof ProductPlan) {
			// Plan clicked: start a store purchase
			App app = App.getInstance();
			app.getLocationHelper().purchase(getActivity(), ((ProductPlan) tag).getProductId(),
					app.getSessionState().getUser().getUserId());
			return;
		}

		// Any other tag is read as a ServiceProduct and kept for the yes handler to order.
		selectedOption = (ServiceProduct) v.getTag();
		int cost = selectedOption.getCostInPoints();
		// When showMoneyIfNeeded returns true, no confirmation is shown.
		if (AppUtils.showMoneyIfNeeded(getActivity(), cost)) {
			return;
		}
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		if (paymentType == OrderType.LOOK_AT_ME) {
			ab.setTitle(getResources().getString(R.string.buy_service_feature_me));
		} else {
			ab.setTitle(getResources().getString(R.string.buy_service));
		}
		// The prompt repeats the clicked row's own text.
		ab.setMessage(((TextView) v).getText());
		ab.setPositiveButton(R.string.yes, this);
		ab.setNegativeButton(R.string.no, null);
		ab.show();
	}

	/**
	 * Only the yes button uses this listener, so which is not checked. The feature flag is set
	 * locally before the server order is sent. Guest and favourite views also mark the app state
	 * for refresh.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		SessionManager sessionState = App.getInstance().getSessionState();
		ContactStore appState = App.getInstance().getAppState();
		UserProfile currentUser = sessionState.getUser();

		if (paymentType == OrderType.VIEW_GUESTS) {
			currentUser.setViewGuests(true);
			appState.setNeedsRefresh(true);
		} else if (paymentType == OrderType.VIEW_FAV_ME) {
			currentUser.setViewWhoFavMe(true);
			appState.setNeedsRefresh(true);
		} else if (paymentType == OrderType.LOOK_AT_ME) {
			// Look-at-me adds the option's point cost as pending and refreshes the fragment if it
			// is on screen, otherwise flags the change for later.
			currentUser.markLookAtMe();
			currentUser.addPendingCount(selectedOption.getCostInPoints());

			Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.look_at_me_fragment);
			if (fragment instanceof LookAtMeFragment) {
				((LookAtMeFragment) fragment).setupAdapter(currentUser);
			} else {
				appState.setLookAtMeChanged(true);
			}
		} else if (paymentType == OrderType.VIEW_LIKES_ME_WANT_DATE) {
			currentUser.setViewWhoLikesMe(true);
		} else if (paymentType == OrderType.VIEW_LIKERS) {
			currentUser.setViewLikers(true);
		}

		App.getApiSession().orderPaymentService(selectedOption.getId(),
				new ActivityCallback((BaseActivity) getActivity(), true));

		dismiss();
	}
}
