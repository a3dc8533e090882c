/*
 * Declares the graph format editor: it reports the graph's major and minor types, accepts
 * shortcut-list pickers for graph type and for font name, size and color, and keeps a target
 * string and current tab index, with request persistence inherited from RequestPersistable.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.beans.RequestPersistable;

public interface GraphFormatEditorBean extends ReportFrameElement,
        RequestPersistable {
    public int getGraphMajorType() ;
    public int getGraphMinorType() ;
    
    public void setMajorTypePicker(ShortcutList picker) ;
    public void setMinorTypePicker(ShortcutList picker) ;
    
    public void setFontNamePicker(ShortcutList picker) ;
    public void setFontSizePicker(ShortcutList picker) ;
    public void setFontColorPicker(ShortcutList picker) ;
    
    public void setTarget(String target) ;
    public String getTarget() ;
    
    public int getCurrentTab() ;
    public void setCurrentTab(int tab) ;
    
    public static final int MAX_SERIES_UNDEFINED = -1;
}
