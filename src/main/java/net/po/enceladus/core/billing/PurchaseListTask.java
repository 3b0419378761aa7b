/*
 * Runnable that calls samsungService.a with this package name and the configured item group on a
 * worker thread, then parses the reply with BillingManager.parsePurchaseList. It passes
 * STATUS_CODE and the list to onPurchaseUpdatesReceived. On a RemoteException, the listener gets
 * the remote-exception code and a null list.
 */
package net.po.enceladus.core.billing;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

import net.po.enceladus.core.GameSettings;

final class PurchaseListTask implements Runnable
{
    private final BillingListener callback;
    
    PurchaseListTask(BillingListener callback) {
        this.callback = callback;
    }
    
    @Override
    public final void run() {
        try {
            Bundle ownedItems = BillingManager.samsungService.a(
                    GameSettings.activity.getPackageName(), SamsungIapSupport.itemGroupId, 1, 999,
                    "20130801", "20990801");
            
            // The parser drops entries missing from itemIdToProductId, so the map must be filled
            // before this runs or the list comes back empty.
            List purchases = BillingManager.parsePurchaseList(ownedItems);
            int responseCode = ownedItems.getInt("STATUS_CODE");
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
