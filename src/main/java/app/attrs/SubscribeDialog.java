/*
 * Shows a dialog with one row per subscription plan of the ADMOB_TARIFF order type, built from the
 * session's plans. Each row and its button carry their plan as tag and share this class as click
 * listener. A click starts a purchase of that plan for the current user and then closes the
 * dialog. bindUser fills in an avatar and name, and show displays the dialog.
 */
package app.attrs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import api.model.ProductPlan;
import api.model.UserProfile;
import util.ResourceUtils;
import com.zennerel.dating.App;
import com.zennerel.dating.AppUtils;
import com.zennerel.dating.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubscribeDialog implements View.OnClickListener {

	private Activity activity;
	private Dialog dialog;

	public SubscribeDialog(Activity activity) {
		this.activity = activity;

		// Plans are read once here, so an open dialog does not reflect later plan changes.
		dialog = new Dialog(activity, R.style.Theme_AudioDialog);
		dialog.setContentView(R.layout.subscribe_dialog);
		ViewGroup container = (ViewGroup) dialog.findViewById(R.id.container);
		populateTariffs(container);
	}

	/**
	 * Matches service names case-insensitively and sorts by ProductPlan's natural order; a null
	 * plan list yields an empty list and a dialog with no rows.
	 */
	private List getAdmobTariffs() {
		List admobTariffs = new ArrayList();

		App app = App.getInstance();
		List allTariffs = app.getSessionState().getSubscriptionPlans();
		if (allTariffs != null) {
			String serviceName = OrderType.ADMOB_TARIFF.getCode();
			for (ProductPlan prod : (List<ProductPlan>) allTariffs) {
				if (serviceName.equalsIgnoreCase(prod.getServiceName())) {
					admobTariffs.add(prod);
				}
			}
		}
		Collections.sort(admobTariffs);

		return admobTariffs;
	}

	private View createTariffView(LayoutInflater inflater, ViewGroup parent, ProductPlan plan) {
		View view = inflater.inflate(R.layout.subscription_item, parent, false);
		Resources res = parent.getResources();
		// 4 dp of bottom padding separates the stacked rows.
		view.setPadding(0, 0, 0, ResourceUtils.dpToPx(res, 4));

		TextView duration = (TextView) view.findViewById(R.id.duration);
		duration.setText(App.getInstance().getUnitLabel(plan.getDurationUnits(), plan.getDuration()));
		TextView price = (TextView) view.findViewById(R.id.price);
		price.setText(res.getString(R.string.subscr_cost_format, plan.getCost()));
		// The duration variable is reused here for the cost-per-day text.
		duration = (TextView) view.findViewById(R.id.cost_per_day);
		duration.setText(plan.getCostPerDay());

		View button = view.findViewById(R.id.button);
		button.setTag(plan);
		button.setOnClickListener(this);

		return view;
	}

	private void populateTariffs(ViewGroup container) {
		LayoutInflater inflater = (LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		List tariffs = getAdmobTariffs();

		for (ProductPlan tariff : (List<ProductPlan>) tariffs) {
			View tariffView = createTariffView(inflater, container, tariff);
			tariffView.setTag(tariff);
			tariffView.setOnClickListener(this);
			container.addView(tariffView);
		}
	}

	public void bindUser(UserProfile profile) {
		ImageView avatarView = (ImageView) dialog.findViewById(R.id.avatar);
		profile.getGender().applyPlaceholder(avatarView);
		AppUtils.loadImage(avatarView, profile.getAvatarUrl());

		TextView nameView = (TextView) dialog.findViewById(R.id.name);
		nameView.setText(profile.getName());
	}

	public void show() {
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof ProductPlan) {
			ProductPlan plan = (ProductPlan) tag;

			App app = App.getInstance();
			app.getLocationHelper().purchase(activity, plan.getProductId(), app.getSessionState().getUserProfile().getUserId());
		}
		dialog.dismiss();
	}

}
