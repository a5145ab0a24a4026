/*
 * Downloads an update APK through the app's DownloadManager and shows its state in widgets inside
 * a host view. createView must run first: it builds the handler and the DownloadManagerMo query
 * helper, finds the widgets, restores the saved download id and registers a completion receiver.
 * Button clicks, content-observer changes and completion broadcasts all call updateView.
 * updateView queries the bytes and status and posts them to MyHandler, which toggles between the
 * progress widgets and the download button. The host must pass on onResume, onPause and onDestroy
 * so that registrations stay balanced.
 */
package com.teltazo.android.install;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.providers.DownloadManager;
import com.teltazo.android.providers.downloads.Downloads;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.util.SizeUtil;

import java.io.File;

public class FcpDownloader {
    public static final String DOWNLOAD_FOLDER_NAME = "fcp";
    /**
     * The package is saved as fcp/fp.apk under public external storage. Install and cleanup
     * rebuild this path from the storage root and these two names.
     */
    public static final String DOWNLOAD_FILE_NAME = "fp.apk";
    // 存放download id
    public static final String KEY_NAME_DOWNLOAD_ID = "downloadId";
    private Activity inActivity;
    // 更新进度条
    private ProgressBar downloadProgress;
    // 更新按钮
    private Button downloadButton;
    private Button downloadCancel;// 下载取消
    // 更新提示信息
    private TextView downloadTip;
    // 进度条下提示信息
    private TextView downloadSize;
    // 显示进度条百分比
    private TextView downloadPrecent;
    // 主View
    private View mainView;

    private MyHandler handler;

    // 下载地址
    public static final String APK_URL = URIs.APK_URL;
    // 下载管理
    private DownloadManager downloadManager;
    private DownloadManagerMo downloadManagerMo;
    // 下载内容ID
    private long downloadId = 0;
    // downloadObserver用于刷新进度
    private DownloadChangeObserver downloadObserver;
    // completeReceiver用于接收下载完毕通知
    private CompleteReceiver completeReceiver;

    /**
     * Only stores its arguments; handler and downloadManagerMo are created in createView, so
     * createView must be called before any other instance method.
     */
    public FcpDownloader(Activity inActivity, View mainView, DownloadManager downloadManager) {
        this.inActivity = inActivity;
        this.mainView = mainView;
        this.downloadManager = downloadManager;
    }

