package com.drarivik.util.zip;

import com.drarivik.logging.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {
	private static boolean stripLeadingDirs = false;

	/**
	 * Writes go through bos; entries are opened on zos underneath it. A missing or unreadable path
	 * is skipped silently. An entry that fails is logged and the rest are still added.
	 */
	public static void zipFiles(String[] files, String zipPath, String comment) throws IOException
	{
		final FileOutputStream fos;
		final CheckedOutputStream csum;
		final ZipOutputStream zos;
		final BufferedOutputStream bos;
		String[] filesNames = files;
		File currentFile;
		String fullPath;
		String fileName;
		int i;
		fos = new FileOutputStream(zipPath);

		csum = new CheckedOutputStream(fos, new CRC32());
		zos = new ZipOutputStream(csum);
		bos = new BufferedOutputStream(zos);

		zos.setComment(comment);
		zos.setMethod(ZipOutputStream.DEFLATED);
		zos.setLevel(Deflater.BEST_COMPRESSION);

		for (i = 0; i < filesNames.length; ++i) {
			currentFile = new File(filesNames[i]);
			if (!currentFile.exists() || !currentFile.canRead()) {
				continue;
			}

			// Skip empty directories.
			if (currentFile.isDirectory()) {
				String[] children = currentFile.list();
				if (children == null || children.length == 0) {
					continue;
				}
			}

			fullPath = filesNames[i].replaceAll("/+", "/");
			if (currentFile.isFile()) {
				// For a file, the base is its parent with a trailing slash: "/sdcard/log/a.txt"
				// gives "/sdcard/log/", so the entry is "a.txt".
				fileName = fullPath.substring(0, fullPath.lastIndexOf("/") + 1);
			}
			else {
				// For a directory, the base is the directory itself, so entries are named relative
				// to it and the directory gets no entry of its own.
				fileName = fullPath.replaceAll("/$", "") + "/";
			}

			if (fileName.indexOf("/") != fileName.length() - 1 && stripLeadingDirs) {
				fileName = fileName.replaceAll("[^/]+/$", "");
			}

			try {
				addToZip(zos, bos, currentFile, fileName);
			} catch (IOException ioe) {
				DebugLog.log("Feedback", ioe.toString());
			}

		}

		try {
			// Closing bos closes the whole chain and finishes the zip.
			bos.close();
		} catch (IOException e) {
			DebugLog.log("Feedback", e.toString());
		}

	}

	private static void addToZip(ZipOutputStream zos, BufferedOutputStream bos, File file, String basePath) throws IOException
	{
		final String absolutePath;
		final String entryPath;
		final String zipEntryName;
		final File[] files;

		BufferedInputStream bis;
		byte[] buffer;
		int count;
		int i;

		absolutePath  = file.getAbsolutePath().replaceAll("////", "/").replaceAll("//", "/");

		if (file.isDirectory()) {
			entryPath = absolutePath.replaceAll("/$", "") + "/";
		}
		else {
			entryPath = absolutePath;
		}

		// Entry names are relative to basePath.
		zipEntryName = entryPath.replace(basePath, "").replaceAll("/$", "");
		if (file.isDirectory()) {
			// An empty name means this is the base directory itself, which gets no entry.
			if (!"".equals(zipEntryName)) {
				zos.putNextEntry(new ZipEntry(zipEntryName + "/"));
			}

			files = file.listFiles();
			if (files != null) {
				for (i = 0; i < files.length; ++i) {
					addToZip(zos, bos, files[i], basePath);
				}
			}

		} else {
			bis = new BufferedInputStream(new FileInputStream(file));
			try {
				zos.putNextEntry(new ZipEntry(zipEntryName));

				buffer = new byte[1024];
				count  = bis.read(buffer);
				while(count != -1) {
					bos.write(buffer, 0, count);
					count = bis.read(buffer);
				}

				// Flushed before the next putNextEntry; otherwise buffered bytes would land in the
				// following entry.
				bos.flush();
			} finally {
				bis.close();
			}
		}
	}
}
