/*
 * Loads the Intelligence Server configuration for one server machine on first use and exposes the
 * log destinations, default performance logging configuration and default diagnostics
 * configuration read from it. Each public getter first calls ensurePopulation, which asks the
 * owner machine's bridge for the configuration XML and runs ServerConfigurationHandler over it
 * with SAX. That handler passes each recognised second-level element to a private helper, which
 * builds the matching object and hands it the same parser so it can read the element's children.
 * The results are kept in the fields set by those helpers, and the populated flag is set only
 * after the parse completes.
 */
package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implement an <code>IntelligenceServerInstances</code> interface
 */
class IntelligenceServerInstancesImpl extends ServerInstancesImpl implements
		IntelligenceServerInstances {

	/**
	 * Set only when the XML has a performance_counters element at depth 2; otherwise it stays null
	 * and its getter returns null.
	 */
	private PerformanceLoggingConfigurationImpl defaultPerformanceLoggingConfig;

	/**
	 * Filled by the parser when the XML has a log_destinations element, or created by
	 * getLogDestinations after population if it is still null.
	 */
	private LogDestinationsImpl logDestinations = null;

	/**
	 * Set true only after a parse that throws nothing, so a failed bridge call or parse leaves it
	 * false and the next getter call tries again.
	 */
	private boolean isServerConfigurationPopulated = false;

	private DiagnosticsConfigurationImpl defaultDiagnosticsConfig;

	/**
	 * constructor
	 * 
	 * @param ownerMachine
	 *            the owner server machine
	 */
	IntelligenceServerInstancesImpl(ServerMachineImpl ownerMachine)
	{
		// server type 1 is the Intelligence Server
		super(ownerMachine, 1);
		defaultPerformanceLoggingConfig= null;
		defaultDiagnosticsConfig= null;		
	}

	/**
	 * check to see if server configuration is populated and fetch it if it is
	 * not yet populated.
	 * 
	 * @throws ServerConfigException
	 */
	private void ensurePopulation() throws ServerConfigException {
		// Once populated, later calls make no bridge call and reuse the parsed fields.
		if (!isServerConfigurationPopulated) {
			populateServerConfiguration();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.admin.serverconfig.IntelligenceServerInstances#getLogDestinations()
	 */
	public LogDestinations getLogDestinations() throws ServerConfigException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log
					.logger
					.logp(
							Level.FINE,
							"com.ralrerix.web.objects.admin.serverconfig.IntelligenceServerInstancesImpl",
							"getLogDestinations", "ENTRY");
		}
		try {
			// Population runs before the null check so that a log_destinations element in the XML
			// takes precedence over the fallback object created below.
			ensurePopulation();

			if (logDestinations == null) {
				// Fallback when the XML held no log_destinations element; later calls return this
				// same instance.
				logDestinations = new LogDestinationsImpl(getOwnerMachine());
			}
		} finally {
			// Runs even when population throws, so the RETURN entry can show a null
			// logDestinations.
			if (Log.logger.isLoggable(Level.FINE)) {
				Log
						.logger
						.logp(
								Level.FINE,
								"com.ralrerix.web.objects.admin.serverconfig.IntelligenceServerInstancesImpl",
								"getLogDestinations", "RETURN",
								logDestinations);
			}
		}

		return logDestinations;
	}

	/**
	 * populate the server configuration by using the SAX Xml parser
	 * @throws ServerControlException 
	 */
	private void populateServerConfiguration() throws ServerControlException {

		// Server type 1 is converted to its server name, matching the type passed to the
		// superclass constructor.
		String rawServerConfigurationXML = getOwnerMachine().getBridge()
				.GetServerConfiguration(getOwnerMachine().getMachineName(),
						ServerMachineImpl.convertIntToServerName(1));

		try {

			SAXSupport.getInstance().parse(rawServerConfigurationXML,
					new ServerConfigurationHandler());
		} catch (SAXException e) {
			// SAX failures are rethrown as ServerControlException, and the populated flag stays
			// false.
			throw new ServerControlException(e);
		}

		isServerConfigurationPopulated = true;

	}

	/*
	 * this handler will be called by the ServerConfigurationHandler Class when the "log_destinations"
	 * XML element is found. This handler will instantiate a LogDestinationsImpl object when it is called
	 */
	private void handleLogDestinationsXML(SAXSupport support) {
		// A new instance replaces any earlier one, so if the element appears twice only the last
		// one parsed is kept.
		logDestinations = new LogDestinationsImpl(getOwnerMachine());
		logDestinations.handleDestinationsXML(support);
	}

	private void handlePerformanceCountersXML(SAXSupport support, String nodeName, Attributes attrs) {
		// The element name and attributes are passed along so the new object can read the
		// performance_counters element's own attributes as well as its children.
		defaultPerformanceLoggingConfig= new PerformanceLoggingConfigurationImpl(getOwnerMachine(),null);
		defaultPerformanceLoggingConfig.handlePerformanceCountersXML(support, nodeName, attrs);
	}

	private void handleDiagnosticsXML(SAXSupport support, String nodeName, Attributes attrs) {
		// Follows the same pattern as the performance counters helper, for the diagnostics
		// element.
		defaultDiagnosticsConfig= new DiagnosticsConfigurationImpl(getOwnerMachine(),null);
		defaultDiagnosticsConfig.handleDiagnosticsXML(support, nodeName, attrs);
	}

	public PerformanceLoggingConfiguration getDefaultPerformanceLoggingConfiguration()
			throws ServerConfigException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log
					.logger
					.logp(
							Level.FINE,
							"com.ralrerix.web.objects.admin.serverconfig.IntelligenceServerInstancesImpl",
							"getDefaultPerformanceLoggingConfiguration", "ENTRY");
		}
		try {
			ensurePopulation();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log
						.logger
						.logp(
								Level.FINE,
								"com.ralrerix.web.objects.admin.serverconfig.IntelligenceServerInstancesImpl",
								"getDefaultPerformanceLoggingConfiguration", "RETURN",
								defaultPerformanceLoggingConfig);
			}
		}

		// May be null if population succeeded but the XML had no performance_counters element.
		return defaultPerformanceLoggingConfig;
	}

	public DiagnosticsConfiguration getDefaultDiagnosticsConfiguration()
			throws ServerConfigException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log
					.logger
					.logp(
							Level.FINE,
							"com.ralrerix.web.objects.admin.serverconfig.IntelligenceServerInstancesImpl",
							"getDefaultDiagnosticsConfiguration", "ENTRY");
		}
		try {
			ensurePopulation();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log
						.logger
						.logp(
								Level.FINE,
								"com.ralrerix.web.objects.admin.serverconfig.IntelligenceServerInstancesImpl",
								"getDefaultDiagnosticsConfiguration", "RETURN",
								defaultDiagnosticsConfig);
			}
		}

		// May be null if the XML had no diagnostics element.
		return defaultDiagnosticsConfig;
	}
	/*
	 * Handler that is called by the SAX parser when the GetServerConfiguration XML is read
	 */
	private class ServerConfigurationHandler extends AbstractHandler {

		/*
		 * constructor
		 */
		ServerConfigurationHandler() {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ralrerix.utils.xml.AbstractHandler#doStartElement(java.lang.String,
		 *      java.lang.String, java.lang.String, com.ralrerix.utils.xml.AttributesXt)
		 */
		@Override
		protected void doStartElement(String namespaceURI, String sName,
				String qName, AttributesXt attrs) throws org.xml.sax.SAXException {
			//only second-level elements are handled
			if (depth == 2) {
				// The inherited parser is passed on so the helper's object can read the element's
				// subtree; elements at other depths and unknown names are ignored.
				if (sName.equals("log_destinations")) {
					handleLogDestinationsXML(parser);
				} else if ( sName.equals("performance_counters")) {
					handlePerformanceCountersXML(parser, sName, attrs);
				} else if ( sName.equals("diagnostics")) {
					handleDiagnosticsXML(parser, sName, attrs);
				}

			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ralrerix.utils.xml.AbstractHandler#doEndElement(java.lang.String,
		 *      java.lang.String, java.lang.String)
		 */
		protected void doEndElement(String namespaceURI, String sName,
				String qName) throws org.xml.sax.SAXException {
			//do nothing.
		}

	}

}
