// Stand-in for Samsung IAP's connector interface (obfuscated AIDL name in this build).
package com.a.a.a;

import android.os.Bundle;
import android.os.RemoteException;

public interface a {
	Bundle a(int mode) throws RemoteException;

	Bundle a(int mode, String packageName, String itemGroupId, int start, int end, String itemType) throws RemoteException;

	Bundle a(String packageName, String itemGroupId, int start, int end, String startDate, String endDate) throws RemoteException;
}
