/*
 * Empty interface in this package; it declares no constants or methods.
 */
package com.drarivik.browser.data_manage.provider.quick_access;

interface QuickAccessJsonNames {
}
