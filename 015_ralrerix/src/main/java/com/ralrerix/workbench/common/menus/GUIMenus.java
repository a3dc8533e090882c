package com.ralrerix.workbench.common.menus;

import com.ralrerix.workbench.common.commoncontrols.GUIUtilities;
import com.ralrerix.workbench.common.guistrings.GUIStrings;
import com.ralrerix.workbench.common.icons.IconUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

/**
* This is a class that contains GUIMenu items, submenus, toolbars, etc
* Information is accessed through a hashtable
*/
public class GUIMenus
{
	//contains info on all menuItems.  key is the tag #, 
	//the actual items are stored as an object
	private Hashtable _oAllMenuEntries = new Hashtable();
	//contains overall structure, JMenus, JPopupMenus
	private Hashtable _oAllMenus = new Hashtable();
	
    //the object that is the container for the menu.  Java enforces only 1
    //menu to each frame
    private JMenuBar _oMenuBar = null;
    //the toolbar object
    private GUIToolbar _oToolBar = null;
	
	//constructor
	public GUIMenus()
	{
		//create the menu bar object
		_oMenuBar = new JMenuBar();
		
		//create the toolbar object
	    _oToolBar = new GUIToolbar();		
		
		//set the color
		_oMenuBar.setBackground(GUIUtilities.getColor());		
	}
	
	/**
	 * Sets the background colour of the menubars
	 * 
	 * @param color
	 */
	public void setBackground(Color color)
	{
		_oMenuBar.setBackground(color);
	}
	
	
	//a getMenu so that the menusystem can be embedded elsewhere
	public JMenuBar getMenuBar()
	{
		return _oMenuBar;
	}
	
	//a getMenu so that the menusystem can be embedded elsewhere
	public GUIToolbar getToolbar()
	{
		return _oToolBar;
	}
	
	//returns a Jmenu if possible
	private GUIMenu getMenu(String key)
	{
		// Throws ClassCastException if the key names a popup menu, since both kinds share one
		// table; returns null for an unknown key.
		return (GUIMenu)_oAllMenus.get(key);
	}
	
	//returns a popupmenu if possible
	public JPopupMenu getPopupMenu(String key)
	{
		// Throws ClassCastException if the key names a GUIMenu rather than a popup; returns null
		// for an unknown key.
		JPopupMenu oPopupMenu = (JPopupMenu)_oAllMenus.get(key);
		if(oPopupMenu != null)
		{
			oPopupMenu.requestFocus();
		}
		return oPopupMenu;
	}
	
	//this is core logic to create a new JMenu
	public void AddMenu(String key, String captionID)
	{
		GUIMenu oNewMenu = new GUIMenu(key,captionID, true);
		// A duplicate key replaces the earlier table entry, but the earlier menu stays on the menu
		// bar.
		_oAllMenus.put(key,oNewMenu);
		_oMenuBar.add(oNewMenu);
	}
	
	//this is core logic to create a new JPopupMenu
	public void AddPopupMenu(String key)
	{
		JPopupMenu oNewMenu = new JPopupMenu();
		// The popup is only registered here, not attached to anything; callers fetch it with
		// getPopupMenu to show it.
		_oAllMenus.put(key,oNewMenu);
	}

	//this is core logic to add more than 1 level of menus
	public void AddSubMenu(String menuTag, String subMenuTag, String captionID)
	{
		GUIMenu oNewMenu = new GUIMenu(subMenuTag,captionID, false);
		// Submenus share the same key space as top-level and popup menus, so a repeated tag hides
		// the earlier menu from later lookups.
		_oAllMenus.put(subMenuTag,oNewMenu);
		
		// The parent must already be registered as a GUIMenu; an unknown tag gives null and the
		// add throws NullPointerException.
		GUIMenu oOldMenu = getMenu(menuTag);
		
		oOldMenu.add(oNewMenu);
	}
	
	//this is core logic to add more than 1 level of menus
	public void AddPopupSubMenu(String menuTag, String subMenuTag, String captionID)
	{
		GUIMenu oNewMenu = new GUIMenu(subMenuTag,captionID, false);
		_oAllMenus.put(subMenuTag,oNewMenu);
		
		// The parent must be a registered popup menu; getPopupMenu also requests focus on it as a
		// side effect.
		JPopupMenu oOldMenu = getPopupMenu(menuTag);
		
		oOldMenu.add(oNewMenu);
	}
	
