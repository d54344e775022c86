/*
 * Adapts HomeJsonParser.parseKeywords to IHomeDataParser. It rejects null or empty input and
 * rewraps JSONException as DataParseException.
 */
package com.drarivik.browser.home.network.parser;

import com.drarivik.browser.home.network.IHomeDataParser;

import java.util.List;

import org.json.JSONException;

public class KeywordListParser implements IHomeDataParser {

    @Override
    public Object parse(String data) throws DataParseException {
        return parseKeywordList(data);
    }

    private KeywordListParser() {
    }

    /**
     * Each call creates a new instance, so callers share nothing.
     */
    public static KeywordListParser getInstance() {
        return new KeywordListParser();
    }

    public List<String> parseKeywordList(String data) throws DataParseException {
        if (null == data || data.equals("")) {
            throw new DataParseException("null data");
        }
        try {
            // The returned list holds at most ten keywords.
            return HomeJsonParser.parseKeywords(data);
        } catch (JSONException e) {
            throw new DataParseException("data parse error:" + e.getMessage());
        }
    }
}
