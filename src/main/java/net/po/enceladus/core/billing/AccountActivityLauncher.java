/*
 * Runnable that starts the held intent for a result from the shared game activity under request
 * code 4490, which BillingManager.onActivityResult watches for.
 */
package net.po.enceladus.core.billing;

import android.content.Intent;

import net.po.enceladus.core.GameSettings;

final class AccountActivityLauncher implements Runnable
{
    private final Intent intent;
    
    AccountActivityLauncher(Intent intent) {
        this.intent = intent;
    }
    
    @Override
    public final void run() {
        GameSettings.activity.startActivityForResult(intent, 4490);
    }
}
