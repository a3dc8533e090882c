/*
 * Logs on as the admin and searches for a user by name, taking the first result. It then grants
 * every privilege in each privilege category returned for that user and saves the user once. If
 * the search finds nothing, nothing is changed. A failed logon leaves sessionInfo null, so main
 * stops with a NullPointerException before searching.
 */
package com.ralrerix.sdk.samples.usermanagement;

import com.ralrerix.sdk.samples.SampleSettings;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.admin.users.WebPrivilegeCategories;
import com.ralrerix.web.objects.admin.users.WebPrivilegeCategory;
import com.ralrerix.web.objects.admin.users.WebUser;

public class GrantAllPrivlegesToUser {

	//session
	public static WebIServerSession sessionInfo;
	
	//user 
	public static final String userName = "New User";
	
	//project source info
	public final static String iServerName = SampleSettings.get("server"); //iServer name to log on to
	/**
	 * The empty name is passed unchanged to setProjectName.
	 */
	public final static String projectName = "";
	
	//user who has admin privileges; needed to save objects
	public final static String adminLoginName = SampleSettings.get("login");
	public final static String adminLoginPasswd = SampleSettings.get("password");
	
	
	public static void main(String[] args) {
		
		//Get the login session
		sessionInfo = getServerSession(iServerName,projectName,adminLoginName,adminLoginPasswd);
		
		WebObjectSource os = sessionInfo.getFactory().getObjectSource();
		
		
        //set up search for the NEW USER
        WebSearch userSearch = os.getNewSearchObject();
        userSearch.setNamePattern(userName);
        userSearch.setAsync(false); //no asynchronous search
        userSearch.types().add(8704); //user
        userSearch.setDomain(4); 
		
		try {
			
			userSearch.submit();
			
			WebFolder folder = userSearch.getResults();
			
			// if there is a user
			if( folder.size() > 0){
				
				// Only the first matching user is changed; any others with the same name are
				// ignored.
				WebUser user = (WebUser) folder.get(0);
				
				WebPrivilegeCategories privCats = sessionInfo.getFactory().getObjectSource()
						.getUserServicesSource().getPrivilegeCategories(user);
				
				for( int i = 0; i < privCats.size(); i++){
					WebPrivilegeCategory privCat = privCats.get(i);
					
					String privCatName = privCat.getName();
					
					System.out.println("Privilege Category: " + privCatName);
					
					for( int j = 0; j < privCat.size(); j++){
						// Each privilege is granted with no check of whether it is already held.
						privCat.get(j).grant();
					}
					
				}
				
				// The save runs only after every category has been processed, so an exception
				// partway through skips it.
				os.save(user);
			}
		} catch (WebObjectsException e) {
			e.printStackTrace();
		}
			
	}
	
	/**
	 * If getSessionID throws, the configured but unopened session is still returned; if
	 * getIServerSession throws, null is returned.
	 */
	public static WebIServerSession getServerSession(String serverName,String projectName,String login, String password) {
		WebIServerSession ses = null;
		
		try {
			WebObjectsFactory factory = WebObjectsFactory.getInstance();
			
			//Get a session object
			ses = factory.getIServerSession();
			
			//Supply the session object with the details to connect
			ses.setServerName(serverName);
			// A port setting that is not a number throws NumberFormatException, which the catch
			// below does not handle.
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
