/*
 * A LinearLayout with a header (caption and arrow icon) and one value view that can be shown or
 * hidden. findViews must run once the header children exist. setValueView must come before expand,
 * collapse or isExpanded, since they all use valueView. The arrow points up when expanded and down
 * when collapsed.
 */
package com.zennerel.dating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.ViewFinder;

public class ExpandableDetailView extends LinearLayout {

    private View header;
    private TextView nameText;
    private View valueView;
    private ImageView pinIcon;

    public ExpandableDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void expand() {
        valueView.setVisibility(View.VISIBLE);
        pinIcon.setImageResource(R.drawable.ng_edit_arrow_up);
    }

    public void findViews() {
        header = ViewFinder.find(this, R.id.header);
        nameText = ViewFinder.find(this, R.id.name);
        pinIcon = ViewFinder.find(this, R.id.pin);
        pinIcon.setImageResource(R.drawable.ng_edit_arrow_down);
    }

    public void init() {}

    public boolean isExpanded() {
        return valueView.getVisibility() == View.VISIBLE;
    }

    public void collapse() {
        // GONE rather than INVISIBLE, so the hidden value takes no space in the layout.
        valueView.setVisibility(View.GONE);
        pinIcon.setImageResource(R.drawable.ng_edit_arrow_down);
    }

    public void setCaption(String caption) {
        nameText.setText(caption);
    }

    public void setHeaderClickListener(OnClickListener listener) {
        header.setOnClickListener(listener);
    }

    public void setHeaderTag(Object tag) {
        header.setTag(tag);
    }

    public void setValueView(View view) {
        valueView = view;
        // The value view is added after the existing children and starts collapsed.
        addView(view);
        collapse();
    }
}
