package adapters;

import android.view.View;
import android.view.ViewGroup;

import binding.Bindable;

/** A paged list whose rows are one layout, a Bindable view, inflated once and bound per row. */
public class SimpleListAdapter extends ArrayAdapterBase {

    protected final int layoutId;

    public SimpleListAdapter(AdapterHost host, int layoutId) {
        super(host);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        Bindable row = (Bindable) convertView;
        if (row == null) {
            row = (Bindable) inflater.inflate(layoutId, parent, false);
            row.findViews();
        }
        row.bind(item, position);
        return (View) row;
    }

    /** Two kinds, so a subclass can add its own rows as a further kind (BuzzListAdapter's ad rows are kind 2). */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
