package ru.zenvino.util;

public enum EnumMode
{
    UNDEFINED, PAYMENT, LOGIN
}
