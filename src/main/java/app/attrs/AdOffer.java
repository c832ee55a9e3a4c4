/*
 * Wraps a Tapjoy offerwall placement for one user. selectProvider fixes the provider name and
 * reward type, initPlacement creates the placement and preloads its content, and showOfferwall
 * displays it once loaded. initPlacement must run before showOfferwall; until then the placement
 * is null and nothing is shown.
 */
package app.attrs;

import android.app.Activity;

import api.model.AppConfig;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.io.Serializable;

public class AdOffer implements Serializable {

    private int rewardType;

    private String provider;

    /**
     * Transient, so a deserialized AdOffer has no placement until initPlacement runs again, while
     * provider and reward type are kept.
     */
    private transient TJPlacement placement;

    /**
     * Sets the same values whatever config is passed: provider Tapjoy and reward type 1.
     */
    public void selectProvider(AppConfig appConfig) {
        provider = "Tapjoy";
        rewardType = 1;
    }

    public int getRewardType() {
        return rewardType;
    }

    public String getProvider() {
        return provider;
    }

    public void initPlacement(long userId) {
            // Tapjoy receives the user ID as a decimal string, e.g. 42 becomes "42".
            Tapjoy.setUserID(Long.toString(userId));
            placement = Tapjoy
                    .getPlacement("OfferwallPlacement",
                            new TJPlacementListener() {

                                public void onContentDismiss(TJPlacement placement) {
                                    // Once the user closes the offerwall, content is requested
                                    // again so a later showOfferwall call finds it ready.
                                    AdOffer.this.placement.requestContent();
                                }

                                public void onClick(TJPlacement placement) {
                                }

                                public void onPurchaseRequest(TJPlacement placement,
                                                              TJActionRequest request, String productId) {
                                }

                                public void onRequestSuccess(TJPlacement placement) {
                                }

                                public void onRequestFailure(TJPlacement placement,
                                                             TJError error) {
                                }

                                public void onRewardRequest(TJPlacement placement,
                                                            TJActionRequest request, String itemId, int quantity) {
                                }

                                public void onContentShow(TJPlacement placement) {
                                }

                                public void onContentReady(TJPlacement placement) {
                                }
                            });
            // When Tapjoy is not yet connected, no request is made here, so isContentReady stays
            // false and showOfferwall does nothing.
            if (Tapjoy.isConnected()) {
                placement.requestContent();
            }
    }

    public void showOfferwall(Activity activity) {
            if (placement != null && placement.isContentReady()) {
                placement.showContent();
            }
    }
}
