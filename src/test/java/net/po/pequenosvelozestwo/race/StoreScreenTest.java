/*
 * Checks that entering the store scene sets the unlock flags in GameProgress from what the billing
 * service reports as owned. The first test sets every flag true, keeps the default unpaid service
 * and expects all of them cleared. The second installs PaidStore, which reports only the dClassKey
 * purchase, and expects that flag alone set. Both drain the main looper's pending tasks before
 * touching progress.
 */
package net.po.pequenosvelozestwo.race;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;

import net.po.enceladus.core.billing.BillingManager;
import net.po.pequenosvelozestwo.GameApp;
import net.po.pequenosvelozestwo.GameProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreScreenTest extends ScreenTestBase {

    /** The billing stand-in's answers, except that the D class cars are bought. */
    static class PaidStore implements IInAppBillingService {
        /**
         * SKU details and buy intents are passed to the unpaid service, so ownership is the only
         * answer that differs.
         */
        private final IInAppBillingService unpaid = com.android.vending.a.b.a(null);

        public Bundle getSkuDetails(int version, String pkg, String type, Bundle skus) throws android.os.RemoteException {
            return unpaid.getSkuDetails(version, pkg, type, skus);
        }

        public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) throws android.os.RemoteException {
            return unpaid.getBuyIntent(version, pkg, sku, type, payload);
        }

        /**
         * Response code 0 with one owned SKU, dClassKey; its purchase data names the caller's own
         * package.
         */
        public Bundle getPurchases(int version, String pkg, String type, String token) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList(GameProgress.dClassKey)));
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList("{\"orderId\":\"1\",\"packageName\":\"" + pkg
                    + "\",\"purchaseTime\":\"1\",\"purchaseState\":\"0\",\"developerPayload\":\"\",\"purchaseToken\":\"t1\"}")));
            return answer;
        }

        /**
         * Returns the same 8 as the unpaid service.
         */
        public int consumePurchase(int version, String pkg, String token) {
            return 8;
        }
    }

    @Test
    public void unpaidStoreLeavesEveryUnlockLocked() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        final GameProgress progress = GameApp.getProgress();
        // Every flag starts true so that the store must clear it; with false flags the assertion
        // would pass without the store doing anything.
        progress.allUnlocked = progress.allCarsUnlocked = progress.allTracksUnlocked = true;
        progress.dClassUnlocked = progress.carPack1Unlocked = progress.carPack2Unlocked = true;
        enter("store");
        // Only allUnlocked is polled, for up to 10 s; the other flags are then checked at once.
        waitUntil(() -> !progress.allUnlocked);
        assertFalse(progress.allCarsUnlocked || progress.allTracksUnlocked || progress.dClassUnlocked
                || progress.carPack1Unlocked || progress.carPack2Unlocked);
    }

    @Test
    public void paidItemIsUnlockedAlone() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Installed before entering the store so that its ownership query reaches PaidStore.
        BillingManager.setVendingService(new PaidStore());
        final GameProgress progress = GameApp.getProgress();
        enter("store");
        waitUntil(() -> progress.dClassUnlocked);
        assertFalse(progress.allUnlocked || progress.allCarsUnlocked || progress.allTracksUnlocked
                || progress.carPack1Unlocked || progress.carPack2Unlocked);
    }
}
