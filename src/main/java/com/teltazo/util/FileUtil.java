package com.teltazo.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copy helpers.
 */
public class FileUtil {

	/**
	 * Writes everything the stream holds into dest, replacing its content. The stream is left
	 * open for the caller to close.
	 */
	public static void writeFile(File dest, InputStream in) throws IOException {
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buffer = new byte[64 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * Gives the file at destPath the modification time of the file at srcPath.
	 */
	public static void copyFileLastModified(String srcPath, String destPath) throws IOException {
		File src = new File(srcPath);
		if (!src.exists()) {
			throw new FileNotFoundException("文件不存在: " + srcPath);
		}
		File dest = new File(destPath);
		if (!dest.setLastModified(src.lastModified())) {
			throw new IOException("无法设置文件时间: " + destPath);
		}
	}
}
