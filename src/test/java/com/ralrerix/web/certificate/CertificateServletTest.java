/*
 * Calls the running web application's certificate server over HTTP GET at WebAppContainer.baseUrl.
 * Each request sends an XML login block and the action in the query string. The outcome is in a
 * "status" response header, and the body holds a certificate, a PKCS#12 store or an error text.
 * The first test signs a device CSR and then fetches a certificate as PKCS#12. The second test
 * expects errors for an unparseable CSR and for a user the server refuses.
 */
package com.ralrerix.web.certificate;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.jupiter.api.Test;

import com.ralrerix.web.servlets.WebAppContainer;

/**
 * The certificate server of the web application as a device uses it: the device's login is
 * checked on the stand-in back-end (the user needs the mobile privilege, 137), then its CSR is
 * signed or a new certificate is fetched as PKCS#12.
 */
class CertificateServletTest {

    private static HttpResponse<byte[]> call(String action, String login, String password, String more)
            throws Exception {
        // The same device id and PKCS#12 password go in every call; that password is the one that
        // opens the returned store.
        String loginParams = "<login_info><field n=\"login\" v=\"" + login + "\"/><field n=\"pwd\" v=\"" + password
                + "\"/><device_id>device-1</device_id><pkcs12_password>secret</pkcs12_password></login_info>";
        // The XML has quotes, angle brackets and spaces, so it is URL-encoded. The extra
        // parameters in more are appended as they are and must already be encoded.
        URI uri = URI.create(WebAppContainer.baseUrl() + "/servlet/certificateServer?action=" + action
                + "&loginParams=" + URLEncoder.encode(loginParams, UTF_8) + more);
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).GET().build(),
                HttpResponse.BodyHandlers.ofByteArray());
    }

    private static HttpResponse<byte[]> signCsr(String login, String password, String csr) throws Exception {
        // The CSR's line breaks and Base64 '+' and '/' characters must be encoded to survive the
        // query string.
        return call("SignCSR", login, password, "&csr=" + URLEncoder.encode(csr, UTF_8));
    }

    private static String csr(KeyPair key) throws Exception {
        byte[] der = new JcaPKCS10CertificationRequestBuilder(new X500Principal("CN=device-1"), key.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate())).getEncoded();
        return "-----BEGIN CERTIFICATE REQUEST-----\n" + Base64.getMimeEncoder().encodeToString(der)
                + "\n-----END CERTIFICATE REQUEST-----\n";
    }

    private static String status(HttpResponse<byte[]> response) {
        // Returns null when the header is absent; the assertion then fails and shows the body.
        return response.headers().firstValue("status").orElse(null);
    }

    @Test
    void signsADevicesCsrAndMakesItACertificate() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair device = generator.generateKeyPair();

        // The administrator login has an empty password.
        HttpResponse<byte[]> signed = signCsr("administrator", "", csr(device));
        assertEquals("success", status(signed), new String(signed.body(), UTF_8));
        // The body is parsed directly as one certificate, which CertificateFactory accepts in DER
        // or PEM.
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(signed.body()));
        assertEquals(new X500Principal("CN=device-1"), cert.getSubjectX500Principal());
        assertEquals(device.getPublic(), cert.getPublicKey());

        // No further parameters are needed; the server answers with a PKCS#12 store locked with
        // the pkcs12_password from the login XML.
        HttpResponse<byte[]> fetched = call("GetCertificate", "administrator", "", "");
        assertEquals("success", status(fetched), new String(fetched.body(), UTF_8));
        KeyStore store = KeyStore.getInstance("pkcs12");
        store.load(new ByteArrayInputStream(fetched.body()), "secret".toCharArray());
        // The store's first alias is taken as the certificate entry.
        X509Certificate made = (X509Certificate) store.getCertificate(store.aliases().nextElement());
        assertEquals(new X500Principal("CN=device-1"), made.getSubjectX500Principal());
        // The fetched certificate has the same issuer as the one from SignCSR.
        assertEquals(cert.getIssuerX500Principal(), made.getIssuerX500Principal());
    }

    @Test
    void refusesABadCsrAndAUserWithoutTheMobilePrivilege() throws Exception {
        // Text that is not PEM is refused before any login-dependent step, with the parser's
        // message in the body.
        HttpResponse<byte[]> bad = signCsr("administrator", "", "not a request");
        assertEquals("error", status(bad));
        assertTrue(new String(bad.body(), UTF_8).contains("Invalid PEM object"), new String(bad.body(), UTF_8));

        // The generator keeps its default key size here, since the key only has to make a valid
        // CSR.
        KeyPair device = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // This user's valid CSR is refused, and the body names the missing privilege.
        HttpResponse<byte[]> refused = signCsr("analyst", "analyst1", csr(device));
        assertEquals("error", status(refused));
        assertTrue(new String(refused.body(), UTF_8).contains("missing Mobile privilege"),
                new String(refused.body(), UTF_8));
    }
}
