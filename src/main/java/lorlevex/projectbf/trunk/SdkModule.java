/*
 * Links the app to ChannelSdk. It reads project_id and src_type from the package's resources by
 * name and keeps the current role's details, which the setters fill in. Login, logout, account
 * centre, enter-game and pay calls are forwarded to ChannelSdk. Role fields start as empty strings
 * or zero, so enterGame before any setter sends those defaults.
 */
package lorlevex.projectbf.trunk;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import channel.sdk.ChannelSdk;

public class SdkModule {

	private static final String TAG = "SdkModule";

	private Context mContext;

	private String mRoleName = "";
	private int mRoleZone = 0;
	private int mRoleId = 0;
	private int mRoleLevel = 0;
	private String mRoleZoneName = "";

	public SdkModule(Context context) {
		mContext = context;
	}

	public String getProjectID() {
		Resources res = mContext.getResources();
		// getIdentifier returns 0 when no resource has that name, and looking up id 0 throws
		// Resources.NotFoundException.
		return res.getString(res.getIdentifier("project_id", "string",
				mContext.getPackageName()));
	}

	public int getSrcType() {
		Resources res = mContext.getResources();
		return res.getInteger(res.getIdentifier("src_type", "integer",
				mContext.getPackageName()));
	}

	public void setRoleName(String roleName) {
		mRoleName = roleName;
	}

	public void setRoleZone(int roleZone) {
		mRoleZone = roleZone;
	}

	public void setRoleId(int roleId) {
		mRoleId = roleId;
	}

	public void setRoleLevel(int roleLevel) {
		mRoleLevel = roleLevel;
	}

	public void setRoleZoneName(String roleZoneName) {
		mRoleZoneName = roleZoneName;
	}

	public void login() {
		ChannelSdk.login();
	}

	public void loginOut() {
		ChannelSdk.logout();
	}

	public void openAccountCenter() {
		ChannelSdk.accountCenter();
	}

	public void enterGame() {
		// ChannelSdk takes id, name, level, zone, zone name, an order unlike the fields'.
		ChannelSdk.enterGame(mRoleId, mRoleName, mRoleLevel,
				mRoleZone, mRoleZoneName);
	}

	public void pay(String msg) {
		boolean paid = ChannelSdk.pay(msg);
		// The SDK's boolean result is only logged; callers of pay get nothing back.
		Log.d(TAG, "pay " + msg + (paid ? ": paid" : ": unpaid"));
	}
}
