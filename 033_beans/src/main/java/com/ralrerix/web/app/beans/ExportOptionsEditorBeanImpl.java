/*
 * Backs an export options editor for a document bean: it takes the RWBean from its target bean and
 * reads the export mode and the Excel export range from that bean's instance settings for the
 * stored execution mode. Both reads fall back to 1 when there is no bean or instance, or when the
 * lookup throws WebBeanException. The settings are chosen by the execution mode, which is 0 until
 * setExecutionMode is called, so set it before reading.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.rw.RWExcelExportSettings;

class ExportOptionsEditorBeanImpl extends AbstractViewBeanParserBean implements ExportOptionsEditorBean

{
    private static final String CLASS_NAME =
        "com.ralrerix.web.app.beans.ExportOptionsEditorBeanImpl";

    private boolean _isPDF = false;
    private int _executionMode;
    private RWBean _rwb;
    
    /**
     * This bean always reports itself as an enabled editor.
     */
    public boolean isEditor()
    {
        return true;
    }

    public boolean isEnabled()
    {
        return true;
    }
    
    public void setIsPDF(boolean isPDF)
    {
    	_isPDF = isPDF;
    }
    
    public boolean isPDF()
    {
    	return _isPDF;
    }

    

    public int getExportMode()
    {
        int exportMode = 1;

         try 
        	{
            // The first getRWBean call caches the bean, so these repeated calls do not search the
            // target again.
            if ( (getRWBean() == null) || 
                 (getRWBean().getRWInstance()==null) )
            {
                // if no report is being processed, return the default mode instead of 0
                return exportMode; 
            }
            // Example: with no RWBean this method returns 1; with one, the mode comes from the
            // settings for _executionMode.
            exportMode =
                getRWBean().getRWInstance().getExportSettings(_executionMode).getMode();
        }
        catch (WebBeanException wbe)
        {
            exportMode = 1;
        }
        return exportMode;
    }

    public int getExportRange()
    {
        int exportRange = 1;

         try 
        	{
            if ( (getRWBean() == null) || 
                 (getRWBean().getRWInstance()==null) )
            {
            	// return the default range value 1 if there is no report instance
            	return exportRange;
            }
            // The cast assumes the settings for this execution mode are Excel settings; any other
            // type throws ClassCastException, which the catch does not cover.
            RWExcelExportSettings exportSettings =
                (RWExcelExportSettings)getRWBean().getRWInstance().getExportSettings(_executionMode);
            exportRange = exportSettings.getRange();
        }
        catch (WebBeanException wbe)
        {
        	exportRange = 1;
        }
        return exportRange;
    }

    public int getExecutionMode(){
        return _executionMode;
    }
    
    public void setExecutionMode(int executionMode)
    {
        _executionMode = executionMode;
    }
    
    public RWBean getRWBean()
    {
        // The target is cached only when it is an RWBean; otherwise null is returned and the
        // target is checked again on the next call.
        if (_rwb == null)
        {
        	Object targetBean = this.getTargetBean();
        	if (targetBean instanceof RWBean)
        	{
        		_rwb = (RWBean) targetBean;
        	}
        }
        return _rwb;
    }


}
