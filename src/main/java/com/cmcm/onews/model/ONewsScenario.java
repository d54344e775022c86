/*
 * Identifies a news scenario by a four-byte id packed into a ByteBuffer as reserved, level, group
 * and type bytes, which reads as one big-endian int and prints as hex. Factory methods fill the
 * bytes, and setHexId or the Parcel constructor refill them from the hex text that hexId and
 * writeToParcel produce. That hex id becomes the "table" query parameter of every content Uri
 * built here, which is how callers reach the provider's per-scenario data. A tag and an online
 * flag travel with the id through parcels.
 */
package com.cmcm.onews.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cmcm.onews.sdk.NewsSdk;
import com.cmcm.onews.storage.ONewsProvider;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ONewsScenario implements Parcelable {
    /**
     * With ByteBuffer's default big-endian order, byte 0 is the int's high byte, so create(3, 0,
     * -1) stores 00 ff 00 03 and reads back as 0x00ff0003.
     */
    ByteBuffer buffer = ByteBuffer.allocate(4);

    String tag = null;
    boolean online = false;

    public ONewsScenario() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: hex id, tag, then the online flag
     * as one byte.
     */
    protected ONewsScenario(Parcel in) {
        setHexId(in.readString());
        tag = in.readString();
        online = in.readByte() != 0;
    }

    /**
     * See the same method in {@link #create(byte, byte, byte)}
     *
     * @param level level of the scenario
     * @return a non-null {@link com.cmcm.onews.model.ONewsScenario} instance
     * @throws java.lang.NullPointerException if something bad happen
     */
    public static ONewsScenario of(byte level) {
        // Type and group are both fixed at 1, so of(0) has the id 0x00000101.
        ONewsScenario scenario = create((byte) 1, (byte) 1, level);
        if (scenario == null) {
            throw new NullPointerException("ONewsScenario can't be null (ONewsScenario create)");
        }
        return scenario;
    }

    /**
     * @param type  type of a scenario
     * @param group (sub)group of a scenario
     * @param level level of a scenario
     * @return a {@link com.cmcm.onews.model.ONewsScenario} instance.
     */
    public static ONewsScenario create(byte type, byte group, byte level) {
        ONewsScenario scenario = new ONewsScenario();
        // Absolute puts leave the position at 0, so the later getInt in hexId reads all four
        // bytes.
        scenario.buffer.put(0, (byte) 0); // here is reserved bytes
        scenario.buffer.put(1, level);
        scenario.buffer.put(2, group);
        scenario.buffer.put(3, type);
        return scenario;
    }

    /**
     * Obtain a scenario with a string id format 0xea...
     *
     * @param hexId a string id format 0xea...
     * @return a new created ONewsScenario instance
     */
    public static ONewsScenario fromString(String hexId) {
        ONewsScenario scenario = new ONewsScenario();
        scenario.setHexId(hexId);
        return scenario;
    }

    public static ONewsScenario ofSlot(byte level) {
        // Gives the same bytes as asFive: type and group 5, so ofSlot(2) has the id 0x00020505.
        return create((byte) 5, (byte) 5, level);
    }

    public static ONewsScenario defaultScenario() {
        // Gives the id 0x00ff0003.
        return ONewsScenario.create(
                (byte) 3,
                (byte) 0,  // 0x00
                (byte) -1);  // 0xff
    }

    public static List<ONewsScenario> allScenarios() {
        List<ONewsScenario> all = new ArrayList<ONewsScenario>();
        // The bound lets the loop run once, so the list holds only of(0).
        for (byte i = 0; i <= 0; i++) {
            all.add(of(i));
        }
        return all;
    }

    public Uri statUri(int type) {

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content");
        builder.path("news/scenario/stat");
        builder.authority(ONewsProvider.AUTHORITY);
        builder.appendQueryParameter("table", hexId());
        builder.appendQueryParameter("count", String.valueOf(type));
        return builder.build();
    }

    public Uri queryUri(String groupby, String having, String orderBy, String limit) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content");
        builder.path("news/scenario");
        builder.authority(ONewsProvider.AUTHORITY);
        builder.appendQueryParameter("table", hexId());
        builder.appendQueryParameter("group", groupby);
        builder.appendQueryParameter("having", having);
        builder.appendQueryParameter("order", orderBy);
        builder.appendQueryParameter("limit", limit);
        return builder.build();
    }

    public String hexId() {
        // The read-only view shares content and position but advances its own position, so getInt
        // leaves this buffer's position alone and repeated calls give the same text.
        return String.format("0x%08x", buffer.asReadOnlyBuffer().getInt());
    }

    public byte getType() {
        return buffer.get(3);
    }

    public void setHexId(String hexId) {
        // Integer.decode accepts 0x, # or decimal forms and throws NumberFormatException for any
        // other text or a value outside int range.
        Integer id = Integer.decode(hexId);
        // putInt moves the position to 4; flip sets it back to 0 with limit 4, so hexId and the
        // getters read the new id from the start.
        buffer.putInt(id);
        buffer.flip();
    }

    public byte getGroup() {
        return buffer.get(2);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The category of the news in this scenario, which is its level.
     */
    public byte getCategory() {
        return getLevel();
    }

    public byte getLevel() {
        return buffer.get(1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String plainId() {
        // Gives the same digits as hexId without the 0x prefix; ONewsStat appends it to table
        // names, e.g. tbl_news_statistics_00000101.
        return String.format("%08x", buffer.asReadOnlyBuffer().getInt());
    }

    public ONewsScenario asFive() {
        // Keeps only the level, so a scenario with the id 0x00030101 becomes 0x00030505.
        return create((byte) 5, (byte) 5, getLevel());
    }

    public ONewsScenario asFour() {
        return create((byte) 4, (byte) 4, getLevel());
    }

    public String getTag() {
        // A null tag falls back to the SDK's product name, so a scenario parceled without a tag
        // still reports one.
        return tag != null ? tag : NewsSdk.LEGACY_INSTANCE.getProductName();
    }

    public Uri scenarioUri() {
        Uri.Builder builder = new Uri.Builder();

        builder.scheme("content");
        builder.path("news/scenario");
        builder.authority(ONewsProvider.AUTHORITY);
        builder.appendQueryParameter("table", hexId());

        return builder.build();
    }

    public Uri beforeUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content").path("news/before").authority(ONewsProvider.AUTHORITY);
        builder.appendQueryParameter("table", hexId());
        return builder.build();
    }

    public Uri afterUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content").path("news/after").authority(ONewsProvider.AUTHORITY);
        builder.appendQueryParameter("table", hexId());
        return builder.build();
    }

    public Uri albumUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content").authority(ONewsProvider.AUTHORITY).path("news/album");
        builder.appendQueryParameter("table", hexId());
        return builder.build();
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public String toString() {
        return String.format("[Scenario %s | %s]", hexId(), online ? "ONLINE" : "OFFLINE");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the id as hex text so the receiving side rebuilds the bytes through setHexId.
        dest.writeString(hexId());
        dest.writeString(tag);
        dest.writeByte((byte) (online ? 1 : 0));
    }

    public static final Creator<ONewsScenario> CREATOR = new Creator<ONewsScenario>() {
        @Override
        public ONewsScenario createFromParcel(Parcel in) {
            return new ONewsScenario(in);
        }

        @Override
        public ONewsScenario[] newArray(int size) {
            return new ONewsScenario[size];
        }
    };
}
