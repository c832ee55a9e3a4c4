package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennerel.dating.R;

import java.util.List;

/**
 * A paged list of pictures (photos, users, gifts) in the ListView of a screen's layout
 * (android:id/list, with android:id/empty as its empty text). attach asks for the first page;
 * binding the last loaded item asks for the next while the server has more, once per count.
 */
public abstract class BasePhotoAdapter extends BaseAdapter {

    protected LayoutInflater inflater;
    protected ListView listView;

    private final LoadMoreListener loadMoreListener;
    private View footer;
    private View emptyView;
    private List items;
    private int total;
    private int requestedCount = -1;

    public BasePhotoAdapter(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * header, when given, is shown above the list's rows; emptyTextRes (0 for none) is the text
     * shown when the list stays empty.
     */
    public void attach(View root, View header, int emptyTextRes, List items) {
        this.items = items;
        inflater = LayoutInflater.from(root.getContext());
        listView = root.findViewById(android.R.id.list);
        if (header != null) {
            listView.addHeaderView(header, null, false);
        }
        footer = inflater.inflate(R.layout.loading, listView, false);
        listView.addFooterView(footer, null, false);
        TextView emptyText = root.findViewById(android.R.id.empty);
        if (emptyText != null && emptyTextRes != 0) {
            emptyText.setText(emptyTextRes);
            emptyView = emptyText;
        }
        listView.setAdapter(this);
        requestPage();
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Adds the items after those held (after clear(), the list shows only them). */
    public void setItems(int total, List newItems) {
        addPage(total, newItems);
    }

    public void addPage(int total, List page) {
        this.total = total;
        if (page != null) {
            items.addAll(page);
        }
        if (items.size() >= total) {
            listView.removeFooterView(footer);
        }
        // shown from the first answer on, so "no results" doesn't show while it loads
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
        notifyDataSetChanged();
    }

    public void release() {
        listView.setOnItemClickListener(null);
        listView.setAdapter(null);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        if (position == items.size() - 1 && items.size() < total) {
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
        if (count != requestedCount) {
            requestedCount = count;
            loadMoreListener.onLoadMore(this, count);
        }
    }
}