	public void AddMenuItem(String menuTag,
                             ActionListener actionListener,
                             String actionCommand,
                             String description,
                             KeyStroke keyStroke,
                             String imageName
                             )
    {
        // The mnemonic is read from the untranslated key, and the caption is looked up from the
        // same key.
        char mnemonic = GUIStrings.getMnemonic(description);
        LocalAddMenuItem(getMenu(menuTag),
        				 _oAllMenuEntries,
        				 actionListener,
        				 actionCommand,
        				 GUIStrings.getString(description),
        				 keyStroke,
        				 imageName,
        				 mnemonic,
        				 false);
    }
	
	
	public void AddMenuItem(String menuTag,
                            ActionListener actionListener,
                            String actionCommand,
                            String description,
                            KeyStroke keyStroke,
                            String imageName,
                            boolean fCheckable
                            )
    {
        char mnemonic = GUIStrings.getMnemonic(description);
        LocalAddMenuItem(getMenu(menuTag),
        				 _oAllMenuEntries,
        				 actionListener,
        				 actionCommand,
        				 GUIStrings.getString(description),
        				 keyStroke,
        				 imageName,
        				 mnemonic,
        				 fCheckable);
    }
	
	
	
	/**
	 * The text is used as given, without lookup, and the caller supplies the mnemonic directly.
	 */
	public void AddMenuItemNoLocale(String menuTag,
                             ActionListener actionListener,
                             String actionCommand,
                             String text,
                             KeyStroke keyStroke,
                             String imageName,
                             char   mnemonic
                             )
    {
        LocalAddMenuItem(getMenu(menuTag),
        				 _oAllMenuEntries,
        				 actionListener,
        				 actionCommand,
        				 text,
        				 keyStroke,
        				 imageName,
        				 mnemonic,
        				 false);
    }
	
	
	
	public void AddMenuItemNoLocale(String menuTag,
            ActionListener actionListener,
            String actionCommand,
            String text,
            KeyStroke keyStroke,
            String imageName,
            char   mnemonic,
            boolean fCheckable
            )
	{
		LocalAddMenuItem(getMenu(menuTag),
				 _oAllMenuEntries,
				 actionListener,
				 actionCommand,
				 text,
				 keyStroke,
				 imageName,
				 mnemonic,
				 fCheckable);
	}



	
	
	
	

	/**
	 * The target must be a popup registered with AddPopupMenu; an unknown tag makes the add throw
	 * NullPointerException.
	 */
	public void AddPopupMenuItem(String menuTag,
                   ActionListener actionListener,
                   String actionCommand,
                   String description,
                   KeyStroke keyStroke,
                   String imageName
                   )
    {
        char mnemonic = GUIStrings.getMnemonic(description);
        LocalAddPopupMenuItem(getPopupMenu(menuTag),
        				 _oAllMenuEntries,
        				 actionListener,
        				 actionCommand,
        				 GUIStrings.getString(description),
        				 keyStroke,
        				 imageName,
        				 mnemonic,
        				 false);
    }
	
	
	public void AddPopupMenuItem(String menuTag,
                  ActionListener actionListener,
                  String actionCommand,
                  String description,
                  KeyStroke keyStroke,
                  String imageName,
                  boolean fCheckable
                  )
   {
       char mnemonic = GUIStrings.getMnemonic(description);
       LocalAddPopupMenuItem(getPopupMenu(menuTag),
       				 _oAllMenuEntries,
       				 actionListener,
       				 actionCommand,
       				 GUIStrings.getString(description),
       				 keyStroke,
       				 imageName,
       				 mnemonic,
       				 fCheckable);
   }
	
	
	public void AddPopupMenuItemNoLocale(String menuTag,
                             ActionListener actionListener,
                             String actionCommand,
                             String text,
                             KeyStroke keyStroke,
                             String imageName,
                             char   mnemonic
                             )
    {
        LocalAddPopupMenuItem(getPopupMenu(menuTag),
        				 _oAllMenuEntries,
        				 actionListener,
        				 actionCommand,
        				 text,
        				 keyStroke,
        				 imageName,
        				 mnemonic,
        				 false);
    }
	
	
	public void AddPopupMenuItemNoLocale(String menuTag,
            ActionListener actionListener,
            String actionCommand,
            String text,
            KeyStroke keyStroke,
            String imageName,
            char   mnemonic,
            boolean fCheckable
            )
	{
	LocalAddPopupMenuItem(getPopupMenu(menuTag),
				 _oAllMenuEntries,
				 actionListener,
				 actionCommand,
				 text,
				 keyStroke,
				 imageName,
				 mnemonic,
				 fCheckable);
	}



	
	
