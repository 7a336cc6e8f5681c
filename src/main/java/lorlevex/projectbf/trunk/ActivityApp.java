/*
 * Runs the app's single activity: onCreate stores it in a static field for getContext, builds an
 * UpdateModule and calls its initMsgHanlder, then initialises SdkCommon with this activity as
 * context. toUpdate downloads from a URL to update.apk in the external files dir, installApk
 * passes a path to the module, and reboot restarts the activity.
 */
package lorlevex.projectbf.trunk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class ActivityApp extends Activity {

	private static final String TAG = "ActivityApp";

	/**
	 * Null until the first onCreate; each newly created instance replaces it, so getContext
	 * returns the latest activity.
	 */
	private static ActivityApp mContext = null;

	private UpdateModule mUpdateModule = null;

	public static Context getContext() {
		return mContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mUpdateModule = new UpdateModule();
		mUpdateModule.initMsgHanlder();
		SdkCommon.init(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	public void toUpdate(String url) {
		File target = new File(getExternalFilesDir(null), "update.apk");
		mUpdateModule.downloadPackage(url, target.getPath());
	}

	public void installApk(String apk) throws IOException {
		mUpdateModule.installPackage(apk);
	}

	public void reboot() {
		Intent intent = new Intent(this, ActivityApp.class);
		// NEW_TASK with CLEAR_TASK removes the current task's activities, so the restarted
		// activity is alone; finish also ends this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
