/*
 * Holds one row of the rules table: a top domain, its comma-joined rule string and its blocked
 * count.
 */
package ks.cm.antivirus.privatebrowsing.customadblock;

import org.json.JSONArray;
import org.json.JSONException;

public class DomainRule {
    public String domain;
    public String rules;
    public int blockedCount;

    DomainRule(String domain, String rules, int blockedCount) {
        this.domain = domain;
        this.rules = rules;
        this.blockedCount = blockedCount;
    }

    public String getDomain() {
        return domain;
    }

    public int countRules() {
        int count = 0;
        try {
            // Wrapping the string in brackets parses it as a JSON array, so the element count is
            // the rule count; for example "a","b" gives 2, an empty string gives 0, and unparsable
            // text also gives 0.
            JSONArray jsonArr = new JSONArray("[" + rules + "]");
            count = jsonArr.length();
        } catch (JSONException e) {
        }
        return count;
    }

    public int getBlockedCount() {
        return blockedCount;
    }
}
