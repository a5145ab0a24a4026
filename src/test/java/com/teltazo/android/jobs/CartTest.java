/*
 * Drives the photo-cart upload flow end to end under Robolectric. Each test logs into a freshly
 * registered home and opens the cart screen through the main screen's first menu item. It fills
 * the cart with album pictures, camera shots, a voice note or a video, then checks the screen, the
 * cart folder on the SD card and the carts recorded in the cloud state. A nested content provider
 * is registered under the media store authority and serves the phone's pictures and videos from
 * two in-memory file lists. Helper methods play the other apps' part: they write the camera's or
 * recorder's file when the cart expects it and hand results back with receiveResult.
 */
package com.teltazo.android.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.VideoView;

import com.teltazo.android.AppTest;
import com.teltazo.android.R;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.android.ux.VideoViewActivity;
import com.teltazo.android.ux.photo.browser.ImgFileListActivity;
import com.teltazo.android.ux.photo.browser.ImgsActivity;
import com.teltazo.android.ux.photo.cart.CartManager;
import com.teltazo.android.ux.photo.cart.UploadCartActivity;
import com.teltazo.android.ux.video.VideoActivity;
import com.teltazo.sqlite.service.PicService;
import com.teltazo.util.SizeUtil;

import cloudstub.CloudState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Builds on AppTest, whose cloud, login, click, choose, next, type, text, toast, popup, answer and
 * waitFor helpers the tests here lean on.
 */
