/*
 * Promotes an extension announced by a GCM push stored in CommonPrefs by opening
 * ExtGcmPromoteActivity. isAvailable reads the newest push string and rejects it when it is empty
 * or when its second field is among the push ids already shown. Otherwise it stores the string in
 * pushId. getData and onPromote split that stored string with PushPartUtils. They therefore need
 * an instance whose isAvailable returned true; otherwise they work on a null pushId.
 */
package com.drarivik.browser.promote.scene;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.push.PushPartUtils;
import com.drarivik.browser.screen.ExtGcmPromoteActivity;
import com.drarivik.browser.utils.CommonPrefs;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 场景：GCM推广
 */

public class GcmPromoteScene extends PromoteScene {
    // 用于启动推广界面的推送消息
    String pushId;

    public GcmPromoteScene() {
        super(1);
    }

    @Override
    public boolean isAvailable() {
        String newArrivedPushId = CommonPrefs.getInstance(KApplication.getInstance())
                .getNewGcmInfo();
        if (TextUtils.isEmpty(newArrivedPushId)) {
            return false;
        }
        List<String> shownPromotedAppIds = CommonPrefs.getInstance(KApplication.getInstance())
                .getExtGcmPushIds();
        if (shownPromotedAppIds != null && shownPromotedAppIds.size() > 0) {
            // Compares each shown id with the second field of the new push; a null or empty list
            // means nothing was shown yet.
            for (String id : shownPromotedAppIds) {
                // 如果推广过，返回false
                if (id.equals(PushPartUtils.getSecondField(newArrivedPushId))) {
                    return false;
                }
            }
        }
        // Set only on success; a false result leaves the earlier value in place.
        this.pushId = newArrivedPushId;
        return true;
    }

    @Override
    public Map<String, String> getData() {
        Map<String, String> data = new com.cmcm.support.collection.SimpleMap<String, String>();
        data.put("ext_id", PushPartUtils.getFirstField(pushId));
        data.put("push_id", PushPartUtils.getSecondField(pushId));
        data.put("push_url", PushPartUtils.getRemainingFields(pushId));
        return data;
    }

    @Override
    public void onPromote(Context context) {
        if (context != null) {
            // Passes the same three values as getData, under extra_-prefixed keys.
            Intent intent = new Intent(context, ExtGcmPromoteActivity.class);
            intent.putExtra("extra_ext_id", PushPartUtils.getFirstField(pushId));
            intent.putExtra("extra_push_id", PushPartUtils.getSecondField(pushId));
            intent.putExtra("extra_push_url", PushPartUtils.getRemainingFields(pushId));
            context.startActivity(intent);
        }
    }
}
