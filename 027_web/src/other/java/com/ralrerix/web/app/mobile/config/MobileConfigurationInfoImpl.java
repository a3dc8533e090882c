/*
 * Summarises one mobile configuration: its name, ID, device type, certificate server, auto-update
 * time, link properties and trusted certificates. A summary can be built empty, parsed from an XML
 * string, read from a cnf element during a larger parse, or taken from a full
 * MobileConfigurationImpl. It is written back as a block whose keys match the XML attribute and
 * child names. Equality and hash code depend only on the ID, so two summaries with the same ID are
 * equal whatever their names.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import java.io.IOException;

import org.xml.sax.SAXException;

class MobileConfigurationInfoImpl
{
	private String _name;
	private String _id;
	/**
	 * Defaults until loaded are device type 1, an empty certificate server and an auto-update time
	 * of -1; loadFromXML falls back to the same values for missing attributes.
	 */
	private int _deviceType = 1;
	private String _certificateServer = "";
	private int _autoUpdateConfigTime = -1;
	private LinkPropertiesImpl _linkProps;
	private TrustedCertificatesImpl _trustedCertificates;

	MobileConfigurationInfoImpl()
	{
		// Both nested objects are created here so that ConfigurationHandler can load into them
		// without null checks.
		_linkProps = new LinkPropertiesImpl();
		_trustedCertificates = new TrustedCertificatesImpl();
	}

	private MobileConfigurationInfoImpl(MobileConfigurationInfoImpl original)
	{
		_name = original._name;
		_id = original._id;
		_deviceType = original._deviceType;
		_certificateServer = original._certificateServer;
		_autoUpdateConfigTime = original._autoUpdateConfigTime;
		// Nested objects go through their own getCopy rather than being assigned by reference.
		_trustedCertificates = original._trustedCertificates.getCopy();
		_linkProps = original._linkProps.getCopy();
	}

	MobileConfigurationInfoImpl(String xml) throws IOException, SAXException
	{
		// The nested objects must exist before parsing, since loading the lnk and tcs children
		// writes into them.
		this();
		loadFromXML(xml);
	}

	MobileConfigurationInfoImpl(MobileConfigurationImpl config)
	{
		this();
		_id = config.getID();
		_name = config.getName();
		_deviceType = config.getDeviceType();
		_trustedCertificates = config.getConnectivitySettings().getTrustedCertificates();
		_linkProps = config.getLinkProperties().getCopy();

		// For device type 5, the certificate server and auto-update time keep their defaults; for
		// any other type, config must be of the cast type or a ClassCastException is thrown.
		if (_deviceType != 5)
		{
			_certificateServer = ((NonBlackBerryConfigurationImpl) config).getGeneralSettings()
					.getCertificateServer().getValue();
			_autoUpdateConfigTime = ((NonBlackBerryConfigurationImpl) config).getGeneralSettings()
					.getAutoUpdateConfigTime().getValue();
		}
	}

	void initializeConfiguration(MobileConfigurationImpl config)
	{
		config.setName(_name);
		// Passes a getCopy result, not this summary's own link properties instance.
		config.setLinkProperties(_linkProps.getCopy());
	}

	public String getID()
	{
		return _id;
	}

	void setID(String id)
	{
		_id = id;
	}

	public String getName()
	{
		return _name;
	}

	void setName(String name)
	{
		_name = name;
	}

	public int getDeviceType()
	{
		return _deviceType;
	}

	MobileConfigurationInfoImpl getCopy()
	{
		return new MobileConfigurationInfoImpl(this);
	}

	private void loadFromXML(String xml) throws IOException, SAXException
	{
		// StandaloneConfigurationHandler looks for a cnf element at depth 1 and hands it to the
		// parser-based loadFromXML.
		SAXSupport.getInstance().parse(xml, new StandaloneConfigurationHandler());
	}

	void loadFromXML(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException
	{
		_name = attrs.getValue("n");
		_id = attrs.getValue("cid");
		_deviceType = attrs.getIntValue("dt", 1);
		_certificateServer = attrs.getStrValue("cs", "");
		_autoUpdateConfigTime = attrs.getIntValue("uptc", -1);

		// The lnk and tcs children are handled by the pushed ConfigurationHandler, which loads
		// them into the existing nested objects.
		parser.pushContentHandler(new ConfigurationHandler());
	}

	Block getBlockRepresentation(BlockGenerationContext context)
	{
		Block block = context.getBlockFactory().newBlock();

		// Tags the block with the XML element name cnf, the name both the list handler and the
		// standalone handler look for when reading.
		block.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue("cnf");
		block.setOrCreateProperty("n", "String", _name);
		block.setOrCreateProperty("cid", "String", _id);
		block.setOrCreateProperty("dt", "Integer", _deviceType);
		block.setOrCreateProperty("cs", "String", _certificateServer);
		block.setOrCreateProperty("uptc", "Integer", _autoUpdateConfigTime);
		block.setOrCreateProperty("lnk", "Block", _linkProps.getBlockRepresentation(context));
		block.setOrCreateProperty("tcs", "List", _trustedCertificates.getBlockRepresentation(context));

		return block;
	}

	@Override
	public boolean equals(Object other)
	{
		if (other == null)
		{
			return false;
		}
		if (other instanceof MobileConfigurationInfoImpl)
		{
			// With no ID, equality falls back to object identity, which matches the fallback in
			// hashCode.
			if (_id == null)
			{
				return super.equals(other);
			}
			else
			{
				return _id.equals(((MobileConfigurationInfoImpl) other).getID());
			}
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		return _id != null ? _id.hashCode() : super.hashCode();
	}

	private class StandaloneConfigurationHandler extends AbstractHandler
	{
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception
		{
			if ((depth == 1) && (localName.equals("cnf")))
			{
				MobileConfigurationInfoImpl.this.loadFromXML(parser, localName, attrs);
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws Exception
		{
		}
	}

	private class ConfigurationHandler extends AbstractHandler
	{
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception
		{
			if (depth == 1)
			{
				if (localName.equals("lnk"))
				{
					_linkProps.loadFromXML(parser, localName, attrs);
				}
				else if (localName.equals("tcs"))
				{
					_trustedCertificates.loadFromXML(parser, localName, attrs);
				}
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws Exception
		{
		}
	}
}
