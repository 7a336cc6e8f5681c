/*
 * Static entry points that route requests to the running ActivityApp and to the SDK layer: version
 * and package name lookup, update, install, reboot, login, logout, payment, account center and
 * role info. A first-launch flag kept in SharedPreferences makes createShortCut add the
 * home-screen shortcut only when that flag is not yet set. Every method goes through
 * ActivityApp.getContext(), so none can be used until that context is available.
 */
package lorlevex.projectbf.trunk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	public static boolean firstTimeInstall = false;

	private static final String TAG = "Uitl";

	public static String getMacAddress() {
		return "0";
	}

	/**
	 * Reads versionName from the package manager for this app's own package and falls back to
	 * "0.0.0" if the package cannot be found.
	 */
	public static String getVersion() {
		Log.d(TAG, "getVersion");
		String version;
		PackageManager pm = ActivityApp.getContext().getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(ActivityApp
					.getContext().getPackageName(), 0);
			Log.d("msg", "version " + pi.versionName);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "0.0.0";
		}
		return version;
	}

	public static String getProductName() {
		return ActivityApp.getContext().getPackageName();
	}

	public static String getProjectID() {
		return SdkCommon.getSdkManager().getProjectID();
	}

	public static void update(String url) {
		((ActivityApp) ActivityApp.getContext()).toUpdate(url);
	}

	public static String getDevID() {
		return new DeviceUuidFactory(ActivityApp.getContext()).getDeviceUuid().toString();
	}

	public static void goLogin() {
		SdkCommon.login();
	}

	public static void goLogout() {
		SdkCommon.loginOut();
	}

	public static void onPay(String msg) {
		SdkCommon.pay(msg);
	}

	public static void installPackage(String msg) {
		try {
			((ActivityApp) ActivityApp.getContext()).installApk(msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void rebootApp() {
		((ActivityApp) ActivityApp.getContext()).reboot();
	}
	
	public static void onAccountCenter() {
		SdkCommon.openAccountCenter();
	}
	
	public static void onEnterGame() {
		SdkCommon.enterGame();
	}

	/**
	 * Lock shared by loadConfig and saveConfig so that reading and writing the first-launch flag
	 * never overlap.
	 */
	private static final Integer sync = 1;

	/**
	 * Any exception while saving is logged and dropped, so the flag may stay unsaved while
	 * remaining true in memory.
	 */
	private static void saveConfig() {
		synchronized (sync) {
			try {
				SharedPreferences share = ActivityApp.getContext()
						.getSharedPreferences("userconfing", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = share.edit();
				editor.putBoolean("firstTimeInstall", firstTimeInstall);
				editor.commit();
			} catch (Exception e) {
				Log.e(TAG, "saveConfig failed: " + e.getMessage());
			}
		}
	}

	private static void loadConfig() {
		synchronized (sync) {
			SharedPreferences share = ActivityApp.getContext()
					.getSharedPreferences("userconfing", Context.MODE_PRIVATE);
			firstTimeInstall = share.getBoolean("firstTimeInstall", false);
		}
	}

	/**
	 * The flag is saved before the shortcut broadcast is sent; a later call then finds it set and
	 * sends nothing, unless the stored preferences have been cleared.
	 */
	public static void createShortCut() {
		loadConfig();
		if (!firstTimeInstall) {
			firstTimeInstall = true;
			saveConfig();

			createShortCutInternal();
		}
	}

	/**
	 * Looks up the app_name string and the icon drawable by name at runtime, and builds a launcher
	 * intent that opens ActivityApp.
	 */
	private static void createShortCutInternal() {
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra("duplicate", true);
		Resources res = ActivityApp.getContext().getResources();
		int appname_id = res.getIdentifier("app_name", "string", ActivityApp
				.getContext().getPackageName());
		String app_name = ActivityApp.getContext().getString(appname_id);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, app_name);
		int icon_id = res.getIdentifier("icon", "drawable", ActivityApp
				.getContext().getPackageName());
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				ActivityApp.getContext(), icon_id);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		Intent it = new Intent(ActivityApp.getContext(), ActivityApp.class);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, it);
		ActivityApp.getContext().sendBroadcast(intent);
	}

	public static int getSrcType() {
		return SdkCommon.getSdkManager().getSrcType();
	}

	/**
	 * Each field is passed to the SDK module as soon as it is read, so a missing key keeps the
	 * fields already set; for example, without "roleid" the role name and zone are updated but the
	 * id, level and server name are not, and the JSONException is only printed.
	 */
	public static void setGameInfo(String info) {
		JSONObject result = null;
		try {
			result = new JSONObject(info);
			SdkModule sdkModule = SdkCommon.getSdkManager();
			sdkModule.setRoleName(result.getString("rolename"));
			sdkModule.setRoleZone(result.getInt("serverid"));
			sdkModule.setRoleId(result.getInt("roleid"));
			sdkModule.setRoleLevel(result.getInt("rolelevel"));
			sdkModule.setRoleZoneName(result.getString("servername"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
