/*
 * Fetches the organization's badge configuration from the identity server. The constructor builds
 * the path from the org id, addRequestProperties adds the organization token as a bearer
 * Authorization header, and the text reply passed to handleResponse(String) is stored for
 * getResult.
 */
package com.ralrerix.web.app.utils.usher;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.UsherSessionHelper;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Reads the badge configuration of the organization through "org/{orgid}/badgeconfig", with the
 * organization token. The reply is kept as JSON text.
 */
public class UsherGetBadgeInfoRequest extends NetworkRequest implements EnumUsherRequest {

    private final UsherSessionHelper usherSessionHelper;
    private String result;

    public UsherGetBadgeInfoRequest(RequestKeys keys, UsherSessionHelper usherSessionHelper) throws WebObjectsException {
        // The base URL and org id are read as arguments of the super call, so a failed lookup
        // leaves the constructor as a WebObjectsException.
        super(usherSessionHelper.getUsherBaseURL(), "org/" + usherSessionHelper.getOrgId() + "/badgeconfig", HANDLE_STRING, false);
        this.usherSessionHelper = usherSessionHelper;
    }

    public String getResult() {
        return result;
    }

    @Override
    protected void addRequestProperties() throws TaskException {
        try {
            // Wrapped because this override may throw only TaskException.
            requestProps.put("Authorization", "Bearer " + usherSessionHelper.getUsherToken());
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }
    }

    @Override
    protected void handleResponse(String input) throws TaskException {
        this.result = input;
    }

    @Override
    protected void handleResponse(InputStream inputStream, String contentType, Map<String, List<String>> headerFields) throws TaskException {
    }
}
