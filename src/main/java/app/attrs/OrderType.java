package app.attrs;

import com.zennerel.dating.R;

/**
 * What a user can order: a right bought with points (a service of the price list), a store plan
 * (premium, the ad-free tariff), or a look-at-me bid. The code is the service's name on the
 * server, in price lists and in "service ordered/expired" events.
 */
public enum OrderType {
    VIEW_GUESTS("viewGuests", R.string.order_view_guests_title, R.string.order_view_guests_message),
    VIEW_FAV_ME("viewWhoFavMe", R.string.order_view_fav_me_title, R.string.order_view_fav_me_message),
    VIEW_LIKERS("viewLikers", R.string.order_view_likers_title, R.string.order_view_likers_message),
    VIEW_LIKES_ME_WANT_DATE("viewWhoLikesMe", R.string.order_view_likes_me_want_date_title, R.string.order_view_likes_me_want_date_message),
    OPEN_WANT_DATE_MATCH("openWantDateMatch", R.string.order_open_want_date_match_title, R.string.order_open_want_date_match_message),
    LOOK_AT_ME("lookAtMe", R.string.order_look_at_me_title, R.string.order_look_at_me_message),
    CHECK_MESSAGE_READ("checkMessageRead", R.string.order_check_message_read_title, R.string.order_check_message_read_message),
    PREMIUM("premium", R.string.order_premium_title, R.string.order_premium_message),
    ADMOB_TARIFF("admobTariff", R.string.order_admob_tariff_title, R.string.order_admob_tariff_message);

    private final String code;
    private final int titleRes;
    private final int messageRes;

    OrderType(String code, int titleRes, int messageRes) {
        this.code = code;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    public String getCode() {
        return code;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /** OPEN_WANT_DATE_MATCH's message takes the points opening a match costs (%d). */
    public int getMessageRes() {
        return messageRes;
    }
}
