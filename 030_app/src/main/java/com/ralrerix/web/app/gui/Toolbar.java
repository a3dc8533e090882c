/*
 * Declares a GUI element with get/set pairs for toolbar, body and pickers CSS values and for a
 * ShortcutListSet, plus a read-only JsonGenerator accessor.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.web.app.ShortcutListSet;
import com.ralrerix.web.app.utils.JsonGenerator;

public interface Toolbar extends GuiElement {
    public void setToolbarCss(String arg);

    public String getToolbarCss();

    public void setBodyCss(String arg);

    public String getBodyCss();

    public void setPickersCss(String arg);

    public String getPickersCss();

    public JsonGenerator getBoneProps();
    
    public void setToolbar(ShortcutListSet shortcutListSet);

    public ShortcutListSet getToolbar();
}
