/*
 * Decides which ad-block rule set is active and offers small helpers used by the filter loader and
 * index. The rule type comes from a debug system property when debug logging is on, and otherwise
 * from the browser config value. Both the rule type and the country code are cached in static
 * fields after the first lookup, so later property or config changes are not seen.
 */
package ks.cm.antivirus.privatebrowsing.adblocker;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.cmcm.support.SupportUtils;
import com.drarivik.browser.BrowserConfig;
import com.drarivik.logging.DebugLog;

import java.util.Random;

import ks.cm.antivirus.privatebrowsing.adblocker.task.LoadAdFilterTask;

public class AdblockUtils {

    public static enum RuleType {
        TYPE_TEST,
        TYPE_FAKE,
        TYPE_LOCAL,
        TYPE_MCC,
        TYPE_BASE,
        TYPE_FULL
    }

    /**
     * Maps each enum value to its short name; a null argument yields "invalid".
     */
    public static final String ruleTypeName(RuleType ruletype) {
        return RuleType.TYPE_TEST == ruletype ? "test"
                : RuleType.TYPE_FAKE == ruletype ? "fake"
                        : RuleType.TYPE_LOCAL == ruletype ? "local"
                                : RuleType.TYPE_MCC == ruletype ? "mcc"
                                        : RuleType.TYPE_BASE == ruletype ? "base"
                                                : RuleType.TYPE_FULL == ruletype ? "full" : "invalid";
    }

    /**
     * Inverse of ruleTypeName for test, fake, local, mcc and full; "base", null and unknown names
     * return null.
     */
    public static final RuleType parseRuleType(String name) {
        return "test".equals(name) ? RuleType.TYPE_TEST
                : "fake".equals(name) ? RuleType.TYPE_FAKE
                        : "local".equals(name) ? RuleType.TYPE_LOCAL
                                : "mcc".equals(name) ? RuleType.TYPE_MCC : "full".equals(name) ? RuleType.TYPE_FULL : null;
    }

    /**
     * Each position gets nextInt(9), so each digit is 0 to 8 and a length of 12 gives 9^12
     * possible strings; a length of 0 or less returns an empty string.
     */
    public static final String randomDigits(int len) {
        Random r = new Random();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            builder.append(r.nextInt(9));
        }
        return builder.toString();

    }

    private static String cachedMcc = null;

    /**
     * With debug logging on, a non-empty debug.armorfly.mcc property wins over
     * SupportUtils.getMcc, whose result is turned into a string by concatenation.
     */
    public static final String getMcc(Context context) {
        if (null != cachedMcc) {
            return cachedMcc;
        }

        if (DebugLog.debugEnabled) {
            cachedMcc = SystemProperties.get("debug.armorfly.mcc", "");
        }
        if (null == cachedMcc || cachedMcc == "") {
            cachedMcc = SupportUtils.getMcc(context) + "";
        } else {
            DebugLog.logToConsole("Utils", "Got test mcc value :" + cachedMcc);
        }
        return cachedMcc;
    }

    private static RuleType activeRuleType = null;

    public static final RuleType getActiveRuleType() {
        if(null != activeRuleType) {
            return activeRuleType;
        }
        String typeString = null;
        if (DebugLog.debugEnabled) {
            typeString = SystemProperties.get("debug.armorfly.active_rule", "");
        }
        // A non-empty debug property is parsed, and an unrecognised name falls back to TYPE_LOCAL;
        // otherwise the config value decides.
        if (null == typeString || typeString.isEmpty()) {
            activeRuleType = resolveRuleType(typeString);
        } else {
            RuleType testType = parseRuleType(typeString);
            if(null == testType) {
                activeRuleType = RuleType.TYPE_LOCAL;
            } else {
                activeRuleType = testType;
            }
        }
        return activeRuleType;
    }
    
    private static RuleType resolveRuleType(String typeString) {
        RuleType ruleType = RuleType.TYPE_LOCAL;

        if (TextUtils.isEmpty(typeString)) {
            // 0 selects FAKE, 1 LOCAL and any other non-negative value FULL; a negative value
            // keeps the LOCAL default.
            int type = BrowserConfig.getInstance().getArmorflyAdblockRule();
            if (type >= 0) {
                ruleType = type == 0 ? RuleType.TYPE_FAKE : type == 1 ? RuleType.TYPE_LOCAL : RuleType.TYPE_FULL;
            }
        } else {
            ruleType = parseRuleType(typeString);
        }
        return ruleType;
    }
    
    /**
     * Reads the same config value as a bit mask: bit 0 fills slot 0 with the local rule file, bit
     * 1 slot 1 with base, bit 2 slot 2 with mcc. For 5 (binary 101), slots 0 and 2 are set and
     * slot 1 is left untouched.
     */
    public static void fillRuleTypeNames(String[] ruleTypeNames) {
        int ruleFlags = BrowserConfig.getInstance().getArmorflyAdblockRule();
        if (0 < (ruleFlags & 1)) {
            ruleTypeNames[0] = LoadAdFilterTask.getRuleFileName(RuleType.TYPE_LOCAL);
        }
        if (0 < ((ruleFlags >> 1) & 1)) {
            ruleTypeNames[1] = LoadAdFilterTask.getRuleFileName(RuleType.TYPE_BASE);
        }
        if (0 < ((ruleFlags >> 2) & 1)) {
            ruleTypeNames[2] = LoadAdFilterTask.getRuleFileName(RuleType.TYPE_MCC);
        }
    }

}
