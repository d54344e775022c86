/*
 * Writes strings to files and closes streams quietly, turning an IOException into an unchecked
 * throw.
 */
package ks.cm.antivirus.async.util;

import android.support.annotation.WorkerThread;

import java.io.Closeable;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {
	
	/**
	 * Blocks on disk I/O. With append false, any existing file is truncated.
	 */
	@WorkerThread
	public static void writeStringToFile(String content, String filePath, boolean append) {
		FileWriter writer  = null;
		try {
			writer = new FileWriter(filePath, append);
			writer.write(content);
			writer.flush();
		} catch (IOException e) {
			// sneakyThrow never returns, so the IOException itself escapes unchecked.
			throw FileUtil.<RuntimeException>sneakyThrow(e);
		} finally {
			// Runs on failure too; writer is still null if the FileWriter constructor threw.
			closeQuietly(writer);
		}
	}
	
	/**
	 * Accepts null, and swallows any exception thrown by close().
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {}
		}
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
