/*
 * Reports a public key's size in bits and writes certificates as PEM blocks to a writer supplied
 * by the caller, who closes it after the last block, as signCSR does.
 */
package com.ralrerix.web.certificate;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECParameterSpec;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.openssl.jcajce.JcaMiscPEMGenerator;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * Helper utility members which would provide some useful APIs.
 *
 */
public final class CertificateUtils {

  /**
   * RSA keys give the modulus bit length and EC keys the bit length of the curve order, so a
   * 256-bit order gives 256; EC keys without parameters give 0, other key types give -1.
   */
  static final int getKeySize(PublicKey key) {
    if (key instanceof RSAPublicKey) {
      return ((RSAPublicKey) key).getModulus().bitLength();
    }
    if (key instanceof ECPublicKey) {
      ECParameterSpec ec = ((ECPublicKey) key).getParams();
      if (ec != null) {
        return ec.getOrder().bitLength();
      }
      return 0; // TODO figure out what this means exactly
    }
    return -1;
  }

  public final static void generatePEM(Certificate cert, PemWriter generator) throws IOException {
    generator.writeObject(new JcaMiscPEMGenerator(cert));
  }
  
  /**
   * Same as the Certificate overload, but it takes a Bouncy Castle holder.
   */
  public final static void generatePEM(X509CertificateHolder holder, PemWriter generator) throws IOException {
    generator.writeObject(new JcaMiscPEMGenerator(holder));
  }

}
