/*
 * Polls every 40 ms for up to 51 rounds, about two seconds, and posts a RetryRunnable to the UI
 * thread each round. All runnables share one flag, which the first to find a session id clears,
 * and that also ends this loop.
 */
package com.zennerel.dating;

import app.attrs.OrderType;

import java.util.concurrent.atomic.AtomicBoolean;

class RetryThread extends Thread {
    final FlirtsActivity activity;
    final OrderType orderType;

    RetryThread(FlirtsActivity activity, OrderType orderType) {
        this.activity = activity;
        this.orderType = orderType;
    }

    @Override
    public void run() {
        final AtomicBoolean running = new AtomicBoolean(true);
        int counter = 0;
        while (running.get() && counter <= 50) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException ignored) {
            }
            // An inactive or finishing activity ends the polling without a dialog.
            if (!activity.isActive() || activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(new RetryRunnable(this, running));
            counter++;
        }
    }
}
