/*
 * Forwards any broadcast it receives to one listener without reading the intent. Which broadcasts
 * arrive depends on how it is registered.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the listener that the store reported changed purchases.
 */
public class PurchaseReceiver extends BroadcastReceiver {
    public interface PurchaseUpdateListener {
        void onPurchasesUpdated();
    }

    private final PurchaseUpdateListener listener;

    public PurchaseReceiver(PurchaseUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener every broadcast is ignored.
        if (listener != null) {
            listener.onPurchasesUpdated();
        }
    }
}
