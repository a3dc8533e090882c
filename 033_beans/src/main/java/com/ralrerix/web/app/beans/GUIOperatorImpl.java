package com.ralrerix.web.app.beans;

/**
 * Holds only the web function, its type, a descriptor and a display name; the DSS function and
 * sort direction are not stored.
 */
class GUIOperatorImpl implements GUIOperator {
    private int _func;
    private int _funcType;
    private String _descriptor;
    private String _disp;
    
    GUIOperatorImpl(int function, int functionType, String desc) {
        _func = function;
        _funcType = functionType;
        _descriptor = desc;
        // Starts as an empty string rather than null until a display name is set.
        _disp = "";
        
    }
    
    /**
     * @see com.ralrerix.web.app.beans.GUIOperator#getDisplayName()
     */
    public String getDisplayName () {
        return _disp;
    }
    
    /**
     * @see com.ralrerix.web.app.beans.GUIOperator#setDisplayName(java.lang.String)
     */
    public void setDisplayName (String name) {
        _disp = name;
    }
    
    /**
     * @see com.ralrerix.web.app.beans.GUIOperator#getWebFunction()
     */
    public int getWebFunction () {
        return _func;
    }
    
    /**
     * @see com.ralrerix.web.app.beans.GUIOperator#setWebFunction(int)
     */
    public void setWebFunction (int function) {
        _func = function;
    }
    
    /**
     * @see com.ralrerix.web.app.beans.GUIOperator#getFunctionType()
     */
    public int getFunctionType () {
        return _funcType;
    }
    
    /**
     * @see com.ralrerix.web.app.beans.GUIOperator#setFunctionType(int)
     */
    public void setFunctionType (int funcType) {
        _funcType = funcType;
    }
    
    // note: this method does nothing in this class
    public int getDSSFunction() {
        // Always 0; setDSSFunction drops its argument.
        return 0;
    }
    
    // note: this method does nothing in this class
    public void setDSSFunction(int dssFunction) {
    }
    
    public String getDescriptor() {
        return _descriptor;
    }
    
    public void setDescriptor(String descriptor) {
        _descriptor = descriptor;
    }
    
    // note: this method does nothing in this class
    public boolean isAscending() {
        // Always false; setAscending drops its argument.
        return false;
    }
    
    // note: this method does nothing in this class
    public void setAscending(boolean ascending) {
    }
    
}
