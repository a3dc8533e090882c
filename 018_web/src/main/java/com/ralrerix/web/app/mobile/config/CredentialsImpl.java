/*
 * Abstract base for credential holders that store an authentication mode, login, password and
 * overwrite flag. Each holder reads these from XML attributes and writes them to a Block under the
 * same keys. A subclass supplies only the default authentication mode, which both the constructor
 * and loadFromXML fall back on.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

/**
 * Base class for credentials: authentication mode, login, password
 * and whether they overwrite existing credentials.
 *
 */
abstract class CredentialsImpl {
	private int _authMode;
	private String _login = "";
	private String _pwd = "";
	private boolean _overwriteCredential = false;
	
	/**
	 * Leaves _overwriteCredential as it was, so a holder set up only through init keeps false
	 * unless it is copied from another holder or loaded from XML.
	 */
	void init(int authMode, String login, String pwd) {
		_authMode = authMode;
		_login = login;
		_pwd = pwd;
	}
	
	CredentialsImpl() {
		// This calls the abstract method before any subclass constructor body or field initializer
		// has run. An override must therefore return its default without reading subclass instance
		// fields.
		_authMode = getDefaultAuthMode();
	}
	
	abstract int getDefaultAuthMode();
	
	protected CredentialsImpl(CredentialsImpl info) {
		_authMode = info._authMode;
		_login = info._login;
		_pwd  = info._pwd;
		_overwriteCredential = info._overwriteCredential;
	}

	/**
	 * @return the authentication mode
	 */
	int getAuthMode() {
		return _authMode;
	}

	/**
	 * @return the login
	 */
	String getLogin() {
		return _login;
	}

	/**
	 * @return the password
	 */
	String getPwd() {
		return _pwd;
	}
	
	void loadFromXML(SAXSupport parser, String elementName, AttributesXt attrs) throws SAXException {
		_authMode = attrs.getIntValue("am", getDefaultAuthMode());
		_login = attrs.getStrValue("lo", "");
		_pwd = attrs.getStrValue("ps", "");
		// A missing "ow" attribute gives false, which matches the field's initial value.
		_overwriteCredential = XMLHelper.getBoolValue(attrs, "ow", false);
	}
	
	Block getBlockRepresentation(BlockGenerationContext context) {
		Block block = context.getBlockFactory().newBlock();
		block.setOrCreateProperty("am", "Integer", _authMode);
		block.setOrCreateProperty("lo", "String", _login);
		block.setOrCreateProperty("ps", "String", _pwd);
		block.setOrCreateProperty("ow", "Boolean", _overwriteCredential);
		return block;
	}
}
