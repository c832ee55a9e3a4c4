/*
 * Shows a point-purchase screen with the current point balance, an optional "not enough points"
 * notice and a list of purchasable point plans. Callers go through startWithCost, which stores the
 * contact in the app state and sends only its id, the service cost and the chat flag as extras;
 * onCreate reads them back and looks the contact up again. When that contact is not the logged-in
 * user, prices are fetched from the server behind a loading row; otherwise the session's cached
 * point plans are listed. Each plan row sends clicks through a busy-guarded listener to a purchase
 * call carrying the contact's user id, and onResume refreshes the balance and notice each time the
 * screen returns.
 */
package com.zennerel.dating;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.Request;
import api.Response;
import args.BooleanArgument;
import args.IntExtra;
import args.LongArgKey;
import app.attrs.ActionClickListener;
import api.model.PurchasePlan;
import api.model.UserProfile;
import app.response.BuyPointsResponse;
import util.ViewFinder;

import java.util.List;

public class MoneyActivity extends BaseActivity {
	private static final LongArgKey CONTACT_ID_EXTRA = new LongArgKey("contactId");
	private static final IntExtra SERVICE_COST_EXTRA = new IntExtra("serviceCost");
	private static final BooleanArgument PAID_CHAT_EXTRA = new BooleanArgument("paidChat");

	private TextView pointsView;
	private LinearLayout contentLayout;
	private View loadingView;
	private TextView notEnoughPointsView;

	private int points;
	private int serviceCost;
	private boolean paidChat;

	private UserProfile contact;
	/**
	 * True only when a contact was found and its id differs from the session user's; it selects
	 * the server price list and also suppresses the more-info row.
	 */
	private boolean contactChanged;

	/**
	 * Opens the screen with a zero service cost and without the paid-chat notice.
	 */
	public static void start(Context context, UserProfile contact) {
		startWithCost(context, contact, 0, false);
	}

	public static void startWithCost(Context context, UserProfile contact, int cost, boolean chat) {
		// Only the contact's id travels in the intent, so the profile itself is parked in the app
		// state for onCreate to fetch with appState.getContact.
		App.getInstance().getAppState().putContact(contact);

		Intent intent = new Intent(context, MoneyActivity.class);
		CONTACT_ID_EXTRA.put(intent, contact.getUserId());

		SERVICE_COST_EXTRA.put(intent, cost);
		PAID_CHAT_EXTRA.put(intent, chat);

		context.startActivity(intent);
	}

	public static void start(Context context, UserProfile contact, int cost, boolean chat) {
		startWithCost(context, contact, cost, chat);
	}

	/**
	 * Reuses the price row layout for a free-points entry: the bonus and plan icon are hidden, and
	 * the button opens the ad offer instead of buying. Its tag is cleared, unlike purchase rows,
	 * where the tag holds the product id.
	 */
	private void addMoreInfoItem(View view) {
		((TextView) ViewFinder.find(view, R.id.points)).setText(R.string.free_points_price);

		TextView bonusPrefix = ViewFinder.find(view, R.id.bonus_prefix);
		bonusPrefix.setVisibility(View.GONE);

		TextView bonusView = ViewFinder.find(view, R.id.bonus);
		bonusView.setVisibility(View.GONE);

		Button priceButton = ViewFinder.find(view, R.id.price);
		priceButton.setText(R.string.more_info);
		priceButton.setTag(null);
		priceButton.setOnClickListener(new ActionClickListener(busy) {
			@Override
			public void onGuardedClick(View view) {
				AppUtils.openAdOffer(MoneyActivity.this);
			}
		});

		ImageView planIcon = ViewFinder.find(view, R.id.plan);
		planIcon.setVisibility(View.GONE);
	}

