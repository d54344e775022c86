/*
 * Request for an image whose size is fixed when it is created. toContentValues marks the stored
 * row as fully transferred at that size. The Parcelable pair writes totalBytes ahead of the base
 * Request fields, so createFromParcel can read it back first.
 */
package com.drarivik.download_refactor;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class Base64ImageRequest  extends Request {
    
    long totalBytes;
    

    public Base64ImageRequest(String uri, String filePath, String mimeType, 
            long size, String referer) {
        super(uri);
        // Java assertions run only when enabled, so in a normal run the size is stored as given.
        assert (size > 0);
        totalBytes = size;
        setDestinationPath(filePath);
        setReferer(referer);
        setMimeType(mimeType);
    }

    @Override
    ContentValues toContentValues() {
        ContentValues values = super.toContentValues();

        // Current bytes are written equal to total bytes, so the row records the whole size as
        // already transferred.
        values.put("status", 200);
        values.put("viruscheck", 0);
        values.put("total_bytes", totalBytes);
        values.put("current_bytes", totalBytes);
        return values;
    }
    
    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator() {
        
        public Request[] newRequestArray(int size) {
            return new Request[size];
        }

        @Override
        public Request createFromParcel(Parcel p) {
            
            // The empty arguments are replaced by the reads below, which must follow the order in
            // which writeToParcel wrote totalBytes and then the Request fields.
            Base64ImageRequest request = new Base64ImageRequest("", "", "", 0, "");
            request.totalBytes = p.readLong();
            request.setUri(p.readString());
            request.setDestinationPath(p.readString());
            request.referer = p.readString();
            request.mimeType = p.readString();
            request.allowedNetworkTypes = p.readInt();
            // Booleans were written as ints, and only exactly 1 reads as true.
            request.allowRoaming = p.readInt() == 1;
            request.allowMetered = p.readInt() == 1;
            request.visibleInDownloadsUi = p.readInt() == 1;
            request.controlled = p.readInt() == 1;
            request.scanned = p.readInt() == 1;
            request.visibility = p.readInt();
            p.readTypedList(request.headers, Request.ParcelablePair.CREATOR);
            return request;
        }

        @Override
        public Object[] newArray(int size) {
            return newRequestArray(size);
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(totalBytes);
        super.writeToParcel(dest, flags);
    }
}
