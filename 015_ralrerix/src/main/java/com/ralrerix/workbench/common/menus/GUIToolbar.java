/*
 * Builds a fixed toolbar of plain or toggle buttons whose borders appear only while the mouse is
 * over them. Each button is also registered in a Hashtable passed in by the caller; GUIMenus
 * passes the same table that holds its menu items, so its enable and visibility methods reach
 * buttons and menu items alike. AddToolbarButton creates and sizes the button, attaches a
 * BorderPainter, and adds it to the bar. BorderPainter then redraws the border on mouse events,
 * using bevels built from the toolbar's background colour.
 */
package com.ralrerix.workbench.common.menus;

import com.ralrerix.workbench.common.commoncontrols.GUIUtilities;
import com.ralrerix.workbench.common.guistrings.GUIStrings;
import com.ralrerix.workbench.common.icons.IconUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

//a non-floating toolbar holding the menu system's buttons


public class GUIToolbar 
extends JToolBar
{
    /**
     * the toolbar class
     */
    public GUIToolbar()
    {
        // Keeps the bar docked where it is placed.
        this.setFloatable(false);
        //set the default size of the toolbar (30 pixels high)
        this.setPreferredSize(new Dimension(25,30));

        this.setBackground(GUIUtilities.getColor());
    }

    public void AddToolbarButton(ActionListener oListener,
                                 Hashtable oTable,
                                 String oSMLUpIcon,
                                 String oSMLSelected,
                                 String oButtonTag,
                                 String oToolTipID,
                                 String oMenuString,
                                 boolean isToolbar
                                 )
     {
         AbstractButton oTool = null;
         // isToolbar picks the type: true gives a JToggleButton, which keeps a selected state and
         // shows oSMLSelected as its selected icon; false gives a plain JButton.
         if(isToolbar==false)
         {
             oTool = new JButton();     
         }
         else
         {
             oTool = new JToggleButton();
         }
         
         oTool.setActionCommand(oButtonTag);
         oTool.setToolTipText(GUIStrings.getString(oToolTipID));
         oTool.setText(GUIStrings.getString(oMenuString));
         oTool.setMnemonic(GUIStrings.getMnemonic(oMenuString));
         oTool.addActionListener(oListener);
         // A mouse click on the button will not pull keyboard focus onto it.
         oTool.setRequestFocusEnabled(false);
         oTool.setIcon(IconUtilities.getIcon(oSMLUpIcon));         
         oTool.setDisabledIcon(IconUtilities.getIcon(oSMLUpIcon+"_disabled"));         
         oTool.setSelectedIcon(IconUtilities.getIcon(oSMLSelected));
         oTool.setBackground(GUIUtilities.getColor());
            
         // The border starts hidden; BorderPainter turns it on when the mouse enters.
         oTool.setBorderPainted(false);
         oTool.addMouseListener(new BorderPainter(this, oTool));

         //if there is no menu string then we have a square button
         if(oMenuString.equals(""))
         {
             oTool.setMaximumSize(new Dimension(25,25));
         }
		else //the button must be larger to accomodate the text
		{
			String        str = oTool.getText();
			Font          font = oTool.getFont();
			FontMetrics  fm = oTool.getFontMetrics (font);
			// Example: a caption 50 pixels wide gives a maximum size of (int)(50*1.4)+25 = 95 by
			// 25 pixels.
			int     width = fm.charsWidth( str.toCharArray (), 0, str.length());

			//1.4 multiplier is used to allow 40% more than actual string width
			oTool.setMaximumSize(new Dimension(((int)(width*1.4)+25),25));
		}         
           
       super.add(oTool,null);
        
       //add the item to our IDList
       if( !oTable.containsKey(oButtonTag) )
       {
       oTable.put(oButtonTag, new Vector());
       }
       //add the item to our IDList
       Vector IDList = (Vector)oTable.get(oButtonTag);
       IDList.add(oTool);
    }
    
    /**
     * Method that adds a component to the toolbar
     */
    public void AddToolbarComponent(Component oComponent)
    {
         super.add(oComponent,null);
    }
    
    /**
     * Method that adds a separator to the toolbar
     */
     public void AddToolbarSeparator()
     {
       //a toolbar separator is really just an empty button with an etched border

       JButton oNewButton = new JButton();
       // A 2-pixel-wide etched button serves as the visible divider line.
       oNewButton.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
       oNewButton.setMinimumSize(new Dimension(2,20));
       oNewButton.setMaximumSize(new Dimension(2,20));
       
       super.add(oNewButton,null);
     }
     
     private class BorderPainter extends MouseAdapter
     {
        GUIToolbar _oToolbar = null;
        AbstractButton _oTool = null;
 		Color _oBackColor = null;
        
     	public BorderPainter(GUIToolbar toolbar, AbstractButton tool)
     	{
     		_oToolbar = toolbar;
     		_oTool = tool;
     		// The colour is read only once, when the button is added, so a later toolbar
     		// background change does not reach existing borders.
     		_oBackColor = _oToolbar.getBackground();
     	}
     
     	 public void mouseEntered(MouseEvent e)
     	 {
     		// A disabled button gets no hover border, and a selected toggle keeps the border it
     		// already has.
     		if(_oTool.isEnabled()==false)
     		{
     			return;
     		}
     		else if(_oTool.isSelected())
     		{
     			return;
     		}
     		_oTool.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, _oBackColor, _oBackColor.darker(), _oBackColor.brighter(), _oBackColor));
     		_oTool.setBorderPainted(true);;
     	 }
     	 public void mousePressed(MouseEvent e)
     	 {
     	 	if(_oTool.isEnabled()==false)
     	 	{
     	 		return;
     	 	}
     	 	// Swaps the darker and brighter colours used in mouseEntered, so a pressed button
     	 	// shows inverted shading compared with hover.
     	 	_oTool.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, _oBackColor, _oBackColor.brighter(), _oBackColor.darker(), _oBackColor));
     	 }
     	 public void mouseReleased(MouseEvent e)
     	 {
	 		if(_oTool.isSelected())
	 		{
	 			return;
	 		}     	 	
	 	 	// After release, the hover border is restored unless the toggle is now selected, in
	 	 	// which case the pressed border stays.
	 	 	mouseEntered(e);
     	 }

     	 public void mouseExited(MouseEvent e)
     	 {
	 		if(_oTool.isSelected())
	 		{
	 			return;
	 		}     	 	
	 	 	// Returns the button to its flat look; a selected toggle skips this and keeps its
	 	 	// pressed border.
	 	 	_oTool.setBorder(BorderFactory.createEmptyBorder());
	 	 	_oTool.setBorderPainted(false);
     	 }
     }//end class borderpainter
    
   }
