/*
 * Indexes the filters of one rule set so that element hiding rules can be looked up per page.
 * There is one instance per rule type, and getInstance returns the one for the type last passed to
 * setRuleType. Element hiding exceptions are grouped by selector, and other filters get a random
 * unique key. getBlockedRules walks the keyed filters, keeps those whose domains match the page
 * and that have no matching exception, and returns their selectors.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.store;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.drarivik.logging.DebugLog;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Map;

import ks.cm.antivirus.privatebrowsing.adblocker.AdblockUtils;
import ks.cm.antivirus.privatebrowsing.adblocker.AdblockUtils.RuleType;
import ks.cm.antivirus.privatebrowsing.adblocker.filter.ElemHideFilter;
import ks.cm.antivirus.privatebrowsing.adblocker.filter.ElementFilter;
import ks.cm.antivirus.privatebrowsing.adblocker.filter.Filter;

public class FilterIndex {
    /**
     * Random 12-digit key to filter; getBlockedRules casts every value to ElementFilter.
     */
    private final ArrayMap<String, Filter> filtersByKey = new ArrayMap<String, Filter>();

    /**
     * Rule text to its assigned key, so each text is added only once.
     */
    private final ArrayMap<String, String> keyByText = new ArrayMap<String, String>();

    /**
     * Texts of exception filters already added.
     */
    private final ArrayMap<String, Boolean> textSeen = new ArrayMap<String, Boolean>();

    /**
     * Exception filters grouped by their selector key, in insertion order.
     */
    private final ArrayMap<String, ArrayList<Filter>> elemHideByDomain = new ArrayMap<String, ArrayList<Filter>>();

    private static class InstanceHolder {
        private final static FilterIndex fakeIndex = new FilterIndex();

        private final static FilterIndex localIndex = new FilterIndex();

        private final static FilterIndex fullIndex = new FilterIndex();

        /**
         * volatile, so getInstance sees the latest value without taking the lock.
         */
        private static volatile RuleType ruleType = RuleType.TYPE_FULL;
    }

    private FilterIndex() {
    }

    public static void setRuleType(RuleType ruleType) {
        synchronized (InstanceHolder.fullIndex) {
            InstanceHolder.ruleType = ruleType;
        }
    }

    public static FilterIndex getInstance() {
        return getInstanceFor(InstanceHolder.ruleType);
    }

    public static FilterIndex getInstanceFor(RuleType ruleType) {
        synchronized (InstanceHolder.fullIndex) {
            FilterIndex instance = null;
            if (RuleType.TYPE_FAKE == ruleType) {
                instance = InstanceHolder.fakeIndex;
            } else if (RuleType.TYPE_LOCAL == ruleType) {
                instance = InstanceHolder.localIndex;
            } else if (RuleType.TYPE_FULL == ruleType) {
                instance = InstanceHolder.fullIndex;
            } else {
                throw new InvalidParameterException("No instance for rule type:" + ruleType);
            }

            return instance;
        }
    }

    /**
     * Duplicates by text are ignored in both branches. A type 4 filter must be an ElemHideFilter
     * for the cast.
     */
    public void addFilter(Filter filter) {
        // Type 4 is the element hiding exception filter
        if (filter.getType() == 4) {
            if (!textSeen.containsKey(filter.getText())) {
                String key = ((ElemHideFilter) filter).getKey();

                if (!elemHideByDomain.containsKey(key)) {
                    elemHideByDomain.put(key, new ArrayList<Filter>());
                }

                elemHideByDomain.get(key).add(filter);
                textSeen.put(filter.getText(), true);
            }
        } else {
            String key;

            if (!keyByText.containsKey(filter.getText())) {

                // Digits 0 to 8 give 9^12 possible keys; the loop draws again until it finds an
                // unused key.
                do {
                    key = AdblockUtils.randomDigits(12);
                } while (filtersByKey.containsKey(key));

                filtersByKey.put(key, filter);
                keyByText.put(filter.getText(), key);
            }
        }
    }

    public void clear() {
        filtersByKey.clear();
        keyByText.clear();
        textSeen.clear();
        elemHideByDomain.clear();
    }

    /**
     * Scans the exceptions sharing the filter's selector, newest first, and returns the first
     * whose domains include docDomain; filter must be an ElementFilter.
     */
    public ElemHideFilter findMatchingFilter(Filter filter, String docDomain) {
        if (filter != null) {
            String key = ((ElementFilter) filter).getKey();
            ArrayList<Filter> elemhide = elemHideByDomain.get(key);

            if (elemhide == null) {
                return null;
            }

            for (int j = elemhide.size() - 1; j >= 0; j--) {
                ElemHideFilter elemhidefilter = (ElemHideFilter) elemhide.get(j);

                if (elemhidefilter.matchesDomain(docDomain, null)) {
                    return elemhidefilter;
                }
            }
        }

        return null;
    }

    /**
     * With elemhide true, filters that have no domain map or default to true for unlisted domains
     * are skipped, leaving only domain-specific rules. Returns the selectors, not the random keys,
     * and returns null rather than an empty list when nothing matches.
     */
    public ArrayList<String> getBlockedRules(String docDomain, boolean elemhide) {
        ArrayList<String> blocked_rules = null;

        for (Map.Entry<String, Filter> filterEntry : filtersByKey.entrySet()) {
            ElementFilter filter = (ElementFilter) filterEntry.getValue();
            Map<String, Boolean> domainOptions = filter.getDomainOptions();

            if (!elemhide || (domainOptions != null
                    && (!domainOptions.containsKey("") || !domainOptions.get("")))) {
                if ((filter.matchesDomain(docDomain, null))
                        && findMatchingFilter(filter, docDomain) == null) {
                    if (blocked_rules == null) {
                        blocked_rules = new ArrayList<String>();
                    }

                    if (DebugLog.debugEnabled) {
                        Log.d("adblock-rulf", filter + "");
                    }

                    blocked_rules.add(filter.getKey());
                }
            }
        }

        return blocked_rules;
    }

}
