/*
 * Describes one named task parameter: whether it is required or hidden, its default, type and
 * validator. It reads the parameter's value from the request keys as text, numbers, a boolean, an
 * array or an enumeration.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.platform.PostedFile;

import java.util.Enumeration;

/**
 * <p>
 * Represent the metadata to describe the parameters for a task. Each parameter must have a name and a description.
 */
public interface TaskParameterMetadata
{

    public String getName();

    public boolean isRequired();

    public boolean isHidden();

    public String getDescription();

    public String getDefaultValue();

    public String getValue(RequestKeys rk);

    /**
     * The numeric and boolean readers may reject a value with TaskRequestMalformedException.
     */
    public int getIntValue(RequestKeys rk) throws TaskRequestMalformedException;

    public long getLongValue(RequestKeys rk) throws TaskRequestMalformedException;

    public boolean getBooleanValue(RequestKeys rk) throws TaskRequestMalformedException;

    public String[] getArrayValue(RequestKeys rk, String delimiter);

    public String[] getArrayValue(RequestKeys rk);

    public Object getDefaultValueObject();

    public Enumeration getValueObject(RequestKeys rk);

    /**
     * Unlike the other readers, this takes the request context rather than the request keys.
     */
    public PostedFile getPostedFile(TaskRequestContext ctx);
    
    public String getType();
    
    public String getValidator();
}
