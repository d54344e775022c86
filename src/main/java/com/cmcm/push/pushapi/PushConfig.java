/*
 * Holds one push channel configuration parsed from a JSON object. parse copies every top-level
 * entry into an ordered key list and a string map. It then reads known keys from that map into
 * typed fields: type, notify id, count limit, time window, priority, silent flag, comma-split key
 * and value lists, source and tag. A field keeps its default (-1, 0, false or null) when its key
 * is absent or empty. Calling parse twice adds to the same list and map, so keys repeat in the
 * list.
 */
package com.cmcm.push.pushapi;

import android.text.TextUtils;

import com.cmcm.push.ConfigKeys;
import com.cmcm.push.NumberParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PushConfig {

    // Types of the channels
    public enum ChannelType {
        /**
         * parse sets only TYPE_Notify and TYPE_Pipe, and leaves the type null for any other value.
         */
        TYPE_Notify(1),
        TYPE_Pipe(2),
        TYPE_Other(3);

        // Private variables
        private int code= 0;
        // Constructor
        private ChannelType(int cd){
            this.code = cd;
        }
    }

    private String rawJson = null;
    /**
     * Stays -1 until parse finds a non-empty value, which is read through NumberParser with 0 as
     * the default argument.
     */
    private int notifyId = -1;
    private int countLimit = -1;
    private boolean silent = false;
    /**
     * The key and value lists are split independently, so their lengths need not match.
     */
    protected String []keyList = null;
    protected String []valueList = null;
    private String sourceName;
    private String extraTag = null;
    public boolean enabled = false;

    /**
     * keys keeps the JSON iteration order, while values gives lookup by key.
     */
    private List<String> keys = new ArrayList<String>();

    private Map<String, String> values = new HashMap<String, String>();

    private ChannelType type = null;
    private long startTime = -1;
    private long endTime = -1;
    private int priority = 0;

    /**
     * Parse the Json string
     * @param json  Json string contains the configuration data
     * @return   TRUE, if parse successful
     */
    public boolean parse(String json) {
        boolean suc = false;

        // A null or empty string returns false and leaves every field untouched.
        if(TextUtils.isEmpty(json)) {
            return suc;
        }

        try {
            // rawJson is set before the JSON is parsed, so it holds the input even when parsing
            // throws and parse returns false.
            rawJson = String.valueOf(json);
            JSONObject o = new JSONObject(json);
            Iterator<String> itor = o.keys();
            while (itor.hasNext()) {
                String key = itor.next();
                // Android's getString coerces numbers and booleans to text, so every value is
                // stored as a string.
                String val = o.getString(key);

                keys.add(key);
                values.put(key, val);
            }

            String typeVal = values.get(ConfigKeys.KEY_TYPE);
            if (!TextUtils.isEmpty(typeVal)) {
                // Matching is exact and case-sensitive, so "Notification" leaves the type null.
                if (typeVal.equals("notification")) {
                    type = ChannelType.TYPE_Notify;
                } else if (typeVal.equals("inside")) {
                    type = ChannelType.TYPE_Pipe;
                }
            }


            String strId = values.get(ConfigKeys.KEY_NOTIFY_ID);
            if (!TextUtils.isEmpty(strId)) {
                // The cast keeps only the low 32 bits, so "5000000000" becomes 705032704.
                notifyId = (int) NumberParser.parseLongOrDefault(strId, 0);
            }

            if (values.containsKey(ConfigKeys.KEY_COUNT_LIMIT)) {
                String strCount = values.get(ConfigKeys.KEY_COUNT_LIMIT);
                if (!TextUtils.isEmpty(strCount)) {
                    countLimit = (int) NumberParser.parseLongOrDefault(strCount, 0);
                }
            }

            String strStart = values.get(ConfigKeys.KEY_START_TIME);
            if (!TextUtils.isEmpty(strStart)) {
                startTime = NumberParser.parseLongOrDefault(strStart, 0);
            }

            String strEnd = values.get(ConfigKeys.KEY_END_TIME);
            if (!TextUtils.isEmpty(strEnd)) {
                endTime = NumberParser.parseLongOrDefault(strEnd, 0);
            }

            String strPriority = values.get(ConfigKeys.KEY_PRIORITY);
            if (!TextUtils.isEmpty(strPriority)) {
                // An absent key keeps priority at 0, while a present value is read with 100 as
                // NumberParser's default argument.
                priority = (int)NumberParser.parseLongOrDefault(strPriority, 100);
            }

            String strSilent = values.get(ConfigKeys.KEY_SILENT);
            if (!TextUtils.isEmpty(strSilent)) {
                // Case-insensitive, so "TRUE" gives true and any other text gives false.
                silent = strSilent.equalsIgnoreCase("true");
            }

            String strKey = values.get(ConfigKeys.KEY_KEYS);
            String strValue = values.get(ConfigKeys.KEY_VALUES);

            if (!TextUtils.isEmpty(strKey)) {
                // split drops trailing empty strings, so "a,b," gives two entries while "a,,b"
                // gives three, one of them empty.
                keyList = strKey.split(",");
            }

            if (!TextUtils.isEmpty(strValue)) {
                valueList = strValue.split(",");
            }

            String strSrc = values.get(ConfigKeys.KEY_SOURCE);
            if (!TextUtils.isEmpty(strSrc)) {
                sourceName = strSrc;
            }

            String strTag = values.get(ConfigKeys.KEY_TAG);
            if (!TextUtils.isEmpty(strTag)) {
                extraTag = strTag;
            }

            suc = true;

        } catch (Exception e) {
            // Malformed JSON lands here and parse returns false, but entries and fields set before
            // the failure keep their values.
            e.printStackTrace();;
        }

        return suc;
    }
    /**
     * Get type of the channel
     * @return  Channel's type
     */
    public ChannelType getType() {
        return type;
    }
    /**
     * Id of the notification messages
     * @return  Id of notify message
     */
    public int getNotifyId() {
        return notifyId;
    }
    /**
     * Max message number for the current channel
     * @return  Limit number
     */
    public int getLimitCount() {
        return countLimit;
    }
    /**
     * Priority of the current channel
     * @return   Priority of channel
     */
    public int getPriority() {
        return priority;
    }
    /**
     * Source of the current channel
     * @return   Source of the channel
     */
    public String getSource() {
        return sourceName;
    }
    /**
     * Get a value associated with a key
     * @param key   Key of the value
     * @return  Value
     */
    public String getValue(String key) {
        // Returns null for any key that parse did not store.
        String val = null;
        if (null != values) {
            if (values.containsKey(key)) {
                val = values.get(key);
            }
        }

        return val;
    }
    /**
     * Get raw Json string
     * @return  Json string
     */
    public String getRawJson() {
        return rawJson;
    }

    /**
     * If show notification without ringing
     * @return   Silent or not
     */
    public boolean isSilent() {
        return silent;
    }


}
