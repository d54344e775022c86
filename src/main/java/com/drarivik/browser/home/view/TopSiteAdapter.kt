/*
 * Feeds a RecyclerView with top sites: setHost swaps in a new host list and lets DiffUtil report
 * the changes. Each bound row shows the host's title in a night or day color, plus either a
 * Glide-loaded icon or a letter label. When Glide fails, the icon is looked up asynchronously
 * through the web app icon provider and applied back on the UI thread, but only if the row still
 * shows the same host. Taps open the host through the HomeViewDelegate, and long presses open a
 * menu whose choices go to the same delegate or remove the host.
 */
package com.drarivik.browser.home.view

import android.graphics.drawable.Drawable
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.drarivik.browser.KApplication
import com.drarivik.browser.data_manage.DataManager
import com.drarivik.browser.data_manage.provider.wabapp_icon.WebAppIconProvider
import com.drarivik.browser.home.HomeViewDelegate
import com.drarivik.browser.model.impl.HostEntity
import com.drarivik.browser.model.impl.HostRepository
import com.drarivik.browser.model.impl.SettingsModel
import com.drarivik.browser.report.HomepageReport2
import com.drarivik.browser.scheduling.ThreadManager
import com.drarivik.browser.screen.Favorites
import com.drarivik.browser.style.HomeViewStyle
import com.drarivik.browser.tabswitch.MultiWindowController
import com.drarivik.browser.ui.smart.widget.SmartListDialog
import com.drarivik.browser.ui.widget.HapticUtils
import com.drarivik.browser.utils.ViewUtils
import com.telbenex.cc.R
import org.chromium.base.ThreadUtils

class TopSiteAdapter(private val homeViewDelegate: HomeViewDelegate) : RecyclerView.Adapter<TopSiteAdapter.ViewHolder>() {

    /**
     * Owned by the adapter and changed only in setHost, so the positions handed to DiffUtil and to
     * RecyclerView refer to this list.
     */
    private val hosts: MutableList<HostEntity> = mutableListOf()
    /**
     * Read once when the adapter is built; a later change affects only rows bound after it,
     * because the color is applied in onBindViewHolder.
     */
    var isNightMode: Boolean = SettingsModel.getInstance().isNightMode()

    fun setHost(hosts: List<HostEntity>) {
        // The diff must be computed before the list is replaced, because it compares the incoming
        // hosts against the current contents; the callback takes the new list first and the old
        // one second.
        val diffResult = DiffUtil.calculateDiff(TopSiteDiffCallback(hosts, this.hosts))
        this.hosts.clear()
        this.hosts.addAll(hosts)
        // Dispatching after the swap means the notified positions refer to the new contents; for
        // example, going from [a, b] to [b, c] reports a removed and c inserted, while b is kept
        // through its host key.
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int {
        return hosts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.h1, parent, false)
        root.setBackgroundResource(R.color.i4)

        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val host = hosts[position]

        host?.let {
            holder?.title?.text = hosts[position].displayTitle
            // The color is set on every bind rather than once per holder, because a holder is
            // reused for other rows.
            if (isNightMode) {
                holder?.title?.setTextColor(
                    KApplication.getInstance().resources.getColor(
                        HomeViewStyle.getResource(
                            256, 6
                        )
                    )
                )
            } else {
                holder?.title?.setTextColor(KApplication.getInstance().resources.getColor(
                    HomeViewStyle.getResource(
                        0, 6)))
            }

            // Reset to the icon state first, because a recycled holder may still show the letter
            // label and background from an earlier host.
            holder?.iconLabel?.visibility = View.GONE
            holder?.icon?.visibility = View.VISIBLE
            ViewUtils.setBackground(holder?.iconBg, null)

            val iconUrl = host.iconUrl
            // An empty address, or one ending in "ico" such as ".../favicon.ico", skips Glide and
            // goes straight to the letter label below.
            if (iconUrl.isNotEmpty() && !iconUrl.endsWith("ico")) {
                Glide.with(holder.itemView)
                    .load(host.iconUrl)
                    .listener(object : RequestListener<Drawable> {
                        // Returning true tells Glide the failure is handled, so it does no error
                        // handling of its own on the target; the provider lookup then decides what
                        // the row shows.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Fall back to the icon stored by the web app icon provider
                            val dataManager = DataManager.getInstance()
                            val webAppIconProvider = dataManager.webAppIconProvider
                            webAppIconProvider.queryIconAsync(
                                host.host,
                                object : WebAppIconProvider.QueryCallback {
                                    override fun onQueryComplete(iconEntry: WebAppIconProvider.IconEntry?) {
                                        if (iconEntry?.bitmap != null) {
                                            ThreadUtils.postOnUiThread {
                                                // While the query ran, the holder may have been
                                                // rebound to another host or left the adapter;
                                                // getOrNull turns NO_POSITION or a stale index into
                                                // null, so only a row that still shows this host
                                                // gets the bitmap.
                                                if (hosts.getOrNull(holder.adapterPosition)?.host == host.host) {
                                                    holder?.icon?.setImageBitmap(iconEntry.bitmap)
                                                }
                                            }
                                        } else {
                                            // No icon at all: the letter label, as for a host
                                            // without an icon address, on the UI thread too.
                                            ThreadUtils.postOnUiThread {
                                                if (hosts.getOrNull(holder.adapterPosition)?.host == host.host) {
                                                    holder?.iconLabel?.visibility = View.VISIBLE
                                                    holder?.icon?.visibility = View.GONE
                                                    holder?.iconLabel?.text = host.indexLetter
                                                    holder?.iconBg?.setBackgroundResource(R.drawable.fz)
                                                }
                                            }
                                        }
                                    }
                                })
                            return true
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide put the loaded drawable into the
                            // ImageView itself.
                            return false
                        }
                    })
                    .into(holder.icon!!)
            } else {
                holder?.iconLabel?.visibility = View.VISIBLE
                holder?.iconLabel?.text = host.indexLetter
                holder?.icon?.visibility = View.GONE
                holder?.iconBg?.setBackgroundResource(R.drawable.fz)
            }
        }

