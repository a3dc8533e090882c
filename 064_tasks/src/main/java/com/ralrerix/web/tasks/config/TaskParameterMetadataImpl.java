/*
 * Describes one task parameter: its name, description, required and hidden flags, default value,
 * type and validator. It also resolves the parameter's value from RequestKeys, using the default
 * as a fallback. The string getters all go through getValue, and the int, long, boolean and array
 * forms add parsing on top of it. When a default is used for a non-hidden parameter, it is written
 * back into the keys so later reads find it there.
 */
package com.ralrerix.web.tasks.config;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.platform.PostedFile;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Default implementation for the Task parameter metadata.
 */
public class TaskParameterMetadataImpl extends AbstractConfigurationElement implements TaskParameterMetadata {

    public static final String NODE_PARAMETER = "parameter";
    private static final String ATT_NAME = "name";
    private static final String ATT_DESC = "desc";
    private static final String ATT_REQUIRED = "required";
    private static final String ATT_DEFVALUE = "defvalue";
    private static final String ATT_TYPE = "type";
    private static final String ATT_VALIDATOR = "validator";
    private static final String ATT_HIDDEN = "hidden";

    public TaskParameterMetadataImpl() {
        super();
        setNodeName(NODE_PARAMETER);
    }

    public TaskParameterMetadataImpl(String name) {
        this();
        setName(name);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralrerix.web.tasks.TaskParameterMetadata#getName()
     */
    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralrerix.web.tasks.TaskParameterMetadata#isRequired()
     */
    public boolean isRequired() {
        return getBoolAttribute(ATT_REQUIRED);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralrerix.web.tasks.TaskParameterMetadata#getDescription()
     */
    public String getDescription() {
        return getStrAttribute(ATT_DESC);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralrerix.web.tasks.TaskParameterMetadata#isHidden()
     */
    public boolean isHidden() {
        return getBoolAttribute(ATT_HIDDEN);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralrerix.web.tasks.TaskParameterMetadata#getDefaultValue()
     */
    public String getDefaultValue() {
        // Reads the default as a string; getDefaultValueObject returns the same attribute as a raw
        // object.
        return getStrAttribute(ATT_DEFVALUE);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralrerix.web.tasks.TaskParameterMetadata#getDefaultValueObject()
     */
    public Object getDefaultValueObject() {
        return getAttribute(ATT_DEFVALUE);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralrerix.web.tasks.TaskParameterMetadata#getValue(com.ralrerix.web.beans.RequestKeys)
     */
    public String getValue(RequestKeys keys) {
        // Hidden parameters always give the default, ignoring the request, and never write to
        // keys. A non-hidden parameter returns the request value when there is one. Otherwise a
        // non-null default is added to keys and returned. Null keys simply yield the default. For
        // example, with a non-hidden default "10" and no request value, keys gains "10" and "10"
        // is returned.
        String defaultValue = getDefaultValue();
        String paramName = getName();
        String obtainedValue = null;
        if (keys != null) {
            obtainedValue = keys.getValue(paramName);
        }

        if (!isHidden() && (obtainedValue != null)) {
            return obtainedValue;
        } else if ((defaultValue != null) && !isHidden() && (keys != null)) {
            keys.add(paramName, (String) defaultValue);
        }

        return defaultValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralrerix.web.tasks.TaskParameterMetadata#getValueObject(com.ralrerix.web.beans.RequestKeys)
     */
    public Enumeration getValueObject(RequestKeys keys) {
        String paramName = getName();
        // Unlike getValue, this needs keys to be non-null and does not look at the hidden flag.
        Enumeration value = keys.getValueObject(paramName);
        if (value != null) {
            return value;
        }

        Object defaultValue = getDefaultValueObject();
        if (defaultValue != null) {
            // After the default is stored as an object, the recursive call reads it back, so the
            // returned enumeration comes from keys.
            keys.addObject(paramName, defaultValue);
            return getValueObject(keys);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralrerix.web.tasks.TaskParameterMetadata#getBooleanValue(com.ralrerix.web.beans.RequestKeys)
     */
    public boolean getBooleanValue(RequestKeys keys) throws TaskRequestMalformedException {
        // A null value throws. Otherwise Boolean.valueOf gives true only for "true", ignoring
        // case; "yes" or "1" give false.
        String value = getValue(keys);
        if (value == null) {
            throw new TaskRequestMalformedException("The value specified for the parameter '" + getName() + "' is null.");
        }
        return Boolean.valueOf(value).booleanValue();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralrerix.web.tasks.TaskParameterMetadata#getIntValue(com.ralrerix.web.beans.RequestKeys)
     */
    public int getIntValue(RequestKeys keys) throws TaskRequestMalformedException {
        String value = getValue(keys);
        try {
            // Integer.parseInt throws NumberFormatException on null as well as on text like "12a".
            // Both cases therefore become TaskRequestMalformedException.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new TaskRequestMalformedException("The value specified for the parameter '" + getName() + "' is not an integer: " + value);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralrerix.web.tasks.TaskParameterMetadata#getLongValue(com.ralrerix.web.beans.RequestKeys)
     */
    public long getLongValue(RequestKeys keys) throws TaskRequestMalformedException {
        String value = getValue(keys);
        try {
            // Same handling as getIntValue, but with the long range.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new TaskRequestMalformedException("The value specified for the parameter '" + getName() + "' is not a long: " + value);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralrerix.web.tasks.TaskParameterMetadata#getArrayValue(com.ralrerix.web.beans.RequestKeys, java.lang.String)
     */
    public String[] getArrayValue(RequestKeys keys, String separators) {
        // Every character in separators is a delimiter, and empty tokens are skipped: "a,,b" with
        // "," gives ["a", "b"]. countTokens sizes the array before the loop fills it. A null or
        // empty value gives an empty array, never null.
        String value = getValue(keys);
        String[] result;
        int i;

        if ((value != null) && !value.equals("")) {
            StringTokenizer st = new StringTokenizer(value, separators);

            result = new String[st.countTokens()];

            for (i = 0; st.hasMoreTokens(); i++) {
                result[i] = st.nextToken();
            }

            return result;
        }

        return new String[0];
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralrerix.web.tasks.TaskParameterMetadata#getArrayValue(com.ralrerix.web.beans.RequestKeys)
     */
    public String[] getArrayValue(RequestKeys keys) {
        return getArrayValue(keys, ",");
    }

    public String getType() {
    	return getStrAttribute(ATT_TYPE);
    }

    /**
     * Like the task and factory classes, the validator class is added to ReflectionHelper's
     * allowed names whenever it is read.
     */
    public String getValidator() {
    	String vClass = getStrAttribute(ATT_VALIDATOR);
    	ReflectionHelper.addAllowedClassName(vClass);
    	return vClass;
    }

    public void setName(String name) {
        setStrAttribute(ATT_NAME, name);
    }

    public void setDescription(String description) {
        setStrAttribute(ATT_DESC, description);
    }

    public void setRequired(boolean required) {
        setBoolAttribute(ATT_REQUIRED, required);
    }

    public void setHidden(boolean hidden) {
        setBoolAttribute(ATT_HIDDEN, hidden);
    }

    @Deprecated
    public void setDefaultValue(String defValue) {
        setStrAttribute(ATT_DEFVALUE, defValue);
    }

    /**
     * Strings go through setStrAttribute. Other objects are stored as they are, and
     * getDefaultValueObject hands them back to getValueObject.
     */
    public void setDefaultValue(Object defValue) {
        if (defValue instanceof String) {
            setStrAttribute(ATT_DEFVALUE, (String) defValue);
        } else {
            setAttribute(ATT_DEFVALUE, defValue);
        }
    }

    /**
     * Lets TaskMetadataImpl find this definition by name.
     */
    protected String getKeyAttribute() {
        return ATT_NAME;
    }

    /**
     * Fetches the uploaded file whose field name matches this parameter's name from the context's
     * container services.
     */
    public PostedFile getPostedFile(TaskRequestContext context) {
        return context.getContainerServices().getPostedFile(getName());
    }

    public void setType(String type) {
    	setStrAttribute(ATT_TYPE, type);
    }

    public void setValidator(String validator) {
    	setStrAttribute(ATT_VALIDATOR, validator);
    }
}
