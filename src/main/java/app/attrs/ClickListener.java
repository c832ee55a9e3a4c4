/*
 * Passes a click to onThrottledClick only if more than intervalMillis (500 by default) has passed
 * since the last accepted click. A quick burst of taps therefore gives one call.
 */
package app.attrs;

import android.view.View;

public abstract class ClickListener implements View.OnClickListener {
    private volatile long lastClickTime;
    private final int intervalMillis;

    public ClickListener() {
        this(500);
    }

    public ClickListener(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Override
    public final void onClick(View view) {
        long now = System.currentTimeMillis();
        // The test is strictly greater, so a click exactly intervalMillis later is dropped.
        if (now > lastClickTime + intervalMillis) {
            lastClickTime = now;
            onThrottledClick(view);
        }
    }

    abstract public void onThrottledClick(View view);
}
