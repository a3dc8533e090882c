/*
 * In-memory index of certificate references keyed by serial number, loaded from an XML file whose
 * certificate elements become CertificateReference objects. getXML writes the collection back as a
 * certificates element. revoke marks one entry and rewrites the whole source file with that XML,
 * so the file loaded last is the one updated.
 */
package com.ralrerix.web.certificate;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CertificateCollection {

	private final static String CLASSNAME = CertificateCollection.class.getName();
	
	/**
	 * TreeMap, so iteration and getXML output follow the string order of serials, for example 10
	 * before 9. A repeated serial replaces the earlier entry.
	 */
	private Map<String, CertificateReference> certificates = new TreeMap<String, CertificateReference>();
	private File source;

	/**
	 * Entries are added to what is already held rather than replacing it, and the file is
	 * remembered as the target for later revoke writes.
	 */
	public void loadFromXML(File xmlFile) throws SAXException, IOException {
		this.source = xmlFile;
		SAXSupport.getInstance().parse(xmlFile, new CertificateCollectionHandler());
	}
	
	public String getXML() {

		XMLBuilder xml = new XMLBuilder();
		Iterator<CertificateReference> it = certificates.values().iterator();
		
		xml.addChild("certificates");
		while (it.hasNext())
			it.next().buildXML(xml);
		
		xml.closeElements("certificates", true);
		return xml.toString();

	}

	public int size() {
		return certificates.size();
	}

	public Iterator<CertificateReference> iterator() {
		return certificates.values().iterator();
	}
	
	/**
	 * An added entry is not written to the file until a later revoke rewrites it.
	 */
	public void add(CertificateReference cRef) {
		certificates.put(cRef.getSerialNumber(), cRef);
	}
	
	/**
	 * A null or unknown serial does nothing. A write failure is only logged, so the entry stays
	 * revoked in memory while the file keeps its old content.
	 */
	public void revoke(String serial) {
		if (serial == null) return;
		CertificateReference cRef = certificates.get(serial);
		if (cRef != null) {
			cRef.revoke();
			FileWriter w = null;
			try {
				w = new FileWriter(source);
				w.write(getXML());
			} catch (IOException e) {
				Log.logger.logp(Level.SEVERE, CLASSNAME, "remove", "EXCEPTION", e);
			} finally {
				if (w != null)
					try {
						w.close();
					} catch (IOException ex) {
					}
			}
		}
	}

	/**
	 * Revoked means getRevoked is above -1. The result iterates a separate list, so later changes
	 * to the collection do not affect it.
	 */
	Iterator<String> getRevokedSerials() {
		List<String> l = new ArrayList<String>();
		Iterator<CertificateReference> it = certificates.values().iterator();
		
		while (it.hasNext()) {
			CertificateReference cf = it.next();
			if (cf.getRevoked() > -1) l.add(cf.getSerialNumber());
		}
		
		return l.iterator();
	}
	
	private class CertificateCollectionHandler extends AbstractHandler {

		@Override
		protected void doStartElement(String uri, String localName,
				String qName, Attributes attributes) throws Exception {
			if ("certificate".equals(localName)) {
				CertificateReference cert = new CertificateReference(attributes);
				certificates.put(cert.getSerialNumber(), cert);
			}

		}

		@Override
		protected void doEndElement(String uri, String localName, String qName)
				throws Exception {
			
		}
		
	}
	
}
