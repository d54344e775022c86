/*
 * Collects string form fields, in the order they are added, into a list of multipart parts, which
 * getParts copies into an array. Each addField returns the same instance so calls can be chained.
 */
package com.drarivik.browser.http;

import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;

import java.util.Vector;

public class MultipartForm {
    private Vector<Part> parts = new Vector<Part>();

    public MultipartForm addField(String key, String value) {
        return addField(key, value, "UTF-8");
    }

    public MultipartForm addField(String key, String value, String charset) {
        // A null value adds no part, so that field is left out of the form and nothing fails.
        if (value != null) {
            parts.add(new StringPart(key, value, charset));
        }
        return this;
    }

    /**
     * Return all parts, for used with {@link ClientMultipartFormPost}.
     * 
     * @return all parts of the form.
     */
    public Part[] getParts() {
        Part[] result = new Part[parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            result[i] = parts.get(i);
        }
        return result;
    }
}
