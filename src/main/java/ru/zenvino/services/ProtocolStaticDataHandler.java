/*
 * Keeps one decoded protocol request in a public static field for other code.
 */
package ru.zenvino.services;

import ru.zenvino.util.EnumProtocolData;

public class ProtocolStaticDataHandler
{
    public static EnumProtocolData data;
}