	/**
	 * Shares CreateMenuEntry with the menu-bar path, so popup items are registered under the same
	 * action-command keys as bar items and toolbar buttons.
	 */
	private void LocalAddPopupMenuItem(JPopupMenu menu,
						Hashtable oTable,
						 ActionListener actionListener,
						 String actionCommand,
						 String description,
						 KeyStroke keyStroke,
						 String imageName,
						 char mnemonic,
						 boolean fCheckable)
	{
	JMenuItem oNewItem = null;
	//First get the item
	oNewItem = CreateMenuEntry(oTable, actionListener, actionCommand, description, keyStroke, imageName, mnemonic, fCheckable);
	
	//then add it to the popup menu
	menu.add(oNewItem);	
	}
	
	
	
	
	
	
	
	/**
	 * the method that makes the menu item 
	* @param menu  the menu to add it to
	* @param oTable the GUIMenuHashtable reference
	* @param actionListener  the listener for events
	* @param actionCommand   the non-local menu id
	* @param description     the caption to associate with
	* @param keyStroke       the keystroke for accelerator
	* @param imageName       imagename for associated icon
	* @param mnemonic character used for Mnemonic access (when alt-key pressed)
	*/
	
	 private void LocalAddMenuItem(GUIMenu menu,
						  Hashtable oTable,
                          ActionListener actionListener,
                          String actionCommand,
                          String description,
                          KeyStroke keyStroke,
                          String imageName,
                          char mnemonic,
						  boolean fCheckable)
     {
        // The entry is registered in the table before it is added to the menu, so if the menu is
        // null the item stays registered even though the add fails.
        JMenuItem oNewItem = null;
        //First get the item
        oNewItem = CreateMenuEntry
					  (oTable,
					   actionListener,
					   actionCommand,
					   description,
					   keyStroke,
					   imageName,
					   mnemonic,
					   fCheckable);
        //then add it to the menu
        menu.add(oNewItem);
     }

  
     
     
     /**
      * The Core logic to actually create the menu item
      * @param oTable the GUIMenus hashtable
      * @param actionListener  the listener that reacts to the menu item
      * @param actionCommand   the name of the event to send
      * @param description     the caption of the associated item
      * @param keyStroke       the accelerator key for the item
      * @param imageName       a string that represents the name of the icon
      * @param mnemonic character used for MNemonic access (alt-key)
      */
     
     private JMenuItem CreateMenuEntry(Hashtable oTable,
                       ActionListener actionListener,
                       String actionCommand,
                       String description,
                       KeyStroke keyStroke,
                       String imageName,
                       char mnemonic,
					   boolean fCheckable)
     {
        JMenuItem oNewItem = null;
        if (fCheckable == false)
        {
        // Only JCheckBoxMenuItem entries are seen by setCheckedByKey and getCheckedByKey; plain
        // items are skipped there.
        oNewItem = new JMenuItem(description);    
        }
        else
        {
            oNewItem = new JCheckBoxMenuItem(description);    
        }
        oNewItem.setMnemonic(mnemonic);
        oNewItem.setActionCommand(actionCommand);
        oNewItem.addActionListener(actionListener);
        oNewItem.setAccelerator(keyStroke);
        // An empty image name falls back to the blank icon, so text-only items line up with items
        // that have icons. A null name is passed through unchanged.
        if("".equals(imageName))
        {
        	imageName = "empty";
        }
        oNewItem.setIcon(IconUtilities.getIcon(imageName)); 
        // The disabled icon name is derived by suffix, for example "open" becomes "open_disabled".
        oNewItem.setDisabledIcon(IconUtilities.getIcon(imageName+"_disabled"));
        oNewItem.setBackground(GUIUtilities.getColor());
        oNewItem.setForeground(GUIUtilities.getTextColor());
 
        //add the item to our IDList
        if( !oTable.containsKey(actionCommand) )
        {
        // Several controls may share one action command; each key maps to a Vector of every menu
        // item and toolbar button created under it.
        oTable.put(actionCommand, new Vector());
        }
        //add the item to our IDList
        Vector IDList = (Vector)oTable.get(actionCommand);
        IDList.add(oNewItem);
     	
     	return oNewItem;
     }//end CreateMenuEntry
   
