/*
 * Delegates to RTCryptUtil.md5, so both return the same 32-character hex string.
 */
package com.zalvolia.android.commons.crypt;

import eu.branebex.labs.android.robotools.crypt.RTCryptUtil;

/**
 * MD5 as lower-case hex, the same digest as RTCryptUtil.
 */
public class WMCryptoTool {

    public static String md5(String source) {
        return RTCryptUtil.md5(source);
    }
}
