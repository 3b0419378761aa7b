/*
 * Receives Amazon in-app purchasing callbacks and hands each response to a new thread running
 * ItemDataTask, PurchaseTask or PurchaseUpdatesTask, so the callback returns at once. The static
 * members are the state those tasks share: requestSkus links a purchase request id to its sku,
 * pendingUpdates carries records between pages of a purchase-updates request, and listeners
 * receive every result. The flag stored by onSdkAvailable decides, through isSdkUnavailable, which
 * status code each task reports.
 */
package net.po.enceladus.core.billing;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.ItemDataResponse.ItemDataRequestStatus;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.PurchasingObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.po.enceladus.core.activity.POActivity;

/**
 * Observes Amazon in-app purchasing responses for item data and purchases
 *
 */
final class BillingObserver extends PurchasingObserver
{
	/* Keep track of skus associated with a request so they can be linked */
	static Map requestSkus = new HashMap();
	/**
	 * Maps a purchase-updates request id to the set of ProductRecords gathered from earlier pages;
	 * PurchaseUpdatesTask locks on this map whenever it reads or writes it.
	 */
	static Map pendingUpdates = new HashMap();

	/**
	 * Every registered listener receives every result; adding the same listener twice registers it
	 * once.
	 */
	public final static HashSet listeners = new HashSet();

	private static boolean sdkAvailable = true;
	
	public BillingObserver(POActivity activity)
	{
		super(activity);
	}

	public final void onGetUserIdResponse(GetUserIdResponse response)
	{
		response.getUserId();
	}

	public final void onItemDataResponse(ItemDataResponse response)
	{
		new Thread(new ItemDataTask( this, response)).start();
	}

	public final void onPurchaseResponse(PurchaseResponse response)
	{
		new Thread(new PurchaseTask(this, response)).start();
	}

	public final synchronized void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
	{
		new Thread( new PurchaseUpdatesTask(this, response)).start();
	}

	/**
	 * Stores the sandbox flag and requests the user id.
	 */
	public final void onSdkAvailable(boolean isSandboxMode)
	{
		// Stores the sandbox flag itself, so isSdkUnavailable returns true exactly when sandbox
		// mode was reported false.
		sdkAvailable = isSandboxMode;
		PurchasingManager.initiateGetUserIdRequest();
	}

	public static List toProductList(ItemDataRequestStatus status, Map data)
	{
		List list = null;
		// Returns null on FAILED; otherwise one ProductRecord per item in data, in the map's
		// iteration order.
		if ( status != ItemDataRequestStatus.FAILED ) {
			list = new ArrayList();
			for (String key : (Set<String>) data.keySet()) {
				Item item = (Item) data.get(key);

				String sku = item.getSku();
				String price = item.getPrice();
				String type = item.getItemType().name();
				String title = item.getTitle();
				String description = item.getDescription();

				list.add( new ProductRecord(sku, price, type, title, description));
			}
		}
		return list;
	}

	public static void addListener(BillingListener listener)
	{
		listeners.add(listener);
	}

	public static boolean isSdkUnavailable()
	{
		return !sdkAvailable;
	}

	/**
	 * The sku is removed again by PurchaseTask when the response with this request id arrives; a
	 * second put for the same id replaces the sku.
	 */
	public static void addPendingSku(String requestId, String sku)
	{
		requestSkus.put(requestId, sku);
	}
}
