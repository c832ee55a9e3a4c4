/*
 * Adapts BuzzEvent rows for a list, wraps chosen rows in a native-ad container, and moves a time
 * badge along the list while it scrolls. After attach and attachTimeView, scroll and touch events
 * call updateBadge. It maps scroll progress, counted as 100 units per row, to a y inside the list
 * and shows the time of the row under that y at that height. setAdInterval picks the ad rows,
 * which get an extra view type.
 */
package app.attrs;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;

import api.model.BuzzEvent;
import adapters.ArrayAdapterBase;
import binding.Bindable;
import adapters.SimpleListAdapter;
import com.zennerel.dating.App;
import com.zennerel.dating.NativeAdRowView;
import com.zennerel.dating.R;
import com.zennerel.dating.list.LoadingListLayout;
import com.zennerel.dating.widgets.TimeView;

import java.util.Date;
import java.util.List;

public class BuzzListAdapter extends SimpleListAdapter implements AbsListView.OnScrollListener, View.OnTouchListener {

	private ListView listView;
    private TimeView timeView;
    private Animation fadeAnimation;

    /**
     * Both at -1 means no ad rows, since no position is -1 and the interval test needs a positive
     * interval.
     */
    private int adPosition=-1;
    private int adInterval=-1;
	
    public BuzzListAdapter(ArrayAdapterBase.AdapterHost adapterHost) {
        super(adapterHost, R.layout.buzz_item);
    }

    /**
     * Scans the attached children with inclusive bounds, so a y on an edge shared by two rows
     * matches the upper row; returns -1 when no child spans y.
     */
    private int findChildIndexAt(int y) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            if (child.getTop() <= y && y <= child.getBottom()) return i;
        }
        return -1;
    }

    /**
     * Example: 10 rows, row 3 first with half of its 100 px scrolled off, no list scrollY: offset
     * 350 of 1000, ratio 0.35; a 1000 px list with a 100 px badge gives y = 315, and the row
     * spanning 315 supplies the time.
     */
    private void updateBadge(int firstVisibleItem) {
        final int count = getCount();
        // Also returns for an empty adapter, so the total used as divisor below is always at least
        // 100.
        if (firstVisibleItem >= count) return;
        float totalHeight = getTotalScrollHeight();
        float ratio = getScrollOffset(firstVisibleItem) / totalHeight;
        int y = (int) (ratio * (listView.getHeight() - timeView.getHeight()));
        int index = findChildIndexAt(y);
        if (index <= -1) return;
        int position = firstVisibleItem + index;
        if (position >= count) return;
        final BuzzEvent event = (BuzzEvent) getItem(position);
        Date date = event.getDate();
        if (date != null) {
        	String timeBubble = App.getInstance().formatTimeAgo(date);
        	timeView.setText(timeBubble);
        }
        timeView.setOffset(y);
    }

    @Override
	public void attach(LoadingListLayout loadingList, View emptyView, List elements) {
		super.attach(loadingList, emptyView, elements);
        // attachTimeView relies on this list view, so attach must run first.
        this.listView = loadingList.getListView();
	}

    @Override
	public int getItemViewType(int position) {
		// view type 2 marks rows that also show a native ad
		if(position==adPosition || (adInterval>0 && (position%adInterval)==adPosition)){
			return 2;
		}
		return super.getItemViewType(position);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BuzzEvent event = (BuzzEvent) getItem(position);
        final int viewType = getItemViewType(position);
        Bindable item; NativeAdRowView parentLayout=null;
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            item = (Bindable) convertView;
            item.findViews();
            if(viewType==2){
            	LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            	parentLayout = (NativeAdRowView) inflater.inflate(R.layout.native_ad_row, parent, false);
            	parentLayout.bindViews();
            	parentLayout.addContent(convertView);
            }
        }else{
        	// ListView passes back only a convertView of this position's view type, so for type 2
        	// it is the NativeAdRowView wrapper and the bindable row is its content.
        	if(viewType==2){
        		parentLayout = (NativeAdRowView) convertView;
        		convertView = parentLayout.getContent();
        	}
        	item = (Bindable) convertView;
        }
        item.bind(event, position);
    	if(viewType==2){
    		// With interval 10, row 23 gets ad 2; without an interval only the adPosition row is
    		// an ad row, and it gets ad 0.
    		int adId = adInterval>0? position/adInterval:0;
    		parentLayout.bindAd(App.getInstance().getAdManager().getAd(adId));
    		convertView = parentLayout;
    	}
        return convertView;
    }
    
    @Override
	public int getViewTypeCount() {
		return super.getViewTypeCount()+1;
	}

	/**
	 * Sums the first visible index times 100, the part of the top child scrolled off in hundredths
	 * of its height, and the list's scrollY on the same scale; 0 when no child is attached or the
	 * top child has no height.
	 */
	protected int getScrollOffset(int position) {
        int itemCount = listView.getChildCount();
        if (position < 0 || itemCount <= 0) return 0;
        View childView = listView.getChildAt(0);
        int top = childView.getTop();
        int childHeight = childView.getHeight();
        if (childHeight > 0) {
            int scrollY = position * 100 - top * 100 / childHeight
                    + (int) ((float) listView.getScrollY() / listView.getHeight() * getCount() * 100.0f);
            return Math.max(scrollY, 0);
        }
        return 0;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateBadge(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // When scrolling stops, the badge is set invisible but stays drawn while the fade-out
        // runs; any other state shows it again at once, cancels the fade and refreshes it.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            timeView.setVisibility(View.INVISIBLE);
            timeView.startAnimation(fadeAnimation);
        } else {
            if (timeView.getVisibility() != View.VISIBLE) {
                timeView.setVisibility(View.VISIBLE);
                timeView.clearAnimation();
            }
            updateBadge(listView.getFirstVisiblePosition());
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            updateBadge(listView.getFirstVisiblePosition());
        }
        // Returning false lets the list still receive the touch and scroll.
        return false;
    }

    protected int getTotalScrollHeight() {
        final int scrollHeight = 100 * getCount();
        int totalHeight = scrollHeight > 0 ? scrollHeight: 0;
        if (listView.getScrollY() != 0) {
            int pad = (int) ((float) listView.getScrollY() / listView.getHeight() * getCount() * 100.0f);
            totalHeight += Math.abs(pad);
        }
        return totalHeight;
    }


    public void attachTimeView(TimeView timeView) {
        this.timeView = timeView;
        timeView.setVisibility(View.INVISIBLE);

        // Replaces any scroll or touch listener already set on the list; the badge only starts
        // updating after this call.
        listView.setOnScrollListener(this);
        listView.setOnTouchListener(this);

        fadeAnimation = AnimationUtils.loadAnimation(timeView.getContext(), R.anim.fade_out);
    }

	/**
	 * position is the first ad row and interval the spacing: (3, 10) marks rows 3, 13, 23 and so
	 * on.
	 */
	public void setAdInterval(int position, int interval) {
		adPosition = position;
		adInterval = interval;
	}
}
