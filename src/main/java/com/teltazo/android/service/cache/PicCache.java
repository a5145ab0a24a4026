/*
 * Stores and reads media files on external storage in two folders per account, a picture cache and
 * a cart, each holding files named "fileNo@_name". The name helpers turn an account number, file
 * number and type code into a folder and file name. Most reads, writes, renames and deletes get
 * their File through getPicPath or getCartPath, which create the account folder when it is
 * missing. Lookups by HomeCloudFile check the cart first and then the picture cache. The bitmap
 * section decodes an image twice: once for its size, then again with a sample size chosen to fit a
 * target width and height.
 */
package com.teltazo.android.service.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.teltazo.android.service.volley.CloudImageManager;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.cloud.vo.pic.HomeCloudFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.ByteArrayBuffer;

public class PicCache {

    /**
     * Both folders sit under the external storage root, and the account folder name is appended
     * directly, so "123" gives "/fcp/cart/123".
     */
    private final static String CART_DIR = "/fcp/cart/";
    private final static String PIC_DIR = "/fcp/pic/";

    /**
     * Writes the bytes into the picture cache folder for pathname. Errors are printed and
     * swallowed, so a returned File does not prove the write worked: localfile is set before the
     * stream opens.
     */
    public static File putFileToCache(String pathname, String filename, byte[] filedata) throws Exception {
        File localfile = null;
        FileOutputStream fstream = null;
        BufferedOutputStream stream = null;
        try {
            localfile = createImageFile(pathname, filename);
            fstream = new FileOutputStream(localfile);
            stream = new BufferedOutputStream(fstream);
            stream.write(filedata);
            stream.flush();
            fstream.flush();
        } catch (Exception e) {
            // log the error
            e.printStackTrace();
        } finally {
            // Closing the buffered stream also closes fstream; the second call covers the case
            // where only fstream was opened before a failure.
            closeOutputStream(stream);
            closeOutputStream(fstream);
        }
        return localfile;
    }

    /**
     * Returns null instead of throwing when the file is missing or cannot be read, because every
     * exception is caught here.
     */
    public static byte[] getFileFromCache(String pathname, String filename)
            throws Exception {
        FileInputStream in = null;
        byte[] b = null;
        try {
            File imageF = createImageFile(pathname, filename);
            in = new FileInputStream(imageF);
            b = streamToBytes(in);
        } catch (Exception e) {
            // log the error
            e.printStackTrace();
        } finally {
            closeInputStream(in);
        }
        return b;
    }

    /**
     * Both names resolve inside the same account folder. The boolean result of renameTo is
     * ignored, so a failed rename goes unnoticed.
     */
    public static void renameFileOnCache(String pathname, String filename, String filename_to) throws IOException {
        File imageF = createImageFile(pathname, filename);
        File imageF_to = createImageFile(pathname, filename_to);
        imageF.renameTo(imageF_to);
    }

    public static void deleteFileOnCache(String pathname, String filename)
            throws Exception {
        File imageF = createImageFile(pathname, filename);
        if (imageF.exists()) {
            imageF.delete();
        }
    }

    public static boolean fileExists(String pathname, String filename)
            throws Exception {
        File imageF = createImageFile(pathname, filename);
        return imageF.exists();
    }

    /**
     * String concatenation turns a null account into the folder name "null".
     */
    public static String cvt2PathName(String homeAcctNo) {
        return "" + homeAcctNo;
    }

    public static String cvt2FileName(String fileNo, String fileName) {
        return fileNo + "@_" + fileName;
    }

    public static String cvt2FileNameByNoType(long fileNo, int fileType) {
        String fileName = "NA";
        if (fileType == 1) {
            fileName = "tempImage.jpg";
        } else if (fileType == 2) {
            fileName = "tempVideo.mp4";
        } else if (fileType == 3) {
            fileName = "tempVoice.amr";
        }
        return fileNo + "@_" + fileName;
    }

    public static File getPicPath(String pathname) {
        File albumF = new File(Environment.getExternalStorageDirectory() + PIC_DIR + pathname);
        if (albumF != null) {
            // mkdirs returns false both on failure and when the folder already exists, so the
            // exists check tells the two apart; null is returned only when the folder cannot be
            // created.
            if (!albumF.mkdirs()) {
                if (!albumF.exists()) {
                    return null;
                }
            }
        }
        return albumF;
    }

