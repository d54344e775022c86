/*
 * Stateless menu helpers: mapMenuAction turns a menu item id into an {item id, action id} pair,
 * choosing between toggle actions from current settings or controller state, and isSupported
 * decides which item ids are accepted.
 */
package com.drarivik.browser.view.impl.menu;

import com.drarivik.browser.MainController;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.ui.widget.ToastUtils;
import com.telbenex.cc.R;

public class MenuItemMapper {

	/**
	 * 返回 {菜单项id, 对应的动作id}，没有对应动作时动作id为-1
	 */
	public static int[] mapMenuAction( MainController controller ,int menuId) {
		// Index 1 starts at -1, which is what unlisted ids such as 4 or 11 return.
		int[] actions = new int[2];
		actions[0] = menuId;
		actions[1] = -1;
		switch (menuId) {
		case 1:
			actions[1] = 2;
			break;
		case 2:
			actions[1] = 3;
			break;
		case 3:
			actions[1] = 5;
			break;
		case 7:
			actions[1] = 4;
			break;
		case 8:
			// Toggles pick by current state: id 8 yields {8, 11} with no-image mode on and {8, 10}
			// with it off.
			actions[1] = SettingsModel.getInstance().isNoImageMode() ? 11 : 10;
			break;
		case 9:
			actions[1] = controller != null && controller.isToolbarVisible() ? 7 : 6;
			break;
		case 10:
			actions[1] = SettingsModel.getInstance().isNightMode() ? 9 : 8;
			break;
		case 12:
		case 13:
		case 14:
			actions[1] = 19;
			break;
		case 15:
			actions[1] = SettingsModel.getInstance().isFullScreen() ? 21 : 20;
			break;
		case 16:
			// Besides choosing the action, this case shows a toast; without a controller, tab
			// controller or current tab it returns 22 silently.
			if( controller != null && controller.getTabController() != null && controller.getTabController().getCurrentTab() != null ){
				if( controller.getTabController().getCurrentTab().isFlashEnabled() ){
					actions[1] = 22;
					ToastUtils.showShortToast( controller.getContext(), R.string.ga );
				}else{
					actions[1] = 23;
					ToastUtils.showShortToast( controller.getContext(), R.string.g_);
				}
			}else{
				actions[1] = 22;
			}
			break;
		case 17:
			actions[1] = 28;
			break;
		case 18:
			actions[1] = 29;
			break;
		case 19:
			actions[1] = 30;
			break;
		case 21:
			actions[0] = 21;
			actions[1] = 24;
			break;
		case 22:
			actions[0] = 22;
			actions[1] = 25;
			break;
		case 24:
			actions[1] = 33;
			break;
		case 25:
			actions[1] = 34;
			break;
		case 26:
			actions[1] = 35;
			break;
		case 27:
			actions[1] = 37;
			break;
		case 32:
			actions[1] = 50;
			break;
		}
		return actions;
	}

	
	public static boolean isSupported(int menuItemId){
		boolean isSupported = true;
		switch (menuItemId) {
		case 1:
		case 2:
		case 3:
		case 7:
		case 8:
		case 10:
		case 11:
		case 15:
		case 16:
		case 24:
		case 25:
		case 26:
		case 27:
		case 31:
		case 32:
			break;
		case 9:
		case 17:
		case 18:
		case 19:
			isSupported = false;
			break;
		default:
			// Other ids pass only inside 1001 to 2001 inclusive: 1500 and 2001 pass, 1000 and 2002
			// fail.
			if( menuItemId < 1001 ||
			menuItemId > 2001 ){
				isSupported = false;
			}
			break;
		}
		return isSupported;
	}

}
