/*
 * Collects named text form fields as multipart StringParts, skipping null values, and returns them
 * in insertion order as an array for a multipart request entity.
 */
package com.drarivik.browser.http;

import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;

import java.util.Vector;

public class MultipartBuilder {
	private Vector<Part> parts = new Vector<Part>();

	public MultipartBuilder addField(String name,String value) {
		// Without a charset, fields are encoded as UTF-8.
		return addField(name, value,"UTF-8");
	}
	
	public MultipartBuilder addField(String name, String value, String charset) {
		// A null value adds nothing, while an empty string still adds an empty field.
		if (value != null) {
		    parts.add(new StringPart(name, value,charset));
		}
		return this;
	}
	
	public Part[] buildParts() {
		Part[] ps = new Part[parts.size()];
		for (int i=0;i<parts.size();i++) {
			ps[i]=parts.get(i);
		}
		return ps;
	}
}
