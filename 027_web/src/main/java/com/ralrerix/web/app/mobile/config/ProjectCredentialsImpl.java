package com.ralrerix.web.app.mobile.config;

/**
 * Credentials for a project (the "pc" and "pdc" elements): authentication mode, login, password and whether they overwrite
 * the credentials kept on the device (see {@link CredentialsImpl}). The authentication mode
 * defaults to 1.
 */
class ProjectCredentialsImpl extends CredentialsImpl {
    private static final int DEFAULT_AUTH_MODE = 1;

    ProjectCredentialsImpl() {
        super();
    }

    private ProjectCredentialsImpl(ProjectCredentialsImpl source) {
        super(source);
    }

    ProjectCredentialsImpl getCopy() {
        return new ProjectCredentialsImpl(this);
    }

    @Override
    int getDefaultAuthMode() {
        return DEFAULT_AUTH_MODE;
    }
}
