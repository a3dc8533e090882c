package com.ralrerix.web.app;

/**
 * The external security used when the application configures none: it takes every default of
 * AbstractExternalSecurity, so the application handles login and authorization itself.
 */
public class DefaultExternalSecurity extends AbstractExternalSecurity {

    public DefaultExternalSecurity() {
    }
}
