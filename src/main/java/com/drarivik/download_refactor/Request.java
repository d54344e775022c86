package com.drarivik.download_refactor;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A request to download a file.
 *
 * This class contains all the information necessary to initiate a download and customize how 
 * the download proceeds. The only required field is the URI of the resource to be retrieved, the
 * other fields are optional.
 *
 */
public class Request implements Parcelable {
    /**
     * The URI to download.
     */
    public Uri uri;
    
    /**
     * The destination file path of the download.
     */
    public String destinationPath;
    
    /**
     * Headers defined in the HTTP request for this download.
     */
    public List<ParcelablePair> headers = new ArrayList<ParcelablePair>();
    
    /**
     * The MIME type of the file to be downloaded
     */
    public String mimeType;
    
    /*
     * The networks on which the download is allowed.
     */
    public int allowedNetworkTypes = 6;
    
    /**
     * Whether this download is allowed over roaming connection.
     */
    public boolean allowRoaming = true;

    /**
     * Whether this download is allowed to proceed over a metered connection.
     */
    public boolean allowMetered = true;
    
    /*
     * Whether this download should be displayed in the downloads UI. True by default.
     */
    public boolean visibleInDownloadsUi = true;

    /**
     * If false, the download is inserted in a stopped state.
     */
    public boolean controlled = true;
    /**
     * In ContentValues this is written as 0 when true and 2 when false. In a Parcel it is written
     * as 1 and 0.
     */
    public boolean scanned = false;
    
    public int visibility = 0;

	public String referer;
    
    /**
     * Creates a request for an HTTP or HTTPS URI.
     */
    public Request(Uri uri) {
        if (uri == null) {
            throw new NullPointerException();
        }
        // The scheme comparison is case-sensitive, so "HTTP" is rejected.
        String scheme = uri.getScheme();
        if (scheme == null || (!scheme.equals("http") && !scheme.equals("https"))) {
            throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
        }
        this.uri = uri;
    }
    
    /**
     * Unlike the public constructor, this one checks neither null nor scheme. That lets the parcel
     * creator build a placeholder first.
     */
    Request(String url) {
        setUri(url);
    }
    
    public Request setUri(String url) {
        uri = Uri.parse(url);
        return this;
    }
    
    /**
     * Set the destination file path.
     */
    public Request setDestinationPath(String filePath) {
        destinationPath = filePath;
        return this;
    }
    
    /**
     * Set the destination directory and the file name within it.
     * The directory is created if it does not exist.
     * @param destinationDir the destination directory
     * @param fileName the file name within the directory
     */
    public Request setDestinationDirectory(String destinationDir, String fileName) {

    	// The directory is created before fileName is checked, so a null fileName still leaves the
    	// new directory behind.
    	File destDirFile = new File(destinationDir);
    	if (destDirFile == null){
    		throw new IllegalStateException("Failed to open " + destinationDir + "as File");
    	}
    	
        if (destDirFile.exists()) {
            if (!destDirFile.isDirectory()) {
                throw new IllegalStateException(destDirFile.getAbsolutePath()
                        + " already exists and is not a directory");
            }
        } else {
            if (!destDirFile.mkdirs()) {
                throw new IllegalStateException("Unable to create directory: "
                        + destDirFile.getAbsolutePath());
            }
        }
       setDestinationSubPath(destDirFile, fileName);
        return this;
    }
    
    public String getDestinationPath() {
        return destinationPath;
    }

    /**
     * Set the destination path to subPath within the base directory.
     * @param base the base directory.
     * @param subPath The path within the base directory.
     */
    private void setDestinationSubPath(File base, String subPath){
    	if (subPath == null) {
            throw new NullPointerException("subPath cannot be null");
        }
    	// Example: base /sdcard/Download and "a.apk" give /sdcard/Download/a.apk.
    	destinationPath = Uri.withAppendedPath(Uri.fromFile(base), subPath).getPath();
    }

    /**
     * Mark this download as scanned.
     */
    public void markAsScanned() {
    	 scanned = true;
    }

    public void setReferer(String referer)
    {
    	this.referer = referer;
    }
    
    /**
     * Add an HTTP header to be included with the download request.  The header will be added to
     * the end of the list.
     * @param header HTTP header name
     * @param value header value
     * @return this object
     */
    public Request addHeader(String header, String value) {
        if (header == null) {
            throw new NullPointerException("header cannot be null");
        }
        // A colon is rejected because putHeaders joins name and value with ": ". A null value is
        // stored as an empty string.
        if (header.contains(":")) {
            throw new IllegalArgumentException("header may not contain ':'");
        }
        if (value == null) {
            value = "";
        }
        headers.add(ParcelablePair.create(header, value));
        return this;
    }
    
