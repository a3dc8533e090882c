/*
 * Exposes a certificate's bytes together with a map of string properties.
 */
package com.ralrerix.web.certificate;

import java.util.Map;

public interface CertificateContainer {
	
	String EXPIRATION_DATE = "edat";
	String ISSUER_NAME = "issr_n";

	byte[] getCertificate();
	Map<String, String> getProperties();

}
