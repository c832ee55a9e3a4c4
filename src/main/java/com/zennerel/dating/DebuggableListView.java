/*
 * A ListView that logs, at debug level under the tag ListView, how much thread CPU time each
 * measure, layout and draw pass takes. Each override reads the thread CPU clock before and after
 * calling the superclass and logs the difference.
 */
package com.zennerel.dating;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Debug;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

public class DebuggableListView extends ListView {

    public DebuggableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        long time = Debug.threadCpuTimeNanos();
        super.dispatchDraw(canvas);
        // The nanosecond difference divided by 1000 gives microseconds, so 2,500,000 ns logs as
        // 2500. It counts only this thread's CPU time, not wall-clock time.
        Log.d("ListView", "dispatchDraw time: " + (Debug.threadCpuTimeNanos() - time) / 1000);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        long time = Debug.threadCpuTimeNanos();
        super.onLayout(changed, l, t, r, b);
        Log.d("ListView", "onLayout time: " + (Debug.threadCpuTimeNanos() - time) / 1000);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long time = Debug.threadCpuTimeNanos();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d("ListView", "onMeasure time: " + (Debug.threadCpuTimeNanos() - time) / 1000);
    }

    public DebuggableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
