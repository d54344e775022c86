/*
 * Feeds the address-bar suggestion list. History items flagged 4 or 5 go to pinnedItems and are
 * drawn together as one flow-layout row at position 0. An optional horoscope card can take
 * position 1, and the remaining positions map first to homeCards and then to the other history
 * items. getItemViewType picks the row kind for a position, getItem maps it to data, and getView
 * builds the row; sourceType 6 switches every row to a compact title-and-icon layout. State
 * changes call notifyDataSetChanged so the list redraws.
 */
package com.drarivik.browser.view.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.browser.content.widget.util.UrlUtils;
import com.drarivik.browser.home.data.RecommendItem;
import com.drarivik.browser.home.view.AsyncImageView;
import com.drarivik.browser.horoscope.HoroscopeBestMatchCard;
import com.drarivik.browser.horoscope.HoroscopeMatchResult;
import com.drarivik.browser.horoscope.HoroscopeManager;
import com.drarivik.browser.horoscope.HoroscopeManager.KeywordMatchResult;
import com.drarivik.browser.model.impl.HistoryItem;
import com.drarivik.browser.style.PopupAddressBarStyle;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.view.FlowLayout;
import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class UrlSuggestionAdapter extends BaseAdapter {

    /**
     * Ordinary suggestions, one row each, placed after any home cards.
     */
    private Vector<HistoryItem> items = new Vector<HistoryItem>();
    /**
     * All items flagged 4 or 5; together they fill the single row at position 0.
     */
    private Vector<HistoryItem> pinnedItems = new Vector<HistoryItem>();
    /**
     * Rows placed before the ordinary items, drawn with cover and banner images; they count toward
     * getCount.
     */
    private List<RecommendItem> homeCards = new ArrayList<RecommendItem>();
    /**
     * Passed to the horoscope card when its view is first inflated.
     */
    private KeywordMatchResult keywordMatch;
    /**
     * Adds a row at position 1, but getCount counts it only when the pinned row exists.
     */
    private boolean horoscopeVisible = false;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Constructor input with everything up to and including "://" removed; used to bold matches in
     * URLs and titles.
     */
    private String keyword;
    /**
     * The value 6 gives every row view type 2; -1 changes the icon for flags 2 and 3.
     */
    private int sourceType;

    private View.OnClickListener itemClickListener;

    private boolean nightMode;

    /**
     * Splits the incoming items by flag and keeps the order within each group; a null or empty
     * vector leaves both groups empty.
     */
    public UrlSuggestionAdapter(Context ctx, Vector<HistoryItem> items, String value,
            int sourceType) {
        context = ctx;
        inflater = LayoutInflater.from(context);
        if (items != null && items.size() > 0) {
            for (HistoryItem item : items) {
                if (item.getFlag() == 4 || item.getFlag() == 5) {
                    pinnedItems.add(item);
                } else {
                    this.items.add(item);
                }
            }
        }
        if (value != null) {
            int index = value.indexOf("://");
            if (index >= 0) {
                value = value.substring(index + 3);
            }
        }
        this.keyword = value;
        this.sourceType = sourceType;
    }

    /**
     * 是否使用夜间模式样式
     * @param nightMode
     */
    public void setNightMode(boolean nightMode){
        this.nightMode = nightMode;
    }

    /**
     * Matches the four values 0 to 3 returned by getItemViewType, so ListView hands back recycled
     * views only to rows of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * The order of checks matters: sourceType 6 overrides everything, even the pinned row.
     * Example: with pinned items and the card showing, positions 0, 1 and 2 give types 0, 3 and 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (sourceType == 6) {
            return 2;
        } else if (pinnedItems != null && pinnedItems.size() > 0 && position == 0) {
            return 0;
        } else if (horoscopeVisible && position == 1) {
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * Views looked up once for a full suggestion row; type 2 rows fill only icon and title.
     */
    private class SuggestionViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
        AsyncImageView thumbnail;
        View divider;
        AsyncImageView banner;
        TextView footer;
    };

    /**
     * Acts only when the state actually changes, so keywordMatch is replaced and the shown count
     * is incremented once per switch to visible, not on repeated calls.
     */
    public void setHoroscopeVisible(boolean show, KeywordMatchResult keywordMatch) {
        if (horoscopeVisible != show) {
            this.keywordMatch = keywordMatch;
            horoscopeVisible = show;
            if (horoscopeVisible) {
                HoroscopeManager.incrementSearchKeywordMatchCardShowCount();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Uses the same flag split as the constructor; a null item adds nothing but still triggers a
     * redraw.
     */
    public void addItem(HistoryItem item) {
        if (item != null) {
            if ((item.getFlag() == 4 || item.getFlag() == 5) && pinnedItems != null) {
                pinnedItems.add(item);
            } else {
                if (items != null) {
                    items.add(item);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Drops the flag 5 pinned items, keeps the flag 4 ones and hides the horoscope card. With no
     * pinned items it returns early and leaves horoscopeVisible unchanged.
     */
    public void removeTransientItems() {
        if (pinnedItems == null || pinnedItems.size() == 0) {
            return;
        }

        // Items are collected first and removed after the loop, because removing from the Vector
        // while its fail-fast iterator runs would throw ConcurrentModificationException.
        List<HistoryItem> removeItems = new ArrayList<HistoryItem>();
        for (HistoryItem item : pinnedItems) {
            if (item == null) {
                continue;
            }

            if (item.getFlag() == 5) {
                removeItems.add(item);
            }
        }

        pinnedItems.removeAll(removeItems);
        horoscopeVisible = false;
        notifyDataSetChanged();
    }

    /**
     * Example: 3 pinned items, a visible card, 2 home cards and 5 items give 1 + 1 + 2 + 5 = 9.
     */
    @Override
    public int getCount() {
        int ret = 0;
        if (pinnedItems != null && (pinnedItems.size() > 0)) {
            ret++;
        }
        if (horoscopeVisible && (ret > 0)) {
            ret++;
        }
        if (homeCards != null) {
            ret += homeCards.size();
        }
        if (items != null) {
            ret += items.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        switch (getItemViewType(position)) {
            case 0:
                // Returns the whole pinned vector, not one item, because the pinned items share a
                // single row.
                return pinnedItems;
            case 1:
                // Subtracts the pinned row and, if it is shown, the card row; with both, position
                // 2 maps to index 0.
                int index = position;
                if (pinnedItems != null && pinnedItems.size() > 0) {
                    index--;
                    if (horoscopeVisible) {
                        index--;
                    }
                }
                // 一个卡片都没有且建议urls中的index为真实的index
                if (homeCards.size() == 0 && items.size() > index && index >= 0) {
                    return items.get(index);
                } else {
                    // With cards present, indices below homeCards.size() pick a card and the rest
                    // shift into items: with 2 cards, index 3 gives items[1].
                    if (index < homeCards.size() && index >= 0) {
                        return homeCards.get(index);
                    }
                    int listIndex = index - homeCards.size();
                    if (listIndex < items.size() && listIndex >= 0) {
                        return items.get(listIndex);
                    }
                }
                // no match: falls through to the next cases
            case 2:
                // Type 2 rows index items directly, because sourceType 6 gives every row type 2
                // and no pinned or card offset applies.
                if (position < items.size() && position >= 0) {
                    return items.get(position);
                }
                // no match: falls through to the next case
            case 3:
                // Returns the visibility flag boxed as a Boolean rather than a data item; the card
                // row builds its own content.
                return horoscopeVisible;
            default:
                return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds the row for the position's view type: a flow of pinned chips (0), a compact title row
     * (2), the horoscope card (3), or the full row for a home card or history item (1).
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        // Converts the dp sizes used below into pixels.
        float density = context.getResources().getDisplayMetrics().density;
        // 256 selects the night resources from PopupAddressBarStyle and 0 the default ones, for
        // every lookup in this method.
        int style = nightMode ? 256 : 0;

        /**
         * 历史书签左侧选中框的颜色和内容背景
         */
        int histroyShortcutTextColor = context.getResources().getColor(PopupAddressBarStyle.
                getResource(style, 0));
        // A drawable resource id for the chip background, not a color.
        int histroyShortcutBg = PopupAddressBarStyle.getResource(style, 21);

        // The pinned row is cleared and refilled on every call, so a recycled view never shows
        // chips from an earlier bind.
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.bt, null);
            } else {
                view = convertView;
            }
            // 10 by 15 dp, rounded down after scaling; density 2.0 gives 20 and 30 px.
            view.setPadding((int) (10 * density), (int) (15 * density), (int) (10 * density),
                    (int) (15 * density));
            ((FlowLayout) view).removeAllViews();
            ((FlowLayout) view).setMaxLines(2);
            if (pinnedItems != null && pinnedItems.size() > 0) {
                for (HistoryItem item : pinnedItems) {
                    // Each chip is inflated fresh on every bind.
                    View child = LayoutInflater.from(context).inflate(R.layout.ah, null);
                    child.setBackgroundResource(histroyShortcutBg);
                    View leftDivider = child.findViewById(R.id.f3);
                    leftDivider.setVisibility(View.GONE);
                    TextView text = (TextView) child.findViewById(R.id.f4);
                    text.setTextColor(histroyShortcutTextColor);
                    text.setText(item.getTitle());
                    // The tag lets the shared click listener read the tapped HistoryItem from the
                    // chip view.
                    child.setTag(item);
                    // Chips are rebuilt on each call, so a listener set later takes effect from
                    // the next redraw.
                    if (itemClickListener != null) {
                        child.setOnClickListener(itemClickListener);
                    }
                    ((FlowLayout) view).addView(child, new FlowLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }

        } else {
            // The item is fetched once; which type it is cast to depends on the view type.
            final Object obj = getItem(position);
            SuggestionViewHolder holder = null;
            if (getItemViewType(position) == 2) {
                // A fresh holder is used only locally. The row's tag is the HistoryItem itself, so
                // its views are looked up again on every bind.
                holder = new SuggestionViewHolder();
                view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.g1, null);
                }
                holder.icon = (ImageView) view.findViewById(R.id.wo);
                holder.title = (TextView) view.findViewById(R.id.ws);
                HistoryItem item = (HistoryItem) obj;
                holder.title.setText(item.getTitle());
                holder.title.setTextColor(context.getResources().getColor(
                        PopupAddressBarStyle.getResource(style, 31)));
                // Items without a URL get style resource 17; items with a URL but no bitmap get
                // resource 16.
                if (item.getUrl() == null) {
                    holder.icon.setImageResource(PopupAddressBarStyle.getResource(style, 17));
                } else {
                    Bitmap bm = item.getIcon();
                    if (bm != null) {
                        holder.icon.setImageBitmap(bm);
                    } else {
                        holder.icon.setImageResource(PopupAddressBarStyle.getResource(style, 16));
                    }
                }
                view.setTag(item);
            } else if (getItemViewType(position) == 3) {
                // The card's content is set only when its view is first inflated; a recycled card
                // view keeps its earlier match and listener.
                view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.c8, null);
                    // If the manager has no next match, the flag is cleared and the list redraws,
                    // which drops the card row.
                    HoroscopeMatchResult match = HoroscopeManager.nextSearchBestMatchCard();
                    if (match != null) {
                        ((HoroscopeBestMatchCard) view).setResult(
                                match,
                                keywordMatch
                        );
                        ((HoroscopeBestMatchCard) view).setOnDismissListener(new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                // Dismissing the card clears the flag, so getCount and
                                // getItemViewType stop reserving position 1 after the redraw.
                                horoscopeVisible = false;
                                notifyDataSetChanged();
                                return Unit.INSTANCE;
                            }
                        });
                    } else {
                        horoscopeVisible = false;
                        notifyDataSetChanged();
                    }
                }
            } else {
                view = convertView;
                if (view == null) {
                    holder = new SuggestionViewHolder();
                    // Failures while inflating or finding views are logged here rather than
                    // thrown.
                    try {
                        view = inflater.inflate(R.layout.h4, null);
                        holder.icon = (ImageView) view.findViewById(R.id.a);
                        holder.title = (TextView) view.findViewById(R.id.b);
                        holder.subtitle = (TextView) view.findViewById(R.id.c);
                        holder.thumbnail = (AsyncImageView) view.findViewById(R.id.f);
                        holder.divider = view.findViewById(R.id.zn);
                        holder.banner = (AsyncImageView) view.findViewById(R.id.zl);
                        holder.footer = (TextView) view.findViewById(R.id.zm);
                        view.setTag(holder);
                    } catch (Exception e) {
                        DebugLog.log("UrlSuggestionGetView", e.toString());
                    }
                } else {
                    // The tag is a SuggestionViewHolder because getViewTypeCount keeps recycled
                    // views within the same view type.
                    holder = (SuggestionViewHolder) view.getTag();
                }

                // Home card row: thumbnail, title, summary, divider, footer and banner.
                if (obj instanceof RecommendItem) {
                    RecommendItem item = (RecommendItem) obj;
                    String title = item.getTitle();
                    int covertResource = 0;
                    int bannerResource = 0;

                    // Picks fallback cover and banner drawables by type; other types leave both at
                    // 0.
                    switch (item.getType()) {
                        case Movie:
                            covertResource = R.drawable.i_;
                            bannerResource = R.drawable.rz;
                            break;
                        case Novel:
                            covertResource = R.drawable.ia;
                            bannerResource = R.drawable.s0;
                            break;
                        default:
                            break;
                    }

                    // Every visibility is set explicitly because the view may be recycled from a
                    // history row that hid the thumbnail and divider.
                    holder.icon.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(item.getCoverUrl())) {
                        holder.thumbnail.setImageResource(covertResource);
                    } else {
                        holder.thumbnail.setImageURL(item.getCoverUrl());
                    }
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    holder.title.setVisibility(View.VISIBLE);
                    holder.subtitle.setVisibility(View.VISIBLE);

                    // title text
                    holder.title.setTextColor(context.getResources().getColorStateList(
                            R.color.en));
                    holder.title.setText(title);

                    if (TextUtils.isEmpty(item.getSummary())) {
                        // Empty text clears whatever a recycled row showed before.
                        holder.subtitle.setText("");
                    } else {
                        holder.subtitle.setText(item.getSummary());
                    }

                    holder.divider.setVisibility(View.VISIBLE);

                    // footer
                    if (TextUtils.isEmpty(item.getFooter())) {
                        holder.footer.setText("");
                    } else {
                        holder.footer.setText(item.getFooter());
                    }

                    if (TextUtils.isEmpty(item.getBannerUrl())) {
                        holder.banner.setImageResource(bannerResource);
                    } else {
                        holder.banner.setImageURL(item.getBannerUrl());
                    }

                    // density is truncated to int before multiplying, so density 1.5 gives 10 px
                    // here.
                    view.setPadding((int) density * 10, 0, (int) density * 10, 0);

                } else {
                    view.setPadding((int) density * 10, 0, (int) density * 10, 0);

                    // Hides the views used only by home card rows, since the holder may come from
                    // one.
                    holder.thumbnail.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.GONE);

                    holder.title.setTextColor(context.getResources().getColorStateList(
                            R.color.eo));
                    HistoryItem item = (HistoryItem) obj;
                    // Highlighting runs only for a non-blank keyword; otherwise the title and raw
                    // URL are shown as they are.
                    if (keyword != null && keyword.trim().length() > 0) {
                        // Bolds the first case-insensitive hit of the keyword in the simplified
                        // URL. Example: keyword "Ab" and URL "xab.com" give index 1 and a span
                        // over characters 1 to 3.
                        if (item.getMatchType() == 2) {
                            String url = UrlUtils.simplifyUrl(item.getUrl());
                            // A null URL becomes "", which gets no span since indexOf then returns
                            // -1 for any non-empty keyword.
                            if (url == null) {
                                BrowserLog.warn("", "url is empty!");
                                url = "";
                            }

                            SpannableString str = new SpannableString(url);
                            String uri = url.toLowerCase();
                            int index = uri.indexOf(keyword.toLowerCase());
                            // The length check keeps the span end inside the string.
                            if (index >= 0 && (url.length() >= (keyword.length() + index))) {
                                str.setSpan(new TextAppearanceSpan(null, Typeface.BOLD,
                                        (int) (12 * density), context.getResources().getColorStateList(R.color.en), null), index, index + keyword.length(),
                                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                            holder.subtitle.setText(str);
                            holder.title.setText(item.getTitle());
                        } else if (item.getMatchType() == 1) {
                            String url = UrlUtils.simplifyUrl(item.getUrl());
                            if (url == null) {
                                BrowserLog.warn("", "url is empty!");
                                url = "";
                            }

                            SpannableString str = new SpannableString(url);
                            String originStr = item.getHost();
                            int index = 0;
                            if (originStr != null && originStr.length() != 0) {
                                String uri = url.toLowerCase();
                                originStr = originStr.toLowerCase();
                                index = uri.indexOf(originStr);
                            } else {
                                String uri = url.toLowerCase();
                                index = uri.indexOf(keyword.toLowerCase());
                            }
                            if (index >= 0 && (url.length() >= (keyword.length() + index))) {
                                str.setSpan(new TextAppearanceSpan(null, Typeface.BOLD,
                                        (int) (12 * density), context.getResources().getColorStateList(R.color.en), null), index, index + keyword.length(),
                                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                            holder.subtitle.setText(str);
                            holder.title.setText(item.getTitle());

                        } else if (item.getMatchType() == 3) {
                            String title = item.getTitle();

                            SpannableString str = new SpannableString(title);
                            String uri = title.toLowerCase();
                            int index = uri.indexOf(keyword.toLowerCase());
                            if (index >= 0 && (title.length() >= (keyword.length() + index))) {
                                str.setSpan(new TextAppearanceSpan(null, Typeface.BOLD,
                                        (int) (15 * density), context.getResources().getColorStateList(R.color.en), null), index, index + keyword.length(),
                                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                            holder.subtitle.setText(item.getUrl());
                            holder.title.setText(str);
                        } else {
                            holder.subtitle.setText(item.getUrl());
                            holder.title.setText(item.getTitle());
                        }
                    } else {
                        holder.subtitle.setText(item.getUrl());
                        holder.title.setText(item.getTitle());
                    }

                    // Both views are made visible again because the branch for flags 4 and 5 below
                    // hides the subtitle, and recycled rows would otherwise stay hidden.
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.subtitle.setVisibility(View.VISIBLE);

                    /**
                     * 自动补全url和自动补全搜索内容的左侧图标
                     */
                    int autostyle = nightMode ? 256 : 0;

                    // Flags 0 and 1 use the item bitmap, or resource 16 as fallback. Flags 2 and 3
                    // behave the same except that sourceType -1 forces resource 18 or 19. Flags 4
                    // and 5 get resource 17 with no subtitle, and any other flag keeps whatever
                    // icon a recycled view had.
                    int type = item.getFlag();
                    if (type == 0) {
                        if (item.getIcon() != null) {
                            holder.icon.setImageBitmap(item.getIcon());
                        } else {
                            holder.icon.setImageResource(PopupAddressBarStyle.getResource(
                                    autostyle, 16));
                        }

                    } else if (type == 2) {
                        if (sourceType == -1) {
                            holder.icon.setImageResource(PopupAddressBarStyle.getResource(
                                    autostyle, 18));
                        } else if (item.getIcon() != null) {
                            holder.icon.setImageBitmap(item.getIcon());
                        } else {
                            holder.icon.setImageResource(PopupAddressBarStyle.getResource(
                                    autostyle, 16));
                        }

                    } else if (type == 3) {
                        if (sourceType == -1) {
                            holder.icon.setImageResource(PopupAddressBarStyle.getResource(
                                    autostyle, 19));
                        } else if (item.getIcon() != null) {
                            holder.icon.setImageBitmap(item.getIcon());
                        } else {
                            holder.icon.setImageResource(PopupAddressBarStyle.getResource(
                                    autostyle, 16));
                        }
                    } else if (type == 1) {
                        if (item.getIcon() != null) {
                            holder.icon.setImageBitmap(item.getIcon());
                        } else {
                            holder.icon.setImageResource(PopupAddressBarStyle.getResource(
                                    autostyle, 16));
                        }

                    } else if (type == 4
                            || type == 5) {
                        holder.icon.setImageResource(PopupAddressBarStyle.getResource(
                                autostyle, 17));
                        holder.subtitle.setVisibility(View.GONE);
                    }


                    // This plain color replaces the color state list set earlier for the title, so
                    // only the style color shows.
                    int titleTextcolor = context.getResources().getColor(
                            PopupAddressBarStyle.getResource(autostyle, 29));
                    holder.title.setTextColor(titleTextcolor);

                    int textcolor = context.getResources().getColor(
                            PopupAddressBarStyle.getResource(autostyle, 30));
                    holder.subtitle.setTextColor(textcolor);
                }
            }
        }
        return view;
    }

    /**
     * The pinned row and the horoscope card cannot be selected as whole rows; chips take their own
     * clicks through itemClickListener.
     */
    @Override
    public boolean isEnabled(int position) {
        int itemType = getItemViewType(position);
        if (itemType == 0 || itemType == 3) {
            return false;
        }

        return true;
    }

    /**
     * In getView, only the pinned chips receive this listener.
     */
    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }
}
