/*
 * Resolves one purchase response to its sku through requestSkus and tells every listener whether
 * the purchase completed or failed.
 */
package net.po.enceladus.core.billing;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.Receipt;

import java.util.HashSet;

final class PurchaseTask implements Runnable
{
	private final PurchaseResponse response;

	PurchaseTask(BillingObserver observer, PurchaseResponse response)
	{
		this.response = response;
	}

	@Override
	public final void run() 
	{
		// remove, not get, so each request id's sku is used once; sku is null if addPendingSku was
		// never called for this id.
		String sku = (String) BillingObserver.requestSkus.remove(response.getRequestId());

		PurchaseRequestStatus status = response.getPurchaseRequestStatus();
		Receipt data = response.getReceipt();

		// OK needs isSdkUnavailable() to be true and a status other than FAILED or INVALID_SKU.
		int responseCode = BillingObserver.isSdkUnavailable() && status != PurchaseRequestStatus.FAILED && status != PurchaseRequestStatus.INVALID_SKU ? 
				ResponseCode.BILLING_RESPONSE_RESULT_OK.getCode() : ResponseCode.BILLING_RESPONSE_RESULT_ERROR.getCode();

				System.out.println(response);
				
				if (responseCode == ResponseCode.BILLING_RESPONSE_RESULT_OK.getCode()) {

					// A missing receipt gives an empty transaction id instead of null.
					final String transactionId = data != null ? data.getPurchaseToken() : "";

					ProductRecord purchaseData = new ProductRecord(sku, transactionId);
					purchaseData.setPurchaseDate("now");
					// Stores the constant's ordinal as text, not getCode(), so the value depends
					// on the constant's position in ResponseCode.
					purchaseData.setResponseCode(ResponseCode.BILLING_RESPONSE_RESULT_OK.ordinal() +"");


					for (BillingListener listener : (HashSet<BillingListener>)BillingObserver.listeners) {
						listener.onPurchaseCompleted(purchaseData);
					}
				} else {
					for (BillingListener listener : (HashSet<BillingListener>)BillingObserver.listeners) {
						// A failure with no known sku reaches no listener.
						if (sku != null) {
							listener.onPurchaseFailed(sku);
						}
					}
				}
	}
}
