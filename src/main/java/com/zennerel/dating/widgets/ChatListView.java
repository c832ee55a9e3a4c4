/*
 * A chat ListView that reports whether its last row is mostly on screen and keeps its bottom
 * content in place when its height changes.
 */
package com.zennerel.dating.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ChatListView extends ListView {

	private List<Object> items = new ArrayList<Object>(5);

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayer();
	}

	public ChatListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayer();
	}

	/**
	 * Uses a software layer on Android 5.0 (API 21).
	 */
	private void initLayer() {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public boolean isAtBottom() {
		if (getChildCount() == 0) {
			return false;
		}
		// True only when the last adapter row is laid out and its vertical middle lies above the
		// bottom padding edge; with height 1000, padding 20 and a last row spanning 950 to 1050,
		// the middle is 1000 and the check fails.
		int lastVisibleItem = getFirstVisiblePosition() + getChildCount() - 1;
		View lastItem = getChildAt(getChildCount() - 1);
		int lastItemMiddleY = (lastItem.getTop() + lastItem.getBottom()) / 2;
		return lastVisibleItem == getCount() - 1 && lastItemMiddleY < getHeight() - getPaddingBottom();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Shrinking from 1000 to 600 px calls scrollListBy(400), so rows near the bottom stay
		// visible; growing scrolls the other way.
		scrollListBy(-(h - oldh)); // Shift the content by the height change
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
