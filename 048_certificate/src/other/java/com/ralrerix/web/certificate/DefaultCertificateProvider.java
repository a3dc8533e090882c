/*
 * Issues client certificates signed with a key and chain that init loads from a JKS, PKCS12 or DER
 * source, after the caller's credentials pass a login and privilege check on a configured server.
 * init fills privateKey and serverCerts, which getCertificate, signCertificate and
 * revokeCertificate all read, so it must run first; if no signing material is loaded,
 * getCertificate fails with CONFIGURATION_ERROR. getCertificate makes an RSA key pair and a
 * certificate whose subject CN is the device id, records the serial in an XML catalog through
 * audit, and returns both in a PKCS12 store locked with the nonce. revokeCertificate hands a
 * serial to the catalog and rewrites a signed CRL file in PEM form. Catalog reads and writes lock
 * on the provider instance.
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
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.x509.extension.AuthorityKeyIdentifierStructure;
import org.xml.sax.SAXException;

/**
 * The DefaultCertificateProvider is used by the Certificate Connector to issue certificates signed with a configured
 * signing key. The issued certificates are chained to all certificates in the given signing chain.
 *
 */
public class DefaultCertificateProvider implements CertificateProvider {
    /**
     * Passed as the source class name in every log record this class writes.
     */
    public static final String CLASSNAME = "com.ralrerix.web.certificate.DefaultCertificateProvider";
    /**
     * Relative file name, so it resolves against the process working directory when no CRL
     * location is configured.
     */
    public static final String DEFAULT_CRL_FILE_NAME = "cert-srv.crl";

    /**
     * Signing key set by init; it signs issued certificates, CSR-based certificates and the CRL.
     */
    private PrivateKey privateKey;
    /**
     * Signing chain as loaded by init; element 0 supplies the issuer name, and the whole array is
     * appended after each new certificate in the returned chain.
     */
    private Certificate[] serverCerts;
    /**
     * The map given to init, kept by reference; every later setting lookup (subject attributes,
     * catalog path, server connection, CRL file) reads it.
     */
    private Map<String, String> initializationParameters;
    /**
     * One generator shared by all instances and used only for certificate serial numbers.
     */
    private static final SecureRandom srand = new SecureRandom();

