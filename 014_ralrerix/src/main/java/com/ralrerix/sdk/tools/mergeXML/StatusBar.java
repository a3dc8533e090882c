package com.ralrerix.sdk.tools.mergeXML;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * StatusBar is a dialog that pops up to allow the user to view
 * message updates during long running procedures.
 */
public class StatusBar extends JDialog {

	private JLabel titleLabel;
	private JLabel descriptionLabel;
	/**
	 * These are action-command keys; only CMD_STOP is bound to a button.
	 */
	private String CMD_STOP = "cmd.stop";
	private String CMD_CANCEL = "cmd.cancel";
	private String CMD_DONE = "cmd.done";
	private boolean closeApp = true;

	/**
	 * Sets the content of the second label of the status bar to the provided
	 * string.
	 * 
	 * @param sStatus
	 *            Value.
	 */
	public void setDescription(String sStatus) {
		descriptionLabel.setText(sStatus);
		repaint();
	}
	
	/**
	 * Sets whether the application exits when the OK button is pressed. 
	 * 
	 * @param bCloseApplication
	 */
	public void setCloseApplication(boolean bCloseApplication) {
		closeApp = bCloseApplication;
	}

	/**
	 * Sets the content of the first label of the status bar to the provided
	 * string.
	 * 
	 * @param sState
	 *            Value.
	 */
	public void setMessage(String sState) {
		titleLabel.setText(sState);
		repaint();
	}
	
	private void initializeFrame(boolean needOkButton) {
		setResizable(false);
		setVisible(false);
		Container contentPane = getContentPane();
		contentPane.setLayout(new GridLayout(2,1));

        // Box(0) lays out along the X axis.
        Box buttonPanel = new Box(0);
        Box statusPanel = new Box(0);

        JButton okButton = new JButton();
        if (needOkButton) {
            okButton.setText("OK");
            okButton.setActionCommand(CMD_STOP);
            okButton.addActionListener(
            new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    windowAction(ae);
                }
            });
        }
        // The blank text only gives the labels a wide preferred size, so pack() sizes the dialog
        // for long messages.
        String maxTitle = "                                                                                                                                                   ";
        
        titleLabel = new JLabel(maxTitle);
        descriptionLabel = new JLabel(maxTitle);

        statusPanel.add(titleLabel);
        buttonPanel.add(descriptionLabel);
        contentPane.add(statusPanel);        
        contentPane.add(buttonPanel);
        
        // The grid has two rows; adding a third component makes GridLayout add columns to fit it.
        if (needOkButton) {
	        Box okPanel = new Box(0);
	        okPanel.add(okButton);        
	        okPanel.add(Box.createHorizontalGlue());   
	        contentPane.add(okPanel);    
	        okPanel.add(Box.createHorizontalGlue());   
        }
	}
	
	/**
	 * Constructor.
	 * Initializes the status bar dialog.
	 */
	public StatusBar(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		initializeFrame(false);
		pack();
		validate();
		// If modal is true, setVisible blocks here until the dialog closes.
		setVisible(true);
	}

	/**
	 * Constructor.
	 * Initializes the status bar dialog.
	 */
	public StatusBar(Frame parent, String title, boolean modal, boolean needOkButton) {
		super(parent, title, modal);
		initializeFrame(needOkButton);
		pack();
		validate();
		setVisible(true);
	}
	
	/** Handles all the menu and button events in the dialog.  */
	private void windowAction(Object cmd) {

		String actionCommand = null;
		if (cmd != null) {
			if (cmd instanceof ActionEvent) {
				actionCommand = ((ActionEvent)cmd).getActionCommand();
			}
			else
			{
				actionCommand = cmd.toString();
			}
		}

		if (actionCommand != null) {
			if (actionCommand.equals(CMD_CANCEL)) {
				System.out.println("your 'cancel' code goes here...");
			} else if (actionCommand.equals(CMD_DONE)) {
				System.out.println("your 'done' code goes here...");
			} else if (actionCommand.equals(CMD_STOP)) {
				// With closeApp true, OK ends the JVM; otherwise the dialog is only hidden and
				// disposed.
				if (this.closeApp) {
					System.exit(0);
				}
			}
		}
		setVisible(false);
		dispose();
	}
}
