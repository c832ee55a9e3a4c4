/*
 * Stand-in for the Tapjoy offerwall SDK's TJPlacement: with no offerwall service here a content
 * request fails at once, so no content is ever ready to show.
 */
package com.tapjoy;

public class TJPlacement {

    private final TJPlacementListener listener;

    TJPlacement(TJPlacementListener listener) {
        this.listener = listener;
    }

    public void requestContent() {
        listener.onRequestFailure(this, new TJError(0, "not connected"));
    }

    public boolean isContentReady() {
        return false;
    }

    /**
     * Nothing is ready, so nothing is shown.
     */
    public void showContent() {
    }
}
