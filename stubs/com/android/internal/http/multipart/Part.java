// Stand-in for Android's removed com.android.internal.http.multipart.Part: one field of a multipart form, added through httpmime.
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.MultipartEntityBuilder;

public abstract class Part {

    abstract void addTo(MultipartEntityBuilder builder);
}
