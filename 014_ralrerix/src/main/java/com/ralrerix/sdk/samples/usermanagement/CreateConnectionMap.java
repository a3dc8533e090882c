/*
 * Logs on with the admin settings, loads a database role, a user and a project by fixed IDs, and
 * finds or creates a database login named CustomDBLogin. It then creates a connection map linking
 * that role, user and project to a database connection and the login, unless a matching map
 * already exists, and closes the session. The session must be opened before the object source is
 * used. main declares Exception and has no try block, so any failure ends the run before the
 * session is closed.
 */
package com.ralrerix.sdk.samples.usermanagement;

import com.ralrerix.sdk.samples.SampleSettings;
import com.ralrerix.web.objects.WebConnectionMapSource;
import com.ralrerix.web.objects.WebDBConnection;
import com.ralrerix.web.objects.WebDBLogin;
import com.ralrerix.web.objects.WebDBRole;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProject;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

public class CreateConnectionMap {

	public static void main(String[] args) throws Exception{
		
		String serverName = SampleSettings.get("server");
		int serverPort = Integer.parseInt(SampleSettings.get("port"));
		String adminLogin = SampleSettings.get("login");
		String adminPassword = SampleSettings.get("password");
		
		String roleID = "47E08DA640328241A06A268428B25E4A"; // database role
		String userID = "28ECA90311D5188EC000E9ABCA1B1A4F"; // user the map is created for
		String projectID = "B19DEDCC11D4E0EFC000EB9495D0F44F"; // project
		String searchDirID = "73F7482911D3596C60001B8F67019608"; // folder the database login is saved in
		String dbConnectionID = "5FC116B6434FCA8DBCE4B2AA6A480910"; // database connection
		
		WebObjectsFactory factory =  WebObjectsFactory.getInstance();
		WebIServerSession session  = factory.getIServerSession();
		
		//Supply the session object with the details to connect
		session.setServerName(serverName);
		session.setLogin(adminLogin);
		session.setPassword(adminPassword);
		session.setServerPort(serverPort);
		session.setAuthMode(1); // standard authentication
		
		// The return value is ignored; the call is made to open the session that the object source
		// calls below depend on.
		session.getSessionID();
		
		System.out.println("Session Created...");
		
		WebObjectSource os = session.getFactory().getObjectSource();
		
		
		WebConnectionMapSource connectionMapSource = os.getConnectionMapSource();
		WebDBConnection dbConn = null;
		WebDBLogin dbLogin = null;
		
		WebDBRole role = (WebDBRole)os.getObject(roleID, 29);
		// The user is held as WebUserEntity because that is the type passed to
		// getMatchingConnectionMaps and createConnectionMap below.
		WebUserEntity user = (WebUser)os.getObject(userID, 34);
		WebProject project = (WebProject)os.getObject(projectID, 32);
		
		
		WebSearch search = os.getNewSearchObject();
		
		// Setup search properties
		search.setNamePattern("CustomDBLogin");
		search.setAsync(false);
		search.types().add(7680); // database login
		search.setDomain(4); 
		
		
		search.submit();
		
		WebFolder folder = search.getResults();
		
		// Only the first match is used, and any other logins matching the pattern are ignored.
		// With no match, a new login is saved under the name CustomDBLogin in the folder
		// searchDirID, so a later run finds it instead of creating another.
		if( folder.size() > 0){
			dbLogin = (WebDBLogin) folder.get(0);
		}else{
			// Database Login was not found so create
			dbLogin = (WebDBLogin) os.getNewObject(30);
			dbLogin.setLogin("DBLogin");
			dbLogin.setPassword("DBPass");
			
			// Save the database login
			os.save(dbLogin, "CustomDBLogin", 
					(WebFolder) os.getObject(searchDirID, 8));
			
		}
		
		dbConn = (WebDBConnection)os.getObject(dbConnectionID, 31);
		
		// check if there is no map
		if( (connectionMapSource.getMatchingConnectionMaps(role, user, project,null).size()) == 0){
			// Create the connection map and save
			connectionMapSource.createConnectionMap(role, user, project, 
					null, dbConn, dbLogin).save();
		}
		
		// This is printed even when a map already existed and nothing was created.
		System.out.println("Created Connection Map for: " + user.getDisplayName());
		
		
		session.closeSession();

	}

}
