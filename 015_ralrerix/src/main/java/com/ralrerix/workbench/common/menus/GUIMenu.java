package com.ralrerix.workbench.common.menus;

import com.ralrerix.workbench.common.commoncontrols.GUIUtilities;
import com.ralrerix.workbench.common.guistrings.GUIStrings;
import com.ralrerix.workbench.common.icons.IconUtilities;

import javax.swing.JMenu;

//a JMenu with a localized caption and the application's colours

public class GUIMenu
extends JMenu  {

    public GUIMenu(String s, String stringKey, boolean topLevel)
    {
        // The caption is looked up from the string key, while the action command keeps the
        // untranslated identifier passed in s.
        super(GUIStrings.getString(stringKey));

        this.setActionCommand(s);
        this.setMnemonic(GUIStrings.getMnemonic(stringKey));
        this.setBackground(GUIUtilities.getColor());
        this.setForeground(GUIUtilities.getTextColor());
        
        //only top level menus do not get the "empty" icon since they do not 
        //have check boxes, just text
        if(!topLevel)
        {
        	// Non-top-level menus get the blank icon so their captions line up with sibling items
        	// that carry icons or check boxes.
        	this.setIcon(IconUtilities.getIcon("empty"));
        }
    }

}
