package com.ralrerix.workbench.common.commondialogs.guifeedback;

import com.ralrerix.tools.mautils.utilities.SystemProperties;
import com.ralrerix.workbench.common.WindowUtilities;
import com.ralrerix.workbench.common.commoncontrols.GUISettingLabel;
import com.ralrerix.workbench.common.commoncontrols.GUISettingPanel;
import com.ralrerix.workbench.common.guistrings.GUIStrings;
import com.ralrerix.workbench.common.icons.IconConstants;
import com.ralrerix.workbench.common.icons.IconUtilities;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * GUIFeedbackDialog provides a dialog to display to the user when an
 * operation or request has begun and requires the user to wait for 
 * it to complete. The dialog does not have a close button and can only
 * be closed or removed from the screen when the close method is called
 * 
 */
public class GUIFeedbackDialog extends JDialog implements Runnable {
	private Thread runThread;
	private volatile boolean stopRequested;

	private FeedbackDialog oProgress = null;
	private GUISettingPanel pnlInfo = null;
	private GUISettingLabel lblMsg = null;
	
	/**
	 * Creates a new instance of GUIFeedback and initializes the dialog 
	 * for display
	 * @param aparentFrame parent displaying this dialog
	 */
	public GUIFeedbackDialog(Frame aparentFrame) {
		// Modal with an empty title; the title is set only on the non-legacy path below.
		super(aparentFrame,"",true);
		DisplayDialog();
		// Centering uses the current size: 300 by 100 on the normal path, but on the legacy path
		// nothing has set a size, so the result may not be centered.
		this.setLocation(WindowUtilities.CenterFrame(this.getSize()));
	}
	
	/**
	 * initialize the dialog and gui ressurces
	 */
	private void DisplayDialog() {
		// Create the ProgressDialog to let the user know that
		// we are processing their request.
		String strJavaVersion = System.getProperty("java.version");
		// On Windows with a 1.3 runtime a separate undecorated FeedbackDialog shows the message
		// and this dialog is sent back; otherwise this dialog shows it itself.
		if (SystemProperties.isWindowsPlatform() && strJavaVersion.startsWith("1.3")) {
         this.toBack();
         oProgress = new FeedbackDialog(this);
		}
		else {
			// The user cannot close the window; only Close removes it.
			this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			this.setResizable(false);
			setTitle(GUIStrings.getString("IDS_SA_PROCESSING_REQUEST"));
			pnlInfo = new GUISettingPanel(new BorderLayout());
			lblMsg = new GUISettingLabel("IDS_FEEDBACK_DIALOG_WAIT");
			this.setSize(300, 100);
			pnlInfo.add(lblMsg, BorderLayout.CENTER);
			lblMsg.setHorizontalAlignment(SwingConstants.CENTER);
			lblMsg.setIcon(IconUtilities.getIcon(IconConstants.ICON_HOURGLASS));
			this.getContentPane().add(pnlInfo,BorderLayout.CENTER);
		}
	} // DisplayDialog
	
	
	/**
	 * set text displayed in the dialog
	 * @param astrMessageId String id of string WndProcess ressource to display
	 */
	public void UpdateProgress(String astrMessageId) {
		// Exactly one of oProgress and lblMsg is set, chosen in DisplayDialog, so this branch
		// picks the one that exists.
		if (oProgress != null) 
		{
			oProgress.UpdateProgress(astrMessageId);
		}
		else
		{
			lblMsg.setText(astrMessageId);
		}
	} // UpdateProgress	
	
	/**
	 * Initialize the dialog, setup the thread to sleep indefinately
	 * until the close method is called
	 * @see Runnable#run()
	 */
	public void run() {
		stopRequested = false;
        // Saved so stopRequest can interrupt the sleep and end the loop without waiting out the
        // 500 ms.
        runThread = Thread.currentThread();
        while (!stopRequested) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop still ends only when stopRequested is set,
                // which is volatile so the change is seen across threads.
                Thread.currentThread().interrupt();
            }
			
        }
	}
	
	private void stopRequest() {
        stopRequested = true;
        if (runThread != null) {
            runThread.interrupt();
        }
    }

	/**
	 * Removes this dialog from the screen
	 */
	public void Close() {
		this.setVisible(false);
		// Sets the stop flag and wakes the run thread so that polling thread ends.
		stopRequest();
		this.dispose();
	} // Close
}
