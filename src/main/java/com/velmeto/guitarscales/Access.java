/*
 * Answers whether the unlock product was bought by asking Billing for the UNLOCK id; Access keeps
 * no state, so every call goes to Billing.
 */
package com.velmeto.guitarscales;

import android.content.Context;

import appstore.Billing;

/**
 * Locked scales and settings open only when the app store says the unlock was bought.
 */
public class Access {
    public static final String UNLOCK = "unlock_all";

    public static boolean isUnlocked(Context context) {
        return Billing.isPurchased(context, UNLOCK);
    }
}
