/*
 * Tests the app's Util entry points under Robolectric against a freshly created ActivityApp.
 * Effects are checked through what shadows record: log lines from ChannelSdk and SdkModule,
 * started activities, broadcasts, dialogs and toasts. The update tests serve bytes from a local
 * HttpServer and poll the main looper until an installer starts or the activity resumes.
 */
package lorlevex.projectbf.trunk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private ActivityApp app;

	@Before
	public void start() {
		app = Robolectric.setupActivity(ActivityApp.class);
	}

	/**
	 * True if any line logged under the tag has exactly this message; logs collect over the whole
	 * test, and only installerAfterDownload resets them.
	 */
	private static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.equals(msg))
				return true;
		return false;
	}

	/**
	 * Logs are reset first so that only an onResume logged after this call counts. Each of up to
	 * 500 rounds runs queued main-looper work and then checks for a started activity. It returns
	 * that intent, or null when onResume was logged with none started, which the failure test
	 * expects. It throws after about five seconds of 10 ms sleeps.
	 */
	private Intent installerAfterDownload() throws Exception {
		ShadowLog.reset();
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null || logged("ActivityApp", "onResume"))
				return started;
			Thread.sleep(10);
		}
		throw new AssertionError("download did not end");
	}

	@Test
	public void startsAndAnswersAppInfo() {
		assertSame(app, ActivityApp.getContext());
		assertNotNull(SdkCommon.getSdkManager());
		assertEquals("1.0", Util.getVersion());
		assertEquals("lorlevex.projectbf.trunk", Util.getProductName());
		assertEquals("0", Util.getMacAddress());
	}

	@Test
	public void readsChannelSettings() {
		assertEquals("10001", Util.getProjectID());
		assertEquals(1, Util.getSrcType());
	}

	@Test
	public void keepsDeviceId() {
		String id = Util.getDevID();
		// The id must round-trip through UUID parsing unchanged, i.e. be canonical UUID text.
		assertEquals(id, UUID.fromString(id).toString());
		assertEquals(id, Util.getDevID());
		// A second activity must still read the same id back from preferences.
		Robolectric.setupActivity(ActivityApp.class);
		assertEquals(id, Util.getDevID());
	}

	@Test
	public void entersGameWithRoleOfGoodGameInfoOnly() {
		Util.setGameInfo("{rolename:Ann,serverid:3,roleid:7,rolelevel:9,servername:East}");
		// The malformed second string must not replace the first role: the log order id, name,
		// level, zone, zone name maps 7, Ann, 9, 3, East to roleid, rolename, rolelevel, serverid,
		// servername.
		Util.setGameInfo("{rolename:Bob");
		Util.onEnterGame();
		assertTrue(logged("ChannelSdk", "enterGame 7 Ann 9 3 East"));
	}

	@Test
	public void signsInAndOut() {
		Util.goLogin();
		Util.onAccountCenter();
		Util.goLogout();
		assertTrue(logged("ChannelSdk", "login"));
		assertTrue(logged("ChannelSdk", "accountCenter"));
		assertTrue(logged("ChannelSdk", "logout"));
	}

	@Test
	public void paysUnpaid() {
		Util.onPay("order-1");
		assertTrue(logged("ChannelSdk", "pay order-1"));
		// The stub's pay returns false, so SdkModule logs unpaid.
		assertTrue(logged("SdkModule", "pay order-1: unpaid"));
	}

	@Test
	public void createsShortcutOnce() {
		Util.createShortCut();
		Util.createShortCut();
		Robolectric.setupActivity(ActivityApp.class);
		Util.createShortCut();
		// Three calls, one after a new activity was created, must yield exactly one broadcast.
		assertEquals(1, shadowOf(app.getApplication()).getBroadcastIntents().size());
		Intent sent = shadowOf(app.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.getAction());
		assertEquals("Security", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals("lorlevex.projectbf.trunk:drawable/icon", icon.resourceName);
		Intent start = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ActivityApp.class.getName(), start.getComponent().getClassName());
	}

	@Test
	public void downloadsUpdateAndStartsInstaller() throws Exception {
		byte[] apk = new byte[5000];
		// A non-zero last byte makes a file cut short fail the byte comparison.
		apk[4999] = 42;
		// Port 0 lets the system choose a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, apk.length);
			ex.getResponseBody().write(apk);
			ex.close();
		});
		server.start();
		try {
			Util.update("http://127.0.0.1:" + server.getAddress().getPort() + "/a.apk");
			Intent installer = installerAfterDownload();
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
			ProgressDialog dlg = (ProgressDialog) ShadowDialog.getLatestDialog();
			// The progress dialog must end with both its max and its progress equal to the byte
			// count.
			assertEquals(apk.length, dlg.getMax());
			assertEquals(apk.length, dlg.getProgress());
		} finally {
			// Stopped in finally so a failing assertion does not leave the server running.
			server.stop(0);
		}
	}

	@Test
	public void unreachableUpdateResumesAndInstallsNothing() throws Exception {
		// Port 1 on loopback is used so that the download fails.
		Util.update("http://127.0.0.1:1/a.apk");
		assertNull(installerAfterDownload());
		// Another idle runs the work queued after the resume, so the dialog is dismissed and the
		// toast shown before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("\u66f4\u65b0\u5931\u8d25", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installsPackage() throws Exception {
		File apk = new File(app.getFilesDir(), "b.apk");
		apk.createNewFile();
		Util.installPackage(apk.getPath());
		// Idling runs queued main-looper work before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void rebootsApp() {
		Util.rebootApp();
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityApp.class.getName(), restart.getComponent().getClassName());
		// reboot calls finish, so the old activity must be finishing.
		assertTrue(app.isFinishing());
	}
}
