package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zennerel.dating.R;
import com.zennerel.dating.list.LoadingListLayout;

import java.util.List;

/**
 * A paged list in a LoadingListLayout. attach asks the host for the first page; when the row at
 * the far end of what is loaded is bound (the bottom one, or the top one in a list stacked from
 * the bottom) and the server has more, the host is asked for the next page, once per count.
 * Pages come back through addPage; a list stacked from the bottom puts older pages on top and
 * keeps the rows in view where they were.
 */
public abstract class ArrayAdapterBase extends BaseAdapter {

    /** Loads the page that starts after the count items already in the adapter. */
    public interface AdapterHost {
        void onLoadMore(ArrayAdapterBase adapter, int count);
    }

    protected LayoutInflater inflater;
    protected LoadingListLayout listLayout;

    private AdapterHost host;
    private List items;
    private int total;
    private int requestedCount = -1;

    public ArrayAdapterBase(AdapterHost host) {
        this.host = host;
    }

    public void attach(LoadingListLayout layout, View emptyView, List items) {
        attach(layout, emptyView, items, R.layout.loading);
    }

    /** emptyView is unused: the layout shows its own empty view. */
    public void attach(LoadingListLayout layout, View emptyView, List items, int loadingLayout) {
        listLayout = layout;
        inflater = LayoutInflater.from(layout.getContext());
        this.items = items;
        layout.addFooter(inflater, loadingLayout);
        layout.setAdapter(this);
        requestPage();
    }

    public void setAdapterHost(AdapterHost host) {
        this.host = host;
    }

    public void addPage(int total, List page) {
        this.total = total;
        if (page != null) {
            if (listLayout.isStackedFromBottom()) {
                listLayout.saveScrollPosition(page.size());
                items.addAll(0, page);
            } else {
                items.addAll(page);
            }
        }
        notifyDataSetChanged();
        listLayout.showResult(total, items.size());
    }

    /** Drops every row and loads the list again from its first page. */
    public void reset() {
        items.clear();
        total = 0;
        requestedCount = -1;
        notifyDataSetChanged();
        listLayout.showLoading();
        requestPage();
    }

    public void insertAt(int position, Object item) {
        items.add(position, item);
        total++;
        notifyDataSetChanged();
        listLayout.showResult(total, items.size());
    }

    public void removeAt(int position) {
        items.remove(position);
        total--;
        notifyDataSetChanged();
        listLayout.showResult(total, items.size());
    }

    public void removeItem(Object item) {
        int position = items.indexOf(item);
        if (position >= 0) {
            removeAt(position);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listLayout.setOnItemClickListener(listener);
    }

    public ListView getListView() {
        return listLayout.getListView();
    }

    public void release() {
        listLayout.recycleViews();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        int farEnd = listLayout.isStackedFromBottom() ? 0 : items.size() - 1;
        if (position == farEnd && items.size() < total) {
            requestPage();
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void requestPage() {
        int count = items.size();
        if (host != null && count != requestedCount) {
            requestedCount = count;
            host.onLoadMore(this, count);
        }
    }
}