     /**
      * called to create a separator item in the menu
      *@param menuTag Tag of the menu to add an item to
      */
     
      public void AddMenuSeparator(String menuTag)
      {
         getMenu(menuTag).addSeparator();
      }//end AddMenuSeparator

      /**
       * called to create a popup separator item in the menu
       *@param menuTag Tag of the menu to add an item to
       */
      
       public void AddPopupMenuSeparator(String menuTag)
       {
          getPopupMenu(menuTag).addSeparator();
       }//end AddPopupMenuSeparator
   
     
     

   
     
   
   /**
    * Method that adds an item to the toolbar
    *@param oListener  Listener that responds to toolbar actions
    *@param oSMLUpIcon   the icon to be used
    *@param oButtonTag tag of the toolbar button
    *@param oToolTipTag tool tip caption
    */
   public void AddToolbarButton(ActionListener oListener,
                                String oSMLUpIcon,
                                String oButtonTag,
                                String oToolTipTag,
                                String oMenuString)
   {
        // Passes the shared entry table so toolbar buttons are enabled, hidden or recaptioned
        // together with menu items that use the same tag.
        _oToolBar.AddToolbarButton(oListener,_oAllMenuEntries,oSMLUpIcon,"",oButtonTag,oToolTipTag,oMenuString,false);
   }
   
   public void AddToolbarButton(ActionListener oListener,
                                 String oSMLUpIcon,
                                 String oSMLSelected,
                                 String oButtonTag,
                                 String oToolTipTag,
                                 String oMenuString,
                                boolean isToolbar
                                 )
    {
         _oToolBar.AddToolbarButton(oListener,_oAllMenuEntries,oSMLUpIcon,oSMLSelected,oButtonTag,oToolTipTag,oMenuString,isToolbar);
    }



   

   /**
    * Method that adds a separator to the toolbar
    */
   public void AddToolbarSeparator()
   {
       _oToolBar.AddToolbarSeparator();
   }

   /**
    * Method that adds a component to the toolbar
    */
   public void AddToolbarComponent(Component oComponent)
   {
       _oToolBar.AddToolbarComponent(oComponent);
   }

   /**
    * A method to enable or disable a given command's controls
    *@param oMenuKey the key to the list of associated controls
    *@param fChecked a boolean value denoting whether to enable or disable
    */
   public void setMenuEnabledByKey(String oMenuKey, boolean fChecked)
   {
        JMenuItem oMenuItem = null;
        JButton oTool = null;
        JToggleButton oToggle = null;
        
        // An unknown key is ignored here, unlike the check and caption methods, which throw
        // NullPointerException on one.
        Vector oList = (Vector)_oAllMenuEntries.get(oMenuKey);
        if(oList == null)
        {
        	return;
        }
        
        for(int i=0;i<oList.size();i++)
        {
           //try to cast as a regular menu  
           try
           {
               // The table mixes menu items, plain buttons and toggle buttons, so the type is
               // found by attempting casts in turn.
               oMenuItem = (JMenuItem)oList.get(i);
               oMenuItem.setEnabled(fChecked);
           }
           catch(ClassCastException e)
           {
               try
               {
                   //it is a toolbar NORMAL button...set the flag
                   oTool = (JButton)oList.get(i);
                   oTool.setEnabled(fChecked);
               }
               catch (ClassCastException e2)
               {
                    //it is a toolbar TOGGLE button...set the flag
                    oToggle = (JToggleButton)oList.get(i);
                    oToggle.setEnabled(fChecked);
               }
           }//end catch
           
        }
   }//end setMenuEnabledByKey

