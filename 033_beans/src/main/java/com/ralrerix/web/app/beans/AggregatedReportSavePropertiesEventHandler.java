/*
 * For event 4052, saves report preference properties through an Export, PDF or Print mapper chosen
 * by the actionType request value ("3", "1", "2"), then runs the default handling. Other events,
 * event -1 or null keys return false with no handling.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.AggregatedEventHandler;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebException;

public class AggregatedReportSavePropertiesEventHandler extends AggregatedEventHandler
{
	
    /**
     * Hold the target report bean and action type of the latest 4052 request. Each call overwrites
     * them.
     */
    private ReportBean _rb=null;
    private String _actionType=null;

	/**
	* Saves the report properties for the requested action type before the default handling.
	*/
	public boolean processRequest(RequestKeys keys) throws WebException
	{
		boolean bRet = false;

		int event = getEventID(keys);
		if( event != -1 && keys != null )
		{
			switch ( event ) {
				case 4052 : {
					
					_rb=(ReportBean)getWebComponent();
					_actionType = keys.getValue("actionType");
					
					ReportPreferencePropertyListMapper mapper = null;

					if ("3".equals(_actionType))
					{
						mapper = new ExportReportPreferencePropertyListMapper(_rb, keys);
					}
					else if ("1".equals(_actionType))
					{
						mapper = new PDFReportPreferencePropertyListMapper(_rb, keys);
					}
					else if ("2".equals(_actionType))
					{
						mapper = new PrintReportPreferencePropertyListMapper(_rb, keys);
					}
					
					// An unknown or missing actionType saves nothing, but the default handling
					// still runs.
					if (mapper != null)
					{
						mapper.saveProperties();
					}
					
					bRet = handleDefaultRequest(keys);
					break;
				}
			}
		}

		return bRet;
	}

}
