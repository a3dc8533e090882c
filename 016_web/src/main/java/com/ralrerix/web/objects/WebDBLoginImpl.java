/*
 * Holds a database login, a write-only password and an extra string, and moves them to and from
 * XML. Setters reject null, skip unchanged values and mark the body dirty. handleBody reads the
 * values back from attributes and decrypts the password. buildXMLBody writes a dbl element with
 * the password encrypted under a cipher version chosen for the session's server, and adds extr
 * only after setExtr has accepted a new value.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.EnumCipher;
import com.ralrerix.webapi.IDSSXMLEncryptor;

import org.xml.sax.SAXException;

class WebDBLoginImpl extends WebObjectInfoImpl implements WebDBLogin {

	String l;
	String p;
	/**
	 * Once setExtr sets this to true, nothing in this class resets it. It is the only gate for
	 * writing extr in buildXMLBody.
	 */
	Boolean isExtrChanged = false;
	String extr;
	String sanitizedExtr;
	String wallet;
	String iw;
	private String key = "ENCRYPTION_KEY_PLACEHOLDER";
	IDSSXMLEncryptor crypt = DSSXMLClassFactory.getEncryptorInstance();

	/**
	 * Constructs a WebDBLogin which uses specific credentials
	 */
	WebDBLoginImpl(WebObjectsFactory factory) {
		super(factory, 30);
	}

	/**
	 * Constructs a WebDBLogin which uses specific credentials, using the given
	 * ID
	 */
	WebDBLoginImpl(WebObjectsFactory factory, String newID) {
		super(factory, newID, 30);
	}

	public String getLogin() {
		return l;
	}

	public String getPassword() {
		throw new UnsupportedOperationException(
				"For security reasons the password cannot be read anymore.");
	}

	public void setLogin(String login) {
		if (login == null) {
			throw new IllegalArgumentException("cannot"
					+ " assign null String to login");
		} else if (!login.equals(this.l)) {
			setBodyDirty(true);
			this.l = login;
		}
	}

	public void setPassword(String p) {
		if (p == null) {
			throw new IllegalArgumentException("cannot"
					+ " assign null String to p");
		} else if (!p.equals(this.p)) {
			this.p = p;
			setBodyDirty(true);
		}
	}

	public void setExtr(String extr) {
		if (extr == null) {
			throw new IllegalArgumentException("cannot"
					+ " assign null String to dbLogin extr");
		} else if (!extr.isEmpty()&&!extr.equals(this.extr)) {
			// The sanitized form is derived from the new value and the previous sanitized one, so
			// it must run before extr is overwritten.
			this.sanitizedExtr = WebUtils.generateSanitizedExtr(extr, this.sanitizedExtr);
			this.extr = extr;
			isExtrChanged = true;
			setBodyDirty(true);
		}
	}

	public String getSanitizedExtr() {
		return sanitizedExtr;
	}

	public String getExtr() {
		// Always returns an empty string, whatever was stored; the sanitized copy is read through
		// getSanitizedExtr instead.
		return "";
	}

	public String toString() {
		StringBuffer retVal = new StringBuffer();
		retVal.append("[").append(super.toString()).append("login=");
		retVal.append(l);

		retVal.append("]");

		return retVal.toString();
	}

	void handleBody(SAXSupport parser, String name, AttributesXt attributes)
			throws SAXException, IllegalArgumentException {
		l = attributes.getValue("ln");
		String pass = attributes.getValue("password");
		// Decrypts with the same key that buildXMLBody uses to encrypt, so a written password
		// reads back unchanged.
		p = crypt.Decrypt(key, pass);

		extr = attributes.getValue("extr");
		// The parsed value is copied as is, without WebUtils sanitizing, and isExtrChanged is not
		// touched.
		sanitizedExtr = extr;
	}

	void buildXMLBody(WebXMLBuilder builder) {
		super.buildXMLBody(builder);

		String encryptedPassword = crypt.Encrypt(
				this.key,
				this.p,
				EnumCipher.getCompatible(
						getFactory().getIServerSession().getServerName(),
						getFactory().getIServerSession().getServerPort())
						.getVersion());

		builder.addChild("dbl")
				.addAttribute("ln", l)
				.addAttribute("password", encryptedPassword);

		// The attribute lands on the open dbl element because closeElement comes only after it.
		if (isExtrChanged) {
			builder.addAttribute("extr", crypt.Encrypt(
					this.key,
					this.extr,
					EnumCipher.getCompatible(
							getFactory().getIServerSession().getServerName(),
							getFactory().getIServerSession().getServerPort())
							.getVersion()));
		}


		builder.closeElement();
	}
}