    static {
        // Registers Bouncy Castle so the later "BC" lookups for the certificate factory, the
        // PKCS12 store and CRL signing resolve; a failure here is only logged, and those lookups
        // would then throw NoSuchProviderException.
        try {
            Security.addProvider(new BouncyCastleProvider());
        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "<clinit>", "EXCEPTION", e);
        }
    }

    /**
     * SigningCertificateType is matched case-insensitively against jks, pkcs12 and der; none or an
     * empty value loads nothing and returns normally, and any other value throws
     * CONFIGURATION_ERROR. File settings are resolved through FileLoader.getRealPath, and checked
     * exceptions raised while loading are rewrapped as CONFIGURATION_ERROR with the cause
     * attached.
     */
    @Override
    public void init(final Map<String, String> initializationParameters) throws MSTRCheckedException {

        FileInputStream in = null;
        try {
            // Stored before any check, so getInitializationParameters returns this map even when
            // loading below throws.
            this.initializationParameters = initializationParameters;
            String type = this.initializationParameters.get("SigningCertificateType");
            if (StringUtils.isEqualIgnoreCase("jks", type)) {
                // Existence is checked first, so a missing keystore is reported with its canonical
                // path instead of as a bare FileNotFoundException.
                File jks = new File(FileLoader.getInstance().getRealPath(this.initializationParameters.get("JKSLocation")));
                if (!jks.exists()) {
                    throw new MSTRCheckedException("Could not find server keystore: " + jks.getCanonicalPath(), EnumCertificateErrorCodes.CONFIGURATION_ERROR);
                }

                in = new FileInputStream(jks);
                KeyStore ks = KeyStore.getInstance("jks");
                // The same JKSPassword opens both the store and, at the getKey call below, the
                // private key entry, so the two must match.
                ks.load(in, this.initializationParameters.get("JKSPassword").toCharArray());

                String alias = this.initializationParameters.get("JKSAlias");
                // Without this check, an unknown alias would only surface as a null chain below,
                // with a less specific message.
                if (!ks.containsAlias(alias)) {
                    throw new MSTRCheckedException("Could not find server alias", EnumCertificateErrorCodes.CONFIGURATION_ERROR);
                }

                // KeyStore returns the chain with the entity certificate first; that certificate
                // becomes the issuer of every certificate this provider signs.
                serverCerts = ks.getCertificateChain(alias);
                if (serverCerts == null || serverCerts.length == 0) {
                    throw new MSTRCheckedException("Could not find server certificates in keystore");
                }

                privateKey = (PrivateKey) ks.getKey(alias, this.initializationParameters.get("JKSPassword").toCharArray());
            } else if (StringUtils.isEqualIgnoreCase("pkcs12", type)) {
                // Mirrors the JKS branch with the PKCS12Location, PKCS12Password and PKCS12Alias
                // settings.
                File pkcs12 = new File(FileLoader.getInstance().getRealPath(this.initializationParameters.get("PKCS12Location")));
                if (!pkcs12.exists()) {
                    throw new MSTRCheckedException("Could not find server keystore: " + pkcs12.getCanonicalPath(), EnumCertificateErrorCodes.CONFIGURATION_ERROR);
                }

                in = new FileInputStream(pkcs12);
                KeyStore ks = KeyStore.getInstance("pkcs12");
                ks.load(in, this.initializationParameters.get("PKCS12Password").toCharArray());

                String alias = this.initializationParameters.get("PKCS12Alias");
                if (!ks.containsAlias(alias)) {
                    throw new MSTRCheckedException("Could not find server alias", EnumCertificateErrorCodes.CONFIGURATION_ERROR);
                }

                serverCerts = ks.getCertificateChain(alias);
                if (serverCerts == null || serverCerts.length == 0) {
                    throw new MSTRCheckedException("Could not find server certificates in keystore");
                }

                privateKey = (PrivateKey) ks.getKey(alias, this.initializationParameters.get("PKCS12Password").toCharArray());
            } else if (StringUtils.isEqualIgnoreCase("der", type)) {
                X509Certificate rootCert;
                File DERCert = new File(FileLoader.getInstance().getRealPath(this.initializationParameters.get("DERCertificateLocation")));
                if (DERCert.exists()) {
                    // Requesting the "BC" provider relies on the registration in the static block.
                    final CertificateFactory certFac = CertificateFactory.getInstance("X.509", "BC");
                    // read private key
                    File pkFile = new File(FileLoader.getInstance().getRealPath(this.initializationParameters.get("DERPrivateKey")));
                    // The DER branch needs both files: the private key must be raw unencrypted
                    // PKCS#8 RSA bytes, and the certificate file may hold one or several
                    // certificates.
                    if (pkFile.exists()) {
                        in = new FileInputStream(DERCert);
                        final byte[] key = readFile(pkFile);
                        final PKCS8EncodedKeySpec keysp = new PKCS8EncodedKeySpec(key);
                        final KeyFactory fac = KeyFactory.getInstance("RSA");
                        privateKey = (RSAPrivateKey) fac.generatePrivate(keysp);
                        // read certificates
                        final Collection certs = certFac.generateCertificates(in);
                        if (certs.size() == 1) {
                            rootCert = (X509Certificate) certFac.generateCertificate(new FileInputStream(DERCert));
                            serverCerts = new Certificate[1];
                            serverCerts[0] = rootCert;
                        } else {
                            // Certificates are copied in the collection's iteration order, and
                            // element 0 becomes the issuer, so the signing certificate has to come
                            // first in the file.
                            serverCerts = new Certificate[certs.size()];
                            final Iterator it = certs.iterator();
                            for (int i = 0; i < certs.size() && it.hasNext(); i++) {
                                serverCerts[i] = (Certificate) it.next();
                            }
                        }

                    } else
                        throw new MSTRCheckedException("Private key file does not exist.", EnumCertificateErrorCodes.CONFIGURATION_ERROR);
                } else
                    throw new MSTRCheckedException("Certificate file not found.", EnumCertificateErrorCodes.CONFIGURATION_ERROR);
            } else if (StringUtils.isNotEmpty(type) && !StringUtils.isEqualIgnoreCase("none", type)) {
                // Reached only for a non-empty type that is not none and matched no branch above.
                throw new MSTRCheckedException("Failed to load signing certificates.", EnumCertificateErrorCodes.CONFIGURATION_ERROR);
            }

        } catch (IOException e) {
            throw new MSTRCheckedException(e.getMessage(), EnumCertificateErrorCodes.CONFIGURATION_ERROR, e);
        } catch (KeyStoreException e) {
            throw new MSTRCheckedException(e.getMessage(), EnumCertificateErrorCodes.CONFIGURATION_ERROR, e);
        } catch (NoSuchAlgorithmException e) {
            throw new MSTRCheckedException(e.getMessage(), EnumCertificateErrorCodes.CONFIGURATION_ERROR, e);
        } catch (CertificateException e) {
            throw new MSTRCheckedException(e.getMessage(), EnumCertificateErrorCodes.CONFIGURATION_ERROR, e);
        } catch (UnrecoverableKeyException e) {
            throw new MSTRCheckedException(e.getMessage(), EnumCertificateErrorCodes.CONFIGURATION_ERROR, e);
        } catch (NoSuchProviderException e) {
            throw new MSTRCheckedException(e.getMessage(), EnumCertificateErrorCodes.CONFIGURATION_ERROR, e);
        } catch (InvalidKeySpecException e) {
            throw new MSTRCheckedException(e.getMessage(), EnumCertificateErrorCodes.CONFIGURATION_ERROR, e);
        }

    }

    /**
     * Returns the stored reference itself, so a caller's changes to the map affect later lookups
     * by this provider.
     */
    @Override
    public Map<String, String> getInitializationParameters() {
        return initializationParameters;
    }

    /**
     * Requires a successful init and a non-null nonce, because the nonce is turned into the store
     * password. The returned properties hold issr_n, the issuer name in canonical form, and edat,
     * the expiry time in epoch milliseconds. Credentials are checked before any key is made, so a
     * failed login costs no RSA work.
     */
    @Override
    public CertificateContainer getCertificate(final Map<String, String> credentials, final String nonce, final String deviceId) throws MSTRCheckedException {
        /*
         * Generates the certificate. The credentials are validated first; then a new key pair is created, a certificate for it
         * is signed with the server key, and both are returned in a PKCS12 store protected by the nonce.
         */

        HashMap<String, String> properties = new HashMap<String, String>();
        // Also reached after init with type none or an empty type, since both fields then stay
        // unset.
        if (this.privateKey == null || this.serverCerts == null)
            throw new MSTRCheckedException("No certificate or private key specified.", EnumCertificateErrorCodes.CONFIGURATION_ERROR);

        // The login name, or "unknown" when none was supplied, is what audit records next to the
        // device id.
        final String login = validateCredentials(credentials);

        KeyPairGenerator keyGen = null;
        try {
            // No key size is set, so the provider's default RSA size applies.
            keyGen = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            throw new MSTRCheckedException("No such algorithm: " + e.getMessage(), EnumCertificateErrorCodes.CONFIGURATION_ERROR);
        }

        final KeyPair pair = keyGen.generateKeyPair();

        // X509Principal takes the RDN order from the vector, giving C, O, L, then CN, with any
        // empty setting skipped; for example, with only X509Country set, the subject becomes C
        // followed by CN.
        Hashtable attrs = new Hashtable();
        Vector order = new Vector();

        String country = this.initializationParameters.get("X509Country");
        if (StringUtils.isNotEmpty(country)) {
            attrs.put(X509Principal.C, country);
            order.addElement(X509Principal.C);
        }

        String o = this.initializationParameters.get("X509Organization");
        if (StringUtils.isNotEmpty(o)) {
            attrs.put(X509Principal.O, o);
            order.addElement(X509Principal.O);
        }

        String l = this.initializationParameters.get("X509Location");
        if (StringUtils.isNotEmpty(l)) {
            attrs.put(X509Principal.L, l);
            order.addElement(X509Principal.L);
        }

        /*
         * The subject CN is the device id.
         */
        attrs.put(X509Principal.CN, deviceId);
        // Hashtable rejects null values, so the put above throws NullPointerException when
        // deviceId is null.
        order.addElement(X509Principal.CN);

        final X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();

        // The same serial goes into the certificate and into the catalog through audit, which is
        // how revocation later finds it.
        final BigInteger certId = getSerial();
        certGen.setSerialNumber(certId);

        // The issuer name is copied from the first chain certificate so that it matches the key
        // that signs below.
        X500Principal name = ((X509Certificate) serverCerts[0]).getSubjectX500Principal();
        certGen.setIssuerDN(name);
        properties.put("issr_n", name.getName("CANONICAL"));

        // Defaults to 365 days, and a value that does not parse as an integer also leaves 365 in
        // place; for example, "30" yields 30 days.
        int numberOfDays = 365;
        String days = this.initializationParameters.get("CertificateExpirationInDays");
        if (days != null)
            try {
                numberOfDays = Integer.parseInt(days);
            } catch (NumberFormatException e) {
            }

        final long now = System.currentTimeMillis();
        // The 1000L factor keeps the arithmetic in long; 365 days is 31,536,000,000 ms, which
        // would overflow an int, while 30 days adds 2,592,000,000 ms.
        final long expiration = now + 1000L * 60 * 60 * 24 * numberOfDays;
        properties.put("edat", String.valueOf(expiration));
        // Validity starts seven days (604,800,000 ms) before now, so devices whose clocks run
        // behind by up to a week still accept the certificate.
        certGen.setNotBefore(new Date(now - 7 * 60 * 60 * 24 * 1000L));
        certGen.setNotAfter(new Date(expiration));
        certGen.setSubjectDN(new X509Principal(order, attrs));
        certGen.setPublicKey(pair.getPublic());
        // The algorithm assumes an RSA signing key, as produced by the der branch and expected of
        // keystore entries.
        certGen.setSignatureAlgorithm("SHA256WithRSAEncryption");

        // Optional CRL distribution point URI; each %HOST% is replaced by this machine's canonical
        // host name, and a lookup failure aborts issuing.
        String cdp = this.initializationParameters.get("CDPLocation");
        if (StringUtils.isNotEmpty(cdp)) {
            if (cdp.indexOf("%HOST%") > -1) {
                try {
                    cdp = cdp.replaceAll("%HOST%", InetAddress.getLocalHost().getCanonicalHostName());
                } catch (UnknownHostException e) {
                    throw new MSTRCheckedException(e);
                }
            }

            // Tag 0 builds a distribution point name of the full-name kind, holding one URI, and
            // the extension is added as non-critical.
            final GeneralName cdpName = new GeneralName(GeneralName.uniformResourceIdentifier, cdp);
            final DistributionPointName dpn = new DistributionPointName(0, cdpName);
            final DistributionPoint[] distPoints = new DistributionPoint[1];
            distPoints[0] = new DistributionPoint(dpn, null, null);
            certGen.addExtension(X509Extensions.CRLDistributionPoints, false, new CRLDistPoint(distPoints));
        }

        try {
            // audit runs after signing but before packaging, so the catalog records the serial
            // even if building the PKCS12 store below fails.
            X509Certificate cert = certGen.generate(this.privateKey);
            audit(deviceId, login, certId, now);
            // An in-memory Bouncy Castle PKCS12 store; load with nulls initializes it empty, so
            // nothing is read from disk.
            final KeyStore pkcs12 = KeyStore.getInstance("PKCS12", "BC");
            pkcs12.load(null, null);
            // The chain is the new certificate followed by the server chain; a two-certificate
            // server chain gives three entries: new, server[0], server[1].
            final Certificate[] chain = new Certificate[this.serverCerts.length + 1];

            chain[0] = cert;
            for (int i = 1; i < chain.length; i++) {
                chain[i] = this.serverCerts[i - 1];
            }
            // Both entries use the alias "main", and the nonce protects the key entry as well as
            // the whole store.
            pkcs12.setCertificateEntry("main", cert);
            pkcs12.setKeyEntry("main", pair.getPrivate(), nonce.toCharArray(), chain);

            final ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            pkcs12.store(bOut, nonce.toCharArray());
            bOut.close();

            // toByteArray returns its own array, so the container holds bytes independent of the
            // stream.
            final byte[] copy = bOut.toByteArray();

            return new SimpleCertificateContainer(copy, properties);

        } catch (KeyStoreException e) {
            throw new MSTRCheckedException(e.getMessage(), EnumCertificateErrorCodes.GENERATION_ERROR, e);
        } catch (CertificateException e) {
            throw new MSTRCheckedException(e.getMessage(), EnumCertificateErrorCodes.GENERATION_ERROR, e);
        } catch (NoSuchAlgorithmException e) {
            throw new MSTRCheckedException(e.getMessage(), EnumCertificateErrorCodes.GENERATION_ERROR, e);
        } catch (IOException e) {
            throw new MSTRCheckedException(e.getMessage(), EnumCertificateErrorCodes.GENERATION_ERROR, e);
        } catch (InvalidKeyException e) {
            throw new MSTRCheckedException(e.getMessage(), EnumCertificateErrorCodes.GENERATION_ERROR, e);
        } catch (SignatureException e) {
            throw new MSTRCheckedException(e.getMessage(), EnumCertificateErrorCodes.GENERATION_ERROR, e);
        } catch (NoSuchProviderException e) {
            throw new MSTRCheckedException(e.getMessage(), EnumCertificateErrorCodes.GENERATION_ERROR, e);
        }
    }

    /*
     * Records an issued certificate in the certificate catalog so it can be traced and revoked later.
     */
    void audit(final String id, final String adminName, final BigInteger certId, final long origin) throws MSTRCheckedException, IOException {
        // The catalog's read, add and write happen under this instance's lock so concurrent issues
        // do not lose entries; getCertificates and writeCertificates take the same reentrant lock,
        // and callers of other instances are not serialized by it.
        synchronized (this) {
            CertificateCollection certs = getCertificates();
            // The reference stores the serial as a decimal string, the device id, the login name
            // and the issue time in milliseconds.
            certs.add(new CertificateReference(certId.toString(), id, adminName, origin));
            writeCertificates(certs);
        }
    }

    /**
     * A missing catalog file yields an empty collection rather than an error; read and parse
     * failures are wrapped without an error code.
     */
    @Override
    public CertificateCollection getCertificates() throws MSTRCheckedException {
        CertificateCollection certCol = new CertificateCollection();
        // The path is resolved again on each call, so changes to CatalogLocation in the shared map
        // take effect at once.
        String certificateFilePath = FileLoader.getInstance().getRealPath(this.initializationParameters.get("CatalogLocation"));
        File file = new File(certificateFilePath);
        if (file.exists())
            synchronized (this) {
                try {
                    certCol.loadFromXML(new File(certificateFilePath));
                } catch (IOException e) {
                    throw new MSTRCheckedException(e);
                } catch (SAXException e) {
                    throw new MSTRCheckedException(e);
                }
            }

        return certCol;
    }


    /*
     * Certificate serial numbers are random 64-bit values.
     */
    BigInteger getSerial() {
        // Gives a non-negative value below 2^64, drawn from the shared SecureRandom.
        return new BigInteger(64, srand);
    }

    /*
     * Login parameters are returned in xml form: a message and the login and password fields.
     */
    @Override
    public String getLoginParameters(final Locale locale) {
        // The field names login and pwd are the same keys that validateCredentials reads from the
        // credentials map; locale is not used, so the text is always English.
        XMLBuilder settingsXml = new XMLBuilder();

        settingsXml.addChild("login_info");
            settingsXml.addChild("msg");
                settingsXml.addText("Please enter credentials for the certificate server.");
            settingsXml.closeElement();

            settingsXml.addChild("field");
                settingsXml.addAttribute("n", "login");
                settingsXml.addAttribute("dn", "Login: ");
                settingsXml.addAttribute("tp", "text");
            settingsXml.closeElement();

            settingsXml.addChild("field");
                settingsXml.addAttribute("n", "pwd");
                settingsXml.addAttribute("dn", "Password: ");
                settingsXml.addAttribute("tp", "text");
                // The pass attribute marks this field as the one whose input is a password.
                settingsXml.addAttribute("pass", "true");
                settingsXml.closeElement();
            // Closes every element still open up to and including login_info, so the document is
            // complete before toString.
            settingsXml.closeElements("login_info", true);

        return settingsXml.toString();
    }

    /**
     * The CRL is rebuilt from the full list of revoked serials, read again from the catalog, and
     * signed with the same key and issuer as the issued certificates.
     */
    @Override
    public void revokeCertificate(final String serial) throws MSTRCheckedException {
        final CertificateCollection certs = getCertificates();
        certs.revoke(serial);
        genCRL(this.initializationParameters.get("applicationPath"), getCRLFile(this.initializationParameters), getCRLIssuerPrivateKey(), getCRLIssuerCertificate(), getCertificates()
                .getRevokedSerials());
    }

    /*
     * Logs in to the Intelligence Server with the given credentials and checks the Mobile privilege. Returns the login name.
     */
    protected String validateCredentials(final Map<String, String> credentials) throws MSTRCheckedException {
        // Returned as the audit name when the credentials carry no login.
        String adminName = "unknown";

        try {
            String intelligenceServerName = this.initializationParameters.get("IntelligenceServer");
            String intelligenceServerPort = this.initializationParameters.get("IntelligenceServerPort");
            String intelligenceServerSSL = this.initializationParameters.get("IntelligenceServerSSL");
            String intelligenceAuthMode = this.initializationParameters.get("AuthMode");
            String projectName = this.initializationParameters.get("ProjectName");

            // Only the server name is required; port, SSL, auth mode and project are optional.
            if (StringUtils.isEmpty(intelligenceServerName))
                throw new MSTRCheckedException("Missing Intelligence Server Name", EnumCertificateErrorCodes.CONFIGURATION_ERROR);

            WebObjectsFactory wof = WebObjectsFactory.getInstance();
            WebIServerSession serverSession = wof.getIServerSession();

            serverSession.setServerName(intelligenceServerName);
            // A non-numeric port is a configuration error, whereas a non-numeric AuthMode below is
            // ignored and leaves the session's default.
            if (intelligenceServerPort != null)
                try {
                    serverSession.setServerPort(Integer.parseInt(intelligenceServerPort));
                } catch (NumberFormatException e) {
                    throw new MSTRCheckedException("Invalid Intelligence Server port number: " + intelligenceServerPort, EnumCertificateErrorCodes.CONFIGURATION_ERROR);
                }

            serverSession.setApplicationType(29);
            if (StringUtils.isNotEmpty(intelligenceAuthMode))
                try {
                    serverSession.setAuthMode(Integer.parseInt(intelligenceAuthMode));
                } catch (NumberFormatException e) {
                }

            String login = credentials.get("login");
            String password = credentials.get("pwd");

            if (StringUtils.isNotEmpty(login)) {
                adminName = login;
                serverSession.setLogin(login);
            }

            if (StringUtils.isNotEmpty(password))
                serverSession.setPassword(password);

            if (StringUtils.isNotEmpty(projectName))
                serverSession.setProjectName(projectName);

            // SSL is enabled only for the exact string "1"; any other value keeps the cluster
            // admin's current mode.
            if ("1".equals(intelligenceServerSSL))
                wof.getClusterAdmin().setEncryptionMode(EncryptionMode.SSL);

            // Uses the session's port, which is either the configured one or the session default.
            wof.getClusterAdmin().connect(intelligenceServerName, serverSession.getServerPort());

            // Passing true forces a new session to be created, which is where a bad login or
            // password surfaces as WebObjectsException.
            serverSession.getSessionID(true);

            // 137: Mobile privilege
            if (!serverSession.checkUserPrivilege(137)) {
                throw new MSTRCheckedException("User not permitted: missing Mobile privilege", EnumCertificateErrorCodes.NO_MOBILE_PRIVILEGE);
            }

            // Reached only after the privilege check passes.
            serverSession.closeSession();

            return adminName;
        } catch (WebObjectsException e) {
            throw new MSTRCheckedException(e.getMessage(), EnumCertificateErrorCodes.FAILED_LOGIN);
        }
    }


    /**
     * Loops because one read may return fewer bytes than asked; it stops once the buffer is full
     * or a read returns zero or less. For example, a 1,216-byte key file read in one call leaves
     * offset at 1,216 and exits.
     */
    private byte[] readFile(File file) throws IOException {
        int MAX_BYTE_ARRAY_SIZE = (int) file.length();
        FileInputStream fs = new FileInputStream(file);
        byte[] data = new byte[MAX_BYTE_ARRAY_SIZE];

        int offset = 0, i;

        while (true) {
            i = fs.read(data, offset, MAX_BYTE_ARRAY_SIZE - offset);
            offset += i;
            if (offset >= MAX_BYTE_ARRAY_SIZE || i <= 0)
                break;
        }

        fs.close();
        return data;
    }

    /**
     * Rewrites the whole catalog with append set to false, so the file always holds the complete
     * XML of the given collection.
     */
    void writeCertificates(CertificateCollection certs) throws IOException {
        synchronized (this) {
            String certificateFilePath = this.initializationParameters.get("CatalogLocation");
            final FileWriter f = new FileWriter(FileLoader.getInstance().getRealPath(certificateFilePath), false);
            f.write(certs.getXML());
            f.close();
        }

    }

    /**
     * Uses the same certificate as the issuer of issued certificates, so the CRL's issuer name and
     * key identifier match theirs.
     */
    protected X509Certificate getCRLIssuerCertificate() {
        return (X509Certificate) this.serverCerts[0];
    }

    protected PrivateKey getCRLIssuerPrivateKey() {
        return this.privateKey;
    }

    /**
     * Returns the TomcatConnectorPattern setting exactly as configured.
     */
    protected String getSSLConnectorPattern() {
        return this.initializationParameters.get("TomcatConnectorPattern");
    }

    /**
     * Builds a version 2 CRL valid from now for 365 days, with an authority key identifier and CRL
     * number, one entry per parseable serial, signed through Bouncy Castle and written as PEM. Any
     * failure is logged and rethrown as MSTRCheckedException.
     */
    private static void genCRL(String applicationPath, File crlFile, PrivateKey crlIssuerKey, X509Certificate crlIssuerCert,
                               Iterator<String> serialNos) throws MSTRCheckedException {

        X509V2CRLGenerator crlGen = new X509V2CRLGenerator();

        long now = System.currentTimeMillis();
        Date nowDate = new Date(now);
        // The one-year next-update period is fixed and does not follow
        // CertificateExpirationInDays.
        Date nextUpdate = new Date(now + 1000L * 60 * 60 * 24 * 365);

        String serial = null;

        crlGen.setIssuerDN(crlIssuerCert.getSubjectX500Principal());
        crlGen.setThisUpdate(nowDate);
        crlGen.setNextUpdate(nextUpdate);
        crlGen.setSignatureAlgorithm("SHA256withRSA");

        try {
            // Identifies the issuer's key, so the CRL can be matched to the certificate that
            // signed it.
            crlGen.addExtension(X509Extensions.AuthorityKeyIdentifier, false, new AuthorityKeyIdentifierStructure(crlIssuerCert));
        } catch (CertificateParsingException e) {
            MSTRCheckedException ex = new MSTRCheckedException(e);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "revokeCertificate", "EXCEPTION", ex);
            throw ex;
        }

        // The CRL number is set to zero on every regeneration.
        crlGen.addExtension(X509Extensions.CRLNumber, false, new CRLNumber(BigInteger.ZERO));

        if (serialNos != null) {
            while (serialNos.hasNext()) {
                serial = serialNos.next();

                // Serials are parsed as decimal longs; one that fails is logged and skipped while
                // the remaining entries are still listed.
                try {
                    // reason code 9: privilegeWithdrawn
                    crlGen.addCRLEntry(BigInteger.valueOf(Long.parseLong(serial)), nowDate, 9);
                } catch (NumberFormatException e) {
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "genCRL", "EXCEPTION", e);
                }
            }
        }

        X509CRL crl = null;

        try {
            // Generation requires an RSA issuer key to match SHA256withRSA.
            crl = crlGen.generate(crlIssuerKey, "BC");
        } catch (Exception e) {
            MSTRCheckedException ex = new MSTRCheckedException(e);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "revokeCertificate", "EXCEPTION", ex);
            throw ex;
        }

        try {
            byte[] encoding = crl.getEncoded();
            // Fallback for a null file; getCRLFile in this class always returns a non-null File.
            if (crlFile == null) {
                crlFile = new File(DEFAULT_CRL_FILE_NAME);
            }
            // Missing parent directories are created first so that the file can be written under a
            // new path.
            File parentDir = crlFile.getParentFile();
            if (parentDir != null) {
                parentDir.mkdirs();
            }
            // createNewFile does nothing if the file exists, and the PrintWriter below truncates
            // it, so an older CRL is replaced in full.
            crlFile.createNewFile();
            PrintWriter writer = new PrintWriter(crlFile);
            pem(writer, encoding, "X509 CRL");
            writer.close();
        } catch (Exception e) {
            MSTRCheckedException ex = new MSTRCheckedException(e);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "revokeCertificate", "EXCEPTION", ex);
            throw ex;
        }

    }

    /**
     * The whole Base64 text goes on one line between the BEGIN and END markers.
     */
    private static void pem(final PrintWriter pw, final byte[] encoding, final String type) {
        pw.println("-----BEGIN " + type + "-----");
        pw.println(new String(Base64.encode(encoding)));
        pw.println("-----END " + type + "-----");
    }

    private static File getCRLFile(Map<String, String> params) {
        // CRLFile is resolved through FileLoader, and an empty result falls back to the relative
        // default name.
        String lct = FileLoader.getInstance().getRealPath(params.get("CRLFile"));

        if (StringUtils.isEmpty(lct)) {
            lct = DEFAULT_CRL_FILE_NAME;
        }

        return new File(lct);

    }

    /**
     * This implementation of signCertificate takes a CSR and signs it with the Signing CA's private certificates and private key.
     */
    @Override
    public String signCertificate(Map<String, String> credentials, final String deviceId, final String csr) throws MSTRCheckedException {
        // Credentials are checked before the null test below, so even a null CSR requires a valid
        // login and then returns null.
        final String adminName = validateCredentials(credentials);
        final Map<String, String> props = new HashMap<String, String>(credentials);
        // The password is removed so that the properties handed to CSRSigner carry the other
        // credential entries but not pwd.
        props.remove("pwd");

        if (csr == null) {
            return null;
        }

        StringReader src = new StringReader(csr);

        // CSRSigner reports each new serial through this callback, which records it in the catalog
        // under the device id and login name.
        CSRSigner.Audit audit = new CSRSigner.Audit() {
            @Override
            public void newCertificate(BigInteger serialNum, long now) {
                try {
                    // A catalog error is swallowed or only logged here, so the signed certificate
                    // is still returned even if recording it fails.
                    DefaultCertificateProvider.this.audit(deviceId, adminName, serialNum, now);
                } catch (MSTRCheckedException e) {
                    // ignore
                } catch (IOException e) {
                    Log.logger.logp(Level.SEVERE, this.getClass().getName(), "newCertificate", "EXCEPTION", e);
                }
            }
        };

        try {
            // Signs with the same key and chain as getCertificate; any exception from the signer
            // is wrapped without an error code.
            return CSRSigner.signCSR(this, src, this.privateKey, this.serverCerts, audit, props, this.initializationParameters);
        } catch (Exception e) {
            throw new MSTRCheckedException(e);
        }
    }

    /**
     * Inner holder for the PKCS12 bytes and properties built by getCertificate; its getters return
     * the same array and map it was given.
     */
    private class SimpleCertificateContainer implements CertificateContainer {

        private byte[] certBytes;
        private Map<String, String> map;


        SimpleCertificateContainer(byte[] certBytes, Map<String, String> map) {
            this.certBytes = certBytes;
            this.map = map;
        }

        @Override
        public byte[] getCertificate() {
            return this.certBytes;
        }

        @Override
        public Map<String, String> getProperties() {
            return this.map;
        }
    }
}
