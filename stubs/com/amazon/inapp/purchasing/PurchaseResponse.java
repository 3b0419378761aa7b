// Stand-in for Amazon's purchase response (never delivered here).
package com.amazon.inapp.purchasing;

public interface PurchaseResponse {
	enum PurchaseRequestStatus {
		FAILED, INVALID_SKU
	}

	String getRequestId();

	PurchaseRequestStatus getPurchaseRequestStatus();

	Receipt getReceipt();
}
