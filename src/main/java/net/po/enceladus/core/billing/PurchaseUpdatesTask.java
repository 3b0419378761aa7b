/*
 * Handles one page of a purchase-updates response and builds up results across pages. Records from
 * earlier pages are taken out of pendingUpdates by this page's request id, and this page's revoked
 * skus and receipts are merged into them. If the response carries an offset, a follow-up request
 * is started and the set is stored again under the new request id. Listeners get the collected
 * list once a page brings no receipts and no revocations; on failure they get any collected data,
 * followed by a null list.
 */
package net.po.enceladus.core.billing;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

final class PurchaseUpdatesTask implements Runnable
{
	private BillingObserver observer;
	private final PurchaseUpdatesResponse response;
	
	PurchaseUpdatesTask (BillingObserver observer, PurchaseUpdatesResponse response)
	{
		this.observer = observer;
		this.response = response;
	}

	@Override
	public final void run() 
	{
		PurchaseUpdatesRequestStatus status = response.getPurchaseUpdatesRequestStatus();

		/*
		 * Use the request ID to find the records collected by earlier pages of this request
		 */
		final String requestId = response.getRequestId();

		Set purchaseData = null;
		synchronized (BillingObserver.pendingUpdates) {
			// Removing under the lock hands the set to this thread alone.
			purchaseData = (Set) BillingObserver.pendingUpdates.remove(requestId);
		}

		if (purchaseData == null) {
			purchaseData = new HashSet();
		}

		// Same rule as the other tasks: OK only when isSdkUnavailable() is true and the status is
		// not FAILED.
		int responseCode = BillingObserver.isSdkUnavailable() && status != PurchaseUpdatesRequestStatus.FAILED ?
				ResponseCode.BILLING_RESPONSE_RESULT_OK.getCode() : ResponseCode.BILLING_RESPONSE_RESULT_ERROR.getCode();

		if ( responseCode == ResponseCode.BILLING_RESPONSE_RESULT_OK.getCode()) 
		{
			final Set receipts = response.getReceipts();
			final Set revokedSkus = response.getRevokedSkus();

			if (receipts.isEmpty() && revokedSkus.isEmpty()) {
				//nothing new in this page, deliver what was collected
				for (BillingListener listener : (HashSet<BillingListener>)BillingObserver.listeners) {
					listener.onPurchaseUpdatesReceived(responseCode, new ArrayList(purchaseData));
				}
			} else {
				if (status != PurchaseUpdatesRequestStatus.FAILED) {
					for (String sku : (Set<String>) revokedSkus) {
						ProductRecord revoked = new ProductRecord(sku, "notpresent");
						// A record already present for this sku, for example from an earlier page,
						// is kept and the revocation is ignored; a receipt for the same sku later
						// in this page replaces the revoked record.
						if (!purchaseData.contains(revoked)) {
							revoked.setResponseCode(ResponseCode.BILLING_RESPONSE_RESULT_USER_CANCELED.ordinal() +"");
							purchaseData.add(revoked);
						}
					}

					for (Receipt receipt : (Set<Receipt>)receipts) {
						final String transactionId = receipt.getPurchaseToken();						
						final String sku = receipt.getSku();

						ProductRecord data2 = new ProductRecord(sku, transactionId);
						data2.setPurchaseDate(null);

						data2.setResponseCode(ResponseCode.BILLING_RESPONSE_RESULT_OK.ordinal() +"");

						// Remove then add, so the new receipt replaces an older record with the
						// same sku; HashSet.add alone would keep the old one because it ignores
						// equal elements.
						if (purchaseData.contains(data2)) {
							purchaseData.remove(data2);
						}

						purchaseData.add(data2);
					}
				}

				Offset offset = response.getOffset();
				// When the offset is null, this page's records are stored under no request id and
				// no listener is called from this branch.
				if (offset != null) {
					//A valid offset can be used to fetch more data. 
					synchronized (BillingObserver.pendingUpdates) {
						// Starting the request and storing its id inside one lock means the next
						// page's task, which locks before removing, cannot look the id up before
						// the set is stored.
						String offestRequest = PurchasingManager.initiatePurchaseUpdatesRequest(offset);
						BillingObserver.pendingUpdates.put(offestRequest, purchaseData);
					}
				}
			}
		} else {
			//if there is pending data, then deliver it
			if (!purchaseData.isEmpty()) {
				for (BillingListener listener : (HashSet<BillingListener>)BillingObserver.listeners) {
					listener.onPurchaseUpdatesReceived(responseCode, new ArrayList(purchaseData));
				}
			}
			//then report the failure with no data
			for (BillingListener listener :(HashSet<BillingListener>)BillingObserver.listeners) {
				// Failure is always reported last, with REMOTE_EXCEPTION and a null list, although
				// the code computed above is ERROR.
				listener.onPurchaseUpdatesReceived(ResponseCode.BILLING_RESPONSE_REMOTE_EXCEPTION.getCode(), null);
			}
		}

	}
}
