/*
 * Robolectric tests of EnumProtocolDecoder.decodeUrl. They cover login and payment URLs in long
 * and short form, how amounts and purse numbers are normalised, and which malformed inputs give
 * null and which give empty or default fields.
 */
package ru.zenvino.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EnumProtocolDecoderTest {

    @Test
    public void loginUrlsInLongAndShortForm() {
        // Both spellings must decode alike, and the upper-case one shows that scheme, mode and
        // keys are matched regardless of case.
        for (String url : new String[]{"enum:login?challenge=54321&copy=1", "ENUM://L?C=54321&CP=1"}) {
            EnumProtocolData data = EnumProtocolDecoder.decodeUrl(url);
            assertEquals(EnumMode.LOGIN, data.mode);
            assertEquals("54321", data.challenge);
            assertTrue(data.clipboardSupportRequested);
        }
        assertFalse(EnumProtocolDecoder.decodeUrl("enum:login?c=54321").clipboardSupportRequested);
        // The callback keeps its own ? and =, so each pair is split only at its first =, and the
        // trailing = padding of the challenge survives.
        EnumProtocolData padded = EnumProtocolDecoder.decodeUrl("enum:login?c=QUJD==&cb=http://shop/back?id=7");
        assertEquals("QUJD==", padded.challenge);
        assertEquals("http://shop/back?id=7", padded.callbackUrl);
    }

    @Test
    public void paymentUrlSplitsAmountAndStripsPurseLetter() {
        // The amount 10,5 becomes 10 dollars and 50 cents, and the purse loses its leading Z.
        EnumProtocolData data = EnumProtocolDecoder.decodeUrl("enum:payment?c=12345&p=Z123456789012&a=10,5");
        assertEquals(EnumMode.PAYMENT, data.mode);
        assertEquals("12345", data.challenge);
        assertEquals("123456789012", data.wallet);
        assertEquals("10", data.amountDollars);
        assertEquals("50", data.amountCents);

        data = EnumProtocolDecoder.decodeUrl("enum://p?purse=123456789012");
        assertEquals("123456789012", data.wallet);
        assertEquals("0", data.amountDollars);
        assertEquals("0", data.amountCents);

        // The stripping is narrow: ZZ12 stays whole, and a login URL keeps Z12 as it is.
        assertEquals("ZZ12", EnumProtocolDecoder.decodeUrl("enum:p?p=ZZ12").wallet);
        assertEquals("Z12", EnumProtocolDecoder.decodeUrl("enum:l?p=Z12").wallet);
    }

    @Test
    public void malformedInput() {
        assertNull(EnumProtocolDecoder.decodeUrl(null));
        assertNull(EnumProtocolDecoder.decodeUrl("enum:xyz?c=12345"));
        assertNull(EnumProtocolDecoder.decodeUrl("http://example.com/?c=12345"));
        assertEquals("", EnumProtocolDecoder.decodeUrl("enum:login?c").challenge);
        // A bad percent escape empties only the challenge: cp is still read, and a bare a leaves
        // the amount at 0.
        EnumProtocolData data = EnumProtocolDecoder.decodeUrl("enum:login?c=%zz&cp=1&a");
        assertEquals("", data.challenge);
        assertTrue(data.clipboardSupportRequested);
        assertEquals("0", data.amountDollars);
    }
}
