/*
 * Tells whether wmid is one of the fixed comma-separated IDs in devWMIds; a null or empty wmid
 * always gives false.
 */
package com.zalvolia.android.commons.dev;

import android.text.TextUtils;

import java.util.Arrays;

public class DevController
{

    private static final String devWMIds = "100000000001,100000000002,100000000003";

    public static boolean isDeveloper(String wmid)
    {
        return !TextUtils.isEmpty(wmid) && Arrays.asList(devWMIds.split(",")).contains(wmid);
    }
}
