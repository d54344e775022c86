/*
 * Forwards toolbar navigation events to a MainController: back, forward, home and windows first
 * dismiss popups and then dispatch a numeric command, while the tool menu sets the controller's
 * currentIndex and dispatches with a true argument. setController must run before any action,
 * since each one uses the controller field directly.
 */
package com.drarivik.browser.ui.widget;

import com.drarivik.browser.MainController;

public class ToolBarActions implements ToolBar.ToolBarNavigateListener {

    private MainController controller;

    public void goBack() {
        controller.dismissPopups();
        controller.dispatchCommand(3);
    }

    public void setController(MainController controller) {
        this.controller = controller;
    }

    public void goForward() {
        controller.dismissPopups();
        controller.dispatchCommand(4);
    }

    public void openHome() {
        controller.dismissPopups();
        controller.dispatchCommand(5);
    }

    public void openWindows() {
        controller.dismissPopups();
        controller.dispatchCommand(7);
    }

    /**
     * Unlike the other actions, popups are not dismissed here; currentIndex is set to 1 before the
     * dispatch so it is already in place when the command runs.
     */
    public void openToolMenu() {
        controller.currentIndex = 1;
        controller.dispatchCommand(6, Boolean.valueOf(true));
    }

    public void onActivated() {
    }

    public void onDeactivated() {
    }

    /**
     * Delegates to the controller to refresh the navigation buttons.
     */
    public void updateWindowState() {
        controller.updateNavigationButtons();
    }
}
