package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.EnumWebPreferences;

/**
 * Preferences transform that renders the output of each child bean of the preferences bean.
 * 
 * 
 * @undocumented
 */
public class PreferencesNCTransform extends AbstractPreferencesTransform implements EnumWebPreferences {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PreferencesNCTransform";


    /**
     * our implementation of transformBody
     * 
     * @param pMarkupOutput The place to render the body
     */
    @Override
    public void transformBody(MarkupOutput pMarkupOutput) {
        Object[] params = new Object[]{pMarkupOutput};
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "transformBody", params);

        // Child output is appended in child index order; with no children the body is empty.
        for (int i = 0; i < _bean.getChildCount(); i++) {
            pMarkupOutput.append(_bean.getChild(i).generateOutput());
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "transformBody");
    }

    /**
     * Does nothing; the body is rendered from the child beans.
     * @param pReferenceName
     * @param pOutput
     * @deprecated
     */
    @Override
    @Deprecated
    public void renderPreference(String pReferenceName, MarkupOutput pOutput) {

    }
}
