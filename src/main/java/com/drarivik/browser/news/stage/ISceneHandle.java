/*
 * Gives a scene access to the main controller and a way to ask its owner to handle a scene change.
 */
package com.drarivik.browser.news.stage;

import com.drarivik.browser.MainController;

public interface ISceneHandle {
    MainController getMainController();
    boolean handleScene(Object args);
}
