/*
 * filterItems rebuilds the single options list from two raw lists. First come the price-list
 * services whose name matches the OrderType code, ignoring case, sorted by their natural order.
 * Then come the matching store plans, in the order given. ProductPlan is stored in the same
 * ServiceProduct list, so getView checks for plans first and formats each row by its kind. Rows
 * are reused: the host listener is attached once when a row is inflated, and the tag is reset on
 * every bind. A tap therefore tells the host which option is shown.
 */
package app.attrs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import api.model.ProductPlan;
import api.model.ServiceProduct;

import com.zennerel.dating.App;
import com.zennerel.dating.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rows of the paywall for one OrderType: the price list's options for that service (paid
 * with points) in their sort order, then the store plans of that type. Each row is a TextView
 * tagged with its ServiceProduct or ProductPlan; a tap goes to the host.
 */
public class PurchaseOptionsAdapter extends BaseAdapter {

    private final View.OnClickListener host;
    private final LayoutInflater inflater;
    /**
     * Services come first and plans last. This list is replaced on every filterItems call.
     */
    private final List<ServiceProduct> options = new ArrayList<>();

    public PurchaseOptionsAdapter(View.OnClickListener host, LayoutInflater inflater) {
        this.host = host;
        this.inflater = inflater;
    }

    /**
     * A null list counts as empty. Every element must cast to ServiceProduct or ProductPlan. For
     * example, type VIEW_GUESTS (code "viewGuests") matches a service named "VIEWGUESTS".
     */
    public void filterItems(List servicePrices, List plans, OrderType type) {
        options.clear();
        List<ServiceProduct> services = new ArrayList<>();
        if (servicePrices != null) {
            for (Object price : servicePrices) {
                ServiceProduct service = (ServiceProduct) price;
                if (type.getCode().equalsIgnoreCase(service.getServiceName())) {
                    services.add(service);
                }
            }
        }
        // Only the services are sorted; plans keep the order they arrive in.
        Collections.sort(services);
        options.addAll(services);
        if (plans != null) {
            for (Object item : plans) {
                ProductPlan plan = (ProductPlan) item;
                if (type.getCode().equalsIgnoreCase(plan.getServiceName())) {
                    options.add(plan);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when filterItems reorders the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) inflater.inflate(R.layout.purchase_option_item, parent, false);
            // A recycled row keeps the listener it got when it was inflated.
            row.setOnClickListener(host);
        }
        ServiceProduct option = options.get(position);
        // This check must come first, since a plan is also a ServiceProduct and would otherwise be
        // shown with the service format.
        if (option instanceof ProductPlan) {
            row.setText(row.getResources().getString(R.string.plan_option_format,
                    ((ProductPlan) option).getPlan(), ((ProductPlan) option).getCost()));
        } else {
            String duration = App.getInstance().getUnitLabel(option.getDurationUnits(), option.getDuration());
            row.setText(row.getResources().getString(R.string.service_option_format,
                    duration, option.getCostInPoints()));
        }
        // The tag is reset on each bind, so a reused row reports the option it now shows.
        row.setTag(option);
        return row;
    }
}
