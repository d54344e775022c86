/*
 * Tells DiffUtil how the top-site list changed: rows are matched by their host string, and a
 * matched row counts as unchanged only when the whole HostEntity is equal.
 */
package com.drarivik.browser.home.view

import android.support.v7.util.DiffUtil
import com.drarivik.browser.model.impl.HostEntity

/**
 * The constructor takes the new list before the old one.
 */
class TopSiteDiffCallback(
        private val newTopSites: List<HostEntity>,
        private val oldTopSites: List<HostEntity>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldTopSites.size
    }

    override fun getNewListSize(): Int {
        return newTopSites.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldTopSites[oldItemPosition].host == newTopSites[newItemPosition].host
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldTopSites[oldItemPosition] == newTopSites[newItemPosition]
    }
}
