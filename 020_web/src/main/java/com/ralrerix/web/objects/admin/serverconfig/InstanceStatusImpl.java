package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * The status of an instance, read by refresh() from the server control's answer
 * (ServerControlBridgeImpl.GetServerInstanceStatus): an instance_status element with the state
 * attribute, a version_info child (see ServerVersionInfoImpl) and a server_specific child handed
 * to handleTypeSpecificXML.
 */
class InstanceStatusImpl implements InstanceStatus {
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.serverconfig.InstanceStatusImpl";

	private ServerControlBridgeImpl ownerBridge;
	private String machineName;
	private int serverType;
	private String name;
	private int state;
	private ServerVersionInfoImpl versionInfo = new ServerVersionInfoImpl();

	InstanceStatusImpl(ServerControlBridgeImpl ownerBridge, String machineName, int serverType, String name) {
		this.ownerBridge = ownerBridge;
		this.machineName = machineName;
		this.serverType = serverType;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getServerType() {
		return serverType;
	}

	public int getState() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getState", "Property value", String.valueOf(state));
		}
		return state;
	}

	public ServerVersionInfo getVersionInfo() {
		return versionInfo;
	}

	/**
	 * Reads the status again from the server control.
	 */
	void refresh() throws ServerConfigException {
		String xml = ownerBridge.GetServerInstanceStatus(machineName,
				ServerMachineImpl.convertIntToServerName(serverType), name);
		try {
			versionInfo = new ServerVersionInfoImpl();
			SAXSupport.getInstance().parse(xml, new StatusHandler());
		} catch (SAXException e) {
			throw new ServerControlException(e);
		}
	}

	/**
	 * To be overridden for the elements of one server type; the handler it pushes gets the
	 * children of server_specific at depth 1.
	 */
	void handleTypeSpecificXML(SAXSupport support) {
	}

	private class StatusHandler extends AbstractHandler {
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs)
				throws SAXException {
			if (depth == 1 && localName.equals("instance_status")) {
				state = attrs.getIntValue("state", 0);
			} else if (depth == 2 && localName.equals("version_info")) {
				versionInfo.handleVersionInfo(parser);
			} else if (depth == 2 && localName.equals("server_specific")) {
				handleTypeSpecificXML(parser);
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws SAXException {
		}
	}
}
