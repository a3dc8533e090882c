package com.ralrerix.workbench.common.commondialogs.guifeedback;

/**
 * IGUIFeedback is used in conjunction with the GUIFeedback Class.
 * An object that implements this interface can be used for the
 * GUIFeedback class to do the actual request and process it through
 * the neccessary methods.
 * 
 */
public interface IGUIFeedback extends Runnable {
	/**
	 * Sets the dialog GUIFeedback to display to the user while 
	 * processing a request
	 * @param aWndProcess feedbackDialog to display
	 */
	public void setFeedbackDialog(GUIFeedbackDialog aWndProcess);
	/**
	 * Remove the dialog from the screen, only called after the 
	 * request has finished processing
	 */
	public void Close();
	
}
