/*
 * The states a user account can be in.
 */
package ru.zenvino.ws;

public enum UserStatus
{
    ACTIVE, AUTH_ERROR, NO_SUCH_USER, LOCKED, NOT_ACTIVATED
}
