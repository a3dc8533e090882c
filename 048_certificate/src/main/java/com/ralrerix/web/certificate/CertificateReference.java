package com.ralrerix.web.certificate;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;

import org.xml.sax.Attributes;

/**
 * Record of one issued certificate; ordering compares issue time only, so two references issued in
 * the same millisecond compare equal.
 */
public class CertificateReference implements Comparable<CertificateReference> {
    private static final String CLASSNAME = "com.ralrerix.web.certificate.CertificateReference";

    private String serialNumber, uuid, login;
    /**
     * -1 marks an unset value: issuedMillis stays -1 when the "issued" attribute does not parse,
     * and revoked stays -1 until revoke runs.
     */
    private long issuedMillis = -1;
    private long revoked = -1;

    public CertificateReference(String serialNumber, String uuid, String login,
            long issuedMillis) {
        this.serialNumber = serialNumber;
        this.uuid = uuid;
        this.login = login;
        this.issuedMillis = issuedMillis;
    }

    /**
     * Initialize CertificateReference from the XML specification.
     * 
     * @param att XML specification of CertificateReference (Collection of Attributes).
     */

    CertificateReference(Attributes att) {
        // Parse failures are logged and leave the defaults in place instead of failing
        // construction; a missing "issued" attribute also lands in the inner catch, because
        // parsing null throws NumberFormatException.
        try {
            serialNumber = att.getValue("serialNumber");
            uuid = att.getValue("uuid");
            login = att.getValue("user");
            try {
                issuedMillis = Long.parseLong(att.getValue("issued"));
            } catch (NumberFormatException e) {

                Log.logger.logp(Level.SEVERE, CLASSNAME, "CertificateReference", "EXCEPTION", e);

            }
            String revokedStr = att.getValue("revoked");
            // An absent or empty "revoked" attribute means not revoked, so revoked stays -1.
            if (StringUtils.isNotEmpty(revokedStr)) {
                try {
                    revoked = Long.parseLong(revokedStr);
                } catch (NumberFormatException e) {

                    Log.logger.logp(Level.SEVERE, CLASSNAME, "CertificateReference", "EXCEPTION", e);

                }
            }
        } catch (NumberFormatException e) {

            Log.logger.logp(Level.SEVERE, CLASSNAME, "CertificateReference", "EXCEPTION", e);

        }

    }

    /**
     * Returns the serial number of the certificate.
     * 
     * @return Serial number of the certificate.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Returns the ID of the device associated with this certificate.
     * 
     * @return Device id.
     */
    public String getDeviceUUID() {
        return uuid;
    }

    /**
     * Returns the login of the device user associated with this certificate.
     * 
     * @return User login.
     */
    public String getUserLogin() {
        return login;
    }

    /**
     * Returns the date when the certificate was issued.
     * 
     * @return Date when the certificate was issued (in millis).
     */
    public long getIssued() {
        return issuedMillis;
    }

    /**
     * Only the first revocation time is recorded; later calls leave it unchanged.
     */
    void revoke() {
        if (revoked == -1) {
            revoked = System.currentTimeMillis();
        }
    }

    long getRevoked() {
        return revoked;
    }

    void buildXML(XMLBuilder elements) {
        elements.addChild("certificate");
        // serialNumber must be non-null here or toString throws.
        elements.addAttribute("serialNumber", serialNumber.toString());
        elements.addAttribute("uuid", uuid);
        elements.addAttribute("user", login);
        elements.addAttribute("issued", String.valueOf(issuedMillis));
        // The revoked attribute is written only when set, which matches the constructor treating
        // an empty value as not revoked.
        if (revoked != -1) {
            elements.addAttribute("revoked", String.valueOf(revoked));
        }
        elements.closeElement();
    }

    @Override
    public int compareTo(CertificateReference o) {
        // Explicit comparisons rather than subtracting avoid overflow of the long difference when
        // cast to int.
        if (issuedMillis < o.issuedMillis) {
            return -1;
        } else if (issuedMillis > o.issuedMillis) {
            return 1;
        } else
            return 0;
    }
}
