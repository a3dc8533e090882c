package com.ralrerix.web.app;

import com.ralrerix.web.objects.WebProjectInstance;

import java.util.Locale;

/**
 * One entry of the list of projects the user can open: the project on a server (or, when the
 * user could not log in, only the server with the error that stopped the login), the user and the
 * locale of the project's metadata.
 */
public class ProjectInformation {

    private final WebProjectInstance projectDetails;

    private final String serverName;

    private final String serverAlias;

    private final int portNumber;

    private final int errorCode;

    private final String user;

    private final Locale locale;

    /**
     * @param projectDetails The project, null for a server the user could not log in to.
     * @param serverName The server the project is on.
     * @param serverAlias The name the server is shown with (the nodes hosting the project).
     * @param portNumber The port of the server.
     * @param errorCode The error of the login, 0 when there was none.
     * @param user The login of the user, null when it is not needed.
     * @param locale The locale of the project's metadata.
     */
    public ProjectInformation(WebProjectInstance projectDetails, String serverName, String serverAlias, int portNumber,
            int errorCode, String user, Locale locale) {
        this.projectDetails = projectDetails;
        this.serverName = serverName;
        this.serverAlias = serverAlias;
        this.portNumber = portNumber;
        this.errorCode = errorCode;
        this.user = user;
        this.locale = locale;
    }

    public WebProjectInstance getProjectDetails() {
        return projectDetails;
    }

    /**
     * Returns the name of the project, null for a server entry without a project.
     */
    public String getProjectName() {
        return projectDetails == null ? null : projectDetails.getProjectName();
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerAlias() {
        return serverAlias;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getUser() {
        return user;
    }

    public Locale getLocale() {
        return locale;
    }
}
