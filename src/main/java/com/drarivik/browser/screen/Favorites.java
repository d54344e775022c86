/*
 * Base for bookmarking the current page. Callers set the page URL and title and the favorited
 * flag, and toggleFavorite or handleAddFavorite then add or remove a bookmark through abstract
 * methods that a subclass supplies. In portrait, adding first captures a thumbnail and plays a
 * bookmark animation in a full-window popup, and the bookmark is added only when the animation
 * finishes. Toggling also reports a statistics event.
 */
package com.drarivik.browser.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.drarivik.browser.KTabController;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.utils.DisplayRotationHelper;
import com.drarivik.browser.view.impl.BookMarkAnimationView;
import com.drarivik.browser.view.impl.BookMarkAnimationView.BookMarkAnimationViewListener;

import java.util.HashMap;

/**
 * 书签管理类
 */
public abstract class Favorites {

    public KTabController tabController;
    public BookMarkAnimationView animationView;

    private AddOrRemoveListener addOrRemoveListener;

    /**
     * Current bookmark state of the page. setFavorited changes it and tells the listener, and
     * toggleFavorite reads it to choose between add and remove.
     */
    private boolean favorited;
    /**
     * Static, so one context is shared by every instance. It must be set before toggleFavorite or
     * handleAddFavorite query the display orientation.
     */
    public static Context context;
    private String pageTitle;
    private String pageUrl;
    /**
     * At most one animation popup is tracked; showAddAnimation dismisses the previous one before
     * creating another.
     */
    private PopupWindow popupWindow;
    private IBinder windowToken;

    /**
     * Host names kept as a plain array; the constructor copies them into blockedHostMap.
     */
    String[] blockedHosts = {"b3stm0b1l3.com", "beeg.com",
            "chaturbate.com", "d.donpornogratis.com",
            "donpornogratis.com", "info.xvideos.com",
            "it.pornhub.com", "legalporn.com",
            "m.dojki.com", "m.perfectgirls.net", "m.pornoxyu.tv",
            "m.tnaflix.com", "m.xhamster.com", "m.youjizz.com",
            "maxnetporn.com", "mobile.bitterstrawberry.org",
            "mobile.juicyads.com", "movil.rubias19.com",
            "multi.xnxx.com", "petardashd.com", "pornhub.com",
            "pornhublive.com", "pornk.xxx", "porno365.tv",
            "pornotut.net", "prmobiles.com", "pttsite.com",
            "redtube.com", "samba-porno.org", "serviporno.com",
            "track.brucelead.com", "vlxx.tv", "www.24xxx.org",
            "www.avcome.com", "www.aztecaporno.com",
            "www.canalporno.com", "www.cartoontube.com",
            "www.contentformen.mobi", "www.fpctraffic.com",
            "www.fuckbookdating.com", "www.fuq.com",
            "www.hotknock.com", "www.iwank.tv",
            "www.ixxx.com", "www.juicypark.com",
            "www.legalporn.com", "www.legalporno.com",
            "www.muyzorras.com", "www.oggpornlist.com",
            "www.petardas.com", "www.porn.com",
            "www.pornhub.com", "www.pornoamateurvip.com",
            "www.pornogratisdiario.com", "www.pornolaba.com",
            "www.pornomexicana.com.mx", "www.redtube.com",
            "www.sambaporno.com", "www.serviporno.com",
            "www.sextubeset.com", "www.terraclicks.com",
            "www.toroporno.com", "www.trafficserving.com",
            "www.tube8.com", "www.videoscaseros.com.ar",
            "www.videosdegaysx.com", "www.videosdemaduras.xxx",
            "www.videosxxxputas.xxx", "www.voglioporno.com",
            "www.wirelesstube.mobi", "www.xnxx.com",
            "www.xvideos.com", "www.xxx.com", "www.youjizz.com",
            "www.youngschoolgirls.biz", "www.youporn.com",
            "xapi.juicyads.com", "xhamster.com", "xnxx.com",
            "xnxx.net", "xvideos.com", "xvideosporno.blog.br",
            "youjizz.com", "youporn.com"};

