/*
 * Finishes BillingHelper's setup when the service binds. It requires version-3 in-app support,
 * records whether subscriptions are supported, sets setupDone, and then reports exactly one result
 * to the listener.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Completes the billing setup once the store's billing service is bound.
 */
public class BillingServiceConnection implements ServiceConnection {
    private final BillingHelper helper;
    private final BillingHelper.SetupListener listener;

    public BillingServiceConnection(BillingHelper helper, BillingHelper.SetupListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (helper.disposed) {
            // A disposed helper gets no service and its listener is not called.
            return;
        }
        helper.logDebug("Billing service connected.");
        helper.service = IInAppBillingService.Stub.asInterface(binder);
        String packageName = helper.context.getPackageName();
        try {
            int response = helper.service.isBillingSupported(3, packageName, BillingHelper.ITEM_TYPE_INAPP);
            // Without in-app support, setup fails with the service's code and setupDone stays
            // false.
            if (response != BillingHelper.BILLING_RESPONSE_RESULT_OK) {
                if (listener != null) {
                    listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                }
                return;
            }
            // Lack of subscription support does not fail setup; it is only recorded.
            helper.subscriptionsSupported = helper.service.isBillingSupported(3, packageName, BillingHelper.ITEM_TYPE_SUBS)
                    == BillingHelper.BILLING_RESPONSE_RESULT_OK;
            // Set before the success callback, so the listener may call queryInventoryAsync at
            // once.
            helper.setupDone = true;
        } catch (RemoteException e) {
            if (listener != null) {
                listener.onSetupFinished(new BillingResult(BillingHelper.IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
            }
            return;
        }
        if (listener != null) {
            listener.onSetupFinished(new BillingResult(BillingHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        helper.logDebug("Billing service disconnected.");
        // setupDone is not cleared, so later calls pass checkSetupDone and then meet the null
        // service.
        helper.service = null;
    }
}