public class CartTest extends AppTest {
	/** The phone's media store: the pictures and videos on its SD card. */
	public static class Media extends ContentProvider {
		/**
		 * A file's position in its list is its row id in content URIs: query, file and call all
		 * map a URI's last path segment to a list index, so removing an entry would shift the ids
		 * of every later file.
		 */
		final List<File> images = new ArrayList<File>(), videos = new ArrayList<File>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A path containing /video/ selects the video list; any other URI, the images
			// collection included, reads the picture list.
			boolean video = uri.getPath().contains("/video/");
			List<File> files = video ? videos : images;
			// The cursor's columns follow the caller's projection, in the caller's order.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < files.size(); i++) {
				// A URI ending in media is the whole collection and returns every row; otherwise
				// the last segment is parsed as an id and only that index matches. Example: a URI
				// ending in /1 returns only the second file, and a non-numeric segment other than
				// media makes parseInt throw.
				if (!uri.getLastPathSegment().equals("media") && Integer.parseInt(uri.getLastPathSegment()) != i)
					continue;
				Object[] row = new Object[projection.length];
				// Only DATA and SIZE carry real values, the file's path and its length in bytes;
				// any other projected column reads 0.
				for (int j = 0; j < row.length; j++)
					row[j] = projection[j].equals(MediaStore.MediaColumns.DATA) ? files.get(i).getPath()
							: projection[j].equals(MediaStore.MediaColumns.SIZE) ? files.get(i).length() : 0;
				c.addRow(row);
			}
			return c;
		}

		/** The media scanner: a file the app names gets a content URI (the camera writes there). */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Registers the path passed as arg as a new picture whether or not the file exists
			// yet; snap later writes the picture into it.
			images.add(new File(arg));
			Bundle out = new Bundle();
			// The new id is the picture's index, images.size() - 1, so on an empty list the first
			// call answers id 0 under the external images URI.
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size() - 1));
			return out;
		}

		File file(Uri uri) {
			// Resolves a content URI back to its file by the same rule as query; an id past the
			// end of the list throws IndexOutOfBoundsException.
			return (uri.getPath().contains("/video/") ? videos : images).get(Integer.parseInt(uri.getLastPathSegment()));
		}

		@Override
		public String getType(Uri uri) {
			// No MIME type is reported; insert, delete and update below likewise change nothing
			// and report nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * A new provider instance is set up before each test, so files added in one test are not seen
	 * by the next.
	 */
	Media media;
	/**
	 * Account number of the home registered in phone(); it names the cart folder and keys the
	 * cloud lookups below.
	 */
	long home;

	@Before
	public void phone() {
		// The card is mounted before the provider and the home are set up; some tests unmount it
		// later with sdCard(false).
		sdCard(true);
		media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// The tests log in with this id and the password 123.
		home = cloud.registerHome("北京", "123", new String[] { "爸爸", "王", "大" }, new String[] { "妈妈", "李", "小" });
		// a fresh process: the cart state is read from the member's preferences again
		CartManager.clean();
		CartManager.status = -1;
	}

	/** A picture of noise, as a camera writes it. */
	static File picture(File f, int w, int h) throws IOException {
		// Parent folders are created so callers can pass a path under a DCIM or cart folder that
		// does not exist yet.
		f.getParentFile().mkdirs();
		Random r = new Random(w * 31 + h);
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++)
			px[i] = 0xff000000 | r.nextInt(0xffffff);
		FileOutputStream out = new FileOutputStream(f);
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/**
	 * Seeded by the length, so two calls with the same n return equal arrays; the tests compare
	 * uploaded files against these byte for byte.
	 */
	static byte[] noise(int n) {
		byte[] b = new byte[n];
		new Random(n).nextBytes(b);
		return b;
	}

	/**
	 * Creates missing parent folders, then replaces any existing content of the file.
	 */
	static void write(File f, byte[] b) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), b);
	}

	static byte[] read(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	/**
	 * Writes a camera picture under DCIM/Camera and appends it to the media pictures, so its id is
	 * the order of the dcim calls, starting at 0.
	 */
	File dcim(String name, int w, int h) throws IOException {
		File f = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name), w, h);
		media.images.add(f);
		return f;
	}

	/**
	 * The cart's working folder for this home; tests count and read its files to see what the cart
	 * keeps.
	 */
	File cartDir() {
		return new File(Environment.getExternalStorageDirectory(), "fcp/cart/" + home);
	}

	/**
	 * Opens the cart through a fresh RoboMenu's first item, checks that the started intent targets
	 * UploadCartActivity and runs that activity through setup(). The menu and the controller are
	 * kept in fields so that cartIcon and closed can use them afterwards.
	 */
	UploadCartActivity openCart(FamilyPlusActivity main) {
		menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.getItem(0));
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(UploadCartActivity.class.getName(), i.getComponent().getClassName());
		cartScreen = Robolectric.buildActivity(UploadCartActivity.class, i).setup();
		return cartScreen.get();
	}

	/**
	 * Holds only the latest cart screen; openCart overwrites it, so closed() always acts on the
	 * one opened last.
	 */
	ActivityController<UploadCartActivity> cartScreen;

	/** The cart screen has finished: it goes away, and the main screen gets its result. */
	void closed(FamilyPlusActivity main) {
		// The result is delivered first; then the finished cart screen is driven through pause,
		// stop and destroy.
		returned(main, cartScreen.get());
		cartScreen.pause().stop().destroy();
	}

	/**
	 * Menu built by the last openCart; cartIcon reads its first item.
	 */
	RoboMenu menu;

	/**
	 * Resource id the first menu item's icon was created from: the tests expect plus with no kept
	 * cart and more2 while one is kept.
	 */
	int cartIcon() {
		return shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId();
	}

	/** The caller gets the result of the screen it started, once that one has finished. */
	static void returned(Activity caller, Activity done) {
		assertTrue(done.isFinishing());
		shadowOf(caller).receiveResult(new Intent(caller, done.getClass()), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/**
	 * Returns an empty string when no dialog was shown or the latest one is closed, so callers can
	 * use equals or startsWith on it without a null check.
	 */
	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : "";
	}

	/**
	 * Counts grid cells with a visible delete button, which the tests use as the number of
	 * pictures loaded into the cart.
	 */
	static int loaded(UploadCartActivity cart) {
		GridView grid = cart.findViewById(R.id.uploadPicture);
		int n = 0;
		// Each cell is built fresh with no recycled view, so the count follows the adapter's
		// current data.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (grid.getAdapter().getView(i, null, grid).findViewById(R.id.deletePicture).getVisibility() == View.VISIBLE)
				n++;
		return n;
	}

	/** 相册: the first n pictures of the phone's first folder. */
	static void album(UploadCartActivity cart, int n) {
		// The count is taken first so the final wait knows the target, e.g. 1 picture already
		// loaded plus n = 2 waits for 3.
		int before = loaded(cart);
		click(cart.findViewById(R.id.addPicture));
		// Option 0 of the add-picture chooser is the album; the other tests use option 1 for the
		// camera and option 2 for the video picker.
		choose(0);
		ImgFileListActivity folders = next(cart, ImgFileListActivity.class);
		// The folder list is the first child of the first child of the content view, so this path
		// depends on ImgFileListActivity's layout.
		ListView list = (ListView) ((ViewGroup) ((ViewGroup) folders.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		list.performItemClick(null, 0, 0);
		ImgsActivity imgs = next(folders, ImgsActivity.class);
		GridView grid = imgs.findViewById(R.id.gridView1);
		// Clicks the first n cells in order; albumAndCameraRules shows that a tenth click is
		// refused.
		for (int i = 0; i < n; i++)
			click(grid.getAdapter().getView(i, null, grid));
		// selectCount finishes the picker; the results then go back up the chain in order, the
		// pictures to the folder list and the folder list to the cart.
		click(imgs.findViewById(R.id.selectCount));
		returned(folders, imgs);
		returned(cart, folders);
		// The pictures load after the result arrives, so the helper waits until exactly before + n
		// cells show a delete button.
		waitFor(() -> loaded(cart) == before + n);
	}

	/** The camera app: takes the picture into the file the cart asked for. */
	void snap(Activity cart, int w, int h) throws IOException {
		// The cart's next started activity must be an image capture; media.file resolves its
		// EXTRA_OUTPUT URI to the path registered through Media.call, and the picture is written
		// there.
		Intent camera = shadowOf(cart).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		picture(media.file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), w, h);
		// RESULT_OK carries no data, since the picture is already in the file the cart chose.
		shadowOf(cart).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Hold to talk: the microphone fills the recorder's file while the finger is down. */
	void voice(UploadCartActivity cart, byte[] sound) throws IOException {
		// tempVoice.amr is written between ACTION_DOWN and ACTION_UP, so its bytes are in place
		// before the release; recordAVoiceNote then finds the total size equal to their length.
		click(cart.findViewById(R.id.addVoice));
		// The talk button sits in the popup that the addVoice click opens.
		View talk = popup().getContentView().findViewById(R.id.addVoiceView);
		touch(talk, MotionEvent.ACTION_DOWN);
		write(new File(cartDir(), "tempVoice.amr"), sound);
		touch(talk, MotionEvent.ACTION_UP);
	}

	/** VideoActivity: start, the camera fills the recorder's file, stop, done. */
	VideoActivity video(UploadCartActivity cart, byte[] clip) throws IOException {
		// btn_Video is clicked once to start; with a clip, tempVideo.mp4 is written and a second
		// click stops. A null clip skips both steps, as recordAShortVideo does with no card.
		click(cart.findViewById(R.id.addVideo));
		VideoActivity rec = next(cart, VideoActivity.class);
		click(rec.findViewById(R.id.btn_Video));
		if (clip != null) {
			write(new File(cartDir(), "tempVideo.mp4"), clip);
			click(rec.findViewById(R.id.btn_Video));
		}
		// submit finishes VideoActivity and returned delivers its result to the cart; the activity
		// is returned so that callers can read videoPath from that result.
		click(rec.findViewById(R.id.submit));
		returned(cart, rec);
		return rec;
	}

	/** 发布, confirming the mobile network. */
	static void publish(UploadCartActivity cart) {
		click(cart.findViewById(R.id.submit));
		// The alert text doubles as the failure message, so a different dialog shows which one
		// came up.
		assertTrue(alert(), alert().startsWith("移动网络"));
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	CloudState.PicCartHeader lastCart() {
		// Takes the last cart in the list the cloud state returns as the newest; null when the
		// home has none, which publishRules checks after a blocked publish.
		List<CloudState.PicCartHeader> l = cloud.carts(home);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** Each line of the stand-in's cart holds one of the files, byte for byte, and every file is there. */
	void holds(CloudState.PicCartHeader h, List<byte[]> files) {
		// Each cart line is matched to an expected file by content, not by position. Because
		// matched arrays leave the list and the two counts are equal, a full pass proves every
		// file arrived.
		List<CloudState.PicCartDetail> lines = cloud.cartLines(home, h.cartId);
		assertEquals(files.size(), lines.size());
		// A copy, so the caller's list stays intact.
		List<byte[]> left = new ArrayList<byte[]>(files);
		for (CloudState.PicCartDetail l : lines) {
			byte[] got = cloud.file(l.fileNo).data;
			assertTrue("line " + l.cartLineNo, left.removeIf(b -> Arrays.equals(b, got)));
		}
	}

	/**
	 * Reads the cart folder in listFiles order, which is unspecified; holds compares by content,
	 * so the order does not matter.
	 */
	List<byte[]> cartFiles() throws IOException {
		List<byte[]> l = new ArrayList<byte[]>();
		for (File f : cartDir().listFiles())
			l.add(read(f));
		return l;
	}

	@Test
	public void photosFromTheAlbumAndTheCamera() throws Exception {
		// Two album pictures plus one camera shot should give three loaded cells and three files.
		dcim("a.png", 300, 200);
		dcim("b.png", 200, 300);
		UploadCartActivity cart = openCart(login(home, "123", 0));
		type(cart.findViewById(R.id.message), "春游");
		album(cart, 2);
		click(cart.findViewById(R.id.addPicture));
		choose(1);
		snap(cart, 400, 300);
		// three compressed copies in the cart folder (the camera's own file is gone), and their size
		waitFor(() -> loaded(cart) == 3 && cartDir().listFiles().length == 3);
		// The total is summed over the cart copies, not the DCIM originals, and must equal the
		// size label's text.
		File[] kept = cartDir().listFiles();
		long size = 0;
		for (File f : kept)
			size += f.length();
		assertEquals(SizeUtil.getSize(size), text(cart, R.id.total_size));
	}

	@Test
	public void albumAndCameraRules() throws Exception {
		// Ten 8x8 pictures let the tenth pick go past the nine-picture limit while the counter
		// stays at 9/9.
		for (int i = 0; i < 10; i++)
			dcim(i + ".png", 8, 8);
		UploadCartActivity cart = openCart(login(home, "123", 0));
		type(cart.findViewById(R.id.message), "");
		click(cart.findViewById(R.id.addPicture));
		choose(0);
		ImgFileListActivity folders = next(cart, ImgFileListActivity.class);
		ListView list = (ListView) ((ViewGroup) ((ViewGroup) folders.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		list.performItemClick(null, 0, 0);
		ImgsActivity imgs = next(folders, ImgsActivity.class);
		GridView grid = imgs.findViewById(R.id.gridView1);
		for (int i = 0; i < 10; i++)
			click(grid.getAdapter().getView(i, null, grid));
		assertEquals("一次最多只能选择 9 张图片。", toast());
		assertEquals("完成(9/9)", text(imgs, R.id.selectCount));
		// no SD card: 拍照 starts no camera
		sdCard(false);
		// Pops the cart's pending started activity, so the assertNull below sees only what the
		// camera option starts.
		shadowOf(cart).getNextStartedActivity();
		click(cart.findViewById(R.id.addPicture));
		choose(1);
		assertNull(shadowOf(cart).getNextStartedActivity());
	}

	@Test
	public void recordAVoiceNote() throws Exception {
		UploadCartActivity cart = openCart(login(home, "123", 0));
		type(cart.findViewById(R.id.message), "");
		byte[] sound = noise(3000);
		voice(cart, sound);
		View row = cart.findViewById(R.id.playVoice);
		assertEquals(View.VISIBLE, row.getVisibility());
		assertEquals(SizeUtil.getSize(3000), text(cart, R.id.total_size));
		ImageView icon = cart.findViewById(R.id.voiceIcon);
		// Registers the recording with ShadowMediaPlayer as a 2000 ms clip; voiceNoteRules plays a
		// file without such an entry and gets the failure toast instead.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(cartDir(), "tempVoice.amr").getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		// The first click starts playback and shows play_voice; the second stops it and restores
		// voiceicon.
		click(row);
		assertEquals(R.drawable.play_voice, shadowOf(icon.getDrawable()).getCreatedFromResId());
		click(row);
		assertEquals(R.drawable.voiceicon, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void voiceNoteRules() throws Exception {
		UploadCartActivity cart = openCart(login(home, "123", 0));
		type(cart.findViewById(R.id.message), "");
		// a file the player cannot open
		voice(cart, noise(100));
		click(cart.findViewById(R.id.playVoice));
		assertEquals("播放失败", toast());
		// no SD card: nothing is recorded
		sdCard(false);
		// The popup still opens without a card; pressing down shows the sureSDCard toast instead.
		click(cart.findViewById(R.id.addVoice));
		touch(popup().getContentView().findViewById(R.id.addVoiceView), MotionEvent.ACTION_DOWN);
		assertEquals(cart.getString(R.string.sureSDCard), toast());
	}

	@Test
	public void reviewAndTrimTheCart() throws Exception {
		// Creates a folder through the folder web service as the home's first person, so that the
		// cart's folder spinner can list it.
		Map<String, String> form = new HashMap<String, String>();
		form.put("homeAcctNo", "" + home);
		form.put("folderName", "私房");
		form.put("folderLevel1", "1");
		cloud.call(URIs.FOLDER_createNewPicFolder, form, cloud.persons(home).get(0).userId);
		dcim("a.png", 300, 200);
		dcim("b.png", 200, 300);
		UploadCartActivity cart = openCart(login(home, "123", 0));
		type(cart.findViewById(R.id.message), "春游");
		Spinner folders = cart.findViewById(R.id.home_cloud_folder);
		// The new folder is the spinner's last entry, shown with its share label.
		String last = (String) folders.getAdapter().getItem(folders.getAdapter().getCount() - 1);
		assertEquals("私房  [ 不分享 ]", last);
		album(cart, 2);
		voice(cart, noise(3000));
		video(cart, noise(5000));
		GridView grid = cart.findViewById(R.id.uploadPicture);
		// showPicture on the second cell opens a preview popup, which is closed before the first
		// cell is deleted.
		click(grid.getAdapter().getView(1, null, grid).findViewById(R.id.showPicture));
		assertTrue(popupShowing());
		popup().dismiss();
		click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.deletePicture));
		// One cell remains while three files stay in the folder: the other picture, the voice note
		// and the video.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(3, cartDir().listFiles().length);
		// A long press asks first; the negative answer keeps the row, and the second long press
		// with a positive answer removes the voice note.
		cart.findViewById(R.id.playVoice).performLongClick();
		assertEquals(cart.getString(R.string.deleteVoice), alert());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.playVoice).getVisibility());
		cart.findViewById(R.id.playVoice).performLongClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		cart.findViewById(R.id.playVideo).performLongClick();
		assertEquals(cart.getString(R.string.deleteVideo), alert());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.GONE, cart.findViewById(R.id.playVoice).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.playVideo).getVisibility());
		File[] left = cartDir().listFiles();
		assertEquals(1, left.length);
		// Only the remaining picture is left, and the size label follows its length alone.
		assertEquals(SizeUtil.getSize(left[0].length()), text(cart, R.id.total_size));
	}

	@Test
	public void publishTheCart() throws Exception {
		dcim("small.png", 160, 120);
		dcim("big.png", 1024, 768);
		UploadCartActivity cart = openCart(login(home, "123", 0));
		type(cart.findViewById(R.id.message), "春游");
		Spinner folders = cart.findViewById(R.id.home_cloud_folder);
		// Idling the main looper lets the spinner's selection take effect; h.folderLevel0 must
		// later equal the home's folder at index 1.
		folders.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		album(cart, 2);
		byte[] sound = noise(3000), clip = noise(150000);
		voice(cart, sound);
		video(cart, clip);
		// Taken before publishing, because files that have been sent leave the cart folder (see
		// uploadsGoOnAfterLeavingTheCart).
		List<byte[]> files = cartFiles();
		publish(cart);
		waitFor(() -> "结束".equals(text(cart, R.id.submit)));
		assertEquals(cart.getString(R.string.createSuccess), alert());
		// Four files went up: two pictures, the voice note and the video.
		assertEquals("上传  4/4", text(cart, R.id.upload_tip));
		CloudState.PicCartHeader h = lastCart();
		assertEquals("春游", h.comment);
		assertEquals(cloud.folders(home).get(1).folderLevel0, h.folderLevel0);
		holds(h, files);
		// Each line's fileType follows its content: 3 for the voice bytes, 2 for the clip bytes
		// and 1 otherwise, which here means a picture.
		for (CloudState.PicCartDetail l : cloud.cartLines(home, h.cartId))
			assertEquals(Arrays.equals(sound, cloud.file(l.fileNo).data) ? 3 : Arrays.equals(clip, cloud.file(l.fileNo).data) ? 2 : 1, l.fileType);
		// Acknowledging the success alert finishes the cart screen.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(cart.isFinishing());
	}

	@Test
	public void publishRules() throws Exception {
		File a = dcim("a.png", 30, 20);
		UploadCartActivity cart = openCart(login(home, "123", 0));
		type(cart.findViewById(R.id.message), "");
		// switchNetwork(null) drops the network, and the value it returns is passed back below to
		// restore it. The checks then run in order: no network, no title, no pictures.
		NetworkInfo mobile = switchNetwork(null);
		click(cart.findViewById(R.id.submit));
		assertEquals(cart.getString(R.string.havenoInternet), alert());
		answer(DialogInterface.BUTTON_POSITIVE);
		switchNetwork(mobile);
		click(cart.findViewById(R.id.submit));
		assertEquals(cart.getString(R.string.titleIsRequire), alert());
		answer(DialogInterface.BUTTON_POSITIVE);
		type(cart.findViewById(R.id.message), "春游");
		click(cart.findViewById(R.id.submit));
		assertEquals("没有图片!", alert());
		answer(DialogInterface.BUTTON_POSITIVE);
		// a picture that is still compressing has no copy in the cart yet: publishing waits for it
		cart.addLoadingView(a.getPath(), 0);
		publish(cart);
		assertEquals(cart.getString(R.string.wait), alert());
		answer(DialogInterface.BUTTON_POSITIVE);
		// Nothing reaches the cloud while that cell is loading.
		assertNull(lastCart());
		// Removing the loading cell leaves only the voice note for the next publish.
		cart.deletePicture(0);
		// a voice note stands in for the title
		type(cart.findViewById(R.id.message), "");
		byte[] sound = noise(3000);
		voice(cart, sound);
		click(cart.findViewById(R.id.submit));
		// With an empty title and a voice note, the cart offers the voice as the title; after
		// acceptance the comment stored is 语音....
		assertEquals("语音 作为标题 ？", alert());
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "结束".equals(text(cart, R.id.submit)));
		assertEquals("语音...", lastCart().comment);
		holds(lastCart(), Arrays.asList(sound));
	}

	@Test
	public void retryAFailedUpload() throws Exception {
		dcim("a.png", 30, 20);
		dcim("b.png", 20, 30);
		UploadCartActivity cart = openCart(login(home, "123", 0));
		type(cart.findViewById(R.id.message), "春游");
		album(cart, 2);
		List<byte[]> files = cartFiles();
		// the card loses a file before it is sent
		File lost = cartDir().listFiles()[0];
		byte[] b = read(lost);
		lost.delete();
		publish(cart);
		waitFor(() -> alert().startsWith("有  1 个文件发布失败！"));
		// The failed cart stays in _upload, and exactly one log file appears under fcp/logs.
		assertEquals("_upload", lastCart().cartStatus);
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "fcp/logs").list().length);
		// The file is restored before the retry is accepted, so the second pass sends it and the
		// cart ends in _done holding both files.
		write(lost, b);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> cart.getString(R.string.createSuccess).equals(alert()));
		assertEquals("_done", lastCart().cartStatus);
		holds(lastCart(), files);
	}

	@Test
	public void endOrCancelAnUpload() throws Exception {
		dcim("a.png", 30, 20);
		dcim("b.png", 20, 30);
		FamilyPlusActivity main = login(home, "123", 0);
		UploadCartActivity cart = openCart(main);
		type(cart.findViewById(R.id.message), "春游");
		album(cart, 2);
		cartDir().listFiles()[0].delete();
		// Read after the deletion, so the expected list holds only the surviving picture.
		List<byte[]> files = cartFiles();
		publish(cart);
		waitFor(() -> alert().startsWith("有  1 个文件发布失败！"));
		// The negative answer skips the retry; once the screen closes, the cart still ends in
		// _done with only the file that arrived.
		answer(DialogInterface.BUTTON_NEGATIVE);
		closed(main);
		// the stand-in keeps the file that arrived and closes the cart
		waitFor(() -> "_done".equals(lastCart().cartStatus));
		holds(lastCart(), files);
		// cancel while a long video is going up
		UploadCartActivity next = openCart(main);
		// After the finished cart, the new cart screen starts empty.
		assertEquals(0, loaded(next));
		type(next.findViewById(R.id.message), "视频");
		album(next, 1);
		// The clip is 40 * 65536 = 2,621,440 bytes.
		video(next, noise(40 * 65536));
		publish(next);
		waitFor(() -> "发布...".equals(text(next, R.id.submit)));
		// While sending, submit only shows a toast; upload_cancel asks first and finishes the
		// screen on a positive answer.
		click(next.findViewById(R.id.submit));
		assertEquals(" 发布 ...", toast());
		click(next.findViewById(R.id.upload_cancel));
		assertEquals("取消发布?", alert());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(next.isFinishing());
		// the stand-in drops what has not arrived: the video is not in the cart
		waitFor(() -> !"_upload".equals(lastCart().cartStatus));
		// Every line left in the cart is of type 1, a picture.
		for (CloudState.PicCartDetail l : cloud.cartLines(home, lastCart().cartId))
			assertEquals(1, l.fileType);
	}

	@Test
	public void keepTheCartForLater() throws Exception {
		dcim("a.png", 30, 20);
		FamilyPlusActivity main = login(home, "123", 0);
		UploadCartActivity cart = openCart(main);
		assertEquals(R.drawable.plus, cartIcon());
		type(cart.findViewById(R.id.message), "周末");
		album(cart, 1);
		byte[] sound = noise(3000);
		voice(cart, sound);
		// The back key asks before leaving: the negative answer stays, and the positive one leaves
		// with the cart kept and the icon changed to more2.
		cart.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("离开相片夹 ?", alert());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(cart.isFinishing());
		cart.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_POSITIVE);
		closed(main);
		assertEquals(R.drawable.more2, cartIcon());
		// reopened: the title, the picture and the voice are back
		UploadCartActivity again = openCart(main);
		assertEquals("周末", text(again, R.id.message));
		waitFor(() -> loaded(again) == 1);
		assertEquals(View.VISIBLE, again.findViewById(R.id.playVoice).getVisibility());
		// emptied and left: nothing is kept
		GridView grid = again.findViewById(R.id.uploadPicture);
		// Deleting both items and leaving with back discards the cart, so the icon returns to
		// plus.
		click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.deletePicture));
		again.findViewById(R.id.playVoice).performLongClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		click(again.findViewById(R.id.back));
		closed(main);
		assertEquals(R.drawable.plus, cartIcon());
	}

	@Test
	public void recordAShortVideo() throws Exception {
		UploadCartActivity cart = openCart(login(home, "123", 0));
		type(cart.findViewById(R.id.message), "");
		byte[] clip = noise(70000);
		VideoActivity rec = video(cart, clip);
		// VideoActivity's result names the cart's tempVideo.mp4 as videoPath.
		assertEquals(new File(cartDir(), "tempVideo.mp4").getPath(), shadowOf(rec).getResultIntent().getStringExtra("videoPath"));
		assertEquals(View.VISIBLE, cart.findViewById(R.id.playVideo).getVisibility());
		assertEquals(SizeUtil.getSize(70000), text(cart, R.id.total_size));
		// no SD card: nothing is recorded and no video comes back
		sdCard(false);
		// The first video is deleted so the row can be checked as hidden after the recording with
		// no card.
		cart.findViewById(R.id.playVideo).performLongClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		rec = video(cart, null);
		// With no card, the result carries an empty videoPath and no video row appears.
		assertEquals("", shadowOf(rec).getResultIntent().getStringExtra("videoPath"));
		assertEquals(View.GONE, cart.findViewById(R.id.playVideo).getVisibility());
	}

	/** 选视频: the phone's video picker answers with the video's content URI. */
	void pickVideo(UploadCartActivity cart, File f) {
		// Appended to the media videos, so the URI's id is the new index.
		media.videos.add(f);
		Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, media.videos.size() - 1);
		// The cart reads the picked video through the content resolver, and the supplier opens the
		// file on each request, so a missing file only fails when it is read.
		shadowOf(cart.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(f);
			} catch (FileNotFoundException e) {
				throw new RuntimeException(e);
			}
		});
		click(cart.findViewById(R.id.addPicture));
		choose(2);
		Intent picker = shadowOf(cart).getNextStartedActivity();
		// The picker must be started on the external video collection URI.
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, picker.getData());
		shadowOf(cart).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void pickAPhoneVideo() throws Exception {
		UploadCartActivity cart = openCart(login(home, "123", 0));
		type(cart.findViewById(R.id.message), "");
		byte[] clip = noise(100000);
		File phone = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/v.mp4");
		write(phone, clip);
		pickVideo(cart, phone);
		waitFor(() -> cart.findViewById(R.id.playVideo).getVisibility() == View.VISIBLE);
		// The phone's video is copied byte for byte into the cart's tempVideo.mp4.
		assertArrayEquals(clip, read(new File(cartDir(), "tempVideo.mp4")));
		assertEquals(SizeUtil.getSize(100000), text(cart, R.id.total_size));
		// the picker closed without a video
		Intent picker;
		click(cart.findViewById(R.id.addPicture));
		choose(2);
		picker = shadowOf(cart).getNextStartedActivity();
		shadowOf(cart).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertEquals("no video", toast());
		// over 21 MB
		File big = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/big.mp4");
		RandomAccessFile r = new RandomAccessFile(big, "rw");
		// 21 * 1024 * 1024 + 1 = 22,020,097 bytes, set as the file's length without writing any
		// data; the toast reports it as over 20M.
		r.setLength(21 * 1024 * 1024 + 1);
		r.close();
		pickVideo(cart, big);
		assertTrue(toast(), toast().endsWith("大于  20M, 不能上传！  "));
		// one of the app's own files
		pickVideo(cart, new File(Environment.getExternalStorageDirectory(), "fcp/pic/" + home + "/5@_tempVideo.mp4"));
		assertEquals("该视频已上传!", toast());
	}

	@Test
	public void previewTheCartVideo() throws Exception {
		UploadCartActivity cart = openCart(login(home, "123", 0));
		type(cart.findViewById(R.id.message), "");
		video(cart, noise(70000));
		click(cart.findViewById(R.id.playVideo));
		VideoViewActivity player = next(cart, VideoViewActivity.class);
		VideoView view = player.findViewById(R.id.video_view);
		// The player is pointed at the cart's tempVideo.mp4 path.
		assertEquals(new File(cartDir(), "tempVideo.mp4").getPath(), shadowOf(view).getVideoURIString());
	}

	@Test
	public void uploadsGoOnAfterLeavingTheCart() throws Exception {
		dcim("a.png", 30, 20);
		FamilyPlusActivity main = login(home, "123", 0);
		UploadCartActivity cart = openCart(main);
		type(cart.findViewById(R.id.message), "春游");
		album(cart, 1);
		// 5 * 65536 + 7 = 327,687 bytes, not a multiple of 65536.
		byte[] clip = noise(5 * 65536 + 7);
		video(cart, clip);
		List<byte[]> files = cartFiles();
		publish(cart);
		waitFor(() -> "发布...".equals(text(cart, R.id.submit)));
		// Leaving with back during sending does not stop the upload; the success toast arrives
		// after the screen has closed.
		click(cart.findViewById(R.id.back));
		closed(main);
		waitFor(() -> "相片夹  发布成功!".equals(toast()));
		holds(lastCart(), files);
		// the sent files moved into the photo cache, and the new cart is pulled
		for (CloudState.PicCartDetail l : cloud.cartLines(home, lastCart().cartId))
			assertArrayEquals(cloud.file(l.fileNo).data, read(new File(Environment.getExternalStorageDirectory(),
					"fcp/pic/" + home + "/" + PicCache.cvt2FileNameByNoType(l.fileNo, l.fileType))));
		assertEquals(0, cartDir().listFiles().length);
		// After the started pull is run, PicService should hold the new cart with its two lines.
		pull(startedPull());
		PicService pics = new PicService(RuntimeEnvironment.getApplication());
		long cartId = lastCart().cartId;
		waitFor(() -> pics.getPicCart(home, cartId) != null && pics.getPicCart(home, cartId).getCartDetails().size() == 2);
		// back in the cart: 结束 closes the finished upload
		UploadCartActivity again = openCart(main);
		assertEquals("结束", text(again, R.id.submit));
		click(again.findViewById(R.id.submit));
		assertEquals(cart.getString(R.string.createSuccess), alert());
		answer(DialogInterface.BUTTON_POSITIVE);
		closed(main);
		assertEquals(R.drawable.plus, cartIcon());
	}
}
