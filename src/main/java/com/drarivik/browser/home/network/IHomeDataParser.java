package com.drarivik.browser.home.network;

/**
 * Turns a server response into the object the home page uses.
 */
public interface IHomeDataParser {

    Object parse(String data) throws DataParseException;

    /** The response was empty, reported a failure or could not be parsed. */
    class DataParseException extends Exception {
        public DataParseException(String message) {
            super(message);
        }
    }

    class ParseException2 extends DataParseException {
        public ParseException2(String message) {
            super(message);
        }
    }
}
