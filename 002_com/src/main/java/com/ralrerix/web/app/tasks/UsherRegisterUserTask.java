/*
 * Registers a user's email with the identity service as a variant of the login task.
 * processRequest reads the registration option from the system default preferences, rejects the
 * request when it is 0, and otherwise hands off to the inherited login processing. checkSession
 * does the registration itself: it requires a service configuration, refuses the email if any
 * matching user is connected, and then registers through either a direct web request or the
 * Intelligence Server session. Which of the two paths is used depends on a flag read once when the
 * class loads.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.utils.usher.AuthUtils;
import com.ralrerix.web.app.utils.usher.EnumUsherRequest;
import com.ralrerix.web.app.utils.usher.NetworkRequest;
import com.ralrerix.web.app.utils.usher.UsherPropertiesBuilder;
import com.ralrerix.web.app.utils.usher.UsherUserRequest;
import com.ralrerix.web.app.utils.usher.UsherUserSearchRequest;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.LoginTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Registers a user email with Usher, either directly through the web or via the
 * Intelligence Server, after checking that the email is not already connected.
 */
public class UsherRegisterUserTask extends LoginTask
								implements EnumUsherRequest
{
	public static final String PARAM_NAME_EMAIL = "email";

	/**
	 * Required parameter; its value is read from the request keys inside checkSession and used
	 * both for the search and in the log messages.
	 */
	private TaskParameterMetadata taskParamEmail = addParameterMetadata(PARAM_NAME_EMAIL, "User email", true, null);
	public static final String USHER_REGISTRATION_OPTIONS = "usherRegistrationOption";
	public static final int DISABLE_USHER_REGISTRATION = 0;
	public static final int ENABLE_USHER_REGISTRATION = 1;
	public static final int USE_ISERVER_USEREMAIL_REGISTRATION = 2;
    /**
     * Computed once at class initialization, so a change to the property has no effect until the
     * class is loaded again.
     */
    private static final boolean REGISTER_WITH_WEB = useWeb();

	@Override
	public void processRequest(TaskRequestContext requestContext, TaskOutput output) throws TaskException
	{
		// Stays 0 when no preferences object exists, and that default makes the check below reject
		// the request.
		int iRegistrationOptions = DISABLE_USHER_REGISTRATION;
		try
		{
			Preferences prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
			if(prefs != null)
			{
				// Only 0 is acted on here; any other number, such as 1 or 2, falls through to the
				// inherited login processing.
				iRegistrationOptions = Integer.valueOf(prefs.getValue(USHER_REGISTRATION_OPTIONS));
			}
			if(iRegistrationOptions == DISABLE_USHER_REGISTRATION)
			{
				TaskException e = new TaskException("Usher registration is disabled");
				e.setTaskErrorCode(-2000005);
				throw e;
			}
		}
		catch(PreferencesException e)
		{
			// if something goes wrong with registry retrieval let's default to support
		}		
		// Reached when the option is nonzero or when reading the preferences raised
		// PreferencesException.
		super.processRequest(requestContext, output);
	}

	/**
	 * Left empty so that no server, project or login validation is applied before registering.
	 */
	protected void checkAuthParameters(String server, int port, String projectName, String login, String oid, int authMode) throws TaskException
	{
		// no session checks on usher registration
	}

	@Override
	protected String configure(Block data, TaskRequestContext requestContext, WebIServerSession wis) throws TaskException
	{
		// The state is captured before the name property is set, and it is returned unchanged.
		String state = wis.saveState(0);

		if (wis.getLogin()!= null)
			data.getProperty("name").setValue(wis.getLogin());

		return state;
	}

	protected void checkSession(TaskRequestContext taskRequestContext, WebIServerSession wis) throws TaskException
	{
		// Starts as an empty string, so a failure before the email is read logs an empty email.
		String email = "";
		try
		{
			boolean check = wis.getUsherSessionHelper().hasUsherConfiguration();
			if(!check)
				throw new TaskInternalException(-2000007,
						"Usher not configured with any connected Intelligence Servers");

			email = taskParamEmail.getValue (taskRequestContext.getRequestKeys ());

			// refuse the registration if the email is already connected
			try
			{
				// Searches for existing users with this email before anything is created.
				UsherUserSearchRequest searchRequest = new UsherUserSearchRequest(wis.getUsherSessionHelper(), email);
				searchRequest.executeStringContentType();
				String bearerStatusResponse = searchRequest.getResponse();
				JSONObject jObj = new JSONObject(bearerStatusResponse);
				// Each returned user is checked only when the total is positive; for example, with
				// total 2 and statuses false then true, the second entry throws -2000009.
				int totalCount = jObj.getInt("total_amount");
				if (totalCount > 0)
				{
					JSONArray users = jObj.getJSONArray("users");
					for (int i = 0; i < users.length(); i++)
					{
						JSONObject jArrayMember = users.getJSONObject(i);
						boolean bConnected = jArrayMember.getBoolean("status");
						if(bConnected == true){
                            TaskInternalException e = new TaskInternalException(-2000009, 
                                                    "Email already registered " + email);
                            LogUsherUserRegistration.logger.logp(Level.SEVERE, this.getClass().getCanonicalName(), "configureWebIServerSession", "EXCEPTION", e); 
                            throw e;
                        }
						
					}
				}
			}
			catch (UnsupportedEncodingException e)
			{
				// Encoding and JSON parse failures both become -2000005, with the original
				// exception kept as the cause.
				TaskInternalException tie = new TaskInternalException(-2000005,e.getMessage());
				tie.initCause(e);
				throw tie;
			}
			catch (JSONException e)
			{
				TaskInternalException tie = new TaskInternalException(-2000005,e.getMessage());
				tie.initCause(e);
				throw tie;
			}
			
			if (REGISTER_WITH_WEB)
			{
				// Built from the whole set of request keys rather than only the email parameter.
				UsherUserRequest userRegistrationRequest = new UsherUserRequest(taskRequestContext.getRequestKeys(), wis.getUsherSessionHelper());				
				userRegistrationRequest.executeStringContentType();
			}
			else
			{
				try
				{
					// The Intelligence Server returns a response string that AuthUtils parses into
					// an HTTP status and headers.
					String response = wis.createUsherAccount(email);
					AuthUtils.UsherResponseViaIServer ur = AuthUtils.parse(response);
					int httpStatus = ur.getHTTPStatus();
					if(httpStatus != 200){
						// For any status other than 200, the value of the X-FW-Exception header is
						// passed along with the status to the shared error-code handling.
						String errorPayload = (String) ur.getHeaderMap().get("X-FW-Exception");
						NetworkRequest.handleErrorCodes(httpStatus, errorPayload);
					}
					
				}catch (ParserConfigurationException e)
				{
					TaskInternalException tie = new TaskInternalException(-2000005,e.getMessage());
					tie.initCause(e);
					throw tie;
				}
				catch(SAXException e){
					TaskInternalException tie = new TaskInternalException(-2000005,e.getMessage());
                    tie.initCause(e);
                    throw tie;	
				}
				catch(IOException e){
					TaskInternalException tie = new TaskInternalException(-2000005,e.getMessage());
                    tie.initCause(e);
                    throw tie;	
				}
			}
		}
		catch (WebObjectsException e)
		{
			// Only WebObjectsException is wrapped; TaskException and RuntimeException are logged
			// and rethrown unchanged.
			TaskInternalException tie = new TaskInternalException(-2000005,e.getMessage());
			tie.initCause(e);
			LogUsherUserRegistration.logger.logp(Level.SEVERE, this.getClass().getCanonicalName(), 
					"checkSession", "Registration error for user '" + wis.getLogin() + "' " + email, tie); 
			throw tie;
		}
		catch (TaskException e)
		{
			LogUsherUserRegistration.logger.logp(Level.SEVERE, this.getClass().getCanonicalName(), 
					"checkSession", "Registration error for user '" + wis.getLogin() + "' " + email, e); 
			throw e;
		}
		catch (RuntimeException e)
		{
			LogUsherUserRegistration.logger.logp(Level.SEVERE, this.getClass().getCanonicalName(), 
					"checkSession", "Registration error for user '" + wis.getLogin() + "' " + email, e); 
			throw e;
		}
		// Reached only when no exception escaped, so this line marks a completed registration.
		LogUsherUserRegistration.logger.logp(Level.INFO, this.getClass().getCanonicalName(), 
				"checkSession", "Registration success for user '" + wis.getLogin() + "' " + email); 
	}

	@Override
	protected void configureWebIServerSession(TaskRequestContext requestContext,
                                          WebIServerSession wis, 
                                          String server, 
                                          int port, 
                                          String projectName, 
                                          String login, 
                                          String password, 
                                          int authMode, 
                                          String credentials,
                                          String usherToken) throws TaskException
	{
		// Passes every argument through unchanged, including the auth mode.
		super.configureWebIServerSession(requestContext, wis, server, port, projectName, login, 
										password, authMode, credentials, usherToken);
	}

    /**
     * Returns true only for "true" in any letter case or for "1"; for example, "TRUE" gives true
     * and "yes" gives false.
     */
    private static boolean useWeb(){
        try{
            String strWeb = UsherPropertiesBuilder.propsSecurity.getString("useWebUsherRegistration");
            if(!StringUtils.isNotEmpty(strWeb))
                return false;
            else
                return StringUtils.isEqualIgnoreCase("true", strWeb) || StringUtils.isEqual("1", strWeb);
        }
        catch(Throwable t)
        {
            // Any failure, including a missing properties bundle, turns registration through the
            // web off.
            return false;
        }
   }
}
