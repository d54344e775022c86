/*
 * Picks the news provider and feed list for the news screen. The private constructor stores a
 * provider type and feed types, create() builds the instance, createProvider turns the provider
 * type into a provider wired to a ResponseListener, and getFeedItems and getChannelTokens turn
 * feed types into ChannelToken lists from ChannelUtils' selected or default channel types.
 * Provider type 2 is ChannelNewsProvider and feed type 3 means per-channel feeds.
 */
package com.drarivik.pbnews;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarivik.browser.env.EnvironmentInfo;
import com.drarivik.browser.pbnews.channel.ChannelUtils;
import com.drarivik.browser.pbnews.interfaces.INewsToken;
import com.drarivik.logging.DebugLog;
import com.drarivik.pbnews.model.ChannelToken;
import com.drarivik.pbnews.model.NewsRequest;
import com.drarivik.pbnews.interfaces.INewsFactory;
import com.drarivik.pbnews.interfaces.INewsProvider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class NewsFactory implements INewsFactory {
    /**
     * Source-only marker for provider type ints: 1 selects DefaultNewsProvider, 2
     * ChannelNewsProvider.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProviderType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FeedType {
    }

    @ProviderType
    private int providerType;

    @FeedType
    private int[] feedTypes;

    /**
     * A null varargs array becomes empty, so later code can read feedTypes.length without a check.
     */
    private NewsFactory(@ProviderType int type, @FeedType int... feedTypes) {
        providerType = type;
        this.feedTypes = feedTypes == null ? new int[0] : feedTypes;
    }

    /**
     * Every branch returns provider type 2 with feed type 3, whatever the channel or debug state.
     */
    public static NewsFactory create() {
        String channel = NewsFactory.getCurrentChannel();
        if (DebugLog.debugEnabled) {
            if ("ONEWS".equals(channel)) {
                return new NewsFactory(2, 3);
            }

            return new NewsFactory(2, 3);
        }

        return new NewsFactory(2, 3);
    }

    public static int getFeedType() {
        final String channel = NewsFactory.getCurrentChannel();

        // 3, the channel feed type, when ChannelUtils accepts the current channel name, otherwise
        // 0.
        return ChannelUtils.isValidChannel(channel) ? 3 : 0;
    }

    @Nullable
    public INewsProvider createProvider(ResponseListener responseListener) {
        INewsProvider dataProvider = null;
        // Any type other than 1 or 2 leaves null, hence @Nullable.
        switch (providerType) {
            case 1:
                dataProvider = new DefaultNewsProvider(responseListener);
                break;
            case 2:
                dataProvider = new ChannelNewsProvider(responseListener);
                break;
        }

        return dataProvider;
    }

    public ArrayList<NewsRequest> getFeedItems() {
        final int[] types = feedTypes;
        ArrayList<NewsRequest> requests = new ArrayList<>(feedTypes.length);
        // Feed type 3 replaces the list with one ChannelToken per selected channel type, named via
        // ChannelUtils; other types add nothing, and a second type 3 would overwrite the first
        // one's result.
        for (@FeedType int type : types) {
            switch (type) {
                case 3:
                    List<Byte> channelTypes = ChannelUtils.getSelectedChannelTypes();
                    requests = new ArrayList<>(channelTypes.size());

                    for (byte token : channelTypes) {
                        requests.add(new ChannelToken(ChannelUtils.getChannelName(token)));
                    }
                    break;
            }
        }

        return requests;
    }

    public ArrayList<INewsToken> getChannelTokens() {
        if (feedTypes.length <= 0) {
            return new ArrayList<>(0);
        }

        // Only the first feed type counts, and it yields the default channels rather than the
        // user's selection.
        @FeedType int firstType = feedTypes[0];
        ArrayList<INewsToken> requests = new ArrayList<>();
        switch (firstType) {
            case 3:
                List<Byte> channelTypes = ChannelUtils.getDefaultChannelTypes();
                requests = new ArrayList<>(channelTypes.size());

                for (byte token : channelTypes) {
                    requests.add(new ChannelToken(ChannelUtils.getChannelName(token)));
                }
                break;
        }

        return requests;
    }

    private static String getCurrentChannel() {
        String channel = EnvironmentInfo.getCurrentChannelName();
        // With debug logging on and an empty name, the name is read once more.
        if (DebugLog.debugEnabled && TextUtils.isEmpty(channel)) {
            channel = EnvironmentInfo.getCurrentChannelName();
        }

        return channel;
    }
}
