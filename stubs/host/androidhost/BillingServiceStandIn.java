// Host stand-in for the store's in-app billing service: billing is supported, nothing is owned and no item can be
// bought. Only a test's own call to recordPurchase makes an item owned.
package androidhost;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    static final int ITEM_UNAVAILABLE = 4;
    private final ArrayList<String> owned = new ArrayList<>();
    public int buyIntentRequests;

    /** For a test only: the store reports this item as owned. */
    public void recordPurchase(String sku) {
        owned.add(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        buyIntentRequests++;
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        ArrayList<String> data = new ArrayList<>();
        for (String sku : owned) {
            data.add("{\"productId\":\"" + sku + "\",\"purchaseState\":0}");
        }
        // Unlike the store, no INAPP_DATA_SIGNATURE_LIST or continuation token is returned, and
        // the continuationToken argument is ignored.
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return bundle;
    }
}
