/*
 * End-user certificate endpoint with three actions on the shared provider. SignCSR returns a
 * signed certificate chain as a PEM download, and GetAuthenticationFields returns the login fields
 * XML for a locale. GetCertificate returns a PKCS#12 file, optionally wrapped together with its
 * properties in a length-prefixed chunk format. SignCSR and GetCertificate carry a loginParams XML
 * document, which the inner handler parses into login fields, a device id and a password before
 * the provider is called. Chunk lengths are written as four little-endian bytes by toBytes and
 * read back by bytes2Int.
 */
package com.ralrerix.web.certificate;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.controller.RequestState;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CertificateController extends BaseCertificateController {

    /**
     * Parses loginParams: each field element adds its n and v attributes to the login map. When
     * the device_id and pkcs12_password elements end, their text from getText becomes the device
     * UUID and the password. Absent elements leave these null.
     */
    private class GetCertificateRequestHandler extends AbstractHandler {

        private HashMap<String, String> loginParameters = new HashMap<String, String>();

        private String deviceUUID;
        private String pkcs12Password;

        GetCertificateRequestHandler() {

        }

        @Override
        protected void doStartElement(String uri, String localName, String qName, Attributes attributes)
                throws Exception {
            if ("field".equals(localName)) {
                String key = attributes.getValue("n");
                String value = attributes.getValue("v");
                loginParameters.put(key, value);
            }
        }

        @Override
        protected void doEndElement(String uri, String localName, String qName) throws Exception {
            if ("device_id".equals(localName)) {
                deviceUUID = getText();
            } else if ("pkcs12_password".equals(localName)) {
                pkcs12Password = getText();
            }
        }

        String getPKCS12Password() {
            return pkcs12Password;
        }

        HashMap<String, String> getParameters() {
            return loginParameters;
        }

        String getDeviceUUID() {
            return deviceUUID;
        }

    }

    @Override
    public boolean processRequest(RequestState rState) {
        try {
            RequestKeys keys = ((CertificateControllerRequestState) rState).getRequestKeys();
            String action = keys.getValue("action");
            // Unlike the other two actions, the success status is set only when the provider
            // returned a result, so a null result leaves the response untouched.
            if ("SignCSR".equals(action)) {
                String csr = handleSignCSR(keys);
                if (csr != null) {
                    rState.getContainerServices().setHeaderValue("status", "success");
                    MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
                    out.addHeader("Content-Disposition", "attachment;filename=signed.pem");
                    out.setContentType("application/x-pem-file");
                    try {
                        out.append(csr.getBytes("UTF8"));
                    } catch (Exception e) {
                        Log.logger.logp(Level.SEVERE, this.getClass().getName(), "processRequest", "EXCEPTION", e);
                    }
                    rState.getContainerServices().sendBinaryContent(out);
                    ((CertificateControllerRequestState) rState).setRequestComplete(true);

                }
            } else if ("GetAuthenticationFields".equals(action)) {
                byte[] buffer = handleGetAuthenticationFields(keys);
                // Here success is set before the null check, so a null buffer gives success with
                // no body.
                rState.getContainerServices().setHeaderValue("status", "success");

                if (buffer != null) {
                    MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
                    out.addHeader("Content-Disposition", "attachment;filename=authfields.xml");
                    out.setContentType("text/xml");
                    out.append(buffer);
                    rState.getContainerServices().sendBinaryContent(out);
                    ((CertificateControllerRequestState) rState).setRequestComplete(true);

                }

            } else if ("GetCertificate".equals(action)) {
                byte[] pkcs12 = handleGetCertificate(keys);
                rState.getContainerServices().setHeaderValue("status", "success");
                if (pkcs12 != null) {
                    MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
                    out.addHeader("Content-Disposition", "attachment;filename=certificate.p12");
                    out.setContentType("application/x-pkcs12");
                    out.append(pkcs12);
                    rState.getContainerServices().sendBinaryContent(out);
                    ((CertificateControllerRequestState) rState).setRequestComplete(true);
                }

            }
        } catch (MSTRCheckedException e) {
            // Provider failures become an error status header and an errorXML body, and the
            // request is marked complete. An action name matching none of the three writes nothing
            // at all.
            rState.getContainerServices().setHeaderValue("status", "error");
            String errorMessage = errorXML(e.getMessage(), e.getErrorCode());
            try {
                MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
                out.append(errorMessage.getBytes("UTF-8"));
                rState.getContainerServices().sendBinaryContent(out);
                ((CertificateControllerRequestState) rState).setRequestComplete(true);
            } catch (UnsupportedEncodingException e1) {

            }
        }
        return true;

    }

    /**
     * Parse errors in loginParams are only logged, so the provider is still called with whatever
     * the handler collected, possibly an empty map and a null device id. A null keys object
     * returns null, which processRequest treats as no output.
     */
    String handleSignCSR(RequestKeys keys) throws MSTRCheckedException {
        if (keys == null)
            return null;
        String loginParams = keys.getValue("loginParams");

        GetCertificateRequestHandler handler = new GetCertificateRequestHandler();

        try {
            SAXSupport.getInstance().parse(loginParams, handler);
        } catch (SAXException e) {
            Log.logger.logp(Level.SEVERE, this.getClass().getName(), "handleSignCSR", "EXCEPTION", e);
        }
        return certProvider.signCertificate(handler.getParameters(), handler.getDeviceUUID(),
                keys.getValue("csr"));
    }

    /**
     * Chooses the locale from the request. Language fr with country CA gives Locale(fr, CA), and
     * language fr alone gives Locale(fr). A country without a language is ignored, and the JVM
     * default locale is used.
     */
    byte[] handleGetAuthenticationFields(RequestKeys keys) throws MSTRCheckedException {

        String country = keys.getValue("country");
        String language = keys.getValue("language");

        Locale locale = null;

        if (StringUtils.isNotEmpty(language)) {
            if (StringUtils.isNotEmpty(country))
                locale = new Locale(language, country);
            else
                locale = new Locale(language);

        } else {
            locale = Locale.getDefault();
        }

        String xml = certProvider.getLoginParameters(locale);

        try {
            return xml.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

    }

    /**
     * Without includeXML=1 the raw certificate bytes are returned. With it, the output is a 4-byte
     * chunk count, then each chunk as a 4-byte length followed by its bytes. The certificate comes
     * first, then, when properties exist, a UTF-8 prs element with one pr (n, v) per property. For
     * a 1000-byte certificate with properties, the output starts 02 00 00 00, E8 03 00 00, then
     * the certificate. Any exception while building falls back to the raw certificate.
     */
    byte[] handleGetCertificate(RequestKeys keys) throws MSTRCheckedException {

        String loginParams = keys.getValue("loginParams");

        GetCertificateRequestHandler handler = new GetCertificateRequestHandler();

        // As in handleSignCSR, a parse error is only logged, and the provider gets whatever was
        // collected.
        try {
            SAXSupport.getInstance().parse(loginParams, handler);
        } catch (SAXException e) {
            Log.logger.logp(Level.SEVERE, this.getClass().getName(), "handleSignCSR", "EXCEPTION", e);
        }

        CertificateContainer cert = certProvider.getCertificate(handler.getParameters(), handler.getPKCS12Password(),
                handler.getDeviceUUID());
        if ("1".equals(keys.getValue("includeXML"))) {
            try {

                ByteArrayOutputStream output = new ByteArrayOutputStream();
                int numChunk = 1;

                if (cert.getProperties() != null)
                    numChunk++;

                // Write the total number of chunks
                output.write(toBytes(numChunk));
                // Write the certificate chunk
                output.write(toBytes(cert.getCertificate().length));
                output.write(cert.getCertificate());

                // Write the properties chunk
                if (cert.getProperties() != null) {
                    XMLBuilder xml = new XMLBuilder();
                    xml.addChild("prs");

                    Iterator<String> it = cert.getProperties().keySet().iterator();

                    while (it.hasNext()) {
                        String key = it.next();

                        xml.addChild("pr");
                        xml.addAttribute("n", key);
                        xml.addAttribute("v", cert.getProperties().get(key));
                        xml.closeElement();
                    }

                    xml.closeElements("prs", true);
                    byte[] propertyData = xml.toString().getBytes("UTF-8");
                    output.write(toBytes(propertyData.length));
                    output.write(propertyData);
                }

                return output.toByteArray();
            } catch (Exception e) {
                return cert.getCertificate();
            }

        } else {
            return cert.getCertificate();
        }

    }

    /**
     * Encodes an int as four bytes, least significant byte first, by setting bits from its binary
     * string. For example, 1000 gives E8 03 00 00. A negative value uses all 32 bits of its
     * two's-complement form, so -1 gives FF FF FF FF.
     */
    static byte[] toBytes(int i) {
        byte[] result = new byte[4];
        insert(Integer.toBinaryString(i), result);
        return result;
    }

    /**
     * Walks the binary string from its last character, the lowest bit, and for each '1' sets bit
     * poz0 % 8 of byte poz0 / 8. The loop stops when the string ends or after output.length * 8
     * bits. It only ORs bits in, so it relies on output starting as zeros, as toBytes's new array
     * does.
     */
    private static void insert(String input, byte[] output) {
        char[] arr = input.toCharArray();
        int blen = output.length * 8;
        int poz0 = 0;
        int poz1 = arr.length - 1;
        int val = 0x01;
        for (; poz1 >= 0 && poz0 < blen; poz0++, poz1--) {
            if (arr[poz1] == '1') {
                output[poz0 >> 3] |= val << (poz0 % 8);
            }
        }
    }

    /**
     * Reads four bytes at offset as a little-endian int, the inverse of toBytes, so E8 03 00 00
     * gives 1000. A null array gives 0, and offset + 3 must lie inside the array.
     */
    static int bytes2Int(byte[] data, int offset) {
        int output = 0;
        if (data != null) {
            for (int i = 0; i < 4; i++) {
                output += (data[offset + i] & 0xFF) << (8 * i);
            }
        }
        return output;
    }

}
