package com.cmcm.onews.sdk;

/**
 * How the host wants the title bar of the detail pages drawn: a background resource or colour,
 * and the share, back and font icons (0 keeps the SDK's own), and the transitions.
 */
public class UIConfig {
    private final int titleBgRes;
    private final int titleBgColor;
    private final int shareIconRes;
    private final int backIconRes;
    private final int fontIconRes;
    private final int enterAnimRes;
    private final int exitAnimRes;

    public UIConfig(int titleBgRes, int titleBgColor, int shareIconRes, int backIconRes, int fontIconRes,
                    int enterAnimRes, int exitAnimRes) {
        this.titleBgRes = titleBgRes;
        this.titleBgColor = titleBgColor;
        this.shareIconRes = shareIconRes;
        this.backIconRes = backIconRes;
        this.fontIconRes = fontIconRes;
        this.enterAnimRes = enterAnimRes;
        this.exitAnimRes = exitAnimRes;
    }

    public int getTitleBgRes() {
        return titleBgRes;
    }

    public int getTitleBgColor() {
        return titleBgColor;
    }

    public int getShareIconRes() {
        return shareIconRes;
    }

    public int getBackIconRes() {
        return backIconRes;
    }

    public int getFontIconRes() {
        return fontIconRes;
    }

    /** The transitions between detail pages; -1 keeps the system's. */
    public int getEnterAnimRes() {
        return enterAnimRes;
    }

    public int getExitAnimRes() {
        return exitAnimRes;
    }
}
