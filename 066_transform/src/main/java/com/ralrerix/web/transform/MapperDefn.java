package com.ralrerix.web.transform;

public interface MapperDefn {

    public String getName();

    public void setName(String name) throws IllegalArgumentException;

    public String getImplClassName();

    public void setImplClassName(String implClassName);

    public String getDescription();

    public void setDescription(String description);

    /**
     * Returns one shared mapper per definition. If the class cannot be found the failure is only
     * logged and null is returned, and every later call retries the lookup.
     */
    public StyleMapper getStyleMapperInstance();
}
