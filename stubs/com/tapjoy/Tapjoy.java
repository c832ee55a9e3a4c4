/*
 * Stand-in for the Tapjoy offerwall SDK's Tapjoy class (the SDK isn't served here and its service
 * can't be reached): never connected, so a placement gets no content.
 */
package com.tapjoy;

public class Tapjoy {

    /**
     * No offerwall service to tell.
     */
    public static void setUserID(String userId) {
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(listener);
    }

    public static boolean isConnected() {
        return false;
    }
}
