/*
 * Issues and revokes X.509 client certificates signed by a configured issuing certificate and
 * private key. init reads the issuer from a JKS or PKCS12 keystore, creating a self-signed PKCS12
 * issuer when that file is missing, or from DER files. It then derives the key and signature
 * algorithms from the issuer, applies parameter overrides and writes an initial CRL; init must run
 * first, since every other method reads the parameter map and issuer fields it fills.
 * getCertificate and signCertificate first check the user's credentials by opening a remote server
 * session. They then either generate a key pair and return it with its chain as a
 * password-protected PKCS12 store, or sign a submitted CSR. Each issued certificate is recorded in
 * a catalog file through audit, revocations regenerate the PEM CRL from the catalog's revoked
 * serials, and the catalog and serial counter are used under the instance monitor.
 */
package com.ralrerix.web.certificate;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.webapi.EncryptionMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.xml.sax.SAXException;

/**
 * The default implementation of {@link CertificateProvider}
 */
public class DefaultCertificateProvider implements CertificateProvider {
  /**
   * Used as the source class name in log records.
   */
  public static final String CLASSNAME =
      "com.ralrerix.web.certificate.DefaultCertificateProvider";

  /**
   * Absolute path used whenever no CRL file name is configured or none is passed to genCRL.
   */
  public static final String DEFAULT_CRL_FILE_NAME = "/cert-srv.crl";
  /**
   * Shared by all instances and passed to the key generator only when a positive key size is
   * configured.
   */
  private static final SecureRandom random = new SecureRandom();

  /**
   * Defaults kept until init replaces them from the issuing certificate. They are still in force
   * when a missing PKCS12 store triggers createDefaultKeystore, so that self-signed issuer gets an
   * EC key signed with SHA256withECDSA.
   */
  String certKeyAlg = "EC";
  String issuerSigAlg = "SHA256withECDSA";

  /**
   * Issuing certificate first, then the rest of its chain; getCertificate appends it after each
   * new certificate, and the CRL issuer is taken from index 0.
   */
  Certificate[] issuerChain;
  /**
   * -1 means no size is forced on the key generator; set from the issuer key, then possibly
   * overridden by CertificateKeySize.
   */
  private int certKeySize = -1;
  /**
   * Not-after date of the issuing certificate, used as the expiry of issued certificates when no
   * positive day count is configured.
   */
  private Date issuerExpiration;
  /**
   * Any value at or below zero makes getCertificateExpiration fall back to issuerExpiration.
   */
  private int certExpirationDays = -1;
  /**
   * Resolved in init from issuerSigAlg; the digest identifier is derived from this signature
   * identifier.
   */
  AlgorithmIdentifier certSigAlgId;
  AlgorithmIdentifier certDigAlgId;
  PrivateKey issuerKey;
  private Map<String, String> initializationParameters;

  /**
   * Catalog of issued and revoked certificates, loaded lazily by getCertificates and accessed
   * under the instance monitor.
   */
  private CertificateCollection issuedCerts = new CertificateCollection();