        // The position is read at click time rather than captured at bind, because items can move
        // after the row was bound; NO_POSITION means the row is being removed or laid out.
        holder?.itemView?.setOnClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                val url = hosts[holder.adapterPosition].host
                if (url.isNotEmpty()) {
                    HomepageReport2.report(HomepageReport2.ACTION_4, HomepageReport2.ACTION_48)
                    homeViewDelegate.openUrl(url)
                }
            }
        }

        // Returns true, which consumes the press, only when a non-empty host yields a dialog;
        // otherwise the long press is left unhandled.
        holder?.itemView?.setOnLongClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                val url = hosts[holder.adapterPosition].host ?: ""
                if (url.isNotEmpty()) {
                    HomepageReport2.report(HomepageReport2.ACTION_4, HomepageReport2.ACTION_49)
                    val listDialog = createListDialog(holder.itemView, url)
                    if (listDialog != null) {
                        HapticUtils.performHaptic(holder.itemView)
                        listDialog.show()
                        return@setOnLongClickListener true
                    }
                }
            }
            return@setOnLongClickListener false
        }
    }

    /**
     * Looks up the four child views once per inflated row, so binding does not search the layout
     * again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<ImageView>(R.id.la)
        val title = itemView.findViewById<TextView>(R.id.lb)

        val iconBg = itemView.findViewById<View>(R.id.y_)
        val iconLabel = itemView.findViewById<TextView>(R.id.a0l)
    }

    /**
     * Returns null only when the view is missing, which makes the long press return false; the
     * dialog is built on Favorites.context, not on the row's own context.
     */
    private fun createListDialog(hostItem: View?, url: String): SmartListDialog? {
        if (hostItem == null) return null
        // In normal tab mode the menu has three entries; otherwise it has four, adding the
        // incognito choice.
        val source = if (MultiWindowController.isNormalTabMode()) {
            arrayOf(R.string.fe, R.string.fd, R.string.g8)
        } else {
            arrayOf(R.string.ff, R.string.fb, R.string.fc, R.string.g8)
        }
        return SmartListDialog(Favorites.context).apply {
            setItems(source, AdapterView.OnItemClickListener { _, view, _, _ ->
                dismiss()
                // Each menu row carries its string resource id as a tag, and that id selects the
                // action; both new-tab ids map to one delegate call, and both background ids map
                // to another.
                when (view.getTag(R.id.z3) as Int) {
                    R.string.fe,
                    R.string.ff -> homeViewDelegate.openInNewTab(url)
                    R.string.fb,
                    R.string.fd -> homeViewDelegate.openUrlInBackground(url)
                    R.string.fc -> homeViewDelegate.openInIncognito(url)
                    // Removal is posted through ThreadManager rather than run inside the click
                    // handler; this adapter's list is not touched here and changes only through
                    // setHost.
                    R.string.g8 -> ThreadManager.post(1, Runnable { HostRepository.removeHost(url) })
                }
            })
        }
    }
}
