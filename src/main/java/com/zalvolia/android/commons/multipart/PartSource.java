/*
 * Each part reports its byte length and file name, and can open an InputStream over its content,
 * which may fail with IOException.
 */
package com.zalvolia.android.commons.multipart;

import java.io.IOException;
import java.io.InputStream;

/**
 * Abstracts multipart request parts
 */
public interface PartSource
{
    public long getLength();

    public String getFileName();

    public InputStream createInputStream() throws IOException;
}
