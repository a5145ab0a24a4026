package com.teltazo.android.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltazo.android.AppTest;
import com.teltazo.android.R;
import com.teltazo.android.install.FcpAppActivity;
import com.teltazo.android.providers.downloads.DownloadService;
import com.teltazo.android.providers.downloads.Downloads;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.FamilyPlusActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Checking for a new app version, then downloading and installing it. */
public class AppUpdateTest extends AppTest {
	/**
	 * The version code these tests treat as the running app's: publishing INSTALLED yields
	 * "没有新版本", while INSTALLED + 1 counts as newer.
	 */
	private static final int INSTALLED = 13;

	/** As on a device, the public folders lie in the external storage (Robolectric keeps them apart). */
	@Before
	public void publicFoldersInTheStorage() {
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
	}

	/** Back to the stand-in's own placeholder package, which is never newer. */
	@After
	public void unpublish() {
		// Runs after each test, so a newer package published by one test does not make the next
		// test's check find an update.
		cloud.publishApk(null, 0);
	}

	private static FcpAppActivity updateScreen() {
		// A home with one member, so row 0 in login picks that member, and "123" is the code given
		// at registration.
		long home = cloud.registerHome("上海", "123", new String[] { "爸爸", "张", "三" });
		FamilyPlusActivity main = login(home, "123", 0);
		// The fragment's view exists only after the main screen has run its looper, and the long
		// click below needs it.
		waitFor(() -> main.contactMockupFragment.getView() != null);
		main.contactMockupFragment.getView().findViewById(R.id.versionCode).performLongClick();
		return next(main, FcpAppActivity.class);
	}

	private static File apkFile() {
		return new File(Environment.getExternalStorageDirectory(), "fcp/fp.apk");
	}

	@Test
	public void checkForANewVersion() throws Exception {
		FcpAppActivity screen = updateScreen();
		cloud.publishApk(new byte[] { 1, 2, 3 }, INSTALLED);
		click(screen.findViewById(R.id.versionCode));
		// The published code equals INSTALLED, so the check must report that there is nothing
		// newer.
		waitFor(() -> "没有新版本".equals(ShadowToast.getTextOfLatestToast()));
		// a newer version clears the package downloaded before
		apkFile().getParentFile().mkdirs();
		Files.write(apkFile().toPath(), new byte[] { 9 });
		cloud.publishApk(new byte[] { 1, 2, 3 }, INSTALLED + 1);
		click(screen.findViewById(R.id.versionCode));
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("有新版本"));
		assertFalse(apkFile().exists());
	}

	@Test
	public void versionCheckWithoutTheServer() {
		FcpAppActivity screen = updateScreen();
		String url = URIs.SYSTEM_checkVersion;
		// Port 1 on the local host has nothing listening, so the request fails to connect;
		// URIs.SYSTEM_checkVersion is a static field shared by every test, hence the restore in
		// finally.
		URIs.SYSTEM_checkVersion = "https://127.0.0.1:1/fcpHB/mobile/app.do?method=checkVersion";
		try {
			click(screen.findViewById(R.id.versionCode));
			// the loading dialog shows first, then the error in its place
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "无法连接服务器, 再试一次".equals(dialogText()));
		} finally {
			URIs.SYSTEM_checkVersion = url;
		}
	}

	@Test
	public void downloadAndInstallTheUpdate() throws Exception {
		byte[] apk = new byte[300000];
		// "PK" is the ZIP signature that an APK starts with; the rest of the 300000 bytes stay
		// zero.
		apk[0] = 'P';
		apk[1] = 'K';
		cloud.publishApk(apk, INSTALLED + 1);
		FcpAppActivity screen = updateScreen();
		Button download = screen.findViewById(R.id.download_button);
		click(download);
		// queued: the progress shows until the download service runs it
		assertEquals(View.GONE, download.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.download_cancel).getVisibility());
		assertEquals("0%", ((TextView) screen.findViewById(R.id.download_precent)).getText().toString());
		// Until the download service runs, the queued download makes no progress, so the install
		// Intent below is never started.
		startDownloadService();
		Application app = RuntimeEnvironment.getApplication();
		final Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(apkFile().getAbsolutePath(), install[0].getData().getPath());
		// The file written must hold exactly the published bytes.
		assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
		assertEquals(View.VISIBLE, download.getVisibility());
		assertEquals("已下载", download.getText().toString());
	}

	@Test
	public void cancelRemovesTheDownload() {
		cloud.publishApk(new byte[] { 'P', 'K', 3 }, INSTALLED + 1);
		FcpAppActivity screen = updateScreen();
		Button download = screen.findViewById(R.id.download_button);
		click(download);
		click(screen.findViewById(R.id.download_cancel));
		assertEquals(View.VISIBLE, download.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.download_cancel).getVisibility());
		assertEquals("下载新版本", download.getText().toString());
		// A cursor with no first row means cancelling also removed the entry from the downloads
		// table.
		assertFalse(screen.getContentResolver().query(Downloads.CONTENT_URI, null, null, null, null).moveToFirst());
		startDownloadService();
		// A condition that already holds makes waitFor idle the main looper just once, letting the
		// service handle what it was given.
		waitFor(() -> true);
		// The cancelled download must not have written the package.
		assertFalse(apkFile().exists());
	}

	/** Runs the download service that the app started at its start-up. */
	static void startDownloadService() {
		runStarted(DownloadService.class);
	}

	/** Runs the service of that type that the app started last (Robolectric only records the start). */
	static <T extends Service> void runStarted(Class<T> type) {
		Intent started = null;
		// Every matching start overwrites started, so the last one recorded wins.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (i.getComponent().getClassName().equals(type.getName())) {
				started = i;
			}
		}
		assertNotNull(type.getName(), started);
		// Flags 0 and start id 1, as the system would deliver to a first start.
		Robolectric.buildService(type, started).create().startCommand(0, 1);
	}
}
