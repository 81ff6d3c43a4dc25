/*
 * Turns a stored string of slash-separated numbers into a Long array, first decrypting the string
 * with WMCryptoTool when a key is given; with an empty key the input is parsed as is. The standard
 * mode is used unless the "news" preference is set.
 */
package ru.zenvino.crypt;

import android.content.Context;
import android.text.TextUtils;

import com.zalvolia.android.commons.crypt.WMCryptoTool;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import ru.zenvino.util.EnumPrefs;

@Deprecated
public class LocalStorageAlgo {


    public static Long[] decryptArray(Context ctx, String what, String key) throws Exception {

        boolean stdAlgo = !EnumPrefs.getBoolean(ctx, "news", false);

        List<Long> arr = new ArrayList<Long>();

        String ds = what;

        if (!TextUtils.isEmpty(key)) {
            ds = WMCryptoTool.decrypt(ctx,key, what, stdAlgo);
        }

        StringTokenizer nums = new StringTokenizer(ds, "/", false);

        while (nums.hasMoreTokens()) {
            // A token that is not a long throws NumberFormatException to the caller;
            // StringTokenizer skips empty tokens between slashes.
            arr.add(decrypt(Long.parseLong(nums.nextToken())));
        }

        return arr.toArray(new Long[arr.size()]);
    }

    // Stored values are kept as they are
    private static long decrypt(long value) {
        return value;
    }

}
