/*
 * Holds the editable settings of one server instance: the metadata login and ODBC connection,
 * table prefixes, server definition name, TCP port, processor affinity, ODBC character encoding
 * and SSL settings. An inner SAX handler fills these fields from the instance XML by reacting to
 * element starts and ends at two depths. Setters change the fields and mark the object modified,
 * and getConfigurationXML writes them back out as XML. SSL values sit in a DeltaProperties, and a
 * visitor serializes only the entries reported as changed. The performance and diagnostics
 * sub-configurations are built lazily: their getters raise parseLoggingDetails around a call to
 * populate, and the handler creates those objects only while that flag is up.
 */
package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.DeltaProperties;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;

import org.xml.sax.SAXException;

class IntelligenceServerInstanceImpl extends ServerInstanceImpl implements
		IntelligenceServerInstance
{

	/**
	 * Written to XML only when passwordSet is true, so a login read from XML alone is not echoed
	 * back.
	 */
	private String mdLogin;

	private String mdPassword;

	/**
	 * Raised only by setMDLogin and cleared by reset; it gates the whole login element in
	 * getConfigurationXML.
	 */
	private boolean passwordSet;

	private String mdDataSourceName;

	private String mdODBCSettings;

	private String serverDefName;

	private String mdTablePrefix;

	private String mdTempTablePrefix;

	/**
	 * Stays 0 after reset when no port has been set or parsed; tcpPortNumberExists, not this
	 * value, decides whether it is written.
	 */
	private int tcpPortNumber;

	/**
	 * Only reached through the deprecated accessors and never serialized; serializedAffinityMask
	 * is what goes into the XML.
	 */
	@Deprecated
	private int affinityMask;

	/**
	 * Kept as opaque text, copied verbatim from the parsed element or the String setter, and
	 * emitted only when affinityMaskExists is true.
	 */
	private String serializedAffinityMask;

	private boolean tcpPortNumberExists;

	private boolean affinityMaskExists;

	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.serverconfig.IntelligenceServerInstanceImpl";

	private PerformanceLoggingConfigurationImpl perfLoggingConfig;

	private DiagnosticsConfigurationImpl diagLoggingConfig;

	/**
	 * True only during the populate call made by a logging-configuration getter; the handler skips
	 * performance_counters and diagnostics elements whenever it is false.
	 */
	private boolean parseLoggingDetails = false;

	private boolean isMonitoringEnabled;

	/**
	 * Taken from the is_supported attribute of processor_affinity_mask, which reads as false when
	 * the attribute is missing; reset sets it to true.
	 */
	private boolean processorAffinitySupported;

	/**
	 * -1 means unset, and in that case the odbc_character_set_encoding element is left out of the
	 * output.
	 */
	private int charEncoding;

	/**
	 * Recreated on each reset; changes go through set, so the serializer can tell them apart from
	 * the initialized defaults.
	 */
	private DeltaProperties sslPrs;

	IntelligenceServerInstanceImpl(ServerMachineImpl ownerMachine, String name)
	{
		// Both logging sub-configurations start null so their getters know to parse them on first
		// use.
		super(ownerMachine, name, 1);
		perfLoggingConfig = null;
		diagLoggingConfig = null;
	}

	void reset()
	{
		super.reset();
		mdLogin = "";
		mdPassword = "";
		passwordSet = false;
		mdDataSourceName = "";
		mdODBCSettings = "";
		serverDefName = "";
		mdTablePrefix = "";
		mdTempTablePrefix = "";
		tcpPortNumber = 0;
		tcpPortNumberExists = false;
		affinityMask = 0;
		serializedAffinityMask = "";
		affinityMaskExists = false;
		perfLoggingConfig = null;
		isMonitoringEnabled = true;
		processorAffinitySupported = true;
		charEncoding = -1;
		// A fresh DeltaProperties is needed before resetSSLProps, which only initializes keys on
		// whatever instance sslPrs holds.
		sslPrs = new DeltaProperties();
		resetSSLProps();
	}

	/**
	 * Ports and the verify flag are seeded as ints and the paths and password as strings, matching
	 * the getInt and get calls the accessors make.
	 */
	void resetSSLProps()
	{
		sslPrs.initialize("certificate_path", "");
		sslPrs.initialize("key_path","");
		sslPrs.initialize("certificate_key_password","");
		sslPrs.initialize("ssl_port", 0);
		sslPrs.initialize("verify_certificate", 0);
		sslPrs.initialize("ca_certificate_path", "");
	}

	public String getMDLogin()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getMDLogin",
					"Property value", String.valueOf(mdLogin));
		return mdLogin;
	}

	/**
	 * Login and password are always stored together; raising passwordSet makes getConfigurationXML
	 * write a login element with a pwd attribute. Only the login reaches the log.
	 */
	public void setMDLogin(String mdLogin, String mdPassword)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setMDLogin",
					"Property value", String.valueOf(mdLogin));
		setModified(true);
		this.mdLogin = mdLogin;
		this.passwordSet = true;
		this.mdPassword = mdPassword;
	}

	public String getMDDataSourceName()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getMDDataSourceName",
					"Property value", String.valueOf(mdDataSourceName));
		return mdDataSourceName;
	}

	public void setMDDataSourceName(String mdDataSourceName)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setMDDataSourceName",
					"Property value", String.valueOf(mdDataSourceName));
		setModified(true);
		this.mdDataSourceName = mdDataSourceName;
	}

	public String getMDODBCSettings()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getMDODBCSettings",
					"Property value", String.valueOf(mdODBCSettings));
		return mdODBCSettings;
	}

	public void setMDODBCSettings(String mdODBCSettings)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setMDODBCSettings",
					"Property value", String.valueOf(mdODBCSettings));
		setModified(true);
		this.mdODBCSettings = mdODBCSettings;
	}

	public String getCertificatePath()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getCertificatePath",
					"Property value", sslPrs.get("certificate_path"));
		return sslPrs.get("certificate_path");
	}

	public void setCertificatePath(String certificatePath)
	{
		// The logged value is read before the set below, so the log shows the previous path; the
		// other SSL setters behave the same way.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setCertificatePath",
					"Property value", sslPrs.get("certificate_path"));
		setModified(true);
		sslPrs.set("certificate_path", certificatePath);
	}
	
	public String getKeyPath()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getKeyPath",
					"Property value", sslPrs.get("key_path"));
		return sslPrs.get("key_path");
	}

	public void setKeyPath(String keyPath)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setKeyPath",
					"Property value", sslPrs.get("key_path"));
		setModified(true);
		sslPrs.set("key_path", keyPath);
		
	}

	public int getSSLPort()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getSSLPort",
					"Property value", sslPrs.getInt("ssl_port"));
		return sslPrs.getInt("ssl_port");
	}

	public void setSSLPort(int port)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setSSLPort",
					"Property value", sslPrs.getInt("ssl_port"));
		setModified(true);
		sslPrs.set("ssl_port", port);	
	}

	public int getVerifyCertificate()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getVerifyCertificate",
					"Property value", sslPrs.getInt("verify_certificate"));
		return sslPrs.getInt("verify_certificate");
	}

	public void setVerifyCertificate(int verifyCertificate)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setVerifyCertificate",
					"Property value", sslPrs.getInt("verify_certificate"));
		setModified(true);
		sslPrs.set("verify_certificate", verifyCertificate);
	}
	
	/**
	 * There is no matching getter, and the log line carries no value.
	 */
	public void setCertificateKeyPassword(String password)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setCertificateKeyPassword",
					"Property value");
		setModified(true);
		sslPrs.set("certificate_key_password", password);
	}
	
	public String getCACertificatePath()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getCACertificatePath",
					"Property value", sslPrs.get("ca_certificate_path"));
		return sslPrs.get("ca_certificate_path");
	}

	public void setCACertificatePath(String caCertificatePath)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setCACertificatePath",
					"Property value", sslPrs.get("ca_certificate_path"));
		setModified(true);
		sslPrs.set("ca_certificate_path", caCertificatePath);
	}

	public String getMDTablePrefix()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getMDTablePrefix",
					"Property value", String.valueOf(mdTablePrefix));
		return mdTablePrefix;
	}

	public void setMDTablePrefix(String mdTablePrefix)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setMDTablePrefix",
					"Property value", String.valueOf(mdTablePrefix));
		setModified(true);
		this.mdTablePrefix = mdTablePrefix;
	}

	public String getMDTempTablePrefix()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getMDTempTablePrefix",
					"Property value", String.valueOf(mdTempTablePrefix));
		return mdTempTablePrefix;
	}

	public void setMDTempTablePrefix(String mdTempTablePrefix)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setMDTempTablePrefix",
					"Property value", String.valueOf(mdTempTablePrefix));
		setModified(true);
		this.mdTempTablePrefix = mdTempTablePrefix;
	}

	public int getTCPPortNumber()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getTCPPortNumber",
					"Property value", String.valueOf(tcpPortNumber));
		return tcpPortNumber;
	}

	/**
	 * Raising tcpPortNumberExists makes getConfigurationXML emit the port even when the value is
	 * 0.
	 */
	public void setTCPPortNumber(int tcpPortNumber)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setTCPPortNumber",
					"Property value", String.valueOf(tcpPortNumber));
		setModified(true);
		this.tcpPortNumberExists = true;
		this.tcpPortNumber = tcpPortNumber;
	}

	@Deprecated
	public int getProcessorAffinityMask()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getProcessorAffinityMask",
					"Property value", String.valueOf(affinityMask));
		return affinityMask;
	}

	/**
	 * Unlike the other setters, this one neither marks the object modified nor affects the
	 * serialized mask.
	 */
	@Deprecated
	public void setProcessorAffinityMask(int affinityMask)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setProcessorAffinityMask",
					"Property value", String.valueOf(affinityMask));
		this.affinityMask = affinityMask;
	}

	public void setServerDefName(String serverDefName)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setServerDefName",
					"Property value", String.valueOf(serverDefName));
		setModified(true);
		this.serverDefName = serverDefName;
	}

	public String getServerDefName()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getServerDefName",
					"Property value", String.valueOf(serverDefName));
		return serverDefName;
	}

	/**
	 * The handler is not stored; it receives the parser in its constructor, and its callbacks
	 * write straight into this instance's fields.
	 */
	void handleInstanceXML(SAXSupport parser)
	{
		new InstanceHandler(parser);
	}

	/**
	 * Builds a configuration element named after the instance, with metadata first (optional
	 * login, monitoring flag, odbc, table prefixes), then optional ssl, then svrd, then the
	 * optional port, affinity and encoding elements. The handler reads these back at depth 1 for
	 * direct children and depth 2 inside metadata or ssl.
	 */
	String getConfigurationXML()
	{
		StringBuffer xml = new StringBuffer(512);

		XMLBuilder builder = new XMLBuilder(xml);
		builder.addChild("configuration").addAttribute(
				"n", getName());
		builder.addChild("metadata");

		if (passwordSet)
		{
			builder.addChild("login").addAttribute(
					"pwd", mdPassword).addText(mdLogin);
			builder.closeElement();
		}

		// Booleans are written as digits, for example true becomes "1"; the handler reads anything
		// other than "0" back as enabled.
		builder.addChild("performance_monitor_enabled").addText(
				isMonitoringEnabled ? "1" : "0");
		builder.closeElement();

		builder.addChild("odbc").addAttribute(
				"dsn", mdDataSourceName).addText(
				mdODBCSettings);
		builder.closeElement();
		builder.addChild("table_prefix").addText(mdTablePrefix);
		builder.closeElement();
		builder.addChild("temp_table_prefix").addText(
				mdTempTablePrefix);
		builder.closeElement();
		builder.closeElements("metadata", true);
		
		// The ssl block is written only when some SSL value differs from the state left by reset;
		// the visitor then adds one child per changed key.
		if (sslPrs.isModified())
		{
			builder.addChild("ssl");
			DeltaProperties.Visitor visitor = new SSLMLBuilderVisitor(builder);
			sslPrs.visit(visitor, true);
			builder.closeElements("ssl", true);
		}

		builder.addChild("svrd").addAttribute(
				"n", serverDefName);
		builder.closeElement();

		if (tcpPortNumberExists)
		{
			builder.addChild("tcp_port_number").addText(
					String.valueOf(tcpPortNumber));
			builder.closeElement();
		}

		if (affinityMaskExists)
		{
			builder.addChild("processor_affinity_mask").addText(
					serializedAffinityMask);
			builder.closeElement();
		}
		
		if (charEncoding != -1)
		{
			builder.addChild("odbc_character_set_encoding").addText(String.valueOf(charEncoding)).closeElement();
		}

		// Closes configuration and anything still open, so the optional elements above need no
		// explicit closing of the root.
		builder.closeAll();

		return builder.toString();

	}

	public DiagnosticsConfiguration getDiagnosticsConfiguration()
			throws ServerConfigException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME,
					"getDiagnosticsConfiguration", "ENTRY");

		try
		{
			// The result is cached once built; later calls skip parsing. If parsing produces no
			// diagnostics element, null is returned and the next call parses again.
			if (diagLoggingConfig == null)
			{
				parseLoggingDetails = true;
				try
				{
					// will construct diag config object and assign to ivar
					populate();
				}
				finally
				{
					// Lowering the flag in finally means a failed populate cannot leave later
					// parses building logging objects.
					parseLoggingDetails = false;
				}
			}
			
			return diagLoggingConfig;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME,
						"getDiagnosticsConfiguration", "RETURN",
						diagLoggingConfig);
		}
	}

	public PerformanceLoggingConfiguration getPerformanceLoggingConfiguration()
			throws ServerConfigException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME,
					"getPerformanceLoggingConfiguration", "ENTRY");

		try
		{
			// Follows the same lazy, flag-guarded pattern as getDiagnosticsConfiguration, but for
			// the performance counters.
			if (perfLoggingConfig == null)
			{
				parseLoggingDetails = true;
				try
				{
					// will construct perf config object and assign to ivar
					populate();
				}
				finally
				{
					parseLoggingDetails = false;
				}
			}
			return perfLoggingConfig;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME,
						"getPerformanceLoggingConfiguration", "RETURN",
						perfLoggingConfig);
		}
	}

	public boolean isPerformanceMonitoringEnabled()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME,
					"isPerformanceMonitoringEnabled", "Property value",
					String.valueOf(isMonitoringEnabled));
		return isMonitoringEnabled;
	}

	public void setPerformanceMonitoringEnabled(boolean isMonitoringEnabled)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME,
					"setPerformanceMonitoringEnabled", "Property value", String
							.valueOf(isMonitoringEnabled));
		this.isMonitoringEnabled = isMonitoringEnabled;
		setModified(true);
	}

	public boolean isProcessorAffinitySupported()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME,
					"isProcessorAffinitySupported", "Property value", String
							.valueOf(processorAffinitySupported));
		return processorAffinitySupported;
	}

	/**
	 * Returns the raw text form, or an empty string after reset when no mask has been set or
	 * parsed.
	 */
	public String getSerializedAffinity()
	{
		return serializedAffinityMask;
	}

	/**
	 * Overload of the deprecated int setter; this String form is what actually marks the object
	 * modified and makes the mask serialized.
	 */
	public void setProcessorAffinityMask(String serializedAffinityMask)
	{
		setModified(true);
		this.affinityMaskExists = true;
		this.serializedAffinityMask = serializedAffinityMask;
	}

	public int getODBCCharacterEncoding()
	{
		return charEncoding;
	}

	public void setODBCCharacterEncoding(int charEncoding)
	{
		// Only a real change marks the object modified; for example, setting 5 while the encoding
		// is already 5 does nothing.
		if (charEncoding != this.charEncoding)
		{
		setModified(true);
		this.charEncoding = charEncoding;
		}
	}

	/**
	 * Maps each changed SSL key to one element: ssl_port and verify_certificate become element
	 * text, certificate_key_password a pwd attribute, and any other key an n attribute. For
	 * example, key_path changed to "k.pem" gives a key_path element with n="k.pem". Null values
	 * are written as empty strings.
	 */
	private static class SSLMLBuilderVisitor implements
	DeltaProperties.Visitor
	{
		XMLBuilder builder;
		
		SSLMLBuilderVisitor(XMLBuilder builder)
		{
			this.builder = builder;
		}
		
		public void changedProperty(String name, String oldValue, String newValue)
		{
			if (oldValue == null)
				oldValue = "";
			
			if (newValue == null)
				newValue = "";

			builder.addChild(name);
			if (StringUtils.isEqual("ssl_port", name) ||
					StringUtils.isEqual("verify_certificate", name)){
				builder.addText(newValue);
			}
			else if (StringUtils.isEqual("certificate_key_password", name)){
				builder.addAttribute("pwd", newValue);
			}else
			{
				builder.addAttribute("n", newValue);
			}
			builder.closeElement();
		}

		/**
		 * Skipping unchanged keys keeps the ssl block limited to deltas.
		 */
		public void unchangedProperty(String name, String value)
		{
			// ignore unchanged
		}

		public void start()
		{// Nothing to do
		}

		public void start(String name)
		{// Nothing to do

		}

		public void end()
		{// Nothing to do

		}

		public void end(String name)
		{//Nothing to do

		}
	}

	/**
	 * Start callbacks handle data carried in attributes, while end callbacks handle element text,
	 * which getText returns once the element is closing.
	 */
	private class InstanceHandler extends AbstractHandler
	{
		InstanceHandler()
		{}

		InstanceHandler(SAXSupport parser)
		{
			super(parser);
		}

		protected void doStartElement(String uri, String localName,
				String qName, AttributesXt attributes) throws SAXException
		{
			// Depth 1 covers the children of the root element that getConfigurationXML writes,
			// such as svrd, tcp_port_number and the logging sections.
			if (depth == 1)
			{
				if (localName.equals("svrd"))
				{
					String serverDef = attributes
							.getValue("n");
					// A svrd element without an n attribute keeps the current server definition
					// name.
					if (serverDef != null)
					{
						serverDefName = serverDef;
					}
				}

				else if (localName.equals("performance_counters")
						&& parseLoggingDetails)
				{
					// A new object is built on each matching element while the flag is up, and the
					// rest of the section's parsing is handed to it.
					perfLoggingConfig = new PerformanceLoggingConfigurationImpl(
							getOwnerMachine(), IntelligenceServerInstanceImpl.this);
					perfLoggingConfig.handlePerformanceCountersXML(parser,
							localName, attributes);
				}
				else if (localName.equals("diagnostics")
						&& parseLoggingDetails)
				{
					diagLoggingConfig = new DiagnosticsConfigurationImpl(
							getOwnerMachine(), IntelligenceServerInstanceImpl.this);
					diagLoggingConfig.handleDiagnosticsXML(parser, localName,
							attributes);
				}
				else if (localName.equals("processor_affinity_mask"))
				{
					processorAffinitySupported = attributes.getBoolValue(
							"is_supported", false);
				}
			}
		else if (depth == 2)
		{
		// Depth 2 covers children of metadata and ssl; odbc yields the DSN here from its attribute
		// and its settings text at the end tag.
		if (localName.equals("odbc"))
			{
				String dataSourceName = attributes.getValue("dsn");
				if (dataSourceName != null)
				{
					mdDataSourceName = dataSourceName;
				}
			}
		else if (localName.equals("certificate_path"))
			{
				// A missing n attribute stores an empty path instead of keeping the previous one.
				sslPrs.set("certificate_path", attributes.getStrValue("n", ""));
			}
		else if (localName.equals("key_path"))
			{
				sslPrs.set("key_path", attributes.getStrValue("n", ""));
			}			
		}
		}

		protected void doEndElement(String uri, String localName, String qName)
				throws SAXException
		{

			if (depth == 1)
			{
				// Text that does not parse clears the flag, so the port is left out of later
				// output. For example, "abc" throws before the assignment, so tcpPortNumber keeps
				// its previous value.
				if (localName.equals("tcp_port_number"))
				{
					try
					{
						tcpPortNumberExists = true;
						tcpPortNumber = Integer.parseInt(getText());
					}
					catch(NumberFormatException e)
					{
						tcpPortNumberExists = false;
					}
				}

				else if (localName.equals("processor_affinity_mask"))
				{
					try
					{
						affinityMaskExists = true;
						// The mask text is stored without validation, so any content, including
						// empty text, is kept and later re-emitted.
						serializedAffinityMask = getText();
					}
					catch (NumberFormatException e)
					{
						affinityMaskExists = false;
					}
				}

				else if (localName.equals("performance_monitor_enabled"))
				{
					// Only the exact text "0" disables monitoring; empty text or "false" leave it
					// enabled.
					isMonitoringEnabled = !"0".equals(getText());
				}
				else if ("odbc_character_set_encoding".equals(localName))
				{
					charEncoding = Integer.parseInt(getText());
				}
			}
			else if (depth == 2)
			{
				// The login text is stored here, but the password is not read, so passwordSet
				// stays false after parsing.
				if (localName.equals("login"))
				{
					mdLogin = getText();
				}

				if (localName.equals("odbc"))
				{
					mdODBCSettings = getText();
				}
				else if (localName.equals("table_prefix"))
				{
					mdTablePrefix = getText();
				}
				else if (localName.equals("temp_table_prefix"))
				{
					mdTempTablePrefix = getText();
				}
				else if (localName.equals("ssl_port"))
				{
					// The integer SSL values are read as element text, which mirrors how the
					// visitor writes them.
					sslPrs.set("ssl_port", getIntValue());
				}
				else if (localName.equals("verify_certificate"))
				{
					sslPrs.set("verify_certificate", getIntValue());
				}
			}
		}
	}

}
