/*
 * Frames a ListView with optional progress and empty views and shows one of them at a time as a
 * paged load goes from loading to results or to none. The three children are found by the platform
 * progress, empty and list ids once inflation finishes, and every other method relies on that
 * lookup. A loading row added by addFooter sits at the end where new pages arrive, and showResult
 * removes it once all items are shown.
 */
package com.zennerel.dating.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import util.ResourceUtils;
import util.ViewFinder;

public class LoadingListLayout extends FrameLayout {

	protected ListView listView;

	private View progressView;
	private View emptyView;
	private View footerView;

	/**
	 * Adapter position and pixel offset for showResult to restore; showResult sets the position to
	 * -1 after restoring it, so nothing is pending until the next save.
	 */
	private int savedPosition;
	private int savedOffset;

	public LoadingListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadingListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {}

	/**
	 * Each argument is a View visibility constant; the progress and empty views may be absent from
	 * the layout, but the list must be present.
	 */
	private void setStates(int progress, int empty, int listview) {
		if (progressView != null) {
			progressView.setVisibility(progress);
		}
		if (emptyView != null) {
			emptyView.setVisibility(empty);
		}
		listView.setVisibility(listview);
	}

	public void addHeader(View view) {
		listView.addHeaderView(view);
	}

	public void recycleViews() {
		setOnItemClickListener(null);
		if (progressView != null) {
			ResourceUtils.recycle(progressView);
		}
		if (footerView != null) {
			ResourceUtils.recycle(footerView);
		}
		ResourceUtils.recycle(emptyView);
	}

	public void findViews() {
		progressView = ViewFinder.find(this, android.R.id.progress);
		emptyView = ViewFinder.find(this, android.R.id.empty);
		listView = (ListView) ViewFinder.find(this, android.R.id.list);
	}

	public void addFooter(LayoutInflater inflater, int layout) {
		setStates(VISIBLE, GONE, GONE);
		// In a list stacked from the bottom, new pages arrive at the top, so the loading row goes
		// in as a header there instead of a footer.
		footerView = inflater.inflate(layout, listView, false);
		if (footerView != null) {
			footerView.setOnClickListener(null);
			footerView.setVisibility(VISIBLE);
			if (listView.isStackFromBottom()) {
				listView.addHeaderView(footerView);
			} else {
				listView.addFooterView(footerView);
			}
		}
	}

	public boolean isStackedFromBottom() {
		return listView.isStackFromBottom();
	}

	public void showProgress() {
		setStates(VISIBLE, GONE, GONE);
	}

	public View getEmptyView() {
		return emptyView;
	}

	public ListView getListView() {
		return listView;
	}

	public int getScrollPosition() {
		return listView.getFirstVisiblePosition();
	}

	public void saveScrollPosition(int pageSize) {
		if (listView.isStackFromBottom()) {
			// Adding pageSize keeps the same item in view once a page is inserted above it: first
			// visible 3 with pageSize 20 saves position 23.
			savedPosition = listView.getFirstVisiblePosition() + pageSize;
			View itemView= listView.getChildAt(0);
			// The offset is how far the first child is scrolled past the top padding, e.g. top -15
			// with padding 0 gives -15, so the item comes back just as partly hidden.
			savedOffset = (itemView == null) ? 0 : itemView.getTop() - listView.getPaddingTop();
		}
	}

	public void showLoading() {
		setStates(VISIBLE, GONE, GONE);
	}

	public void showResult(int totalSize, int size) {
		if (size > 0) {
			setStates(GONE, GONE, VISIBLE);
			if (footerView != null) {
				// When size equals totalSize everything is loaded, and the loading row is removed
				// from the end it was added to.
				if (size == totalSize) {
					if (listView.isStackFromBottom()) {
						listView.removeHeaderView(footerView);
					} else {
						listView.removeFooterView(footerView);
					}
				}
			}
			if (listView.isStackFromBottom() && savedPosition > -1) {
				// Restore the position saved by saveScrollPosition once.
				listView.setSelectionFromTop(savedPosition, savedOffset);
				savedPosition = -1;
			}
		} else {
			setStates(GONE, VISIBLE, GONE);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViews();
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setScrollPosition(int position) {
		listView.setSelection(position);
	}

}
