/*
 * Resolves the file for one update type and reads it as text. getPath prefers the path
 * UpdateStorage recorded for the type and falls back to the default path when that file is
 * missing. exists and readContent both work from that resolved path.
 */
package com.drarivik.browser.data_manage.manager.file_manager;

import com.drarivik.browser.data_manage.manager.DataHolder;
import com.drarivik.browser.data_manage.manager.update.UpdateStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class FileBackendBase<T> extends DataHolder<T> implements IDataFileBackend {
	
	private int type;
	private String defaultPath;
	
    public FileBackendBase(int id) {
    	type = id;
    }

    public boolean exists() {
    	return new File(getPath()).exists();
    }
    
    public String getPath() {
    	assertMainThread();
    	String p = UpdateStorage.getInstance().getPath(type);
		// An unset stored path is an empty string, which never exists, so a type with nothing
		// saved yet resolves to defaultPath. setDefaultPath should therefore be called before that
		// happens.
		return !new File(p).exists() ? defaultPath : p;
    }
    
    public String readContent() {
    	assertMainThread();
    	
    	// Returns an empty string when the file is missing and null when reading fails, so callers
    	// can tell the two apart.
    	String content = "";
    	File file = new File(getPath());
    	if(!file.exists()) {
    		return content;
    	}
    	InputStream inputStream = null;
    	BufferedInputStream bufInputStream = null;
    	try {
    		inputStream = new FileInputStream(file);
    		bufInputStream = new BufferedInputStream(inputStream);
    		byte[] data = new byte[bufInputStream.available()];
    		bufInputStream.read(data);
    		// Bytes are decoded with the platform default charset.
    		content = new String(data);
    	} catch (Exception e) {
    		e.printStackTrace();
    		content = null;
    	} finally {
    		if(inputStream != null) {
    			try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    		if(bufInputStream != null) {
    			try {
					bufInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
    	return content;
    }
    
    public void setDefaultPath(String path) {
    	defaultPath = path;
    }
}
