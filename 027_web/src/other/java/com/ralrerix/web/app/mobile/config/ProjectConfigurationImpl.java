/*
 * Holds the settings of one project entry: names, server, port, version, flags, credentials, root
 * folder and schedule. loadFromXML reads the prj element's attributes and then pushes
 * InnerHandler, which passes the rtf, pc and sc child elements to the nested objects.
 * getBlockRepresentation writes the same data back as a block tagged prj. The nested objects are
 * final and created in each constructor, so the handler always has them to load into.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class ProjectConfigurationImpl
{
	/**
	 * Each default matches the literal fallback loadFromXML passes for its attribute, for example
	 * 0 for sp and true for udc.
	 */
	private static final int DEFAULT_AUTH_MODE = 1;
	private static final int DEFAULT_SERVER_PORT = 0;
	private static final boolean DEFAULT_USE_DEFAULT_AUTHENTICATION = true;
	private static final boolean DEFAULT_IS_CONFIDENTIAL = false;
	private static final boolean DEFAULT_ALLOW_SUBSCRITPTION_FROM_DEVICE = false;
	private static final boolean DEFAULT_LOGIN_CASE_SENSITIVE = false;

	private String _projectName;
	private String _serverName;
	private int _serverPort = DEFAULT_SERVER_PORT;
	private boolean _useDefaultAuthentication = DEFAULT_USE_DEFAULT_AUTHENTICATION;
	private boolean _allowSubscriptionFromDevice = DEFAULT_ALLOW_SUBSCRITPTION_FROM_DEVICE;

	private String _serverVersion;

	private final ProjectCredentialsImpl _credentials;
	private String _projectID;
	private boolean _isConfidential = DEFAULT_IS_CONFIDENTIAL;
	private boolean _loginCaseSensitive = DEFAULT_LOGIN_CASE_SENSITIVE;

	private final ProjectConfigurationRootFolderSettingsImpl _rootFolder;
	private final ProjectConfigurationScheduleSettingsImpl _schedule;

	ProjectConfigurationImpl()
	{
		_rootFolder = new ProjectConfigurationRootFolderSettingsImpl();
		_credentials = new ProjectCredentialsImpl();
		_schedule = new ProjectConfigurationScheduleSettingsImpl();
	}

	private ProjectConfigurationImpl(ProjectConfigurationImpl original)
	{
		_projectName = original._projectName;
		_serverName = original._serverName;
		_serverPort = original._serverPort;
		_useDefaultAuthentication = original._useDefaultAuthentication;
		_allowSubscriptionFromDevice = original._allowSubscriptionFromDevice;
		_isConfidential = original._isConfidential;
		_loginCaseSensitive = original._loginCaseSensitive;
		_projectID = original._projectID;

		// Nested settings are copied through their own getCopy; being final, they can be set only
		// in the constructors.
		_credentials = original._credentials.getCopy();
		_rootFolder = original._rootFolder.getCopy();
		_schedule = original._schedule.getCopy();
		_serverVersion = original._serverVersion;
	}

	ProjectConfigurationImpl getCopy()
	{
		return new ProjectConfigurationImpl(this);
	}

	void loadFromXML(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException
	{
		_projectName = attrs.getValue("pn");
		_serverName = attrs.getValue("sn");
		_serverPort = attrs.getIntValue("sp", 0);
		_useDefaultAuthentication = XMLHelper.getBoolValue(attrs, "udc", true);
		_allowSubscriptionFromDevice = XMLHelper.getBoolValue(attrs, "asd", false);
		_serverVersion = attrs.getValue("sv");

		// Credentials are set from the flat attributes only when am is present and not empty; a pc
		// child element, dispatched by InnerHandler, can also load them.
		if (!StringUtils.isEmpty(attrs.getValue("am")))
		{
			int authMode = attrs.getIntValue("am", 1);
			String login = attrs.getValue("lo");
			String pwd = attrs.getValue("ps");

			_credentials.init(authMode, login, pwd);
		}

		_projectID = attrs.getValue("pid");
		_isConfidential = XMLHelper.getBoolValue(attrs, "cd", false);
		_loginCaseSensitive = XMLHelper.getBoolValue(attrs, "lcs", false);

		// The rtf, pc and sc child elements are left to the pushed handler, so all attributes
		// above are set before any child is read.
		parser.pushContentHandler(new InnerHandler());
	}

	Block getBlockRepresentation(BlockGenerationContext context)
	{
		Block block = context.getBlockFactory().newBlock();

		block.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue("prj");

		block.setOrCreateProperty("pn", "String", _projectName);
		block.setOrCreateProperty("sn", "String", _serverName);
		block.setOrCreateProperty("sp", "Integer", _serverPort);
		block.setOrCreateProperty("udc", "Boolean", _useDefaultAuthentication);
		block.setOrCreateProperty("pid", "String", _projectID);
		block.setOrCreateProperty("asd", "Boolean", _allowSubscriptionFromDevice);
		block.setOrCreateProperty("sv", "String", _serverVersion);

		// Block version 0 writes credentials as flat am, lo and ps properties, the form
		// loadFromXML reads from attributes; any other version nests them in a pc block, the form
		// InnerHandler reads from a child element.
		if (context.getBlockVersion() == 0)
		{
			block.setOrCreateProperty("am", "Integer", _credentials.getAuthMode());
			block.setOrCreateProperty("lo", "String", _credentials.getLogin());
			block.setOrCreateProperty("ps", "String", _credentials.getPwd());
		}
		else
		{
			block.setOrCreateProperty("pc", "Block", _credentials.getBlockRepresentation(context));
		}

		block.setOrCreateProperty("rtf", "Block", _rootFolder.getBlockRepresentation(context));
		block.setOrCreateProperty("sc", "Block", _schedule.getBlockRepresentation(context));
		block.setOrCreateProperty("cd", "Boolean", _isConfidential);
		block.setOrCreateProperty("lcs", "Boolean", _loginCaseSensitive);

		return block;
	}

	private class InnerHandler extends AbstractHandler
	{
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception
		{
			// Only children at depth 1 are dispatched; each recognised name loads into an existing
			// nested object, and any other name is ignored.
			if (depth == 1)
			{
				if (localName.equals("rtf"))
				{
					_rootFolder.loadFromXML(parser, localName, attrs);
				}
				else if (localName.equals("pc"))
				{
					_credentials.loadFromXML(parser, localName, attrs);
				}
				else if (localName.equals("sc"))
				{
					_schedule.loadFromXML(parser, localName, attrs);
				}
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws Exception
		{
		}
	}
}
