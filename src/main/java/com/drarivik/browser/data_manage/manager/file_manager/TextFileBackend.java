/*
 * File backend that reads its resolved file as text by passing getPath's result to the inherited
 * readFileText helper.
 */
package com.drarivik.browser.data_manage.manager.file_manager;

public class TextFileBackend extends FileBackendBase<Object> {

	public TextFileBackend(int id) {
		super(id);
	}
	
    public String readText() {
        return readFileText(getPath());
    }
}
