/*
 * Holds the authentication mode, login, password and base URL for one web server entry. The values
 * arrive either through init or from the attributes of an XML element, and go out as a Block that
 * uses the same keys. The copy constructor and getCopy build a separate holder that carries the
 * same values.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

public class AndroidVisualizationWebServerImpl {
	private int _authMode;
	private String _login = "";
	private String _pwd = "";
	private String _baseUrl = "";
	
	/**
	 * A holder made here keeps auth mode 0 and empty strings until init or loadFromXML runs.
	 */
	AndroidVisualizationWebServerImpl() {}
	
	void init(int authMode, String login, String pwd, String bu) {
		_authMode = authMode;
		_login = login;
		_pwd = pwd;
		_baseUrl = bu;
	}
	
	protected AndroidVisualizationWebServerImpl(AndroidVisualizationWebServerImpl info) {
		_authMode = info._authMode;
		_login = info._login;
		_pwd  = info._pwd;
		_baseUrl = info._baseUrl;
	}
	
	AndroidVisualizationWebServerImpl getCopy() {
		return new AndroidVisualizationWebServerImpl(this);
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

	/**
	 * @return the base URL
	 */
	String getBu() {
		return _baseUrl;
	}

	void loadFromXML(SAXSupport parser, String elementName, AttributesXt attrs) throws SAXException {
		// A missing "am" falls back to 1, so a holder loaded from XML without that attribute
		// differs from an unloaded one, which still has 0.
		_authMode = attrs.getIntValue("am", 1);
		_login = attrs.getStrValue("lo", "");
		_pwd = attrs.getStrValue("ps", "");
		_baseUrl = attrs.getStrValue("bu", "");
	}
	
	Block getBlockRepresentation(BlockGenerationContext context) {
		Block block = context.getBlockFactory().newBlock();
		// These keys match those read in loadFromXML, so a block built here lists the same names
		// the XML element carried.
		block.setOrCreateProperty("am", "Integer", _authMode);
		block.setOrCreateProperty("lo", "String", _login);
		block.setOrCreateProperty("ps", "String", _pwd);
		block.setOrCreateProperty("bu", "String", _baseUrl);
		return block;
	}
}
