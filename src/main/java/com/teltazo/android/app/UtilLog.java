/*
 * Logging helpers gated by DEBUG_ENABLE, plus crash-log writing used by the application's uncaught
 * exception handler. saveCrashLog formats the throwable's cause, message and stack frames as text.
 * It then writes them to a timestamped file under /fcp/logs on external storage, creating the
 * folders first.
 */
package com.teltazo.android.app;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilLog {

	public static final String TAG = "UtilLog";
	public static boolean DEBUG_ENABLE = true;

	public static void d(Object msg) {
			if(DEBUG_ENABLE)
			    Log.d(UtilLog.TAG, "msg:" + msg);
	}

	public static void e(Object msg) {
		if(DEBUG_ENABLE)Log.e(UtilLog.TAG, "msg:" + msg);
	}
	
	/**
	 * The tag argument is ignored, since every overload logs under UtilLog.TAG. These three call
	 * msg.toString(), so a null msg throws, while the one-argument forms print msg:null.
	 */
	public static void i(String tag,Object msg) {
		if(DEBUG_ENABLE)Log.i(UtilLog.TAG, msg.toString());
	}
	
	public static void d(String tag,Object msg) {
		if(DEBUG_ENABLE)Log.d(UtilLog.TAG, msg.toString());
	}

	public static void e(String tag,Object msg) {
		if(DEBUG_ENABLE)Log.e(UtilLog.TAG, msg.toString());
	}

	public static Boolean saveCrashLog(Throwable throwable)
	{
		try
		{
			// Any failure while formatting is caught and reported as false, so the crash handler
			// carries on.
			throwable.printStackTrace();
			StackTraceElement[] temElements=throwable.getStackTrace();
			StringBuffer logStringBuffer = new StringBuffer();
			logStringBuffer.append("Cause:"+throwable.getCause()+"\n");
			logStringBuffer.append("Message:"+throwable.getMessage()+"\n StackTrace:\n");

			for(StackTraceElement content : temElements){
				logStringBuffer.append(content+"\n");
			}

			return saveCrashLog(logStringBuffer);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public static Boolean saveCrashLog(StringBuffer content)
	{
		createSDCardDir("/fcp");
		String path = createSDCardDir("/fcp/logs");
		if(path != null) {
			// get the current time and date
			Date date = new Date();
			// The name is the time to the second plus _crash.txt; a second crash within the same
			// second overwrites the first, because append is false.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

			String fileName = formatter.format(date) + "_crash.txt";
			File file = new File(path, fileName);
			FileWriter out = null;
			try {
				if(!file.exists()) {
					file.createNewFile();
				}
				out = new FileWriter(file.getAbsoluteFile(), false);
				BufferedWriter bufferWritter = new BufferedWriter(out);
				bufferWritter.write(content.toString());
				bufferWritter.flush();
				bufferWritter.close();
				out.close();

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception ignored) {
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns the full path under the external storage root, or null when storage is not mounted,
	 * in which case no log is written. The path is returned even if mkdirs fails.
	 */
	public static String createSDCardDir(String cat) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 创建一个文件夹对象，赋值为外部存储器的目录
			File sdcardDir = Environment.getExternalStorageDirectory();
			//得到一个路径，内容是sdcard的文件夹路径和名字
			String createPath = sdcardDir.getPath() + cat ;
			File path = new File(createPath);
			if (!path.exists()) {
				// 若不存在，创建目录
				path.mkdirs();
			}
			return createPath;
		}

		return null;
	}
}
