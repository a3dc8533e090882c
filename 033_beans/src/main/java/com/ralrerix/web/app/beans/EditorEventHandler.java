package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RequestKeys;

/**
 * An event handler for <code>MetricQualLevelEditorBean</code>s. This overrides the
 * default apply handler.
 */
class EditorEventHandler extends AbstractEditorEventHandler
{
    /**
     * apply the settings on the editor
     */
    public boolean handleApply( RequestKeys headers )
    {
        // Apply does no work here and always reports the event as handled, so the inherited apply
        // handling never runs for this editor.
        return true;
    }

    /**
     * return the Class this handler handles
     */
    public Class getSupportedWebComponentType( )
    {
        return MetricQualLevelEditorBean.class;
    }

    /**
     * Get the handler type
     */
    public int getHandlerType( )
    {
        return 73;
    }
}
