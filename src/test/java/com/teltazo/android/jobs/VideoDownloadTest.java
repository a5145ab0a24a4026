/*
 * Covers tapping the video tab on the main screen's photo index. With a video in the newest album,
 * the app asks before downloading over mobile data and queues a row in the downloads provider;
 * once the download service writes the file, later taps play the cached copy. homeWithAVideo
 * builds the home and its album through the cloud and waits for the app's refresh to load it. It
 * also sets home and fileNo, which cached() needs to locate the cache file. The other tests cover
 * an album with no video and a short cached copy with no network.
 */
package com.teltazo.android.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teltazo.android.AppTest;
import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.providers.downloads.Downloads;
import com.teltazo.android.providers.downloads.ui.DownloadList;
import com.teltazo.android.service.sync.CloudPullService;
import com.teltazo.android.service.sync.SyncPingUtils;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.android.ux.VideoViewActivity;

import cloudstub.CloudState;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Playing an album video and the download list. */
public class VideoDownloadTest extends AppTest {
	private long home;
	private long fileNo;

	/** A home whose newest album holds one video, uploaded by its first member. */
	private FamilyPlusActivity homeWithAVideo(byte[] video) {
		home = cloud.registerHome("广州", "123", new String[] { "爸爸", "陈", "一" });
		long user = cloud.persons(home).get(0).userId;
		Map<String, String> form = new HashMap<String, String>();
		form.put("homeAcctNo", "" + home);
		form.put("lineNos", "1");
		form.put("comment", "视频");
		// A one-line album; the file number the cloud gives that line is kept for the video upload
		// and for the cache path.
		assertTrue(cloud.call(URIs.CART_uploadPicCartUrl, form, user).contains("success"));
		CloudState.PicCartHeader cart = cloud.carts(home).get(0);
		fileNo = cloud.cartLines(home, cart.cartId).get(0).fileNo;
		form.clear();
		form.put("homeAcctNo", "" + home);
		form.put("cartId", "" + cart.cartId);
		form.put("cartLineNo", "1");
		form.put("fileNo", "" + fileNo);
		// fileType 2 is the same value the expected download URL carries as fileType=2.
		form.put("fileType", "2");
		form.put("refType", "1");
		form.put("refNo", "1");
		assertTrue(cloud.call(URIs.CART_uploadVideoFileUrl, form, user).contains("success"));
		// The bytes the download will return are set directly on the cloud's file record.
		cloud.file(fileNo).data = video;
		FamilyPlusActivity main = login(home, "123", 0);
		// the album arrives with the app's own refresh of contacts, photos and letters
		SyncPingUtils.TriggerRefresh(false);
		AppUpdateTest.runStarted(CloudPullService.class);
		// Waits until the session's home card reports a gallery video, which shows the pull was
		// applied.
		waitFor(() -> AppHelper.getCloudSession().getMyHomePicCard().getVideoFromGallery() != null);
		return main;
	}

	private static void clickVideo(FamilyPlusActivity main) {
		// The photo index fragment's view exists only once the main screen settles; the video
		// button sits inside its tab bar.
		waitFor(() -> main.localPhotoIndexFragment.getView() != null);
		click(main.localPhotoIndexFragment.getView().findViewById(R.id.tabbar_ll).findViewById(R.id.tabbar_video_rl));
	}

	@Test
	public void playAnAlbumVideo() throws Exception {
		byte[] video = "ftypmp42 a short video".getBytes("UTF-8");
		FamilyPlusActivity main = homeWithAVideo(video);
		clickVideo(main);
		// Robolectric's device is on mobile data
		assertTrue(dialogText(), dialogText().startsWith("移动 ") && dialogText().endsWith(" 网络下, 下载视频？"));
		answer(DialogInterface.BUTTON_POSITIVE);
		DownloadList list = next(main, DownloadList.class);
		Cursor c = main.getContentResolver().query(Downloads.CONTENT_URI, null, null, null, null);
		assertTrue(c.moveToFirst());
		// The queued row's URI is the CDN base followed by the home, the file number and
		// fileType=2.
		assertEquals(URIs.cdnUrls + "homeAcctNo=" + home + "&fileNo=" + fileNo + "&fileType=2",
				c.getString(c.getColumnIndex(Downloads.COLUMN_URI)));
		c.close();
		// The download service is started here so the queued row gets fetched.
		AppUpdateTest.startDownloadService();
		File cached = cached();
		waitFor(() -> rowText(list, 0).contains("下载完成"));
		assertTrue(rowText(list, 0), rowText(list, 0).startsWith("我家|"));
		// The cached file must hold exactly the bytes set on the cloud file.
		assertArrayEquals(video, Files.readAllBytes(cached.toPath()));
		// played from the cache from now on
		clickVideo(main);
		VideoViewActivity player = next(main, VideoViewActivity.class);
		// The player gets the cache file's absolute path as its webUrl extra.
		assertEquals(cached.getAbsolutePath(), player.getIntent().getStringExtra("webUrl"));
	}

	@Test
	public void anAlbumWithoutAVideoOffersTheDownloadList() {
		home = cloud.registerHome("广州", "123", new String[] { "爸爸", "陈", "一" });
		FamilyPlusActivity main = login(home, "123", 0);
		clickVideo(main);
		assertEquals("此相片夹 没有短视频！\n\n观看其他视频?", dialogText());
		answer(DialogInterface.BUTTON_POSITIVE);
		// With no video, the dialog offers the download list, which opens empty because nothing
		// was queued.
		assertEquals(0, rows(next(main, DownloadList.class)).getCount());
	}

	@Test
	public void aBrokenCopyIsNotPlayedAndNoVideoWithoutANetwork() throws Exception {
		// The cloud file holds 20 bytes while the file written at the cache path holds 9.
		FamilyPlusActivity main = homeWithAVideo(new byte[20]);
		File broken = cached();
		broken.getParentFile().mkdirs();
		Files.write(broken.toPath(), new byte[9]);
		// With Wi-Fi disconnected, the tap shows the no-internet message, starts no screen and
		// deletes the short copy.
		switchNetwork(networkInfo(ConnectivityManager.TYPE_WIFI, 0, false));
		clickVideo(main);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.havenoInternet), dialogText());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		assertFalse(broken.exists());
	}

	/** Where the app caches the album's video. */
	private File cached() {
		// The path joins the external storage root, the home account and the file number, so it is
		// right only after homeWithAVideo has set both fields.
		return new File(Environment.getExternalStorageDirectory(), "fcp/pic/" + home + "/" + fileNo + "@_tempVideo.mp4");
	}

	private static ListView rows(DownloadList list) {
		// The list is the first child of the activity's content frame.
		return (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String rowText(DownloadList list, int i) {
		// Returns empty text until the row exists, so waitFor can poll before the download is
		// listed.
		if (rows(list).getCount() <= i) {
			return "";
		}
		View row = rows(list).getAdapter().getView(i, null, rows(list));
		// The two standard text views are joined with |, so the title and the status can be
		// checked in one string.
		return ((TextView) row.findViewById(android.R.id.text1)).getText() + "|" + ((TextView) row.findViewById(android.R.id.text2)).getText();
	}
}