    public static String getPicFileFullPath(String acctNo, String fileNo) {
        // Builds the same path that createImageFile would give for a type 1 file, but without
        // creating the folder.
        String fullPath = Environment.getExternalStorageDirectory() + PIC_DIR + acctNo + "/" + fileNo + "@_tempImage.jpg";
        return fullPath;
    }

    /**
     * Only ensures the account folder exists; the file itself is not created.
     */
    public static File createImageFile(String pathname, String filename) throws IOException {
        File albumF = getPicPath(pathname);
        File imageF = new File(albumF, filename);
        return imageF;
    }

    public static void closeOutputStream(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    public static void closeInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Reads 1 KB at a time into a buffer that starts at 10 KB and grows as needed. The caller
     * keeps ownership of the stream and must close it.
     */
    public static byte[] streamToBytes(InputStream in) {
        if (in == null) {
            return null;
        }
        ByteArrayBuffer buffer = new ByteArrayBuffer(10240);
        byte[] b = new byte[1024];
        int len;
        try {
            while ((len = in.read(b)) != -1) {
                buffer.append(b, 0, len);
            }
            return buffer.toByteArray();
        } catch (Throwable e) {
            System.gc();
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Does nothing when either argument is null. Any existing content is truncated, and the input
     * stream is left open for the caller.
     */
    public static void writeToFile(InputStream is, File file) throws IOException {
        if (is == null || file == null) {
            return;
        }

        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(file);
        try {
            byte[] b = new byte[1024 * 5];
            int len;

            while ((len = is.read(b)) != -1) {
                fos.write(b, 0, len);
            }

            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * Uses the same type-to-name mapping as cvt2FileNameByNoType, so getFile and deleteFile find
     * the names this object describes.
     */
    public static HomeCloudFile getCloudFile(long acctNo, long fileNo, int fileType) {
        HomeCloudFile f = new HomeCloudFile();
        f.setFileNo(fileNo);
        f.setFileType(fileType);
        f.setHomeAcctNo(acctNo);
        if (fileType == 1) {
            f.setFileName("tempImage.jpg");
        } else if (fileType == 2) {
            f.setFileName("tempVideo.mp4");
        } else if (fileType == 3) {
            f.setFileName("tempVoice.amr");
        } else {
            f.setFileName("NA");
        }
        return f;
    }

    public static String getVideoUrls(long acctNo, long fileNo) {
        String urls = URIs.cdnUrls + "/video/" + acctNo + "/" + fileNo + "@_tempVideo.mp4";
        return urls;
    }

    public static File getCartPath(String pathname) {
        File albumF = new File(Environment.getExternalStorageDirectory() + CART_DIR + pathname);
        if (albumF != null) {
            if (!albumF.mkdirs()) {
                if (!albumF.exists()) {
                    return null;
                }
            }
        }
        return albumF;
    }

    /**
     * Moves a file from anywhere, usually the cart, into the picture cache folder for path_to. If
     * renameTo fails, the file stays where it was.
     */
    public static void renameFileInCart(File imageF, String path_to, String filename_to) throws IOException {
        File albumF = getPicPath(path_to);
        File imageF_to = new File(albumF, filename_to);
        imageF.renameTo(imageF_to);
    }

    /**
     * Same null-on-failure rule as getFileFromCache, but it reads from the cart folder.
     */
    public static byte[] getFileFromCart(String pathname, String filename)
            throws Exception {
        FileInputStream in = null;
        byte[] b = null;

        try {
            File albumF = getCartPath(pathname);
            File imageF = new File(albumF, filename);
            in = new FileInputStream(imageF);
            b = streamToBytes(in);
        } catch (Exception e) {
            // log the error
            e.printStackTrace();
        } finally {
            closeInputStream(in);
        }

        return b;
    }

    public static boolean fileExistsInCart(String pathname, String filename)
            throws Exception {
        File albumF = getCartPath(pathname);
        File imageF = new File(albumF, filename);
        return imageF.exists();
    }

    public static File createImageFileInCart(String pathname, String filename)
            throws IOException {
        File albumF = getCartPath(pathname);
        File imageF = new File(albumF, filename);
        return imageF;
    }

    public static void deleteFileInCart(String pathname, String filename)
            throws Exception {
        File albumF = getCartPath(pathname);
        File imageF = new File(albumF, filename);
        if (imageF.exists()) {
            imageF.delete();
        }
    }

    public static byte[] getImageByteFromCache(HomeCloudFile f) throws Exception {
        // Only images (type 1) are read. The file type must be non-null, since intValue is called
        // before the try.
        if (f == null || f.getFileType().intValue() != 1) {

            return null;
        }
        String pathname = cvt2PathName(f.getHomeAcctNo() + "");
        String filename = cvt2FileNameByNoType(f.getFileNo(), f.getFileType());

        FileInputStream in = null;
        byte[] b = null;
        try {
            File albumF = getCartPath(pathname);
            File imageF = new File(albumF, filename);
            // Falls back from the cart to the picture cache; if neither file exists, b stays null.
            if (!imageF.exists()) {
                imageF = createImageFile(pathname, filename);
            }
            if (imageF.exists()) {
                in = new FileInputStream(imageF);
                b = streamToBytes(in);
            }
        } catch (Exception e) {
            // log the error
            e.printStackTrace();
        } finally {
            closeInputStream(in);
        }

        return b;
    }

    /**
     * Always writes JPEG at quality 100, whatever the file type, and reports any failure as false.
     */
    public static boolean saveFileToCache(Bitmap bitmap, HomeCloudFile f) {
        if (bitmap == null || f == null) {
            return false;
        }
        String path = cvt2PathName(f.getHomeAcctNo() + "");
        String picName = cvt2FileNameByNoType(f.getFileNo(), f.getFileType());
        try {
            File file = createImageFile(path, picName);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns null for null input and otherwise whatever putFileToCache returns.
     */
    public static File saveFileToCache(byte[] b, HomeCloudFile f) {
        if (b == null || f == null) {
            return null;
        }
        String path = cvt2PathName(f.getHomeAcctNo() + "");
        String picName = cvt2FileNameByNoType(f.getFileNo(), f.getFileType());
        File file = null;
        try {
            file = putFileToCache(path, picName, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Checks the cart before the picture cache and returns null when neither has the file. Both
     * lookups create the account folders as a side effect.
     */
    public static File getFile(String pathname, String filename) {
        if (pathname == null || filename == null) {
            return null;
        }

        File cartF = null;
        File albumF = getCartPath(pathname);
        File imageF = new File(albumF, filename);

        if (imageF.exists()) {
            return imageF;
        }

        albumF = getPicPath(pathname);
        imageF = new File(albumF, filename);

        if (imageF.exists()) {
            cartF = imageF;
        }

        return cartF;
    }

    public static File getFile(HomeCloudFile f) {
        if (f == null) {
            return null;
        }

        String path = cvt2PathName(f.getHomeAcctNo() + "");
        String name = cvt2FileNameByNoType(f.getFileNo(), f.getFileType());
        return getFile(path, name);
    }

    /**
     * Deletes only the first copy getFile finds, so when both folders hold the file, only the cart
     * copy is removed.
     */
    public static boolean deleteFile(HomeCloudFile f) {
        boolean b = false;
        File _f = getFile(f);
        if (_f != null && _f.exists()) {
            b = _f.delete();
        }

        return b;
    }

    public static boolean deleteFile(long homeAcctNo, long fileNo, int fileType) {
        // The HomeCloudFile is built only to derive the folder and file names.
        HomeCloudFile f = getCloudFile(homeAcctNo, fileNo, fileType);
        return deleteFile(f);
    }

    /**
     * Returns null when the path does not exist or cannot be read.
     */
    public static byte[] getImageByteFromLocalFile(String srcLocalFileFullPath)
            throws Exception {
        FileInputStream in = null;
        byte[] b = null;
        try {
            File imageF = new File(srcLocalFileFullPath);
            if (imageF.exists()) {
                in = new FileInputStream(imageF);
                b = streamToBytes(in);
            }
        } catch (Exception e) {
            // log the error
            e.printStackTrace();
        } finally {
            closeInputStream(in);
        }

        return b;
    }

    /**
     * Creates no folders, so the parent folder of the path must already exist, or null is
     * returned.
     */
    public static File saveBitmapToLocalFile(Bitmap bitmap, String destLocalFileFullPath) {
        if (bitmap == null || destLocalFileFullPath == null) {
            return null;
        }

        File file = null;
        try {
            file = new File(destLocalFileFullPath);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /*************************** BITMAP IMAGE PROCESSING **************************************/

    public static Bitmap getPathBitmap(Context context, String srcLocalFileFullPath, int dw, int dh) throws FileNotFoundException {
        // Example with a 4000x3000 image and a 1000x1000 target: wRatio is 4 and hRatio is 3, so
        // inSampleSize is 4 and the result is about 1000x750. When the target is 0x0, the image is
        // decoded at full size.
        Bitmap pic = null;
        Uri imageFilePath = Uri.fromFile(new File(srcLocalFileFullPath));
        // decode only the image bounds first
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        // The bounds pass uses up the stream, so a second stream is opened for the pixel decode.
        InputStream in = context.getContentResolver().openInputStream(imageFilePath);
        try {
            BitmapFactory.decodeStream(in, null, op);
        } finally {
            closeInputStream(in);
        }
        // A 0x0 target makes both ratios 1, so no subsampling is applied.
        if (dw == 0 && dh == 0) {
            dw = op.outWidth;
            dh = op.outHeight;
        }
        int wRatio = (int) Math.ceil(op.outWidth / (float) dw);
        int hRatio = (int) Math.ceil(op.outHeight / (float) dh);

        // If both of the ratios are greater than 1,
        // one of the sides of the image is greater than the screen
        if (wRatio > 1 && hRatio > 1) {
            if (wRatio > hRatio) {
                op.inSampleSize = wRatio;
            } else {
                op.inSampleSize = hRatio;
            }
        }
        // Must be reset, or the second decode would again return only bounds and pic would be
        // null.
        op.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(imageFilePath);
        try {
            pic = BitmapFactory.decodeStream(in, null, op);
        } finally {
            closeInputStream(in);
        }
        return pic;
    }

    public static Bitmap getPathBitmap(Context context, HomeCloudFile f, int dw, int dh) {
        // Only images are decoded, and the file type must be non-null. Every error, including
        // out-of-memory, is printed and ends in null.
        if (f == null || f.getFileType().intValue() != 1) {
            return null;
        }
        Bitmap b = null;
        File file = getFile(f);
        if (file != null && file.exists()) {
            try {
                b = getPathBitmap(context, file.getAbsolutePath(), dw, dh);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return b;
    }

    /**
     * The thumbnail target size comes from CloudImageManager.MinWidth and MinHeight. The same type
     * and lookup rules as getPathBitmap apply.
     */
    public static Bitmap getThumbnailBitmap(Context context, HomeCloudFile f) throws FileNotFoundException {
        int dw = CloudImageManager.MinWidth;
        int dh = CloudImageManager.MinHeight;
        return getPathBitmap(context, f, dw, dh);
    }

    public static Bitmap getThumbnailBitmap(Context context, File f) throws FileNotFoundException {
        // A missing file gives null before any decode is tried.
        if (f == null || !f.exists()) {
            return null;
        }
        int dw = CloudImageManager.MinWidth;
        int dh = CloudImageManager.MinHeight;
        Bitmap b = null;
        try {
            b = getPathBitmap(context, f.getAbsolutePath(), dw, dh);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return b;
    }

    /**
     * Unlike the File overload, there is no existence check here; a missing path fails inside
     * getPathBitmap and is caught, so null is returned.
     */
    public static Bitmap getThumbnailBitmap(Context context, String srcLocalFileFullPath) throws FileNotFoundException {
        int dw = CloudImageManager.MinWidth;
        int dh = CloudImageManager.MinHeight;
        Bitmap b = null;
        try {
            b = getPathBitmap(context, srcLocalFileFullPath, dw, dh);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return b;
    }

}
