/*
 * Unchecked exception type with no message or fields of its own.
 */
package ru.zenvino.crypt;

public class AccountDeletedException extends RuntimeException
{
}
