/*
 * Declares a database login object with login name and password accessors, plus an extr value with
 * a sanitized read-out form.
 */
package com.ralrerix.web.objects;

public interface WebDBLogin extends WebObjectInfo
{

    public abstract String getLogin();

    @Deprecated
    public abstract String getPassword();

    public abstract void setLogin(String s);

    public abstract void setExtr(String s);
    
    public abstract String getSanitizedExtr();
    
    public abstract String getExtr();

    public abstract void setPassword(String s);
}
