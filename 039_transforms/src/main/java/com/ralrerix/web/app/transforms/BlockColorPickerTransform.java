/*
 * Renders the color picker editor by delegating to the inherited renderLayout, and logs a SEVERE
 * message when that call returns false; both public methods trace entry and exit at FINER.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;

public class BlockColorPickerTransform extends FloatingEditorBlockTransform
{
    /**
     * Passed as the source class name to every entering, exiting and logp call here.
     */
    private static final String CLASS_NAME =
        "com.ralrerix.web.app.transforms.BlockColorPickerTransform";

    /**
     * Renders the layout of the editor.
     * 
     * @param markupOutput MarkupOutput object to which rendered results are added.
     */
    @Override
    public void transformForRequestSuccessful(MarkupOutput markupOutput)
    {
        // Checking the level first skips building the argument array when FINER tracing is off.
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", new Object[] {markupOutput});

        // A false result appends nothing further and throws nothing; the failure only shows in the
        // log.
        if (!this.renderLayout(markupOutput)) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "transformForRequestSuccessful",
                            "No layout file");
        }

        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
    }

    /**
     * This method provides a textual description of the transformation.
     * @return The transformation description.
     */
    @Override
    public String getDescription()
    {
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.entering(CLASS_NAME, "getDescription");

        // The same string is returned and passed to the exiting trace.
        String description =
            "This is the Transform that renders the Advanced Color Picker editor.";

        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.exiting(CLASS_NAME, "getDescription", description);

        return description;
    }
}
