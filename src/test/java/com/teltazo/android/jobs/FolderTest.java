/*
 * Tests of a home's album list, its side panel of folders, the folder and photo screens, the
 * folder manager and the album editor, all run against the cloud stub. Photos enter the stub
 * through `PhotoWallTest.publish`, and `PhotoWallTest.wall` logs a home in. Some screens open from
 * taps on earlier screens through `next`. Others are built directly with the intent extras the app
 * uses: "curHomeAcct" on both, and "folderLevel0" for a folder screen. Results are checked both in
 * the stub and in the phone's own store through `PicService`, and one test counts Volley
 * dispatcher threads to show that reopening screens starts no new picture queue.
 */
package com.teltazo.android.jobs;

import static com.teltazo.android.jobs.PhotoWallTest.publish;
import static com.teltazo.android.jobs.PhotoWallTest.wall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.teltazo.android.AppTest;
import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.android.ux.photo.HomeFolderActivity;
import com.teltazo.android.ux.photo.PhotoShowBigActivity;
import com.teltazo.android.ux.photo.folder.EditorActivity;
import com.teltazo.android.ux.photo.folder.FolderManagerActivity;
import com.teltazo.android.ux.photo.folder.navigator.ImgFileListActivity;
import com.teltazo.android.ux.photo.folder.navigator.ImgsActivity;
import com.teltazo.cloud.vo.pic.HomeCloudFolder;
import com.teltazo.sqlite.service.PicService;

import cloudstub.CloudState;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A home's albums, the side panel, the folder screens and the album editor. */
public class FolderTest extends AppTest {

	/** The albums of my home, opened from the album button of my card on the wall. */
	private static HomeFolderActivity albums(FamilyPlusActivity main) {
		// Taps the folder item of the tab bar; `next` returns the screen that main started.
		click(main.findViewById(R.id.tabbar_folder_rl));
		return next(main, HomeFolderActivity.class);
	}

	private static View row(ListView list, int i) {
		// Asks the adapter for row i with no view to reuse, so the row is built from the adapter's
		// current data.
		return list.getAdapter().getView(i, null, list);
	}

	private static int pictures(View row) {
		// Thumbnails are split over two containers; the editor test adds a third,
		// `showPictureMore2`, once an album holds 9.
		return ((ViewGroup) row.findViewById(R.id.showPicture)).getChildCount() + ((ViewGroup) row.findViewById(R.id.showPictureMore)).getChildCount();
	}

	/** A text of a folder tile: 1 its name, 2 its count. */
	private static String cell(GridView grid, int i, int line) {
		// Builds tile i afresh and reads its child number `line` as a TextView.
		return ((TextView) ((ViewGroup) grid.getAdapter().getView(i, null, grid)).getChildAt(line)).getText().toString();
	}

