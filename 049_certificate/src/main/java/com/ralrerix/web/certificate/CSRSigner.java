package com.ralrerix.web.certificate;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509ExtensionUtils;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * The CSRSigner class signs CSRs with the issuer's certificate and key.
 *
 */
class CSRSigner {
  private CSRSigner() {
  }

  /**
   * signCSR signs the CSR and returns the new certificate followed by the issuer chain.
   *
   * @param provider DefaultCertificateProvider instance
   * @param readerCSR Reader of the CSR in PEM format
   * @param responderKey Private key of the issuer
   * @param responderCerts Certificate chain of the issuer
   * @return Signed certificate and issuer chain in PEM format
   * @throws IOException
   * @throws OperatorCreationException
   * @throws CertificateException
   */
  static String signCSR(DefaultCertificateProvider provider, Reader readerCSR,
      PrivateKey responderKey, Certificate[] responderCerts, Audit audit, Map<String, String> attrs)
      throws IOException, OperatorCreationException, CertificateException {
    // Each missing input returns null rather than throwing, so callers must treat a null result as
    // "nothing signed".
    if (readerCSR == null) {
      return null;
    }
    if (responderKey == null) {
      return null;
    }
    if (responderCerts == null || responderCerts.length == 0) {
      return null;
    }

    // Only the first entry of the chain is used as the issuer; the chain is expected to start with
    // the issuing certificate and go upward.
    X509CertificateHolder caCert =
        new X509CertificateHolder(responderCerts[0].getEncoded()); // can throw exception
    PKCS10CertificationRequest csr = null;
    PEMParser pemParserCSR = null;
    try {
      pemParserCSR = new PEMParser(readerCSR);
      PemObject pemCSR = pemParserCSR.readPemObject();
      if (pemCSR == null) {
        throw new IOException("Invalid PEM object");
      }
      // Only the DER content of the first PEM block is read; any further blocks in the reader are
      // ignored.
      csr = new PKCS10CertificationRequest(pemCSR.getContent());
      boolean signatureValid;
      try {
        // The CSR must be signed by the key it carries, which proves the requester holds the
        // matching private key before anything is issued.
        signatureValid = csr.isSignatureValid(
            new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo()));
      } catch (PKCSException e) {
        throw new IOException("Invalid CSR signature", e);
      }
      if (!signatureValid) {
        throw new IOException("Invalid CSR signature");
      }

    } finally {
      if (pemParserCSR != null) {
        pemParserCSR.close();
      }
    }

