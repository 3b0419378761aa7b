// Stand-in for Google Play's in-app billing service interface (AIDL, API version 3).
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Unlike the real AIDL interface, this one lacks isBillingSupported.
 */
public interface IInAppBillingService {
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
