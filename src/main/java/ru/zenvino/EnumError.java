/*
 * An unchecked exception whose constructors pass any message and cause straight to
 * RuntimeException.
 */
package ru.zenvino;

public class EnumError extends RuntimeException {

    public EnumError() {
    }

    public EnumError(final String s) {
        super(s);
    }

    public EnumError(final String s, final Throwable throwable) {
        super(s, throwable);
    }

    public EnumError(final Throwable throwable) {
        super(throwable);
    }
}
