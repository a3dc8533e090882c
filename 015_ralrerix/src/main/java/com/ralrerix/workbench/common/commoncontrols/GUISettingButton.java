package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.tools.mautils.utilities.SystemProperties;
import com.ralrerix.workbench.common.guistrings.GUIStrings;
import com.ralrerix.workbench.common.interfaces.IGUISetting;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Button to perform common functions.
 */
public class GUISettingButton
   extends JButton
   implements IGUISetting
{
   // -----------------------------------------------------------------------
   // VARIABLES:  PRIVATE
   // -----------------------------------------------------------------------
   private String _sParentCaption   = "";
   /**
    * On non-Windows platforms, 15 pixels are added to each preferred dimension. For example, 20x20
    * becomes 35x35.
    */
   private int                     nHeightAdjust = 0;
   private int                     nWidthAdjust = 0;

   // -----------------------------------------------------------------------
   // CONSTRUCTORS:
   // -----------------------------------------------------------------------
   public GUISettingButton(String sName)
   {
      super();
      InitButton(sName);
   }

   public GUISettingButton(ActionListener iListener, String sName)
   {
      super();
      // The listener is attached before InitButton sets text and mnemonic.
      this.addActionListener(iListener);
      InitButton(sName);
   }

   private void InitButton(String sLabel)
   {
      this.setBackground(GUIUtilities.getColor());

      if(SystemProperties.isWindowsPlatform())
      {
          nHeightAdjust = 0;
          nWidthAdjust = 0;
     }
      else
      {
          nHeightAdjust = 15;
          nWidthAdjust = 15;
      }

      // The label is a resource key. An empty key leaves the button with no text and no mnemonic,
      // for callers that set text themselves.
      if (!sLabel.equals(""))
      {
         this.setText(GUIStrings.getString(sLabel));
         this.setMnemonic(GUIStrings.getMnemonic(sLabel));
      }
   }

   // -----------------------------------------------------------------------
   // METHODS:  OVERRIDDEN
   // -----------------------------------------------------------------------
   public void setPreferredSize(Dimension oSize)
   {
     // The platform adjustment is applied on every call, so pass the unadjusted size.
     super.setPreferredSize(new Dimension((int) oSize.getWidth() + nWidthAdjust ,
                                          (int) oSize.getHeight() +nHeightAdjust ));
   }

   public int getHeightAdjust(){return nHeightAdjust;}
   public int getWidthAdjust(){return nWidthAdjust;}

   // -----------------------------------------------------------------------
   // METHODS:  PUBLIC (IGUISetting)
   // -----------------------------------------------------------------------
   /**
    * Set the caption of the parent window.  This is useful if the parent cannot
    * be found by searching up the Java object tree.
    */
   public void setParentCaption(String sCaption)
   {
      _sParentCaption = sCaption;
   }


   /**
    * Get the caption of the parent window.  This is useful if the parent cannot
    * be found by searching up the Java object tree.
    */
   public String getParentCaption()
   {
      return _sParentCaption;
   }
}
