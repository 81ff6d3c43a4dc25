/*
 * Encrypts each value on write and decrypts it on read. setString and setLongArray turn the value
 * into bytes and call put, and getString and getLongArray call get and turn the bytes back. put
 * and get both call key, which derives the AES key from the static password. So setPassword must
 * run before any read or write, and again in every new process with the same password. The
 * password is held only in memory.
 */
package eu.branebex.labs.android.robotools.settings;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import eu.branebex.labs.android.robotools.crypt.RTCryptUtil;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypted values in the default SharedPreferences, under the same key names as RTPrefs.
 * A value is stored as Base64 of a random IV followed by AES/CBC of (MD5 of the value, value);
 * the AES key is the MD5 of the password last given to setPassword. A missing value gives the
 * default (or null); a value that the current password cannot decrypt throws SecurityException.
 */
public class RTSecurePrefs
{

    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final int CHECK_LENGTH = 16;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Only in memory, so a new process starts with null, and key then throws
     * IllegalStateException.
     */
    private static String password;

    /**
     * The four flags are kept for the callers' signature; the only caller passes false and they
     * change nothing here.
     */
    public static void setPassword(Context ctx, String password, boolean flag1, boolean flag2, boolean flag3, boolean flag4)
    {
        // Existing values are not re-encrypted, so after a password change they throw
        // SecurityException when read.
        RTSecurePrefs.password = password;
    }

    public static void setString(Context ctx, int keyId, String value)
    {
        // A null value throws NullPointerException. An empty string is stored and reads back as
        // empty, not as def.
        put(ctx, keyId, value.getBytes(UTF8));
    }

    public static String getString(Context ctx, int keyId, String def)
    {
        byte[] data = get(ctx, keyId);
        return data == null ? def : new String(data, UTF8);
    }

    public static void setLongArray(Context ctx, int keyId, long[] value)
    {
        // Eight big-endian bytes per long, which is ByteBuffer's default order.
        ByteBuffer buf = ByteBuffer.allocate(value.length * 8);
        for (long v : value)
        {
            buf.putLong(v);
        }
        put(ctx, keyId, buf.array());
    }

    public static long[] getLongArray(Context ctx, int keyId)
    {
        byte[] data = get(ctx, keyId);
        if (data == null)
        {
            return null;
        }
        ByteBuffer buf = ByteBuffer.wrap(data);
        // Trailing bytes beyond a multiple of 8 are dropped, so a 13-byte value gives one long.
        long[] res = new long[data.length / 8];
        for (int i = 0; i < res.length; i++)
        {
            res[i] = buf.getLong();
        }
        return res;
    }

    private static void put(Context ctx, int keyId, byte[] plain)
    {
        try
        {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] checked = new byte[CHECK_LENGTH + plain.length];
            // The MD5 digest is exactly CHECK_LENGTH bytes. It is prepended to the plain bytes so
            // get can tell a wrong key from the right one.
            System.arraycopy(MessageDigest.getInstance("MD5").digest(plain), 0, checked, 0, CHECK_LENGTH);
            System.arraycopy(plain, 0, checked, CHECK_LENGTH, plain.length);
            // For example, 5 plain bytes become 21, PKCS5 pads them to 32, the IV makes 48, and
            // Base64 gives 64 characters.
            byte[] enc = cipher.doFinal(checked);
            byte[] out = new byte[IV_LENGTH + enc.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(enc, 0, out, IV_LENGTH, enc.length);
            PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                    .putString(ctx.getString(keyId), Base64.encodeToString(out, Base64.NO_WRAP)).commit();
        } catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] get(Context ctx, int keyId)
    {
        String stored = PreferenceManager.getDefaultSharedPreferences(ctx).getString(ctx.getString(keyId), null);
        if (stored == null)
        {
            return null;
        }
        try
        {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(CIPHER);
            // A stored value shorter than IV_LENGTH makes IvParameterSpec throw
            // IllegalArgumentException, which is caught below.
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, IV_LENGTH));
            // A wrong key usually fails here with BadPaddingException. If the padding happens to
            // pass, the digest check below rejects the value.
            byte[] dec = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            if (dec.length >= CHECK_LENGTH)
            {
                byte[] plain = Arrays.copyOfRange(dec, CHECK_LENGTH, dec.length);
                byte[] check = MessageDigest.getInstance("MD5").digest(plain);
                if (Arrays.equals(check, Arrays.copyOf(dec, CHECK_LENGTH)))
                {
                    return plain;
                }
            }
        } catch (GeneralSecurityException ignored)
        {
        } catch (IllegalArgumentException ignored)
        {
        }
        // Reached for every failure except a missing password, whose IllegalStateException from
        // key is not caught.
        throw new SecurityException("Stored value cannot be decrypted with the current password");
    }

    private static SecretKeySpec key()
    {
        if (password == null)
        {
            throw new IllegalStateException("No password set");
        }
        return new SecretKeySpec(RTCryptUtil.md5bytes(password), "AES");
    }
}
