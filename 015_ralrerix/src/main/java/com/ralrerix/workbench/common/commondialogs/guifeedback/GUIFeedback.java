package com.ralrerix.workbench.common.commondialogs.guifeedback;

import java.awt.Frame;

/**
 * GUIFeedback provides a general dialog for WndProcess tasks
 * that may take a long time and requires user to wait.
 * 
 */
public class GUIFeedback  {
	/**
	 * Creates a new instance of GUIFeedback with the passed in runnable object
	 * and initializes the dialog for display. Also handles all 
	 * task processing and closing.
	 * @param aparentFrame parent for dialog
	 * @param aWndProcess runnable object that does actual request processing
	 */
	public GUIFeedback(Frame aparentFrame, IGUIFeedback aWndProcess) {
		// The dialog is modal, so it must be built before the worker starts, giving the worker a
		// target for progress updates.
		GUIFeedbackDialog wndDialog = new GUIFeedbackDialog(aparentFrame);
		aWndProcess.setFeedbackDialog(wndDialog);
		Thread aThread;
		aThread = new Thread(aWndProcess);
		aThread.start();
		aThread = new Thread(wndDialog);
		aThread.start();
		// Blocks this thread while the modal dialog is up; it returns only once the dialog is
		// hidden, normally by the worker closing it.
		wndDialog.show(true);
		
		// Runs after the modal dialog returns, so the worker's Close is called once the dialog is
		// gone.
		aWndProcess.Close();
	}
}
