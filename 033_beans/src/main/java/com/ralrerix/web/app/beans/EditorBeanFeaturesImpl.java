/*
 * Answers feature queries for an app component. The "editor-open" feature is decided by whether
 * the wrapped component reports itself open, and every other feature name is passed to the
 * superclass. Any exception raised while resolving is logged as a warning, and the method then
 * returns its default of true.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;

class EditorBeanFeaturesImpl extends AbstractAppWebFeatures
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.EditorBeanFeaturesImpl";
    /**
     * The same component that is handed to the superclass, kept here so resolveFeature can ask it
     * isOpen directly.
     */
    AppComponent eb = null;

    EditorBeanFeaturesImpl( AppComponent component )
        throws MSTRUncheckedException
    {
        super( component );
        this.eb = component;
    }

    /**
     * resolve the specified feature
     *
     * @param feature
     * @return boolean
     */
    protected boolean resolveFeature( String feature )
    {
        if ( Log.logger.isLoggable(Level.FINE) )
        {
            Log.logger.entering( CLASS_NAME, "resolveFeature", feature );
        }

        // default
        boolean result = true;

        // Any exception from isOpen or from the superclass is caught below before result is
        // reassigned, so a failed check reports true rather than propagating.
        try
        {
            if ( feature.equals( "editor-open" ) )
            {
                result = eb.isOpen();
            }
            else
            {
                // all other tests should be done in the superclass
                result = super.resolveFeature( feature );
            }
        }
        catch( Exception ex )
        {
            Log.logger.logp( Level.WARNING, CLASS_NAME, "resolveFeature", "Unable to validate feature "
                + "\"" + feature + "\" " + "(" + ex.getLocalizedMessage() + ")" );
        }

        if ( Log.logger.isLoggable(Level.FINE) )
        {
            Log.logger.exiting( CLASS_NAME, "resolveFeature", String.valueOf(result) );
        }
        return result;
    }
}
