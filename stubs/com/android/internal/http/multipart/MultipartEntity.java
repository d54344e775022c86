// Stand-in for Android's removed com.android.internal.http.multipart.MultipartEntity: a multipart/form-data body built by httpmime.
package com.android.internal.http.multipart;

import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.nio.charset.Charset;

public class MultipartEntity extends HttpEntityWrapper {

    /** Header texts of the parts use the request's element charset. */
    public MultipartEntity(Part[] parts, HttpParams params) {
        super(build(parts, HttpProtocolParams.getHttpElementCharset(params)));
    }

    private static org.apache.http.HttpEntity build(Part[] parts, String charset) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.STRICT)
                .setCharset(Charset.forName(charset));
        for (Part part : parts) {
            part.addTo(builder);
        }
        return builder.build();
    }
}