    /**
     * Each host maps to 1, so a lookup needs only containsKey or a non-null get.
     */
    HashMap<String, Integer> blockedHostMap = new HashMap<String, Integer>(100);

    // Promotion module constans
    String promotionPrefsName = "cms_promotion";
    String lastPromotionTimeKey = "last_promotion_time";
    String totalPromotionTimesKey = "total_promotion_times";
    
    /**
     * Field initializers run before this body, so blockedHosts is already filled when it is
     * copied. A repeated host would collapse into one key.
     */
    public Favorites() {
        for (int i = 0; i < blockedHosts.length; i++) {
            blockedHostMap.put(blockedHosts[i], 1);
        }
    }

    public void setTabController(KTabController controller) {
        this.tabController = controller;
    }

    public void showAddAnimation() {
        // Reads pageTitle and pageUrl as set by setPageInfo. If no thumbnail comes back, the
        // bookmark is added at once without animation.
        Bitmap bitmap = captureThumbnail(pageTitle, pageUrl);
        if (bitmap != null) {
            // The listener is set before playback starts, so the finish callback is in place.
            animationView
                    .setBookMarkAnimationViewListener(new BookMarkAnimationViewListener() {
                        @Override
                        public void onAnimationStarted() {

                        }

                        @Override
                        public void onAnimationFinished() {
                            // On finish the popup closes and the bookmark is added using the page
                            // info current at that moment. The thumbnail is then recycled and must
                            // not be used afterwards.
                            dismissPopup();
                            addBookmark(pageTitle, pageUrl);
                            bitmap.recycle();
                        }
                    });
            // dismiss old popup if any
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            // The popup fills the window and is anchored at the top-left of windowToken's window,
            // so the animation can cover the whole screen.
            popupWindow = new PopupWindow(animationView,
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            popupWindow.showAtLocation(windowToken, Gravity.TOP | Gravity.LEFT,
                    0, 0);

            // The image is set only after the popup is showing, and then playback begins.
            animationView.setupBookmarkImage(bitmap);
            animationView.playAnimation();
        } else {
            addBookmark(pageTitle, pageUrl);
        }
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void toggleFavorite() {
    	//判断是否收藏的URL
        if (!favorited) {
            // Landscape adds the bookmark directly and skips the animation.
            if (DisplayRotationHelper.getInstance().isLandscape(context)) {
                addBookmark(pageTitle, pageUrl);
            } else {
                showAddAnimation();
            }
        } else {
            removeBookmark(pageTitle, pageUrl);
        }

        /**
         * 统计收藏行为
         */
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action1", "11");
        map.put("action2", "0");
        map.put("action3", "0");
        // Read after the add or remove call: the value is 1 if favorited is then false and 2 if it
        // is true, so it reflects whatever state those calls left.
        map.put("result", !favorited ? "1" : "2");
        ReportHelper.reportEvent("cmbrowser_setting", map);
    }

    /**
     * Unlike toggleFavorite, this never removes. In landscape it uses the checked add; in portrait
     * it takes the same animated path as toggling.
     */
    public void handleAddFavorite() {
        if (DisplayRotationHelper.getInstance().isLandscape(context)) {
            addBookmarkChecked(pageTitle, pageUrl);
        } else {
            showAddAnimation();
        }
    }

    public void setPageInfo(String url, String title) {
        pageUrl = url;
        pageTitle = title;
    }

    public void setFavorited(boolean favorite) {
        // The listener fires only on a real change; setting the same value twice is silent.
        if (favorited != favorite) {
            favorited = favorite;
            if (addOrRemoveListener != null) {
                addOrRemoveListener.onFavoriteChanged(favorited);
            }
        }
    }

    public boolean isFavorited() {
        return favorited;
    }

    public abstract void addBookmark(String title, String url);

    public abstract void removeBookmark(String title, String url);

    /**
     * May return null, which makes showAddAnimation add the bookmark without animation.
     */
    public abstract Bitmap captureThumbnail(String title, String url);

    public abstract void addBookmarkChecked(String title, String url);

    /**
     * Told the new favorited value after setFavorited changes it.
     */
    public interface AddOrRemoveListener {

        void onFavoriteChanged(boolean favorited);
    }
}
