/*
 * Reports one matched ad-block rule along with the version of the local rule set, which is read
 * from AdblockFileDownloader when the report is made.
 */
package com.drarivik.browser.report;

import android.net.Uri;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

import ks.cm.antivirus.privatebrowsing.adblocker.AdblockUtils;
import ks.cm.antivirus.privatebrowsing.adblocker.task.AdblockFileDownloader;

public class AdblockMatchedRuleReport {

    private static int getRuleVersion() {
        return AdblockFileDownloader.getInstance().getRuleVersion(AdblockUtils.RuleType.TYPE_LOCAL);
    }

    public static void reportMatchedRule(String rule, int ruleType, String imgUrl, String pageHost) {
        int ruleVersion = getRuleVersion();
        HashMap<String, String> params = new HashMap<>();
        params.put("rulemd5", rule);
        params.put("ruletype", Integer.toString(ruleType));
        // Only the host of the blocked resource is kept. A null URL becomes an empty string, and a
        // URL with no host can make getHost return null, which the map stores as is.
        String imgHost = (imgUrl != null) ? Uri.parse(imgUrl).getHost() : "";
        params.put("adhost", imgHost);
        // A null page host is sent as an empty string.
        String host = (pageHost == null) ? "" : pageHost;
        params.put("referer", host);
        params.put("rule_version", Integer.toString(ruleVersion));
        ReportHelper.reportEvent("cmbrowser_adblock_matched_rule", params);
    }
}
