/*
 * ServiceConnection that wraps the bound binder for the vending store, the Samsung store or both,
 * as BillingManager reports, and passes each wrapper to BillingManager. Both wrappers live in
 * static fields that are cleared on disconnect. unbind ignores any Throwable from unbindService
 * and then drops the activity reference.
 */
package net.po.enceladus.core.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Defines a ServiceConnection for in app billing.
 */
public final class BillingServiceConnection implements ServiceConnection {
	private Activity activity;
	private static com.android.vending.billing.IInAppBillingService playService = null;
	private static com.a.a.a.a amazonService = null;

	public BillingServiceConnection(Activity activity) {
		this.activity = activity;
	}
	
	public final void onServiceDisconnected(ComponentName name) {
		playService = null;
		amazonService = null;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		if (BillingManager.isVendingStore()) {
			playService = com.android.vending.a.b.a(service);		
			BillingManager.setVendingService(playService);
		} 
		if (BillingManager.isSamsungStore()) {
			amazonService = com.a.a.a.b.a(service);
			BillingManager.setSamsungService(amazonService);
		}
	}
	
	
	
	public final void unbind() {
		try {
			// Catching Throwable means a failed unbind, including a second call after activity is
			// null, never propagates.
			activity.unbindService(this);
		} catch (Throwable t) {
			//nothing
		}
		activity = null;
	}
}
