/*
 * Answers feature queries from a fixed table of feature names, each mapped to a set true or false.
 * Names outside the table are passed to the web component, and answer true when there is none.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.web.beans.AbstractWebFeatures;
import com.ralrerix.web.beans.EnumWebFeatures;
import com.ralrerix.web.beans.WebComponent;

/**
 * Fixed feature settings for the default view; features not listed here
 * are resolved by the web component.
 */
public class DefaultViewBeanFeaturesImpl extends AbstractWebFeatures implements 
                                                  EnumWebFeatures
{
    /**
     * The component goes to the base class, which exposes it as _wc for the fallback below.
     */
    public DefaultViewBeanFeaturesImpl( WebComponent wc ) throws MSTRUncheckedException
    {
        super( wc );
    }

    /**
     * Names are compared in order with exact, case-sensitive equals, so a null name throws at the
     * first comparison; e.g. "graph-mode" gives false, "grid-mode" gives true, and an unlisted
     * name gives the component's answer.
     */
    public boolean resolveFeature( final String sFeature )
    {
        // Default kept when no listed name matches and there is no component.
        boolean enable = true;
       
        // Of the listed names only grid mode, merged column headers, autofit to content and the
        // embedded template node are enabled; every other listed name is off.
        if (sFeature.equals("drill-metrics") ) {
            enable = false;
        }
        else if (sFeature.equals("grid-mode") ) 
        {
            enable = true;
        }
        else if( sFeature
                .equals( "graph-mode" ) )
        {
                enable = false;
        }
                
        else if( sFeature.equals(
        "grid-graph-mode" ) )

        {
            enable = false;
        }
        else if (sFeature.equals("check-merge-col-header"))
        {
            enable = true;
        }
        else if (sFeature.equals("check-outline-mode"))
        {
            enable = false;
        }
        else if (sFeature.equals("report-fixed-row-height"))
        {
            enable = false;
        }
        else if (sFeature.equals("report-fixed-column-width"))
        {
            enable = false;
        }
        else if (sFeature.equals("check-autofit-window"))
        {
            enable = false;
        }
        else if (sFeature.equals("check-autofit-content"))
        {
            enable = true;
        }
        else if(sFeature.equals( "enable-show-subtotals" ) )

        {
            enable = false;
        }
        else if(sFeature.equals( "check-show-subtotals" ) )

        {
            enable = false;
        }
        else if(sFeature.equals( "lock-grid-headers" ) )

        {
            enable = false;
        }
        else if(sFeature.equals( "enable-lock-grid-headers" ) )

        {
            enable = false;
        }
        else if(sFeature.equals( "check-lock-row-headers" ) )

        {
            enable = false;
        }
        else if(sFeature.equals( "check-lock-column-headers" ) )

        {
            enable = false;
        }
        else if(sFeature.equals( "check-lock-row-column-headers" ) )

        {
            enable = false;
        }
        else if(sFeature.equals( "insert-transformation-metrics" ) )
        {
            enable = false;
        }
        else if(sFeature.equals( "check-merge-row-header" ) )
        {
            enable = false;
        }
        else if(sFeature.equals( "embedded-template-node" ) )
        {
            enable = true;  
        }
        else if( _wc != null )
        {
            // Only names missing from the table reach the component.
            enable = _wc.isFeatureAvailable( sFeature );
        }
        
        return enable;
    }
}
