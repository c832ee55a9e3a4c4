/*
 * Premium subscription screen. The caller passes whether a subscription is active and an optional
 * header string id. An active subscription shows only the "on" header; otherwise the header comes
 * from the extra or a default, and every session subscription plan whose service name equals the
 * PREMIUM order code becomes a row. Each row's button buys the plan for the logged-in user through
 * a busy-guarded listener.
 */
package com.zennerel.dating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import args.BooleanArgument;
import args.IntExtra;
import app.attrs.ActionClickListener;
import app.attrs.OrderType;
import app.attrs.SessionManager;
import api.model.ProductPlan;
import util.ViewFinder;

import java.util.List;

public class PremiumActivity extends BaseActivity {
	private static final BooleanArgument ACTIVE_EXTRA = new BooleanArgument("active");
	private static final IntExtra HEADER_TEXT_EXTRA = new IntExtra("headerTextId");

	private LinearLayout contentLayout;

	public static void start(Activity activity, boolean subscribed, int headerTextId) {
		Intent intent = new Intent(activity, PremiumActivity.class);
		ACTIVE_EXTRA.put(intent, subscribed);
		HEADER_TEXT_EXTRA.put(intent, headerTextId);

		activity.startActivity(intent);
	}

	private void addSubscriptionItem(ProductPlan price, View view) {
		((TextView) ViewFinder.find(view, R.id.duration)).setText(App.getInstance().getUnitLabel(price.getDurationUnits(), price.getDuration()));
		((TextView) ViewFinder.find(view, R.id.price_per_period)).setText(getResources().getString(R.string.per_day, price.getCostPerDay()));

		String durationUnits = price.getDurationUnits();
		int duration = price.getDuration();

		String costLabel = price.getCost();
		// && binds tighter than ||, so 1 year or 12 months get the yearly format; 1, 3 and 6
		// months get their own formats, and anything else, such as 2 months, keeps the raw cost.
		if ("year".equals(durationUnits) && duration == 1 || "month".equals(durationUnits) && duration == 12) {
			costLabel = getResources().getString(R.string.yearly_format, price.getCost());
		} else if ("month".equals(durationUnits)) {
			if (duration == 1) {
				costLabel = getResources().getString(R.string.monthly_format, price.getCost());
			} else if (duration == 3) {
				costLabel = getResources().getString(R.string.m3_format, price.getCost());
			} else if (duration == 6) {
				costLabel = getResources().getString(R.string.m6_format, price.getCost());
			}
		}

		TextView planView = ViewFinder.find(view, R.id.plan);
		String plan = price.getPlan();
		if (!TextUtils.isEmpty(plan)) {
			planView.setText(plan);
			planView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space, so rows with and without a plan
			// label line up.
			planView.setVisibility(View.INVISIBLE);
		}

		Button priceView = ViewFinder.find(view, R.id.price_per_day);
		priceView.setText(costLabel);
		priceView.setTag(price.getProductId());

		priceView.setOnClickListener(new ActionClickListener(busy) {
			@Override
			public void onGuardedClick(View view) {
				String productId = (String) view.getTag();
				App.getInstance().getLocationHelper().purchase(PremiumActivity.this, productId, session.getUser().getUserId());
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.premium_activity);

		// This local session is read from App; addSubscriptionItem uses the inherited session
		// field.
		SessionManager session = App.getInstance().getSessionState();

		contentLayout = ViewFinder.find(this, R.id.content);

		TextView headerText = ViewFinder.find(this, R.id.premium_header);

		boolean active = ACTIVE_EXTRA.get(getIntent());
		if (active) {
			headerText.setText(R.string.premium_header_on);
		} else {
			int headerId = HEADER_TEXT_EXTRA.get(getIntent());
			// 0 means no header id was passed, so the default "off" header is used.
			if (headerId != 0) {
				headerText.setText(headerId);
			} else {
				headerText.setText(R.string.premium_header_off);
			}

			List pricesList = session.getSubscriptionPlans();
			if (pricesList != null) {
				for (Object price : pricesList) {
					ProductPlan productPrice = (ProductPlan)price;
					if (OrderType.PREMIUM.getCode().equals(productPrice.getServiceName())) {
						View view = getLayoutInflater().inflate(R.layout.premium_subscription_item, contentLayout, false);
						addSubscriptionItem(productPrice, view);
						contentLayout.addView(view);
					}
				}
			}
		}
	}
}
