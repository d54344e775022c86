/*
 * Carries a byte payload and a name through a Parcel. writeToParcel writes an explicit length,
 * then the bytes, then the name, and CREATOR reads them back in that order.
 */
package com.cmcm.rtstub;

import android.os.Parcel;
import android.os.Parcelable;

public class RTBatteryStats implements Parcelable {
	public byte[] data = new byte[0];
	public String name;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The explicit length lets parseStats allocate an array of exactly the right size before
		// readByteArray fills it; an empty payload goes out as length 0.
		out.writeInt(this.data.length);
		out.writeByteArray(this.data);
		out.writeString(this.name);
	}

    public static final Parcelable.Creator<RTBatteryStats> CREATOR = new Parcelable.Creator<RTBatteryStats>() {
        public RTBatteryStats parseStats(Parcel p) {
        	RTBatteryStats stats = new RTBatteryStats();
        	
        	byte[] data = new byte[p.readInt()];
        	p.readByteArray(data);
        	stats.data = data;
        	
        	stats.name = p.readString();
            
            return stats;
        }

        public RTBatteryStats[] newStatsArray(int size) {
            return new RTBatteryStats[size];
        }

        @Override
        public RTBatteryStats createFromParcel(Parcel p) {
            return parseStats(p);
        }

        @Override
        public RTBatteryStats[] newArray(int size) {
            return newStatsArray(size);
        }
    };
}
