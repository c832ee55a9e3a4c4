/*
 * Stand-in for the Facebook SDK's AccessToken (Facebook login can't be reached here). LoginManager
 * makes the token on this machine; the replacement server takes it as the account's Facebook id.
 */
package com.facebook;

import java.util.Date;

public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return !new Date().before(expires);
    }
}