  static {
    // Registering the Bouncy Castle provider lets the "BC" lookups below resolve (certificate
    // factory, PKCS12 store, certificate converter); a failure here is only logged.
    try {
      Security.addProvider(new BouncyCastleProvider());
    } catch (Exception e) {
      Log.logger.logp(Level.SEVERE, CLASSNAME, "<clinit>",  "EXCEPTION", e);
    }
  }
  /**
   * Reads the issuer from the source chosen by SigningCertificateType: jks, pkcs12, der, or
   * none/empty for no issuer. Issuer-derived values are set first, so the DER private key is
   * parsed with the issuer key's algorithm. Only afterwards do CertificateKeyAlgorithm and
   * CertificateKeySize override what new key pairs use. Every checked crypto or I/O exception
   * becomes a checked exception with code -2.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void init(Map<String, String> parameterMap)
      throws MSTRCheckedException {


    try {
      initializationParameters = parameterMap;

      String certType = initializationParameters.get("SigningCertificateType");

      if (StringUtils.isEqualIgnoreCase("jks", certType)) {
        readKeystore("jks");
      } else if (StringUtils.isEqualIgnoreCase("pkcs12", certType)) {
        readKeystore("pkcs12");
      } else if (StringUtils.isEqualIgnoreCase("der", certType)) {
        // DER mode needs two files, a certificate file holding one or more certificates and a
        // PKCS#8 private key file, both resolved through FileLoader's real path.
        File certFile = new File(
            FileLoader.getInstance().getRealPath(
                initializationParameters.get("DERCertificateLocation")));
        if (!certFile.exists()) {
          throw new MSTRCheckedException("Certificate file not found."
              , -2);
        }

        CertificateFactory certFactory =
            CertificateFactory.getInstance("X.509", "BC");

        Collection<? extends Certificate> collection =
            certFactory.generateCertificates(new FileInputStream(certFile));

        // A single certificate is parsed again on its own; otherwise all parsed certificates are
        // copied in the factory's order, so the first one in the file becomes the issuing
        // certificate.
        if (collection.size() == 1) {
          Certificate cert =
              certFactory.generateCertificate(new FileInputStream(certFile));

          issuerChain = new Certificate[]{cert};
        } else {
          issuerChain = new Certificate[collection.size()];

          Iterator<? extends Certificate> itr = collection.iterator();
          for (int i = 0; i < collection.size() && itr.hasNext(); i++) {
            issuerChain[i] = itr.next();
          }
        }

      } else if (StringUtils.isNotEmpty(certType) &&
          !StringUtils.isEqualIgnoreCase("none", certType)) {
        // Any other non-empty type except none is rejected; an empty type or none leaves
        // issuerChain unset.
        throw
            new MSTRCheckedException("Failed to load signing certificates."
                , -2);
      }

      // Validate the certificate
      if (issuerChain != null && issuerChain.length > 0) {
        if (!(issuerChain[0] instanceof X509Certificate)) {
          throw new MSTRCheckedException(
              "Issuing certificate must be a X.509 certificate",
              -2);
        }
        // The issuer's key algorithm, key size and signature algorithm become the defaults for
        // issued certificates, e.g. an RSA 2048 issuer signed with SHA256withRSA yields RSA 2048
        // key pairs.
        X509Certificate issuingCert = (X509Certificate)issuerChain[0];
        PublicKey pk = issuingCert.getPublicKey();
        issuerExpiration = issuingCert.getNotAfter();
        certKeyAlg = pk.getAlgorithm();
        issuerSigAlg = issuingCert.getSigAlgName();
        certKeySize = CertificateUtils.getKeySize(pk);
      }

      if (StringUtils.isEqualIgnoreCase("der", certType)) {
        File privateKeyFile = new File(FileLoader.getInstance().getRealPath(
                initializationParameters.get("DERPrivateKey")));
        if (!privateKeyFile.exists()) {
          throw new MSTRCheckedException("Private key file does not exist.",
              -2);
        }
        byte[] privateKeyBytes = readFile(privateKeyFile);
        // certKeyAlg still holds the issuer key's algorithm here, because the
        // CertificateKeyAlgorithm override is applied only after this block.
        KeyFactory kf = KeyFactory.getInstance(certKeyAlg);
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(privateKeyBytes);
        issuerKey = kf.generatePrivate(spec);
      }

      String expirationDays =
          initializationParameters.get("CertificateExpirationInDays");
      // An unparsable day count is ignored and the -1 default stays.
      if (expirationDays != null && !expirationDays.isEmpty()) {
        try {
          certExpirationDays = Integer.parseInt(expirationDays);
        } catch (NumberFormatException ignore) {}
      }

      String sigAlg =
          initializationParameters.get("CertificateKeyAlgorithm");
      // Only the algorithm of generated key pairs changes; issuerSigAlg stays tied to the issuer,
      // so signatures still match the issuer key.
      if (sigAlg != null && !sigAlg.isEmpty()) {
        certKeyAlg = sigAlg;
      }

      String keySize =  initializationParameters.get("CertificateKeySize");
      if (keySize != null && !keySize.isEmpty()) {
        try {
          certKeySize = Integer.parseInt(keySize);
        } catch (NumberFormatException ignore) {}
      }

      // Both identifiers follow the issuer's signature algorithm, e.g. SHA256withECDSA gives an
      // ECDSA-with-SHA256 signature identifier and a SHA-256 digest identifier.
      certSigAlgId = new DefaultSignatureAlgorithmIdentifierFinder()
          .find(issuerSigAlg);

      certDigAlgId = new DefaultDigestAlgorithmIdentifierFinder()
          .find(certSigAlgId);

      // Writes the CRL at startup from the catalog's current revoked serials, so the file lists
      // revocations recorded before this run.
      genCRL(initializationParameters.get("applicationPath"),
          getCRLFile(initializationParameters),
          getCRLIssuerPrivateKey(), new JcaX509CertificateHolder(getCRLIssuerCertificate()),
          getCertificates().getRevokedSerials());

    } catch (IOException e) {
      throw new MSTRCheckedException(e.getMessage(), -2, e);
    } catch (KeyStoreException e) {
      throw new MSTRCheckedException(e.getMessage(), -2, e);
    } catch (NoSuchAlgorithmException e) {
      throw new MSTRCheckedException(e.getMessage(), -2, e);
    } catch (CertificateException e) {
      throw new MSTRCheckedException(e.getMessage(), -2, e);
    } catch (UnrecoverableKeyException e) {
      throw new MSTRCheckedException(e.getMessage(), -2, e);
    } catch (NoSuchProviderException e) {
      throw new MSTRCheckedException(e.getMessage(), -2, e);
    } catch (InvalidKeySpecException e) {
      throw new MSTRCheckedException(e.getMessage(), -2, e);
    }
  }

  /**
   * Loads the issuer chain and private key using the parameters named for the store type:
   * JKSLocation, JKSPassword and JKSAlias, or the PKCS12 equivalents for any other type. The store
   * password also unlocks the key entry.
   */
  private void readKeystore(String type)
      throws MSTRCheckedException, IOException, FileNotFoundException,
          KeyStoreException, NoSuchAlgorithmException, CertificateException,
          UnrecoverableKeyException {

    String storeLocationParamName = null;
    String storePasswordParamName = null;
    String storeAliasParamName = null;
    if ("jks".equalsIgnoreCase(type)) {
      storeLocationParamName = "JKSLocation";
      storePasswordParamName = "JKSPassword";
      storeAliasParamName = "JKSAlias";
    } else {
      storeLocationParamName = "PKCS12Location";
      storePasswordParamName = "PKCS12Password";
      storeAliasParamName = "PKCS12Alias";
    }

    File serverCertFile = new File(FileLoader.getInstance().getRealPath(
        initializationParameters.get(storeLocationParamName)));
    String serverAlias =
        initializationParameters.get(storeAliasParamName);

    // A missing PKCS12 file is created with a fresh self-signed issuer; a missing JKS file is an
    // error.
    if (!serverCertFile.exists()) {
      if ("pkcs12".equalsIgnoreCase(type)) {
        createDefaultKeystore(storePasswordParamName, serverCertFile, serverAlias);
      } else {
        throw new MSTRCheckedException("Could not find server keystore: "
                + serverCertFile.getCanonicalPath(),
            -2);
      }
    }

    // Checked again because createDefaultKeystore can return without writing the file, in which
    // case nothing is loaded here.
    if (serverCertFile.exists()) {
      FileInputStream stream = new FileInputStream(serverCertFile);

      KeyStore ks = KeyStore.getInstance(type);
      ks.load(stream, initializationParameters.get(storePasswordParamName).toCharArray());

      // The alias must exist and carry a certificate chain, since the chain's first entry is later
      // used as the issuing certificate.
      if (!ks.containsAlias(serverAlias)) {
        throw new MSTRCheckedException("Could not find server alias",
            -2);
      }

      // Get certificate of public key
      issuerChain = ks.getCertificateChain(serverAlias);

      if (issuerChain == null || issuerChain.length == 0) {
        throw new MSTRCheckedException("Could not find server certificates in keystore");
      }

      // Get private key
      issuerKey = (PrivateKey) ks.getKey(serverAlias,
          initializationParameters.get(storePasswordParamName).toCharArray());
    }
  }

