/*
 * Static helpers that decode fixed-width numbers at an offset inside a byte array and convert
 * strings to and from UTF-8.
 */
package be.rensavo.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes values in the big-endian order of DataOutputStream, and strings as UTF-8.
 */
public class SerializationUtils {

    public static long bytesToLong(byte[] bytes, int position) {
        // Reads the 8 bytes starting at position; if fewer remain, wrap throws
        // IndexOutOfBoundsException.
        return ByteBuffer.wrap(bytes, position, Long.BYTES).getLong();
    }

    public static int bytesToInt(byte[] bytes, int position) {
        return ByteBuffer.wrap(bytes, position, Integer.BYTES).getInt();
    }

    public static String bytesToString(byte[] bytes, int position, int length) {
        // Here length counts bytes, not characters, so a multi-byte value needs its byte count.
        return new String(bytes, position, length, StandardCharsets.UTF_8);
    }

    public static byte[] stringToBytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

}
