/*
 * Lists directory entries and reads whole text files into a string. Read failures become an empty
 * result, while a bad directory path or a failed close is rethrown as an unchecked exception
 * through sneakyThrow, so no caller has to declare IOException.
 */
package com.alterel.activitymanagerhelper.utils;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FileUtils {

	/**
	 * Holds the system property key, not the separator itself; pass it to System.getProperty.
	 */
	public final static String LINE_SEPARATOR = "line.separator";

	private FileUtils() {

	}

	public static List<File> getFiles (String directory) {
		return getFiles (directory, null);
	}

	public static List<File> getFiles (String directory, FilenameFilter filter) {
		File mFile = new File (directory);
		if (mFile.isDirectory () == false) {
			// The IOException escapes undeclared; the throw keyword only satisfies the compiler,
			// since sneakyThrow never returns.
			throw FileUtils.<RuntimeException>sneakyThrow (new IOException (directory + " is not directory"));
		}

		String[] files = mFile.list (filter);
		// list returns null on an I/O error, which becomes an empty list.
		if (files == null) {
			return new ArrayList<File> (0);
		}

		List<File> list = new ArrayList<File> (files.length);
		for (String f : files) {
			list.add (new File (mFile, f));
		}

		return list;
	}

	public static String read (String filePath) {
		return read (new File (filePath));
	}

	public static String read (File mFile) {
		FileReader fread = null;
		String result = null;
		try {
			fread = new FileReader (mFile);
			char tempbuffer[] = new char[128];
			Arrays.fill (tempbuffer, ' ');

			StringBuilder content = new StringBuilder ();
			int count;
			while ((count = fread.read (tempbuffer, 0, tempbuffer.length)) > 0) {
				content.append (tempbuffer, 0, count);
			}
			// Leading and trailing whitespace, including a final newline, is dropped.
			result = content.toString ().trim ();
		} catch (IOException e) {
			// need to handle Permission denied or etc.
			result = "";
		} catch (IllegalArgumentException ex) {
			result = "";
		} finally {
			if (fread != null) {
				try {
					fread.close ();
				} catch (IOException e) {
					throw FileUtils.<RuntimeException>sneakyThrow (e);
				}
			}
		}
		return result;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings ("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T {
		throw (T) thrown;
	}
}
