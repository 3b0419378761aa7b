/*
 * Turns one item-data response into ProductRecords and passes them, with a status code, to every
 * registered listener on this background thread.
 */
package net.po.enceladus.core.billing;

import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.ItemDataResponse.ItemDataRequestStatus;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

final class ItemDataTask implements Runnable
{
	private final ItemDataResponse response;

	ItemDataTask(BillingObserver observer, ItemDataResponse response )
	{
		this.response = response;
	}

	@Override
	public final void run()
	{
		ItemDataRequestStatus status = response.getItemDataRequestStatus();

		// OK only when isSdkUnavailable() is true and the request did not fail; for example, a
		// SUCCESSFUL status with sandbox mode reported true gives ERROR. The list can still be
		// non-null alongside ERROR, because toProductList checks only for FAILED.
		int statusCode = BillingObserver.isSdkUnavailable() && status != ItemDataRequestStatus.FAILED ?
				ResponseCode.BILLING_RESPONSE_RESULT_OK.getCode() : ResponseCode.BILLING_RESPONSE_RESULT_ERROR.getCode();

		Map data = response.getItemData();

		List list = BillingObserver.toProductList(status, data);

		for (BillingListener listener : (HashSet<BillingListener>) BillingObserver.listeners) {
			listener.onItemDataReceived(statusCode, list);
		}
	}
}
