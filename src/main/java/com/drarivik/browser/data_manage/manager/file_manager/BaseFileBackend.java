/*
 * Loads a data file for one type id as a string. getPath asks UpdateStorage for the stored file of
 * this type and falls back to the value set through setDefaultContent when that file is absent.
 * readFile resolves the file that way and then reads it in full.
 */
package com.drarivik.browser.data_manage.manager.file_manager;

import com.drarivik.browser.data_manage.manager.BaseDataHolder;
import com.drarivik.browser.data_manage.manager.update.UpdateStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class BaseFileBackend<T> extends BaseDataHolder<T> implements IDataFileBackend {
	private int typeId;
	private String defaultContent;

	public BaseFileBackend(int typeId) {
		this.typeId = typeId;
	}

	public boolean exists() {
		String path = getPath();
		return new File(path).exists();
	}

	public String getPath() {
		assertLooperThread();
		String filePath = UpdateStorage.getInstance().getPath(typeId);
		// The fallback is returned without checking that it exists. readFile's own exists check
		// then decides between reading it and returning an empty string.
		return new File(filePath).exists() ? filePath : defaultContent;
	}

	public String readFile() {
		assertLooperThread();
		File file = new File(getPath());
		if (file.exists()) {
			InputStream in = null;
			BufferedInputStream buffer = null;
			try {
				in = new FileInputStream(file);
				buffer = new BufferedInputStream(in);
				// The array is sized from available() and filled by a single read. The bytes are
				// decoded with the platform default charset.
				byte[] bytes = new byte[buffer.available()];
				buffer.read(bytes);
				return new String(bytes);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (buffer != null) {
					try {
						buffer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
			// A null result means reading failed. This is kept distinct from the empty string
			// returned when no file exists.
			return null;
		}
		return "";
	}

	public void setDefaultContent(String defaultPath) {
		this.defaultContent = defaultPath;
	}

}
