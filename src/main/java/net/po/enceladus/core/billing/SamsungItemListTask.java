/*
 * Runnable that calls samsungService.a for the configured item group on a worker thread and
 * converts the reply with BillingManager.parseSamsungItems. It reports STATUS_CODE and the
 * resulting ProductRecords through onItemDataReceived. A RemoteException is reported with the
 * remote-exception code and a null list.
 */
package net.po.enceladus.core.billing;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

import net.po.enceladus.core.GameSettings;

final class SamsungItemListTask implements Runnable
{
    private final BillingListener callback;
    
    SamsungItemListTask(BillingListener callback) {
        this.callback = callback;
    }
    
    @Override
    public final void run() {
        try {
            Bundle skuDetails = BillingManager.samsungService.a(SamsungIapSupport.production ? 0 : -1,
                    GameSettings.activity.getPackageName(), SamsungIapSupport.itemGroupId, 1, 999, "10");
            
            List items = BillingManager.parseSamsungItems(skuDetails);
            int responseCode = skuDetails.getInt("STATUS_CODE");
            this.callback.onItemDataReceived(responseCode, items);
        } catch (RemoteException e) {
            e.printStackTrace();
            this.callback.onItemDataReceived(ResponseCode.BILLING_RESPONSE_REMOTE_EXCEPTION
                    .getCode(), null);
        }
    }
}
