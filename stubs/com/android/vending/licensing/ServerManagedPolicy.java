// Stand-in for the Market licensing library's ServerManagedPolicy; the stand-in LicenseChecker
// refuses whatever policy it is given.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
