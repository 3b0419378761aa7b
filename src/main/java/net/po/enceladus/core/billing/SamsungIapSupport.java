/*
 * Holds the static configuration and availability state for the Samsung billing path: production
 * mode, the item group, and the item-id to product-id map used by the parsers and purchaseItem.
 * checkSamsungService, run from ServiceCheckTask, looks for the IAP service and compares the IAP
 * package's first signature hash. If both pass, it starts the account activity through
 * AccountActivityLauncher, whose result later triggers AccountCheckTask. openStorePage opens the
 * store listing for the IAP app.
 */
package net.po.enceladus.core.billing;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.HashMap;
import java.util.List;

import net.po.enceladus.core.GameSettings;

final class SamsungIapSupport
{
    
    /**
     * Result of the most recent check; it is set back to false on any failure.
     */
    private static boolean samsungAvailable = false;
    
    private static boolean checkedOnce = false;
    
    /**
     * Chooses 0 (true) or -1 (false) as the first argument of the service calls in
     * AccountCheckTask and SamsungItemListTask.
     */
    public static boolean production = true;
    
    public static boolean samsungUnavailable = false;
    
    public static String itemGroupId = "";
    
    /**
     * Keys are store item ids and values are product ids. Both parse methods drop items missing
     * from it, and purchaseItem searches its values.
     */
    public static HashMap itemIdToProductId = new HashMap();
    
    public static void openStorePage() {
        Intent open = new Intent();
        open.setData(Uri.parse("samsungapps://ProductDetail/com.sec.android.iap"));
        
        if (Build.VERSION.SDK_INT >= 12) {
            open.addFlags(335544352);
        } else {
            open.addFlags(335544320);
        }
        
        // Any failure to start the activity is swallowed, so callers get no feedback.
        try {
            GameSettings.activity.startActivity(open);
        } catch (Exception e) {
        }
    }
    
    public static void checkSamsungService() {
        Intent serviceIntent = new Intent("com.sec.android.iap.service.iapService");
        
        try {
            
            List list = GameSettings.activity.getPackageManager().queryIntentServices(
                    serviceIntent, 0);
            
            // An empty result means no installed app offers the IAP service action.
            samsungAvailable = !list.isEmpty();
            
            // samsungUnavailable is set only when the very first check finds no service; later
            // failed checks leave it unchanged.
            if ((!samsungAvailable) && (!checkedOnce)) samsungUnavailable = true;
            
            checkedOnce = true;
            
            if (!samsungAvailable) return;
            
            // only trust the IAP package when its signing certificate matches
            int sig = GameSettings.activity.getPackageManager().getPackageInfo(
                    "com.sec.android.iap", 64).signatures[0].hashCode();
            
            if (sig != 2055122763) {
                samsungAvailable = false;
                return;
            }
            
            ComponentName cn = new ComponentName("com.sec.android.iap",
                    "com.sec.android.iap.activity.AccountActivity");
            
            Intent accountIntent = new Intent();
            accountIntent.setComponent(cn);
            
            AccountActivityLauncher launchTask = new AccountActivityLauncher(accountIntent);
            // The launcher runs on a new thread and calls startActivityForResult with code 4490
            // from there.
            new Thread(launchTask).start();
            
        } catch (Exception e) {
            // Any exception, such as a missing package, leaves samsungAvailable false.
            e.printStackTrace();
            samsungAvailable = false;
        }
    }
    
}
