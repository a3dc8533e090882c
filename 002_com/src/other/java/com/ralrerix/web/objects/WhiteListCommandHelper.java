/*
 * Checks XML command fragments against a whitelist of command ids read once from a configuration
 * file. The configuration is modelled as nested configuration elements: a root whitelist element
 * holding a mobile list and a web list, each a list of command elements keyed by their id
 * attribute. isXMLAllowed picks one list, copies its keys into a set, wraps the fragment in a
 * single root element and runs a SAX handler that rejects any element directly inside a cmd
 * element whose name is not in that set. The loaded whitelist is kept in one static field that
 * every call shares.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.AbstractConfigurationElementList;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;

import java.util.HashSet;
import java.util.Stack;

import org.xml.sax.SAXException;

public class WhiteListCommandHelper extends AbstractConfigurationElementList {

	private static final String CLASS_NAME = "com.ralrerix.web.objects.WhiteListCommandHelper";

	private static String WHITELIST_COMMAND_FILE_PATH = "WEB-INF/xml/config/whiteListCommand.xml";
	//singleton
	private static WhiteListCommandInfo _whitelistCommandInfo = null;

	/**
	 * get WhiteList singleton, loading it on first use
	 * @return the whitelist configuration
	 */
	private static WhiteListCommandInfo getWhiteList() {
		// The file is loaded only on the first call; if load throws ConfigException the error is
		// logged and the partly filled object is still cached, so later calls reuse it without
		// reloading.
		if (_whitelistCommandInfo == null) {
			_whitelistCommandInfo = new WhiteListCommandInfo();
			try {
				_whitelistCommandInfo.load(WHITELIST_COMMAND_FILE_PATH);
			} catch (ConfigException e) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "load", "EXCEPTION", e);
			}
		}
		return _whitelistCommandInfo;

	}

	/**
	 * Checks that every element directly under a cmd element is a whitelisted command.
	 * @param xmlString the XML fragment to check
	 * @param isMobile true to use the mobile whitelist, false to use the web whitelist
	 * @return true if the fragment is allowed
	 */
	public static boolean isXMLAllowed(String xmlString, boolean isMobile) {

		HashSet<String> cmdSet = new HashSet<String>();
		if (isMobile) {
			MobileWhiteListCommandInfo whiteList = getMobileWhiteList();

			// When the list has no elements the set stays empty, so any element found directly
			// under a cmd element makes the fragment fail.
			if (whiteList.getElements() != null) {
				for (int i = 0; i < whiteList.getElements().size(); i++) {
					cmdSet.add(whiteList.getKey(i).toString());
				}
			}
		} else {
			WebWhiteListCommandInfo whiteList = getWebWhiteList();
			if (whiteList.getElements() != null) {
				for (int i = 0; i < whiteList.getElements().size(); i++) {
					cmdSet.add(whiteList.getKey(i).toString());
				}
			}
		}
		
		WhiteListXMLHandler handler = new WhiteListXMLHandler(cmdSet);

		try{
			// Wrapping gives the parser one root even when the fragment has several top-level
			// elements, e.g. "<cmd><run/></cmd><x/>". Any SAXException, including one from
			// malformed input, makes the method return false.
			WebUtils.parseXML("<all>" + xmlString + "</all>", handler);
			return handler.isXMLAllowed();
		}catch(SAXException se){
			return false;
		}
	}

	private static int numberOfSubStr(String str, String subStr){
		String[] parts = str.split(subStr);
		return parts.length - 1;
	}

	private static MobileWhiteListCommandInfo getMobileWhiteList(){
		return getWhiteList().getMobileWhiteList();
	}
	
	private static WebWhiteListCommandInfo getWebWhiteList(){
		return getWhiteList().getWebWhiteList();		
	}
	
	private static class WhiteListXMLHandler extends AbstractHandler {
		//the set of commands from the white list
		private HashSet<String> _keysSet;
		//stack of the names of the currently open elements
		private Stack<String> _localStack;
		//allowed -> true, not allowed -> false
		private boolean _isXMLAllowed;
		
		WhiteListXMLHandler(HashSet<String> keys) {
			_keysSet = keys;
			_isXMLAllowed=true;
			_localStack = new Stack<String>();
		}
		
		boolean isXMLAllowed(){
			return _isXMLAllowed;
		}
		
		 protected void doStartElement(String uri, String localName, String name, AttributesXt attrs) throws Exception {
			 if(_isXMLAllowed){
				 // Only direct children of a cmd element are checked. For
				 // "<cmd><run><x/></run></cmd>", run must be a whitelisted id, while x sits under
				 // run and is not checked. Elements outside any cmd pass.
				 if (!(_localStack.size()>0 && "cmd".equals(_localStack.peek()))) {
					 //nothing to check
				 }
				 //a known cmd
				 else if(_keysSet.contains(localName)){
					 
				 }
				 else {
					 //failed
					 _isXMLAllowed = false;
				 }
				 // The name is pushed after the check, so the peek above always sees the parent of
				 // the current element.
				 _localStack.push(localName.trim());
			 }
		 }

		protected void doEndElement(String uri, String localName, String name) throws SAXException {
			if(_isXMLAllowed){
				 // Once a fragment has failed, nothing is pushed or popped any more; the result
				 // can no longer change back to true.
				 _localStack.pop();	 
			}
		}
	 }


	
	public static class WhiteListCommand extends AbstractConfigurationElement {

		public static final String NODE_COMMAND = "command";
		
		public static final String ATT_ID = "id";
		public static final String ATT_DESC = "desc";
		
		public WhiteListCommand() {
			this.setNodeName("command");
		}

		@Override
		protected String getKeyAttribute() {
			// getKey(i) on the command lists returns this id attribute, which is what ends up in
			// the set of allowed names.
			return "id";
		}
	}

	public static class WebWhiteListCommandInfo extends AbstractConfigurationElementList {

		public static final String NODE_WEB_WHITE_LIST = "web-whitelist"; 
		
		public WebWhiteListCommandInfo() {
			this.setNodeName("web-whitelist");
			this.registerElementInList("command", WhiteListCommand.class);
		}

	}
	
	public static class MobileWhiteListCommandInfo extends AbstractConfigurationElementList {

		public static final String NODE_MOBILE_WHITE_LIST = "mobile-whitelist"; 
		
		public MobileWhiteListCommandInfo() {
			this.setNodeName("mobile-whitelist");
			this.registerElementInList("command", WhiteListCommand.class);
		}

	}

	public static class WhiteListCommandInfo extends AbstractConfigurationElement {

		private static String NODE_WHITE_LIST_COMMAND = "whitelist";

		public WhiteListCommandInfo() {
			this.setNodeName(NODE_WHITE_LIST_COMMAND);
			
			//register mobile commands
			this.registerElement(MobileWhiteListCommandInfo.NODE_MOBILE_WHITE_LIST, MobileWhiteListCommandInfo.class);
			//register web commands
			this.registerElement(WebWhiteListCommandInfo.NODE_WEB_WHITE_LIST, WebWhiteListCommandInfo.class);

		}

		@Override
		protected String getKeyAttribute() {
			// The root element has no key attribute; its two sub-lists are found by node name
			// instead.
			return null;
		}
		
		private MobileWhiteListCommandInfo getMobileWhiteList(){
			// The name passed to getElement must match the node name registered in the
			// constructor, or no list is found.
			return (MobileWhiteListCommandInfo)this.getElement("mobile-whitelist");
		}
		
		private WebWhiteListCommandInfo getWebWhiteList(){
			return (WebWhiteListCommandInfo)this.getElement("web-whitelist");
		}
		
		
	}

}
