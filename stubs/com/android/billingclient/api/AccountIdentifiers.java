/*
 * Stand-in for Google Play Billing's AccountIdentifiers: the account id a purchase was made for.
 */
package com.android.billingclient.api;

public class AccountIdentifiers {

    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
