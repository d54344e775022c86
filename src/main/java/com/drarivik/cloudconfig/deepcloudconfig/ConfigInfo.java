package com.drarivik.cloudconfig.deepcloudconfig;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cloud config item: its id (name), the function type and section it belongs to, its
 * priority among the section's items, and its key/value JSON.
 */
public class ConfigInfo implements Parcelable {
    private final String name;
    private final int funcType;
    private final String section;
    private final int priority;
    private final String jsonString;

    public ConfigInfo(String name, int funcType, String section, int priority, String jsonString) {
        this.name = name;
        this.funcType = funcType;
        this.section = section;
        this.priority = priority;
        this.jsonString = jsonString;
    }

    protected ConfigInfo(Parcel in) {
        name = in.readString();
        funcType = in.readInt();
        section = in.readString();
        priority = in.readInt();
        jsonString = in.readString();
    }

    public String getName() {
        return name;
    }

    public int getFuncType() {
        return funcType;
    }

    public String getSection() {
        return section;
    }

    public int getPriority() {
        return priority;
    }

    public String getJsonString() {
        return jsonString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(funcType);
        dest.writeString(section);
        dest.writeInt(priority);
        dest.writeString(jsonString);
    }

    public static final Creator<ConfigInfo> CREATOR = new Creator<ConfigInfo>() {
        @Override
        public ConfigInfo createFromParcel(Parcel in) {
            return new ConfigInfo(in);
        }

        @Override
        public ConfigInfo[] newArray(int size) {
            return new ConfigInfo[size];
        }
    };
}
