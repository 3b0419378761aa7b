/*
 * Runnable started by BillingManager.onActivityResult after the account activity returns OK. It
 * calls samsungService.a and reads STATUS_CODE from the returned bundle into shared static flags.
 * A status of 0 sets BillingManager.samsungLoggedIn, which isBillingAvailable reports on the
 * Samsung store. A status of -1001 sets SamsungIapSupport.samsungUnavailable.
 */
package net.po.enceladus.core.billing;

import android.os.Bundle;
import android.os.RemoteException;

final class AccountCheckTask implements Runnable
{
    
    @Override
    public final void run() {
        try {
            
            if (BillingManager.samsungService != null) {
                
                // The argument is 0 when SamsungIapSupport.production is set and -1 otherwise, the
                // same choice SamsungItemListTask makes.
                Bundle accountInfo = BillingManager.samsungService.a(SamsungIapSupport.production ? 0 : -1);
                
                // The flag is cleared before the bundle is read, so a null bundle or any non-zero
                // status leaves it false.
                BillingManager.samsungLoggedIn = false;
                
                if (accountInfo != null) {
                    
                    int statusCode = accountInfo.getInt("STATUS_CODE");
                    
                    String errorString = accountInfo.getString("ERROR_STRING");
                    
                    if (statusCode == 0) {
                        BillingManager.samsungLoggedIn = true;
                    }
                    
                    if (statusCode == -1001) {
                        SamsungIapSupport.samsungUnavailable = true;
                    }
                }
            }
        } catch (RemoteException e) {
        	e.printStackTrace();
        }
    }
}
