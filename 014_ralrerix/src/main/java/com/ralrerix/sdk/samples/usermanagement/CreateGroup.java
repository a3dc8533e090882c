package com.ralrerix.sdk.samples.usermanagement;

import com.ralrerix.sdk.samples.SampleSettings;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.UserGroupBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;

/**
 * Creates a new user group through the bean layer and saves it.
 */
public class CreateGroup {
	
	public static WebIServerSession sessionInfo;
	
	/**
	 * This is set as the group's full name, and AttachUserToGroup finds the group by this same
	 * string.
	 */
	public final static String groupName = "NewGroup";
	
	//project source info
		public final static String iServerName = SampleSettings.get("server"); //iServer name to log on to
		public final static String projectName = "";
		
		//user who has admin privileges; needed to create objects
		public final static String adminLoginName = SampleSettings.get("login");
		public final static String adminLoginPasswd = SampleSettings.get("password");
	
	public static void main(String[] args) {
		
		//set up data needed for group bean
		sessionInfo = getServerSession(iServerName,projectName,adminLoginName,adminLoginPasswd);
		
		//init group bean as a new group
		UserGroupBean  group = null;
		
		try {
			// The cast relies on the bean name UserGroupBean producing that bean type.
			group = (UserGroupBean) BeanFactory.getInstance().newBean("UserGroupBean");
	
			// The session is attached before InitAsNew and save, which both act through it.
			group.setSessionInfo(sessionInfo);
			// Initialised as new, so the save below stores a group that did not exist before.
			group.InitAsNew();
			
			//modify group as necessary
			group.getUserEntityObject().setFullName(groupName);

			
			//save  group
			group.save();
			
		} catch (WebBeanException e) {
			System.out.println( "Error creating  group: " + e.getMessage() );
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
