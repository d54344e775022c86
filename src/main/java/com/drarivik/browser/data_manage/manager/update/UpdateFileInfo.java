/*
 * Plain holder for the download path, size and expected MD5 that UpdateFile parses from JSON;
 * missing keys leave null or zero.
 */
package com.drarivik.browser.data_manage.manager.update;

class UpdateFileInfo {
	String path;
	long size;
	String md5;
}
