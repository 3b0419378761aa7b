/*
 * Callbacks through which the billing tasks report product lists, restored purchase pages and
 * single purchase results.
 */
package net.po.enceladus.core.billing;

import java.util.List;

/**
 * Billing listener interface for callbacks
 *
 */
public interface BillingListener {
/**
 * data holds ProductRecord items, or is null when the item request failed.
 */
public void onItemDataReceived(int responseCode, List data);
	
	public void onPurchaseUpdatesReceived(int responseCode, List data);
	
	public void onPurchaseCompleted(ProductRecord data);
	
	public void onPurchaseFailed(String productData);

}
