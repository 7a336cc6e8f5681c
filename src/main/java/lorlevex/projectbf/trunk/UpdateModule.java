/*
 * Downloads an update package over HTTP into a local file while a progress dialog is shown, then
 * opens the file with the system package installer; it can also open an already present package
 * directly. initMsgHanlder must run before downloadPackage or installPackage, because both post
 * messages to the handler it creates. A download message builds the dialog on the handler's
 * thread, startDownload shows it and starts run on a new thread, and run writes the response body
 * to mTargetFile and reports size, progress and completion back through empty messages.
 * mCurrentSize and mTotalSize are shared between the two threads, and the handler reads them only
 * when each message is handled.
 */
package lorlevex.projectbf.trunk;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateModule implements Runnable {

	private ProgressDialog dlg;

	private final int MSG_TO_DOWN = 0;
	private final int MSG_TO_DOWNOVER = 1;
	private final int MSG_TO_SETFILESIZE = 2;
	private final int MSG_TO_DOWNSIZE = 3;
	private final int MSG_TO_INSTALL_APK = 4;

	private Handler mMsgHander = null;

	private String mPackageUrl = "";

	private String mTargetFile = "";

	private int mCurrentSize = 0;
	private int mTotalSize = 0;

	/**
	 * Progress messages carry no payload, so the dialog shows whatever the shared size fields hold
	 * at the moment each message is processed.
	 */
	@SuppressLint("HandlerLeak")
	public void initMsgHanlder() {
		mMsgHander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Pauses the activity and keeps the screen on for the whole download, then hands
				// the new dialog to startDownload, which shows it and starts the worker thread.
				case MSG_TO_DOWN:
					((ActivityApp) ActivityApp.getContext()).onPause();
					((ActivityApp) ActivityApp.getContext()).getWindow()
							.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
									WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					dlg = new ProgressDialog(ActivityApp.getContext());
					dlg.setTitle("\u66f4\u65b0");
					dlg.setMessage("\u73a9\u547d\u66f4\u65b0\u4e2d...");
					dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					dlg.setProgress(0);
					startDownload();
					break;
				// Reached only after the output stream has been closed, so the installer opens a
				// finished file.
				case MSG_TO_DOWNOVER:
					dlg.cancel();
					onDownloadOver();
					dlg = null;
					break;
				case MSG_TO_SETFILESIZE:
					dlg.setMax(mTotalSize);
					break;
				case MSG_TO_DOWNSIZE:
					dlg.setProgress(mCurrentSize);
					break;
				case MSG_TO_INSTALL_APK:
					onDownloadOver();
					break;
				}
			}
		};
	}

	@Override
	public void run() {

		Log.i("download start", mPackageUrl);

		HttpClient client = new DefaultHttpClient();

		HttpGet request = new HttpGet(mPackageUrl);
		InputStream is = null;
		FileOutputStream fileOutputStream = null;

		try {
			HttpResponse httpResponse = client.execute(request);
			HttpEntity entity = httpResponse.getEntity();
			// The entity reports a negative length when the server sends none, and that value
			// becomes the dialog maximum as it is.
			mTotalSize = (int) entity.getContentLength();
			is = entity.getContent();
			mMsgHander.sendEmptyMessage(MSG_TO_SETFILESIZE);
			if (is != null) {
				File file = new File(mTargetFile);
				fileOutputStream = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int current = 0;
				mCurrentSize = 0;
				// Reads 1024-byte blocks until end of stream and posts a progress message after
				// each write; for example, a 3000-byte body gives three writes and three messages,
				// with totals of 1024, 2048 and 3000.
				while ((current = is.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, current);
					mCurrentSize += current;
					mMsgHander.sendEmptyMessage(MSG_TO_DOWNSIZE);
				}
			}
			if (fileOutputStream != null) {
				fileOutputStream.flush();
				fileOutputStream.close();
			}
			mMsgHander.sendEmptyMessage(MSG_TO_DOWNOVER);

		} catch (Exception e) {
			e.printStackTrace();
			// The dialog and Toast are touched only on the handler's thread, so the failure
			// cleanup is posted there rather than run on this worker thread.
			mMsgHander.post(new Runnable() {
				@Override
				public void run() {
					dlg.cancel();
					dlg = null;
					Toast.makeText(ActivityApp.getContext(), "\u66f4\u65b0\u5931\u8d25", Toast.LENGTH_SHORT).show();
				}
			});
			((ActivityApp) ActivityApp.getContext()).onResume();
		} finally {
			try {
				if (is != null)
					is.close();
				if (fileOutputStream != null)
					fileOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void startDownload() {

		// dlg was created just before this call, and the network work runs on a new thread because
		// Android does not allow network access on the main thread.
		if (dlg != null) {
			dlg.show();
			dlg.setCanceledOnTouchOutside(false);
			// 2004: keyguard window type
			dlg.getWindow().setType(2004);
			// Returning true for the back key consumes it, so the dialog cannot be dismissed while
			// the download runs.
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean handled = false;
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						handled = true;
						break;
					default:
						break;
					}
					return handled;
				}
			});
			new Thread(this).start();
		}
	}

	public void downloadPackage(String url, String targetFile) {
		mPackageUrl = url;
		mTargetFile = targetFile;
		mMsgHander.sendEmptyMessage(MSG_TO_DOWN);
	}

	protected void onDownloadOver() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File f = new File(mTargetFile);
		// When the file is missing, the miss is logged and no installer activity is started.
		if(!f.exists()) {
			Log.d("FILE_NOTE_EXIST:", mTargetFile);
			return;
		}
		intent.setDataAndType(Uri.fromFile(f),
				"application/vnd.android.package-archive");

		ActivityApp.getContext().startActivity(intent);
	}

	/**
	 * Skips the download and sends the given path straight to the same install step that runs
	 * after a finished download.
	 */
	public void installPackage(String apk) {
		mTargetFile = apk;
		mMsgHander.sendEmptyMessage(MSG_TO_INSTALL_APK);
	}

}
