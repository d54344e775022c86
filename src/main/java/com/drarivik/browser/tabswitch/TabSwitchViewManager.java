/*
 * Shows at most one tip overlay over the GL tab gallery at a time. init supplies the controller
 * that owns the tip views, the resources and the shared bitmap data, and it must run before
 * switchTo; the two close tips also need setGallery. switchTo stops and hides the tracked view,
 * then picks, fills and positions the tip for the requested action. The normal and incognito tips
 * turn their own setting off once shown, so later calls skip them while that setting stays off.
 */
package com.drarivik.browser.tabswitch;

import android.content.res.Resources;

import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.tabswitch.gl_draw.FadeTransitionView;
import com.drarivik.browser.tabswitch.gl_draw.GLTabGallery;
import com.drarivik.browser.tabswitch.gl_draw.SlideTransitionView;
import com.drarivik.browser.tabswitch.gl_draw.TabTitleView;
import com.drarivik.browser.tabswitch.gl_draw.data.TabSwitchBitmaps;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLView;
import com.telbenex.cc.R;

public class TabSwitchViewManager {
    private GLView view;
    MultiWindowController listener;
    private TabSwitchBitmaps viewData;
    private Resources resources;
    private GLTabGallery gallery;

    public enum TabGalleryAction {
        normal,
        incognito,
        close_all_window,
        close_arrow,
        none
    }

    public void init(MultiWindowController listener, GLView view, Resources res) {
        this.view = view;
        this.resources = res;
        this.listener = listener;
        this.viewData = TabSwitchBitmaps.getInstance();
    }

    public void setGallery(GLTabGallery gallery) {
        this.gallery = gallery;
    }

    /**
     * The previous view is stopped and hidden first and the field is cleared, so a case that shows
     * nothing leaves no view tracked.
     */
    public void switchTo(TabSwitchViewManager.TabGalleryAction status) {
        if (view != null) {
            if (view instanceof SlideTransitionView) {
                ((SlideTransitionView)view).stopSlide();
            }
            if (view instanceof FadeTransitionView) {
                ((FadeTransitionView)view).stopFade();
            }
            view.setVisible(false);
        }
        view = null;
        switch (status) {
        case incognito: {
                if (SettingsModel.getInstance().isShowIncognitoTips()) {
                    TabTitleView incognitoHintView = listener.getIncognitoHintView();
                    view = incognitoHintView;
                    incognitoHintView.setContent(R.string.mc, viewData.getIconN1(), viewData.getIncognitoHintMargin(), viewData.getIncognitoHintPadding());
                    // The tip is right-aligned: x is screenWidth minus the margin dimension minus
                    // the tip width, for example 1080 − 24 − 300 = 756.
                    incognitoHintView.setPosition (GLView.screenWidth - resources.getDimensionPixelSize(R.dimen.c_) - incognitoHintView.getSize()[0],
                            resources.getDimensionPixelSize(R.dimen.ca) + viewData.getIncognitoHintMargin()[1]);

                    SettingsModel.getInstance().hideIncognitoTips();
                }
            }
            break;
        case normal: {
                if (SettingsModel.getInstance().isShowNormalTips()) {
                    TabTitleView normalHintView = listener.getNormalHintView();
                    view = normalHintView;
                    normalHintView.setContent(R.string.o8, viewData.getIconN4(), viewData.getNormalHintMargin(), viewData.getNormalHintPadding());
                    // The normal tip mirrors it on the left side, placed at the margin dimension.
                    normalHintView.setPosition (resources.getDimensionPixelSize(R.dimen.c_), resources.getDimensionPixelSize(R.dimen.ca) + viewData.getNormalHintMargin()[1]);

                    SettingsModel.getInstance().hideNormalTips();
                }
            }
            break;
            case close_all_window: {
                if (gallery != null) {
                    SlideTransitionView slideTipsView = listener.getCloseAllTipsView();
                    slideTipsView.show();
                    view = slideTipsView;
                    // Placed 20 px above the gallery's title top and centred horizontally, so a
                    // 400-wide view on a 1080-wide screen sits at x = 340.
                    float titleTop = gallery.getTitleTop() - 20.0F;
                    slideTipsView.positionAt((GLView.screenWidth - slideTipsView.getWidth()) / 2f,titleTop);
                    slideTipsView.toggleSlide(true);
                    // Turns the long-press tip setting off after the tip is shown. The close-arrow
                    // tip below changes no setting, so it can show on every call.
                    SettingsModel.getInstance().setLongPressCloseTabTips(false);
                 }
            }
            break;
            case close_arrow: {
                if (gallery != null) {
                    FadeTransitionView tipsView = listener.getCloseArrowTipsView();
                    view = tipsView;
                    // show() runs only when the view is not ready yet, and the view is made
                    // visible before the fade starts.
                    if (!tipsView.isReady())tipsView.show();
                    if (!tipsView.isVisible()) tipsView.setVisible(true);
                    float titleTop = gallery.getTitleTop();
                    tipsView.positionAt((GLView.screenWidth - tipsView.getWidth()) / 2f,titleTop);
                    tipsView.startFade(true);
                }
            }
            break;
            // none only hides the previous view.
            case none:
            default:
                break;
        }
   }


}
