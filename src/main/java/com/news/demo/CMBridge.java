/*
 * Provides a do-nothing bridge for the demo: every report method ignores its arguments, and the
 * constructor discards its context. getApkDownload yields null, and needCreate and
 * needShowNotification both answer false, so anything that asks them gets an empty or negative
 * answer.
 */
package com.news.demo;

import android.content.Context;

import com.news.session.IApkDownload;
import com.news.session.INewsBridge;

public class CMBridge implements INewsBridge {
    public CMBridge(Context context) {
    }

    @Override
    public void reportNewsActive(byte launchType, short channelId) {

    }

    /**
     * No download component exists here, so a caller that uses the result has to handle null.
     */
    public IApkDownload getApkDownload() {
        return null;
    }


    public void reportChannelShow(byte currentExpose, short channelId, int resID,
            int from, byte launchType, short showCount) {
    }

    @Override
    public void reportNewsShow(byte newsType, String newsID, byte cacheTime, byte launchType,
            short itemID, String sptag) {

    }

    public void reportDetailNewsTime(short type, short readTime, byte launchType,
            String newsSourceID, byte loadTimeMax, byte loadTime_steep) {
    }

    @Override
    public void reportTechData(byte type, short flag, byte nLoadTimeMax, byte nLoadTimeSteep) {
    }

    public void reportCreateIcon(short creategood, byte modeName, byte createengine) {
    }

    public void reportIconClick(byte openDefaultAppByPkgName) {
    }

    public void reportNewsCardDetail(byte type, short opid, byte nReadTimeMax,
            byte nReadTime_steep) {
    }

    public void reportNewsCardList(byte type, short code, byte serverIndex) {
    }

    public boolean needCreate() {
        return false;
    }

    public boolean needShowNotification() {
        return false;
    }

}
