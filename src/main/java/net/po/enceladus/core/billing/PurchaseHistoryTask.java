/*
 * Runnable that fetches the app's owned in-app purchases from the vending service on a worker
 * thread and turns the reply into ProductRecords with BillingManager.parsePurchases. It passes the
 * bundle's RESPONSE_CODE and that list to onPurchaseUpdatesReceived, so the listener is called off
 * the main thread. On a RemoteException, the listener gets the remote-exception code and a null
 * list instead.
 */
package net.po.enceladus.core.billing;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

final class PurchaseHistoryTask implements Runnable
{
    private final String packageName;
    private final BillingListener callback;
    
    PurchaseHistoryTask(String packageName, BillingListener callback) {
        this.packageName = packageName;
        this.callback = callback;
    }
    
    @Override
    public final void run() {
        try {
            Bundle ownedItems = BillingManager.vendingService
                    .getPurchases(3, this.packageName, "inapp", (String) null);
            
            List purchases = BillingManager.parsePurchases(ownedItems);
            int responseCode = ownedItems.getInt("RESPONSE_CODE");
            this.callback.onPurchaseUpdatesReceived(responseCode, purchases);
        } catch (RemoteException e) {
            e.printStackTrace();
            this.callback
                    .onPurchaseUpdatesReceived(
                            ResponseCode.BILLING_RESPONSE_REMOTE_EXCEPTION
                                    .getCode(), null);
        }
    }
}
