// Stand-in for Amazon's purchase receipt (never delivered here).
package com.amazon.inapp.purchasing;

public interface Receipt {
	String getPurchaseToken();

	String getSku();
}
