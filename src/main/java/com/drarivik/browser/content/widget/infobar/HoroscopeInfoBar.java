/*
 * Shows a horoscope card with a sign avatar, a summary line and a row of five stars, filled
 * according to a score. Callers must call setHoroscope and updateTopCategory before the content is
 * built. createContent runs initViews and then refreshContent, which reads the sign, image URL,
 * category and score once. Any click marks the card as clicked in HoroscopeManager and reports the
 * event. A click on the card body also opens a market page, and every click dismisses the bar.
 */
package com.drarivik.browser.content.widget.infobar;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cm.astrology.horoscope.zodiac.ZodiacSign;
import com.cmcm.cmadsdk.utils.DeviceUtils;
import com.drarivik.browser.horoscope.HoroscopeManager;
import com.drarivik.browser.report.PromotionReport;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class HoroscopeInfoBar extends InfoBar implements View.OnClickListener {

    private Context context;
    private RelativeLayout container;
    private ImageView avatarImage;
    private ImageView actionButton;
    private TextView summaryText;
    private String sign = "";
    private String imageUrl = "";
    /**
     * Filled by initViews in the order the star views are looked up; refreshContent indexes into
     * it by star position.
     */
    private ArrayList<ImageView> starImages = new ArrayList<>();
    private String topCategory;
    private int topScore;
    private HoroscopeManager.KeywordMatchResult horoscope;

    /**
     * Fixed category order used by updateTopCategory's sort; a key missing from this list gets
     * index -1 and sorts last.
     */
    private static final ArrayList<String> categories = new ArrayList<String>() {
        {
            add("Overall");
            add("Health");
            add("Love");
            add("Career");
            add("Money");
        }
    };

    public HoroscopeInfoBar(InfoBarDismissedListener listener, Context context, HoroscopeManager.KeywordMatchResult horoscope) {
        super(listener, TipType.Ad);
        this.context = context;
        this.horoscope = horoscope;

        // Reports that the card was created, using the match's keyword and raw value.
        PromotionReport.reportPromotionEvent((byte) 5, (byte) 1,
                this.horoscope.getKeyword(), this.horoscope.getRaw());

    }

    @Override
    public void onClick(View v) {
        HoroscopeManager.INSTANCE.setHasClickHoroscopeCard(true);
        switch (v.getId()) {
            case R.id.mq: {
                PromotionReport.reportPromotionEvent((byte) 5, (byte) 3,
                        horoscope.getKeyword(), horoscope.getRaw());
                break;
            }
            case R.id.vw: {
                Intent intent = null;
                PromotionReport.reportPromotionEvent((byte) 5, (byte) 2,
                        horoscope.getKeyword(), horoscope.getRaw());

                intent = DeviceUtils.buildMarketIntentWithReferrer(context,
                        HoroscopeManager.INSTANCE.getPackageName(),
                        "cmb_website_banner");
                DeviceUtils.startActivitySafely(context, intent);
                break;
            }
        }
        // Runs after either branch, so each click ends the card.
        dismiss();
    }

    @Override
    protected View createContent(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.ct, null);

        initViews(content);
        refreshContent();

        return content;
    }

    private void initViews(View content) {
        container = (RelativeLayout)content.findViewById(R.id.vw);
        container.setOnClickListener(this);

        avatarImage = (ImageView)content.findViewById(R.id.mu);

        actionButton = (ImageView)content.findViewById(R.id.mq);
        actionButton.setOnClickListener(this);

        summaryText = (TextView)content.findViewById(R.id.ms);

        starImages.add((ImageView)content.findViewById(R.id.yb));
        starImages.add((ImageView)content.findViewById(R.id.yc));
        starImages.add((ImageView)content.findViewById(R.id.yd));
        starImages.add((ImageView)content.findViewById(R.id.ye));
        starImages.add((ImageView)content.findViewById(R.id.yf));

        // Every star starts with the same drawable; refreshContent then switches the first
        // topScore of them to another drawable.
        for (ImageView image : starImages) {
            image.setImageResource(R.drawable.lq);
        }
    }

    public void setHoroscope(ZodiacSign sign) {
        this.sign = sign.getDisplayName();
        this.imageUrl = sign.getIconUrl();
    }

    /**
     * Picks the entry whose key comes latest in the categories list, not the one with the highest
     * score. Entries are sorted by descending category index and copied into a LinkedHashMap,
     * which keeps that order. For example, {Overall=3, Love=4, Money=2} sorts to Money, Love,
     * Overall, so topCategory is Money and topScore is 2. An empty map makes keys.get(0) throw
     * IndexOutOfBoundsException.
     */
    public void updateTopCategory(LinkedHashMap<String, Integer> scores) {
        List<Entry<String, Integer>> list = new ArrayList<Entry<String, Integer>>(scores.entrySet());
        Collections.sort(list, new Comparator() {
            public int compare(Object first, Object second) {
                return compareEntries((Entry<String, Integer>) first, (Entry<String, Integer>) second);
            }

            public int compareEntries(Entry<String, Integer> first, Entry<String, Integer> second) {
                return (categories.indexOf(first.getKey()) > categories.indexOf(second.getKey())) ? -1 : 1;
            }
        });

        Map<String, Integer> result = new LinkedHashMap<String, Integer>();
        for (Entry<String, Integer> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        List<String> keys = new ArrayList<String>(result.keySet());
        List<Integer> values = new ArrayList<Integer>(result.values());
        topCategory = keys.get(0);
        topScore = values.get(0);
    }

    private void refreshContent() {
        // Fills the summary from the sign's display name and the top category; sign is still empty
        // if setHoroscope was never called.
        String text = String.format(context.getString(R.string.e_), sign, topCategory);
        summaryText.setText(text);

        // topScore counts filled stars from the left. Only five star views exist, so the score
        // must be 0 to 5; a larger score makes starImages.get throw.
        for (int i = 0; i < topScore; ++i) {
            starImages.get(i).setImageResource(R.drawable.lr);
        }

        // The same drawable serves as placeholder and error image, so a bad or empty URL still
        // shows an avatar.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.he)
                .error(R.drawable.he);

        Glide
                .with(context)
                .load(imageUrl)
                .apply(options)
                .into(avatarImage);
    }

    @Override
    protected Level getLevel() {
        return Level.CUSTOM;
    }

    @Override
    protected Integer getIconRes() {
        return null;
    }

    @Override
    protected int getCustomBackgroundRes() {
        return R.color.i4;
    }

    @Override
    public int getShowCount() {
        // Integer.MAX_VALUE puts this bar ahead of bars with lower show counts in the container's
        // queue.
        return Integer.MAX_VALUE;
    }

    @Override
    protected boolean hasCloseButton() {
        return false;
    }
}
