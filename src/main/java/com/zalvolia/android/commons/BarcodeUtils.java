/*
 * Recognises scanned barcode text by its scheme prefix and extracts typed data from its query
 * string. The isXxx tests lowercase the text and compare it with fixed prefixes. Most extractors
 * read named parameters through decodeUrlParameters, which maps the part after the first ? with
 * lowercased keys. They return null or 0 when required parameters are missing or malformed.
 */
package com.zalvolia.android.commons;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BarcodeUtils {

    public static boolean isCashUrl(String url) {
        // Case-insensitive; either of two scheme spellings marks a cash cheque, and null or empty
        // text never matches.
        return !TextUtils.isEmpty(url) && (url.toLowerCase().startsWith("wm:paymer?") || url.toLowerCase().startsWith("wmk:paymer?"));
    }

    public static boolean isKeeperMobileVCardUrl(String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase().startsWith("wm:visit_card?");
    }

    public static boolean isVCard(String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase().startsWith("begin:vcard");
    }

    public static boolean isEnumUrl(String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase().startsWith("enum:");
    }

    public static boolean isDigisellerUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.toLowerCase().startsWith("wm:digiseller") || url.toLowerCase().startsWith("wm:oplata"));
    }

    public static boolean isPayToUrl(String url) {
        return
                !TextUtils.isEmpty(url)
                && (
                url.toLowerCase().startsWith("wmk:payto")
                || url.toLowerCase().startsWith("wmk://payto")
                );
    }

    public static boolean isExternalMobileTopUpUrl(String url) {
        // Any URL whose query has a topupmobile parameter qualifies, whatever its scheme; a null
        // url throws inside decodeUrlParameters.
        return getMobileTopUpData(url)!= null;
    }

    public static MobileTopUpData getMobileTopUpData(String url) {
        Map<String, String> params = decodeUrlParameters(url);

        // Keys are lowercased by decodeUrlParameters, so TopUpMobile=... matches too.
        if (params.containsKey("topupmobile")) {
            return new MobileTopUpData(params.get("topupmobile"));
        } else {
            return null;
        }
    }


    public static PayToData getPayToData(String url) {
        if (!isPayToUrl(url)) return null;

        PayToData cd = new PayToData();
        Map<String, String> params = decodeUrlParameters(url);

        // purse and amount are both required, desc is optional. Example:
        // wmk:payto?purse=X&amount=1.5 gives purse X and amount 1.5.
        if (params.containsKey("purse") && params.containsKey("amount")) {
            cd.setPurse(params.get("purse"));
            try {
                // An unparsable amount rejects the whole URL instead of defaulting to zero.
                cd.setAmount(Double.parseDouble(params.get("amount")));
            } catch (Throwable err) {
                System.err.println("Wrong payto url parameters - amount value is invalid: "+url);
                return null;
            }

            if (params.containsKey("desc")) {
                cd.setDescription(params.get("desc"));
            }

        } else {
            System.err.println("Wrong paymer url parameters - either number or pin code is missing: "+url);
            return null;
        }

        return cd;
    }


    public static PaymerCheque getChequeData(String url) {
        if (!isCashUrl(url)) return null;

        PaymerCheque cd = new PaymerCheque();
        Map<String, String> params = decodeUrlParameters(url);

        // n carries the cheque number and c the pin; both must be present.
        if (params.containsKey("n") && params.containsKey("c")) {
            cd.chequeNumber = params.get("n");
            cd.pin = params.get("c");
        } else {
            // the url is not logged, it may carry the pin code
            System.err.println("Wrong paymer url parameters - either number or pin code is missing");
            return null;
        }

        return cd;
    }

    public static class PaymerCheque {
        public String chequeNumber;
        public String pin;
    }

    private static class NameValuePair {
        private String name;
        private String value;

        public NameValuePair(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Keys are URL-decoded and lowercased, values only decoded, and a repeated key keeps its last
     * value. A pair with nothing after = throws and is skipped with a printed trace. Example:
     * ?N=12&c=a%20b gives n=12 and c=a b. A query of one character or less yields an empty map.
     */
    public static Map<String, String> decodeUrlParameters(String url) {
        Map<String, String> pairs = new HashMap<String, String>();
        String query = null;

        if (url.indexOf("?") >= 0) {
            query = url.substring(url.indexOf("?") + 1);
        }
        if (query != null && query.length() > 1) {
            for (String p : query.split("&")) {
                try {
                    String[] tmp = p.split("=");
                    String name = URLDecoder.decode(tmp[0], "UTF-8").toLowerCase();
                    String value = URLDecoder.decode(tmp[1], "UTF-8");
                    pairs.put(name, value);
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        }
        return pairs;
    }

    public static boolean isScannerHardwareAvailable(Context ctx) {
        // Reports only whether the device has a camera.
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Returns the id parameter as a long, or 0 when the URL isn't a Digiseller one, lacks an id,
     * or the id isn't a valid long.
     */
    public static long getSingleDigisellerItemFromUrl(String url) {
        if (isDigisellerUrl(url)) {
            Map<String, String> params = decodeUrlParameters(url);
            if (params.containsKey("id") && !TextUtils.isEmpty(params.get("id"))) {
                try {
                    return Long.parseLong(params.get("id"));
                } catch (Throwable err) {
                    err.printStackTrace();
                }
            }
        }
        return 0;
    }

    public static String getDigisellerBasketListUrl(String url) {
        if (isDigisellerUrl(url)) {
            // Drops the first 21 characters and decodes the rest with the platform default
            // charset; text shorter than 21 characters throws StringIndexOutOfBoundsException.
            return URLDecoder.decode(url.substring(21));
        }
        return null;
    }
}
