/*
 * Runnable that, on the thread started by BillingManager.consumePurchase, asks the vending service
 * to consume the purchase identified by the token, using API version 3. It reads the static
 * vendingService at run time, after consumePurchase has checked it for null. A RemoteException is
 * only printed.
 */
package net.po.enceladus.core.billing;

import android.os.RemoteException;

final class ConsumeTask implements Runnable
{
    private final String packageName;
    private final String purchaseToken;
    private final BillingListener callback;
    private final String productId;
    
    ConsumeTask(String packageName, String purchaseToken,
            BillingListener callback, String productId) {
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
        this.callback = callback;
        this.productId = productId;
    }
    
    @Override
    public final void run() {
        try {
            if (BillingManager.vendingService.consumePurchase(3, this.packageName, this.purchaseToken) == ResponseCode.BILLING_RESPONSE_RESULT_OK
                    .getCode()) {
                // the consume result is not reported to the listener
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            ResponseCode.BILLING_RESPONSE_REMOTE_EXCEPTION.getCode();
        }
    }
}
