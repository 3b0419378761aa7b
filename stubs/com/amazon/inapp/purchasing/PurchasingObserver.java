// Stand-in for Amazon's purchasing observer base class.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class PurchasingObserver {
	public PurchasingObserver(Context context) {
	}
}
