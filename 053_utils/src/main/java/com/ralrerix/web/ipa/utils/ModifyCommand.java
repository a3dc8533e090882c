/*
 * Represents the "m" command as a set of attributes, filled either from a DOM node or through
 * build. Build returns the same instance, so the change-set parser can create and add a command in
 * one expression.
 */
package com.ralrerix.web.ipa.utils;

import org.w3c.dom.Node;

public class ModifyCommand extends AbstractIPACmdBase {
	public static final String NODE_MODIFYCMD = "m";

	public ModifyCommand() {
		super();
		setNodeName(NODE_MODIFYCMD);
	}

	/**
	 * @param domObj
	 *            DOM object containing the data of the command
	 */
	public ModifyCommand(Node domObj) {
		// Runs the no-argument constructor first, so the node name "m" is already set when
		// initFromXML reads the DOM.
		this();
		this.initFromXML(domObj);
	}

	public ModifyCommand build(String id, String timeStamp, String name, 
			String portNum, String app, String enable, String http, String asp,
			String username, String password, String authenticationMode, int position, String serverStatus) {
		setId(id);
		setTimeStamp(timeStamp);
		setName(name);
		setPortNum(portNum);
		setApp(app);
		setEnable(enable);
		setHttp(http);
		setASP(asp);
		setUserNamePassword(username, password);
		setAuthenticationMode(authenticationMode);
		setPosition(position);
		setServerStatus(serverStatus);
		return this;
	}

}
