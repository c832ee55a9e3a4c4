package com.zennerel.dating;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One UI-thread check posted by RetryThread. The shared flag lets only the first check that finds
 * the session token act.
 */
class RetryRunnable implements Runnable {
    final RetryThread retryThread;
    final AtomicBoolean running;

    RetryRunnable(RetryThread retryThread, AtomicBoolean running) {
        this.retryThread = retryThread;
        this.running = running;
    }

    @Override
    public void run() {
        // Once the token is there, clears the flag for the thread and for every other queued
        // runnable, so only one dialog can be shown. Without a token the thread keeps polling.
        final String sessionToken = App.getInstance().getSessionState().getSessionId();
        if (sessionToken != null && running.compareAndSet(true, false)) {
            PaymentsDialog.show(retryThread.activity, retryThread.orderType);
        }
    }
}
