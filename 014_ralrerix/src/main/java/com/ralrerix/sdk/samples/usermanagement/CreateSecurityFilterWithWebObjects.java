package com.ralrerix.sdk.samples.usermanagement;

import com.ralrerix.sdk.samples.SampleSettings;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.admin.users.WebMDSecurityFilter;

/**
 * Builds a security filter that qualifies one attribute on its first element and saves it as
 * filterName. AttachFilterToUser looks the filter up by that same name.
 */
public class CreateSecurityFilterWithWebObjects {

	public static WebIServerSession sessionInfo; // session
									  // user - Must have Administrator
									  // privileges
	
	public final static String filterName = "New SecurityFilter for User Manager Demo";
	
	//project source info
	public final static String iServerName = SampleSettings.get("server"); //iServer name to log on to
	public final static String projectName = SampleSettings.get("project");
	
	//user who has admin privileges; needed to save objects
	public final static String adminLoginName = SampleSettings.get("login");
	public final static String adminLoginPasswd = SampleSettings.get("password");


	public static void main(String[] args) {

		//Get the login session
		sessionInfo = getServerSession(iServerName,projectName,adminLoginName,adminLoginPasswd);
		
		WebObjectSource os = sessionInfo.getFactory().getObjectSource();
		
		// Create a security filter
		WebMDSecurityFilter filter = (WebMDSecurityFilter) os.getNewObject(58);
		
		
		try {
			
			// Get the WebExpression from the filter
			WebExpression expression = filter.getExpression(); 
			
			// The attribute shortcut and the element list below are both created under this root
			// node, so it must exist first.
			WebOperatorNode rootOperator = expression.createOperatorNode(5, 22);
			
			// attribute whose first element the filter qualifies on
			WebAttribute attribute = (WebAttribute) os.getObject("8D679D4311D3E4981000E787EC6DE8A4", 12);
			expression.createShortcutNode(attribute, rootOperator);
			
			// Uses whichever element the element source lists first, so the attribute needs at
			// least one element. Fetching the elements can throw, and the handler below catches
			// that.
			WebElement element0 = attribute.getElementSource().getElements().get(0);
			// The element ID identifies the element; the display name goes with it as its label.
			expression.createElementsObjectNode(attribute, rootOperator).getElements()
					.add(element0.getElementID(), element0.getDisplayName());
			
		
			// save the filter
			os.save(filter, filterName, (WebFolder) os.getObject(os.getFolderID(69), 
					 											 8));
			
		} catch (WebObjectsException e) {
			System.out.println("Error fetching object definition or fetching elements from an attribute: " + e.getMessage());
		}

	}

	/**
	 * Connects with the given values; getSessionID has to come after the setters. On failure a
	 * message is printed and the session object is still returned.
	 */
	public static WebIServerSession getServerSession(String serverName,String projectName,String login, String password) {
		WebIServerSession ses = null;
		
		try {
			WebObjectsFactory factory = WebObjectsFactory.getInstance();
			
			//Get a session object
			ses = factory.getIServerSession();
			
			//Supply the session object with the details to connect
			ses.setServerName(serverName);
			ses.setServerPort(Integer.parseInt(SampleSettings.get("port")));
			ses.setProjectName(projectName);
			ses.setLogin(login);
			ses.setPassword(password);
			ses.setApplicationType(8);
			
			ses.getSessionID();
			
		} catch (WebObjectsException e) {
			System.out.println("Error creating a sesion");
		}
		return ses;
	}
}
