// A small stand-in for the unserved ksoap2 library: the SOAP envelope base (version and bodies).
package org.ksoap2;

public class SoapEnvelope
{
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;

    public Object bodyIn;

    public Object bodyOut;

    /**
     * Only keeps the version, whereas ksoap2's constructor also sets its namespace fields.
     */
    public SoapEnvelope(int version)
    {
        this.version = version;
    }
}
