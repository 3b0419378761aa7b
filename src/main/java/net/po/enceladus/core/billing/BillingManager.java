/*
 * Routes in-app billing requests to one of three store back ends chosen by the static storeType,
 * which defaults to STORE_VENDING. Service bindings arrive through setVendingService and
 * setSamsungService, and vending and Samsung requests return early while theirs is null. Catalogue
 * and purchase-history queries run on new threads (SkuDetailsTask, PurchaseHistoryTask,
 * SamsungItemListTask, PurchaseListTask); these call the parse methods here and hand results to a
 * BillingListener, while Amazon requests go through PurchasingManager and BillingObserver.
 * Purchases launched for a result are kept in pendingRequests under their request code, so
 * onActivityResult can report success or failure to the right listener.
 */
package net.po.enceladus.core.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.po.enceladus.core.GameSettings;
import net.po.enceladus.core.activity.POActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingManager
{
    /**
     * Store identifiers compared against storeType; STORE_VENDING is the default.
     */
    private static final int STORE_VENDING = 1;
    private static final int STORE_AMAZON = 2;
    private static final int STORE_SAMSUNG = 3;
    /**
     * Null until setVendingService is called; each vending request in this class checks it before
     * starting work.
     */
    static IInAppBillingService vendingService;
    /**
     * Null until setSamsungService is called; each Samsung request in this class returns early
     * while it is null.
     */
    static com.a.a.a.a samsungService;
    /**
     * Assigned only when init runs on the Amazon store, right after it is registered with
     * PurchasingManager.
     */
    private static BillingObserver amazonObserver;
    /**
     * Selects the branch taken by every dispatch method below; resetStoreType puts it back to
     * STORE_VENDING.
     */
    private static int storeType = STORE_VENDING;
    
    /**
     * Request code for the next purchase launched for a result. It starts at 5000 and rises by one
     * after each successful launch, so it stays above the 4490 code used for the account activity.
     */
    private static int nextRequestCode = 5000;
    
    /**
     * Maps a request code, stored as a decimal string such as "5000", to the PendingRequest whose
     * listener onActivityResult notifies.
     */
    private static final HashMap pendingRequests = new HashMap();
    
    /**
     * Set to true by openSamsungStore and never reset in this class; read back only through
     * isStoreOpenRequested.
     */
    private static boolean storeOpenRequested = false;
    
    public static void setVendingService(IInAppBillingService m) {
        vendingService = m;
    }
    
    public static void setSamsungService(com.a.a.a.a m) {
        samsungService = m;
    }
    
    public static void resetStoreType(int storeType) {
        BillingManager.storeType = STORE_VENDING;
    }
    
    /**
     * Vending and Samsung count as ready once their service is bound, Amazon is always treated as
     * ready, and an unknown storeType gives false.
     */
    public static boolean isStoreReady() {
        switch (storeType) {
	        case STORE_VENDING:
	            return vendingService != null;
	            
	        case STORE_AMAZON:
	            return true;
	            
	        case STORE_SAMSUNG:
	            return samsungService != null;
	            
	        default:
	            return false;
        }
    }
    
    /**
     * Written by AccountCheckTask on a worker thread; true only after that task sees a status code
     * of 0.
     */
    static boolean samsungLoggedIn = false;
    
    /**
     * On the Samsung store, availability follows the account check rather than the binding, so a
     * bound but logged-out service still gives false.
     */
    public static boolean isBillingAvailable() {
        if (isSamsungStore()) {
            return samsungLoggedIn;
            
        } else {
            return isStoreReady();
        }
    }
    
    /**
     * Only the Samsung store can report unavailable. The flag is set by
     * SamsungIapSupport.checkSamsungService or by AccountCheckTask on status -1001.
     */
    public static boolean isSamsungUnavailable() {
        if (storeType == STORE_SAMSUNG) {
            return SamsungIapSupport.samsungUnavailable;
        } else {
            return false;
        }
    }
    
    /**
     * Does nothing on other stores. The request is recorded before the store page opens, so
     * isStoreOpenRequested turns true even if opening fails.
     */
    public static void openSamsungStore() {
        if (storeType == STORE_SAMSUNG) {
            storeOpenRequested = true;
            SamsungIapSupport.openStorePage();
        }
    }
    
    /**
     * Results arrive later through the listener's onItemDataReceived on vending and Samsung. The
     * Amazon path only registers the listener with BillingObserver. The Samsung task ignores ids
     * and packageName and lists the whole configured item group.
     */
    public static void requestItemDetails(BillingListener l, String packageName, ArrayList ids) {

        if (storeType == STORE_VENDING) {
        	
            if (vendingService == null) {
            	return;
            }
            
            Bundle querySkus = new Bundle();
            // SkuDetailsTask passes this bundle, keyed by ITEM_ID_LIST, straight to getSkuDetails.
            querySkus.putStringArrayList("ITEM_ID_LIST", ids);
            
            (new Thread(new SkuDetailsTask(packageName, querySkus, l))).start();
        }
        
        if (storeType == STORE_AMAZON){
            // The set drops duplicate ids before the Amazon request; for example, ids
            // ["a","a","b"] become {"a","b"}.
            HashSet productList = new HashSet(ids);
            BillingObserver.addListener(l);
            PurchasingManager.initiateItemDataRequest(productList);
        }
        
        if (storeType == STORE_SAMSUNG) {
            if (samsungService == null) return;
            (new Thread(new SamsungItemListTask(l))).start();
        }
    }
    
    /**
     * The vending and Samsung tasks answer through onPurchaseUpdatesReceived. The Amazon request
     * starts from Offset.BEGINNING, so updates are asked for from the start of the history.
     */
    public static void requestPurchases(BillingListener l, String packageName) {

        if (storeType == STORE_VENDING) {
        	
            if (vendingService == null) {
            	return;
            }
            
            (new Thread(new PurchaseHistoryTask(packageName, l))).start();
        }
        
        if (storeType == STORE_AMAZON) {
            BillingObserver.addListener(l);
            PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
        }
        
        if (storeType == STORE_SAMSUNG) {
            if (samsungService == null) return;
            (new Thread(new PurchaseListTask(l))).start();
        }
    }
    
    /**
     * On the vending store, starts a ConsumeTask for the purchase token on a new thread; the
     * listener and sku are handed to the task.
     */
    public static void consumePurchase(BillingListener l, String sku , String packageName, String token) {
        if (storeType == STORE_VENDING) {
        	
            if (vendingService == null) {
            	return;
            }
            
            (new Thread(new ConsumeTask(packageName, token, l, sku))).start();
        }
        
        if (storeType == STORE_AMAZON) {
        }
        
        if (storeType == STORE_SAMSUNG) {
        }
    }
    
    /**
     * Vending and Samsung launch an activity for a result and register a PendingRequest, so
     * onActivityResult can finish the flow. A failure before launch calls onPurchaseFailed at
     * once. On Amazon, the request id returned by PurchasingManager is recorded against the sku in
     * BillingObserver.
     */
    public static void purchaseItem(BillingListener l, String id, String packageName, String devString) {
        
        if (storeType == STORE_VENDING) {
        	
            if (vendingService == null) {
            	return;
            }
            
            try {
                
                // Uses API version 3 and item type inapp, with devString passed as the developer
                // payload.
                Bundle buyIntentBundle = vendingService
                        .getBuyIntent(3, packageName, id,
                                "inapp", devString);
                
                if (buyIntentBundle.getInt("RESPONSE_CODE") == ResponseCode.BILLING_RESPONSE_RESULT_OK.getCode()) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    
                    PendingRequest req = new PendingRequest(l, id);
                    
                    // The entry is stored before the launch. If startIntentSenderForResult throws,
                    // the entry stays but nextRequestCode is not advanced, so the next purchase
                    // overwrites it under the same code.
                    pendingRequests.put(nextRequestCode + "", req);
                    
                    // The three zeros are the flagsMask, flagsValues and extraFlags arguments.
                    GameSettings.activity.startIntentSenderForResult(pendingIntent
                            .getIntentSender(), nextRequestCode,
                            new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0)
                                    .intValue(), Integer.valueOf(0).intValue());
                    
                    nextRequestCode++;
                    
                } else {
                    buyIntentBundle.getInt("RESPONSE_CODE");
                    
                    l.onPurchaseFailed(id);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                ResponseCode.BILLING_RESPONSE_REMOTE_EXCEPTION.getCode();
                l.onPurchaseFailed(id);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                ResponseCode.BILLING_RESPONSE_SEND_INTENT_EXCEPTION.getCode();
                l.onPurchaseFailed(id);
            }
        }
        
        if (storeType == STORE_AMAZON) {
        	// Unlike the other stores, this path stores no PendingRequest and does not use the
        	// listener l.
        	String amzId = PurchasingManager.initiatePurchaseRequest(id);
            BillingObserver.addPendingSku(amzId, id);
        }
        
        if (storeType == STORE_SAMSUNG) {
        	
            if (samsungService == null) {
            	return;
            }
            
            // The request carries this app's package name, the configured item group and, further
            // down, the store's own item id.
            Bundle reqParams = new Bundle();
            reqParams.putString("THIRD_PARTY_NAME", GameSettings.activity.getPackageName());
            reqParams.putString("ITEM_GROUP_ID", SamsungIapSupport.itemGroupId);
            
            // Reverse lookup from product id to store item id through itemIdToProductId. If
            // several item ids map to the same product id, whichever the HashMap iterates last
            // wins. With no match, itemId stays empty and the purchase fails at once.
            String itemId = "";
            for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) SamsungIapSupport.itemIdToProductId.entrySet()) {
                if (id.equals(entry.getValue())) {
                    itemId = entry.getKey();
                }
            }
            
            if (itemId == null || itemId.isEmpty()) {
                ResponseCode.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE.getCode();
                l.onPurchaseFailed(id);
                return;
            }
            
            reqParams.putString("ITEM_ID", itemId);
            
            // The payment activity is addressed by explicit component, with the request bundle
            // attached as extras.
            ComponentName cn = new ComponentName("com.sec.android.iap",
                    "com.sec.android.iap.activity.PaymentMethodListActivity");
            
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setComponent(cn);
            mainIntent.putExtras(reqParams);
            
            // Same bookkeeping as the vending path: store the request under the current code,
            // launch, then advance the code.
            PendingRequest req = new PendingRequest(l, id);
            
            pendingRequests.put(nextRequestCode + "", req);
            
            GameSettings.activity.startActivityForResult(mainIntent,
                    nextRequestCode);
            
            nextRequestCode++;
        }
    }
    
    /**
     * Turns a getSkuDetails reply into ProductRecords. A non-OK RESPONSE_CODE gives an empty list,
     * and any entry missing one of the five fields is skipped silently.
     */
    protected static List parseSkuDetails(Bundle skuDetails) {
        int response = skuDetails.getInt("RESPONSE_CODE");
        
        List products = new ArrayList();
        
        if (response == ResponseCode.BILLING_RESPONSE_RESULT_OK.getCode()) {
            ArrayList responseList = skuDetails.getStringArrayList("DETAILS_LIST");
            
            Iterator i = responseList.iterator();
            while (i.hasNext()) {
                String thisResponse = (String) i.next();
                
                JSONObject object;
                
                try {
                    object = new JSONObject(thisResponse);
                    
                    String sku = object.getString("productId");
                    String price = object.getString("price");
                    
                    String type = object.getString("type");
                    String title = object.getString("title");
                    String description = object.getString("description");
                    
                    ProductRecord record = new ProductRecord(sku, price, type, title, description);
                    
                    products.add(record);
                    
                } catch (JSONException e) {}
            }
        }
        
        return products;
    }
    
    /**
     * Turns the Samsung item list into ProductRecords keyed by product id. Items whose mItemId is
     * absent from itemIdToProductId are dropped, and a status other than 0 gives an empty list.
     */
    protected static List parseSamsungItems(Bundle skuDetails) {
        int response = skuDetails.getInt("STATUS_CODE");
        
        List products = new ArrayList();
        
        if (response == 0) {
        	
            ArrayList<String> responseList = skuDetails.getStringArrayList("RESULT_LIST");
            
            for (String aResponseList : responseList) {
            	
                try {
                	
                    JSONObject object = new JSONObject(aResponseList);
                    
                    String sku = object.getString("mItemId");
                    String name = object.getString("mItemName");
                    String priceInt = object.getString("mItemPrice");
                    String currency = object.getString("mCurrencyUnit");
                    // The description is optional and defaults to an empty string.
                    String description = object.has("mItemDesc") ? object.getString("mItemDesc") : "";
                    String type = object.getString("mType");
                    // Without a formatted price string, the price is the currency unit followed by
                    // the raw price; for example, unit "$" and price "0.99" give "$0.99".
                    String price = object.has("mItemPriceString") ? object.getString("mItemPriceString") : currency + priceInt;

                    if (SamsungIapSupport.itemIdToProductId.containsKey(sku))
                        products.add(new ProductRecord((String) SamsungIapSupport.itemIdToProductId.get(sku), price, type, name, description));
                    
                } catch (JSONException e) {
                	e.printStackTrace();
                }
                
            }
        }
        
        return products;
    }
    
    /**
     * Walks the three parallel lists by index. A missing data list returns the empty list, and a
     * missing signature list leaves every signature null. A record whose JSON fails to parse is
     * still added, with only sku and signature set.
     */
    protected static List parsePurchases(Bundle ownedItems) {
        
        int response = ownedItems.getInt("RESPONSE_CODE");
        
        List purchases = new ArrayList();
        
        if (response == ResponseCode.BILLING_RESPONSE_RESULT_OK.getCode()) {
            
            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            
            if (purchaseDataList == null) {
            	return purchases;
            }
            
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                
                String purchaseData = purchaseDataList.get(i);
                String sku = ownedSkus.get(i);
                
                String signature = null;
                if (signatureList != null) {
                    signature = signatureList.get(i);
                }
                
                ProductRecord record = new ProductRecord(sku, signature);
                
                try {
                    JSONObject object = new JSONObject(purchaseData);
                    
                    String orderId = object.getString("orderId");
                    String packageName = object.getString("packageName");
                    String purchaseTime = object.getString("purchaseTime");
                    String purchaseState = object.getString("purchaseState");
                    String purchasePayload = object.getString("developerPayload");
                    String token = object.getString("purchaseToken");
                    
                    // The setters receive purchaseState, developerPayload and purchaseToken in
                    // that order, the same mapping the vending branch of onActivityResult uses.
                    record.setResponseCode(purchaseState);
                    record.setPurchaseDate(purchasePayload);
                    record.setTransactionId(token);
                    
                } catch (JSONException e) {
                	e.printStackTrace();
                }
                
                purchases.add(record);
            }
        }
        
        return purchases;
    }
    
    /**
     * Entries whose item id is unmapped or whose mType is "00" are skipped. Unparsable entries are
     * dropped rather than added.
     */
    protected static List parsePurchaseList(Bundle ownedItems) {
        int response = ownedItems.getInt("STATUS_CODE");
        
        List purchases = new ArrayList();
        
        if (response == 0) {
            
            ArrayList<String> resultList = ownedItems.getStringArrayList("RESULT_LIST");
            
            for (int i = 0; i < resultList.size(); ++i) {
                
                String purchaseData = resultList.get(i);
                
                JSONObject object;
                
                try {
                    object = new JSONObject(purchaseData);
                    
                    String itemId = object.getString("mItemId");
                    String paymentId = object.getString("mPaymentId");
                    
                    String type = object.getString("mType");
                    
                    if (!SamsungIapSupport.itemIdToProductId.containsKey(itemId) || "00".equals(type)) {
                    	continue;
                    }
                    
                    // The payment id fills both the record's second constructor argument and,
                    // below, its transaction id.
                    ProductRecord record = new ProductRecord((String) SamsungIapSupport.itemIdToProductId.get(itemId), paymentId);
                    
                    try {
                        // If mPurchaseDate is missing, the record is still added, but without the
                        // setter values.
                        String purchaseDate = object.getString("mPurchaseDate");
                        String packageName = GameSettings.activity.getPackageName();
                        
                        // Purchases listed by the store get a fixed state of "0" and an empty
                        // payload, matching the Samsung branch of onActivityResult.
                        String purchaseState = "0";
                        String purchasePayload = "";
                        
                        record.setResponseCode(purchaseState);
                        record.setPurchaseDate(purchasePayload);
                        record.setTransactionId(paymentId);
                        
                    } catch (JSONException e) {
                    	e.printStackTrace();
                    }
                    
                    purchases.add(record);
                    
                } catch (JSONException e) {
                	e.printStackTrace();
                }
                
            }
        }
        
        return purchases;
    }
    
    /**
     * Code 4490 with RESULT_OK (-1) starts an account check on a new thread. Any code found in
     * pendingRequests with a non-null intent ends in exactly one listener call:
     * onPurchaseCompleted on a parsed success, otherwise onPurchaseFailed with the requested sku.
     * A null intent gives no callback at all.
     */
    public static void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode == 4490 && responseCode == -1) {
            (new Thread(new AccountCheckTask())).start();
            System.out.println("Login successful");
        }
        
        PendingRequest req = (PendingRequest)pendingRequests.get(requestCode + "");
        
        if (req != null && intent != null) {
        	
            BillingListener l = req.getListener();
            
            if (storeType == STORE_VENDING) {
            	
                int response = intent.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
                
                String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
                
                // Both the activity result and the billing response must be OK; otherwise, or if
                // the JSON fails to parse, control falls through to onPurchaseFailed.
                if (-1 == responseCode && response == ResponseCode.BILLING_RESPONSE_RESULT_OK.getCode()) {
                    
                    try {
                        
                        JSONObject object = new JSONObject(purchaseData);
                        
                        String sku = object.getString("productId");
                        
                        // The record holds the sku from the purchase JSON and the signature
                        // returned with it.
                        ProductRecord rec = new ProductRecord(sku, dataSignature);
                        
                        String purchaseState = object.getString("purchaseState");
                        
                        String orderId = object.getString("orderId");
                        String packageName = object.getString("packageName");
                        String purchaseTime = object.getString("purchaseTime");
                        String purchasePayload = object.getString("developerPayload");
                        String token = object.getString("purchaseToken");
                        
                        rec.setResponseCode(purchaseState);
                        rec.setPurchaseDate(purchasePayload);
                        rec.setTransactionId(token);
                        
                        l.onPurchaseCompleted(rec);
                        
                        return;
                    } catch (JSONException e) {
                    	e.printStackTrace();
                    }
                }
            }
            
            if (storeType == STORE_SAMSUNG) {
            	
                Bundle extras = intent.getExtras();
                
                if (-1 == responseCode && extras != null) {
                    // A missing STATUS_CODE reads as 0, which this branch treats as success.
                    int statusCode = extras.getInt("STATUS_CODE", 0);
                    String errorString = extras.getString("ERROR_STRING", "");
                    
                    String resultObject = intent.getStringExtra("RESULT_OBJECT");
                    
                    if (statusCode == 0) {
                        
                        try {
                            
                            JSONObject object = new JSONObject(resultObject);
                            
                            String itemId = object.getString("mItemId");
                            
                            // An item id absent from itemIdToProductId yields a record whose sku
                            // is null.
                            ProductRecord rec = new ProductRecord((String) SamsungIapSupport.itemIdToProductId.get(itemId), "");
                            
                            String paymentId = object.getString("mPaymentId");
                            
                            String purchaseDate = object.getString("mPurchaseDate");
                            String purchaseId = object.getString("mPurchaseId");
                            
                            String purchaseState = "0";
                            String packageName = GameSettings.activity.getPackageName();
                            String purchasePayload = "";
                            
                            rec.setResponseCode(purchaseState);
                            rec.setPurchaseDate(purchasePayload);
                            // Unlike parsePurchaseList, the transaction id here is mPurchaseId,
                            // not mPaymentId.
                            rec.setTransactionId(purchaseId);
                            
                            l.onPurchaseCompleted(rec);
                            
                            return;
                        } catch (JSONException e) {
                        	e.printStackTrace();
                        }
                    }
                }
            }
            
            // Reached for every stored request that did not return above, including any result on
            // the Amazon store.
            l.onPurchaseFailed(req.getKey());
        }
    }

    /**
     * On the Amazon store, registers a BillingObserver; on the Samsung store, checks for the IAP
     * service on a new thread. On the vending store nothing happens here, and binding goes through
     * bindStoreService.
     */
    public static void init(POActivity activity) {
        // If we're on amazon, init amazon
        if (BillingManager.isAmazonStore()) {
            amazonObserver = new BillingObserver(activity);
            PurchasingManager.registerObserver(amazonObserver);
        }
        
        if (BillingManager.isSamsungStore()) {
        	(new Thread(new ServiceCheckTask())).start();
        }
        
        return;
    }
    
    public static void requestAmazonUserId() {
    	if (BillingManager.isAmazonStore()) {
    		PurchasingManager.initiateGetUserIdRequest();
    	}
    }
    
    public static boolean isAmazonStore() {
    	return storeType == STORE_AMAZON;
    }
    
    public static boolean isVendingStore() {
    	return storeType == STORE_VENDING;
    }
    
    public static boolean isSamsungStore() {
    	return storeType == STORE_SAMSUNG;
    }
    
    /**
     * True only on the Samsung store, and only after openSamsungStore has run.
     */
    public static boolean isStoreOpenRequested() {
        if (isSamsungStore()) {
            return storeOpenRequested;
        } else {
            return false;
        }
    }
    
    /**
     * Binds conn to the Samsung or the vending billing service depending on storeType; the Amazon
     * store binds nothing.
     */
    public static void bindStoreService(BillingServiceConnection conn) {
    	if (isSamsungStore()){
    		GameSettings.activity.bindService(new Intent("com.sec.android.iap.service.iapService"), conn, 1);
    	}
    	if (isVendingStore()){
    		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    		// Setting the package limits resolution of the action intent to that one app.
    		serviceIntent.setPackage("com.android.vending");
    		GameSettings.activity.bindService(serviceIntent, conn, 1);
    	}
    }

}
