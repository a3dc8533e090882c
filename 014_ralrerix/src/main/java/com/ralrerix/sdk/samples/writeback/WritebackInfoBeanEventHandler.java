package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.GenericEventHandler;
import com.ralrerix.web.beans.GenericRequestKeys;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanUtils;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

/**
 * This event handler needs to understand the WebEvents that were posted by the JSP
 * and map them to the correct WritebackInfoBean methods. If an unknown or
 * irrelevant event arrives this EventHandler passes it on to the AppEventHandler
 * or GenericEventHandler chain.
 */
public class WritebackInfoBeanEventHandler extends GenericEventHandler
{

    private static final int TIMEOUT = 50000;

    /**
     * Hydrate the correct WebEvent object for the supplied ID.
     *
     * @param eId  the ID of the WebEvent to be created.
     * @return the WebEvent.
     */
    public WebEvent getWebEvent( int eId )
    {
        WebEvent wev = null;

        switch ( eId )
        {
            case 40001:
                wev = new GenericWebEvent(40001, "AddWritebackMetric");
                wev.putArgument(400041, "WritebackEnabled", 1);
                wev.setSource(getWebComponent());
                break;

            case 40002:
                wev = new GenericWebEvent(40002, "RemoveWritebackMetric");
                wev.putArgument(400041, "WritebackEnabled", 1);
                wev.putArgument(400021, "MetricId", 1);
                wev.setSource(getWebComponent());
                break;

            case 40003:
                wev = new GenericWebEvent(40003, "EditWritebackMetric");
                wev.putArgument(400041, "WritebackEnabled", 1);
                wev.putArgument(400021, "MetricId", 1);
                wev.setSource(getWebComponent());
                break;

            case 40004:
                wev = new GenericWebEvent(40004, "SaveOKWritebackInfo");
                wev.putArgument(400041, "WritebackEnabled", 1);
                wev.setSource(getWebComponent());
                break;

            case 40005:
                wev = new GenericWebEvent(40005, "LoadWritebackInfo");
                wev.setSource(getWebComponent());
                break;

            case 40006:
                wev = new GenericWebEvent(40006, "SubmitMetricInfo");
                wev.putArgument(400061, "MetricGuid", 1);
                wev.putArgument(400062, "MetricStyle", 1);
                wev.putArgument(400063, "WriterSql", 1);
                wev.putArgument(400064, "SourceMetric", 1);
                wev.putArgument(400065, "SplitSql", 1);
                wev.putArgument(400066, "StyleProps", 1);
                wev.setSource(getWebComponent());
                break;

            case 40007:
                wev = new GenericWebEvent(40007, "CancelMetricInfo");
                wev.setSource(getWebComponent());
                break;

            case 40008:
                wev = new GenericWebEvent(40008, "NextTab");
                wev.putArgument(400061, "MetricGuid", 1);
                wev.putArgument(400062, "MetricStyle", 1);
                wev.putArgument(400063, "WriterSql", 1);
                wev.putArgument(400064, "SourceMetric", 1);
                wev.putArgument(400065, "SplitSql", 1);
                wev.putArgument(400066, "StyleProps", 1);
                wev.setSource(getWebComponent());
                break;

            case 40009:
                wev = new GenericWebEvent(40009, "PreviousTab");
                wev.putArgument(400061, "MetricGuid", 1);
                wev.putArgument(400062, "MetricStyle", 1);
                wev.putArgument(400063, "WriterSql", 1);
                wev.putArgument(400064, "SourceMetric", 1);
                wev.putArgument(400065, "SplitSql", 1);
                wev.putArgument(400066, "StyleProps", 1);
                wev.setSource(getWebComponent());
                break;

            case 40010:
                wev = new GenericWebEvent(40010, "FinishTab");
                wev.putArgument(400061, "MetricGuid", 1);
                wev.putArgument(400062, "MetricStyle", 1);
                wev.putArgument(400063, "WriterSql", 1);
                wev.putArgument(400064, "SourceMetric", 1);
                wev.putArgument(400065, "SplitSql", 1);
                wev.putArgument(400066, "StyleProps", 1);
                wev.setSource(getWebComponent());
                break;

            case 40011:
                wev = new GenericWebEvent(40011, "CancelTab");
                wev.putArgument(400061, "MetricGuid", 1);
                wev.putArgument(400062, "MetricStyle", 1);
                wev.putArgument(400063, "WriterSql", 1);
                wev.putArgument(400064, "SourceMetric", 1);
                wev.putArgument(400065, "SplitSql", 1);
                wev.putArgument(400066, "StyleProps", 1);
                wev.setSource(getWebComponent());
                break;

            case 40012:
                wev = new GenericWebEvent(40012, "AddDerivedMetric");
                wev.setSource(getWebComponent());
                break;

            case 40013:
                wev = new GenericWebEvent(40013, "WizardNav");
                wev.putArgument(400061, "MetricGuid", 1);
                wev.putArgument(400062, "MetricStyle", 1);
                wev.putArgument(400063, "WriterSql", 1);
                wev.putArgument(400064, "SourceMetric", 1);
                wev.putArgument(400065, "SplitSql", 1);
                wev.putArgument(400066, "StyleProps", 1);
                wev.putArgument(400067, "NavTarget", 1);
                wev.setSource(getWebComponent());
                break;

            case 40014:
                wev = new GenericWebEvent(40014, "SaveApplyWritebackInfo");
                wev.putArgument(400041, "WritebackEnabled", 1);
                wev.setSource(getWebComponent());
                break;

            default:
                // ask the super for a matching WebEvent.
                wev = super.getWebEvent(eId);
        }

        return wev;
    }

