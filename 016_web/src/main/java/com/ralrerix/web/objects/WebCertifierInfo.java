package com.ralrerix.web.objects;

/**
 * The user who certified an object.
 */
public interface WebCertifierInfo {

    public String getId();

    public String getUsername();

    public String getFullName();
}
