package com.teltazo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.teltazo.android.AppTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** An uncaught exception is written to the crash log on external storage, when it is mounted. */
public class CrashLogTest extends AppTest {
	@Test
	public void uncaughtExceptionIsLogged() throws Exception {
		File logs = new File(Environment.getExternalStorageDirectory(), "fcp/logs");
		sdCard(false);
		crash("没有存储卡");
		assertFalse(logs.exists());

		sdCard(true);
		crash("出错了");
		File[] files = logs.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith("_crash.txt"));
		String log = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("Message:出错了") && log.contains("CrashLogTest"));
	}

	/** A worker thread that dies of an exception nobody catches. */
	private static void crash(String message) throws InterruptedException {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException(message);
			}
		});
		t.start();
		t.join();
	}
}