   public void setMenuVisibleByKey(String oMenuKey, boolean fVisibility)
   {
        JMenuItem oMenuItem = null;
        JButton oTool = null;
        JToggleButton oToggle = null;
        
        // Same lookup as setMenuEnabledByKey; an unknown key is ignored.
        Vector oList = (Vector)_oAllMenuEntries.get(oMenuKey);
        if(oList == null)
        {
        	return;
        }
        
        for(int i=0;i<oList.size();i++)
        {
           //try to cast as a regular menu  
           try
           {
               oMenuItem = (JMenuItem)oList.get(i);
               oMenuItem.setVisible(fVisibility);
           }
           catch(ClassCastException e)
           {
               try
               {
                   //it is a toolbar NORMAL button...set the flag
                   oTool = (JButton)oList.get(i);
                   oTool.setVisible(fVisibility);
               }
               catch (ClassCastException e2)
               {
                    //it is a toolbar TOGGLE button...set the flag
                    oToggle = (JToggleButton)oList.get(i);
                    oToggle.setVisible(fVisibility);
               }
           }//end catch
           
   
        }
   }//end setMenuVisibleByKey
   
   /**
    * A method to clear or set a given command's check status
    *@param oMenuKey the key to the list of associated controls
    *@param fChecked a boolean value denoting whether to check or clear
    */
    public void setCheckedByKey(String oMenuKey, boolean fChecked)
    {
        //get the menu
        JCheckBoxMenuItem oMenuItem = null;
        
        //get the list of references and set the status
        Vector oList = (Vector)_oAllMenuEntries.get(oMenuKey);
        // Has no null check, so an unknown key throws NullPointerException. Entries that are not
        // check boxes are skipped silently.
        for(int i=0;i<oList.size();i++)
        {
            try
            {
                oMenuItem = (JCheckBoxMenuItem)oList.get(i);
                oMenuItem.setSelected(fChecked);
            }
            catch(ClassCastException e1)
            {
                //we know that at least 1 of the objects will be castable
                //to their correct type.  Dont try to do anything else
            }
        }
    }//end setChecked
   
   /**
    * A method to check to see if a box is currently checked
    *@param oMenuKey the key to the list of associated controls
    */
    public boolean getCheckedByKey(String oMenuKey)
    {
        //get the menu
        JCheckBoxMenuItem oMenuItem = null;
        
        //only the first registered control is looked at
        Vector oList = (Vector)_oAllMenuEntries.get(oMenuKey);
        // Only the first entry is examined: it returns that check box's state, or false at once if
        // the first entry is not a check box, even when a later entry is one.
        for(int i=0;i<oList.size();i++)
        {
            try
            {
                oMenuItem = (JCheckBoxMenuItem)oList.get(i);
                return oMenuItem.isSelected();
            }
            catch(ClassCastException e1)
            {
                //not a check box, so it cannot be checked
                return false;
            }
        }
        // Reached only when the list is empty.
        return false;
    }//end getCheckedByKey
   
 
   
    /**
     * A method to set the caption of a GUIMenu Item
     *@param oMenuKey the key to the list of associated controls
     *@param oCaptionID the tag of the caption to set
     */
     public void setCaptionByKey(String oMenuKey, String oCaptionID)
     {
           //get the menu
           JMenuItem oMenuItem = null;
   
           //get the list of references and set the status
           Vector oList = (Vector)_oAllMenuEntries.get(oMenuKey);
           // Throws NullPointerException for an unknown key, and ClassCastException if a toolbar
           // button shares the key, because buttons are not JMenuItems.
           for(int i=0;i<oList.size();i++)
           {
               oMenuItem = (JMenuItem)oList.get(i);
               oMenuItem.setText(GUIStrings.getString(oCaptionID));
           }
           
      }
     
     
     
	/**
	 * Same as setCaptionByKey but uses the caption text as given; it has the same null and cast
	 * failures.
	 */
	public void setCaptionByKeyNoLocale(String oMenuKey, String oCaption)
	{
		//get the menu
		JMenuItem oMenuItem = null;
		
		//get the list of references and set the status
		Vector oList = (Vector)_oAllMenuEntries.get(oMenuKey);
		for(int i=0;i<oList.size();i++)
		{
			oMenuItem = (JMenuItem)oList.get(i);
			oMenuItem.setText(oCaption);
		}
	}   

}//end GUIMenus
