// Stand-in for the channel's sign-in and billing SDK, which can't be had here:
// it only logs each call with what it was given; pay always answers unpaid.
package channel.sdk;

import android.util.Log;

public class ChannelSdk {

	private static final String TAG = "ChannelSdk";

	public static void login() {
		Log.d(TAG, "login");
	}

	public static void logout() {
		Log.d(TAG, "logout");
	}

	public static void accountCenter() {
		Log.d(TAG, "accountCenter");
	}

	public static void enterGame(int roleId, String roleName,
			int roleLevel, int zoneId, String zoneName) {
		Log.d(TAG, "enterGame " + roleId + " " + roleName + " " + roleLevel
				+ " " + zoneId + " " + zoneName);
	}

	public static boolean pay(String order) {
		Log.d(TAG, "pay " + order);
		return false;
	}
}
