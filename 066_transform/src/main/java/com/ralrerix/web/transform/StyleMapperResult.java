/*
 * Declares the mutable outcome of a style mapper: whether its conditions were met, and the
 * resulting style name.
 */
package com.ralrerix.web.transform;

public interface StyleMapperResult {

    public boolean wereConditionsMet();

    public String getMappedStyleName();

    public void setMappedStyleName(String mappedStyleName);

    public void setWereConditionsMet(boolean conditionsMet);
}
