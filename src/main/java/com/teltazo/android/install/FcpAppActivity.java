/*
 * Shows the installed version, lets the user ask the server whether a newer build exists, and
 * hosts an FcpDownloader that fetches the update package. onCreate wires the back, help-desk and
 * version-check taps, reads the package version, then hands the same inflated root view to
 * FcpDownloader. checkUpdateVersion sends the request on a background thread, and handleMessage
 * reads replies that carry an HttpTask. The resume, pause and destroy callbacks are passed on to
 * the downloader so that its observer and receiver are registered and released in step with the
 * screen.
 */
package com.teltazo.android.install;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.providers.DownloadManager;
import com.teltazo.android.service.ws.HttpTask;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.photo.HomeFolderActivity;

import org.json.JSONObject;

public class FcpAppActivity extends FamilyActivity {
    private final static String TAG = "FcpAppActivity";
    public DisplayMetrics dm;
    View mMainView;

    /**
     * Holds the numeric versionCode as a string and is sent as ver_id; it stays null if the
     * package lookup throws.
     */
    private String versionNo;// 版本号

    // 下载
    FcpDownloader appManager;
    DownloadManager downloadManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is kept because FcpDownloader finds its download widgets inside this same
        // view.
        mMainView = getLayoutInflater().inflate(R.layout.fcp_app, null);
        setContentView(mMainView);

        // 获得分辨率
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 标题
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("内测版");
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPage();
            }
        });

        View v = mMainView.findViewById(R.id.helpDeskView);
        // Tapping the help-desk area opens the photo folder screen for the fixed account number
        // 999.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 展现
                showPhotoFolder(999L);
            }
        });

        TextView versionCode = (TextView) mMainView.findViewById(R.id.versionCode);
        versionCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdateVersion();
            }
        });

        // 显示版本号
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 16384);
            // The request uses versionCode, while the label shows versionName.
            versionNo = pinfo.versionCode + "";
            versionCode.setText("[ V" + pinfo.versionName + " " + "检查新版本 ] ");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 下载管理器
        downloadManager = AppHelper.getDownloadManager();
        // createView registers a completion receiver that onDestroy later unregisters, so the
        // downloader is created once here before any lifecycle forwarding.
        appManager = new FcpDownloader(this, mMainView, downloadManager);
        appManager.createView();
    }

    @Override
    public void handleMessage(Message msg) {
        // The progress indicator is stopped for every message, even one without a task, which
        // pairs it with startProgress in checkUpdateVersion.
        stopProgress();

        HttpTask task = (HttpTask) msg.obj;
        if (task == null) {
            return;
        }
        // A what value of 50 is parsed as a response and 51 shows a connection error asking the
        // user to retry; any other value is ignored.
        if (msg.what == 50) {
            String result = task.getResult();
            Log.i(TAG, result);
            try {
                // Only event 52, the tag set in checkUpdateVersion, is parsed here.
                if (task.getEvent() == 52) {
                    if (JSONParse.checkMessage(this, result)) {
                        String data = JSONParse.getData(result);
                        Log.i(TAG, "CHECK_VERSION " + data);
                        JSONObject object = new JSONObject(data);
                        String updateFlag = object.getString("status");
                        // A status of "0" means there is no update. Any other value clears the
                        // tracked download and the saved package, so the download button starts
                        // fresh. A missing status key throws and is caught below.
                        if ("0".equals(updateFlag)) {
                            Toast.makeText(this, "没有新版本", Toast.LENGTH_SHORT).show();
                        } else {
                            if (appManager != null) {
                                appManager.cleanDownload();
                            }
                            Toast.makeText(this, "有新版本 可更新  2 MB ！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, e.getMessage());
            }
        } else if (msg.what == 51) {
            Utilities.showErr(this, "无法连接服务器, 再试一次");
        }

    }

    // 检查更新
    public void checkUpdateVersion() {
        this.startProgress();
        // The task is stored in the inherited httpTask field and runs on its own thread, so
        // nothing is returned here; the reply is read in handleMessage under event 52.
        httpTask = new HttpTask(URIs.SYSTEM_checkVersion, this);
        httpTask.put("ver_id", versionNo);// 当前版本号
        httpTask.setEvent(52);
        new Thread(httpTask).start();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (appManager != null) {
            appManager.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (appManager != null) {
            appManager.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The downloader releases its broadcast receiver before the activity finishes tearing
        // down.
        if (appManager != null) {
            appManager.onDestroy();
        }
        super.onDestroy();
    }

    public void showPhotoFolder(Long acctNo) {
        Intent i = new Intent(this, HomeFolderActivity.class);
        // The account number travels as a Long extra under curHomeAcct.
        i.putExtra("curHomeAcct", acctNo);
        startActivity(i);
    }


    public void backPage() {
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and finishes the screen, as the back icon does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
