/*
 * Keyed list of parameter definitions for a task, read from a basicInfo node with a desc
 * attribute. Parameters can be looked up by position or by name, and can be created on demand.
 * Entries can be added directly or through overloads that build a TaskParameterMetadataImpl from
 * their arguments. Two checks run the required parameters against RequestKeys: one gives a yes/no
 * answer and the other lists the missing names.
 */
package com.ralrerix.web.tasks.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;
import com.ralrerix.utils.config.ConfigurationElement;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.tasks.TaskMetadata;
import com.ralrerix.web.tasks.TaskParameterMetadata;

/**
 * Wrapper for a list of parameter metadata definitions, with convenience methods.
 */
public class TaskMetadataImpl extends AbstractConfigurationElementList implements TaskMetadata {

    public static final String NODE_BASIC_INFO = "basicInfo";
    private static final String ATT_DESC = "desc";

    public TaskMetadataImpl() {
        super();
        setNodeName(NODE_BASIC_INFO);
        // Each parameter child node is parsed into a TaskParameterMetadataImpl.
        registerElementInList("parameter", TaskParameterMetadataImpl.class);
    }

    public TaskMetadataImpl(String description) {
        this();
        setDescription(description);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.tasks.TaskMetadata#getDescription()
     */
    public String getDescription() {
        return getStrAttribute(ATT_DESC);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.tasks.TaskMetadata#getParameterCount()
     */
    public int getParameterCount() {
        return size();
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.tasks.TaskMetadata#getParameterMetadata(int)
     */
    public TaskParameterMetadata getParameterMetadata(int index) {
    	// Positional access in list order, as allRequiredParametersPresent and
    	// getMissingParameters use it.
    	return (TaskParameterMetadata) get(index);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.tasks.TaskMetadata#hasParameterMetadata(java.lang.String)
     */
    public boolean hasParameterMetadata(String name) {
        return get(name) != null;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.tasks.TaskMetadata#getParameterMetadata(java.lang.String)
     */
    public TaskParameterMetadata getParameterMetadata(String name) {

        // Unlike the two-argument form, an unknown name throws IllegalArgumentException instead of
        // returning null.
        ConfigurationElement param = (ConfigurationElement) get(name);
        if (param != null) {
            return (TaskParameterMetadata) param;
        } else {
            throw new IllegalArgumentException("The parameter '" + name + "' is not defined for this Task.");
        }
    }

    public void setDescription(String description) {
        setStrAttribute(ATT_DESC, description);
    }

    /**
     * Looks the name up through getElement. When nothing is found and create is true, it builds a
     * definition with only its name set, adds it and returns it; with create false it returns
     * null.
     */
    public TaskParameterMetadata getParameterMetadata(String name, boolean create) {
        ConfigurationElement paramMetaData = getElement(name);
        if (paramMetaData == null) {
            if (create) {
                TaskParameterMetadataImpl newParamMetaData = new TaskParameterMetadataImpl(name);
                addParameterMetadata(newParamMetaData);
                return newParamMetaData;
            }
            return null;
        }
        return (TaskParameterMetadata) paramMetaData;
    }

    /**
     * Leaves type and validator as null.
     */
    public TaskParameterMetadataImpl addParameterMetadata(String name, String description, boolean required, Object defaultValue) {
        return addParameterMetadata(name, description, required, defaultValue, null, null);
    }

    /**
     * Builds the definition field by field and adds it under its name.
     */
    public TaskParameterMetadataImpl addParameterMetadata(String name, String description, boolean required, Object defaultValue, String type, String validator) {
        TaskParameterMetadataImpl paramMetaData = new TaskParameterMetadataImpl(name);
        paramMetaData.setDescription(description);
        paramMetaData.setRequired(required);
        paramMetaData.setDefaultValue(defaultValue);
        paramMetaData.setType(type);
        paramMetaData.setValidator(validator);
        addParameterMetadata(paramMetaData);
        return paramMetaData;
    }

    /**
     * @deprecated use addParameterMetadata(String, String, boolean, Object) instead
     */
    @Deprecated
    public TaskParameterMetadataImpl addParameterMetadata(String name, String description, boolean required, String defaultValue) {
        // The cast to Object selects the Object overload. Without it, this call would resolve to
        // this same method and recurse without end.
        return addParameterMetadata(name, description, required, (Object) defaultValue);
    }

    public void addParameterMetadata(TaskParameterMetadataImpl paramMetaData) {
        // Keyed by the parameter's name, so the name must be set before the call.
        put(paramMetaData.getName(), paramMetaData);
    }

    /**
     * Stops at the first required parameter whose value count in keys is zero or less. Optional
     * parameters are never checked.
     */
    public boolean allRequiredParametersPresent(RequestKeys keys) {
        TaskParameterMetadata param;

        for (int i = 0; i < size(); i++) {
            param = (TaskParameterMetadata) get(i);
            if (param.isRequired()) {
                if (keys.getValueCount(param.getName()) <= 0) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Treats a required parameter as missing when keys has no value object for it, and joins the
     * missing names with ", ". For example, if required a, b and c exist and only b is present,
     * the result is "a, c". Nothing missing gives "".
     */
    public String getMissingParameters(RequestKeys keys) {
        StringBuffer missingParams = null;
        TaskParameterMetadata param;
        String paramName;

        for (int i = 0; i < size(); i++) {
            param = (TaskParameterMetadata) get(i);
            if (param.isRequired()) {
                paramName = param.getName();
                if (keys.getValueObject(paramName) == null) {
                    if (missingParams == null) {
                        missingParams = new StringBuffer();
                    } else {
                        missingParams.append(", ");
                    }
                    missingParams.append(paramName);
                }
            }
        }

        return missingParams == null ? "" : missingParams.toString();
    }
}
