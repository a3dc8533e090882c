/*
 * Tab manager for a derived element format editor that keeps a selected format index. Every tab is
 * available and state saving is on. When the editor is closed, only its own state is added instead
 * of its children's, and the selected index is kept in memory only.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.platform.ParameterBuilder;

class DerivedElementFormatEditorBeanImpl extends TabManagerBeanImpl implements
        DerivedElementFormatEditorBean
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.DerivedElementFormatEditorBeanImpl";
    /**
     * Starts at 0; the setter accepts any int without a range check.
     */
    private int _selectedFormatIdx = 0;

    /**
     * Only adds logging around the parent's state handling; the selected index is neither written
     * nor read, so it is not part of the saved state.
     */
    protected void doFlatState( FlatStateSerializer serializer, int level,
            FlatStateTokenizer tokenizer )
    {
        if( Log.logger.isLoggable( Level.FINE ) )
            Log.logger.entering( CLASS_NAME, "doFlatState", new Object[]
            { serializer, String.valueOf( level ), tokenizer } );
        super.doFlatState( serializer, level, tokenizer );

        if( Log.logger.isLoggable( Level.FINE ) )
            Log.logger.exiting( CLASS_NAME, "doFlatState" );
    }

    /**
     * The tab argument is ignored, so every tab is shown.
     */
    public boolean isTabAvailable( TabBean tab )
    {

        return true;

    }

    /**
     * When open, the parent adds the child state; when closed, only this bean's own state at its
     * default level is added.
     */
    public void addChildStateInfo( ParameterBuilder params )
    {
        if( isOpen() )
        {
            super.addChildStateInfo( params );
        }
        else
        {
            addStateInfo( params, getDefaultStateLevel() );
        }
    }

    /**
     * Always true, so state saving stays on for this editor.
     */
    protected boolean isSaveStateEnabled()
    {
        return true;
    }

    public int getSelectedFormatIdx()
    {

        return _selectedFormatIdx;
    }

    public void setSelectedFormatIdx( int selectedIdx )
    {
        _selectedFormatIdx = selectedIdx;

    }

}