  /**
   * Builds a new PKCS12 store holding a generated key pair and its self-signed certificate under
   * the configured alias, protected by the store password, and writes it to pkcs12File. If
   * mob-srv-client-auth.jks is not already beside it, also writes that file with the same
   * certificate as a trusted entry named by its subject and the same password. A signer build
   * failure skips both stores.
   */
  private void createDefaultKeystore(String storePasswordParamName, File pkcs12File,
      String issuerAlias)
      throws KeyStoreException, IOException, NoSuchAlgorithmException,
          CertificateException, MSTRCheckedException, CertIOException {
    KeyStore pkcs12Keystore = KeyStore.getInstance("pkcs12");
    // load(null, null) initialises an empty in-memory store, which KeyStore requires before
    // entries can be set.
    pkcs12Keystore.load(null,null);

    // Runs during init before issuer fields are read, so the default key algorithm applies and no
    // key size is forced.
    KeyPair keyPair = generateKeyPair();
    try {
      X509Certificate signingCertificate = createSigningCertificate(keyPair);
      if (null != signingCertificate) {

        char[] password = initializationParameters.get(storePasswordParamName).toCharArray();

        FileOutputStream fileOutputStream = null;
        pkcs12Keystore.setKeyEntry(issuerAlias,
                                   keyPair.getPrivate(),
                                   password,
                                   new Certificate[] { signingCertificate });
        try {
          fileOutputStream = new FileOutputStream(pkcs12File);
          pkcs12Keystore.store(fileOutputStream, password);
        } catch (IOException e) {

        } finally {
          if (null != fileOutputStream) {
            fileOutputStream.close();
          }
        }

        File jksFile = new File(pkcs12File.getParent(), "mob-srv-client-auth.jks");
        if (!jksFile.exists()) {
          KeyStore jksKeyStore = KeyStore.getInstance("jks");
          jksKeyStore.load(null, null);
          KeyStore.TrustedCertificateEntry trustedCertificateEntry =
              new KeyStore.TrustedCertificateEntry(signingCertificate);
          jksKeyStore.setEntry(signingCertificate.getSubjectDN().getName(),
                               trustedCertificateEntry,
                               null);
          try {
            fileOutputStream = new FileOutputStream(jksFile);
            jksKeyStore.store(fileOutputStream, password);
          } catch (IOException e) {

          } finally {
            if (null != fileOutputStream) {
              fileOutputStream.close();
            }
          }
        }
      }
    } catch (OperatorCreationException operatorCreationException) {
      // intentionally empty
    }
  }

