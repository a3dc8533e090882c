/*
 * Declares paired getters and setters for an operator's DSS and web function codes, function type,
 * ascending flag and display name.
 */
package com.ralrerix.web.app.beans;

public interface GUIOperator {
    int getDSSFunction();
    void setDSSFunction(int dssFunction);
    int getWebFunction();
    void setWebFunction(int webFunction);
    int getFunctionType();
    void setFunctionType(int functionType);
    boolean isAscending();
    void setAscending(boolean ascending);
    String getDisplayName();
    void setDisplayName(String display);
}
