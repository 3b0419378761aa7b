// Stand-in for Amazon's item data response (never delivered here).
package com.amazon.inapp.purchasing;

import java.util.Map;

public interface ItemDataResponse {
	enum ItemDataRequestStatus {
		FAILED
	}

	ItemDataRequestStatus getItemDataRequestStatus();

	Map getItemData();
}