    /**
     * If a WritebackInfoBean has focus then this event handler will handle the requested push event. All requests
     * are passed off to the WritebackInfoBean.
     *
     * @param rKeys  the request keys.
     * @return true or false depending on whether the request was handled.
     *
     * @throws com.ralrerix.web.beans.WebException
     */
    public boolean processRequest( RequestKeys rKeys ) throws WebException
    {
        WebEvent wev = getWebEvent(rKeys);
        if (null == wev)
        {
            Log.logger.log(Level.WARNING, "Event  not found in request:" + rKeys.toString());
            return false;
        }

        WritebackInfoBean wib = getWritebackInfoBean( getWebComponent() );

        if (null == wib)
        {
            Log.logger.log(Level.WARNING, "WritebackInfoBean not found");
            return super.handleRequest(rKeys);
        }

        wib.setChanged(true);
        switch ( wev.getID() )
        {
            case 40001:
                // first the meta information is always needed.
                storeIsEnabled(wib, wev);
                return handleAddMetricEvent( wib );

            case 40002:
                // first the meta information is always needed.
                storeIsEnabled(wib, wev);
                return handleRemoveMetricEvent(wib, wev);

            case 40003:
                // first the meta information is always needed.
                storeIsEnabled(wib, wev);
                return handleEditMetricEvent( wib, wev );

            case 40004:
                return handleSaveOKEvent( wib, wev );

            case 40005:
                return handleLoadEvent( wib );

            case 40006:
                return handleSubmitMetricInfoEvent( wib, wev );

            case 40007:
                return handleCancelMetricInfoEvent( wib );

            case 40008:
                wib.setCurrentDisplayTab(wib.getCurrentDisplayTab() + 1);
                return populateMetricInfo(wib, wev);

            case 40009:
                wib.setCurrentDisplayTab(wib.getCurrentDisplayTab() - 1);
                return populateMetricInfo(wib, wev);

            case 40010:
                return finishMetricEdit(wib, wev);

            case 40011:
                wib.setCurrentDisplayTab(0);
                return true;

            case 40012:
                return handleAddDerivedMetricEvent( wib );

            case 40014:
                return handleSaveApplyEvent( wib, wev );
        }

        return true;
    }

    /**
     * Persists the metric and restores the bean to normal mode.
     */
    private boolean finishMetricEdit( WritebackInfoBean wib, WebEvent wev )
    {
        populateMetricInfo(wib, wev);
        wib.setCurrentDisplayTab(0);
        wib.persistEditingMetric( );
        return true;
    }

    /**
     * Store the values the user entered in the wizard page for basic metric info.
     *
     * @param wib  the WritebackInfoBean to store the values.
     * @param wev  the WebEvent which contains the form values.
     *
     * @return  true.
     */
    private boolean populateMetricInfo(WritebackInfoBean wib, WebEvent wev)
    {
        WritebackMetricInfo cme = wib.getEditingMetric();
        // first get the values which could have changed.
        String mguid = wev.getArgumentValue(400061);
        if (null == cme)
        {
            // there is no editing metric in the WritebackInfoBean so this must be a new metric being added
            // create a new editing metric.
            wib.createNewEditingMetric(mguid);
            return true;
        }

        if (null != mguid)
        {
            cme.setGuid(mguid);
        }

        String mstyle = wev.getArgumentValue(400062);
        if (null != mstyle)
        {
            cme.setStyle(Integer.parseInt(mstyle));
        }
        String wRSQL = wev.getArgumentValue(400063);
        if (null != wRSQL)
        {
            cme.setWriterSql(wRSQL);
        }
        String splitSQL = wev.getArgumentValue(400065);
        if (null != splitSQL)
        {
            cme.setSplitSqlStatements((null != splitSQL));
        }

        String sprops = wev.getArgumentValue(400066);
        if (null != sprops)
        {
            cme.setSerialisedProps(sprops);
        }

        return true;
    }