  /**
   * Creates a self-signed certificate: subject and issuer are one name, the serial is 1, and both
   * key identifiers come from the same public key. Basic constraints mark it as a CA and the
   * extended key usage limits it to client authentication, all non-critical. Validity runs from
   * now for 157,680,000,000 ms, that is 5 x 365 x 86,400,000 ms.
   */
  private X509Certificate createSigningCertificate(KeyPair keyPair) throws CertIOException,
      OperatorCreationException, CertificateException, NoSuchAlgorithmException {

    X500Name subjectName = new X500NameBuilder(BCStyle.INSTANCE)
        .addRDN(BCStyle.CN, "certificate-server.example")
        .build();

    X509v3CertificateBuilder certBuilder = new JcaX509v3CertificateBuilder(
        subjectName,
        BigInteger.ONE,
        new Date(System.currentTimeMillis()),
        new Date(System.currentTimeMillis() + 157680000000L),//5 years
        subjectName,
        keyPair.getPublic());

    JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();
    certBuilder.addExtension(Extension.subjectKeyIdentifier,
        false, extUtils.createSubjectKeyIdentifier(keyPair.getPublic()));

    certBuilder.addExtension(Extension.authorityKeyIdentifier,
        false, extUtils.createAuthorityKeyIdentifier(keyPair.getPublic()));

    certBuilder.addExtension(Extension.basicConstraints,
        false, new BasicConstraints(true));

    certBuilder.addExtension(Extension.extendedKeyUsage,
        false, new ExtendedKeyUsage(KeyPurposeId.id_kp_clientAuth));

    // Signed with issuerSigAlg by the new key itself, so that algorithm must suit the generated
    // key type.
    X509CertificateHolder holder =
        certBuilder.build(
            new JcaContentSignerBuilder(issuerSigAlg)
                .build(keyPair.getPrivate()));

    JcaX509CertificateConverter certificateConverter =
        new JcaX509CertificateConverter();
    certificateConverter.setProvider(new BouncyCastleProvider());

    return certificateConverter.getCertificate(holder);
  }

  @Override
  public Map<String, String> getInitializationParameters() {
    return initializationParameters;
  }

