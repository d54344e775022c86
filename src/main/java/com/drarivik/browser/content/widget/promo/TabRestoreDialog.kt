/*
 * Shows a one-time dialog that lets the user choose whether tabs are restored on start, and stores
 * the choice in SettingsModel. shouldShowRestoreDialog gates the dialog on a persisted shown flag
 * and two settings. showRestoreDialog builds the dialog and keeps the selected row in a local
 * flag, and updateIconStates redraws both rows to match it.
 */
package com.drarivik.browser.content.widget.promo

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cmcm.prefs.PrefDelegate
import com.drarivik.browser.model.impl.SettingsModel
import com.drarivik.browser.report.WindowReport
import com.telbenex.cc.R

/**
 * 恢复上次标签页 Dialog
 * 仅显示一次
 */
object TabRestoreDialog {

    var tabRestoreDialogShown by PrefDelegate<Boolean>("tab_restore_dialog_shown", false)

    private fun updateIconStates(window: android.view.Window, tag: Boolean) {
        val firstCheckIcon = window.findViewById<ImageView>(R.id.v5)!!
        val firstImage = window.findViewById<ImageView>(R.id.nj)!!
        val secondCheckIcon = window.findViewById<ImageView>(R.id.v6)!!
        val secondImage = window.findViewById<ImageView>(R.id.nm)!!

        // true highlights the first row (icon ql, full opacity) and dims the second row to 0.6
        // alpha; false swaps the two.
        if (tag) {
            firstCheckIcon.setImageResource(R.drawable.ql)
            secondCheckIcon.setImageResource(R.drawable.qk)
            firstImage.setAlpha(1f)
            secondImage.setAlpha(0.6f)
        } else {
            firstCheckIcon.setImageResource(R.drawable.qk)
            secondCheckIcon.setImageResource(R.drawable.ql)
            firstImage.setAlpha(0.6f)
            secondImage.setAlpha(1f)
        }
    }

    /**
     * 检查是否需要显示恢复标签页 Dialog
     */
    fun shouldShowRestoreDialog(): Boolean {
        // True only when the dialog has not been shown, the new-user restore setting is unchanged,
        // and restore-on-start is currently off.
        return !tabRestoreDialogShown
                && !SettingsModel.getInstance().isNewUserTabRestoreChanged
                && !SettingsModel.getInstance().isRestoreTabOnStart()
    }

    /**
     * 显示恢复标签页 Dialog
     */
    fun showRestoreDialog(mActivity: Activity) {
        if (mActivity.isFinishing) return
        val dialog = AlertDialog.Builder(mActivity).create()
        // If show throws, the method returns before the shown flag is set, so the dialog can be
        // offered again later.
        try {
            dialog.show()
            WindowReport.reportWindow(13, 1, 0)
        } catch (e: Exception) {
            return
        }
        val window = dialog.window!!
        // The content is set after show so that the AlertDialog's own layout, installed when the
        // dialog is created, does not overwrite it.
        window.setContentView(R.layout.bi)
        // The first row starts selected, which matches passing true to updateIconStates.
        var tag = true

        val llTitle = window.findViewById<TextView>(R.id.gu)!!
        llTitle.setOnClickListener(View.OnClickListener {
            // The stored value is the inverse of the selection: with the first row selected (tag
            // true), restore-on-start is turned off, and with the second row it is turned on.
            SettingsModel.getInstance().setRestoreTabOnStart(!tag)
            dialog.cancel()
            if (tag) {
                WindowReport.reportWindow(13, 19, 0)
            } else {
                WindowReport.reportWindow(13, 20, 0)
            }
        })

        val secondRow = window.findViewById<RelativeLayout>(R.id.vi)!!
        secondRow.setOnClickListener(View.OnClickListener {
            tag = false
            updateIconStates(window, false)
        })

        val firstRow = window.findViewById<RelativeLayout>(R.id.fr)!!
        firstRow.setOnClickListener(View.OnClickListener {
            tag = true
            updateIconStates(window, true)
        })

        // This is set as soon as the dialog is displayed, whether or not the user confirms a
        // choice.
        tabRestoreDialogShown = true
    }
}
