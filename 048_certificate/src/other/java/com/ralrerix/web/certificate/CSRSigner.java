/*
 * Issues a certificate from a PKCS#10 request. signCSR reads the PEM request and builds a version
 * 3 certificate whose issuer is the subject of the first chain certificate. It signs it with the
 * given private key using SHA256withRSA and returns the new certificate followed by the whole
 * chain as PEM text. The serial comes from the provider, while the lifetime and an optional CRL
 * distribution point come from the config map. An optional Audit callback is told of each issued
 * certificate.
 */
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
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509ExtensionUtils;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.operator.bc.BcRSAContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.io.pem.PemObject;

class CSRSigner {
	
	/**
	 * Callback receiving the serial of each issued certificate and its start time in epoch
	 * milliseconds.
	 */
	interface Audit {
		void newCertificate(BigInteger serial, long effDate);
	}
	
	/**
	 * The private constructor limits the class to its static method.
	 */
	private CSRSigner() {
		
	}
	
	static String signCSR(DefaultCertificateProvider certProvider, Reader csr, PrivateKey key, Certificate[] chain, Audit auditor, Map<String,String> params, Map<String,String> configParams) throws IOException, OperatorCreationException, CertificateException {
		
		// A missing request, key or chain yields null instead of an exception.
		if (csr == null) return null;		
		if (key == null) return null;
		if (chain == null || chain.length == 0) return null;

		int expInDays = 365;
		if (configParams != null)
			try {
				// A missing or non-numeric setting makes parseInt throw NumberFormatException, so
				// the 365-day default stays.
				expInDays = Integer.parseInt(configParams.get("CertificateExpirationInDays"));
			} catch (NumberFormatException e) {
				// Do nothing, used default value.
			}

		X509CertificateHolder parentCert = new X509CertificateHolder(chain[0].getEncoded());

		PKCS10CertificationRequest inputCSR = null;

		// Closing the parser in finally also closes the caller's Reader, since PEMParser is a
		// BufferedReader. A null or non-PemObject read, as from empty input, raises IOException.
		PEMParser p=null;		
		try {
			p = new PEMParser(csr);
		Object o = p.readPemObject();
		
		if (!(o instanceof PemObject)) {
			throw new IOException("Invalid PEM object");
		}
		inputCSR = new PKCS10CertificationRequest(((PemObject)o).getContent());
		} finally {
			if (p != null) p.close();
		}
			
		AlgorithmIdentifier sigAlgId = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA256WITHRSA");
		AlgorithmIdentifier digAlgId = new DefaultDigestAlgorithmIdentifierFinder().find(sigAlgId);
	  
		X500Name issuer = parentCert.getSubject();
		BigInteger serial = certProvider.getSerial();
	   
		long now = System.currentTimeMillis();
		Date notBefore = new Date(now);
		// The 24L factors keep the product in long arithmetic, since 365 days is 31,536,000,000
		// ms, beyond int range.
		Date notAfter = new Date(now + expInDays * 24L * 60L * 60L * 1000L);
		
		// Check expiration, should not exceed parent certificate.
		Date d = parentCert.getNotAfter();
		// Caps validity at the issuing certificate's notAfter, so a one-year lifetime against a
		// parent expiring in three months ends in three months.
		if (notAfter.compareTo(d) > 0)
			notAfter = d;
		
	   DigestCalculator digCalc = new BcDigestCalculatorProvider().get(digAlgId);
	   
	   X509ExtensionUtils x509ExtensionUtils = new X509ExtensionUtils(digCalc);
	   
	    X509v3CertificateBuilder v3CertBuilder = new X509v3CertificateBuilder(
				issuer, serial, notBefore, notAfter, inputCSR.getSubject(),
				inputCSR.getSubjectPublicKeyInfo());
		
	    // Marks the issued certificate as not a CA, non-critical. The key identifiers that follow
	    // link it to its own public key and to the parent certificate.
	    v3CertBuilder.addExtension(Extension.basicConstraints, false,
				new BasicConstraints(false));			
		
		v3CertBuilder.addExtension(Extension.subjectKeyIdentifier,
				false,
				x509ExtensionUtils.createSubjectKeyIdentifier(inputCSR
						.getSubjectPublicKeyInfo()));
		
		v3CertBuilder.addExtension(
				Extension.authorityKeyIdentifier, false,
				x509ExtensionUtils
						.createAuthorityKeyIdentifier(parentCert));
		
		if (configParams != null) {
			String cdpLocation = configParams.get("CDPLocation");
			if (cdpLocation != null && !cdpLocation.isEmpty()) {
				
				// Each %HOST% in the configured location is replaced by the local host's canonical
				// name before the location becomes the single URI distribution point.
				if (cdpLocation.indexOf("%HOST%") > -1) {
					// Substitute the local host name for the %HOST% placeholder
					InetAddress addr = InetAddress.getLocalHost();
					cdpLocation = cdpLocation.replaceAll("%HOST%", addr.getCanonicalHostName());
				}
					
				GeneralName generalName = new GeneralName(
						GeneralName.uniformResourceIdentifier, cdpLocation);
				DistributionPoint distPoint = new DistributionPoint(
						new DistributionPointName(0, generalName), null, null);
				v3CertBuilder.addExtension(
						Extension.cRLDistributionPoints, false,
						new CRLDistPoint(
								new DistributionPoint[] { distPoint }));
			}
		}
				
	   
	   // The private key is re-read from its encoded form into a key for the RSA signer, so it
	   // must be an RSA key.
	   ContentSigner contentSigner = new BcRSAContentSignerBuilder(
				sigAlgId, digAlgId).build(PrivateKeyFactory
				.createKey(key.getEncoded()));
		
	   X509CertificateHolder certificateHolder = v3CertBuilder.build(contentSigner);

	   StringWriter out = new StringWriter();	   
	   PEMWriter pm = new PEMWriter(out);

		pm.writeObject(certificateHolder);

		// The output order is the new certificate, then the chain in the given order.
		for (int i = 0; i < chain.length; i++)
			pm.writeObject(chain[i]);

		pm.close();
	   
		// The auditor is called only after signing succeeded, with the same time that was used as
		// notBefore.
		if (auditor != null)
			auditor.newCertificate(serial, now);
	    		
		return out.toString();
	   

	}
}
