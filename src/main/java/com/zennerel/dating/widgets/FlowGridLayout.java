/*
 * Lays children out in a grid with a fixed number of cells per line, filling rows left to right in
 * horizontal orientation and columns top to bottom in vertical orientation. Measuring runs two
 * passes: the first sizes each visible child to the fixed cell dimension and records the largest
 * extent per line in lineSizes, and the second re-measures each child against that line size.
 * onLayout then walks the visible children in the same order, reusing lineSizes and totalSpacing
 * from the last measure, so a measure must come before layout. Gone children take no cell and do
 * not advance the index.
 */
package com.zennerel.dating.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.attrs.StyleableIds;

public class FlowGridLayout extends LinearLayout {

    /**
     * Cells per line, at least 1; in vertical orientation this is the number of rows.
     */
    private int columns;
    /**
     * Sum of the gaps between the cells of one line, e.g. 5 px spacing and 3 columns give 10; set
     * during measure and reused by layout to derive the cell size.
     */
    private int totalSpacing;
    private int verticalSpacing;
    private int horizontalSpacing;

    /**
     * Height of each row (horizontal) or width of each column (vertical), indexed by visible child
     * index divided by columns.
     */
    private int lineSizes[];

    /**
     * Read once at construction, from the orientation the LinearLayout constructor applied from
     * XML.
     */
    private boolean vertical;

