package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * Implementation of the <code>IntelligenceServerInstanceStatus</code> interface
 */
class IntelligenceServerInstanceStatusImpl extends InstanceStatusImpl implements
		IntelligenceServerInstanceStatus {

	/**
	 * Stays 0 until a tcp_port_number element with integer text is read; text that fails to parse
	 * leaves the previous value.
	 */
	private int port;

	/**
	 * constructor
	 * 
	 * @param ownerBridge
	 *            owner bridge
	 * @param machineName
	 *            machine name
	 * @param instanceList
	 *            xml list of instances for this server
	 */
	IntelligenceServerInstanceStatusImpl(ServerControlBridgeImpl ownerBridge,
			String machineName, String instanceList) {
		// server type 1 is the Intelligence Server
		super(ownerBridge, machineName, 1,
				instanceList);
	}

	public String getVersion() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log
					.logger
					.logp(
							Level.FINE,
							"com.ralrerix.web.objects.admin.serverconfig.IntelligenceServerInstanceStatusImpl",
							"getVersion", "Property value");
		}

		// The version is the product version from the version info held by the base class.
		return super.getVersionInfo().getProductVersion();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.admin.serverconfig.IntelligenceServerInstanceStatus#getTCPPortNumber()
	 */
	public int getTCPPortNumber() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log
					.logger
					.logp(
							Level.FINE,
							"com.ralrerix.web.objects.admin.serverconfig.IntelligenceServerInstanceStatusImpl",
							"getTCPPortNumber", "Property value", String
									.valueOf(port));
		}

		return port;
	}

	/**
	 * handle i-server specific XML info for instance status info
	 * 
	 * @param support
	 *            the SAX support
	 */
	@Override
	void handleTypeSpecificXML(SAXSupport support) {
		// new over-ridden handler to pick up any missed base information
		new IServerStatusHandler(support);
	}

	/*
	 * Handler for the i-server specific elements of the instance status XML.
	 */
	class IServerStatusHandler extends AbstractHandler {

		/*
		 * constructor
		 * 
		 * @param support
		 */
		IServerStatusHandler(SAXSupport support) {
			super(support);
		}

		/* (non-Javadoc)
		 * @see com.ralrerix.utils.xml.AbstractHandler#doStartElement(java.lang.String, java.lang.String, java.lang.String, com.ralrerix.utils.xml.AttributesXt)
		 */
		@Override
		protected void doStartElement(String namespaceURI, String sName,
				String qName, AttributesXt attrs) throws org.xml.sax.SAXException {
		}

		/* (non-Javadoc)
		 * @see com.ralrerix.utils.xml.AbstractHandler#doEndElement(java.lang.String, java.lang.String, java.lang.String)
		 */
		protected void doEndElement(String namespaceURI, String sName,
				String qName) throws org.xml.sax.SAXException {
			// The value is read at the end element because the element text is only complete then.
			// Only a tcp_port_number at depth 1 is taken; one at any other depth is ignored.
			if (depth == 1 && sName.equals("tcp_port_number")) {
				try {
					// Empty or non-numeric text throws NumberFormatException, which is swallowed,
					// so port keeps its earlier value.
					port = Integer.parseInt(getText());
				} catch (NumberFormatException e) {
					// do nothing (port has not been set, no point dealing with
					// it)
				}
			}
		}

	}

}
