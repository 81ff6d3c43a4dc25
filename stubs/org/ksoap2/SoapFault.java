// A small stand-in for the unserved ksoap2 library: a SOAP fault read from a reply.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException
{
    public String faultcode;

    public String faultstring;

    public SoapFault()
    {
    }

    @Override
    public String getMessage()
    {
        return faultstring;
    }
}
