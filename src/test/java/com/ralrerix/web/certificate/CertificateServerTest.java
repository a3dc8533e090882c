/*
 * Before each test, builds a self-signed CA certificate, saves it with its key in a PKCS#12 file,
 * and sets up DefaultCertificateProvider. The provider gets that keystore, a catalog file, a CRL
 * file and a 30-day expiry. The sign helper passes a PEM CSR to CSRSigner with the issuer key and
 * chain, and the callback records each issued certificate through provider.audit. The first test
 * checks the certificate's subject, issuer, key and lifetime, then its catalog entry, then the CRL
 * before and after revocation. The second test expects a mismatched CSR to be refused with nothing
 * recorded.
 */
package com.ralrerix.web.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Signs a device's CSR with an issuer from a keystore the test makes, then revokes the
 * certificate: the CRL the provider writes must list it.
 */
class CertificateServerTest {

    @TempDir
    Path dir;

    /**
     * Set in makeIssuerKeystore and shared by the helpers and the tests.
     */
    private KeyPairGenerator generator;
    private KeyPair issuer;
    private X509Certificate issuerCert;
    private Map<String, String> params;
    private DefaultCertificateProvider provider;

    @BeforeEach
    void makeIssuerKeystore() throws Exception {
        generator = KeyPairGenerator.getInstance("RSA");
        // The same 2048-bit generator also makes the device keys.
        generator.initialize(2048);
        issuer = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Test Issuer");
        long now = System.currentTimeMillis();
        // Validity runs from one minute before now to 86400000 ms, one day, after now. The
        // critical basic-constraints extension marks the certificate as a CA.
        issuerCert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.ONE, new Date(now - 60000), new Date(now + 86400000L), name, issuer.getPublic())
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(issuer.getPrivate())));
        KeyStore keystore = KeyStore.getInstance("pkcs12");
        // A KeyStore must be loaded before entries can be set, and load with nulls makes an empty
        // one.
        keystore.load(null, null);
        // The alias and password must match the PKCS12Alias and PKCS12Password parameters below.
        keystore.setKeyEntry("issuer", issuer.getPrivate(), "secret".toCharArray(), new Certificate[] { issuerCert });
        Path store = dir.resolve("issuer.p12");
        try (OutputStream out = new FileOutputStream(store.toFile())) {
            keystore.store(out, "secret".toCharArray());
        }
        params = new HashMap<String, String>();
        params.put("SigningCertificateType", "pkcs12");
        // Paths carry the "ABSOLUTE:" prefix followed by the absolute file path.
        params.put("PKCS12Location", "ABSOLUTE:" + store);
        params.put("PKCS12Password", "secret");
        params.put("PKCS12Alias", "issuer");
        params.put("CatalogLocation", "ABSOLUTE:" + dir.resolve("catalog.xml"));
        params.put("CRLFile", "ABSOLUTE:" + dir.resolve("crl.pem"));
        // The lifetime bound is checked in the first test.
        params.put("CertificateExpirationInDays", "30");
        provider = new DefaultCertificateProvider();
        // init runs only after all parameters are in the map.
        provider.init(params);
    }

    /**
     * The CSR carries subjectKey's public key but is signed with signingKey. Passing two different
     * pairs makes a request whose signature does not match its own key.
     */
    private String csr(KeyPair subjectKey, KeyPair signingKey) throws Exception {
        byte[] der = new JcaPKCS10CertificationRequestBuilder(new X500Principal("CN=device-1"), subjectKey.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(signingKey.getPrivate())).getEncoded();
        // The MIME encoder breaks the Base64 into lines of at most 76 characters inside the PEM
        // markers.
        return "-----BEGIN CERTIFICATE REQUEST-----\n" + Base64.getMimeEncoder().encodeToString(der)
                + "\n-----END CERTIFICATE REQUEST-----\n";
    }

    private String sign(String csr) throws Exception {
        return CSRSigner.signCSR(provider, new StringReader(csr), issuer.getPrivate(), new Certificate[] { issuerCert },
                (serial, issued) -> {
                    try {
                        // Any failure in audit comes out of the signing call as an
                        // IllegalStateException.
                        provider.audit("device-uuid", "alice", serial, issued);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }, params);
    }

    @Test
    void signsTheCsrAndRevokesTheCertificate() throws Exception {
        KeyPair device = generator.generateKeyPair();
        String chain = sign(csr(device, device));

        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        // The signer returns a chain, and the first certificate in it is the device's.
        X509Certificate cert = (X509Certificate) factory
                .generateCertificates(new ByteArrayInputStream(chain.getBytes(StandardCharsets.US_ASCII))).iterator().next();
        // verify throws unless the issuer's private key made the signature.
        cert.verify(issuer.getPublic());
        assertEquals(new X500Principal("CN=device-1"), cert.getSubjectX500Principal());
        assertEquals(issuerCert.getSubjectX500Principal(), cert.getIssuerX500Principal());
        assertEquals(device.getPublic(), cert.getPublicKey());
        // 30L keeps the product in long arithmetic: 30*24*3600*1000 is 2592000000, which is above
        // Integer.MAX_VALUE.
        assertTrue(cert.getNotAfter().getTime() - System.currentTimeMillis() <= 30L * 24 * 3600 * 1000);

        // The catalog holds exactly one entry here, the one audit recorded.
        CertificateReference ref = provider.getCertificates().iterator().next();
        assertEquals(cert.getSerialNumber().toString(), ref.getSerialNumber());
        assertEquals("alice", ref.getUserLogin());

        X509CRL before = readCrl();
        // The CRL file must already exist before any revocation, and it must not list the new
        // serial yet.
        assertNull(before.getRevokedCertificate(cert.getSerialNumber()));

        provider.revokeCertificate(ref.getSerialNumber());

        X509CRL after = readCrl();
        // The rewritten CRL must still be signed by the issuer.
        after.verify(issuer.getPublic());
        assertNotNull(after.getRevokedCertificate(cert.getSerialNumber()));
        // The catalog marks the entry with a revoked attribute.
        assertTrue(new String(Files.readAllBytes(dir.resolve("catalog.xml")), StandardCharsets.UTF_8).contains("revoked="));
    }

    @Test
    void refusesACsrNotSignedByTheKeyItCarries() throws Exception {
        String forged = csr(generator.generateKeyPair(), generator.generateKeyPair());
        IOException e = assertThrows(IOException.class, () -> sign(forged));
        assertEquals("Invalid CSR signature", e.getMessage());
        // A refused request leaves the catalog empty.
        assertEquals(0, provider.getCertificates().size());
    }

    private X509CRL readCrl() throws Exception {
        // CertificateFactory reads the CRL in PEM or DER form.
        try (InputStream in = new FileInputStream(dir.resolve("crl.pem").toFile())) {
            return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
        }
    }
}
