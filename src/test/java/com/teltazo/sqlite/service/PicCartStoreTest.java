package com.teltazo.sqlite.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.teltazo.android.AppTest;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.family.HomePerson;
import com.teltazo.cloud.vo.pic.HomeCloudFolder;
import com.teltazo.cloud.vo.pic.HomeCloudFolderDetail;
import com.teltazo.cloud.vo.pic.PicCartDetail;
import com.teltazo.cloud.vo.pic.PicCartHeader;
import com.teltazo.cloud.vo.transaction.TransactionPush;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A pushed cart-line delete (type 1) against the local photo store. */
public class PicCartStoreTest extends AppTest {

	/**
	 * A single timestamp serves as the cart's update date and as the day row's date flag, so both
	 * fall on the same day.
	 */
	private static final Date DAY = VoFormat.cvtDate("2015-03-08 10:20:30");

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void deletedCartLinesLeaveTheCartAndTheFolderCounters() throws Exception {
		HomePerson me = new HomePerson();
		me.setHomeAcctNo(300L);
		me.setPersonNo(1);
		me.setUserId(501L);
		// User 501 is the id that the folder lookup below asks with.
		new FamilyService(ctx).insertHomePersons(Collections.singletonList(me));

		PicService pics = new PicService(ctx);
		PicCartHeader cart = new PicCartHeader();
		cart.setHomeAcctNo(300L);
		cart.setCartId(42L);
		cart.setCartStatus(PicCartHeader.STATUS_DONE);
		cart.setCartTotalFile(3);
		cart.setFolderLevel0("F1");
		cart.setUpdateDate(DAY);
		pics.insertPicCarts(Collections.singletonList(cart),
				Arrays.asList(line(1, 5L, 1, 1000.0), line(2, 51L, 2, 5000.0), line(3, 6L, 1, 2000.0)));
		HomeCloudFolder folder = new HomeCloudFolder();
		folder.setHomeAcctNo(300L);
		folder.setFolderLevel0("F1");
		folder.setImageCount(2);
		folder.setVideoCount(1);
		folder.setImageSize(3000L);
		folder.setVideoSize(5000L);
		HomeCloudFolderDetail day = new HomeCloudFolderDetail();
		day.setHomeAcctNo(300L);
		day.setFolderLevel0("F1");
		day.setDateFlag(DAY);
		day.setHversion(1);
		// After a leading 0, each entry is fileNo^fileType, one for each of the three lines.
		day.setFileList("0,5^1,51^2,6^1");
		day.setImageCount(2);
		day.setVideoCount(1);
		day.setImageSize(3000L);
		day.setVideoSize(5000L);
		pics.insertFolders(Collections.singletonList(folder), Collections.singletonList(day));

		pics.deleteCart(push("42,1"));

		PicCartHeader left = pics.getPicCart(300L, 42L);
		assertEquals(2, left.getCartTotalFile().intValue());
		assertEquals(2, left.getCartDetails().size());
		assertEquals(2, left.getCartDetails().get(0).getCartLineNo().intValue());
		HomeCloudFolderDetail dayLeft = dayRow(pics);
		// Expects file 5's entry to become a 0 instead of being dropped, while files 51 and 6
		// stay.
		assertEquals("0,0,51^2,6^1", dayLeft.getFileList());
		assertEquals(1, dayLeft.getImageCount().intValue());
		assertEquals(2000L, dayLeft.getImageSize().longValue());
		HomeCloudFolder folderLeft = pics.getCloudFoldersByUserId(501L).get("300").get(0);
		assertEquals(1, folderLeft.getImageCount().intValue());
		// The video line was not touched, so the video count stays 1.
		assertEquals(1, folderLeft.getVideoCount().intValue());

		// line 0 stands for the whole cart
		pics.deleteCart(push("42,0"));

		// After the whole-cart push the cart can still be read, but it counts no files.
		assertEquals(0, pics.getPicCart(300L, 42L).getCartTotalFile().intValue());
		assertEquals(0, dayRow(pics).getVideoCount().intValue());
		folderLeft = pics.getCloudFoldersByUserId(501L).get("300").get(0);
		assertEquals(0, folderLeft.getImageCount().intValue());
		// The folder's video size falls from 5000 to 0.
		assertEquals(0L, folderLeft.getVideoSize().longValue());
	}

	/**
	 * Builds a line of cart 42 in home 300. Its size is a double, while the folder totals it feeds
	 * are longs.
	 */
	private static PicCartDetail line(int lineNo, Long fileNo, int fileType, double size) {
		PicCartDetail d = new PicCartDetail();
		d.setHomeAcctNo(300L);
		d.setCartId(42L);
		d.setCartLineNo(lineNo);
		d.setFileNo(fileNo);
		d.setFileType(fileType);
		d.setFileSize(size);
		return d;
	}

	/**
	 * Every push shares id 9001, home 300 and type 1; only the detail, "cart,line", differs.
	 */
	private static TransactionPush push(String detail) {
		TransactionPush t = new TransactionPush();
		t.setId(9001L);
		t.setHomeAcctNo(300L);
		t.setTransType(1);
		t.setTransDetail(detail);
		return t;
	}

	private static HomeCloudFolderDetail dayRow(PicService pics) {
		// Reads F1's day rows from midnight of the test day, with no end bound. The test has made
		// one such row, so it is taken at index 0.
		return pics.getFolderDetailList(300L, "F1", "2015-03-08 00:00:00", null).get(0);
	}
}