	@Test
	public void theAlbumButtonListsTheHomesAlbums() throws Exception {
		long home = cloud.registerHome("上海", "123", new String[] { "父亲", "王", "大" });
		long dad = cloud.persons(home).get(0).userId;
		// Two albums with 2 and 4 photos; after the refresh, rows 0 and 1 hold them in that order.
		publish(home, dad, "春游", 2);
		publish(home, dad, "秋游", 4);
		HomeFolderActivity albums = albums(wall(home, "123"));
		assertEquals("相册 @ 我家", text(albums, R.id.title));
		ListView list = albums.findViewById(R.id.folderListView);
		// the list starts from the albums the phone holds; the refresh icon asks the cloud for the period
		assertTrue(list.getAdapter().getCount() > 1);
		click(albums.findViewById(R.id.refreshBtn));
		// The refresh is asynchronous, so the test waits for its success toast before reading the
		// list.
		waitFor(() -> "成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("春游", text(first, R.id.topicName));
		assertEquals("生活", text(first, R.id.typeName));
		assertEquals(2, pictures(first));
		// The edit control is visible on my own home's albums, while the help desk's albums hide
		// it.
		assertEquals(View.VISIBLE, first.findViewById(R.id.cart_edit).getVisibility());
		assertEquals(4, pictures(row(list, 1)));
		click(row(list, 1).findViewById(R.id.topicName));
		// Tapping the album name opens a popup whose message ends with that name.
		assertTrue(text(popup().getContentView(), R.id.pop_msg).endsWith("秋游"));
	}

	@Test
	public void theAlbumListAsksOnMobileDataAndSaysWhenAMonthIsEmpty() throws Exception {
		long home = cloud.registerHome("上海", "123", new String[] { "父亲", "王", "大" });
		publish(home, cloud.persons(home).get(0).userId, "春游", 1);
		HomeFolderActivity albums = albums(wall(home, "123"));
		ListView list = albums.findViewById(R.id.folderListView);
		// With mobile downloads off and only a mobile network up, the refresh asks first; the
		// negative answer leaves the setting off.
		AppHelper.enableMobile = false;
		network(networkInfo(ConnectivityManager.TYPE_MOBILE, 0, true));
		click(albums.findViewById(R.id.refreshBtn));
		assertTrue(dialogText(), dialogText().matches("移动 .* 网络下, 可下载图片 ？"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(AppHelper.enableMobile);
		// Wi-Fi is restored so that the later loads run without the prompt.
		network(networkInfo(ConnectivityManager.TYPE_WIFI, 0, true));
		((Spinner) albums.findViewById(R.id.cloud_folder_timer)).setSelection(3);
		// Choosing spinner position 3 opens the date picker alert, where January 2015 is picked.
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) pick.findViewById(R.id.date_picker)).updateDate(2015, 0, 1);
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The update-success toast can appear first, so the wait skips it to reach the toast for
		// the empty month.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !"更新成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("没有相片!", ShadowToast.getTextOfLatestToast());
		assertEquals("2015年  1月", text(albums, R.id.selectDatetime));
		// The empty month leaves the list with its single row.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void theSidePanelOpensAFolder() throws Exception {
		long home = cloud.registerHome("上海", "123", new String[] { "父亲", "王", "大" });
		publish(home, cloud.persons(home).get(0).userId, "春游", 2);
		HomeFolderActivity albums = albums(wall(home, "123"));
		LinearLayout folders = albums.findViewById(R.id.showSearchViewByName);
		// The panel stays hidden until the filter button is tapped; then it shows three folders,
		// the first counting the 2 published photos.
		assertFalse(folders.isShown());
		click(albums.findViewById(R.id.filter));
		assertTrue(folders.isShown());
		assertEquals(3, folders.getChildCount());
		assertEquals("生活 2", text(folders.getChildAt(0), R.id.typelable));
		assertEquals("旅游 0", text(folders.getChildAt(2), R.id.typelable));
		assertTrue(((ImageView) folders.getChildAt(0).findViewById(R.id.icon)).getDrawable() != null);
		click(albums.findViewById(R.id.toSearch));
		assertEquals("更新成功!", ShadowToast.getTextOfLatestToast());
		click(((LinearLayout) albums.findViewById(R.id.showSearchViewByHot)).getChildAt(0));
		assertEquals("此服务，暂不提供!", ShadowToast.getTextOfLatestToast());
		click(folders.getChildAt(0));
		// Tapping the first folder starts the folder screen for this home with folder level "1".
		Intent folder = shadowOf(albums).getNextStartedActivity();
		assertEquals(ImgFileListActivity.class.getName(), folder.getComponent().getClassName());
		assertEquals(home, folder.getLongExtra("curHomeAcct", 0));
		assertEquals("1", folder.getStringExtra("folderLevel0"));
	}

	@Test
	public void aFolderShowsItsDaysAndTheirPhotos() throws Exception {
		long home = cloud.registerHome("上海", "123", new String[] { "父亲", "王", "大" });
		publish(home, cloud.persons(home).get(0).userId, "春游", 2);
		FamilyPlusActivity main = wall(home, "123");
		// Folder "2" holds none of the photos, so it toasts and shows an empty grid; folder "1"
		// holds the album.
		ImgFileListActivity empty = folderScreen(main, home, "2");
		waitFor(() -> "没有相片!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((GridView) empty.findViewById(R.id.listView1)).getAdapter().getCount());

		ImgFileListActivity days = folderScreen(main, home, "1");
		assertEquals("生活", text(days, R.id.title));
		GridView grid = days.findViewById(R.id.listView1);
		// The grid fills asynchronously, so the test polls for its single day tile.
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("2张", cell(grid, 0, 2));
		shadowOf(grid).performItemClick(0);
		ImgsActivity files = next(days, ImgsActivity.class);
		GridView photos = files.findViewById(R.id.gridView1);
		assertEquals(2, photos.getAdapter().getCount());
		// Tapping the second photo opens the viewer over both photos, positioned at index 1.
		click(photos.getAdapter().getView(1, null, photos));
		ViewPager pager = next(files, PhotoShowBigActivity.class).findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void aFolderAsksForTheDateToPick() throws Exception {
		long home = cloud.registerHome("上海", "123", new String[] { "父亲", "王", "大" });
		publish(home, cloud.persons(home).get(0).userId, "春游", 2);
		FamilyPlusActivity main = wall(home, "123");
		ImgFileListActivity days = folderScreen(main, home, "1");
		GridView grid = days.findViewById(R.id.listView1);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		// The current month is captured so that the picker selects the month in which the photos
		// were just published.
		Calendar now = Calendar.getInstance();
		((Spinner) days.findViewById(R.id.cloud_folder_timer)).setSelection(2);
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) pick.findViewById(R.id.date_picker)).updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
		click(pick.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(now.get(Calendar.YEAR) + "年  " + (now.get(Calendar.MONTH) + 1) + "月", text(days, R.id.selectDatetime));
		waitFor(() -> grid.getAdapter().getCount() == 1);
	}

	@Test
	public void theHelpDeskButtonOpensItsAlbums() throws Exception {
		// The help desk's album is published before my home is even registered, so the help desk
		// button must still find it.
		publish(CloudState.HELP_DESK, cloud.persons(CloudState.HELP_DESK).get(0).userId, "怎样上传相片", 2);
		long home = cloud.registerHome("上海", "123", new String[] { "父亲", "王", "大" });
		FamilyPlusActivity main = wall(home, "123");
		click(main.findViewById(R.id.photo_help_desk));
		HomeFolderActivity albums = next(main, HomeFolderActivity.class);
		assertEquals("相册 @ 小管家", text(albums, R.id.title));
		ListView list = albums.findViewById(R.id.folderListView);
		View newest = row(list, 0);
		assertEquals("怎样上传相片", text(newest, R.id.topicName));
		assertEquals(2, pictures(newest));
		assertEquals(View.GONE, newest.findViewById(R.id.cart_edit).getVisibility());
	}

	/** The folder manager of my home, opened as the app opens it, once the wall is up. */
	/** A home's folder screen for one top folder, as the album list opens it. */
	private static ImgFileListActivity folderScreen(FamilyPlusActivity main, long home, String folderLevel0) {
		// `setup()` takes the screen through create, start and resume without passing through the
		// album list; main only serves as the intent's context.
		return Robolectric.buildActivity(ImgFileListActivity.class,
				new Intent(main, ImgFileListActivity.class).putExtra("curHomeAcct", home).putExtra("folderLevel0", folderLevel0)).setup().get();
	}

	private static FolderManagerActivity folderManager(long home) {
		// Logs the home in first, so the app's session exists before the manager starts.
		FamilyPlusActivity main = wall(home, "123");
		return Robolectric.buildActivity(FolderManagerActivity.class,
				new Intent(main, FolderManagerActivity.class).putExtra("curHomeAcct", home)).setup().get();
	}

	@Test
	public void anAdminCreatesAndRenamesAFolder() throws Exception {
		long home = cloud.registerHome("上海", "123", new String[] { "父亲", "王", "大" });
		FolderManagerActivity manager = folderManager(home);
		GridView grid = manager.findViewById(R.id.listView1);
		// A new home starts with three folders; the one created here becomes tile 3.
		assertEquals(3, grid.getAdapter().getCount());
		click(manager.findViewById(R.id.folder_creator));
		View pop = popup().getContentView();
		// Submitting with no name is refused by an alert.
		click(pop.findViewById(R.id.submit));
		assertEquals("请输入名称", dialogText());
		type(pop.findViewById(R.id.folder_name), "宝宝");
		click(pop.findViewById(R.id.submit));
		waitFor(() -> grid.getAdapter().getCount() == 4);
		// A long press on the new tile opens the same popup, filled with the current name, for
		// renaming.
		grid.getAdapter().getView(3, null, grid).performLongClick();
		pop = popup().getContentView();
		assertEquals("宝宝", text(pop, R.id.folder_name));
		type(pop.findViewById(R.id.folder_name), "宝宝成长");
		click(pop.findViewById(R.id.submit));
		waitFor(() -> "宝宝成长".equals(cell(grid, 3, 1)));
		// The stub must hold the renamed folder at index 3 and leave folder 0 unchanged.
		waitFor(() -> cloud.folders(home).size() == 4 && "宝宝成长".equals(cloud.folders(home).get(3).folderName));
		assertEquals("生活", cloud.folders(home).get(0).folderName);
		click(manager.findViewById(R.id.back));
		// Going back returns a result flagging that the folders changed.
		assertTrue(shadowOf(manager).getResultIntent().getBooleanExtra("isUpdate", false));
	}

	@Test
	public void aFolderCreatedNotSharedStaysNotShared() throws Exception {
		long home = cloud.registerHome("上海", "123", new String[] { "父亲", "王", "大" });
		FolderManagerActivity manager = folderManager(home);
		GridView grid = manager.findViewById(R.id.listView1);
		click(manager.findViewById(R.id.folder_creator));
		View pop = popup().getContentView();
		type(pop.findViewById(R.id.folder_name), "私房");
		// This sharing choice is expected to give folder level "1" both in the stub and in the
		// phone's store.
		pop.findViewById(R.id.folder_share_1).performClick();
		click(pop.findViewById(R.id.submit));
		waitFor(() -> grid.getAdapter().getCount() == 4);
		assertEquals("1", cloud.folders(home).get(3).folderLevel1);
		// The store maps home numbers, as strings, to the lists of folders; the new folder is the
		// last one.
		List<HomeCloudFolder> mine = new PicService(manager).getCloudFoldersByUserId(cloud.persons(home).get(0).userId).get("" + home);
		assertEquals("1", mine.get(mine.size() - 1).getFolderLevel1());
	}

	/** The picture queues' workers now alive: a queue that nothing stops keeps them for good. */
	private static long queueWorkers() {
		// Counts the live Volley dispatcher threads, which each started queue adds.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	@Test
	public void openingThePhotoScreensAgainStartsNoNewPictureQueue() throws Exception {
		long home = cloud.registerHome("上海", "123", new String[] { "父亲", "王", "大" });
		publish(home, cloud.persons(home).get(0).userId, "春游", 2);
		FamilyPlusActivity main = wall(home, "123");
		ImgFileListActivity days = folderScreen(main, home, "1");
		GridView grid = days.findViewById(R.id.listView1);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		shadowOf(grid).performItemClick(0);
		next(days, ImgsActivity.class);
		// The baseline is taken after the first opening, so one queue may exist; the later
		// openings of the photo screen and the editor must add none.
		long workers = queueWorkers();
		shadowOf(grid).performItemClick(0);
		next(days, ImgsActivity.class);
		HomeFolderActivity albums = albums(main);
		ListView list = albums.findViewById(R.id.folderListView);
		for (int i = 0; i < 2; i++) {
			click(row(list, 0).findViewById(R.id.cart_edit));
			next(albums, EditorActivity.class);
		}
		assertEquals(workers, queueWorkers());
	}

	@Test
	public void theEditorRemovesTheSelectedPhotos() throws Exception {
		long home = cloud.registerHome("上海", "123", new String[] { "父亲", "王", "大" });
		// publish returns the album's cart number; the album holds 10 photos.
		long cart = publish(home, cloud.persons(home).get(0).userId, "春游", 10);
		HomeFolderActivity albums = albums(wall(home, "123"));
		ListView list = albums.findViewById(R.id.folderListView);
		click(row(list, 0).findViewById(R.id.cart_edit));
		EditorActivity editor = next(albums, EditorActivity.class);
		GridView grid = editor.findViewById(R.id.gridView1);
		assertEquals(10, grid.getAdapter().getCount());
		// After every tile has been tapped, the label counts 9.
		for (int i = 0; i < 10; i++)
			click(grid.getAdapter().getView(i, null, grid));
		assertEquals("删除(9)", text(editor, R.id.selectCount));
		click(grid.getAdapter().getView(0, null, grid));
		for (int i = 2; i < 9; i++)
			click(grid.getAdapter().getView(i, null, grid));
		assertEquals("删除(1)", text(editor, R.id.selectCount));
		click(editor.findViewById(R.id.selectCount));
		// The editor closes itself once the deletion is done.
		waitFor(() -> editor.isFinishing());
		assertEquals(9, cloud.cartLines(home, cart).size());
		assertFalse(cloud.cartLines(home, cart).stream().anyMatch(l -> l.cartLineNo == 2));
		PicService pics = new PicService(editor);
		// The phone's store catches up asynchronously, so the test polls it for the 9 remaining
		// photos.
		waitFor(() -> pics.getPicCart(home, cart).getCartDetails().size() == 9);
		// The editor reports code 2002 to the album list.
		assertEquals(2002, shadowOf(editor).getResultCode());
		// The album's row, rebuilt, shows the 9 remaining thumbnails across its three containers.
		assertEquals(9, pictures(row(list, 0)) + ((ViewGroup) row(list, 0).findViewById(R.id.showPictureMore2)).getChildCount());
	}
}
