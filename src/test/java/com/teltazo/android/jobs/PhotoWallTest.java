/*
 * Tests the photo tab by publishing pictures straight through the cloud's cart routes, then
 * logging in and letting the app pull and render the wall. publish builds the cart request, reads
 * the cart id and per-line file numbers from the answer, and uploads one generated JPEG per line.
 * wall logs in on Wi-Fi, runs the first pull and a pull-down, and waits for the success toast, so
 * the wall is refreshed before the test goes on. Tests set the network type before login or before
 * a pull, since it decides whether a pull runs, asks about mobile data or reports no network.
 * Further tests cover a pull with nothing new, a pull that outlives its screen, the full-screen
 * viewer and the popups.
 */
package com.teltazo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.polites.android.GestureImageView;
import com.teltazo.android.AppTest;
import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyApplication;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.android.ux.photo.PhotoIndexFragment;
import com.teltazo.android.ux.photo.PhotoShowBigActivity;

import cloudstub.CloudState;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo tab, its viewer and its popups. */
public class PhotoWallTest extends AppTest {

	/** Publishes a cart of n pictures into folder 1 as the given user, through the cart routes as the app calls them. */
	static long publish(long home, long userId, String comment, int n) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("homeAcctNo", "" + home);
		form.put("comment", comment);
		form.put("folderLevel0", "1");
		// lineNos is the comma list 1 to n, for example "1,2,3" for n = 3. For n below 2 the loop
		// does not run, so it stays "1".
		String lines = "1";
		for (int i = 2; i <= n; i++)
			lines += "," + i;
		form.put("lineNos", lines);
		// The cart answer lists a detail entry per line, carrying the line number and file number
		// that each upload must send back.
		JSONObject data = new JSONObject(cloud.call(URIs.CART_uploadPicCartUrl, form, userId)).getJSONObject("data");
		long cartId = data.getJSONObject("uploadCartHeaderInfo").getLong("cartId");
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// A single 40 by 30 JPEG at quality 80 is encoded once, and the same bytes are sent for
		// every line.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpg);
		// Detail entries are read by position 0 to n-1, pairing the i-th upload with the i-th
		// entry of the answer.
		for (int i = 0; i < n; i++) {
			JSONObject line = data.getJSONArray("uploadCartDetailInfo").getJSONObject(i);
			Map<String, String> f = new HashMap<String, String>();
			f.put("homeAcctNo", "" + home);
			f.put("cartId", "" + cartId);
			f.put("cartLineNo", "" + line.getInt("cartLineNo"));
			f.put("fileNo", "" + line.getLong("fileNo"));
			f.put("fileType", "1");
			cloud.call(URIs.CART_uploadPicFileUrl, f, userId, jpg.toByteArray());
		}
		return cartId;
	}

	/** Logs in on Wi-Fi as the first member, lets the app's first photo pull run and pulls the wall down. */
	static FamilyPlusActivity wall(long home, String code) {
		// Wi-Fi is set before login so pulls run without the mobile-data question.
		network(networkInfo(ConnectivityManager.TYPE_WIFI, 0, true));
		FamilyPlusActivity main = login(home, code, 0);
		// Lets the pull started by login finish first, so the toast awaited below comes from the
		// pull-down.
		runPulls();
		pullDown(main.findViewById(R.id.pull_refresh_scrollview));
		waitFor(() -> "更新成功!".equals(ShadowToast.getTextOfLatestToast()));
		return main;
	}

	@Test
	public void theWallShowsMyNewestAlbumAndTodaysFamilies() throws Exception {
		long home = cloud.registerHome("广州", "123", new String[] { "父亲", "王", "大" });
		long other = cloud.registerHome("深圳", "456", new String[] { "父亲", "张", "三" });
		long me = cloud.persons(home).get(0).userId, them = cloud.persons(other).get(0).userId;
		Map<String, String> ask = new HashMap<String, String>();
		// My home asks the other to connect, and the other home approves as its own first member.
		ask.put("homeAcctFrom", "" + home);
		ask.put("homeAcctTo", "" + other);
		ask.put("familyTypeTo", "12");
		ask.put("requestRef", "亲家");
		cloud.call(URIs.CONNECTION_REQUEST_ADD, ask, me);
		Map<String, String> ok = new HashMap<String, String>();
		ok.put("approve_json_family_header", "{\"homeAcctFrom\":" + home + ",\"homeAcctTo\":" + other + "}");
		cloud.call(URIs.CONNECTION_REQUEST_APPROVE, ok, them);
		// Two albums from my home; the wall must show the newer three-picture one, not the first.
		publish(home, me, "旧相册", 1);
		publish(home, me, "春游", 3);
		publish(other, them, "深圳游", 2);

		FamilyPlusActivity main = wall(home, "123");
		LinearLayout thumbs = main.findViewById(R.id.photo_gallery_my_home);
		assertEquals(3, thumbs.getChildCount());
		// Thumbnail bitmaps arrive after the views are built, so the test waits for the last one.
		waitFor(() -> ((ImageView) thumbs.getChildAt(2)).getDrawable() instanceof BitmapDrawable);
		assertTrue(text(main, R.id.photo_view_my_home_msg).endsWith(" 发布 3 张"));
		assertTrue(text(main, R.id.photo_view_my_home_msg1).endsWith("春游"));
		assertEquals("广州", text(main, R.id.loc_name_my));
		LinearLayout today = main.findViewById(R.id.photo_today_card_list);
		// Only the connected home is listed for today, with its two pictures.
		assertEquals(1, today.getChildCount());
		assertEquals("今天 1 家\n相册更新", text(main, R.id.photo_today_bar_desc));
		assertEquals("深圳", text(today.getChildAt(0), R.id.loc_name));
		assertEquals(2, ((LinearLayout) today.getChildAt(0).findViewById(R.id.showPicture)).getChildCount());
	}

	@Test
	public void pullingDownFetchesAlbumsPublishedSinceLogin() throws Exception {
		long home = cloud.registerHome("广州", "123", new String[] { "父亲", "王", "大" }, new String[] { "母亲", "李", "小" });
		network(networkInfo(ConnectivityManager.TYPE_WIFI, 0, true));
		FamilyPlusActivity main = login(home, "123", 0);
		LinearLayout thumbs = main.findViewById(R.id.photo_gallery_my_home);
		// Login alone does not pull, so the caption still asks for a pull-down.
		assertEquals("请 下拉屏幕 更新相册!", text(main, R.id.photo_view_my_home_msg1));
		// Published by the second member after login, so only the pull-down can bring it in.
		publish(home, cloud.persons(home).get(1).userId, "妈妈的花园", 2);
		pullDown(main.findViewById(R.id.pull_refresh_scrollview));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("更新成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, thumbs.getChildCount());
		assertTrue(text(main, R.id.photo_view_my_home_msg1).endsWith("妈妈的花园"));
	}

	@Test
	public void pullingDownWithNothingNewSaysSo() throws Exception {
		FamilyApplication.getInstance().CancelSyncTimer(); // the test runs the app's ping task itself
		long home = cloud.registerHome("广州", "123", new String[] { "父亲", "王", "大" }, new String[] { "母亲", "李", "小" });
		publish(home, cloud.persons(home).get(1).userId, "妈妈的花园", 2);
		FamilyPlusActivity main = wall(home, "123");
		// Runs the app's ping task once by hand, in place of the cancelled timer.
		pull(ping());
		// a minute on, what the server holds is older than the ping's grace
		for (CloudState.HomeAccount h : cloud.homes()) {
			for (CloudState.Action a : cloud.carts(h.homeAcctNo))
				a.changed -= 60000;
			for (CloudState.Action a : cloud.folders(h.homeAcctNo))
				a.changed -= 60000;
			for (CloudState.Row a : cloud.folderDetails(h.homeAcctNo))
				a.changed -= 60000;
		}
		// Cleared so the wait below sees only this pull's toast.
		ShadowToast.reset();
		pullDown(main.findViewById(R.id.pull_refresh_scrollview));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("没有新相片!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingTheWallWhileItsPullRunsStillKeepsWhatCame() throws Exception {
		long home = cloud.registerHome("广州", "123", new String[] { "父亲", "王", "大" });
		publish(home, cloud.persons(home).get(0).userId, "春游", 1);
		FamilyPlusActivity main = wall(home, "123");
		publish(home, cloud.persons(home).get(0).userId, "秋游", 1);
		// the stand-in answers the pull only once the screen has gone
		synchronized (cloud) {
			pullDown(main.findViewById(R.id.pull_refresh_scrollview));
			// Gives the main thread one second of looper time to start the pull before the screen
			// is paused, stopped and destroyed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Instrumentation instrumentation = new Instrumentation();
			instrumentation.callActivityOnPause(main);
			instrumentation.callActivityOnStop(main);
			instrumentation.callActivityOnDestroy(main);
		}
		// Waits until no SyncPhotoTask thread is alive, then idles the main looper so whatever it
		// posted runs.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof PhotoIndexFragment.SyncPhotoTask));
		shadowOf(Looper.getMainLooper()).idle();
		// The session's first cart is the album published after the wall opened, so the answer
		// that came after the screen was gone was still kept.
		assertEquals("秋游", AppHelper.getCloudSession().getMyHomePicCard().getPicCarts().get(0).getComment());
	}

	@Test
	public void pullingDownWithoutWifiAsksFirst() throws Exception {
		long home = cloud.registerHome("广州", "123", new String[] { "父亲", "王", "大" });
		publish(home, cloud.persons(home).get(0).userId, "春游", 1);
		// Mobile downloads start off, so the pull on mobile data must ask first.
		AppHelper.enableMobile = false;
		network(networkInfo(ConnectivityManager.TYPE_WIFI, 0, true));
		FamilyPlusActivity main = login(home, "123", 0);
		View wall = main.findViewById(R.id.pull_refresh_scrollview);
		// With no network, the pull-down only shows the no-network dialog.
		network(null);
		pullDown(wall);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络未连接, 请检查网络设置！", dialogText());
		ShadowDialog.getLatestDialog().dismiss();

		network(networkInfo(ConnectivityManager.TYPE_MOBILE, 0, true));
		pullDown(wall);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialogText(), dialogText().matches("移动网络 \\[ .* \\]  下载图片 ？"));
		// While the question is open, the gallery still holds four thumbnails, the same count the
		// empty-gallery test sees.
		assertEquals(4, ((LinearLayout) main.findViewById(R.id.photo_gallery_my_home)).getChildCount());
		// Yes turns mobile downloads on, and the pull then replaces them with the single published
		// picture.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(AppHelper.enableMobile);
		assertEquals("更新成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((LinearLayout) main.findViewById(R.id.photo_gallery_my_home)).getChildCount());
		AppHelper.enableMobile = false;
	}

	@Test
	public void aThumbnailOpensThePhotosFullScreen() throws Exception {
		long home = cloud.registerHome("广州", "123", new String[] { "父亲", "王", "大" });
		publish(home, cloud.persons(home).get(0).userId, "春游", 3);
		FamilyPlusActivity main = wall(home, "123");
		LinearLayout thumbs = main.findViewById(R.id.photo_gallery_my_home);
		// Opening the second thumbnail greys the album caption and starts the viewer on page 1 of
		// 3.
		click(thumbs.getChildAt(1));
		assertEquals(main.getResources().getColor(R.color.gray), ((TextView) main.findViewById(R.id.photo_view_my_home_msg)).getCurrentTextColor());
		PhotoShowBigActivity big = next(main, PhotoShowBigActivity.class);
		ViewPager pager = big.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// Waits until some page in the pager is a GestureImageView whose drawable has loaded.
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++)
				if (pager.getChildAt(i) instanceof GestureImageView && ((ImageView) pager.getChildAt(i)).getDrawable() != null)
					return true;
			return false;
		});
		click(big.findViewById(R.id.praiseImage));
		assertEquals("点赞成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myEmptyGalleryShowsTheHelpPictures() {
		long home = cloud.registerHome("广州", "123", new String[] { "父亲", "王", "大" });
		network(networkInfo(ConnectivityManager.TYPE_WIFI, 0, true));
		FamilyPlusActivity main = login(home, "123", 0);
		LinearLayout thumbs = main.findViewById(R.id.photo_gallery_my_home);
		assertEquals(4, thumbs.getChildCount());
		assertEquals("点击图片 阅读指南 ", text(main, R.id.photo_view_my_home_msg));
		click(thumbs.getChildAt(0));
		ViewPager pager = next(main, PhotoShowBigActivity.class).findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
	}

	@Test
	public void theDescriptionLineShowsTheWholeText() throws Exception {
		long home = cloud.registerHome("广州", "123", new String[] { "父亲", "王", "大" });
		publish(home, cloud.persons(home).get(0).userId, "春节回家过年，全家福", 1);
		FamilyPlusActivity main = wall(home, "123");
		click(main.findViewById(R.id.photo_view_my_home_msg1));
		assertTrue(popupShowing());
		// The popup puts the full comment after today's time in two-digit hour and minute form.
		assertTrue(text(popup().getContentView(), R.id.pop_msg).matches(" \\[ 今天 \\d\\d:\\d\\d \\]   春节回家过年，全家福"));
	}

	@Test
	public void theHelpGuideShowsItsPictures() {
		long home = cloud.registerHome("广州", "123", new String[] { "父亲", "王", "大" });
		FamilyPlusActivity main = login(home, "123", 0);
		click(main.findViewById(R.id.photo_help_guide));
		ViewPager pager = next(main, PhotoShowBigActivity.class).findViewById(R.id.viewpager);
		assertEquals(8, pager.getAdapter().getCount());
		// Eight guide pages, and the first page's image is already a bitmap.
		GestureImageView page = (GestureImageView) ((LinearLayout) pager.getChildAt(0)).getChildAt(0);
		assertTrue(page.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void theLocationIconShowsTheLocalInfoCards() {
		long home = cloud.registerHome("广州", "123", new String[] { "父亲", "王", "大" });
		FamilyPlusActivity main = login(home, "123", 0);
		click(main.findViewById(R.id.photo_ad_my_home));
		View pop = popup().getContentView();
		assertEquals("广州", text(pop, R.id.title));
		LinearLayout cards = pop.findViewById(R.id.biz_items);
		assertEquals(4, cards.getChildCount());
		// Of the four local cards, the third loads one message and shows the forum note type.
		click(cards.getChildAt(2));
		ListView list = pop.findViewById(R.id.biz_poplist_messages);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(main.getString(R.string.forum_note), text(pop, R.id.biz_pop_item_type));
	}
}
