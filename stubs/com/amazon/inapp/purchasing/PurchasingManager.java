// Stand-in for Amazon's in-app purchasing manager: no Amazon store here, so every request is refused.
package com.amazon.inapp.purchasing;

import java.util.Set;

public final class PurchasingManager {
	/**
	 * Each request returns no request id and no response ever comes back to the observer.
	 */
	public static void registerObserver(PurchasingObserver observer) {
	}

	public static String initiateItemDataRequest(Set skus) {
		return null;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		return null;
	}

	public static String initiatePurchaseRequest(String sku) {
		return null;
	}

	public static String initiateGetUserIdRequest() {
		return null;
	}
}
