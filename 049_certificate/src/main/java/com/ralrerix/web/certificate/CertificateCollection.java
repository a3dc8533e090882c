package com.ralrerix.web.certificate;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * CertificateCollection fetches the list of certificate information from XML-formatted configuration file and builds an in-memory structure for registering the certificate status.
 * 
 */
public class CertificateCollection {
  private static final String CLASSNAME = CertificateCollection.class.getName();

  private Map<String, CertificateReference> certificates = new LinkedHashMap<String, CertificateReference>();
  private File source;
  private long lastModifiedTimeParsed = -1;
  private BigInteger nextSerial = BigInteger.ONE;
  /**
   * Stays true unless parsing finds a second "certificates" element, which means the file carries
   * its own outer tag.
   */
  private boolean catalogUsesNewAppendFormat = true;

  public boolean initialized() {
    // Returns true after a successful load; -1 is the value before any load.
    return lastModifiedTimeParsed > -1;
  }

  public void loadFromXML(File source) throws SAXException, IOException {
    if (source != null) {
      this.source = source;
      BufferedReader reader = null;
      try {
        // The file holds a sequence of certificate elements with no single root, so it is wrapped
        // in an outer tag before parsing.
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(source)));
        String line = reader.readLine();
        StringBuilder buffer = new StringBuilder();
        buffer.append("<certificates>");
        while (line != null) {
          buffer.append(line).append("\n");
          line = reader.readLine();
        }
        // Wrap the entire buffer inside the top-level entity string. This is not included in the
        // contents of the file.
        buffer.append("</certificates>");

        SAXSupport.getInstance().parse(buffer.toString(),
            new CertificateCollectionHandler(certificates));
        // The counter starts just past the entry count; nextSerial() still skips any serial
        // already taken, such as gaps left by non-sequential keys.
        nextSerial = BigInteger.valueOf(certificates.size() + 1);
        // Recorded after parsing, so a parse failure leaves the collection marked as uninitialized
        // or at the older timestamp.
        lastModifiedTimeParsed = source.lastModified();
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (Exception exc) {
          } // don't care
        }
      }
    }
  }

  public void reloadChangedFile() throws SAXException, IOException {
    if (source != null && source.lastModified() > lastModifiedTimeParsed) {
      // Entries are cleared first so removed entries do not survive; the catalog flag is not reset
      // here.
      certificates.clear();
      loadFromXML(source);
    }
  }

  /**
   * Builds only the certificate elements, without an outer tag, matching the on-disk format that
   * loadFromXML wraps.
   */
  public String getXML() {
    XMLBuilder builder = new XMLBuilder();
    for (CertificateReference cert : certificates.values()) {
      cert.buildXML(builder);
    }
    return builder.toString();
  }

  public int size() {
    return certificates.size();
  }

  public Iterator<CertificateReference> iterator() {
    return certificates.values().iterator();
  }

  public void add(CertificateReference cert) {
    // The serial number is the key, so adding a duplicate serial replaces the earlier entry.
    certificates.put(cert.getSerialNumber(), cert);
  }

  public void revoke(String serialNumber) {
    if (serialNumber != null) {
      CertificateReference cert = certificates.get(serialNumber);
      if (cert != null) {
        FileWriter writer = null;
        cert.revoke();
        try {
          // Revocation rewrites the whole file from memory; a write failure is logged and the
          // in-memory revocation is kept.
          writer = new FileWriter(source);
          writer.write(this.getXML());
        } catch (IOException ioe) {
          Log.logger.logp(Level.SEVERE, CLASSNAME, "remove", "EXCEPTION", ioe);
        } finally {
          if (writer != null) {
            try {
              writer.close();
            } catch (IOException ioe) {
            } // don't care
          }
        }
      }
    }
  }

  /**
   * getRevokedSerials would return an iterator for all the certificates that had been revoked.
   * 
   * @return Return the iterator containing the serial number that had been revoked.
   */
  Iterator<String> getRevokedSerials() {
    List<String> revokedSerials = new ArrayList<String>();
    for (CertificateReference cert : certificates.values()) {
      // getRevoked() returns -1 for a certificate that is still valid.
      if (cert.getRevoked() > -1)
        revokedSerials.add(cert.getSerialNumber());
    }
    return revokedSerials.iterator();
  }

  /**
   * nextSerial would return the next serial number that had not been used.
   * 
   * @return The next available serial of the next certificate.
   */
  BigInteger nextSerial() {
    // Example: with keys "1","2","3" and nextSerial at 1, this returns 4. The value is not
    // reserved until a certificate with that serial is added.
    if (certificates != null) {
      while (certificates.containsKey(String.valueOf(nextSerial)))
        nextSerial = nextSerial.add(BigInteger.ONE);
    }
    return nextSerial;
  }

  boolean catalogUsesNewAppendFormat() {
    return catalogUsesNewAppendFormat;
  }

  // Collects the certificate entries and detects catalog files that contain their own
  // outer certificates tag.
  private class CertificateCollectionHandler extends AbstractHandler {
    private Map<String, CertificateReference> certificates;
    private int certificatesTagCount = 0;

    CertificateCollectionHandler(Map<String, CertificateReference> entries) {
      certificates = entries;
    }

    protected void doStartElement(String uri, String localName, String qName,
        Attributes attributes) throws Exception {
      if ("certificate".equals(localName)) {
        CertificateReference entry = new CertificateReference(attributes);
        certificates.put(entry.getSerialNumber(), entry);
      } else if ("certificates".equals(localName)) {
        // One outer tag is always added during loading, so a count of two means the file had its
        // own outer tag.
        if (++certificatesTagCount == 2) {
          // If we hit a second instance of the outer certificates tag, then the catalog
          // file is an old one and compatibility mode should be used.
          catalogUsesNewAppendFormat = false;
        }
      }
    }

    protected void doEndElement(String uri, String localName, String qName) throws Exception {
      // Do nothing
    }
  };

}
