package com.ralrerix.sdk.samples.usermanagement;

import com.ralrerix.sdk.samples.SampleSettings;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.UserBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.users.WebStandardLoginInfo;
import com.ralrerix.web.objects.admin.users.WebUser;

import java.util.Calendar;

/**
 * Creates a user with a standard login and password expiry settings, then saves it through the
 * bean.
 */
public class CreateUser {
	
	public static WebIServerSession sessionInfo;
	public final static String loginName = "NewUser";
	public final static String password = "";
	/**
	 * The full name, not loginName, is what the other samples search for with their name pattern.
	 */
	public final static String fullName = "New User";
	public final static String description = "New User Created Programattically";
	
	//project source info
	public final static String iServerName = SampleSettings.get("server"); //iServer name to log on to
	public final static String projectName = "";
	
	//user who has admin privileges; needed to create objects
	public final static String adminLoginName = SampleSettings.get("login");
	public final static String adminLoginPasswd = SampleSettings.get("password");
	

	public static void main(String[] args) {

		//set up data needed for user bean
		sessionInfo = getServerSession(iServerName,projectName,adminLoginName,adminLoginPasswd);

		//init user bean as a new user
		UserBean  user = null;
		
		try {
			user = (UserBean) BeanFactory.getInstance().newBean("UserBean");
	
			user.setSessionInfo(sessionInfo);
			user.InitAsNew();

			//modify user as necessary

			WebUser myUser = (WebUser)user.getUserEntityObject();

			// The login info is taken once; the password and expiry settings below are all made
			// through it.
			WebStandardLoginInfo standardLogin = myUser.getStandardLoginInfo();

			myUser.setLoginName(loginName);
			myUser.setFullName(fullName);

			user.getObjectInfo().setDescription(description);

			standardLogin.setPassword(password);

			// Set the password to expire December 21, 2012
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, 2012);
			calendar.set(Calendar.MONTH, Calendar.DECEMBER);
			calendar.set(Calendar.DATE, 21);
			standardLogin.setPasswordExpirationDate(calendar.getTime());
			standardLogin.setPasswordExpirationFrequency(90);

			// To expire automatically, set true
			standardLogin.setPasswordExpiresAutomatically(true);

			// allow standard authentication
			standardLogin.setStandardAuthAllowed(true);


			//save  user
			user.save();
			
		} catch (WebBeanException e) {
			// Only bean exceptions are caught, and the user is not saved if one is thrown.
			System.out.println( "Error creating a user: " + e.getMessage() );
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
