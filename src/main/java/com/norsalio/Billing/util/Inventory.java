/*
 * IabHelper's inventory query fills the map with only the purchases whose signatures verify, one
 * per sku.
 */
package com.norsalio.Billing.util;

import java.util.HashMap;
import java.util.Map;

/** The purchases that the user owns, by sku. */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /** Returns the purchase of the sku, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
