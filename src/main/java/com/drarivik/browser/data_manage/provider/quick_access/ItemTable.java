/*
 * Lists the quick-access item table's column names in one fixed order, as a constant array that
 * every implementer of the interface inherits.
 */
package com.drarivik.browser.data_manage.provider.quick_access;

interface ItemTable {

    String[] columns = {
            "_id",
            "title",
            "url",
            "position",
            "screen_id",
            "device_id",
            "shortcut",
            "type",
            "clicks",
            "removed",
            "moved",
            "edited",
            "background",
            "text_color",
            "invalid",
            "deleteable"
    };
}