    /**
     * Set the MIME type of this download.
     * @param mimeType The MIME type of this download
     */
    public Request setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }
    
    /** 
     * Set the notification visibility of this download.
     * @param visibility the flag controlling the status bar notifications for the request.
     */
    public Request setVisibility(int visibility) {
        this.visibility = visibility;
        return this;
    }

    /**
     * Restrict the types of networks over which this download may proceed.
     * @param flags the allowed network types.
     * @return this object
     */
    public Request setAllowedNetworkTypes(int flags) {
        allowedNetworkTypes = flags;
        return this;
    }
    
    public Request setControlled(boolean controlled) {
        this.controlled = controlled;
        return this;
    }
    
    /**
     * Return this request as ContentValues.
     */
    
    ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        assert uri != null;
        values.put("uri", uri.toString());
        // Every request written as ContentValues needs a destination, so this throws when none was
        // set.
        if (destinationPath == null) {
            throw new IllegalStateException("Why mDestinationUri == null ?");
        }
        values.put("file", destinationPath);
        values.put("scanned", (scanned) ? 0 : 2);
  
        if (!headers.isEmpty()) {
            putHeaders(values);
        }
        putIfNotNull(values, "referer", referer);

        putIfNotNull(values, "mimetype", mimeType);
        values.put("visibility", visibility);
        values.put("allowed_network_types", allowedNetworkTypes);
        values.put("allow_roaming", allowRoaming);
        values.put("allow_metered", allowMetered);
        values.put("is_visible_in_downloads_ui", visibleInDownloadsUi);
        
        // Only uncontrolled requests write control and status. Controlled ones leave both columns
        // unset.
        if (!controlled) {
            values.put("control", 1);
            values.put("status", 194);
        }
        
        return values;
    }
    
    /**
     * Headers go to numbered keys in list order. A first header ("Cookie", "a=b") becomes
     * http_header_0 = "Cookie: a=b".
     */
    private void putHeaders(ContentValues values) {
        int i = 0;
        for (ParcelablePair header : headers) {
            String headerString = header.first + ": " + header.second;
            values.put("http_header_" + i, headerString);
            i++;
        }
    }
    
    private void putIfNotNull(ContentValues contentValues, String key, Object value) {
        if (value != null) {
            contentValues.put(key, value.toString());
        }
    }

	public int describeContents() {
		return 0;
	}

	/**
	 * The field order must match createFromParcel exactly, so changing one means changing the
	 * other. uri must be set before writing.
	 */
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri.toString());
        dest.writeString(destinationPath);
        dest.writeString(referer);
        dest.writeString(mimeType);
        dest.writeInt(allowedNetworkTypes);
        dest.writeInt(allowRoaming ? 1 : 0);
        dest.writeInt(allowMetered ? 1 : 0);
        dest.writeInt(visibleInDownloadsUi ? 1 : 0);
        dest.writeInt(controlled ? 1 : 0);
        dest.writeInt((scanned) ? 1 : 0);
        dest.writeInt(visibility);
        dest.writeTypedList(headers);
 	}

	public static final Parcelable.Creator<Request> CREATOR
    	= new Parcelable.Creator<Request>() {
        public Request createFromParcel(Parcel source) {
            // The empty URI is replaced by the parceled one on the next line.
            Request request = new Request("");
        	request.setUri(source.readString());
            request.setDestinationPath(source.readString());
            request.referer = source.readString();
            request.mimeType = source.readString();
            request.allowedNetworkTypes = source.readInt();
            request.allowRoaming = source.readInt() == 1;
            request.allowMetered = source.readInt() == 1;
            request.visibleInDownloadsUi = source.readInt() == 1;
            request.controlled = source.readInt() == 1;
            request.scanned = source.readInt() == 1;
            request.visibility = source.readInt();
            // Headers are appended to the empty list created by the field initializer.
            source.readTypedList(request.headers, ParcelablePair.CREATOR);
            return request;
        }
        public Request[] newArray(int size) {
        	return new Request[size];
        }
    };	
    
    static class ParcelablePair extends Pair<String, String> implements Parcelable {

		public ParcelablePair(String first, String second) {
			super(first, second);
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(first);
			dest.writeString(second);
		}

		public static final Parcelable.Creator<ParcelablePair> CREATOR
			= new Parcelable.Creator<ParcelablePair>() {
				public ParcelablePair createFromParcel(Parcel source) {
					String first = source.readString();
					String second = source.readString();
					return new ParcelablePair(first, second);
				}
				public ParcelablePair[] newArray(int size) {
					return new ParcelablePair[size];
				}
			};
		
        public static ParcelablePair create(String first, String second) {
            return new ParcelablePair(first, second);
        }
    		
    }
    
}