    private boolean handleSubmitMetricInfoEvent( WritebackInfoBean wib, WebEvent wev )
    {
        // first get the values which could have changed.
        String mguid = wev.getArgumentValue(400061);
        String mstyle = wev.getArgumentValue(400062);
        String wRSQL = wev.getArgumentValue(400063);
        String splitSQL = wev.getArgumentValue(400065);

        String styleProps = wev.getArgumentValue(400066);

        boolean isSplit = (null != splitSQL);

        WritebackMetricInfo cme = wib.getCurrentMetric();
        // if there is no current metric then this is a new metric
        if (null == wib.getCurrentMetric())
        {
            // create new WritebackMetricInfo
            cme = new WritebackMetricInfo(mguid, Integer.parseInt(mstyle), wRSQL, isSplit);
            wib.addWritebackMetric(cme);
            cme.setSerialisedProps(styleProps);
        } else {
            // update the current metric with new values.
            cme.setGuid(mguid);
            cme.setStyle(Integer.parseInt(mstyle));
            cme.setWriterSql(wRSQL);
            cme.setSplitSqlStatements(isSplit);
            cme.setSerialisedProps(styleProps);
        }

        wib.setIsEditingMetric(false);
        wib.setCurrentMetricIndex(-1);
        return true;
    }

    private boolean handleCancelMetricInfoEvent( WritebackInfoBean wib )
    {
        wib.setIsEditingMetric(false);
        wib.setCurrentMetricIndex(-1);
        wib.setIsOpen(false);
        return true;
    }

    private boolean handleAddMetricEvent( WritebackInfoBean wib )
    {
        wib.setIsEditingMetric(true);
        wib.setCurrentDisplayTab(1);
        wib.clearEditingMetric();
        wib.setCurrentMetricIndex(-1);
        return true;
    }

    private boolean handleAddDerivedMetricEvent( WritebackInfoBean wib )
    {
        ReportBean rb = wib.getReportBean();
        // the report's add metric event
        WebEvent wev = rb.getWebEvent(4014);
        GenericRequestKeys rKeys = new WebBeanUtils.SimpleRequestKeys();

        // post the new metric now.
        rKeys.add("evt", Integer.toString(wev.getID()));
        rKeys.add("src", wev.getSourcePath());
        rKeys.add(wev.getArgumentName(4031), "Writeback metric");
        rKeys.add(wev.getArgumentName(4032), "min(1)");
        try
        {
            rb.handleRequest(rKeys);
            // we must now ensure that the changes to the report are executed.
            executeReport(rb);
        } catch ( WebException e )
        {
            Log.logger.log( Level.WARNING, "*** Error during add derived metric ***" + e.getMessage() );
            e.printStackTrace();
        } catch ( WebBeanException e )
        {
            Log.logger.log( Level.WARNING, "*** Error during add derived metric ***" + e.getMessage() );
            e.printStackTrace();
        }

        return true;
    }

    private void executeReport(ReportBean rb) throws WebBeanException
    {
        long startTime = System.currentTimeMillis();
        // poll while the report is still executing, up to the timeout
         while( (rb.getXMLStatus() == 1 ||
                 rb.getXMLStatus() == 2 ) &&
                System.currentTimeMillis()-startTime < TIMEOUT)
        {
            rb.collectData();
            //try to sleep for half second
            try
            {
                Thread.sleep(500);
            }
            catch ( InterruptedException e )
            {
            }
        }
    }

    private boolean handleRemoveMetricEvent( WritebackInfoBean wib, WebEvent wev )
    {
        wib.removeWritebackMetricbyPosition(Integer.parseInt(wev.getArgumentValue(400021)));
        return true;
    }

    private boolean handleEditMetricEvent( WritebackInfoBean wib, WebEvent wev )
    {
        wib.setIsEditingMetric(true);
        wib.clearEditingMetric();
        wib.setCurrentDisplayTab(1);
        wib.editMetric( Integer.parseInt(wev.getArgumentValue(400021) ) );
        return true;
    }

    private boolean storeGeneralFormValues(WritebackInfoBean wib, WebEvent wev)
    {
        wib.setIsWritebackEnabled(wev.getArgumentValue(400041) != null);
        return true;
    }
    private boolean handleSaveOKEvent( WritebackInfoBean wib, WebEvent wev )
    {
        storeGeneralFormValues(wib, wev);
        wib.setIsOpen(false);
        wib.saveToReport();
        return true;
    }

    private boolean handleSaveApplyEvent( WritebackInfoBean wib, WebEvent wev )
    {
        storeGeneralFormValues(wib, wev);
        wib.setIsOpen(true);
        wib.saveToReport();
        return true;
    }

    private void storeIsEnabled(WritebackInfoBean wib, WebEvent wev)
    {
        storeGeneralFormValues(wib, wev);
        wib.saveToReport();
    }

    private boolean handleLoadEvent( WritebackInfoBean wib )
    {
        wib.loadFromReport();
        return true;
    }

    /**
     * Make a safe cast test to get a reference to the WritebackInfoBean.
     *
     * @param wevWC  the WebComponent which is tested for being a WritebackInfoBean.
     * @return  a reference to the WritebackInfoBean, or null.
     */
    private WritebackInfoBean getWritebackInfoBean( WebComponent wevWC )
    {
        if( wevWC instanceof WritebackInfoBean )
        {
            return (WritebackInfoBean) wevWC;
        } else {
           return null;
        }
    }
}