  /**
   * Issues a certificate whose CN is the device id and returns it, with its new private key and
   * chain, as a PKCS12 store encrypted with password. Requires init to have loaded both issuer key
   * and chain, and checks credentials before any key is generated. Crypto and I/O failures map to
   * code -3, distinct from init's -2.
   */
  @Override
  public CertificateContainer getCertificate(Map<String, String> credentials,
      String password, String id) throws MSTRCheckedException {

    // Passed to the container unchanged, so callers always receive an empty map.
    Map<String, String> properties = new HashMap<String, String>();

    if (issuerKey == null || issuerChain == null) {
      throw new MSTRCheckedException("No certificate or private key specified.",
          -2);
    }

    // Validate the login credentials (username/password)
    String login = validateCredentials(credentials);

    KeyPair pair = generateKeyPair();

    X500NameBuilder nameBuilder = new X500NameBuilder(BCStyle.INSTANCE);

    // Set Parameters from initialization settings
    String country = initializationParameters.get("X509Country");
    // Optional X509Country, X509Organization, X509Location and X509State values are added in that
    // order, and the CN is always the device id; e.g. only X509Country=US gives subject C=US,
    // CN=<id>.
    if (StringUtils.isNotEmpty(country)) {
      nameBuilder.addRDN(BCStyle.C, country);
    }
    String org = initializationParameters.get("X509Organization");
    if (StringUtils.isNotEmpty(org)) {
      nameBuilder.addRDN(BCStyle.O, org);
    }
    String loc = initializationParameters.get("X509Location");
    if (StringUtils.isNotEmpty(loc)) {
      nameBuilder.addRDN(BCStyle.L, loc);
    }
    String state = initializationParameters.get("X509State");
    if (StringUtils.isNotEmpty(state)) {
      nameBuilder.addRDN(BCStyle.ST, state);
    }

    nameBuilder.addRDN(BCStyle.CN, id);

    // Drawn from the issued-certificate catalog under the instance monitor.
    BigInteger serial = getSerial();

    // Set start/end date
    long now = System.currentTimeMillis();
    Date startDate = new Date(now);

    X500Name subject = nameBuilder.build();

    try {
      // The issuing certificate re-encoded as a Bouncy Castle holder for CSRSigner; expiry comes
      // from getCertificateExpiration.
      X509CertificateHolder bcCARoot =
          new X509CertificateHolder(issuerChain[0].getEncoded());

      X509CertificateHolder bcCert =
          CSRSigner.buildCert(this, issuerKey, credentials, bcCARoot, subject,
              SubjectPublicKeyInfo.getInstance (pair.getPublic().getEncoded()),
              bcCARoot.getIssuer(), serial, startDate, getCertificateExpiration());
      X509Certificate cert =
          new JcaX509CertificateConverter().setProvider("BC")
              .getCertificate(bcCert);

      // Recorded in the catalog before the store is built, so a later packaging failure still
      // leaves the serial recorded.
      audit(id, login, serial, now);

      KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
      ks.load(null, null);

      // Set the chain of certificates
      Certificate[] chain = new Certificate[issuerChain.length+1];

      // The chain is one longer than issuerChain, e.g. a two-entry issuer chain gives [new cert,
      // issuerChain[0], issuerChain[1]].
      chain[0] = cert;
      for (int i = 1; i < chain.length; i++)
        chain[i] = issuerChain[i-1];

      String alias = "main";
      // Both calls use alias main; the key entry set second overrides the certificate entry,
      // leaving one entry with key and full chain.
      ks.setCertificateEntry(alias, cert);
      ks.setKeyEntry(alias, pair.getPrivate(), password.toCharArray(), chain);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The same password protects the key entry and the whole store.
      ks.store(out, password.toCharArray());

      out.close();
      byte[] certBytes = out.toByteArray();
      return new SimpleCertificateContainer(certBytes, properties);

    } catch (OperatorCreationException e) {
      throw new MSTRCheckedException(e.getMessage(),
          -3, e);
    } catch (KeyStoreException e) {
      throw new MSTRCheckedException(e.getMessage(),
          -3, e);
    } catch (CertificateException e) {
      throw new MSTRCheckedException(e.getMessage(),
          -3, e);
    } catch (NoSuchAlgorithmException e) {
      throw new MSTRCheckedException(e.getMessage(),
          -3, e);
    } catch (IOException e) {
      throw new MSTRCheckedException(e.getMessage(),
          -3, e);
    } catch (NoSuchProviderException e) {
      throw new MSTRCheckedException(e.getMessage(),
          -3, e);
    }
  }

  /**
   * Holds the encoded PKCS12 bytes and the property map produced by getCertificate.
   */
  private class SimpleCertificateContainer implements CertificateContainer {
    private byte[] certBytes;
    private Map<String, String> properties;
    SimpleCertificateContainer(byte[] certBytes, Map<String, String> properties) {
      this.certBytes = certBytes;
      this.properties = properties;
    }

    @Override
    public byte[] getCertificate() {
      return certBytes;
    }

    @Override
    public Map<String, String> getProperties() {
      return properties;
    }
  }

  /**
   * Uses certKeyAlg; with certKeySize at or below zero the provider's default size applies, and an
   * unknown algorithm becomes code -2.
   */
  KeyPair generateKeyPair() throws MSTRCheckedException {

    try {
      KeyPairGenerator keyGen = KeyPairGenerator.getInstance(certKeyAlg);
      if (certKeySize > 0) {
        keyGen.initialize(certKeySize, random);
      }
      KeyPair pair = keyGen.generateKeyPair();
      return pair;
    } catch (NoSuchAlgorithmException e) {
      throw new MSTRCheckedException("No such algorithm: " + e.getMessage(),
          -2, e);
    }

  }

  /**
   * Builds a PKCS#10 request for the fixed subject CN=Example Certificate, signed with
   * issuerSigAlg, and returns it as PEM text; a null pair gives null.
   */
  String generateCSR(KeyPair pair)
      throws OperatorCreationException, IOException {

    if (pair != null) {
      PKCS10CertificationRequestBuilder pkcs10Builder =
          new JcaPKCS10CertificationRequestBuilder(
              new X500Principal("CN=Example Certificate"),pair.getPublic());
  
      PKCS10CertificationRequest csr =
          pkcs10Builder.build(
              new JcaContentSignerBuilder(issuerSigAlg)
                  .build(pair.getPrivate()));
      StringWriter sWriter = new StringWriter();
      PrintWriter pWriter = new PrintWriter(sWriter);

      pem(pWriter, csr.getEncoded(), "CERTIFICATE REQUEST");
      pWriter.close();
  
      return sWriter.toString();
    }
    return null;
  }

