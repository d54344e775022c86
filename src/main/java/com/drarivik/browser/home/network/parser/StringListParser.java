/*
 * Wraps HomeItemParser.parseStringList behind the IHomeDataParser interface, rejecting null or
 * empty input and converting JSON errors into ParseException2.
 */
package com.drarivik.browser.home.network.parser;

import com.drarivik.browser.home.network.IHomeDataParser;

import java.util.List;

import org.json.JSONException;

public class StringListParser implements IHomeDataParser {

    private StringListParser() {
    }

    /**
     * A fresh instance is returned on every call, so no state is shared between callers.
     */
    public static StringListParser getInstance() {
        return new StringListParser();
    }

    public List<String> parseStringList(String content) throws ParseException2 {
        if (content == null || content.equals(""))
            throw new ParseException2("null data");
        try {
            return HomeItemParser.parseStringList(content);
        } catch (JSONException e) {
            throw new ParseException2("data parse error:" + e.getMessage());
        }
    }

    /**
     * Returns the List<String> typed as Object.
     */
    @Override
    public Object parse(String str) throws ParseException2 {
        return parseStringList(str);
    }
}
