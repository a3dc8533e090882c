/*
 * Applies one configured grid window (start row, start column, maximum rows, maximum columns) to
 * the result window of every report bean the page yields before data is collected. The setters
 * store the four values as raw strings, and setResultWindowSettings parses them again for each
 * bean. An unparsable value is therefore logged once per bean, and only that one setting is
 * skipped. Any setting that is applied also makes the bean ignore the user's own grid preferences.
 */
package com.ralrerix.web.app.addons;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebResultWindow;

import java.util.ArrayList;

/**
 * Set the result window for all the ReportBeans on the page
 */
public class ReportSetResultWindowAddOn extends AbstractAppAddOn{

    /**
     * Fully qualified source class name passed to every warning logged here.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.addons." + ReportSetResultWindowAddOn.class.getSimpleName();
    /**
     * Null means the setting is left as the report has it; a non-null value is used for every
     * report bean.
     */
    private String _startRow= null;
    private String _startCol = null;
    private String _maxRows = null;
    private String _maxCols = null;

    @Override
    public void preCollectData(PageComponent appComponent) {
        ReportBean reportBean = null;
        // Raw list filled in place by BeanHelper; each element is cast to ReportBean, and null
        // elements are skipped below.
        ArrayList beans = new ArrayList();
        // 2 selects the report beans
        BeanHelper.getBeanList(appComponent, 2, beans);
        for(int i = 0;i<beans.size();i++)
        {
            reportBean = (ReportBean)beans.get(i);
            if(reportBean!=null){
                setResultWindowSettings(reportBean);
            }
        }
    }

    private void setResultWindowSettings(ReportBean reportBean)
    {
        // A WebBeanException from fetching the instance or its result window ends work on this
        // bean only; the loop in preCollectData goes on to the next bean.
        try{
        WebResultWindow window = reportBean.getReportInstance().getResultWindow();
        
        // With no result window, none of the four settings are applied and the user's grid
        // preferences stay in effect.
        if(window != null)
        {
            if(_startRow!=null){
                            try{
                                // Integer.parseInt rejects surrounding spaces, so " 5" is logged
                                // as invalid while "5" sets the start row to 5.
                                window.setGridStartRow(Integer.parseInt(_startRow));
                                // Set only after a successful parse; for example, start row "10"
                                // with max rows "x" gives start row 10, ignore-preferences on, and
                                // a warning for max rows.
                                reportBean.setIgnoreUserGridPrefs(true);
                            }catch (NumberFormatException e) {
                                Log.logger.logp(Level.WARNING, CLASS_NAME, "setResultWindowSettings", "Start row is not a valid Integer:"+_startRow, e);
                            }
                        }
            if(_startCol!=null)
            {
                try{
                    window.setGridStartCol(Integer.parseInt(_startCol));
                    reportBean.setIgnoreUserGridPrefs(true);
                }catch (NumberFormatException e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "setResultWindowSettings", "Start column is not a valid Integer:"+_startCol, e);
                }
            }
            if(_maxRows!=null)
            {
                try{
                    window.setGridMaxRows(Integer.parseInt(_maxRows));
                    reportBean.setIgnoreUserGridPrefs(true);
                }catch (NumberFormatException e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "setResultWindowSettings", "Max Rows is not a valid Integer:"+_maxRows, e);
                }
            }
            if(_maxCols!=null)
            {
                try{
                    window.setGridMaxCols(Integer.parseInt(_maxCols));
                    reportBean.setIgnoreUserGridPrefs(true);
                }catch (NumberFormatException e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "setResultWindowSettings", "Max columns is not a valid Integer:"+_maxCols, e);
                }
            }
            
        }
        }catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "setResultWindowSettings", "An error has occured while setting the window settings", e);
        }
    }

    /**
     * @see com.ralrerix.web.app.addons.AbstractAppAddOn#getAddOnDescription()
     */
    @Override
    public String getAddOnDescription() {
        return "This add on works on all the report beans on the page. It sets the execution flags to EnumDSSXMLExecutionFlags.DssXmlExecutionUseCache + EnumDSSXMLExecutionFlags.DssXmlExecutionUpdateCache + EnumDSSXMLExecutionFlags.DssXmlExecutionCheckWebCache and sets the Result Flags to Original Result Flgas | EnumDSSXMLResultFlags.DssXmlResultDrillHigh | EnumDSSXMLResultFlags.DssXmlResultDrillMedium | EnumDSSXMLResultFlags.DssXmlResultXmlDisplayProperties| EnumDSSXMLResultFlags.DssXmlResultViewReport | EnumDSSXMLResultFlags.DssXmlResultWorkingSet";
    }
    
    /**
     * @param startRow the startRow to set
     */
    public void setStartRow(String startRow) {
        // Stored unparsed; the value is checked only when preCollectData runs.
        _startRow = startRow;
    }
    /**
     * @param string the startCol to set
     */
    public void setStartCol(String string) {
        _startCol = string;
    }


    /**
     * @param string the maxRows to set
     */
    public void setMaxRows(String string) {
        _maxRows = string;
    }

    /**
     * @param string the maxCols to set
     */
    public void setMaxCols(String string) {
        _maxCols = string;
    }
}
