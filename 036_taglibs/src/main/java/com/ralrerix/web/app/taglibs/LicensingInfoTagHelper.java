package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.licensing.LicensingException;
import com.ralrerix.utils.licensing.LicensingSupport;
import com.ralrerix.utils.licensing.ProductLicenseInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.licensing.LicensingHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebLicenseDetails;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProductLicenseDetails;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This helper will render licensing information related to this product
 * installed on the current Web server, if any is needed.
 * 
 */
public class LicensingInfoTagHelper extends AbstractNoBodyTagHelper {
	
	/**
	 * Passed as the source class to every logp call, so log records name this helper.
	 */
	private static final String CLASS_NAME =
			"com.ralrerix.web.app.taglibs.LicensingInfoTagHelper";
	
	private static final String ACTIVATION_SITE =
			"https://activation.example";
	
	/**
	 * Level 1 alerts report only the days before the next alert level starts; for example, 20 days
	 * left at level 1 is shown as 5.
	 */
	private static final int LEVEL_1_MAX_DAYS_LEFT = 15;
	
	/**
	 * Title and body of one message box. The no-argument form is filled in field by field by
	 * callers, so either field can still be null.
	 */
	private static class LicensingMessage {
		String title;
		String message;
		
		LicensingMessage() {
			super();
		}
		
		LicensingMessage(String title, String message) {
			super();
			this.title = title;
			this.message = message;
		}
	}
	
	// > ------------------------------------------------------------------------
	// >      Attributes:
	// > ------------------------------------------------------------------------
	
	private String _contentType;
	/**
	 * When true, isAdminUser returns true without asking the server about privileges.
	 */
	private boolean _administrator;
	private boolean _showWebLicenseInfo;
	private boolean _showIServerComplianceInfo;
	private boolean _showAdminInfo;
	
	// > ========================================================================
	// >      Constructor
	// > ========================================================================
	
	/**
	 * Constructor
	 */
	public LicensingInfoTagHelper() {
		super();
		// Starts from the same state that cleanState restores, so a freshly built helper and a
		// reused one behave alike.
		resetState();
	}
	
	// > ========================================================================
	// >      State
	// > ========================================================================
	
	/**
	 * Resets this Tag's attributes back to their initial state.
	 */
	private void resetState() {
		_contentType = null;
		_administrator = false;
		
		resetContentFlags();
	}
	
