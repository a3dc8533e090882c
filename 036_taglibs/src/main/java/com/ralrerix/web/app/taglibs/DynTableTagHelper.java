/*
 * Renders the outer table of a dynamic table and owns the state its cells share: the column count,
 * the current column, and a percentage width derived from the count. Cell helpers read and advance
 * the current column through getCurrentColumn and setCurrentColumn while the body renders.
 * getContentTail runs after them and uses that value to tell whether the last row was left open
 * and must be closed. setPageComponent also builds an image path from the page's image resources
 * folder, returned by getBlankImg. The table is always visible and never repeats.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;

/**
 * @sources DynTableTagHelper.java
 * @classes DynTableTagHelper
 */
public class DynTableTagHelper extends AbstractBodyTagHelper
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.DynTableTagHelper";

    /**
     * Number of cells per row; defaults to 1, so each cell forms its own row until setCols is
     * called.
     */
    private int _cols = 1;

    /**
     * 0 means no cell has been rendered yet; afterwards it holds the 1-based column of the last
     * rendered cell, from 1 to cols.
     */
    private int _currentColumn = 0;

    /**
     * Whole-number percentage per column, kept in step with _cols only by setCols; 100 matches the
     * default of one column.
     */
    private int _dist = 100;

    private String _blankImg;

    // Clean tag state if pooled
    @Override
    public void cleanState()
    {
        final String METHOD_NAME = "cleanState";

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        
        super.cleanState();

        // Resets to the same values as the field initializers, so a reused helper starts a new
        // table at column 0 with one column.
        _cols = 1;

        _currentColumn = 0;

        _dist = 100;

        _blankImg = null;

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    @Override
    public void setPageComponent(PageComponent c)
    {
        final String METHOD_NAME = "setPageComponent";
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, c);
        }

        super.setPageComponent(c);

        final String img = "1ptrans.gif";

        String imgFolder = "";

        AppContext context = null;
        // With no page or no application context the folder stays empty and the path is the bare
        // file name; otherwise the file name is appended directly to the folder string, so any
        // separator must already end that string.
        if (_mstrPage != null && (context=_mstrPage.getAppContext())!=null)
        {
            imgFolder = context.getResourcesFolder("Image");            
        }

        _blankImg = imgFolder + img;

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    @Override
    public boolean isTagVisible()
    {
        final String METHOD_NAME = "isTagVisible";
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", String.valueOf(true));
        }
        
        return true;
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
    
        html.append("<table class=\"mstrDynamicTable\">");

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, html);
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

        final MarkupOutput html = WebBeanFactory.getInstance().newMarkupOutput();

        int cols        = getCols();
        int current     = getCurrentColumn();

        // Closes a partial last row: a row is still open when some cells were rendered (current
        // above 0) and the last one did not reach cols. With cols 3, four cells leave current at
        // 1, so the tag is added; six cells leave it at 3, where the cell tail already closed the
        // row; no cells leave it at 0 and no row was opened.
        if (cols != current && current > 0) {
            html.append("</tr>");
        }

        html.append("</table>");

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, html);
        }

        return html;
    }


    public void setCurrentColumn(final int column)
    {
        final String METHOD_NAME = "setCurrentColumn";
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", String.valueOf(column));
        }

        _currentColumn = column;
    }

    public int getCurrentColumn()
    {
        final String METHOD_NAME = "getCurrentColumn";

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", String.valueOf(_currentColumn));
        }
        
        return _currentColumn;
    }

    /**
     * Applies the same rule as the cell helper's visibility check to names passed in: true with no
     * page, otherwise each non-empty name must be an available feature, so both must pass when
     * both are given.
     */
    public boolean isCellEnabled(final String feature, final String enableFeature)
    {
        final String METHOD_NAME = "isCellEnabled";

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{feature, enableFeature});
        }
        
        boolean enabled = true;
        if (_mstrPage == null) 
            return enabled;

        if ( feature != null && feature.length() > 0)
        {
            enabled = enabled && _mstrPage.isFeatureAvailable(feature);
        }

        if ( enableFeature != null && enableFeature.length() > 0)
        {
            enabled = enabled && _mstrPage.isFeatureAvailable(enableFeature);            
        }

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(enabled));
        }
        
        return enabled;
    }

    public int getDist()
    {
        final String METHOD_NAME = "getDist";

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", String.valueOf(_dist));
        }
        
        return _dist;
    }

    public String getBlankImg()
    {
        final String METHOD_NAME = "getBlankImg";

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", _blankImg);
        }
        
        return _blankImg;
    }

    public void setCols(final int cols)
    {
        final String METHOD_NAME = "setCols";

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, String.valueOf(cols));
        }
        
        _cols = cols;

        // Truncated integer percentage: cols 3 gives 33 and cols 7 gives 14, so the columns can
        // add up to less than 100. With cols 0 the double division yields infinity and the cast
        // gives Integer.MAX_VALUE rather than throwing.
        _dist = (int) (100 / (double)_cols);

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public int getCols()
    {
        final String METHOD_NAME = "getCols";
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", String.valueOf(_cols));
        }
        
        return _cols;
    }

}
