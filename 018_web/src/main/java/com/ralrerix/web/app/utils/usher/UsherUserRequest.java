/*
 * Sends a JSON request to the Usher service that creates one account for the current server user,
 * then parses the JSON array it returns into registered-user records. The constructor fixes the
 * endpoint and the email, photo and title fields. executeStringContentType adds the username and
 * name fields from the session user before handing over to the parent. The overrides supply the
 * headers, the body and the response parsing, and the results build up in registeredUsers for
 * callers to read afterwards.
 */
package com.ralrerix.web.app.utils.usher;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.function.FunctionalAction;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.UsherSessionHelper;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A request to create new Usher account.
 */
public class UsherUserRequest extends NetworkRequest
{
    private static final String USER_FIRST_NAME = "first_name";
	private static final String USER_LAST_NAME = "last_name";
	private static final String USER_EMAIL = "email";
	private static final String USER_PHOTO = "photo";
	private static final String USER_TITLE = "title";
	private static final String USERNAME = "username";

	private static final String RESPONSE_CODE = "code";
	private static final String RESPONSE_USER_ID = "user_id";
	private static final String RESPONSE_EMAIL = "email";

	private List<UsherRegisteredUserInfo> registeredUsers = new ArrayList<UsherRegisteredUserInfo>();
	private Map<String, String> user = new HashMap<String, String>();
	private UsherSessionHelper usherSessionHelper;

	public UsherUserRequest(RequestKeys keys, UsherSessionHelper usherSessionHelper) throws WebObjectsException
	{
		// The organisation id from the session helper goes into the query string, along with
		// auto_send_email=1.
		super(usherSessionHelper.getUsherBaseURL(), "orguser?orgid=" + usherSessionHelper.getOrgId() + "&auto_send_email=1", 100, true);

		user.put(UsherUserRequest.USER_EMAIL, keys.getValue(UsherUserRequest.USER_EMAIL));

		// photo and title are sent as empty strings
		user.put(UsherUserRequest.USER_PHOTO, "");
		user.put(UsherUserRequest.USER_TITLE, "");

		this.usherSessionHelper = usherSessionHelper;
	}

	private WebIServerSession getIServerSession()
	{
		// Callers must pass a helper that also implements WebIServerSession, or this cast throws
		// ClassCastException.
		return (WebIServerSession) usherSessionHelper;
	}

	public List<UsherRegisteredUserInfo> getRegisteredUsers()
	{
		return this.registeredUsers;
	}

    @Override
	public String executeStringContentType() throws TaskException
	{
		try
        {
			// The username and name fields are read from the session user only here, so they must
			// be filled before the parent writes the body. StringUtils splits the full name into
			// first and last parts.
			WebUser userInfo = (WebUser) getIServerSession().getUserInfo();

			String fullName = userInfo.getFullName();
			user.put(UsherUserRequest.USERNAME, userInfo.getID());
			user.put(UsherUserRequest.USER_FIRST_NAME, StringUtils.parseFirstName(fullName));
			user.put(UsherUserRequest.USER_LAST_NAME, StringUtils.parseLastName(fullName));

        }
        catch (WebObjectsException e)
        {
            throw new TaskException(e);
        }

		return super.executeStringContentType();
	}

	@Override
	protected void handleResponse(String response) throws TaskException
	{
		try
		{
			// The response must be a JSON array, and each element becomes one record. A null email
			// or code stays null, and a null user_id becomes -1. A parse failure is wrapped in
			// TaskInternalException.
			JSONArray jsonArray = new JSONArray(response);

			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jo = jsonArray.getJSONObject(i);
				UsherRegisteredUserInfo ui = new UsherRegisteredUserInfo();

				ui.email = jo.isNull(UsherUserRequest.RESPONSE_EMAIL) ? null : jo.getString(UsherUserRequest.RESPONSE_EMAIL);
				ui.userId = jo.isNull(UsherUserRequest.RESPONSE_USER_ID) ? -1 : jo.getLong(UsherUserRequest.RESPONSE_USER_ID);
				ui.code = jo.isNull(UsherUserRequest.RESPONSE_CODE) ? null : jo.getString(UsherUserRequest.RESPONSE_CODE);

				// The list is never cleared, so running the request twice on one instance appends
				// the new results to the old ones.
				registeredUsers.add(ui);
			}
		}
		catch (JSONException e)
		{
			throw new TaskInternalException(new MSTRCheckedException(e));
		}

	}

    /**
     * Streamed responses are ignored, so only the string form fills registeredUsers.
     */
    @Override
    protected void handleResponse(InputStream stream, String responseContentType, Map<String, List<String>> headerFields) throws TaskException
    {
    }

	@Override
	protected void addRequestProperties() throws TaskException
	{
		try
		{
			// The token is fetched for each request, and a failure to get it surfaces as
			// TaskException.
			requestProps.put("Authorization", "Bearer " + usherSessionHelper.getUsherToken());
		}
		catch (WebObjectsException e)
		{
			throw new TaskException(e);
		}

		requestProps.put("Content-Type", "application/json");
	}

    @Override
    protected void addRequestParameters() throws TaskException
    {
    }

	@Override
	protected void addBody(OutputStream requestBody) throws TaskException
	{
		byte[] bodyBytes;
		try
		{
			// The body is an array holding a single object built from the user map, such as
			// [{"email":"x","photo":"","title":"",...}], encoded as UTF-8. Key order follows the
			// HashMap and is not fixed.
			bodyBytes = new JSONArray(new JSONObject[]{new JSONObject(user)}).toString().getBytes(StandardCharsets.UTF_8);

			FunctionalAction.perform(requestBody::write, bodyBytes, IOException.class);
		}
		catch (JSONException e)
		{
			throw new TaskException(e);
		}
		catch (IOException e)
		{
			throw new TaskException(e);
		}

	}

	/**
	 * Holds one parsed response element, and handleResponse sets its fields directly.
	 */
	class UsherRegisteredUserInfo
	{
		String email;
		long userId;
		String code;
	}
}
