/*
 * Runnable that lets BillingManager.init run SamsungIapSupport.checkSamsungService off the calling
 * thread.
 */
package net.po.enceladus.core.billing;

final class ServiceCheckTask implements Runnable
{
    
    @Override
    public final void run() {
        SamsungIapSupport.checkSamsungService();
    }
    
}
