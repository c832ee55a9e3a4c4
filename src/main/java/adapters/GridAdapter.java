package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import binding.Bindable;

import com.zennerel.dating.App;
import com.zennerel.dating.NativeAdRowView;
import com.zennerel.dating.R;

import java.util.List;

/**
 * A paged grid: each cell is one layout, a Bindable view. The first page is asked for when the
 * grid is shown, the next one when the last loaded cell is bound while the server has more
 * (once per count). Pages are added to the list given at construction.
 */
public class GridAdapter extends RecyclerAdapterBase<GridAdapter.CellHolder> {

    /** Loads the page that starts after the offset items already loaded. */
    public interface GridLoadMoreListener {
        void onLoadMore(GridAdapter adapter, int offset);
    }

    static class CellHolder extends RecyclerView.ViewHolder {
        CellHolder(View cell) {
            super(cell);
        }
    }

    private final int layoutId;
    private final List items;
    private final GridLoadMoreListener loadMoreListener;
    private int total;
    private int requestedCount = -1;
    private int adPosition = -1;
    private int adInterval = -1;

    public GridAdapter(int layoutId, List items, GridLoadMoreListener loadMoreListener) {
        this.layoutId = layoutId;
        this.items = items;
        this.loadMoreListener = loadMoreListener;
    }

    public void addPage(int total, List page) {
        this.total = total;
        int start = items.size();
        items.addAll(page);
        notifyItemRangeInserted(start, page.size());
    }

    public int getTotal() {
        return total;
    }

    /**
     * Wraps the cell at position first, then every interval cells, with a native ad, as the
     * newsfeed's rows are.
     */
    public void addAds(int first, int interval) {
        adPosition = first;
        adInterval = interval;
    }

    @Override
    public int getItemViewType(int position) {
        return position == adPosition || (adInterval > 0 && position % adInterval == adPosition) ? 1 : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (items.isEmpty()) {
            requestPage();
        }
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        ((Bindable) cell).findViews();
        if (viewType == 1) {
            NativeAdRowView adRow = (NativeAdRowView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_ad_row, parent, false);
            adRow.bindViews();
            adRow.addContent(cell);
            return new CellHolder(adRow);
        }
        return new CellHolder(cell);
    }

    @Override
    public void onBindViewHolder(final CellHolder holder, int position) {
        final Object item = items.get(position);
        View cell = holder.itemView;
        if (cell instanceof NativeAdRowView) {
            ((NativeAdRowView) cell).bindAd(App.getInstance().getAdManager().getAd(adInterval > 0 ? position / adInterval : 0));
            cell = ((NativeAdRowView) cell).getContent();
        }
        ((Bindable) cell).bind(item, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item, holder.getAdapterPosition(), v);
                }
            }
        });
        if (position == items.size() - 1 && items.size() < total) {
            requestPage();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void requestPage() {
        if (items.size() != requestedCount) {
            requestedCount = items.size();
            loadMoreListener.onLoadMore(this, items.size());
        }
    }
}
