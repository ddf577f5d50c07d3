/*
 * Maps product ids to purchase data. BillingHelper fills it while paging, and callers look items
 * up by id.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by product id, with their purchase data.
 */
public class Inventory {
    private final Map<String, String> purchases = new HashMap<>();

    void addPurchase(String sku, String purchaseData) {
        // A repeated id keeps the last data written, so a later page overwrites an earlier one.
        purchases.put(sku, purchaseData);
    }

    /** The purchase data of an owned item, or null when it is not owned. */
    public String getPurchase(String sku) {
        return purchases.get(sku);
    }
}
