package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

/**
 * This class represents the <strong>mstr:dynTable</strong> JSP tag. This JSP tag outputs a table
 * with dynamic rows and columns. The DynTableTagHelper handles content of this method.
 * 
 * @sources DynTableTag.java
 * @classes DynTableTag
 */
public class DynTableTag extends AbstractBodyTag
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.DynTableTag";
    private static final long serialVersionUID = -27596434004236109L;
    
    /**
     * Transient, so the helper is recreated lazily in getHelper after deserialization.
     */
    transient DynTableTagHelper _helper = new DynTableTagHelper();

    public DynTableTag()
    {
        super();
    }

    @Override
    public AbstractBodyTagHelper getHelper()
    {
        final String METHOD_NAME = "getHelper";
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", _helper);
        }
        
        // Covers a null helper after deserialization, since the field is transient.
        if (_helper == null) {
            _helper = new DynTableTagHelper();
        }
        return _helper;
    }

    public void setCols(final int cols) {
        final String METHOD_NAME = "setCols";
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{String.valueOf(cols)});
        }
        
        // Uses the field directly, so this assumes the initializer has run. It does not go through
        // getHelper.
        _helper.setCols(cols);
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }
}
