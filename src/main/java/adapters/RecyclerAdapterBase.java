/*
 * Subclasses read itemClickListener at tap time, so setItemClickListener may be called before or
 * after cells are bound; it can be null, which GridAdapter checks for.
 */
package adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView adapter whose cells report taps with their item. */
public abstract class RecyclerAdapterBase<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface ItemClickListener {
        void onItemClick(Object item, int position, View v);
    }

    protected ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }
}
