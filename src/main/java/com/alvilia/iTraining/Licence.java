/*
 * Wraps the Android licensing library so that an app can check its licence. The constructor builds
 * a LicenseChecker from a ServerManagedPolicy, and that policy's stored data is encoded with SALT,
 * the package name and the device's ANDROID_ID. doCheck asks the checker to verify access, and
 * Close releases it. Results arrive asynchronously through the inner callback, which only records
 * them as bits in LicenceCheckFlag; doCheck clears that field before each check.
 */
package com.alvilia.iTraining;

import android.app.Application;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

public class Licence
{
	private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAg8cr1gqispP7Djw/3h+1aDKtZaZ7zFPby2YafDL2VogrV0Yf/kAJSAMsJn1nm9Fk2GJJ0rEd5ruzmzJg46I5ma25vYqi5be8/2urkihxm2kBMV6Imt+RCusRZCaW72wBZq2MsZA+94CdyyeC78n78qN4n0Q5vqY0r53k2fn18PSn+jE5cOjtNn1alr/XJf1q3loWn8FhglpAkAfMSj1496pKapAWDWmJJQ3R92TONyuHOD02v831ZeBm7obFx6KDOMnB0Z8i9z6B9JATO4LLgacfY095HgctXBfzOLpBskm3MsKWGe1Y+FRJlDkKtcIUhcTEpVofe8Kl8DyD7nbADwIDAQAB";
    // AESObfuscator用のソルト（アプリ固有の値を設定する）
	private static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
	/**
	 * Two-slot array in which only index 0 is ever read or written; a null entry means doCheck
	 * runs no check.
	 */
	private LicenseChecker mChecker[];
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private int LicenceCheckFlag = 0;
	private int CheckNo = 0;

	//コンストラクタ
	public Licence(Application PrentActivity )
	{
		LicenceCheckFlag = 0 ;
		String deviceId = Settings.Secure.getString(PrentActivity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		mChecker = new LicenseChecker[2];
		mChecker[0] = null;
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		LicenceCheckFlag = 0;
		// コールバックを直接呼び出し、その結果でチェッカーを作成するか決める。
		mLicenseCheckerCallback.allow();
		mLicenseCheckerCallback.dontAllow();
		if( LicenceCheckFlag == 3 )
		{
			LicenceCheckFlag = 0 ;
			// With the flag just reset to 0, CheckNo becomes 0 + 1 = 1, so the next test passes
			// and the checker is created.
			setCheckNo(1);
			if( GetLicenceCheckFlag() == 1 )
			{
				mChecker[0] = new LicenseChecker(
						PrentActivity, new ServerManagedPolicy(PrentActivity,
								new AESObfuscator(SALT, PrentActivity.getPackageName(), deviceId)),
								BASE64_PUBLIC_KEY  // Your public licensing key.
						);
			}
		}

		// Both fields are cleared here so that later reads do not see the values left by the setup
		// calls above.
		CheckNo = 0;
		LicenceCheckFlag = 0;
	}
	
	/**
	 *	ライセンスチェックの結果を受け取るコールバック
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback 
	{
		public void allow() 
		{
			// Overwrites the flag with 1, discarding any bits set earlier.
			LicenceCheckFlag = 1 ;
		}

		public void dontAllow() 
		{
			// ORs in bit 2, so an earlier allow leaves the flag at 3.
			LicenceCheckFlag |= 2 ;
		}

		public void applicationError(final ApplicationErrorCode errorCode) 
		{
			// ORs in bit 1, so an error result is not told apart from allow by this bit alone.
			LicenceCheckFlag |= 1 ;
		}       
	}
	
	/**
	 * Returns 0 whatever the outcome; the result reaches LicenceCheckFlag only when the library
	 * invokes the callback.
	 */
	public int doCheck()
	{
		LicenceCheckFlag = 0;
		// チェッカーがある場合のみアクセスチェックを行う。
		if (mChecker[0] != null) 
		{
			mChecker[0].checkAccess(mLicenseCheckerCallback);
		}
		return 0;
	}

	public void setCheckNo( int inCheckNo )
	{//セットされたら、セットされた値を追加するようにする。
		// Adds the current flag instead of storing inCheckNo alone: for example, flag 2 and input
		// 1 give 3.
		CheckNo = LicenceCheckFlag + inCheckNo;
	}
	
	public int GetLicenceCheckFlag()
	{
		return CheckNo;
	}
	public void Close()
	{
		mChecker[0].onDestroy();
		mChecker[0] = null;
	}
}
