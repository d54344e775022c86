/*
 * Decodes a little-endian binary filter format from a ByteBuffer: 32-bit ints, single bytes,
 * booleans, length-prefixed UTF-8 strings, and lists and maps built from them. Every read advances
 * the buffer's position, so callers must read fields in exactly the order they were written. A
 * string is stored either inline or as a packed reference into a caller-supplied string table, and
 * a count or length of -1 stands for null. readStringList and readBooleanMap call readString and
 * readBoolean once per entry.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.filter;

import android.support.v4.util.ArrayMap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterReader {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static int readInt(ByteBuffer reader) {
        // Sets the byte order on the buffer itself, so later reads of this buffer by any caller
        // are also little-endian.
        reader.order(ByteOrder.LITTLE_ENDIAN);
        return reader.getInt();
    }

    public static String readString(ByteBuffer reader, String stringTable) {
        String result = null;
        int length = readInt(reader);
        if (length != -1) {
            // Bit 16 marks a reference into the string table (offset in the high half, length in the low half)
            if (stringTable != null && ((length & (1 << 16)) == (1 << 16))) {
                // The second int packs offset and length: 0x00050003 gives offset 5 and length 3,
                // so the result is stringTable.substring(5, 8).
                int index = readInt(reader);
                int offset = index >> 16;
                result = stringTable.substring(offset, (index & 0xffff) + offset);
            } else if (length < 0x20000) {   // Sanity check, should be less than 128 KB
                byte[] bytes = new byte[length];
                reader.get(bytes);
                result = new String(bytes, UTF_8);
            }
        }
        return result;
    }

    public static byte readByte(ByteBuffer reader) {
        reader.order(ByteOrder.LITTLE_ENDIAN);
        return reader.get();
    }

    public static List<String> readStringList(ByteBuffer reader, String stringTable) {
        int count = readInt(reader);
        List list = null;
        if (count != -1) {
            // Sanity check on the count
            if (count > 0x20000) {
                return list;
            }
            list = new ArrayList(count);

            for (int i = 0; i < count; i++) {
                list.add(readString(reader, stringTable));
            }
        }

        return list;
    }

    public static Boolean readBoolean(ByteBuffer reader) {
        byte result = readByte(reader);
        // A byte of -1 means null, 1 means true, and any other value means false.
        return result == -1 ? null : Boolean.valueOf(result == 1);
    }

    public static Map<String, Boolean> readBooleanMap(ByteBuffer reader, String stringTable) {
        int count = readInt(reader);
        Map result = null;
        if (count != -1) {
            // Sanity check on the count
            if (count > 0x20000) {
                return result;
            }

            result = new ArrayMap(count);

            for (int i = 0; i < count; i++) {
                Boolean value = readBoolean(reader);
                // Each entry stores its value before its key, and a repeated key keeps the last
                // value read.
                String key = readString(reader, stringTable);
                result.put(key, value);
            }
        }

        return result;
    }

    public static String readSimpleString(ByteBuffer reader) {
        return readString(reader, null);
    }
}
