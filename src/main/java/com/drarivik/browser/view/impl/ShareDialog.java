/*
 * Builds a dialog with two grids of share targets and sizes its window to fit them. The
 * constructor runs populateTargets, which merges the caller's target list with items resolved from
 * the share intent and removes hidden ones, and then layoutGrids, which makes one adapter per list
 * and sets the window height from the measured grid rows. A tap on either grid runs launchTarget
 * on a new thread and closes the dialog. That thread either starts the matching activity with the
 * shared intent, downloading an image first when imageShare is set, or opens a URL built from the
 * item's extra prefix and shareText. A plain View attached to the root closes the dialog when the
 * orientation differs from the one seen at construction.
 */
package com.drarivik.browser.view.impl;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.drarivik.browser.report.MenuReport;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Dialog {

    private Intent shareIntent = null;

    /**
     * The caller's list, shown in the top grid. populateTargets fills in titles from matching
     * resolved items and removes entries that are neither visible nor selected.
     */
    private List<ShareItem> shareTargets;

    /**
     * Items that ShareItemLoader resolves from shareIntent, shown in the bottom grid. It stays
     * null if the loader throws.
     */
    private List<ShareItem> resolvedTargets;
    private String shareText;
    private GridView topGrid;
    private GridView bottomGrid;
    /**
     * When 1, launchTarget reports the chosen app through MenuReport. A click resets it to 0.
     */
    private int sourceType = 0;
    private int orientation;

    private final boolean imageShare;

    /**
     * Both grids share this listener. The item comes from the clicked grid's own adapter, so the
     * same position maps to different lists in the two grids.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ShareItem shareItem = (ShareItem) parent.getAdapter().getItem(position);
            launchTarget(shareItem);
            ShareDialog.this.dismiss();
            // Resetting here does not affect the launch in progress, because launchTarget has
            // already copied sourceType into a final local.
            sourceType = 0;
        }
    };

    public ShareDialog(Context context, Intent shareIntent, List<ShareItem> shareTagerts,
            String shareText, int sourceType, boolean imageShare) {
        super(context, R.style.bk);
        setContentView(R.layout.gr);
        this.sourceType = sourceType;
        this.imageShare = imageShare;

        this.shareIntent = shareIntent;
        this.shareText = shareText;
        orientation = context.getResources().getConfiguration().orientation;
        // Close the dialog when the screen orientation changes
        View orientationWatcher = new View(getContext()) {
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                // The window width and height were computed once from the screen size at
                // construction, so the dialog is closed rather than left sized for the old
                // orientation.
                if (newConfig.orientation != orientation) {
                    ShareDialog.this.dismiss();
                }
            }
        };
        // The watcher gets onConfigurationChanged only while attached, so it is added to the
        // dialog's root view.
        ViewGroup viewRoot = (ViewGroup) this.findViewById(R.id.xu);
        viewRoot.addView(orientationWatcher);

        // The targets must be filled and filtered before layoutGrids, because that method builds
        // its adapters from shareTargets and resolvedTargets.
        populateTargets(shareTagerts);
        layoutGrids();
    }

    void populateTargets(List<ShareItem> targets) {
        shareTargets = targets;
        try {
            resolvedTargets = ShareItemLoader.buildShareItems(getContext(),
                    shareIntent, 0);
        } catch (Exception e) {
            DebugLog.log("InitShareData", e.toString());
            resolvedTargets = null;
        }

        List<ShareItem> invisibleItems = new ArrayList<ShareItem>();

        if (resolvedTargets != null) {
            for (ShareItem shareTarget : shareTargets) {
                for (ShareItem resolvedShareTarget : resolvedTargets) {
                    // Matching is by substring, and the first resolved item whose title contains
                    // the target's title wins. Its title, url and selected flag then replace the
                    // target's.
                    if (resolvedShareTarget.title.contains(shareTarget.title)) {
                        shareTarget.title = resolvedShareTarget.title;
                        shareTarget.url = resolvedShareTarget.url;
                        shareTarget.selected = resolvedShareTarget.selected;
                        break;
                    }
                }

                // Hiding is checked only when resolving worked. If resolvedTargets is null, every
                // target stays.
                if (!shareTarget.visible && !shareTarget.selected) {
                    invisibleItems.add(shareTarget);
                }
            }
        }

        // Removal waits until the loop ends, because removing from shareTargets while iterating it
        // with for-each would throw ConcurrentModificationException.
        for (ShareItem item : invisibleItems) {
            shareTargets.remove(item);
        }

        sortByOrder(shareTargets);

        if (resolvedTargets != null) {
            sortByOrder(resolvedTargets);
        }
    }

    void sortByOrder(List<ShareItem> items) {
        // Makes repeated passes over adjacent pairs and calls swap on the front item whenever its
        // duration is larger than the next item's.
        for (int j = 0; j < items.size(); ++j) {
            for (int i = j + 1; i < items.size(); ++i) {
                ShareItem front = items.get(i - 1);
                ShareItem back = items.get(i);
                if (front.duration > back.duration) {
                    front.swap(back);
                }
            }
        }
    }

    /**
     * The window height is the decor view's own height plus the row heights of both grids, capped
     * below the screen height. The width is the full screen width.
     */
    void layoutGrids() {
        topGrid = (GridView) findViewById(R.id.qw);
        bottomGrid = (GridView) findViewById(R.id.tf);

        bottomGrid.setOnItemClickListener(itemClickListener);
        topGrid.setOnItemClickListener(itemClickListener);

        float density = getContext().getResources().getDisplayMetrics().density;
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        int height = 0;
        int width = screenWidth;

        // Measuring with 0 for both specs means UNSPECIFIED, so the decor view reports its natural
        // height before the grids are added in.
        getWindow().getDecorView().measure(0, 0);

        height += getWindow().getDecorView().getMeasuredHeight();
        ShareAdapter topAdapter = new ShareAdapter(getContext(), shareTargets, R.layout.gt);
        topGrid.setAdapter(topAdapter);
        height += measureAndSetGridHeight(topGrid, width, screenHeight);

        ShareAdapter bottomAdapter = new ShareAdapter(getContext(), resolvedTargets, R.layout.gs);
        bottomGrid.setAdapter(bottomAdapter);
        height += measureAndSetGridHeight(bottomGrid, width, screenHeight);

        // The cap leaves 140 density-independent pixels free. On a 1920-pixel screen at density
        // 2.0 it is 1920 − 280 = 1640, so a summed height of 1800 becomes 1640.
        if (height > (int) (screenHeight - 140 * density + 0.5)) {
            height = (int) (screenHeight - 140 * density + 0.5);
        }

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.gravity = Gravity.CENTER;
        lp.width = width;
        lp.height = height;
        getWindow().setAttributes(lp);

    }

    /**
     * Measuring with the exact screen width lets the GridView work out its column count, which
     * computeGridHeight reads. The grid's layout height is then set to the summed row heights.
     */
    private int measureAndSetGridHeight(GridView g, int w, int h) {
        int wSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
        int hSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
        g.measure(wSpec, hSpec);

        int height;

        ViewGroup.LayoutParams params = g.getLayoutParams();
        height = computeGridHeight(g);
        params.height = height;
        g.setLayoutParams(params);
        return height;
    }

    /**
     * Inflates every item fresh and adds up the tallest item of each row. With 7 items and 4
     * columns there are rows 0–3 and 4–6, so the result is the tallest of the first four plus the
     * tallest of the last three.
     */
    private int computeGridHeight(GridView g) {
        int totalHeight = 0;

        ListAdapter adapter = g.getAdapter();
        int columnCount = g.getNumColumns();

        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i += columnCount) {
                int rowItemsHeight = 0;
                for (int j = i; j < adapter.getCount() && j < i + columnCount; j++) {
                    View listItem = adapter.getView(j, null, g);
                    listItem.measure(0, 0);
                    if (rowItemsHeight < listItem.getMeasuredHeight()) {
                        rowItemsHeight = listItem.getMeasuredHeight();
                    }
                }

                totalHeight += rowItemsHeight;
            }
        }

        return totalHeight;
    }

    /**
     * Only the non-image path calls this. A title containing the fixed substring switches the
     * intent type to text/plain.
     */
    private void adjustIntentType(String title) {
        if (title.contains("facebook")) {
            shareIntent.setType("text/plain");
        }
    }

    private void launchTarget(final ShareItem item) {
        // The copy is taken before the thread starts, so the listener's reset of sourceType to 0
        // cannot change what the thread reports.
        final int launchSourceType = sourceType;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (launchSourceType == 1) {
                    MenuReport.setShareApp(item.title);
                    MenuReport.reportMenuIfSet(32);
                }

                // For one fixed summary with one fixed shareText, the text is swapped for another
                // fixed link before sharing, and the field and the intent's EXTRA_TEXT are both
                // updated.
                if (item.summary.equals("Facebook")
                        && "https://play.google.com/store/apps/details?id=com.telbenex.cc&referrer=utm_source%3Dcmb_homepage_share"
                        .equals(shareText)) {
                    shareText = "http://share.example/upload/share/rdcfb3.htm";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                }
                // Selected items were resolved from the intent and launch an activity directly.
                // The others are opened as a URL in the browser.
                if (item.selected) {
                    if (imageShare) {
                        shareIntent.removeExtra(Intent.EXTRA_TEXT);
                        shareIntent.setType("image/*");
                        try {
                            // In image mode shareText is used as an image URL. The bitmap is
                            // downloaded and decoded, and the stream is closed in finally even if
                            // decoding throws.
                            URL url = new URL(shareText);
                            URLConnection conn = url.openConnection();
                            InputStream is = conn.getInputStream();
                            Bitmap bmp;
                            try {
                                bmp = BitmapFactory.decodeStream(is);
                            } finally {
                                is.close();
                            }

                            // MediaStore.Images.Media.insertImage returns the new image's content
                            // URI as a string, which becomes the intent's EXTRA_STREAM.
                            String inserImageUrl = MediaStore.Images.Media.insertImage(
                                    getContext().getContentResolver(), bmp, "", null);
                            Uri imageUri = Uri.parse(inserImageUrl);

                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        adjustIntentType(item.title);
                    }
                    // item.title is used as the package name and item.url as the class name, which
                    // is why populateTargets copies both from the matching resolved item.
                    shareIntent.setComponent(new ComponentName(item.title, item.url));
                    try {
                        getContext().startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (item.extra != null) {
                        // item.extra acts as a URL prefix with shareText appended. Items without
                        // an extra do nothing when tapped.
                        String url = item.extra + shareText;
                        BrowserUtils.openUrl(getContext(), url, "_load_url_from_kbrowser_");
                    }

                }
            }
        }).start();
    }
}
