package com.ralrerix.web.transform;

public interface FormalParameter {

    /**
     * Validation only; the remapped or parsed result is discarded and nothing is stored.
     */
    public void checkValue(Object value) throws IllegalArgumentException;

    public Object getDefaultValue();

    public String getDescription();

    public String getName();

    public int getType();

    public Object getValue();

    /**
     * With acceptDefault false, the caller can tell "never set" (null) apart from "set to the
     * default".
     */
    public Object getValue(boolean acceptDefault);

    public boolean isRequired();

    public String paramTypeToString(int type);

    /**
     * Strings may be converted, so the stored default can be an Integer, Float or Boolean even
     * when a String was passed.
     */
    public void setDefaultValue(Object value) throws IllegalArgumentException;

    public void setDescription(String description);

    public void setValue(Object value) throws IllegalArgumentException;

    public void setRequired(boolean required);

    public FormalParameterAnnotation getAnnotation();

    /**
     * Null is ignored, keeping the current annotation.
     */
    public void setAnnotation(FormalParameterAnnotation annotation);

    /**
     * The key combines name and type, so two parameters with the same name but different types get
     * different keys.
     */
    public String getStringKey();
}
