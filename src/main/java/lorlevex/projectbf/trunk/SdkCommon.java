/*
 * Static front for one shared SdkModule: init builds it from a context and every other method
 * forwards to it. Calling any of them before init throws NullPointerException, and a second init
 * drops role data set on the old module.
 */
package lorlevex.projectbf.trunk;

import android.content.Context;

public class SdkCommon {

	private static SdkModule mSdkManager = null;

	public static void init(Context context) {
		mSdkManager = new SdkModule(context);
	}

	public static SdkModule getSdkManager() {
		return mSdkManager;
	}

	public static void login() {
		mSdkManager.login();
	}

	public static void loginOut() {
		mSdkManager.loginOut();
	}

	public static void pay(String msg) {
		mSdkManager.pay(msg);
	}

	public static void openAccountCenter() {
		mSdkManager.openAccountCenter();
	}

	public static void enterGame() {
		mSdkManager.enterGame();
	}
}
