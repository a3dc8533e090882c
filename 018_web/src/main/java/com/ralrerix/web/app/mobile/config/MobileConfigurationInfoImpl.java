/*
 * Keeps the summary of one mobile configuration: name, ID, device type, certificate server,
 * auto-update time, link properties and trusted certificates. It moves this data between XML text,
 * a full MobileConfigurationImpl and a Block. Parsing a string runs
 * StandaloneConfigurationHandler, which reads the cnf element's attributes and then pushes
 * ConfigurationHandler to send the lnk and tcs children to their holders. Equality and hashing
 * depend only on the ID when one is set, and fall back to object identity when it is null.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * This class is a skeleton to store configuration basic info
 *
 */
class MobileConfigurationInfoImpl {
	private String _name;
	private String _id;
	/**
	 * Starts at 1, the same as DEFAULT_DEVICE_TYPE, and -1 below is also the fallback loadFromXML
	 * uses. An unparsed object therefore matches one parsed from XML that lacks these attributes.
	 */
	private int _deviceType = 1;
	private String _certificateServer = "";
	private int _autoUpdateConfigTime = -1;

	private LinkPropertiesImpl _linkProps;
	private TrustedCertificatesImpl _trustedCertificates;
	
	MobileConfigurationInfoImpl() {
		_linkProps = new LinkPropertiesImpl();
		_trustedCertificates = new TrustedCertificatesImpl();
	}
	
	/**
	 * Link properties and trusted certificates are copied through getCopy so the two objects do
	 * not share those mutable holders. The String fields are immutable, so sharing them is
	 * harmless.
	 */
	private MobileConfigurationInfoImpl(MobileConfigurationInfoImpl info) {		
		_name = info._name;
		_id = info._id;
		_deviceType = info._deviceType;
		_certificateServer = info._certificateServer;
		_autoUpdateConfigTime = info._autoUpdateConfigTime;
		_trustedCertificates = info._trustedCertificates.getCopy();
		_linkProps = info._linkProps.getCopy();
	}
	
	MobileConfigurationInfoImpl(String configXML) throws IOException, SAXException {
		// this() has to run first so the parse handlers find non-null _linkProps and
		// _trustedCertificates to load into.
		this();
		loadFromXML(configXML);
	}
	
	/**
	 * Initialize a configuration information object from a MobileConfigurationImpl object.
	 */
	MobileConfigurationInfoImpl(MobileConfigurationImpl configurationImpl) {
		this();		
		_id = configurationImpl.getID();
		_name = configurationImpl.getName();
		_deviceType = configurationImpl.getDeviceType();
		_trustedCertificates = configurationImpl.getConnectivitySettings().getTrustedCertificates();
		_linkProps = configurationImpl.getLinkProperties().getCopy();
		// device type 5 is BlackBerry, which has no general settings
		if (_deviceType != 5) {
			// The cast assumes that every configuration whose device type is not 5 is a
			// NonBlackBerryConfigurationImpl. If it is some other class, this throws
			// ClassCastException.
			_certificateServer = ((NonBlackBerryConfigurationImpl) configurationImpl).getGeneralSettings().getCertificateServer().getValue();
			_autoUpdateConfigTime = ((NonBlackBerryConfigurationImpl) configurationImpl).getGeneralSettings().getAutoUpdateConfigTime().getValue();
		}
	}
	
	/**
	 * Initialize the configuration with the information stored in this object.
	 */
	void initializeConfiguration(MobileConfigurationImpl configurationImpl) {		
		// Only the name and a copy of the link properties are applied. ID, device type,
		// certificate server, auto-update time and trusted certificates are left untouched on the
		// target.
		configurationImpl.setName(_name);		
		configurationImpl.setLinkProperties(_linkProps.getCopy());
	}
	
	public String getID() {
		return _id;
	}
	
	void setID(String id) {
		_id  = id;
	}		
	
	public String getName() {
		return _name;
	}
	
	void setName(String name) {
		_name = name;
	}
	
	public int getDeviceType() {
		return _deviceType;
	}
	
	MobileConfigurationInfoImpl getCopy() {
		return new MobileConfigurationInfoImpl(this);
	}
	
