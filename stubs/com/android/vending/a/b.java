// Stand-in for Google Play billing's service Stub (obfuscated name in this build): an unpaid store that
// owns nothing and sells nothing.
package com.android.vending.a;

import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class b implements IInAppBillingService {
	/**
	 * There is no Play Store on this machine, so whatever binder the binding hands over, this store
	 * answers.
	 */
	public static IInAppBillingService a(IBinder binder) {
		return new b();
	}

	/**
	 * Lists each asked SKU under its own id, with no price: the store knows no more of them.
	 */
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
		ArrayList details = new ArrayList();
		for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
			try {
				details.add(new JSONObject().put("productId", sku).put("price", "").put("type", type)
						.put("title", sku).put("description", sku).toString());
			} catch (JSONException e) {
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	/**
	 * 3 is BILLING_UNAVAILABLE: no payment can be made, so every purchase fails.
	 */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 3);
		return answer;
	}

	/**
	 * OK with no purchase lists: nothing is owned.
	 */
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		return answer;
	}

	/**
	 * 8 is ITEM_NOT_OWNED.
	 */
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return 8;
	}
}
