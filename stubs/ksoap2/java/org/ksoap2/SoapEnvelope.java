// Stand-in for the SOAP client library's envelope class (only what the app uses).
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public final int version;
    /** The request object to send (a SoapObject). */
    public Object bodyOut;
    /** The result read back by the transport (a SoapPrimitive), or null before a call. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
