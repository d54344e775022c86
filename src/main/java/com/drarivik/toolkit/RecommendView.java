/*
 * Shows a list of recommended sites with title, URL and favicon, and puts a check mark on those
 * already on the home screen. Data is loaded at most once, the first time the status becomes 1. It
 * comes from the engine's home data if present, otherwise from an asynchronous provider query
 * whose result is applied on the UI thread. Status 1 also turns item clicks on, and statuses 2 to
 * 5 turn them off. A click on an unchecked item adds it as a quick site and checks it.
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.data_manage.DataManager;
import com.drarivik.browser.data_manage.provider.recommend.RecommandUtil.RecommendItem;
import com.drarivik.browser.data_manage.provider.recommend.RecommendDataProvider.QueryCallback;
import com.drarivik.browser.home.view.AsyncImageView;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.List;

import org.chromium.base.ThreadUtils;

class RecommendView extends LinearLayout implements FragmentStatus {

    ListView listView;
    RecommendAdapter adapter;
    /**
     * Set before loading starts, so a query that returns null is never retried.
     */
    boolean loaded;

    public RecommendView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.fs, this);

        listView = (ListView) this.findViewById(R.id.v9);
        adapter = new RecommendAdapter();
        listView.setAdapter(adapter);

        loaded = false;
    }

    class RecommendAdapter extends BaseAdapter implements OnItemClickListener {
        List<RecommendItem> items;

        RecommendAdapter() {
            items = null;
        }

        /**
         * Null or empty input is ignored and the current items stay. Otherwise the list is
         * rebuilt, and each item's visible flag is reset to whether its URL is already on the home
         * screen.
         */
        void setItems(List<RecommendItem> from) {
            if (from == null || from.size() == 0) {
                return;
            }

            items = new ArrayList<RecommendItem>();
            for (RecommendItem item : from) {
                boolean installed = isInstalled(item.url);
                item.visible = installed ? true : false;

                items.add(item);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View ret = convertView;
            if (ret == null) {
                ret = LayoutInflater.from(getContext()).inflate(R.layout.fr, null);
            }

            TextView title = (TextView) ret.findViewById(R.id.zi);
            TextView url = (TextView) ret.findViewById(R.id.zj);
            AsyncImageView icon = (AsyncImageView) ret.findViewById(R.id.dt);
            View checked = ret.findViewById(R.id.bd);
            TextView checkedText = (TextView) ret.findViewById(R.id.c0);

            RecommendItem item = items.get(position);
            title.setText(item.title);
            url.setText(item.url);
            // The placeholder is set first so a recycled row shows no previous favicon while the
            // new one loads.
            icon.setImageResource(R.drawable.ik);
            icon.setImageURL(item.favicon);

            // The check mark shows for items already added; the text color is changed only in this
            // branch.
            if (item.visible) {
                checked.setVisibility(VISIBLE);
                checkedText.setTextColor(getResources().getColor(R.color.a8));
            } else {
                checked.setVisibility(GONE);
            }

            return ret;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (items != null) {
                // An already-added item just shows a toast; otherwise the item is marked only when
                // the quick site was actually added.
                RecommendItem item = items.get(position);
                if (item.visible) {
                    Toast.makeText(getContext(), R.string.qh, Toast.LENGTH_LONG).show();
                } else {
                    if (openQuickSite(item.url, item.title)) {
                        item.visible = true;
                        notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * Reports false when the engine is not available yet.
         */
        private boolean isInstalled(String url) {
            BrowserEngine engine = BrowserEngine.getInstance();
            if (engine == null) {
                return false;
            }

            return engine.containsHomeUrl(url);
        }
    }

    /**
     * Requires the view's context to be an Activity, since it is cast to one.
     */
    private boolean openQuickSite(String url, String name) {
        return QuickSiteSelfDefineView.sendSiteResult((Activity) getContext(), url, name);
    }

    private void loadRecommendations() {
        loaded = true;

        // Assumes the engine instance exists here, unlike isInstalled, which checks for null.
        List<RecommendItem> list = BrowserEngine.getInstance().getHomeData().getRecommendItems();
        if (list != null) {
            adapter.setItems(list);
        } else {
            DataManager.getInstance().getRecommendProvider().queryAndNotify(new QueryCallback() {
                @Override
                public void onResult(final List<RecommendItem> items) {
                    if (items != null) {
                        // Posting keeps the adapter change on the UI thread whatever thread the
                        // callback runs on.
                        ThreadUtils.postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setItems(items);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public Object getTag(int key) {
        if (key == 2146435074) {
            return Integer.valueOf(R.string.w_);
        }

        return super.getTag(key);
    }

    @Override
    public void onStatusChanged(int status) {
        switch (status) {
            case 1: {
                if (!loaded) {
                    loadRecommendations();
                }

                // The adapter is the click listener and is attached only while the status is 1.
                listView.setOnItemClickListener(adapter);
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5: {
                listView.setOnItemClickListener(null);
                break;
            }
            default:
                break;
        }
    }

}
