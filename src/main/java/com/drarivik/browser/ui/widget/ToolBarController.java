/*
 * Turns toolbar button actions into numbered MainController commands. setMainController must be
 * called first, because every method except the two empty tools callbacks uses the controller
 * without a check.
 */
package com.drarivik.browser.ui.widget;

import com.drarivik.browser.MainController;

public class ToolBarController implements ToolBar.ToolBarNavigateListener {

    private MainController mainController;

    public void setMainController(MainController controller) {
        mainController = controller;
    }

    public void goBack() {
        mainController.dismissPopups();
        mainController.dispatchCommand(3, new Object[] {});
    }

    public void goForward() {
        mainController.dismissPopups();
        mainController.dispatchCommand(4, new Object[] {});
    }

    public void goHome() {
        mainController.dismissPopups();
        mainController.dispatchCommand(5, new Object[] {});
    }

    public void showWindows() {
        mainController.dismissPopups();
        mainController.dispatchCommand(7, new Object[] {});
    }

    /**
     * Unlike the other actions, opening the menu leaves popups open. It sets lastResultCode to 1
     * and passes true as the single command argument.
     */
    public void showMenu() {
        mainController.lastResultCode = 1;
        mainController.dispatchCommand(6, new Object[] {true});
    }

	public void onToolsActivated() {
	}

	public void onToolsDeactivated() {
	}

	public void refreshMainState() {
		mainController.updateToolBarState();
	}
}
