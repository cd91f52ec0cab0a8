// Stand-in for ksoap2's org.ksoap2.SoapFault: a SOAP 1.1 Fault received instead of a response.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public String faultstring;

	public SoapFault(String faultstring) {
		super(faultstring);
		this.faultstring = faultstring;
	}
}
