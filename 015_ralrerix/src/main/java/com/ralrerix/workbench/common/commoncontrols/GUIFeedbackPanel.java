/*
 * Builds a busy-message overlay: a transparent panel with a bevelled hourglass label in its middle
 * cell that swallows mouse and key input. The constructor calls CreatePanel, which calls
 * CreateDisplay to make the label, so lblMsg is set before any public method can run. Callers
 * place getPanel() in their own layout, toggle it with show and hide, and change the text with
 * UpdateDisplayMessage.
 */
package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.icons.IconUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class GUIFeedbackPanel {
   // -----------------------------------------------------------------------
   // VARIABLES:  PRIVATE
   // -----------------------------------------------------------------------
   private GUISettingPanel _oPanel;
   private GUISettingLabel lblMsg = null;
   // -----------------------------------------------------------------------
   // CONSTRUCTORS:
   // -----------------------------------------------------------------------
   public GUIFeedbackPanel(String sInfo)
   {
      // Passes true, so the label gets its text through the GUISettingLabel constructor.
      CreatePanel(sInfo, true);
   }

   public GUIFeedbackPanel(String sInfo, boolean bReSize)
   {
      // Passes false, so the label is built empty and then given its text through setText.
      CreatePanel(sInfo, false);
   }

   // -----------------------------------------------------------------------
   // METHODS:  PRIVATE
   // -----------------------------------------------------------------------
   private void CreatePanel(String sInfo, boolean bCreate)
   {
     // With five rows fixed, GridLayout derives the column count from the number of components: 15
     // components give (15 + 4) / 5 = 3 columns. The display is the eighth component, index 7, so
     // it lands in row 7 / 3 = 2 and column 7 % 3 = 1, the centre of the 5 by 3 grid. Adding or
     // removing a filler label moves it off centre.
     _oPanel = new GUISettingPanel(new GridLayout(5, 5));
     // Non-opaque, so whatever lies under the overlay stays visible around the centre cell.
     _oPanel.setOpaque(false);
     _oPanel.add(new JLabel());
     _oPanel.add(new JLabel());
     _oPanel.add(new JLabel());
     _oPanel.add(new JLabel());
     _oPanel.add(new JLabel());
     _oPanel.add(new JLabel());
     _oPanel.add(new JLabel());
     _oPanel.add(CreateDisplay(sInfo, bCreate));
     _oPanel.add(new JLabel());
     _oPanel.add(new JLabel());
     _oPanel.add(new JLabel());
     _oPanel.add(new JLabel());
     _oPanel.add(new JLabel());
     _oPanel.add(new JLabel());
     _oPanel.add(new JLabel());
     // empty listeners keep mouse and key events from reaching the components underneath
     _oPanel.addMouseListener(new MouseAdapter()
     {
     });
     _oPanel.addMouseMotionListener(
        new MouseMotionAdapter()
     {
     }
     );
     _oPanel.addKeyListener(new KeyAdapter()
     {
     });
     // Makes the panel its own next focus component, so focus traversal from it does not move on
     // to other controls.
     _oPanel.setNextFocusableComponent(_oPanel);

   }

   // -----------------------------------------------------------------------
   // METHODS:  PRIVATE
   // -----------------------------------------------------------------------
   /**
    * CreateDisplay: builds the bordered panel holding the message label.
    */
   private GUISettingPanel CreateDisplay(String sInfo, boolean bCreate)
   {
      GUISettingPanel o_Panel = new GUISettingPanel(new BorderLayout());
     if (bCreate)
     {
         lblMsg = new GUISettingLabel(sInfo);
      }
      else
      {
         lblMsg = new GUISettingLabel();
         lblMsg.setText(sInfo);
      }
      o_Panel.setBorder(BorderFactory.createRaisedBevelBorder());
      o_Panel.setPreferredSize(new Dimension(300, 100));
      o_Panel.add(lblMsg, BorderLayout.CENTER);
      lblMsg.setHorizontalAlignment(SwingConstants.CENTER);
      lblMsg.setIcon(IconUtilities.getIcon("hourglass_static"));
      return o_Panel;
   }

   public GUISettingPanel getPanel()
   {
      return _oPanel;
   }

   public void hide()
   {
      _oPanel.setVisible(false);
   }

   public void show()
   {
      _oPanel.setVisible(true);
      // Takes focus so key presses go to the panel's empty key listener rather than to the
      // controls beneath it.
      _oPanel.requestFocus();
   }

   public void UpdateDisplayMessage(String sInfo)
   {
      lblMsg.setText(sInfo);
   }

}
