/*
 * Process-wide mutable scratch state shared between screens: layout sizes, a small bitmap cache,
 * selected and listed file names, photo holders and the picture cart being edited. None of it is
 * synchronized or persisted, and nothing here clears it, so it is lost when the process ends.
 */
package com.teltazo.android.app;

import android.graphics.Bitmap;

import com.teltazo.android.service.photo.PhotoHolder;
import com.teltazo.cloud.vo.pic.PicCartHeader;
import com.teltazo.util.LRULinkedHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TempData {
	public static int fragmentNo = 0;

    public static int banner_height = 450;
    public static int rightWith = 0;
    public static int rightMargin = 0;
    public static int unableTouchViewH = 0;
    private static final int HARD_CACHE_CAPACITY = 1;

    /**
     * Starts with capacity 1 in access order; the last argument is passed to LRULinkedHashMap,
     * which gives it its meaning.
     */
    public static Map<String, Bitmap> tempImages = new LRULinkedHashMap<String, Bitmap>(
            HARD_CACHE_CAPACITY, 0.75f, true, 15);
    public static ArrayList<String> selectfilelist = new ArrayList<String>();
    public static String filename = null;
    public static List<String> filecontentDes = null;
    public static List<String> filecontentAsc = null;
    public static List<PhotoHolder> photoHolderList = null;

    public static PicCartHeader editingPicCart = null;
    public static ArrayList<String> editing_file_list = new ArrayList<String>();
}
