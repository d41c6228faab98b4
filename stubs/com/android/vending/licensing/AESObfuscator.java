// Stand-in for the Market licensing library's AESObfuscator; it stores nothing, as the stand-in
// policy keeps no licence responses.
package com.android.vending.licensing;

public class AESObfuscator {
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
