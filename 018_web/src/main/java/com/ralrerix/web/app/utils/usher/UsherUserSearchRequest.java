package com.ralrerix.web.app.utils.usher;

import com.ralrerix.web.objects.UsherSessionHelper;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Looks the users of the organization up by email through "orguser", with the organization token.
 * The reply is kept as JSON text: the number of users found and the users with their status.
 */
public class UsherUserSearchRequest extends NetworkRequest implements EnumUsherRequest {

    private final UsherSessionHelper usherSessionHelper;
    private String response;

    public UsherUserSearchRequest(UsherSessionHelper usherSessionHelper, String email)
            throws WebObjectsException, UnsupportedEncodingException {
        super(usherSessionHelper.getUsherBaseURL(),
                "orguser?orgid=" + usherSessionHelper.getOrgId() + "&email=" + URLEncoder.encode(email, "UTF-8"), HANDLE_STRING, false);
        this.usherSessionHelper = usherSessionHelper;
    }

    public String getResponse() {
        return response;
    }

    @Override
    protected void addRequestProperties() throws TaskException {
        try {
            requestProps.put("Authorization", "Bearer " + usherSessionHelper.getUsherToken());
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }
    }

    @Override
    protected void handleResponse(String input) throws TaskException {
        this.response = input;
    }

    @Override
    protected void handleResponse(InputStream inputStream, String contentType, Map<String, List<String>> headerFields) throws TaskException {
    }
}