	private void addPriceItems(List pricesList) {
		if (pricesList != null) {
			// True when user settings exist and the paid-plan message price is positive.
			boolean hasSettings = session.getUserSettings() != null && session.getUserSettings().getPaidPlanMessagePrice() > 0;

			// The more-info row goes first, and only when no other contact is involved, there is
			// no positive message price and the ad offer's reward type is positive.
			if (!contactChanged && !hasSettings && session.getAdOffer().getRewardType() > 0) {
				View view = getLayoutInflater().inflate(R.layout.points_price_item, contentLayout, false);
				addMoreInfoItem(view);
				contentLayout.addView(view);
			}

			// The list is untyped, so every element must be a PurchasePlan or the cast throws.
			for (Object price : pricesList) {
				View view = getLayoutInflater().inflate(R.layout.points_price_item, contentLayout, false);
				addPriceItem((PurchasePlan)price, view);
				contentLayout.addView(view);
			}
		}
	}

	private void addPriceItem(PurchasePlan price, View view) {
		// One listener serves both the whole row and its price button, reading the product id from
		// the clicked view's tag, which is why both views are tagged with the same id.
		View.OnClickListener purchaseListener = new ActionClickListener(busy) {
			@Override
			public void onGuardedClick(View view) {
				String productId = (String) view.getTag();
				App.getInstance().getLocationHelper().purchase(MoneyActivity.this, productId, contact.getUserId());
			}
		};

		view.setTag(price.getProductId());
		view.setOnClickListener(purchaseListener);

		TextView pointsView = ViewFinder.find(view, R.id.points);
		pointsView.setText(getResources().getString(R.string.points, price.getPoints()));

		TextView bonusPrefix = ViewFinder.find(view, R.id.bonus_prefix);
		TextView bonusView = ViewFinder.find(view, R.id.bonus);

		// Example: lines Get "A" and Get "B" split into prefix Get plus "A" and "B"; the shared
		// prefix goes to its own view and the bonus view shows "A" and "B" on two lines, quotes
		// kept. If any line has another prefix, or the prefix is empty, the original lines are
		// joined unchanged.
		String[] bonusText = price.getBonus();
		if (bonusText != null && bonusText.length > 0) {
			int bonusLength = bonusText.length;
			String[][] bonus = new String[bonusLength][];

			for (int k = 0; k < bonusText.length; ++k) {
				bonus[k] = splitBonusText(bonusText[k]);
			}

			String prefix = bonus[0][0];

			// the prefix is shown separately only when all bonus lines share it
			boolean hasPrefix = true;
			for (int k = 1; k < bonusLength; ++k) {
				if (!bonus[k][0].equals(prefix)) {
					hasPrefix = false;

					break;
				}
			}

			StringBuilder bonusBuilder;

			if (!TextUtils.isEmpty(prefix) && hasPrefix) {
				bonusPrefix.setText(prefix);
				bonusPrefix.setVisibility(View.VISIBLE);
				bonusBuilder = new StringBuilder(bonus[0][1]);
				for (int k = 1; k < bonusLength; ++k) {
					bonusBuilder.append('\n').append(bonus[k][1]);
				}
			} else {
				bonusPrefix.setVisibility(View.GONE);
				bonusBuilder = new StringBuilder(bonusText[0]);

				for (int k = 1; k < bonusText.length; ++k) {
					bonusBuilder.append('\n').append(bonusText[k]);
				}
			}

			bonusView.setText(bonusBuilder.toString());
			bonusView.setVisibility(View.VISIBLE);
		} else {
			bonusPrefix.setVisibility(View.GONE);
			bonusView.setVisibility(View.GONE);
		}

		Button priceView = ViewFinder.find(view, R.id.price);
		priceView.setText(price.getCost());
		priceView.setTag(price.getProductId());
		priceView.setOnClickListener(purchaseListener);

		ImageView planIcon = ViewFinder.find(view, R.id.plan);
		String plan = price.getPlan();
		if (plan != null) {
			// The label is trimmed and lower-cased before matching, so " -33% " still shows the 33
			// icon; any other value hides it.
			switch (plan.trim().toLowerCase()) {
				case "-16%":
					planIcon.setImageResource(R.drawable.ng_off_16);
					planIcon.setVisibility(View.VISIBLE);
					break;
				case "-33%":
					planIcon.setImageResource(R.drawable.ng_off_33);
					planIcon.setVisibility(View.VISIBLE);
					break;
				case "-43%":
					planIcon.setImageResource(R.drawable.ng_off_43);
					planIcon.setVisibility(View.VISIBLE);
					break;
				case "-50%":
					planIcon.setImageResource(R.drawable.ng_off_50);
					planIcon.setVisibility(View.VISIBLE);
					break;
				default:
					planIcon.setVisibility(View.GONE);
					break;
			}
		} else {
			planIcon.setVisibility(View.GONE);
		}
	}

