/*
 * Working replacement for ksoap2-android's SoapSerializationEnvelope (org.ksoap2.serialization):
 * the envelope whose answer is the text of the method's result element.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The text of the result element, or an IOException with the fault's text where the service
	 * answered with a SOAP fault.
	 */
	public Object getResponse() throws IOException {
		if (faultString != null) {
			// A plain IOException, where ksoap2 throws SoapFault, an IOException subclass that
			// carries the fault's code and detail.
			throw new IOException(faultString);
		}
		if (bodyInName == null) {
			throw new IOException("no answer in the SOAP body");
		}
		return bodyInText == null ? "" : bodyInText;
	}
}
