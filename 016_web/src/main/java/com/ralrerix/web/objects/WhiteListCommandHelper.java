package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.AbstractConfigurationElementList;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;

import java.util.HashSet;
import java.util.Stack;

import org.xml.sax.SAXException;

/**
 * Class used to check if a particular XML command is allowed by checking with the whiteList
 *         commands.
 * 
 */
public class WhiteListCommandHelper extends AbstractConfigurationElementList {
	private static final String CLASS_NAME = "com.ralrerix.web.objects.WhiteListCommandHelper";
	private static String WHITELIST_COMMAND_FILE_PATH = "/WEB-INF/xml/config/whiteListCommand.xml";

	private static WhiteListCommandInfo _whitelistCommandInfo = null;

	/**
	 * The whitelist is loaded once, on first use. If loading fails, the error is logged and the
	 * partly loaded instance is still cached and returned, so later calls do not retry.
	 */
	private static WhiteListCommandInfo getWhiteList() {
		if (_whitelistCommandInfo == null) {
			_whitelistCommandInfo = new WhiteListCommandInfo();
			try {
				_whitelistCommandInfo.load(WHITELIST_COMMAND_FILE_PATH);
			} catch (ConfigException e) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getWhiteList", "EXCEPTION", e);
			}
		}
		return _whitelistCommandInfo;
	}

	/**
	 * Checks if the XML is allowed in Mobile or Web context.
	 * @param xml
	 * @param isMobile - true if the client is mobile. false otherwise
	 * @return true if the xml is allowed, false otherwise.
	 */
	public static boolean isXMLAllowed(String xml, boolean isMobile) {
		// Maps the mobile flag onto the string contexts. A non-mobile client is always checked
		// against the web list.
		return isXMLAllowed(xml, isMobile ? "mobile" : "web");
	}

	/**
	 * Checks if the XML is allowed by checking with the corresponding whiteListCommand.xml based on the context Should be
	 * called from web actions that originate the XML Should be called from the lowest level possible so that no XML can
	 * flow into the DB unless its validated by the whiteListCommand.xml first
	 * 
	 * @param xml
	 * @param context - mobile, library or web
	 * @return true if the xml is allowed, false otherwise.
	 */
	public static boolean isXMLAllowed(String xml, String context) {

		// With no context there is no list to check against, so the XML is rejected.
		if (StringUtils.isEmpty(context)) {
			return false;
		}
		HashSet<String> _keysSet = new HashSet<String>();

		AbstractConfigurationElementList whiteList = null;
		// Context matching ignores case. Any value other than mobile or library falls back to the
		// web list.
		if (context.equalsIgnoreCase("mobile")) {
			whiteList = (AbstractConfigurationElementList) getMobileWhiteList();
		} else if (context.equalsIgnoreCase("library")) {
			whiteList = (AbstractConfigurationElementList) getLibraryWhiteList();
		} else {
			// Web context should be by default
			whiteList = (AbstractConfigurationElementList) getWebWhiteList();
		}
		// A missing list or missing elements give an empty key set. Then every element directly
		// under a cmd is rejected, while XML with no cmd elements still passes.
		int whitelistCount = whiteList == null || whiteList.getElements() == null ? 0 : whiteList.getElements().size();
		for (int nodeCounter = 0; nodeCounter < whitelistCount; nodeCounter++) {
			_keysSet.add(whiteList.getKey(nodeCounter).toString());
		}

		WhiteListXMLHandler whiteListXMLHandler = new WhiteListXMLHandler(_keysSet);
		try {
			// Wrapping in <all> lets several top-level commands parse as one document. Malformed
			// XML is rejected rather than passed.
			WebUtils.parseXML("<all>" + xml + "</all>", whiteListXMLHandler);
		} catch (SAXException e) {
			return false;
		}
		return whiteListXMLHandler.isXMLAllowed();
	}

	/**
	 * Find the number of substring occurrences within a string.
	 * 
	 * @param str
	 * @param subStr
	 */
	private static int numberOfSubStr(String str, String subStr) {
		// split takes a regular expression and drops trailing empty strings. For example, "a,b,"
		// with "," gives 2 parts, so the result is 1, not 2.
		return str.split(subStr).length - 1;
	}

	/**
	 * @return the _mobileWhiteList
	 */
	private static MobileWhiteListCommandInfo getMobileWhiteList() {
		return getWhiteList().getMobileWhiteList();
	}

	/**
	 * @return the _webWhiteList
	 */
	private static WebWhiteListCommandInfo getWebWhiteList() {
		return getWhiteList().getWebWhiteList();
	}

	/**
	 * @return the _libraryWhiteList
	 */
	private static LibraryWhiteListCommandInfo getLibraryWhiteList() {
		return getWhiteList().getLibraryWhiteList();
	}

	/**
	 * 
	 * XML Handler class for the XML String. This process involves taking an XMLString as input which containd XML snippets
	 * associated to one or more commands. Each commands is checked against a list of whiteListed commands defined in
	 * whiteListCommand.xml. If a command is not present in the list, the method returns false. If all the commands in the
	 * XML String are subset of commands in whiteListCommand.xml, the method returns true.
	 * 
	 * Eg : XML String :
	 * <cmd n='192'>
	 * <usr n='464' nm='Document1' s='4' d='Link describing the override WHUser/WHPassword for the report.' />
	 * </cmd >
	 * <cmd n='99'>
	 * <usr n='464' nm='Document1' s='4' d='Link describing the override WHUser/WHPassword for the report.' />
	 * </cmd >
	 * <br>
	 * 
	 * whiteListCommand XML (only containing cmd with n1) : <command id="192"></command> <br>
	 * 
	 * Here the xmlString wont be allowed since it contains cmd n2
	 */
	private static class WhiteListXMLHandler extends AbstractHandler {
		/**
		 * Flag denoting if the current XML is allowed
		 */
		private boolean _isXMLAllowed;
		/**
		 * Set of commands in the whiteListCommands.xml file
		 */
		private HashSet<String> _keysSet;
		/**
		 * Stack to know the current parent
		 */
		private Stack<String> _localStack;

		/**
		 * Creates the handler with the set of allowed command keys.
		 * 
		 * @param keysSet
		 */
		WhiteListXMLHandler(HashSet<String> keysSet) {
			// The XML starts as allowed. Only an element that is not on the list can turn this
			// off, and nothing turns it back on.
			_keysSet = keysSet;
			_isXMLAllowed = true;
			_localStack = new Stack<String>();
		}

		/**
		 * @return True if the xmlString is valid, False otherwise
		 */
		boolean isXMLAllowed() {
			return _isXMLAllowed;
		}

		@Override
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes)
				throws Exception {

			// Once the XML is rejected, the stack is no longer maintained. doEndElement also stops
			// popping, so the two stay in step.
			if (_isXMLAllowed) {
				// Stack not empty
				if (_localStack.size() > 0) {
					// if the parent is cmd and the current element is not in the whiteList, this means that
					// the current cmd is not allowed and we can return false without further checks.
					if ("cmd".equals(_localStack.peek()) && !_keysSet.contains(localName))
						_isXMLAllowed = false;
				}
				// Push the characters on the string stack
				_localStack.push(localName.trim());
			}
		}

		@Override
		protected void doEndElement(String uri, String localName, String qName) throws SAXException {
			// Pop the string associated to the last opened tag
			if (_isXMLAllowed) {
				_localStack.pop();
			}
		}
	}

	public static class WhiteListCommandInfo extends AbstractConfigurationElement {
		private static String NODE_WHITE_LIST_COMMAND = "whitelist";

		public WhiteListCommandInfo() {
			setNodeName(NODE_WHITE_LIST_COMMAND);
			registerElement(MobileWhiteListCommandInfo.NODE_MOBILE_WHITE_LIST, MobileWhiteListCommandInfo.class);
			registerElement(WebWhiteListCommandInfo.NODE_WEB_WHITE_LIST, WebWhiteListCommandInfo.class);
			registerElement(LibraryWhiteListCommandInfo.NODE_LIBRARY_WHITE_LIST, LibraryWhiteListCommandInfo.class);
		}

		@Override
		protected String getKeyAttribute() {
			// There is no key attribute because the root whitelist node occurs once and holds its
			// three lists by node name.
			return null;
		}

		private MobileWhiteListCommandInfo getMobileWhiteList() {
			return (MobileWhiteListCommandInfo) getElement(MobileWhiteListCommandInfo.NODE_MOBILE_WHITE_LIST);
		}

		private WebWhiteListCommandInfo getWebWhiteList() {
			return (WebWhiteListCommandInfo) getElement(WebWhiteListCommandInfo.NODE_WEB_WHITE_LIST);
		}

		private LibraryWhiteListCommandInfo getLibraryWhiteList() {
			return (LibraryWhiteListCommandInfo) getElement(LibraryWhiteListCommandInfo.NODE_LIBRARY_WHITE_LIST);
		}
	}

	public static class MobileWhiteListCommandInfo extends AbstractConfigurationElementList {

		public static final String NODE_MOBILE_WHITE_LIST = "mobile-whitelist";

		public MobileWhiteListCommandInfo() {
			setNodeName(NODE_MOBILE_WHITE_LIST);
			registerElementInList(WhiteListCommand.NODE_COMMAND, WhiteListCommand.class);
		}
	}

	public static class WebWhiteListCommandInfo extends AbstractConfigurationElementList {

		public static final String NODE_WEB_WHITE_LIST = "web-whitelist";

		public WebWhiteListCommandInfo() {
			setNodeName(NODE_WEB_WHITE_LIST);
			registerElementInList(WhiteListCommand.NODE_COMMAND, WhiteListCommand.class);
		}
	}

	public static class LibraryWhiteListCommandInfo extends AbstractConfigurationElementList {

		public static final String NODE_LIBRARY_WHITE_LIST = "library-whitelist";

		public LibraryWhiteListCommandInfo() {
			setNodeName(NODE_LIBRARY_WHITE_LIST);
			registerElementInList(WhiteListCommand.NODE_COMMAND, WhiteListCommand.class);
		}
	}

	public static class WhiteListCommand extends AbstractConfigurationElement {
		public static final String NODE_COMMAND = "command";
		public static final String ATT_ID = "id";
		public static final String ATT_DESC = "desc";

		public WhiteListCommand() {
			setNodeName(NODE_COMMAND);
		}

		@Override
		protected String getKeyAttribute() {
			// The id attribute becomes the key. Those keys are matched against the element names
			// that appear directly under cmd.
			return ATT_ID;
		}
	}

}
