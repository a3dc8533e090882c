package com.ralrerix.web.beans;

import com.ralrerix.web.transform.KeyAlreadyExistsException;
import com.ralrerix.web.transform.Transform;

/**
 * Declares a keyed use of a Transform: the instance carries a key, a default flag and named formal
 * parameter values, and setting the key or a parameter may reject the argument.
 */
public interface TransformInstance {

    public boolean isDefault();

    public void setDefault( boolean isDefault );

    public String getKey();

    public void setKey( String key ) throws KeyAlreadyExistsException, IllegalArgumentException;

    public Transform getTransform();

    public void setFormalParameter(String aParamName, String aParamValue) throws IllegalArgumentException;
}
