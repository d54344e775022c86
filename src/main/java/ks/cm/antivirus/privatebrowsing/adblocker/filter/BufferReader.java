/*
 * Static helpers that decode the binary filter index from a ByteBuffer, moving its position
 * forward on each read, so callers must read fields in the order they were written. Each read sets
 * the buffer to little-endian, and that order stays on the buffer. Strings come either inline as
 * UTF-8 bytes or as a slice of a string table.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.filter;

import android.support.v4.util.ArrayMap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BufferReader {
	private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

	public static int readInt(ByteBuffer input) {
		input.order(ByteOrder.LITTLE_ENDIAN);
		return input.getInt();
	}

	public static byte readByte(ByteBuffer input) {
		input.order(ByteOrder.LITTLE_ENDIAN);
		return input.get();
	}

	/**
	 * Byte 0xFF decodes to null, 1 to TRUE, and any other value to FALSE.
	 */
	public static Boolean readBoolean(ByteBuffer input) {
		final byte chr = readByte(input);
		return (chr == (byte) -1) ? null : (chr == (byte) 1);
	}

	/**
	 * A leading int of -1 means null. With a table and bit 16 set, a second int packs the offset
	 * in its high 16 bits and the length in its low 16 bits, so 0x00030005 gives
	 * stringTable.substring(3, 8). Otherwise the int is a UTF-8 byte count below 131072; a larger
	 * count returns null without reading any bytes.
	 */
	public static String readStringRef(ByteBuffer input, String stringTable) {
		final int index = readInt(input);
		String result = null;
		if (index == -1) {
			result = null;
		} else {
			if (stringTable != null && (index & 65536) == 65536) {
				final int stringIndex = readInt(input);
				final int offset = stringIndex >> 16;
				result = stringTable.substring(offset, offset + (stringIndex & 65535));
			} else {
				if (index < 131072) {
					final byte[] buf = new byte[index];
					input.get(buf);
					result = new String(buf, UTF8_CHARSET);
				}
			}
		}
		return result;
	}

	public static String readString(ByteBuffer input) {
		return readStringRef(input, null);
	}

	/**
	 * A count of -1 or above 131072 yields null; otherwise that many string references follow.
	 */
	public static List<String> readStringList(ByteBuffer input, String stringTable) {
		final ArrayList<String> result;
		final int length = readInt(input);
		if (length == -1 || length > 131072) {
			result = null;
		} else {
			result = new ArrayList<String>(length);
			for (int i = 0; i < length; i++) {
				result.add(readStringRef(input, stringTable));
			}
		}

		return result;
	}

	/**
	 * Each entry is a boolean byte followed by its key string, value first.
	 */
	public static Map<String, Boolean> readBooleanMap(ByteBuffer input, String stringTable) {
		final Map<String, Boolean> result;
		final int length = readInt(input);
		if (length == -1 || length > 131072) {
			result = null;
		} else {
			result = new ArrayMap<String, Boolean>(length);
			for (int i = 0; i < length; i++) {
				Boolean value = BufferReader.readBoolean(input);
				result.put(readStringRef(input, stringTable), value);
			}
		}
		return result;
	}
}
