/*
 * Defines three reporting hooks, for activation, a shown item and technical data, each passing
 * compact byte and short codes.
 */
package com.news.session;

public interface INewsBridge {
    public void reportNewsActive(byte launchType, short productId);

    public void reportNewsShow(byte newsType, String newsID, byte cacheTime,
                               byte channelNo, short newsNo, String sippId);

    public void reportTechData(byte netType, short channelId, byte errCode, byte errCount);
}
