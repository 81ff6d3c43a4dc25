/*
 * Hashes the UTF-8 bytes of a string with MD5. md5 formats the 16 bytes from md5bytes as 32
 * lower-case hex digits.
 */
package eu.branebex.labs.android.robotools.crypt;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string's UTF-8 bytes, as lower-case hex or as the 16 digest bytes.
 */
public class RTCryptUtil
{

    public static String md5(String source)
    {
        byte[] digest = md5bytes(source);
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest)
        {
            // Masking after the shift drops the sign extension. Byte 0xA5 is -91, shifts to -6 and
            // masks to 10, so the output is 'a' then '5'.
            sb.append(Character.forDigit((b >> 4) & 0x0F, 16));
            sb.append(Character.forDigit(b & 0x0F, 16));
        }
        return sb.toString();
    }

    public static byte[] md5bytes(String source)
    {
        try
        {
            return MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e)
        {
            // MD5 and UTF-8 are required on every Java platform, so neither exception is expected.
            // A null source throws NullPointerException instead.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
