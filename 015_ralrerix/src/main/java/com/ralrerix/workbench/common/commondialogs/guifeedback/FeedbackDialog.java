package com.ralrerix.workbench.common.commondialogs.guifeedback;

import com.ralrerix.workbench.common.WindowUtilities;
import com.ralrerix.workbench.common.commoncontrols.GUISettingLabel;
import com.ralrerix.workbench.common.commoncontrols.GUISettingPanel;
import com.ralrerix.workbench.common.icons.IconConstants;
import com.ralrerix.workbench.common.icons.IconUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Undecorated window shown as soon as it is built; the constructor makes it visible, so callers
 * only need Close to remove it.
 */
public class FeedbackDialog extends JWindow {
   private Thread runThread;
   private volatile boolean stopRequested;

   GUISettingPanel pnlInfo = new GUISettingPanel(new BorderLayout());
   GUISettingLabel lblMsg = new GUISettingLabel("IDS_FEEDBACK_DIALOG_WAIT");
   /**
    * Creates a WndProcess dialog with the parent
    * @param aowner JDialog parent
    */
   public FeedbackDialog(JDialog aowner) {
      // The owner dialog ties this window to its parent, so it stays above that dialog and goes
      // away with it.
      super(aowner);
      Initialize();
   }
   
   /** Initialize the dialog and display */
   private void Initialize() {
      try {
         // Components must be added before pack, or pack would size the window to nothing and the
         // centering below would use a zero size.
         jbInit();
         pack();
         WindowUtilities.setNativeLookAndFeel();
      
         //need to move the WndProcess dialog to the center of the screen
         setLocation(WindowUtilities.CenterFrame(this.getSize()));
         
         // Brings frame to the front
         toFront();
         
         setVisible(true);
      }
      catch(Exception e) {
         // Setup failures are only printed; the constructor still returns, possibly with a partly
         // built window.
         e.printStackTrace();
      }
   }
   
   /** Initializes all the JForm objects and their properties */
   private void jbInit() throws Exception {
      pnlInfo.setBorder(BorderFactory.createRaisedBevelBorder());
      // Pack takes the window size from this preferred size, 300 by 100.
      pnlInfo.setPreferredSize(new Dimension(300, 100));
      pnlInfo.add(lblMsg, BorderLayout.CENTER);
      lblMsg.setHorizontalAlignment(SwingConstants.CENTER);
      lblMsg.setIcon(IconUtilities.getIcon(IconConstants.ICON_HOURGLASS));
      this.getContentPane().add(pnlInfo, BorderLayout.CENTER);
   } // jbInit
   
   /** Removes this dialog from the screen */
   public void Close() {
      setVisible(false);
      dispose();
   } // Close
   
   /**
    * Updates text displayed WndProcess the dialog
    * @param astrMessageId String id of string ressource 
    */
   public void UpdateProgress(String astrMessageId) {
      // The argument is passed to the label as display text; it is not looked up again here.
      lblMsg.setText(astrMessageId);
   } // UpdateProgress
   
} // FeedbackDialog
