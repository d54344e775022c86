/*
 * Keeps per-host visit records in a Room database. recordVisit inserts a new row with count 1 or
 * raises count and refreshes lastVisit on an existing row, while the icon and title updates read a
 * row, change it and write it back. Hosts whose name contains any entry of a comma-separated
 * ignore list from preferences are skipped when recording visits or titles. Every call goes
 * through the nullable database, so when it is null writes do nothing and getHosts returns an
 * empty list.
 */
package com.drarivik.browser.model.impl

import android.arch.persistence.room.Room
import com.cmcm.prefs.SectionedPrefDelegate
import com.drarivik.browser.KApplication
import io.reactivex.Flowable

/**
 * 站点访问记录的数据仓库
 */
object HostRepository {

    val database: AppDatabase? by lazy {
        Room.databaseBuilder(KApplication.getInstance(), AppDatabase::class.java, "cmb_roomdb")
            .build()
    }

    /**
     * Computed once on first use, so a later change to the preference is not seen while the
     * process lives.
     */
    private val ignoreSite: List<String> by lazy {
        val siteConfig by SectionedPrefDelegate(
            section = "cmb_home",
            key = "top_visit_ignore_list",
            defaultValue = "www.google.com,search.yahoo.com,www.bing.com,www.yandex.com,www.baidu.com,duckduckgo.com"
        )
        return@lazy siteConfig.split(",")
    }

    fun removeHost(site: String) {
        database?.getHostDao()?.deleteByHost(site)
    }

    fun updateIconUrl(site: String, iconUrl: String) {
        database?.getHostDao()?.getHost(site)?.run {
            iconLoaded = true
            this.iconUrl = iconUrl
            database?.getHostDao()?.updateHosts(this)
        }
    }

    /**
     * 如果host为新记录，则插入历史记录，如果是历史存在记录，则刷新访问时间和次数
     */
    fun recordVisit(site: String, title: String) {
        //不统计谷歌、百度、Bing、Yahoo..
        ignoreSite.forEach {
            if (site.contains(it)) {
                return
            }
        }
        // The insert branch runs only when getHost yields null, i.e. the host has no row yet.
        database?.getHostDao()?.getHost(site)?.run {
            count++
            lastVisit = System.currentTimeMillis()
            database?.getHostDao()?.updateHosts(this)
        } ?: database?.getHostDao()?.insertHosts(
            HostEntity(site, "", "", 1, System.currentTimeMillis(), false)
        )
    }

    fun updateTitle(hostName: String, title: String) {
        //不统计谷歌、百度、Bing、Yahoo..
        ignoreSite.forEach {
            if (hostName.contains(it)) {
                return
            }
        }
        database?.getHostDao()?.getHost(hostName)?.run {
            //仅当原标题为空白或包含 "https://" 时才更新
            if (!(this.title.isBlank() || this.title.contains("https://"))){
                return
            }
            this.title = title
            database?.getHostDao()?.updateHosts(this)
        }
    }

    fun clearHosts() {
        database?.getHostDao()?.clearHosts()
    }

    fun getHosts(): List<HostEntity> {
        return database?.getHostDao()?.getAllHosts() ?: emptyList()
    }

    fun observeHosts(): Flowable<List<HostEntity>>? {
        return database?.getHostDao()?.observeHosts()
    }
}
