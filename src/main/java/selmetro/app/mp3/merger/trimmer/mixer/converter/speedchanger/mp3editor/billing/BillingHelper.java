/*
 * Binding the billing service through BillingServiceConnection sets service and setupDone. After
 * that, queryInventoryAsync pages through the owned in-app items on a worker thread and posts an
 * Inventory back to the main thread. handleActivityResult turns the purchase screen's result into
 * a BillingResult for purchaseListener. The asyncInProgress flag allows only one operation at a
 * time; each path that sets it through flagStartAsync clears it through flagEndAsync.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * In-app billing over the store's billing service (version 3): setup, the owned items, and the
 * result of a purchase.
 */
public class BillingHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Helper-side codes are -1000 or below, so they never collide with the service's own codes
     * from 0 upward.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    private static final String TAG = "BillingHelper";
    /**
     * Indexed directly by a non-negative service code, for example 7 gives "7:Item Already Owned".
     */
    private static final String[] RESPONSES = {"0:OK", "1:User Canceled", "2:Unknown", "3:Billing Unavailable",
            "4:Item unavailable", "5:Developer Error", "6:Error", "7:Item Already Owned", "8:Item not owned"};
    /**
     * Indexed by -1000 minus the code, for example -1005 gives index 5, "-1005:User cancelled".
     */
    private static final String[] HELPER_RESPONSES = {"0:OK", "-1001:Remote exception during initialization",
            "-1002:Bad response received", "-1003:Purchase signature verification failed",
            "-1004:Send intent failed", "-1005:User cancelled", "-1006:Unknown purchase response",
            "-1007:Missing token", "-1008:Unknown error", "-1009:Subscriptions not available",
            "-1010:Invalid consumption attempt"};

    public boolean debugLog;
    public boolean setupDone;
    public boolean subscriptionsSupported;
    /**
     * Read by BillingServiceConnection and the inventory thread to drop results once the helper is
     * disposed.
     */
    boolean disposed;
    public Context context;
    public ServiceConnection serviceConnection;
    /**
     * Set on connect and set to null on disconnect, so it can be null between those events.
     */
    public IInAppBillingService service;
    /**
     * Must equal the request code the purchase screen was started with, or handleActivityResult
     * ignores the result.
     */
    public int requestCode;
    public PurchaseListener purchaseListener;
    public String purchasingItemType;
    /**
     * Guarded by the synchronized flag methods, since the inventory thread clears it off the main
     * thread.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result);
    }

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    public BillingHelper(Context context, String base64PublicKey) {
        // Keeps only the application context, so the helper does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("BillingHelper was disposed of, so it cannot be used.");
        }
    }

    public void checkSetupDone(String operation) throws BillingException {
        if (!setupDone) {
            logError("Illegal state for operation (" + operation + "): billing helper is not set up.");
            throw new BillingException("Billing helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Throws instead of queuing, so a second request made while one is running fails at once and
     * the first is not affected.
     */
    public synchronized void flagStartAsync(String operation) throws BillingException {
        if (asyncInProgress) {
            throw new BillingException("Can't start async operation (" + operation + ") because another async operation ("
                    + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    public synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = "";
        asyncInProgress = false;
    }

    /**
     * A missing code counts as success. A Long is narrowed to int. Any other type throws an
     * unchecked exception, which queryInventoryAsync's catch turns into a remote-exception result.
     */
    public int getResponseCode(Bundle bundle) {
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        logError("Unexpected type for bundle response code: " + code.getClass().getName());
        throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
    }

    public static String getResponseDesc(int code) {
        // Helper codes map through HELPER_RESPONSES. For example, -1001 gives index 1; -1020 gives
        // index 20, which is past the table, so it becomes "-1020:Unknown IAB Helper Error".
        if (code <= -1000) {
            int index = -1000 - code;
            return index < HELPER_RESPONSES.length ? HELPER_RESPONSES[index] : code + ":Unknown IAB Helper Error";
        }
        // Negative codes above -1000 and codes of 9 or more fall back to "<code>:Unknown".
        return code < 0 || code >= RESPONSES.length ? code + ":Unknown" : RESPONSES[code];
    }

    /** Handles the result of the purchase screen; false for another request code. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }
        checkNotDisposed();
        // The flag is cleared before the listener runs, so the listener can start another async
        // operation right away.
        flagEndAsync();
        BillingResult result;
        if (data == null) {
            logError("Null data in IAB activity result.");
            result = new BillingResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // Absent extras are treated as an empty bundle, which getResponseCode reads as
            // success.
            int responseCode = getResponseCode(data.getExtras() == null ? new Bundle() : data.getExtras());
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            // Both the activity and the service must report OK, and purchase data must also be
            // present for success. An OK activity with a failing service code passes that code on.
            // A cancel becomes -1005, and any other result code becomes -1006.
            if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
                result = purchaseData == null
                        ? new BillingResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData")
                        : new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } else if (resultCode == Activity.RESULT_OK) {
                result = new BillingResult(responseCode, "Problem purchashing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new BillingResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new BillingResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        if (purchaseListener != null) {
            purchaseListener.onPurchaseFinished(result);
        }
        return true;
    }

    public void logDebug(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }

    public void logError(String message) {
        Log.e(TAG, "In-app billing error: " + message);
    }

    /** Reads the owned items off the UI thread and answers on it. */
    public void queryInventoryAsync(final InventoryListener listener) throws BillingException {
        // Created on the main looper, so the listener always runs on the UI thread whichever
        // thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // Set before the thread starts. If it throws, no thread is started and the earlier
        // operation keeps the flag.
        flagStartAsync("refresh inventory");
        new Thread(() -> {
            BillingResult result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            Inventory inventory = new Inventory();
            try {
                String token = null;
                // Each call returns one page, and a non-empty continuation token asks for the next
                // page. A null or empty token ends the loop.
                do {
                    Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, token);
                    int response = getResponseCode(owned);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new BillingResult(response, "Error refreshing inventory (querying owned items).");
                        // On any failed page the whole inventory is dropped, so items from earlier
                        // pages are never reported as partial data.
                        inventory = null;
                        break;
                    }
                    ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    for (int i = 0; skus != null && i < skus.size(); i++) {
                        // A missing data list, or one shorter than the SKU list, gives "" for that
                        // item instead of failing.
                        inventory.addPurchase(skus.get(i), data == null || i >= data.size() ? "" : data.get(i));
                    }
                    token = owned.getString("INAPP_CONTINUATION_TOKEN");
                } while (token != null && !token.isEmpty());
            } catch (Exception e) {
                result = new BillingResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                inventory = null;
            }
            // Cleared before posting, so the flag is free again even when no listener is told.
            flagEndAsync();
            final BillingResult finalResult = result;
            final Inventory finalInventory = inventory;
            if (!disposed && listener != null) {
                handler.post(() -> listener.onQueryInventoryFinished(finalResult, finalInventory));
            }
        }).start();
    }
}