	// splits the text into the part before the first quote and the rest starting at the quote
	private String[] splitBonusText(String text) {
		int quote = text.indexOf("\"");
		// A quote at index 0 counts as no prefix: "\"Gift\"" returns an empty prefix and the whole
		// text.
		if (quote > 0) {
			return new String[] { text.substring(0, quote).trim(), text.substring(quote) };
		}

		return new String[] { "", text };
	}

	private void loadContactThenAddItems(UserProfile contact) {
		api.loadGivePointsPrice(contact.getUserId(), new ActivityCallback(this) {
			@Override
			protected void onFailure(Request request, Response response) {
				super.onFailure(request, response);

				// The loading row is removed on failure too, after the base callback's own failure
				// handling.
				contentLayout.removeView(loadingView);
			}

			@Override
			protected void onSuccess(Request request, Response response) {
				contentLayout.removeView(loadingView);

				// The fade-in layout animation is set before rows are added, so the new children
				// animate in.
				LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(MoneyActivity.this, R.anim.layout_fade_in);
				contentLayout.setLayoutAnimation(animation);

				// The give-points price list comes as a BuyPointsResponse.
				BuyPointsResponse buyPointsData = (BuyPointsResponse) response;
				addPriceItems(buyPointsData.getBuyPoints());
			}
		});
	}


	protected void showPoints(int points) {
		pointsView.setText(getResources().getString(R.string.points, points));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.money_activity);

		pointsView = ViewFinder.find(this, R.id.money);
		contentLayout = ViewFinder.find(this, R.id.content);
		notEnoughPointsView = ViewFinder.find(this, R.id.not_enough_points);

		Intent intent = getIntent();
		serviceCost = SERVICE_COST_EXTRA.get(intent);
		paidChat = PAID_CHAT_EXTRA.get(intent);

		UserProfile user = session.getUser();
		long contactId = CONTACT_ID_EXTRA.get(intent);
		contact = appState.getContact(contactId);
		contactChanged = contact != null && user.getUserId() != contact.getUserId();

		if (contactChanged) {
			loadingView = getLayoutInflater().inflate(R.layout.loading, contentLayout, false);
			contentLayout.addView(loadingView);

			loadContactThenAddItems(contact);
		} else {
			addPriceItems(session.getPointPlans());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The balance is taken from session.getSessionType() and kept in points for the cost check
		// below.
		points = session.getSessionType();
		showPoints(points);

		// The paid-chat notice takes priority over the cost check.
		if (paidChat) {
			notEnoughPointsView.setText(R.string.not_enough_points_to_chat);
			notEnoughPointsView.setVisibility(View.VISIBLE);
		} else {
			// Example: cost 50 with 30 points shows the formatted message with 50; cost 0 hides it
			// unless the balance is negative.
			if (serviceCost > points) {
				Resources resources = getResources();
				String text = resources.getString(R.string.not_enough_points_message_format, serviceCost);

				notEnoughPointsView.setText(text);
				notEnoughPointsView.setVisibility(View.VISIBLE);
			} else {
				notEnoughPointsView.setVisibility(View.GONE);
			}
		}
	}
}
