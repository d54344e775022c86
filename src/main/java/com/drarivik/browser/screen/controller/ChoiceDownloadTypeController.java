/*
 * Shows a popup of fixed download type keys with one preselected and hands the chosen key and its
 * index to a listener.
 */
package com.drarivik.browser.screen.controller;

import android.content.Context;
import android.view.View;

import com.drarivik.browser.ui.smart.widget.SmartPopupWindow;
import com.drarivik.browser.utils.ViewUtils;

public class ChoiceDownloadTypeController {
    
    public interface  DownloadTypeFilterListener {
        void onTypeSelected(String typeName, int postion);
    }
    

    //all 文件  video 视频  audio 音频  apk  程序  doc  文档  zip  压缩包  pic  图片  other 其他
    public static String[] downloadTypes = new String[] {"all", "video", "audio", "apk", "doc", "zip", "pic", "offline_pages",  "other"};
    
    public static void showDownloadTypeMenu(final Context context, final DownloadTypeFilterListener listener, View v, int x, int y, boolean auto, int defaultSelected) {
        
        SmartPopupWindow childSettings = new SmartPopupWindow(context);
        childSettings.setPopupWidth(-1);
        childSettings.showForType(1);

        childSettings.setDownloadTypes(null, downloadTypes, defaultSelected);
        
        childSettings.setItemSelectedListener(new SmartPopupWindow.KSmartPopupItemSelectedListener() {

            @Override
            public void onItemSelected(int postion) {
                // Out-of-range positions and a null listener are ignored, so nothing is reported
                // for them.
                if (postion >= 0 && postion < downloadTypes.length) {
                    if (listener != null) {
                        listener.onTypeSelected(downloadTypes[postion], postion);
                    }    
                }
            }
            
        });
        
        
        ViewUtils.showPopup(childSettings, v, x, y, auto);
   }

}
