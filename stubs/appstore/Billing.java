/*
 * Stand-in for the app store's billing service, which is outside code and not rebuilt here.
 * It answers unpaid; only a test's own call to setPurchasedForTest marks a product bought.
 */
package appstore;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class Billing {
    private static final Set<String> purchased = new HashSet<String>();

    public static boolean isPurchased(Context context, String product) {
        return purchased.contains(product);
    }

    public static void setPurchasedForTest(String product, boolean bought) {
        if (bought) {
            purchased.add(product);
        } else {
            purchased.remove(product);
        }
    }
}
