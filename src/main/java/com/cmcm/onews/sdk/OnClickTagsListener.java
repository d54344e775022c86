/*
 * Callback for a tag click, given category id, name and source page.
 */
package com.cmcm.onews.sdk;

/**
 * tags标签点击
 */
public interface OnClickTagsListener {
    public void onTagsClick(String catid,String name,int fromWhichPage);
}
