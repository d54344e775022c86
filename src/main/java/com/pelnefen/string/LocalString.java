/*
 * Loads the native library syscore when the class initializes, and returns native strings selected
 * by integer magic constants.
 */
package com.pelnefen.string;

import com.drarivik.loader.LibraryLoader;

/**
 * 字符串由本地库syscore提供
 */
public class LocalString {
	public LocalString(){ } 
	public static final int _malloc_magic_ReWifiNetTypeList = 6;
	public static final int _malloc_magic_ReExcludeNetTypeList = 7;
	
	static {
		LibraryLoader.load("syscore");
	}
	
	public native String malloc(int magic);

}
