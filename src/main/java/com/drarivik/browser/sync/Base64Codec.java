package com.drarivik.browser.sync;

import android.util.Base64;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 (RFC 4648, no line breaks) over a slice of bytes, written to a stream.
 */
public class Base64Codec {

    public void encode(byte[] data, int offset, int length, OutputStream out) throws IOException {
        out.write(Base64.encode(data, offset, length, Base64.NO_WRAP));
    }

    /** Line breaks and spaces in the input are skipped; bad input throws IOException. */
    public void decode(byte[] data, int offset, int length, OutputStream out) throws IOException {
        try {
            out.write(Base64.decode(data, offset, length, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage());
        }
    }
}
