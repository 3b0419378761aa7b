// Stand-in for Amazon's purchase updates response (never delivered here).
package com.amazon.inapp.purchasing;

import java.util.Set;

public interface PurchaseUpdatesResponse {
	enum PurchaseUpdatesRequestStatus {
		FAILED
	}

	PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus();

	String getRequestId();

	Set getReceipts();

	Set getRevokedSkus();

	Offset getOffset();
}
