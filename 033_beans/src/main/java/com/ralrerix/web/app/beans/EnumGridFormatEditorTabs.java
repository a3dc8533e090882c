package com.ralrerix.web.app.beans;

/**
 * This interface contains the integer values of the tab items that are used
 * in the <code> GridFormatEditorBean</code>.</br>
 * 
 * <p>
 * This interface helps stay consistent with what tab item is activated in 
 * the redirector (REDIRECTOR).
 * 
 * @see com.ralrerix.web.app.beans.GridFormatEditorBean
 */  
public interface EnumGridFormatEditorTabs
{	
    /**
     * {@code Font} is the active tab.
     */
    public static final int GridFormatFontTab = 0;
    /**
     * {@code Numbers} is the active tab.
     */
    public static final int GridFormatNumberTab = 1;
    /**
     * {@code Borders} is the active tab.
     */
    public static final int GridFormatBorderTab = 2;
    /**
     * {@code Cell} is the active tab.
     */
    public static final int GridFormatCellTab = 3;
}