  /**
   * Adds a catalog entry for the serial, device and login under the monitor and then persists it;
   * getCertificates refreshes the collection from the catalog file first.
   */
  void audit(String deviceID, String login, BigInteger serial, long creationDate)
      throws MSTRCheckedException, IOException {
    synchronized (this) {
      CertificateCollection collection = getCertificates();
      CertificateReference ref = new CertificateReference(serial.toString(),
          deviceID, login, creationDate);

      collection.add(ref);

      updateCatalog(ref, collection);

    }
  }

  /**
   * The first call loads the file named by CatalogLocation if it exists, otherwise the collection
   * is left as it is; once initialized, later calls reload only what changed. XML and I/O errors
   * become checked exceptions.
   */
  @Override
  public CertificateCollection getCertificates() throws MSTRCheckedException {
    synchronized (this) {
      try {
        if (issuedCerts.initialized()) {
          // If the instance has already been initialized from file,
          // just reload the portion of the file that has changed.
          issuedCerts.reloadChangedFile();
        } else {
          String catalog = FileLoader.getInstance().getRealPath(
              initializationParameters.get("CatalogLocation"));
          File file = new File(catalog);
          if (file.exists()) {
            issuedCerts.loadFromXML(file);
          }
        }
      } catch (IOException e) {
        throw new MSTRCheckedException(e);
      } catch (SAXException e) {
        throw new MSTRCheckedException(e);
      }
    }
    // Returned after leaving the monitor; audit, which changes it, holds the monitor itself.
    return issuedCerts;
  }

  BigInteger getSerial() {
    synchronized (this) {
      return issuedCerts.nextSerial();
    }
  }

  @Override
  public String getLoginParameters(Locale locale) {

    // Returns login_info XML with a prompt and two fields whose n attributes, login and pwd, are
    // the keys validateCredentials reads from the credentials map.
    XMLBuilder xml = new XMLBuilder();
    xml.addChild("login_info");

    // Add a message to present on the screen
    xml.addChild("msg");
    xml.addText("Please enter credentials for the certificate server.");
    xml.closeElement();

    xml.addChild("field");
    xml.addAttribute("n", "login");
    xml.addAttribute("dn", "Login: ");
    xml.addAttribute("tp", "text");
    xml.closeElement();

    xml.addChild("field");
    xml.addAttribute("n", "pwd");
    xml.addAttribute("dn", "Password: ");
    xml.addAttribute("tp", "text");
    xml.addAttribute("pass", "true");
    xml.closeElement();

    xml.closeElements("login_info", true);

    return xml.toString();
  }

  @Override
  public void revokeCertificate(String serialNumber)
      throws MSTRCheckedException {
    // The serial is marked revoked first, then the whole CRL is rewritten from all revoked
    // serials, not only the new one.
    getCertificates().revoke(serialNumber);
    try {
      genCRL(initializationParameters.get("applicationPath"),
          getCRLFile(initializationParameters),
          getCRLIssuerPrivateKey(), new JcaX509CertificateHolder(getCRLIssuerCertificate()),
          getCertificates().getRevokedSerials());
    } catch (CertificateEncodingException e) {
      throw new MSTRCheckedException(e);
    }
  }