    // The new certificate's issuer name is the subject of the first chain certificate, so it links
    // to that certificate during path building.
    X500Name issuerBC = caCert.getSubject();
    BigInteger serialNumber = provider.getSerial();
    // The same timestamp is used for notBefore and for the audit record, so both agree to the
    // millisecond.
    long start = System.currentTimeMillis();
    Date notBefore = new Date(start);
    Date notAfter = provider.getCertificateExpiration();
    X509CertificateHolder holder =
        buildCert(provider, responderKey, attrs, caCert, csr.getSubject(), csr.getSubjectPublicKeyInfo(),
            issuerBC, serialNumber, notBefore, notAfter);
    StringWriter stringWriter = new StringWriter();
    PemWriter pemWriter = new PemWriter(stringWriter);
    // The output holds the new certificate first, then every issuer certificate in the order
    // given.
    CertificateUtils.generatePEM(holder, pemWriter);
    for (int i = 0; i < responderCerts.length; i++)
      CertificateUtils.generatePEM(responderCerts[i], pemWriter);
    pemWriter.close();
    // The audit hook is called only after the PEM text is fully built, so a failure above records
    // no certificate.
    if (audit != null)
      audit.newCertificate(serialNumber, start);
    return stringWriter.toString();
  }

  /**
   * getContentSigner would create ContentSigner instance based on the issuer's signature
   * algorithm and key.
   *
   * @param provider DefaultCertificateProvider instance
   * @param responderKey Private key of the issuer
   * @return ContentSigner instance based on the issuer's signature algorithm and key.
   */
  static ContentSigner getContentSigner(DefaultCertificateProvider provider, PrivateKey responderKey)
      throws IOException, OperatorCreationException {
    // The signature algorithm comes from the provider, not from the key, so the two must be
    // compatible or the build fails.
    if (responderKey != null) {
      return new JcaContentSignerBuilder(provider.issuerSigAlg).build(responderKey);
    } else {
      throw new IllegalArgumentException("Private key must be specified");
    }
  }

  /**
   * buildCert would build and sign the certificate issued by the issuer's certificate.
   *
   * @param provider DefaultCertificateProvider instance
   * @param responderKey Private key of the issuer
   * @param caCert Certificate of the issuer, used for the authority key identifier.
   * @param subjectBC Subject distinguished name of certificate
   * @param subkeyBC Subject public key of certificate
   * @param issuerBC Issuer distinguished name of certificate
   * @param serialNumber Serial number of certificate
   * @param notBefore Start of validity of certificate
   * @param notAfter Expiration time of certificate
   * @return The signed X.509 certificate holder.
   * @throws OperatorCreationException
   * @throws IOException
   */
  static X509CertificateHolder buildCert(DefaultCertificateProvider provider, PrivateKey responderKey,
      Map<String, String> attrs, X509CertificateHolder caCert, X500Name subjectBC,
      SubjectPublicKeyInfo subkeyBC, X500Name issuerBC, BigInteger serialNumber, Date notBefore, Date notAfter)
      throws OperatorCreationException, IOException {
    // The digest named by the provider is used to compute the subject and authority key
    // identifiers.
    DigestCalculatorProvider digCalProv = (new BcDigestCalculatorProvider());
    DigestCalculator digCalc = digCalProv.get(provider.certDigAlgId);
    X509ExtensionUtils x509ExtensionUtils = new JcaX509ExtensionUtils(digCalc);
    X509v3CertificateBuilder holderBuilder =
        new X509v3CertificateBuilder(issuerBC, serialNumber, notBefore, notAfter,
            subjectBC, subkeyBC);
    // BasicConstraints(false) marks the issued certificate as an end entity that cannot sign other
    // certificates.
    holderBuilder.addExtension(
        Extension.basicConstraints,
        false,
        new BasicConstraints(false));
    holderBuilder.addExtension(
        Extension.subjectKeyIdentifier,
        false,
        x509ExtensionUtils.createSubjectKeyIdentifier(subkeyBC));
    // With no issuer certificate the authority key identifier is left out and chain matching
    // relies on names alone.
    if (caCert != null)
      holderBuilder.addExtension(
          Extension.authorityKeyIdentifier,
          false,
          x509ExtensionUtils.createAuthorityKeyIdentifier(caCert));
    // The only extended key usage is client authentication, so the certificate is not valid for
    // TLS servers.
    ExtendedKeyUsage  extendedKeyUsage =
        new ExtendedKeyUsage(KeyPurposeId.id_kp_clientAuth);

    holderBuilder.addExtension(Extension.extendedKeyUsage, false, extendedKeyUsage);
    
    // add CRL extensions
    if (attrs != null) {
      String cdpUrl = attrs.get("CDPLocation");
      
      if (cdpUrl != null && !cdpUrl.isEmpty()) {
        // Every "%HOST%" is replaced with this machine's canonical host name; replaceAll treats
        // the pattern as a regex, and the literal text has no special characters.
        if (cdpUrl.indexOf("%HOST%") > -1)
          cdpUrl = cdpUrl.replaceAll("%HOST%", InetAddress.getLocalHost().getCanonicalHostName());

        GeneralName location =
            new GeneralName(GeneralName.uniformResourceIdentifier, cdpUrl);
        DistributionPoint points =
            new DistributionPoint(new DistributionPointName(0, location), null, null);
        CRLDistPoint crlDistPoint =
            new CRLDistPoint(
                new DistributionPoint[] {
                  points
                });
        holderBuilder.addExtension(Extension.cRLDistributionPoints, false, crlDistPoint);
      }
    }
    X509CertificateHolder holder = holderBuilder.build(getContentSigner(provider, responderKey));
    return holder;
  }

  /**
   * Called once for each issued certificate with its serial and creation time in epoch
   * milliseconds.
   */
  static interface Audit {
    void newCertificate(BigInteger serialNumber, long timeCreated);
  }

}
