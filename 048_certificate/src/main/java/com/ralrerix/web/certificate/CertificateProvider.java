/*
 * Declares what a certificate backend must provide: it is configured from a string map, then
 * issues or signs certificates for a user login and device UUID, lists the certificates, and
 * revokes one by serial number, reporting failures as checked exceptions.
 */
package com.ralrerix.web.certificate;

import com.ralrerix.utils.MSTRCheckedException;

import java.util.Locale;
import java.util.Map;

public interface CertificateProvider {
    void init(Map<String, String> configProperties) throws MSTRCheckedException;

    Map<String, String> getInitializationParameters();

    String getLoginParameters(Locale userLocale) throws MSTRCheckedException;

    CertificateContainer getCertificate(Map<String, String> loginParameters, String userLogin, String deviceUUID)
            throws MSTRCheckedException;

    String signCertificate(Map<String, String> loginParameters, String userLogin, String deviceUUID)
            throws MSTRCheckedException;

    CertificateCollection getCertificates() throws MSTRCheckedException;

    void revokeCertificate(String serialNumber) throws MSTRCheckedException;
}