  /**
   * Opens a session on the configured server with the supplied login and password and requires
   * privilege 137; returns the login, or unknown when none was given. Codes are -2 for
   * configuration problems, -4 for a missing privilege and -5 for a server exception.
   */
  protected String validateCredentials(Map<String, String> credentials)
      throws MSTRCheckedException {

    // Validate credentials
    String login = "unknown";
    try {
      String iServer = initializationParameters.get("IntelligenceServer");
      String iServerPort = initializationParameters.get("IntelligenceServerPort");
      String iServerSSL = initializationParameters.get("IntelligenceServerSSL");
      String authMode = initializationParameters.get("AuthMode");
      String projectName = initializationParameters.get("ProjectName");

      if (StringUtils.isEmpty(iServer)) {
        throw new MSTRCheckedException("Missing Intelligence Server Name",
            -2);
      }

      WebObjectsFactory objectsFactory = WebObjectsFactory.getInstance();
      WebIServerSession session = objectsFactory.getIServerSession();

      session.setServerName(iServer);
      // A missing port parameter keeps the session's default port; a non-numeric one is rejected.
      if (iServerPort != null) {
        try {
          session.setServerPort(Integer.parseInt(iServerPort));
        } catch (NumberFormatException e) {
          throw new MSTRCheckedException("Invalid Intelligence Server port number: "
              + iServerPort, -2);
        }
      }

      session.setApplicationType(29);

      // A non-numeric AuthMode is ignored and the session default remains.
      if (StringUtils.isNotEmpty(authMode)) {
        try {
          session.setAuthMode(Integer.parseInt(authMode));
        } catch (NumberFormatException e) {
          // Don't throw an error for invalid authentication mode
        }
      }

      String cLogin = credentials.get("login");
      String cPwd = credentials.get("pwd");

      if (StringUtils.isNotEmpty(cLogin)) {
        login = cLogin;
        session.setLogin(cLogin);
      }
      if (StringUtils.isNotEmpty(cPwd)) {
        session.setPassword(cPwd);
      }
      if (StringUtils.isNotEmpty(projectName)) {
        session.setProjectName(projectName);
      }

      // Only the exact value 1 switches the cluster connection to SSL.
      if ("1".equals(iServerSSL)) {
        objectsFactory.getClusterAdmin().setEncryptionMode(EncryptionMode.SSL);
      }

      objectsFactory.getClusterAdmin().connect(iServer, session.getServerPort());

      // Attempt to create a session and check that it has the mobile
      // privilege
      session.getSessionID(true);
      // A failed login surfaces from the session ID request above as a server exception, before
      // this privilege check is reached.
      if (!session.checkUserPrivilege(137)) {
        throw new MSTRCheckedException("User not permitted: missing Mobile privilege",
            -4);
      }
      // Reached only when the privilege check passes.
      session.closeSession();
    } catch (WebObjectsException e) {
     throw new MSTRCheckedException(e.getMessage(), -5);
    }

    return login;
  }

  /**
   * Reads the whole file into an array sized from file.length(), looping because one read call may
   * return fewer bytes than requested, and stopping once a read returns no bytes.
   */
  private byte[] readFile(File file) throws IOException {
    int length = (int)file.length();

    FileInputStream fis = new FileInputStream(file);
    byte[] array = new byte[length];

    int amountRead = 0;
    int totalRead = 0;

    do {
      amountRead = fis.read(array, totalRead, length - totalRead);
      totalRead += amountRead;
    } while (totalRead < length && amountRead > 0);
    fis.close();

    return array;
  }

  /**
   * Catalogs in the append format get just this entry's XML appended; older catalogs are rewritten
   * whole from the collection. A null ref writes nothing, and errors on close are ignored.
   */
  void updateCatalog(CertificateReference ref, CertificateCollection collection)
      throws IOException {

    if (ref != null) {
      synchronized (this) {

        FileWriter writer = null;
        try {
          String file = initializationParameters.get("CatalogLocation");

          if (collection.catalogUsesNewAppendFormat()) {
            writer = new FileWriter(FileLoader.getInstance().getRealPath(file),
                true);
            XMLBuilder xml = new XMLBuilder();
            ref.buildXML(xml);
            writer.append(xml.toString());
          } else {
            writer = new FileWriter(FileLoader.getInstance().getRealPath(file),
                false);
            writer.append(collection.getXML());
          }
        } finally {
          try {
            if (writer != null) {
              writer.close();
            }
          } catch (Exception ignore) {}
        }
      }
    }
  }

  /**
   * Index 0 of the issuer chain read in init.
   */
  protected X509Certificate getCRLIssuerCertificate() {
    return (X509Certificate)issuerChain[0];
  }

  private PrivateKey getCRLIssuerPrivateKey() {
    return issuerKey;
  }

  protected String getSSLConnectorPattern() {
    return initializationParameters.get("TomcatConnectorPattern");
  }
  /**
   * Writes a freshly built CRL as PEM to crlFile, replacing its contents. Every serial from
   * serialNumbers is listed with the current time as revocation date and reason
   * privilegeWithdrawn.
   */
  private void genCRL(String appPath, File crlFile,
      PrivateKey issuerKey, X509CertificateHolder issuer,
      Iterator<String> serialNumbers) throws MSTRCheckedException {

    long now = System.currentTimeMillis();
    Date nowDate = new Date(now);

    // 365 days from now
    Date update = new Date(now + 365*24*60*60*1000L);

    // Next update is 365 x 86,400,000 = 31,536,000,000 ms ahead; the L suffix keeps that product
    // in long, since in int it would overflow. The CRL issuer name is the issuer field of the
    // given certificate.
    try {
      // create the base CRL generator
      X509v2CRLBuilder crlGen = new X509v2CRLBuilder(issuer.getIssuer(), nowDate).
          setNextUpdate(update);

      // add the CRL Extensions
      JcaX509ExtensionUtils extensionUtils = new JcaX509ExtensionUtils();
      // The authority key identifier is derived from the issuing certificate, and the CRL number
      // is always 0.
      crlGen.addExtension(Extension.authorityKeyIdentifier, false, extensionUtils.createAuthorityKeyIdentifier(issuer));
      crlGen.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.ZERO));