    public FlowGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public FlowGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     * Builds a spec for one child dimension within the available pixels: match_parent fills it
     * exactly, wrap_content may use up to it, and a fixed size is capped, so 200 px in a 96 px
     * cell becomes exactly 96.
     */
    private int makeChildSpec(int v, int available) {
        int spec;
        if (v == LayoutParams.MATCH_PARENT) {
            spec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        } else if (v == LayoutParams.WRAP_CONTENT) {
            spec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
        } else { // Fixed dimen
            spec = MeasureSpec.makeMeasureSpec(Math.min(v, available), MeasureSpec.EXACTLY);
        }
        return spec;
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Indices 0, 1 and 2 are read as column count, horizontal spacing and vertical
            // spacing; without attributes the grid has one column and no spacing.
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.flowGridLayout);
            columns = a.getInteger(0, 1);
            if (columns < 1) {
                columns = 1;
            }
            horizontalSpacing = a.getDimensionPixelSize(1, 0);
            verticalSpacing = a.getDimensionPixelSize(2, 0);
            a.recycle();
        } else {
            columns = 1;
        }
        vertical = getOrientation() == LinearLayout.VERTICAL;
    }

    // Custom alignment
    private void layoutChild(View child, int left, int top, int cellWidth, int cellHeight) {
        // Places the child inside its cell by its LayoutParams gravity: LEFT and TOP add the near
        // margin, RIGHT and BOTTOM align the far edge inside the far margin, and any other value
        // centres without margins; the default gravity -1 masks to neither edge, so an unset
        // gravity centres.
        LayoutParams st = (LayoutParams) child.getLayoutParams();
        int cLeft = left;
        int cTop = top;
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        int gravity = st.gravity;
        final int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

        // Horizontal position
        if (horizontalGravity == Gravity.LEFT) {
            cLeft += st.leftMargin;
            width = child.getMeasuredWidth();
        } else if (horizontalGravity == Gravity.RIGHT) {
            width = child.getMeasuredWidth();
            // With cellWidth 96, rightMargin 4 and a 60 px child, cLeft moves by 96 - 4 - 60 = 32.
            cLeft += cellWidth - st.rightMargin - width;
        } else { // Center horizontal
            width = child.getMeasuredWidth();
            cLeft += (cellWidth - width) / 2;
        }

        // Vertical position
        if (verticalGravity == Gravity.TOP) {
            cTop += st.topMargin;
            height = child.getMeasuredHeight();
        } else if (verticalGravity == Gravity.BOTTOM) {
            height = child.getMeasuredHeight();
            cTop += cellHeight - st.bottomMargin - height;
        } else { // Center vertical
            height = child.getMeasuredHeight();
            cTop += (cellHeight - height) / 2;
        }

        // Layout
        child.layout(cLeft, cTop, cLeft + width, cTop + height);
    }

    private void layoutHorizontal(int l, int t, int r, int b) {
        int childCount = getChildCount();
        View child;
        int childLeft;
        int childTop;
        int itemIndex = 0;

        // Uses the laid-out width, not the measure spec: width 320, padding 10 on each side, 3
        // columns and 5 px spacing give (320 - 20 - 10) / 3 = 96.
        int cellWidth = (r - l - getPaddingLeft() - getPaddingRight() - totalSpacing) / columns;

        int cellHeight = 0;
        int curCellHeight = 0;

        childTop = getPaddingTop();

        for (int i=0; i < childCount; i++) {
            child = getChildAt(i);
            if ((child == null) || (child.getVisibility() == GONE)) {
                continue;
            }

            final int col = itemIndex % columns;
            final int line = itemIndex / columns;

            // In that example the third column starts at 10 + 2*96 + 2*5 = 212.
            childLeft = getPaddingLeft() + col * cellWidth + col * horizontalSpacing;

            if (col == 0) { // First in the line
                // childTop first moves past the previous line's height (0 on the first line), then
                // past verticalSpacing; lines of 50 and 70 with spacing 8 and top padding 4 start
                // at 4 and 62.
                childTop += cellHeight;
                cellHeight = lineSizes[line];
                if (line > 0) { // Padding between valid lines only
                    childTop += verticalSpacing;
                }
                curCellHeight = cellHeight;
            }
            // Proceed
            layoutChild(child, childLeft, childTop, cellWidth, curCellHeight);
            itemIndex++;
        }
    }

    private void layoutVertical(int l, int t, int r, int b) {
        int childCount = getChildCount();
        View child;
        int childLeft;
        int childTop;
        int itemIndex = 0;

        // Mirror of layoutHorizontal: cells share the height equally, and columns advance
        // rightwards by their widths from lineSizes plus horizontalSpacing.
        int cellHeight = (b - t - getPaddingTop() - getPaddingBottom() - totalSpacing) / columns;

        int cellWidth = 0;
        int curCellWidth = 0;

        childLeft = getPaddingLeft();

        for (int i=0; i < childCount; i++) {
            child = getChildAt(i);
            if ((child == null) || (child.getVisibility() == GONE)) {
                continue;
            }

            final int col = itemIndex % columns;
            final int line = itemIndex / columns;

            childTop = getPaddingTop() + col * cellHeight + col * verticalSpacing;

            if (col == 0) { // First in the line
                childLeft += cellWidth;
                cellWidth = lineSizes[line];
                if (line > 0) { // Padding between valid lines only
                    childLeft += horizontalSpacing;
                }
                curCellWidth = cellWidth;
            }
            // Proceed
            layoutChild(child, childLeft, childTop, curCellWidth, cellHeight);
            itemIndex++;
        }
    }

    private void measureHorizontal(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        int lineCount = 0;
        View child;
        LayoutParams st;
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int childWidthSpec;
        int childHeightSpec;
        int totalHeight = getPaddingTop() + getPaddingBottom();
        int lineHeight = 0;
        int cellWidth;

        // With no width constraint the grid falls back to its minimum width, since the cell widths
        // are derived from it.
        if (parentWidthMode == MeasureSpec.UNSPECIFIED) {
            parentWidth = getSuggestedMinimumWidth();
        }

        totalSpacing = horizontalSpacing * (columns - 1);
        cellWidth = (parentWidth - getPaddingLeft() - getPaddingRight() - totalSpacing) / columns;

        // Prepare array of line sizes
        lineSizes = new int[(childCount + columns - 1) / columns];

        // First pass. Measure children with the cell width and determine line heights.
        for (int i=0; i < childCount; i++) {
            child = getChildAt(i);
            if ((child == null) || (child.getVisibility() == GONE)) {
                continue;
            }

            st = (LayoutParams) child.getLayoutParams();
            // Measure child. Imagine infinite height
            childWidthSpec = makeChildSpec(st.width, cellWidth - st.leftMargin - st.rightMargin);
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            // Figure out current line height
            lineSizes[lineCount / columns] = Math.max(lineSizes[lineCount / columns],
                    child.getMeasuredHeight() + st.topMargin + st.bottomMargin);
            // lineCount counts visible children only, so lineCount / columns is the line index and
            // gone children leave no gap.
            lineCount++;
        }

        // Second pass. Measure children with known height
        lineCount = 0;
        lineHeight = 0;

        for (int i=0; i < childCount; i++) {
            child = getChildAt(i);
            if ((child == null) || (child.getVisibility() == GONE)) {
                continue;
            }

            st = (LayoutParams) child.getLayoutParams();
            lineHeight = lineSizes[lineCount / columns];

            // Width stays exactly what the first pass measured; only the height is redone, so
            // match_parent children stretch to the line height.
            int cw = MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY);
            int ch = makeChildSpec(st.height, lineHeight - st.topMargin - st.bottomMargin);
            child.measure(cw, ch);
            lineCount++;
        }

        // Sum up all line heights
        for (int lineSize : lineSizes) {
            // lineSizes is sized from all children, gone ones included, so trailing entries stay 0
            // and add nothing.
            totalHeight += lineSize;
        }

        // Spacing goes only between visible lines: 7 visible children in 3 columns make 3 lines
        // and 2 gaps.
        final int numLines = (lineCount + columns - 1) / columns;
        if (numLines > 1) {
            totalHeight += (numLines - 1) * verticalSpacing;
        }

        // Width takes the spec size as it is; height is padding plus line heights plus gaps.
        setMeasuredDimension(parentWidth, totalHeight);
    }

    private void measureVertical(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        int columnCount = 0;
        View child;
        LayoutParams st;
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childWidthSpec;
        int childHeightSpec;
        int totalWidth = getPaddingLeft() + getPaddingRight();
        int columnWidth = 0;
        int cellHeight;

        if (parentHeightMode == MeasureSpec.UNSPECIFIED) {
            parentHeight = getSuggestedMinimumHeight();
        }

        // Vertical mode swaps the axes: the gaps between cells of one column are vertical, and the
        // cells share the available height.
        totalSpacing = verticalSpacing * (columns - 1);
        cellHeight = (parentHeight - getPaddingTop() - getPaddingBottom() - totalSpacing) / columns;

        // Prepare array of line sizes
        lineSizes = new int[(childCount + columns - 1) / columns];

        // First pass. Measure children with the cell height and determine column widths.
        for (int i=0; i < childCount; i++) {
            child = getChildAt(i);
            if ((child == null) || (child.getVisibility() == GONE)) {
                continue;
            }

            st = (LayoutParams) child.getLayoutParams();
            // Measure child. Imagine infinite width
            childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            childHeightSpec = makeChildSpec(st.height, cellHeight - st.topMargin - st.bottomMargin);
            child.measure(childWidthSpec, childHeightSpec);
            // Figure out current column width
            lineSizes[columnCount / columns] = Math.max(lineSizes[columnCount / columns],
                    child.getMeasuredWidth() + st.leftMargin + st.rightMargin);
            columnCount++;
        }

        // Second pass. Measure children with known width
        columnCount = 0;
        columnWidth = 0;

        for (int i=0; i < childCount; i++) {
            child = getChildAt(i);
            if ((child == null) || (child.getVisibility() == GONE)) {
                continue;
            }

            st = (LayoutParams) child.getLayoutParams();
            columnWidth = lineSizes[columnCount / columns];

            // Height is kept from the first pass; width is redone against the column width, so
            // match_parent children fill it.
            int cw = makeChildSpec(st.width, columnWidth - st.leftMargin - st.rightMargin);
            int ch = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
            child.measure(cw, ch);
            columnCount++;
        }

        // Sum up all column widths
        for (int lineSize : lineSizes) {
            totalWidth += lineSize;
        }

        final int numLines = (columnCount + columns - 1) / columns;
        if (numLines > 1) {
            totalWidth += (numLines - 1) * horizontalSpacing;
        }

        // Height takes the spec size; width is padding plus column widths plus the gaps between
        // columns.
        setMeasuredDimension(totalWidth, parentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Nothing is placed when there are no children; lineSizes comes from the last measure.
        if (lineSizes.length == 0) {
            return;
        }
        if (vertical) {
            layoutVertical(l, t, r, b);
        } else {
            layoutHorizontal(l, t, r, b);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Orientation picks which axis has a fixed cell size and which grows with the content.
        if (vertical) {
            measureVertical(widthMeasureSpec, heightMeasureSpec);
        } else {
            measureHorizontal(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
