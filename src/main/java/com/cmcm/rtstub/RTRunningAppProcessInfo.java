/*
 * Wraps ActivityManager.RunningAppProcessInfo so it can travel as a Parcelable. Both writing and
 * reading are delegated to the wrapped platform object, so the parcel layout is whatever that
 * class writes and reads. CREATOR rebuilds an instance through the private Parcel constructor.
 */
package com.cmcm.rtstub;

import android.app.ActivityManager;
import android.os.Parcel;
import android.os.Parcelable;

public class RTRunningAppProcessInfo implements Parcelable {

    private ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();

    public RTRunningAppProcessInfo() {
    	info = new ActivityManager.RunningAppProcessInfo();
    }
    
    /**
     * The field initializer has already created info when this body runs, so readInfo fills that
     * fresh object in place.
     */
    private RTRunningAppProcessInfo(Parcel p) {
    	readInfo(p);
    }
    
    public ActivityManager.RunningAppProcessInfo getInfo() {
        return info;
    }

    /**
     * Overwrites the fields of info from the parcel's current position; the data must come from
     * writeToParcel.
     */
    public void readInfo(Parcel p) {
    	this.info.readFromParcel(p);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        this.info.writeToParcel(out, flags);
    }

    public static final Parcelable.Creator<RTRunningAppProcessInfo> CREATOR = new Parcelable.Creator<RTRunningAppProcessInfo>() {
        public RTRunningAppProcessInfo parseInfo(Parcel p) {
            
            return new RTRunningAppProcessInfo(p);
        }

        public RTRunningAppProcessInfo[] newInfoArray(int size) {
            return new RTRunningAppProcessInfo[size];
        }

        @Override
        public RTRunningAppProcessInfo createFromParcel(Parcel p) {
            return parseInfo(p);
        }

        @Override
        public RTRunningAppProcessInfo[] newArray(int size) {
            return newInfoArray(size);
        }
    };
}