      // Each serial is parsed as a decimal number; one that fails to parse is logged and skipped
      // while the rest are still listed.
      if (serialNumbers != null) {
        while (serialNumbers.hasNext()) {
          String serialStr = null;
          try {
            serialStr = serialNumbers.next();
            crlGen.addCRLEntry(new BigInteger(serialStr), nowDate,
                CRLReason.privilegeWithdrawn);
          } catch (NumberFormatException e) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "genCRL",
                "EXCEPTION", e);
          }
        }
      }
      // Signed with issuerKey through the content signer CSRSigner provides for this provider.
      X509CRLHolder crlHolder = crlGen.build(CSRSigner.getContentSigner(this, issuerKey));

      byte[] bytes = crlHolder.getEncoded();

      // A null file falls back to /cert-srv.crl, and missing parent directories are created before
      // the file.
      if (crlFile == null) {
        crlFile = new File(DEFAULT_CRL_FILE_NAME);
      }

      File crlFileDir = crlFile.getParentFile();
      crlFileDir.mkdirs();
      crlFile.createNewFile();

      PrintWriter writer = new PrintWriter(crlFile);
      pem(writer, bytes, "X509 CRL");
      writer.close();
    } catch (Exception e) {
      // Every failure, including I/O, is wrapped, logged at SEVERE and rethrown.
      MSTRCheckedException mce = new MSTRCheckedException(e);
      Log.logger.logp(Level.SEVERE, CLASSNAME, "revokeCertificate",
          "EXCEPTION", mce);

      throw mce;
    }
  }

  /**
   * Writes the bytes as one unwrapped Base64 line between markers, e.g. type X509 CRL gives
   * -----BEGIN X509 CRL----- and -----END X509 CRL-----.
   */
  private static void pem(PrintWriter writer, byte[] bytes, String type) {
    String begin = "-----BEGIN " + type + "-----";
    String end =   "-----END " + type + "-----";

    writer.println(begin);
    writer.println(new String(Base64.encode(bytes)));
    writer.println(end);
  }

  /**
   * Resolves CRLFile through FileLoader; when that yields an empty name, the absolute default
   * /cert-srv.crl is used.
   */
  private static File getCRLFile(Map<String, String> params) {
    String crlFileName = FileLoader.getInstance().getRealPath(params.get("CRLFile"));
    if (StringUtils.isEmpty(crlFileName)) {
      crlFileName = DEFAULT_CRL_FILE_NAME;
    }
    File crlFile = new File(crlFileName);
    return crlFile;
  }

  /**
   * Signs a PEM CSR submitted for a device after checking credentials; the check runs even when
   * csr is null, which then returns null. CSRSigner reports each issued serial through the Audit
   * callback, which records it with the device UUID and login.
   */
  @Override
  public String signCertificate(Map<String, String> credentials,
      final String deviceUUID, String csr)
      throws MSTRCheckedException {

    // Validate credentials
    final String login = validateCredentials(credentials);

    if (csr == null) {
      return null;
    }

    StringReader reader = new StringReader(csr);

    CSRSigner.Audit audit = new CSRSigner.Audit() {
      @Override
      public void newCertificate(BigInteger serialNumber, long issued) {
        // Audit failures do not stop signing: a checked catalog error is dropped and an I/O error
        // is only logged.
        try {
          DefaultCertificateProvider.this.audit(deviceUUID, login, serialNumber, issued);
        } catch (MSTRCheckedException ignore) {
        } catch (IOException e) {
          Log.logger.logp(Level.SEVERE, this.getClass().getName(), "newCertificate",
              "EXCEPTION", e);
        }
      }};
    try {
      String result = CSRSigner.signCSR(this, reader, issuerKey, issuerChain,
          audit, initializationParameters);
      return result;
    } catch (Exception e) {
      // Any signing failure becomes a checked exception wrapping the cause.
      throw new MSTRCheckedException(e);
    }

  }

  /**
   * A positive day count gives now plus that many days; the long literals keep the product in
   * long, e.g. 30 days is 30 x 86,400,000 = 2,592,000,000 ms, more than int can hold. Otherwise
   * the issuer's not-after date is returned, which is null when no issuer was loaded.
   */
  Date getCertificateExpiration() {
    if (certExpirationDays > 0) {
      Date expiry = new Date(System.currentTimeMillis() +
          certExpirationDays * 24l * 60l * 60l * 1000l);
      return expiry;
    }
    else {
      return issuerExpiration;
    }
  }
}
