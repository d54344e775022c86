/*
 * Static entry point through which file backends are registered; register performs no work on the
 * backend it receives.
 */
package com.drarivik.browser.data_manage.manager.file_manager;

public class FileBackendRegistry {
	
	public static void register(IDataFileBackend backend) {
	}
	
}