	@Override
	public void cleanState() {
		final String METHOD_NAME = "cleanState";
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "ENTRY");
			}

			// The content flags are cleared as well as the attributes; parseContentType sets them
			// again on every render anyway.
			resetState();
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "RETURN");
			}
		}
	}
	
	// > ========================================================================
	// >      Properties
	// > ========================================================================
	
	/**
	 * 
	 * @param contentType The type of content to show in this page.
	 * This can be one or more of: "web", "iserver", or "admin" -- comma
	 * separated if more than one is wanted; or "all" to show both the
	 * "web" and the "iserver" information.
	 * "web" means that Web license information will be displayed;
	 * "iserver" means that license compliance information from
	 * I-Server will be shown; and
	 * "admin" denotes that product license information meant for
	 * an administrator will be shown. If this is not specified, or
	 * if none of these values is included, then just Web license
	 * information will be shown.
	 */
	public void setContentType(String contentType) {
		// The value is kept unparsed here; it is split and read only when messages are gathered,
		// so a later setter call still takes effect.
		this._contentType = contentType;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setContentType", "Property value",
					_contentType);
		}
	}
	
	/**
	 * @param administrator
	 * Whether the current user is to be treated as having administrative
	 * privileges without checking them on the session.
	 */
	public void setAdministrator(boolean administrator) {
		this._administrator = administrator;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setAdministrator", "Property value",
					String.valueOf(_administrator));
		}
	}
	
	// > ========================================================================
	// >      getContent()
	// > ========================================================================
	
	@Override
	public MarkupOutput getContent() throws IOException {
		final String METHOD_NAME = "getContent";
		MarkupOutput result = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "ENTRY");
			}

			MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
			
			// Gathered in a fixed order: Web license, then I-Server compliance, then admin. The
			// ids licenseMsg0, licenseMsg1, ... follow that order.
			List licensingMessages = getLicensingMessages();
			for (int i=0; i<licensingMessages.size(); i++) {
				LicensingMessage licensingMessage = (LicensingMessage)licensingMessages.get(i);
				
				Tag licenseTag = TagsFactory.getInstance().newDivTag();
				// The id carries the list index, which is the number the client-side
				// showLicenseMessage is given to reach the next box.
				licenseTag.setId("licenseMsg" + i);
				licenseTag.setCssClass("licenseMsgBox");
				
				renderMessage(licenseTag.getContent(), licensingMessage);
				
				// The last box gets no Continue button, because no message follows it; a list of
				// one message never shows one.
				if (!isLast(licensingMessages, i)) {
					// If this is not the last message in the list then
					// show a button to advance to the next:
					renderContinue(licenseTag.getContent(), i);
				}
				
				licenseTag.render(out);
			}
			
			result = out;
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "RETURN", result);
			}
		}
		
		return result;
	}
	
	private boolean isLast(List<LicensingMessage> licMsgs, int index) {
		// With an empty list no index is ever checked, because the loop runs zero times.
		return index == licMsgs.size()-1;
	}
	
	// > ========================================================================
	// >      Rendering
	// > ========================================================================
	
	private void renderMessage(MarkupOutput out,
	                           LicensingMessage message) {
		// The method name "getContent" is passed here, not "renderMessage", so the output is
		// tagged with the public entry point.
		HTMLHelper.displayError(out, CLASS_NAME, "getContent", null,
				message.title, message.message);
	}
	
	private void renderContinue(MarkupOutput out,
	                            int index) {
		// Without a page there is no descriptor for the button label, so no button is drawn.
		if (_mstrPage == null) {
			return;
		}
		
		// Render the Continue button that shows the next message
		// through JS instead of submitting the page:
		Tag buttons = TagsFactory.getInstance().newDivTag();
		Tag span = buttons.addChild("span");
		Tag continueBtn = span.addChild("input");
		buttons.setCssClass("licenseButtonBar");
		continueBtn.setAttribute("type", "submit");
		// The onclick first checks that showLicenseMessage is defined, then always returns false,
		// so the submit-typed button never posts the page.
		continueBtn.setAttribute("onclick", "if (showLicenseMessage) " +
				"showLicenseMessage(" + (index+1) + ");return false;");
		continueBtn.setAttribute("value", _mstrPage.getDescriptor(212));
		continueBtn.setCssClass("mstrButton");
		// Every Continue button gets this same id, whatever its message index.
		continueBtn.setId("continue0");
		
		buttons.render(out);
	}
	
	// > ========================================================================
	// >      Retrieving Licensing Messages
	// > ========================================================================
	
	private List<LicensingMessage> getLicensingMessages() {
		// Determine which kinds of licensing information to show:
		parseContentType();
		
 		List<LicensingMessage> messages = new ArrayList<LicensingMessage>();
		
		// Get the messages one at a time and then render each one after
		// they are all retrieved:
		if (_showWebLicenseInfo) {
			LicensingMessage webMsg = getWebLicensingMessage();
			if (webMsg != null) {
				messages.add(webMsg);
			}
		}
		if (_showIServerComplianceInfo) {
			LicensingMessage[] licMessages = getIServerComplianceMessages();
			if (licMessages != null) {
				for (int i=0; i<licMessages.length; i++) {
					messages.add(licMessages[i]);
				}
			}
		}
		if (_showAdminInfo) {
			LicensingMessage adminMsg = getLicensingMessageForAdmin();
			if (adminMsg != null) {
				messages.add(adminMsg);
			}
		}
		
		return messages;
	}
	
	// > ========================================================================
	// >      Rendering Based on the Content Type
	// > ========================================================================
	
	/**
	 * Parse the comma separated content type and set the flags
	 * for the kinds of licensing information to show.
	 */
	private void parseContentType() {
		// The flags are cleared first so that values from an earlier render do not leak into this
		// one.
		resetContentFlags();
		
		// Keep track of whether any content was determined so
		// that we can provide a default if nothing is determined:
		boolean contentDetermined = false;
		
		if (_contentType != null) {
			// Tokens are compared exactly, so " web" with a space or "Web" in capitals is not
			// recognised and falls through to the default.
			String[] contentParts = StringUtils.split(_contentType, ",");
			
			for (int i=0; i<contentParts.length; i++) {
				// "all" ends parsing at once. It turns on Web and I-Server information but never
				// admin, and tokens after it are ignored.
				if ("all".equals(contentParts[i])) {
					_showWebLicenseInfo = true;
					_showIServerComplianceInfo = true;
					return;
				}
				else if ("web".equals(contentParts[i])) {
					_showWebLicenseInfo = true;
					contentDetermined = true;
				}
				else if ("iserver".equals(contentParts[i])) {
					_showIServerComplianceInfo = true;
					contentDetermined = true;
				}
				else if ("admin".equals(contentParts[i])) {
					_showAdminInfo = true;
					contentDetermined = true;
				}
			}
		}
		
		// A null, empty or wholly unrecognised content type still shows Web license information.
		if (!contentDetermined) {
			// If there was no content type specified, or if the content
			// type was unrecognized, then default to just Web licensing
			// information:
			_showWebLicenseInfo = true;
		}
	}
	
	private void resetContentFlags() {
		_showWebLicenseInfo = false;
		_showIServerComplianceInfo = false;
		_showAdminInfo = false;
	}
	
	// > ========================================================================
	// >      Retrieving Web Licensing Information
	// > ========================================================================
	
	private LicensingMessage getWebLicensingMessage() {
		LicensingMessage result = null;
		
		if (_mstrPage == null) {
			return result;
		}
		
		try {
			// Integer.MAX_VALUE is passed as the product argument; getLicensingMessageForAdmin
			// passes the same value for its core product.
			ProductLicenseInfo productInfo =
					LicensingSupport.getInstance().getProductLicenseInfo(Integer.MAX_VALUE);

			Messages beanMessages = null;
			// Bean messages are optional here; getString falls back to the English defaults when
			// they are missing.
			if (_mstrPage.getBeanContext() != null) {
				beanMessages = _mstrPage.getBeanContext().getMessages();
			}
			
			// An unlicensed product takes priority; expiry warnings are checked only once a
			// license is present.
			if (!LicensingHelper.isLicensedProduct(productInfo)) {
				// This Web server is without a valid license for Web
				result = new LicensingMessage();
				result.title = getString("mstrWeb.3963", beanMessages,
						"RalreRix Web not licensed");
				result.message = getString("mstrWeb.3964",
						beanMessages,
						"The license to run RalreRix Web on this server is " +
								"not valid or cannot be found.  Please ensure you " +
								"have a valid license before using RalreRix Web.");
			}
			else if (!LicensingHelper.isFunctionalProduct(productInfo) ||
			         LicensingHelper.showExpirationWarning(productInfo, isAdminUser())) {
			
				result = new LicensingMessage();
				// Any status other than -1, 1, -2 or 2 leaves the title null while the message is
				// still set.
				switch (productInfo.getStatus()) {
					case -1:
					case 1:
						result.title = getString("mstrWeb.3968",
								beanMessages, "Product activation");
						break;
						
					case -2:
					case 2:
						result.title = getString("mstrWeb.3965",
								beanMessages, "Temporary license expiration");
						break;
				}
				
				result.message = LicensingHelper
						.getLicensingMessage(productInfo, beanMessages, true);
			}
		}
		catch (LicensingException le) {
			// There was an error retrieving the Web licensing information,
			// so render the error as a message that points the user to
			// the error logs:
			result = new LicensingMessage();
			result.title = "Error";
			result.message = "An error occurred while retrieving Web license information: " +
					"\"" + le.getMessage() + "\"  " + "Please check the error log files " +
					"for more information.";
		}
		
		return result;
	}
	
	/**
	 * A null bundle or a missing id gives the default text; a bundle string is used whenever it is
	 * present.
	 */
	private static String getString(String id, Messages beanMessages, String defaultMessage) {
		String result = null;
		
		if (beanMessages != null) {
			result = beanMessages.getString(id);
		}
		if (result == null) {
			result = defaultMessage;
		}
		
		return result;
	}
	
	// > ========================================================================
	// >      Retrieving Administrative Notifications About Licensing Status
	// > ========================================================================
	
	private boolean isAdminUser() {
		// The tag attribute overrides the session check, and it also decides which compliance
		// categories are fetched.
		if (_administrator) {
			// If the administrator flag was passed into this page
			// by the tag user then just return true for this:
			return true;
		}
		
		boolean result = false;
		
		if (_mstrPage == null) {
			return result;
		}
		
		WebIServerSession session =
				_mstrPage.getAppContext().getAppSessionManager().getActiveSession();
		if (hasSessionID(session)) {
			try {
				// A lookup failure is logged and the user is treated as not an administrator.
				result = session.getFactory().checkUserPrivilege(17);
			}
			catch (WebObjectsException woe) {
				// There was an error checking the user privileges:
				Log.logger.logp(Level.WARNING,
						CLASS_NAME,
						"isAdminUser",
						"Error checking user privileges",
						woe);
			}
		}
		
		return result;
	}
	
	/**
	 * 
	 * @return the license compliance messages reported by I-Server,
	 * or null if there are none.
	 */
	private LicensingMessage[] getIServerComplianceMessages() {
		// Stays null when there is no page, no session ID, no alert or no message built; the
		// caller checks for null.
		LicensingMessage[] result = null;
		
		if (_mstrPage == null) {
			return result;
		}

		WebIServerSession session =
				_mstrPage.getAppContext().getAppSessionManager().getActiveSession();
		if (hasSessionID(session)) {
			try {
				SimpleList alerts = null;
							
				boolean userAdminPriv = isAdminUser();
				
				if (userAdminPriv) {
					// Administrators always see all three compliance categories.
					alerts = session.getOutOfComplianceLicenses(new int[] {
						1,
						2,
						3,
					});
				}
				else {
					// If the user does not have administrative privileges
					// with this web server, then construct an alert list to
					// contain just the categories 2 and 3:
					alerts = session.getOutOfComplianceLicenses(new int[] {
						2,
						3,
					});
					
					// A second call brings in category 1 only when category 2 or 3 already has
					// alerts. buildComplianceMessages still shows category 1 text to
					// administrators only.
					if (alerts != null && alerts.size() > 0) {
						// Only include category 1 alerts if there
						// were some alerts of the other categories:
						alerts = session.getOutOfComplianceLicenses(new int[] {
							1,
							2,
							3,
						});
					}
				}
							
				if (alerts != null) {
					if (alerts.size() > 0) {
						ArrayList<LicensingMessage> messageMap =
								buildComplianceMessages(alerts);
						if (messageMap != null && messageMap.size() > 0) {
							// Return an array of LicensingMessages:
							result = messageMap.toArray(new LicensingMessage[messageMap.size()]);
						}
					}
				}
			}
			catch (WebObjectsException woe) {
				// Report the error as a single message:
				LicensingMessage errorMsg = new LicensingMessage();
				errorMsg.title = "Error";
				errorMsg.message = "An error occurred while retrieving " +
						"license compliance information from I-Server: " +
						woe.getMessage() + "  Please check the error " +
						"log files " + "for more information.";
				// A failed query becomes one error box instead of failing the whole render.
				result = new LicensingMessage[] { errorMsg };
			}
		}
		
		return result;
	}
	
	// > ========================================================================
	// >      Utilities
	// > ========================================================================
	
	private ArrayList<LicensingMessage> buildComplianceMessages(SimpleList alerts) {
		ArrayList<LicensingMessage> messageList = new ArrayList<LicensingMessage>();
		
		if (_mstrPage == null) {
			return messageList;
		}
		
		// Checked again here, which may ask the server for the privilege a second time.
		boolean userAdminPriv = isAdminUser();

		int adminNotificationAlertLevel = 0;
		String licenseTypeCSL = "";
		int maxComplianceAlertLevel = 0;
		// -1 means that no category 0 or 2 alert has been seen yet; the first such alert always
		// replaces it.
		int minValidDaysLeft = -1;
		
		WebProductLicenseDetails prodLicDetails = null;
		WebLicenseDetails prodLicense = null;
		
		for (int i=0; i < alerts.size(); i++) {
			prodLicense = (WebLicenseDetails)alerts.item(i);
			
			switch (prodLicense.getComplianceCategory()) {
			   case 3:
				   // Keep the product license with the fewest remaining days:
				   if (prodLicDetails == null
				       || prodLicDetails.getRemainingDaysAtThisLevel() >
				          prodLicense.getRemainingDaysAtThisLevel()) {
					   // Among category 3 alerts, the first one with the fewest remaining days is
					   // kept, because ties do not replace it.
					   prodLicDetails = (WebProductLicenseDetails) prodLicense;
				   }
				   break;
				
			   case 1:
				   // Display these alerts only to users with
				   // administrative privileges:
				   if (userAdminPriv) {
					
					   adminNotificationAlertLevel = prodLicense.getComplianceLevel();
						
				   }
				   break;
				   
			   case 2:
			   case 0:
				   // Despite the name, this is the level of the last category 0 or 2 alert in list
				   // order, not the highest.
				   maxComplianceAlertLevel = prodLicense.getComplianceLevel();
				   if (minValidDaysLeft == -1
				       || minValidDaysLeft > prodLicense.getRemainingDaysAtThisLevel()) {
					   minValidDaysLeft = prodLicense.getRemainingDaysAtThisLevel();
				   }
					
				   // Each recognised license type adds "name, ". Unknown codes, such as 32 and 33,
				   // add nothing.
				   switch (((WebLicenseDetails) alerts.item(i)).getLicenseType()) {
					
					   case 1:
						   licenseTypeCSL += "Client - Reporter, ";
						   break;
						   
					   case 2:
						   licenseTypeCSL += "Client - Web, ";
						   break;
					
					   case 3:
						   licenseTypeCSL += "Client - Application, ";
						   break;
					   
					   case 4:
						   licenseTypeCSL += "Client - Mobile, ";
						   break;					

					   case 5:
						   licenseTypeCSL += "Client - Architect, ";
						   break;

					   case 6:
						   licenseTypeCSL += "Server - Reporter, ";
						   break;

					   case 7:
						   licenseTypeCSL += "Server - Intelligence, ";
						   break;

					   case 8:
						   licenseTypeCSL += "Server - Analytics, ";
						   break;

					   case 9:
						   licenseTypeCSL += "Server - Collaboration, ";
						   break;

					   case 10:
						   licenseTypeCSL += "Server - Distribution, ";
						   break;

					   case 11:
						   licenseTypeCSL += "Server - Transaction, ";
						   break;

					   case 12:
						   licenseTypeCSL += "Server - Geospatial, ";
						   break;

					   case 13:
						   licenseTypeCSL += "Client - Hyper - Web, ";
						   break;

					   case 14:
						   licenseTypeCSL += "Drivers - Big Data, ";
						   break;

					   case 15:
						   licenseTypeCSL += "Drivers - OLAP, ";
						   break;

					   case 16:
						   licenseTypeCSL += "Gateway - EMM - Mobile Iron, ";
						   break;

					   case 17:
						   licenseTypeCSL += "Gateway - EMM - AirWatch by VMWare, ";
						   break;

					   case 18:
						   licenseTypeCSL += "Gateway - EMM - AppConfig, ";
						   break;

					   case 19:
						   licenseTypeCSL += "Gateway - EMM - Blackberry Dynamics, ";
						   break;

					   case 20:
						   licenseTypeCSL += "Client - Application - Tableau, ";
						   break;
						   
					   case 21:
						   licenseTypeCSL += "Client - Application - PowerBI, ";
						   break;
						   
					   case 22:
						   licenseTypeCSL += "Client - Application - Qlik, ";
						   break;
						   
					   case 23:
						   licenseTypeCSL += "Client - Application - Office, ";
						   break;
					   
					   case 24:
						   licenseTypeCSL += "Client - Hyper - Mobile, ";
						   break;
						   
					   case 25:
						   licenseTypeCSL += "Client - Hyper - Office, ";
						   break;
						   
					   case 26:
						   licenseTypeCSL += "Client - Hyper - Messaging, ";
						   break;
						   
					   case 27:
						   licenseTypeCSL += "Client - Hyper - Screen, ";
						   break;
						   
					   case 28:
						   licenseTypeCSL += "Client - Hyper - Voice, ";
						   break;
						   
					   case 29:
						   licenseTypeCSL += "Client - Hyper - Desktop, ";
						   break;

					   case 30:
						   licenseTypeCSL += "Client - Hyper - API, ";
						   break;
						   
					   case 31:
						   licenseTypeCSL += "Client - Application - Jupyter, ";
						   break;

					   case 34:
						   licenseTypeCSL += "Client - Application - RStudio, ";
						   break;
						   
					   case 35:
						   licenseTypeCSL += "Product 01, ";
						   break;
					   
					   case 36:
						   licenseTypeCSL += "Product 02, ";
						   break;
					   
					   case 37:
						   licenseTypeCSL += "Product 03, ";
						   break;
					   
					   case 38:
						   licenseTypeCSL += "Product 04, ";
						   break;
					   
					   case 39:
						   licenseTypeCSL += "Product 05, ";
						   break;
					   
					   case 40:
						   licenseTypeCSL += "Product 06, ";
						   break;
					   
					   case 41:
						   licenseTypeCSL += "Client - Desktop, ";
						   break;
				   }
			}
	      }

		// Removes the trailing ", " left by the last entry. For example, "Client - Web, Server -
		// Reporter, " becomes "Client - Web, Server - Reporter".
		if (licenseTypeCSL.length() > 0) {
			// Remove the extra comma and space:
			licenseTypeCSL = licenseTypeCSL.substring(0,licenseTypeCSL.length() - 2);
		}
		
		// A level of 0 means no category 0 or 2 alert had a positive level, so no compliance
		// message is built.
		if (maxComplianceAlertLevel > 0) {
			// There is an alert level so construct a message for it:
			StringBuffer messageBuffer = new StringBuffer();
			int remainingDays = minValidDaysLeft;

			if (userAdminPriv) {
				String descLicComWarn = _mstrPage.getDescriptor(4427);
				String to_continue = _mstrPage.getDescriptor(4428);
				
				String descPendDaysLeft = null;

				if (maxComplianceAlertLevel == 1) {
					descPendDaysLeft = _mstrPage.getDescriptor(4429);
					if (remainingDays >= LEVEL_1_MAX_DAYS_LEFT) {
						// Only the days before the next alert level
						// are reported for level 1:
						remainingDays -= LEVEL_1_MAX_DAYS_LEFT;
					}
				}
				else if (maxComplianceAlertLevel == 2) {
					descPendDaysLeft = _mstrPage.getDescriptor(4430);
				}
				else if (maxComplianceAlertLevel == 3) {
					descPendDaysLeft = _mstrPage.getDescriptor(4431);
				}
								
				messageBuffer.append(descLicComWarn + " ");
				messageBuffer.append(to_continue);
				if (descPendDaysLeft != null) {
					// Append the alert level days information:
					messageBuffer.append(" ");
					// The day count is put in only when the descriptor has the "##" placeholder;
					// otherwise the text is added unchanged.
					if (descPendDaysLeft.indexOf("##") >= 0) {
						// Replace the placeholder with the number of days
						// that remain in this alert level:
						messageBuffer.append(StringUtils.replaceString(descPendDaysLeft, "##", String.valueOf(remainingDays)));
					}
					else {
						messageBuffer.append(descPendDaysLeft);
					}
				}
								
			}
			else {
				String descLicComWarn = _mstrPage.getDescriptor(2911);
				String descContinueToWork = _mstrPage.getDescriptor(2912);
				String descToResolve = _mstrPage.getDescriptor(2344);

				// Replace the last comma of the license type list with
				// the conjunction descriptor:
				int lastCommaIndex = licenseTypeCSL.lastIndexOf(",");
				// Replaces the last comma with the descriptor 2344 text. For example, "A, B, C"
				// becomes "A, B " + text + " C". With a single type there is no comma, so nothing
				// changes.
				if(lastCommaIndex > 1 && lastCommaIndex < licenseTypeCSL.length()){
					licenseTypeCSL = licenseTypeCSL.substring(0, lastCommaIndex) + " "+ descToResolve+
									licenseTypeCSL.substring(lastCommaIndex+1);
				}
				
				// An empty list is put in as "" when no recognised license type was found.
				messageBuffer.append(StringUtils.replaceString(descLicComWarn,"##",licenseTypeCSL) + " ");
				messageBuffer.append(descContinueToWork);
			}
			
			messageList.add(new LicensingMessage(_mstrPage.getDescriptor(1695),
					messageBuffer.toString()));
		}

		// The category 3 product license message comes after the compliance message.
		if (prodLicDetails != null ) {
		 	
			StringBuffer resMess = new StringBuffer();
			String title = null;
			String reason = _mstrPage.getDescriptor(4432);
			switch (prodLicDetails.getStatus()) {
				case -2:
					title = _mstrPage.getDescriptor(3965);
					String status = _mstrPage.getDescriptor(4683);

					status = StringUtils.replaceString(status, "##", reason);

					resMess.append(status);
					break;
					
				case -1:
				case 1:
					// Product activation is required
					title = _mstrPage.getDescriptor(3968);
					
					String desc1 = _mstrPage.getDescriptor(3969);

					// The longest placeholder is replaced first. Doing "##" first would eat part
					// of "###" and "####".
					desc1 = StringUtils.replaceString(desc1, "####",ACTIVATION_SITE);
					
					int gracePeriod = prodLicDetails.getGracePeriodDays();
					desc1 = StringUtils.replaceString(desc1, "###",
								String.valueOf(prodLicDetails.getRemainingDaysAtThisLevel()));
					desc1 = StringUtils.replaceString(desc1, "##",
								String.valueOf(gracePeriod));
					resMess.append(desc1);
	
					desc1 = " ";
					resMess.append(desc1);
								
	
					// Append Response Code Information:
				    resMess.append("[" + reason + "]");
					
					break;
					
				default:
					title = "Unexpected product license status";
					resMess.append("Unexpected value found when checking product license status: " + prodLicDetails.getStatus() + ".");
					break;
			}
			
			messageList.add(new LicensingMessage(title, resMess.toString()));
			
		}
		
		// Add the admin message last:
		if (adminNotificationAlertLevel > 0) {
			StringBuffer messageBuffer = new StringBuffer();
			
			String descLicComWarn = _mstrPage.getDescriptor(4427);
			String descAdmin = _mstrPage.getDescriptor(4433);
			
			messageBuffer.append(descLicComWarn + " ");
			messageBuffer.append(descAdmin);
			
			messageList.add(new LicensingMessage(_mstrPage.getDescriptor(1695),
					messageBuffer.toString()));
		}
		
		return messageList;
	}

	/**
	 * @param session the session to check, may be null
	 * @return whether the session has a non-empty session ID; false
	 * if the ID cannot be retrieved.
	 */
	private boolean hasSessionID(WebIServerSession session) {
		boolean result = false;
		
		try {
			if (null != session) {
				if (null != session.getSessionID(false) && session.getSessionID(false).length() > 0) {
					result = true;
				}
			}
		}
		catch (WebObjectsException woe) {
			// There was an error retrieving login status:
			Log.logger.logp(Level.WARNING,
					CLASS_NAME,
					"hasSessionID",
					"Error checking for session ID",
					woe);
		}
		
		return result;
	}

	/**
	 * @return the product license message for an administrator,
	 * or null if there is nothing to report.
	 */
	private LicensingMessage getLicensingMessageForAdmin() {
		LicensingMessage result = null;
		Messages beanMessages = null;
		
		if (_mstrPage == null) {
			return result;
		}

		// Unlike getWebLicensingMessage, this assumes the bean context exists and is not null.
		beanMessages = _mstrPage.getBeanContext().getMessages();
		ProductLicenseInfo auto_info_core; 
		ProductLicenseInfo auto_info_enterprise; 
		  
		try { 
			LicensingSupport auto_lic=LicensingSupport.getInstance();
			auto_info_core = auto_lic.getProductLicenseInfo(Integer.MAX_VALUE); 
		    // The enterprise product is checked along with the core one, and one licensed product
		    // out of the two is enough.
		    auto_info_enterprise = auto_lic.getProductLicenseInfo(10); 
		}
		catch (LicensingException auto_error) {
			result = new LicensingMessage();
			result.title = beanMessages.getString("mstrWeb.96");
			result.message = beanMessages.getString("mstrWeb.3962");
			return result;
		}
	
		if(!LicensingHelper.containsLicensedProduct(new ProductLicenseInfo[]{ auto_info_core,auto_info_enterprise }))
		{
			result = new LicensingMessage();
			result.title= _mstrPage.getDescriptor(3963);
			result.message = _mstrPage.getDescriptor(3964);
		
			return result;
		}
	
		ProductLicenseInfo auto_info = getProductForAdminMessage(new ProductLicenseInfo[]{ auto_info_core,auto_info_enterprise });
	
		if(auto_info!=null) 
		{
			result = new LicensingMessage();
		
			result.message = LicensingHelper.getLicensingMessage(auto_info, beanMessages, true);

			result.title = _mstrPage.getDescriptor(3968);
			// Status -2 has its own title; all other statuses get the activation title.
			if (auto_info.getStatus() == -2) {
				result.title = _mstrPage.getDescriptor(3965);
			}
		}
	
		
		 return result;
	}

	/**
	 * Picks one product by status priority: the status 1 product with the fewest days left, then
	 * the first with -1, then the first with -2. Returns null if none match or the array is null
	 * or empty.
	 */
	private ProductLicenseInfo getProductForAdminMessage(ProductLicenseInfo[] auto_arr) 
	{
	   if (auto_arr == null || auto_arr.length == 0) {
		 return null;
	   }
	 
	   int auto_days_left = Integer.MAX_VALUE;
	   ProductLicenseInfo auto_return = null;

	   // Prefer the product with status 1 that has the fewest days left:
	   for (int auto_i = 0; auto_i < auto_arr.length; auto_i++) {
		   if (auto_arr[auto_i].getStatus() == 1) {
			   // The comparison is strict, so among equal day counts the earlier product wins.
			   if (auto_arr[auto_i].getDaysLeft() < auto_days_left) {
				   auto_days_left = auto_arr[auto_i].getDaysLeft();
				   auto_return = auto_arr[auto_i];
			   }
		   }
	   }
	   if(auto_return != null) {
          return auto_return;
	   }
	   // Otherwise take the first product with status -1, then the
	   // first one with status -2:
	   for (int auto_i = 0; auto_i < auto_arr.length; auto_i++) {
		   if (auto_arr[auto_i].getStatus() == -1) {
			   return auto_arr[auto_i];
		   }
	   }
	   for (int auto_i = 0; auto_i < auto_arr.length; auto_i++) {
		   if (auto_arr[auto_i].getStatus() == -2) {
			   return auto_arr[auto_i];
		   }
	   }
	
	   return null;
	}	
	
}
