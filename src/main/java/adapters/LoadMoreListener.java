package adapters;

/** Loads the page that starts after the count items already in the adapter. */
public interface LoadMoreListener {
    void onLoadMore(BasePhotoAdapter adapter, int count);
}
