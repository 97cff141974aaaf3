// Stand-in for ksoap2's org.ksoap2.SoapEnvelope: the SOAP version and the body out and in.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public Object bodyIn;
	public Object bodyOut;

	public SoapEnvelope(int version) {
	}
}
