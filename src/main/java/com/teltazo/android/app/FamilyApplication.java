/*
 * Runs once per process: it creates the three local databases by opening and closing each, starts
 * a daemon timer for the sync ping task, builds the shared CloudSession and reads the current
 * network state. It then installs a crash handler and starts the download service. Other classes
 * use the static instance set here as their Context, so they must not run before onCreate. exit
 * cancels image requests and the timer, then ends the process.
 */
package com.teltazo.android.app;

import android.content.Intent;
import android.support.multidex.MultiDexApplication;

import com.teltazo.android.cloud.ClientDatabase;
import com.teltazo.android.cloud.im.PrivateLetterDatabaseHelper;
import com.teltazo.android.providers.DownloadManager;
import com.teltazo.android.providers.downloads.DownloadService;
import com.teltazo.android.service.sync.SyncPingTimerTask;
import com.teltazo.android.service.volley.CloudImageManager;
import com.teltazo.cloud.CloudSession;
import com.teltazo.sqlite.FcpDatabase;

import java.util.Timer;

public class FamilyApplication extends MultiDexApplication {

	private static FamilyApplication instance;
	// the handler set before the app's class was loaded (on Android the one that ends the process)
	private static final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	private CloudSession cloudSession;
	private Timer mSyncPingTimer;

	public void CreateSyncTimer(){
		// Each call creates a new timer and overwrites the field, so CancelSyncTimer can stop only
		// the most recent one.
		mSyncPingTimer = new Timer("SyncPingTimer", true);
		// The first run comes after 3000 ms and then every 60000 ms; a cancelled Timer cannot be
		// rescheduled, so restarting means calling CreateSyncTimer again.
		mSyncPingTimer.scheduleAtFixedRate(new SyncPingTimerTask(), 3000, 60 * 1000);
	}

	public void CancelSyncTimer(){
		if (mSyncPingTimer != null)	mSyncPingTimer.cancel();
	}


	@Override
    public void onCreate() {
        super.onCreate();
		// Assigned first so that later steps and any getInstance caller see this object.
		instance = this;

		// open and close each database once so that it gets created
		ClientDatabase db = new ClientDatabase(this);
		db.getReadableDatabase().close();

		FcpDatabase db1 = new FcpDatabase(this);
		db1.getReadableDatabase().close();

		PrivateLetterDatabaseHelper db2 = new PrivateLetterDatabaseHelper(this);
		db2.getReadableDatabase().close();

		CreateSyncTimer();


		cloudSession = new CloudSession();
		cloudSession.setDeviceID("");
		NetworkChangeReceiver.refreshNetworkStatus(this);

        // Installed after the timer and databases are set up, so a crash in those earlier steps
        // goes only to the previous handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                ex.printStackTrace();
                UtilLog.saveCrashLog(ex);
                // Handing on keeps the platform's normal crash handling; without an earlier
                // handler the process is killed directly.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                } else {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });

		downloadManager = new DownloadManager(getContentResolver(), this.getPackageName());

		Intent intent = new Intent();
		intent.setClass(this, DownloadService.class);
		startService(intent);

        DeviceInfo.init(this, "androidPhone");

    }

	public static FamilyApplication getInstance() {
		return instance;
	}

	/**
	 * Null until onCreate assigns it.
	 */
	private DownloadManager downloadManager;

	public DownloadManager getDownloadManager() {
		return downloadManager;
	}



	public void exit() {
        // clear all resources.
        CloudImageManager.cancelAll();
        CancelSyncTimer();

        System.exit(0);
	}

	public CloudSession getCloudSession() {
		return cloudSession;
	}

	public void setCloudSession(CloudSession cloudSession) {
		this.cloudSession = cloudSession;
	}

	@Override
    public void onTerminate() {
        super.onTerminate();
    }

}
