/*
 * Renders one cell of a dynamic table, opening a row before the first cell of each row and closing
 * it after the last, so that cells placed one after another wrap into rows of a fixed width. The
 * row position lives in the parent table helper, not here. getContentHead reads the parent's
 * column count and current column, advances the column and stores it back. getContentTail then
 * reads the updated value to decide whether the row ends, so setParentHelper must be called before
 * either method, and head must run before tail for each cell. Visibility can be tied to up to two
 * feature names checked against the page.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;

/**
 * @sources DynTableCellTagHelper.java
 * @classes DynTableCellTagHelper
 */
public class DynTableCellTagHelper extends AbstractBodyTagHelper
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.DynTableCellTagHelper";

    private String _feature = null;

    private String _enableFeature = null;

    private String _valign = null;

    /**
     * Holds the shared column counter; cleanState does not clear this field, so it stays until
     * setParentHelper replaces it.
     */
    private DynTableTagHelper _parentHelper;

    // Clean tag state if pooled
    @Override
    public void cleanState()
    {
        final String METHOD_NAME = "cleanState";
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        super.cleanState();

        _feature = null;

        _enableFeature = null;

        _valign = null;

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public void setParentHelper(DynTableTagHelper th)
    {
        final String METHOD_NAME = "setParentHelper";
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", th);
        }
        _parentHelper = th;
    }

    @Override
    public boolean isTagVisible()
    {
        final String METHOD_NAME = "isTagVisible";

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        
        // Defaults to visible: with no page, or with both feature names null or empty, the cell is
        // shown.
        boolean vis = true;
        if (_mstrPage == null)
            return vis;

        if ( _feature != null && _feature.length() > 0)
        {
            // Each non-empty name must be available on the page, so when both are set the cell
            // shows only if both features are available.
            vis = vis && _mstrPage.isFeatureAvailable(_feature);
        }

        if ( _enableFeature != null && _enableFeature.length() > 0)
	    {
            vis = vis && _mstrPage.isFeatureAvailable(_enableFeature);
        }

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(vis));
        }
	    
        return vis;
    }

    /**
     * return false always, as this helper doesn't handle repetition.
     */
    @Override
    public boolean shallRepeatTag()
    {
        final String METHOD_NAME = "shallRepeatTag";

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", String.valueOf(false));
        }

        return false;
    }

    @Override
    public com.ralrerix.web.beans.MarkupOutput getContentHead() throws java.io.IOException
    {
        final String METHOD_NAME = "getContentHead";

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        
        final MarkupOutput html = WebBeanFactory.getInstance().newMarkupOutput();

        // Example with cols 3: the counter runs 1, 2, 3 over the first three cells; the fourth
        // cell finds current equal to 3, restarts at 0, and the increment makes it 1, which opens
        // a new row.
        int cols    = _parentHelper.getCols();
        int current = _parentHelper.getCurrentColumn();

        if (cols == current) {
            current = 0;
        }

        current++;

        // Only the first cell of each row writes the opening row tag; the matching close comes
        // from getContentTail when the column reaches cols, or from the table tail for a short
        // last row.
        if (current == 1) {
            html.append("<tr>");
        }
        html.append("<td class=\"mstrDynamicTableCell\"");
        // The valign attribute is written only when non-empty, and its value goes through
        // appendHtml while the fixed markup uses append.
        if ( _valign != null && _valign.length() > 0 ) {
            html.append(" valign=\"");
            html.appendHtml(String.valueOf(_valign));
            html.append("\"");
        }
        html.append(">");

        // Storing the advanced column lets getContentTail of this cell and getContentHead of the
        // next cell see the position.
        _parentHelper.setCurrentColumn(current);
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, html.toString());
        }
        
        return html;
    }

    @Override
    public com.ralrerix.web.beans.MarkupOutput getContentTail() throws java.io.IOException
    {
        final String METHOD_NAME = "getContentTail";

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }

        int cols    = _parentHelper.getCols();
        // Reads the column as advanced by this cell's getContentHead; when it equals cols the row
        // is full and is closed here, and the next cell's head resets the counter.
        int current = _parentHelper.getCurrentColumn();

        final MarkupOutput html = WebBeanFactory.getInstance().newMarkupOutput();
        html.append("</td>");
        if( cols == current)
        {
            html.append("</tr>");
        }
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, html.toString());
        }
        
        return html;
    }

    @Deprecated
    public void setFeature(final String feature) {
        final String METHOD_NAME = "setFeature";
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", feature);
        }
        
        _feature = feature;
    }
    
    @Deprecated 
    public void setEnableFeature(final String enableFeature)
    {
        final String METHOD_NAME = "setEnableFeature";
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", enableFeature);
        }
        
        _enableFeature = enableFeature;
    }
    
    public void setValign(final String valign)
    {
        final String METHOD_NAME = "setValign";
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", valign);
        }
        
        _valign = valign;
    }

}
