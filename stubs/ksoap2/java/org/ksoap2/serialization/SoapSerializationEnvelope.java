// Stand-in for the SOAP client library's serialization envelope (only what the app uses).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Kept for the callers; requests are always written in the .NET style (default namespace). */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The SoapPrimitive holding the result text of the last call. */
    public Object getResponse() throws Exception {
        if (bodyIn == null) {
            throw new Exception("No SOAP response available");
        }
        return bodyIn;
    }
}
