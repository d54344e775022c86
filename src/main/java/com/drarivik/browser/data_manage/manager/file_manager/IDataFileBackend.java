/*
 * Interface with no methods that file backends implement; it is the parameter type of
 * FileBackendRegistry.register.
 */
package com.drarivik.browser.data_manage.manager.file_manager;

public interface IDataFileBackend {
}
