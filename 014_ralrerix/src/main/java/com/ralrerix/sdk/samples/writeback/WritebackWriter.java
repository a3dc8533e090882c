package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.web.beans.ReportBean;

import java.util.ArrayList;
import java.util.ResourceBundle;

public interface WritebackWriter {
	public static final int RESULT_UNKNOWN = 0;
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAILURE = 2;
	
	/**
	 * Performs the writeback for the given report, properties, writeback information
	 * and parameters.
	 */
	public void performWriteback(ReportBean rBean, ResourceBundle pBundle, WritebackInfoBean wbiBean, ArrayList params);
	
	
	/**
	 * This method returns the result value used by the callback and 
	 * is used for display operations
	 */
	public int getResultCode();	
	
	
	/**
	 * This method returns a description of the most recent result 
	 * found and is used by the client/callback
	 */
	public String getResultDesc();
}
