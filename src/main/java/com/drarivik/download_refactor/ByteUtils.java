/*
 * Packs 32-bit and 64-bit integers into byte arrays and reads them back in big-endian order, with
 * the most significant byte at the given position. Each method first checks that the whole value
 * fits inside the array. If it does not, the method throws DownloadStateException through
 * sneakyThrow, which needs no throws clause.
 */
package com.drarivik.download_refactor;

public class ByteUtils {

    static void writeInt(byte[] data, int position, int value) {
        if (data == null || position < 0 || position + 4 > data.length) {
            throw ByteUtils.<RuntimeException>sneakyThrow(new DownloadStateException("arrayPos = " + position));
        }
        for (int i = 0; i < 4; i++) {
            // Example: 0x01020304 at position 0 gives data[3]=0x04 when i is 0, and data[0]=0x01
            // when i is 3.
            data[position + 3 - i] = (byte) (value >> i * 8);
        }
    }

    static void writeLong(byte[] data, int position, long value) {
        if (data == null || position < 0 || position + 8 > data.length) {
            throw ByteUtils.<RuntimeException>sneakyThrow(new DownloadStateException("arrayPos = " + position));
        }

        for (int i = 0; i < 8; i++) {
            data[position + 7 - i] = (byte) (value >> i * 8);
        }
    }

    static int readInt(byte[] data, int startPosition) {
        if (data == null || startPosition < 0 || startPosition + 4 > data.length) {
            throw ByteUtils.<RuntimeException>sneakyThrow(new DownloadStateException("arrayPos = " + startPosition));
        }
        int result = 0;
        for (int i = 0; i < 4; i++) {
            // The 0xff mask stops sign extension. Without it, byte 0x80 would widen to 0xFFFFFF80
            // and overwrite the higher bytes.
            result |= (data[startPosition + 3 - i] & 0xff) << (i * 8);
        }
        return result;
    }

    static long readLong(byte[] bytes, int arrayPos) {
        if (bytes == null || arrayPos < 0 || arrayPos + 8 > bytes.length) {
            throw ByteUtils.<RuntimeException>sneakyThrow(new DownloadStateException("arrayPos = " + arrayPos));
        }
        long result = 0;
        for (int i = 0; i < 8; i++) {
            // The byte is widened to long before the shift, because an int shift by 32 or more
            // would wrap the shift count.
            result |= (((long) bytes[arrayPos + 7 - i]) & 0xff) << (i * 8);
        }
        return result;
    }

    /**
     * Throws the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception is thrown unchanged. The
        // return type only lets callers write throw.
        throw (T) thrown;
    }

}
