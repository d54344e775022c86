/*
 * Has no members; UrlVisitListener creates one per listener instance.
 */
package com.drarivik.browser.content.widget.infobar;

class UrlVisitStats {
}
