/*
 * Mutable holder for one decoded enum: link: mode, challenge, wallet, callback URL, amount parts
 * and clipboard flag.
 */
package ru.zenvino.util;

public class EnumProtocolData
{
    public EnumMode mode = EnumMode.UNDEFINED;
    public String challenge = "";
    public String wallet = "";
    public String callbackUrl = "";
    public String amountDollars;
    public String amountCents;
    public boolean clipboardSupportRequested = false;
}
