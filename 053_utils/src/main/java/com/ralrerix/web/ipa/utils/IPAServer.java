/*
 * A server entry stored entirely as string attributes on a "server" node: host name, type, port,
 * application, template name, status and related flags. The port, type, application and name
 * setters also stamp ts with the current GMT time, while the other setters leave it unchanged.
 * Names are stored upper-cased, so code that matches hosts against them must compare without
 * regard to case.
 */
package com.ralrerix.web.ipa.utils;

import java.util.Locale;

import org.w3c.dom.Node;

public class IPAServer extends abstractIPANodeBase{
	public static final String NODE_SERVER ="server";
	public static final String ATT_TS = "ts";
	public static final String ATT_NAME = "name";
	public static final String ATT_POSITION = "position";
	public static final String ATT_ADDRESS = "address";
	public static final String ATT_TYPE = "type";
	public static final String ATT_PORT = "port";
	public static final String ATT_APP = "application";
	public static final String ATT_TN = "tn";
	public static final String ATT_STATUS = "status";
	public static final String ATT_TR = "tr";
	public static final String ATT_HTTP = "http";
	public static final String ATT_ASP = "asp";
	/**
	 * Values for the type attribute; the topology merger assigns ISERVER, WEBSERVER and
	 * MOBILESERVER and matches servers on them.
	 */
	public static final String ISERVER="IServer";
	public static final String WEBSERVER="Web";
	public static final String MOBILESERVER="Mobile";
	public static final String EMSERVER = "EnterpriseManager";
	public IPAServer(){
		setNodeName(NODE_SERVER);
	}
	/**
	 * this() must run first so the node name is set before the attributes are read from XML.
	 */
	public IPAServer(Node  nodeElement)
	{
		this();
		initFromXML(nodeElement);
	}
	
	public String getPortNum(){
		return getStrAttribute(ATT_PORT);
	}
	public void setPortNum(String portNo){
		
		setStrAttribute(ATT_PORT, portNo);
		setTimeStamp(IPAUtils.getCurrentTimeAsGMT());
	}
	public String getType(){
		return getStrAttribute(ATT_TYPE);
	}
	public void setType(String Type){
		setStrAttribute(ATT_TYPE, Type);
		setTimeStamp(IPAUtils.getCurrentTimeAsGMT());
	}
	
	public String getApp(){
		return getStrAttribute(ATT_APP);
	}
	public void setApp( String App){
		setStrAttribute(ATT_APP, App);
		setTimeStamp(IPAUtils.getCurrentTimeAsGMT());
	}
	
	public String getName(){
		
		return getStrAttribute(ATT_NAME);
	}
	public void setName( String Name){
		// Locale.ENGLISH keeps the upper-casing the same whatever the default locale is, so "host"
		// is always stored as "HOST"; a null Name throws NullPointerException before anything is
		// stored.
		setStrAttribute(ATT_NAME, Name.toUpperCase(Locale.ENGLISH));
		setTimeStamp(IPAUtils.getCurrentTimeAsGMT());
	}	
	public String getTimeStamp(){
		return getStrAttribute(ATT_TS);
	}
	/**
	 * Writes ts only; unlike the stamping setters it takes the caller's value as given.
	 */
	public void setTimeStamp(String mTs){
		setStrAttribute(ATT_TS, mTs);
	}	
	public String getTemplateName(){
		return getStrAttribute(ATT_TN);
	}
	public void setTemplateName(String AttValue){
		setStrAttribute(ATT_TN, AttValue);
	}	
	public String getStatus(){
		return getStrAttribute(ATT_STATUS);
	}
	public void setStatus(String AttValue){
		setStrAttribute(ATT_STATUS, AttValue);
	}
	public String getTrustedRelationship(){
		return getStrAttribute(ATT_TR);
	}
	public void setTrustedRelationship(String AttValue){
		setStrAttribute(ATT_TR, AttValue);
	}
	public String getHttp(){
		return getStrAttribute(ATT_HTTP);
	}
	public void setHttp(String AttValue){
		setStrAttribute(ATT_HTTP, AttValue);
	}
	public String getASP(){
		return getStrAttribute(ATT_ASP);
	}
	public void setASP(String AttValue){
		setStrAttribute(ATT_ASP, AttValue);
	}	
	public String getAddress() {
		String add= getStrAttribute(ATT_ADDRESS);
		return add;
	}
	public void setAddress(String address){
		setStrAttribute(ATT_ADDRESS, address);	
	}
	public enum SERVER_STATUS{
		DOWN, ALIVE, CONNECTED, DISCONNECTED
	}
}
