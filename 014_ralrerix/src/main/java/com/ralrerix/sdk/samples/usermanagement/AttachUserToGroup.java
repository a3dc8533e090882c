package com.ralrerix.sdk.samples.usermanagement;

import com.ralrerix.sdk.samples.SampleSettings;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.web.objects.admin.users.WebUserGroup;

/**
 * Finds a group and a user by name and adds the user to the group's members.
 */
public class AttachUserToGroup {

	//session
	public static WebIServerSession sessionInfo; //session
									 // user - Must have Administrator
									 // privileges
	public static final String groupName = "NewGroup";
	public static final String userName = "New User";
	
	//project source info
	public final static String iServerName = SampleSettings.get("server"); //iServer name to log on to
	public final static String projectName = "";
	
	//user who has admin privileges; needed to save objects
	public final static String adminLoginName = SampleSettings.get("login");
	public final static String adminLoginPasswd = SampleSettings.get("password");
	
	
	public static void main(String[] args) {
	
		//Get the login session
		sessionInfo = getServerSession(iServerName,projectName,adminLoginName,adminLoginPasswd);
		
		WebObjectSource os = sessionInfo.getFactory().getObjectSource();
		
		WebUserGroup group = null;
	    // Each object gets its own search, so the user search does not inherit the group's name
	    // pattern or type.
	    WebSearch groupSearch = os.getNewSearchObject();
	    
	    WebUser user=null;
        WebSearch userSearch = os.getNewSearchObject();
		
		//set up search for the NEW GROUP
		groupSearch.setNamePattern(groupName);
		// With asynchronous search off, submit waits for the search to finish, so performSearch
		// can read the results straight away.
		groupSearch.setAsync(false); //no asynchronous search
		groupSearch.types().add(8705); //user group
		groupSearch.setDomain(5); 
				
		//search
		try {
			//find the group
			group = (WebUserGroup) performSearch(groupSearch);
			
			//if valid add our user
			if( group != null){

		        //set up search for the NEW USER
		        userSearch.setNamePattern(userName);
		        userSearch.setAsync(false); //no asynchronous search
		        userSearch.types().add(8704); //user
		        userSearch.setDomain(5); 
			
		        //find the user
		        user = (WebUser) performSearch(userSearch);
		        
				//if valid add user to group
				if(user != null){
					// Membership is recorded on the group, so the group is the object saved below,
					// not the user.
					group.getMembers().add(user);
				}
			}
			// The new member is stored only by this save.
			os.save(group);
		} catch (WebObjectsException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Connects with the given values; getSessionID has to come after the setters. On failure only
	 * a fixed message is printed and the session object is returned anyway.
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

	/**
	 * Returns the first match, or null when there is none or the search throws; more than one
	 * match prints a warning.
	 */
	public static Object performSearch( WebSearch search ) {
		WebFolder   folder;

		try {            
			//Send search to iServer
			search.submit();

			//if single object is returned then
			//resolve the search results
			folder = search.getResults();
			if(folder.size() > 0){
				if(folder.size() == 1 ){
					return( folder.get(0) );              		 
				}
				else{
					System.out.println( "Search returns more than 1 object, returning first object" );
					return( folder.get(0) );              		 
				}
			}
		} catch (WebObjectsException e) {
			System.out.println("Error performing search: " + e.getMessage() );
		}
		return(null);
	}

}
