/*
 * Picks menu resources for the normal and night themes: id 1 is a string chosen from the live
 * browser state, and id 2 is a color per theme. It also offers two checks on a MainController's
 * current tab. Both tables read the controller through BrowserActivity.getInstance(), so they
 * assume that instance exists; any other theme or id throws a RuntimeException.
 */
package com.drarivik.browser.style;

import com.drarivik.browser.KTab;
import com.drarivik.browser.MainController;
import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.content.widget.util.UrlUtils;
import com.drarivik.browser.screen.BrowserActivity;
import com.telbenex.cc.R;

public class KMenuStyle {
    // theme: 0 normal, 256 night
    public static int getResource(int theme, int id) {
        switch (theme){
            case 0:
                return getNormalResource(id);
            case 256:
                return getNightResource(id);
        }
        throw new RuntimeException("KMenuStyle getResource");
    }

    private static int getNormalResource(int id) {
        int resId = 0;
        MainController controller = BrowserActivity.getInstance().getController();
        switch (id){
            case 1:
                if (controller != null) {
                    // ll applies only when no-image mode is on away from the home page. A null
                    // controller gives l8.
                    if (!controller.isCurrentHomePage() && controller.isNoImageMode()) {
                        resId = R.string.ll;
                        break;
                    }
                }
                resId = R.string.l8;
                break;

            case 2:
                // Only id 2 differs between themes: R.color.fd here and R.color.fc at night.
                resId = R.color.fd;
                break;

            default:
                throw new RuntimeException("KMenuStyle getNormalResource");
        }
        return resId;
    }

    private static int getNightResource(int id) {
        int resId = 0;
        MainController controller = BrowserActivity.getInstance().getController();
        switch (id){
            // Same choice as in the normal table: R.string.ll only away from the home page with
            // no-image mode on, otherwise R.string.l8, including when the controller is null.
            case 1:
                if (controller != null) {
                    if (!controller.isCurrentHomePage() && controller.isNoImageMode()) {
                        resId = R.string.ll;
                        break;
                    }
                }
                resId = R.string.l8;
                break;

            case 2:
                resId = R.color.fc;
                break;

            default:
                throw new RuntimeException("KMenuStyle getNightResource");
        }
        return resId;
    }

    /**
     * Returns false when the controller, its tab controller or its current tab is missing.
     * Otherwise the menu is enabled exactly when the current tab's flash flag is off.
     */
    public static boolean isMenuEnabled(MainController mainController) {
        if (mainController != null) {
            if (mainController.getTabController() != null &&
                    mainController.getTabController().getCurrentTab() != null) {
                return !mainController.getTabController().getCurrentTab().isFlashEnabled();
            }
        }
        return false;
    }

    /**
     * The current tab's URL goes through UrlUtils.normalizeUrl before the lookup, so addresses
     * that normalize alike give the same answer. With no controller or no current tab the result
     * is false.
     */
    public static boolean isCurrentUrlAllowed(MainController mainController) {
        boolean allowed = false;
        if (mainController != null) {
            if (mainController.getTabController() != null &&
                    mainController.getTabController().getCurrentTab() != null) {
                KTab tab =  mainController.getTabController().getCurrentTab();
                allowed = BrowserEngine.getInstance().containsHomeUrl(UrlUtils.normalizeUrl(tab.getCurrentUrl()));
            }
        }
        return allowed;
    }
}
