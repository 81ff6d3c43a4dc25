/*
 * Checks that RTCryptUtil.md5 returns a digest as lower-case hex and md5bytes returns the raw
 * 16-byte digest, comparing both against fixed vectors, including an empty input and a non-ASCII
 * input whose digest depends on the byte encoding md5 uses.
 */
package eu.branebex.labs.android.robotools.crypt;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RTCryptUtilTest {

    /**
     * Writes each byte as two lower-case hex digits; %02x formats a negative byte as its unsigned
     * value, so -1 becomes ff.
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @Test
    public void md5GivesKnownVectorsAsHexAndBytes() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", RTCryptUtil.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", RTCryptUtil.md5("abc"));
        assertEquals("e242f36f4f95f12966da8fa2efd59992", RTCryptUtil.md5("пароль"));
        assertEquals(16, RTCryptUtil.md5bytes("abc").length);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(RTCryptUtil.md5bytes("abc")));
    }
}
