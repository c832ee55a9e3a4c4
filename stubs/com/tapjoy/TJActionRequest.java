/*
 * Stand-in for the Tapjoy offerwall SDK's TJActionRequest: a request an offerwall makes of the app.
 */
package com.tapjoy;

public interface TJActionRequest {
}
