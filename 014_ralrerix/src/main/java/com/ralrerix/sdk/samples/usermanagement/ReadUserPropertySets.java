package com.ralrerix.sdk.samples.usermanagement;

import com.ralrerix.sdk.samples.SampleSettings;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.admin.users.WebUser;

/**
 * Finds a user by name and prints every property set and its properties. It only reads and saves
 * nothing.
 */
public class ReadUserPropertySets {

	public static WebIServerSession sessionInfo; //session
									 // user - Must have Administrator
									 // privileges

	public final static String userName = "New User";

	//project source info
	public final static String iServerName = SampleSettings.get("server"); //iServer name to log on to
	public final static String projectName = "";

	//user who has admin privileges; needed to create objects
	public final static String adminLoginName = SampleSettings.get("login");
	public final static String adminLoginPasswd = SampleSettings.get("password");



	public static void main(String[] args) {
		//Get the login session
		sessionInfo = getServerSession(iServerName,projectName,adminLoginName,adminLoginPasswd);


		WebObjectSource os = sessionInfo.getFactory().getObjectSource();

		//set up search for the user
		WebSearch userSearch = os.getNewSearchObject();

		userSearch.setNamePattern(userName);
		userSearch.setAsync(false); //no asynchronous search
		userSearch.types().add(8704); //user
		userSearch.setDomain(5); 

		//find the user
		WebUser user = (WebUser)performSearch(userSearch);

		// If no user is found, nothing is printed.
		if( user != null ){
			try {
				WebPropertyGroup propertyGroup = user.getPropertySets();

				// Each set name is printed on its own line, followed by its properties indented
				// with a tab, for example a tab then "Name: value".
				for( int i=0; i < propertyGroup.size(); i++ ){
					WebPropertySet propSet = propertyGroup.get(i);

					System.out.println(propSet.getName());

					for(int j=0; j < propSet.size(); j++){
						WebProperty prop = propSet.get(j);

						// String concatenation prints a null value as the text null.
						System.out.println("\t" + prop.getName()+": "+ prop.getValue());
					}
				}
			} catch (WebObjectsException e) {
				e.printStackTrace();
			}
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
			System.out.println("Error creating a session");
		}
		return ses;
	}

	/**
	 * Returns the first match, or null when nothing matches or the search throws. More than one
	 * match prints a warning and still returns element 0.
	 */
	public static Object performSearch( WebSearch search ) {
		WebFolder folder;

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
