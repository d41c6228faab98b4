// Stand-in for the Market licensing library's LicenseChecker (not served here; it asks a licence
// server). This stand-in asks no server and always refuses: checkAccess answers dontAllow().
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow();
	}

	public synchronized void onDestroy() {
	}
}
