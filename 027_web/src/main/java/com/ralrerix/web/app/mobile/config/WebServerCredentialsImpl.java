package com.ralrerix.web.app.mobile.config;

/**
 * Credentials for a web server (the "wsc" and "wsdc" elements): authentication mode, login, password and whether they overwrite
 * the credentials kept on the device (see {@link CredentialsImpl}). The authentication mode
 * defaults to 1.
 */
class WebServerCredentialsImpl extends CredentialsImpl {
    private static final int DEFAULT_AUTH_MODE = 1;

    WebServerCredentialsImpl() {
        super();
    }

    private WebServerCredentialsImpl(WebServerCredentialsImpl source) {
        super(source);
    }

    WebServerCredentialsImpl getCopy() {
        return new WebServerCredentialsImpl(this);
    }

    @Override
    int getDefaultAuthMode() {
        return DEFAULT_AUTH_MODE;
    }
}