    public void createView() {
        handler = new MyHandler();
        downloadManagerMo = new DownloadManagerMo(downloadManager);
        Intent i = this.inActivity.getIntent();
        if (i != null) {
            Uri u = i.getData();
            if (u != null) {
                // If the host activity was started with a data Uri, it is shown in a long toast.
                Toast.makeText(inActivity, u.toString(), Toast.LENGTH_LONG).show();
            }
        }
        // 获取对应控件
        initView();
        // 初始化数据
        initData();
        // 下载改变监听
        this.downloadObserver = new DownloadChangeObserver();
        // 下载完成监听
        this.completeReceiver = new CompleteReceiver();
        /**
         * 监听完成下载事件
         */
        this.inActivity.registerReceiver(this.completeReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));

    }

    public void onResume() {
        // Passing true also reports changes to child URIs, so updates to individual download rows
        // trigger onChange.
        inActivity.getContentResolver().registerContentObserver(Downloads.CONTENT_URI, true,
                downloadObserver);
        // 切换界面后需要重新显示界面
        this.updateView();
    }

    public void onPause() {
        this.inActivity.getContentResolver().unregisterContentObserver(downloadObserver);
    }

    public void onDestroy() {
        this.inActivity.unregisterReceiver(this.completeReceiver);

    }

    private void initView() {
        this.downloadButton = (Button) mainView.findViewById(R.id.download_button);
        this.downloadCancel = (Button) mainView.findViewById(R.id.download_cancel);
        this.downloadProgress = (ProgressBar) mainView.findViewById(R.id.download_progress);
        this.downloadTip = (TextView) mainView.findViewById(R.id.download_tip);
        String tip = this.inActivity.getString(R.string.tip_download_file);
        // The tip shows the public folder path the package will be saved into.
        this.downloadTip.setText(tip + Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME));
        this.downloadSize = (TextView) mainView.findViewById(R.id.download_size);
        this.downloadPrecent = (TextView) mainView.findViewById(R.id.download_precent);
    }

    private void initData() {
        downloadId = PreferencesUtils.getLong(inActivity, KEY_NAME_DOWNLOAD_ID);
        updateView();

        this.downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                File fileFolder = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);
                if (!fileFolder.exists() || !fileFolder.isDirectory()) {
                    fileFolder.mkdirs();
                }
                // Any old fp.apk is deleted before queuing, so a stale package is not left at the
                // destination path.
                deleteDownloadApk();
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(APK_URL));
                request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME, DOWNLOAD_FILE_NAME);
                request.setDescription(inActivity.getString(R.string.download_notification_title));
                request.setVisibleInDownloadsUi(false);
                downloadId = downloadManager.enqueue(request);
                // The new id is saved and replaces the old one; the previous download is not
                // removed here.
                PreferencesUtils.putLong(inActivity, KEY_NAME_DOWNLOAD_ID, downloadId);
                updateView();
            }
        });

        this.downloadCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消下载
                downloadManager.remove(downloadId);
                // 更新界面
                updateView();
                // 删除安装包文件
                deleteDownloadApk();

            }
        });
    }

    /**
     * 安装
     *
     * @param filePath 安装包路径
     * @return 是否已启动安装
     */
    public static boolean install(Context context, String filePath) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        // Returns false for a missing, empty or non-regular file; otherwise it launches a
        // package-install view intent.
        if ((file == null) || (file.length() <= 0) || !file.exists() || !file.isFile()) {
            return false;
        }
        i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context may not be an activity, as when this is called
        // from the broadcast receiver.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        return true;
    }

    public void updateView() {
        int[] bytesAndStatus = downloadManagerMo.getBytesAndStatus(downloadId);
        // Packs the download into a what-0 message: arg1 is the bytes received, arg2 the total,
        // and obj the boxed status. Posting it applies the UI changes on the handler's thread.
        handler.sendMessage(handler.obtainMessage(0, bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]));
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                int status = (Integer) (msg.obj);
                // Statuses 2, 4 and 1 show the progress widgets and the cancel button; any other
                // status shows the download button.
                if (isDownloading(status)) {
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadProgress.setMax(0);
                    downloadProgress.setProgress(0);
                    downloadButton.setVisibility(View.GONE);
                    downloadSize.setVisibility(View.VISIBLE);
                    downloadPrecent.setVisibility(View.VISIBLE);
                    // 下载取消
                    downloadCancel.setVisibility(View.VISIBLE);

                    // A negative total means the size is unknown, so the bar is set to
                    // indeterminate. With arg1=1048576 and arg2=2097152, the bar gets max 2097152
                    // and progress 1048576.
                    if (msg.arg2 < 0) {
                        downloadProgress.setIndeterminate(true);
                        downloadPrecent.setText("0%");
                        downloadSize.setText("0M" + "/" + "0M");
                    } else {
                        downloadProgress.setIndeterminate(false);
                        downloadProgress.setMax(msg.arg2);
                        downloadProgress.setProgress(msg.arg1);
                        downloadPrecent.setText(SizeUtil.getPercent(msg.arg1, msg.arg2));
                        downloadSize.setText(SizeUtil.getSize(msg.arg1) + "/" + SizeUtil.getSize(msg.arg2));
                    }

                } else {
                    downloadProgress.setVisibility(View.GONE);
                    downloadProgress.setMax(0);
                    downloadProgress.setProgress(0);
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadSize.setVisibility(View.GONE);
                    downloadPrecent.setVisibility(View.GONE);
                    downloadCancel.setVisibility(View.GONE);

                    // 16: 失败, 8: 成功
                    if (status == 16) {

                        downloadButton.setText(inActivity.getString(R.string.app_status_download_fail));
                    } else if (status == 8) {
                        downloadButton.setText(inActivity.getString(R.string.app_status_downloaded));
                    } else {
                        downloadButton.setText(inActivity.getString(R.string.app_status_download));
                    }
                }
            }
        }
    }

    // 下载进度监听ContentObserver
    class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver() {
            // Change callbacks are delivered through handler.
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            updateView();
        }
    }

    /**
     * 监听下载
     *
     */
    class CompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * get the id of download which have download success, if the id is my id and it's status is successful,
             * then install it
             **/
            long completeDownloadId = intent.getLongExtra("extra_download_id", -1);
            // The extra defaults to -1 when missing; broadcasts for other download ids are
            // ignored.
            if (completeDownloadId == downloadId) {
                // initData reloads the saved id and sets the click listeners again before the view
                // is refreshed.
                initData();
                updateView();
                // A status of 8 starts installing the package from the external storage root path.
                if (downloadManagerMo.getStatusById(downloadId) == 8) {
                    // 自动安装
                    String downloadPath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator)
                            .append(DOWNLOAD_FOLDER_NAME).append(File.separator).append(DOWNLOAD_FILE_NAME).toString();
                    install(context, downloadPath);
                }
                // 暂停或等待中则继续下载
                int cs = downloadManagerMo.getStatusById(downloadId);
                if (cs == 4 || cs == 1) {
                    downloadManager.resumeDownload(downloadId);
                }

            }
        }
    }

    // 2: 下载中, 4: 暂停, 1: 等待
    public static boolean isDownloading(int downloadManagerStatus) {
        return downloadManagerStatus == 2
                || downloadManagerStatus == 4
                || downloadManagerStatus == 1;
    }

    /**
     * 取消下载，并删除下载文件
     */
    public void cleanDownload() {
        // Removes the tracked download unless the id is -1, refreshes the view, then deletes any
        // saved package. FcpAppActivity calls this when the server reports a newer version.
        if (downloadId != -1) {
            downloadManager.remove(downloadId);
        }
        updateView();
        String downloadPath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator)
                .append(DOWNLOAD_FOLDER_NAME).append(File.separator).append(DOWNLOAD_FILE_NAME).toString();
        File file = new File(downloadPath);
        if (file != null && file.exists()) {
            file.delete();
        }

    }

    private void deleteDownloadApk() {
        // This is the same path that install receives, so the downloaded package is the file that
        // gets deleted.
        String downloadPath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator)
                .append(DOWNLOAD_FOLDER_NAME).append(File.separator).append(DOWNLOAD_FILE_NAME).toString();
        File file = new File(downloadPath);
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
