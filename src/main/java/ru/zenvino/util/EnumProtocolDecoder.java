/*
 * Parses enum: links into EnumProtocolData. decodeUrl picks payment or login mode from the prefix
 * and reads query parameters through decodeUrlParameters. It then maps both long and short
 * parameter names onto fields. The amount is split into dollar and cent strings by getDollarPart
 * and getCentsPart, and a missing part becomes "0".
 */
package ru.zenvino.util;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class EnumProtocolDecoder
{

    public static boolean isEnumProtocol(String url)
    {
        // The scheme check ignores case, and a null url gives false.
        return (url != null && url.toLowerCase().startsWith("enum:"));
    }


    public static EnumProtocolData decodeUrl(String url)
    {
        EnumProtocolData data = null;

        if (url != null)
        {
            data = new EnumProtocolData();

            // "enum:p" already covers "enum:payment", so any word after the scheme that starts
            // with p, such as "enum:pay", selects payment. This test runs before the login test.
            if (
                    url.toLowerCase().startsWith("enum:payment")
                            || url.toLowerCase().startsWith("enum:p")
                            || url.toLowerCase().startsWith("enum://payment")
                            || url.toLowerCase().startsWith("enum://p")
                    )
            {
                data.mode = EnumMode.PAYMENT;
            } else
            {
                if (
                        url.toLowerCase().startsWith("enum:login")
                                || url.toLowerCase().startsWith("enum:l")
                                || url.toLowerCase().startsWith("enum://login")
                                || url.toLowerCase().startsWith("enum://l")
                        )
                {
                    data.mode = EnumMode.LOGIN;
                } else {
                    // Any other prefix returns null, just as a null url does.
                    return null;
                }
            }

            List<NameValuePair> urlparams = decodeUrlParameters(url);
            // Parameters are applied in order, so when a name repeats, the last value wins.
            for (NameValuePair param : urlparams)
            {
                if ("copy".equalsIgnoreCase(param.getName()) || "cp".equalsIgnoreCase(param.getName()))
                {
                    // Only the exact value "1" turns clipboard support on; "true" turns it off.
                    data.clipboardSupportRequested = "1".equals(param.getValue());
                }

                if ("challenge".equalsIgnoreCase(param.getName()) || "c".equalsIgnoreCase(param.getName()))
                {
                    data.challenge = param.getValue();
                }

                if ("amount".equalsIgnoreCase(param.getName()) || "a".equalsIgnoreCase(param.getName()))
                {
                    data.amountDollars = getDollarPart(param.getValue());
                    data.amountCents = getCentsPart(param.getValue());
                }

                if ("purse".equalsIgnoreCase(param.getName()) || "p".equalsIgnoreCase(param.getName()))
                {
                    data.wallet = param.getValue();
                }

                if ("callbackurl".equalsIgnoreCase(param.getName()) || "cb".equalsIgnoreCase(param.getName()))
                {
                    data.callbackUrl = param.getValue();
                }
            }

            // Payment wallets of one non-digit followed by digits lose the first character; "Z123"
            // becomes "123".
            if (data.mode == EnumMode.PAYMENT && data.wallet != null && data.wallet.matches("\\D\\d+"))
            {
                data.wallet = data.wallet.substring(1);
            }

            if (TextUtils.isEmpty(data.amountCents))
            {
                data.amountCents = "0";
            }

            if (TextUtils.isEmpty(data.amountDollars))
            {
                data.amountDollars = "0";
            }
        }

        return data;
    }


    private static List<NameValuePair> decodeUrlParameters(String url)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String paramsStr = null;
        if (url.indexOf("?") >= 0)
        {
            paramsStr = url.substring(url.indexOf("?") + 1);
        }
        // A query of a single character, as in "enum:l?x", is ignored.
        if (paramsStr != null && paramsStr.length() > 1)
        {
            String[] keyVals = paramsStr.split("&");

            for (String kv : keyVals)
            {
                try
                {
                    // Only the first '=' splits, so a value may hold more of them.
                    String[] keyVal = kv.split("=", 2);
                    String key = URLDecoder.decode(keyVal[0], "UTF-8");
                    // A pair without "=" has no second element, so it throws here and is dropped
                    // by the catch. URLDecoder also turns "+" into a space.
                    String val = URLDecoder.decode(keyVal[1], "UTF-8");
                    params.add(new NameValuePair(key, val));
                } catch (Exception err)
                {
                    err.printStackTrace();
                }
            }
        }

        return params;
    }


    private static String getDollarPart(String price)
    {
        // Splits on both '.' and ',' and skips empty tokens, so "10.5" gives "10" and ".5" gives
        // "5".
        StringTokenizer parts = new StringTokenizer(price, ".,", false);
        return parts.hasMoreTokens() ? parts.nextToken() : "";
    }


    private static String getCentsPart(String price)
    {
        String retval = "";

        StringTokenizer parts = new StringTokenizer(price, ".,", false);
        // Cents are set only for exactly two tokens; "1,234.56" has three, so its cents stay empty
        // and later become "0". Longer parts are kept as they are: "1.234" gives "234".
        if (parts.countTokens() == 2)
        {
            parts.nextToken();
            retval = parts.nextToken();
            // One digit is tenths: "10.5" is 50 cents.
            if (retval.length() == 1) retval += "0";
        }

        return retval;
    }


    public static void processCallback(String cbUrl, String responseUrl)
    {
    }

    /**
     * Immutable pair that holds one decoded query key and its value.
     */
    private static class NameValuePair
    {
        private String name, value;

        public NameValuePair(String n, String val)
        {
            this.name = n;
            this.value = val;
        }

        public String getName()
        {
            return name;
        }

        public String getValue()
        {
            return value;
        }
    }
}