	/**
	 * Read Configuration information from its XML representation.
	 * @param configXML An XML text representing a configuration to be read
	 * @exception IOException Exception when reading the source of configuration XML
	 * @exception SAXException Exception when parsing the XML configuration
	 */	
	private void loadFromXML(String configXML) throws IOException, SAXException {
		SAXSupport.getInstance().parse(configXML, new StandaloneConfigurationHandler());		
	}
	
	void loadFromXML(SAXSupport parser, String uri, AttributesXt attributes) throws SAXException {
        // Name and ID have no fallback here, unlike the three attributes below.
        _name = attributes.getValue(MobileConfigurationConstants.ATTR_NAME);        
        _id = attributes.getValue(MobileConfigurationConstants.ATTR_CONFIGURATION_ID);
        _deviceType = attributes.getIntValue(MobileConfigurationConstants.ATTR_DEVICE_TYPE, MobileConfigurationConstants.DEFAULT_DEVICE_TYPE);
        // The certificate server and auto-update time are read as attributes of the cnf element
        // itself, even though their constants carry the ELT prefix.
        _certificateServer = attributes.getStrValue(MobileConfigurationConstants.ELT_CERTIFICATE_SERVER, "");
        _autoUpdateConfigTime = attributes.getIntValue(MobileConfigurationConstants.ELT_AUTOUPDATE_CONFIG, -1);
        
        // ConfigurationHandler takes over for the elements nested under this one and checks depth
        // 1 for lnk and tcs.
        parser.pushContentHandler(new ConfigurationHandler());
	}
	
	Block getBlockRepresentation(BlockGenerationContext context) {
		Block block = context.getBlockFactory().newBlock();
		// Records cnf as the block's element name in the "xml" annotation group, creating the
		// group if it is absent.
		block.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue(MobileConfigurationConstants.ELT_CONFIGURATION);
		block.setOrCreateProperty(MobileConfigurationConstants.ATTR_NAME, "String", _name);
		block.setOrCreateProperty(MobileConfigurationConstants.ATTR_CONFIGURATION_ID, "String", _id);
		block.setOrCreateProperty(MobileConfigurationConstants.ATTR_DEVICE_TYPE, "Integer", _deviceType);
		block.setOrCreateProperty(MobileConfigurationConstants.ELT_CERTIFICATE_SERVER, "String", _certificateServer);
		block.setOrCreateProperty(MobileConfigurationConstants.ELT_AUTOUPDATE_CONFIG, "Integer", _autoUpdateConfigTime);
		block.setOrCreateProperty(MobileConfigurationConstants.ELT_LINK, "Block", _linkProps.getBlockRepresentation(context));
		block.setOrCreateProperty(MobileConfigurationConstants.ELT_TRUSTED_CERTIFICATES, "List", _trustedCertificates.getBlockRepresentation(context));
		return block;
	}
	
	public boolean equals(Object other) {
		if (other instanceof MobileConfigurationInfoImpl) {
			// With an ID set, two infos with ID "A" are equal even if their names differ, and an
			// info whose ID is null never equals one with ID "A". With a null ID, the object is
			// equal only to itself.
			if (_id != null) return _id.equals(((MobileConfigurationInfoImpl)other).getID());
			else return super.equals(other);
		}
		return false;
	}
	
	public int hashCode() {
		// Uses the same choice as equals, ID hash or identity hash, so equal objects always hash
		// alike.
		return _id != null ? _id.hashCode() : super.hashCode();		
	}
	
	private class StandaloneConfigurationHandler extends AbstractHandler {
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
			// Only a root cnf element starts loading. Any other root leaves every field at its
			// constructor default.
			if (depth == 1 && localName.equals(MobileConfigurationConstants.ELT_CONFIGURATION)) {
				MobileConfigurationInfoImpl.this.loadFromXML(parser, localName, attrs);
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws Exception {			
		}
	}
	
	private class ConfigurationHandler extends AbstractHandler {
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
			if (depth == 1) {
				// Children other than lnk and tcs, and anything deeper, are skipped.
				if (localName.equals(MobileConfigurationConstants.ELT_LINK)) {					
					_linkProps.loadFromXML(parser, localName, attrs);					
				} else if (localName.equals(MobileConfigurationConstants.ELT_TRUSTED_CERTIFICATES)) {
					_trustedCertificates.loadFromXML(parser, localName, attrs);
				}				
			}

		}

		protected void doEndElement(String uri, String localName, String qName) throws Exception {
		}
	}
}
