package com.ralrerix.web.app.gui;

import com.ralrerix.web.app.ShortcutListSet;

/**
 * The interface implemented by all elements that can be rendered
 * as the menu on a page of MSTRWeb
 * 
 */

public interface Menu extends GuiElement{
    /**
     * Sets the bean containing the hierarchy to render as menu
     * 
     * @param dynamicMenus ShortcutListSet
     */
    public void setDynamicMenus(ShortcutListSet dynamicMenus);
    
    /**
     * @return ShortcutListSet bean containing the hierarchy to render as menu
     */
    public ShortcutListSet getDynamicMenus(); 


    /**
     * Sets the name of the dynamic menus bean encoded in the URL
     *  
     * @param dynamicMenuName String
     */
    public void setDynamicMenuName(String dynamicMenuName);
    
    /**
     * @return String, name of the dynamic menus bean encoded in the URL
     */
    public String getDynamicMenuName();    
    
    /**
     * 
     * @param str String, the Css class used for Menu Header
     */
    public void setMenuHeaderCss(String str);
    
    /**
     * 
     * @return String, the Css class used for Menu Header
     */
    public String getMenuHeaderCss();
    
    /**
     * 
     * @param str String, the Css class used for the selected Menu Header
     */
    public void setMenuHeaderSelectedCss(String str);
    
    /**
     * 
     * @return String, the Css class used for the selected Menu Header
     */
    public String getMenuHeaderSelectedCss();
    
    /**
     * 
     * @param str String, the Css class used for Menu Items
     */
    public void setMenuItemCss(String str);
    
    /**
     * 
     * @return String, the Css class used for Menu Items
     */
    public String getMenuItemCss();
    
    /**
     * 
     * @param str String, the Css class used for the selected Menu Items
     */
    public void setMenuItemSelectedCss(String str);
    
    /**
     * 
     * @return String, the Css class used for the selected Menu Items
     */
    public String getMenuItemSelectedCss ();
    
    /**
     * 
     * @param str String, the Css class used for Menu Blocks
     */
    public void setMenuBlockCss(String str);
    
    /**
     * 
     * @return String, the Css class used for Menu Blocks
     */
    public String getMenuBlockCss();
    
    /**
     * 
     * @param str String, the Css class used for Menu Separators
     */
    public void setMenuSeparatorCss(String str);
    
    /**
     * 
     * @return String, the Css class used for Menu Separators
     */
    public String getMenuSeparatorCss();
}
