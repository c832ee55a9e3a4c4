package com.zennerel.dating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.zennerel.dating.list.LoadingListLayout;

import adapters.ArrayAdapterBase;
import adapters.SimpleListAdapter;

import java.util.List;

/**
 * A paged list screen part (layout loading_list_fragment: a LoadingListLayout whose empty view
 * holds empty_text and empty_btn). setup starts it with a row layout; the listener loads each
 * page and hands it back through addPage.
 */
public class LoadingListFragment extends Fragment implements ArrayAdapterBase.AdapterHost {

    /** Loads the page that starts after the offset rows already in the list. */
    public interface Listener {
        void onLoadMore(LoadingListFragment fragment, int offset);
    }

    private Listener listener;
    private AdapterView.OnItemClickListener itemClickListener;
    private ArrayAdapterBase adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.loading_list_fragment, container, false);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
        if (adapter != null) {
            adapter.setOnItemClickListener(listener);
        }
    }

    /** Starts the list with the given (empty) items, or, when it has started before, over from its first page. */
    public void setup(Listener listener, List items, int itemLayout, int loadingLayout) {
        this.listener = listener;
        if (adapter != null) {
            adapter.reset();
            return;
        }
        adapter = new SimpleListAdapter(this, itemLayout);
        adapter.attach((LoadingListLayout) getView(), null, items, loadingLayout);
        adapter.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onLoadMore(ArrayAdapterBase adapter, int count) {
        listener.onLoadMore(this, count);
    }

    public void addPage(int total, List items) {
        adapter.addPage(total, items);
    }

    public void reload() {
        adapter.reset();
    }

    public boolean isStarted() {
        return adapter != null;
    }

    public int getItemCount() {
        return adapter.getCount();
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }
}
