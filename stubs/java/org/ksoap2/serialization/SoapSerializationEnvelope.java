// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: the envelope the
// feedback call builds; the XML work is in SoapEnvelope.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
