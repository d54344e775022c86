/*
 * Empty interface that declares no methods or constants.
 */
package com.drarivik.browser.data_manage.manager;

public interface IGetIDataBackend {
}
