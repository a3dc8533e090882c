package com.ralrerix.sdk.samples.usermanagement;

import com.ralrerix.sdk.samples.SampleSettings;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProject;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.admin.users.WebMDSecurityFilter;
import com.ralrerix.web.objects.admin.users.WebUser;

/**
 * Looks up a user and a security filter by name, attaches the filter to the user for one project,
 * then saves the user.
 */
public class AttachFilterToUser {

	public static WebIServerSession sessionInfo; // session
										// user - Must have Administrator
										// privileges

	public static final String userName = "New User";
	public static final String filterName = "New SecurityFilter for User Manager Demo";
	public final static String projectID = "B19DEDCC11D4E0EFC000EB9495D0F44F";

	// project source info
	public final static String iServerName = SampleSettings.get("server"); // iServer name to log on to
	public final static String projectName = SampleSettings.get("project");

	// user who has admin privileges; needed to save objects
	public final static String adminLoginName = SampleSettings.get("login");
	public final static String adminLoginPasswd = SampleSettings.get("password");

	public static void main(String[] args) {
		// Get the login session
		sessionInfo = getServerSession(iServerName, projectName, adminLoginName, adminLoginPasswd);

		WebObjectSource os = sessionInfo.getFactory().getObjectSource();
		WebUser user = null;
		WebMDSecurityFilter filter = null;

		// search for the user
		WebSearch filterSearch = os.getNewSearchObject();

		// find all objects with the specified name
		filterSearch.setNamePattern(userName);
		// With asynchronous search off, submit waits for the search to finish, so performSearch
		// can read the results straight away.
		filterSearch.setAsync(false); // no asynchronous search
		filterSearch.types().add(8704); // user
		filterSearch.setDomain(5);

		// search for the user specified
		user = (WebUser) performSearch(filterSearch);
		// The same search object is reused for the filter, so it is reset first and keeps none of
		// the user query settings.
		filterSearch.reset();

		// search for the filter
		filterSearch.setNamePattern(filterName);
		filterSearch.setAsync(false); // no asynchronous search
		filterSearch.types().add(14848); // security filter
		filterSearch.setDomain(5);

		// search for the filter specified
		filter = (WebMDSecurityFilter) performSearch(filterSearch);

		// attach filter to user
		try {
			//  WebProject object
			WebProject project = (WebProject) os.getObject(projectID, 32);
			// Both searches must have matched here, because performSearch returns null when it
			// finds nothing. The filter is stored for this one project, and it is kept only after
			// the user is saved below.
			user.getSecurityFilters().put(project, filter);
			os.save(user);
		} catch (WebObjectsException e) {
			System.out.println("Error attaching filter to user" + e.getMessage());
		}
	}

	/**
	 * The setters must run before getSessionID, which is called only to connect with those values.
	 * If it fails, a message is printed and the session object is still returned.
	 */
	public static WebIServerSession getServerSession(String serverName, String projectName, String login, String password) {
		WebIServerSession ses = null;

		try {
			WebObjectsFactory factory = WebObjectsFactory.getInstance();

			// Get a session object
			ses = factory.getIServerSession();

			// Supply the session object with the details to connect
			ses.setServerName(serverName);
			ses.setServerPort(Integer.parseInt(SampleSettings.get("port")));
			ses.setProjectName(projectName);
			ses.setLogin(login);
			ses.setPassword(password);
			ses.setApplicationType(8);

			ses.getSessionID();

		} catch (WebObjectsException e) {
			System.out.println("Error creating a sesion:" + e.getMessage());
		}
		return ses;
	}

	/**
	 * Runs the search and returns the first match. Returns null when nothing matches or the search
	 * throws. With two or more matches it prints a warning and still returns element 0, so it
	 * takes whichever object the server lists first.
	 */
	public static Object performSearch(WebSearch search) {
		WebFolder folder;

		try {
			// Send search to iServer
			search.submit();

			// if single object is returned then
			// resolve the search results
			folder = search.getResults();
			if (folder.size() > 0) {
				if (folder.size() == 1) {
					return (folder.get(0));
				} else {
					System.out.println("Search returns more than 1 object, returning first object");
					return (folder.get(0));
				}
			}
		} catch (WebObjectsException e) {
			System.out.println("Error performing search: " + e.getMessage());
		}
		return null;
	}

}
