/*
 * Runnable that queries the vending service for in-app item details with the bundle built by
 * BillingManager.requestItemDetails, then converts the reply with parseSkuDetails. It reports
 * RESPONSE_CODE and the records through onItemDataReceived on the worker thread. A RemoteException
 * yields the remote-exception code and a null list.
 */
package net.po.enceladus.core.billing;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

final class SkuDetailsTask implements Runnable
{
    private final String packageName;
    private final Bundle requestBundle;
    private final BillingListener callback;
    
    SkuDetailsTask(String packageName, Bundle requestBundle,
            BillingListener callback) {
        this.packageName = packageName;
        this.requestBundle = requestBundle;
        this.callback = callback;
    }
    
    @Override
    public final void run() {
        try {
            // Uses API version 3 with item type inapp, the same values used for purchases and
            // consumes.
            Bundle skuDetails = BillingManager.vendingService.getSkuDetails(3, packageName, "inapp", requestBundle);
            
            List items = BillingManager.parseSkuDetails(skuDetails);
            int responseCode = skuDetails.getInt("RESPONSE_CODE");
            this.callback.onItemDataReceived(responseCode, items);
        } catch (RemoteException e) {
            e.printStackTrace();
            this.callback.onItemDataReceived(ResponseCode.BILLING_RESPONSE_REMOTE_EXCEPTION
                    .getCode(), null);
        }
    }
}
