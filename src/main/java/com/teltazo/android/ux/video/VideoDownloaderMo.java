/*
 * Plays a cloud video for an account number and file number, using a cached copy when there is one
 * and downloading it otherwise. playVideo looks for the file in the main cache and then in the
 * cart folder, and opens VideoViewActivity on a usable local copy. If there is none, it checks
 * connectivity and asks for confirmation on a mobile network before calling downloadVideo.
 * downloadVideo queues the transfer with the app's DownloadManager into the main cache path and
 * shows the download list, so a later playVideo call finds the finished file.
 */
package com.teltazo.android.ux.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.NetworkChangeReceiver;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.providers.DownloadManager;
import com.teltazo.android.providers.downloads.ui.DownloadList;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.ws.CloudFileDownload;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.android.ux.VideoViewActivity;
import com.teltazo.cloud.vo.pic.HomeCloudFile;

import java.io.File;

public class VideoDownloaderMo {

    /**
     * Activity used for toasts, dialogs and resources, and for starting the player and the
     * download list.
     */
    private Activity inActivity;

    public VideoDownloaderMo(Activity sourceActivity) {
        inActivity = sourceActivity;
    }

    public void playVideo(long actNo, long fileNo) {
        HomeCloudFile cFile = null;
        // A file is described only when both numbers are nonzero; if either is 0, the method shows
        // a toast and returns.
        if (!(actNo == 0 || fileNo == 0)) {
            cFile = new HomeCloudFile();
            cFile.setHomeAcctNo(actNo);
            cFile.setFileNo(fileNo);
            // Type 2 matches the type passed to cvt2FileNameByNoType, so cache lookups and
            // downloads resolve to the same file name.
            cFile.setFileType(2);
            cFile.setFileName("tempVideo.mp4");
        }

        if (cFile == null) {
            Toast.makeText(
                    inActivity,
                    "Please edit VideoDownloadActivity Activity, and set path"
                            + " variable to your media file URL/path",
                    Toast.LENGTH_LONG).show();
            return;
        } else {
            File fVideo = null;
            String path = PicCache.cvt2PathName("" + cFile.getHomeAcctNo());
            String name = PicCache.cvt2FileNameByNoType(cFile.getFileNo(),
                    2);
            try {
                // The main cache takes priority over the cart folder when both hold the file. An
                // exception during lookup is printed and leaves fVideo null, which leads to the
                // download path.
                if (PicCache.fileExists(path, name)) {
                    fVideo = PicCache.createImageFile(path, name);
                } else if (PicCache.fileExistsInCart(path, name)) {
                    fVideo = PicCache.createImageFileInCart(path, name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A file under 10 bytes is treated as broken: for example, an empty 0-byte leftover is
            // deleted and the video is fetched again.
            if (fVideo != null && fVideo.length() < 10) {
                fVideo.delete();
                fVideo = null;
            }
            if (fVideo != null) {
                Intent intent = new Intent(inActivity,
                        VideoViewActivity.class);
                intent.putExtra("webUrl", fVideo.getAbsolutePath());
                intent.putExtra("videoMore", true);
                inActivity.startActivity(intent);
                return;
            } else {
                // 如果无网络
                NetworkChangeReceiver.refreshNetworkStatus(inActivity);
                // The status is refreshed first so that the flags read here match the current
                // network; with no connection, only a warning is shown.
                if (!AppHelper.isConnected && !AppHelper.isConnected) {
                    Utilities.showWarn(
                            inActivity,
                            inActivity.getResources().getString(
                                    R.string.havenoInternet));
                    return;
                } else {
                    // Copied into a final local so the dialog callback can use it.
                    final HomeCloudFile cf = cFile;
                    // On a mobile connection nothing downloads until the user confirms the dialog,
                    // which names the mobile network; on Wi-Fi the download starts at once.
                    if (AppHelper.isConnected && !AppHelper.isWifi) {
                        String tips = String.format("移动 %s 网络下, 下载视频？",
                                AppHelper.mobileNetworkName);
                        Utilities.dialog(inActivity, tips,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        downloadVideo(cf);
                                    }
                                }, null);
                        return;
                    } else {
                        downloadVideo(cFile);
                    }
                }
            }
        }
    }

    /**
     * Queues the download into the main cache path that playVideo checks first, then opens the
     * download list. Failures are printed and reported to the user with a toast.
     */
    public void downloadVideo(HomeCloudFile cFile) {
        String path = PicCache.cvt2PathName("" + cFile.getHomeAcctNo());
        String name = PicCache.cvt2FileNameByNoType(cFile.getFileNo(),
                2);

        try {
            // If building the URL or the cache file throws, the catch shows the failure toast;
            // nothing is queued and the list does not open.
            String cloudURL = HTTPService.getCloudFileUrl(cFile).toString();
            File fVideo = PicCache.createImageFile(path, name);
            Uri localUri = Uri.fromFile(fVideo);
            // The request writes straight to the cache file that playVideo checks, carries the
            // cloud authorization header, and uses the account number as its notification title.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(cloudURL));
            request.setDestinationUri(localUri);
            request.addRequestHeader("Authorization",
                    CloudFileDownload.getHttpHeaderAuthentication());
            request.setTitle("" + cFile.getHomeAcctNo());
            request.setDescription(inActivity
                    .getString(R.string.download_notification_title) + " : 视频");
            request.setMimeType("video/*");
            DownloadManager downloadManager = AppHelper.getDownloadManager();
            downloadManager.enqueue(request);
            Intent intent = new Intent();
            intent.setClass(inActivity, DownloadList.class);
            inActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(inActivity, "视频下载失败", Toast.LENGTH_LONG).show();
        }
    }

}
