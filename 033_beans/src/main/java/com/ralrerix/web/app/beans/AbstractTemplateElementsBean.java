/*
 * Supplies template elements, the working set, the template and the datasets for a report view or
 * for one dataset, picking the source with the mode field. In mode 0 the data comes from the view
 * bean's instance through a TemplateParser. In mode 1 it comes from the dataset keyed by the
 * active dataset id on an RW target bean, whose user metrics become template elements. The element
 * list, the user metrics and the parser are cached on first use, and the setters shown here do not
 * clear them. Only mode and dataset id are persisted, after the superclass state, and lookup
 * exceptions are logged as warnings and yield null.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.utils.TemplateElement;
import com.ralrerix.web.app.utils.TemplateParser;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWUserMetric;
import com.ralrerix.web.objects.rw.RWUserMetrics;

import java.util.ArrayList;

/**
 * Abstract implementation for the TemplateElementsBean.
 * This class provide methods meant to handle a collection of template elements and methods to
 * assist in determining which elements to use based on the report mode.
 *
 */
public class AbstractTemplateElementsBean extends AbstractViewBeanParserBean implements
        TemplateElementsBean
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AbstractTemplateElementsBean";

    // mode 0: elements come from the view bean; mode 1: from the active dataset's user metrics
    private int _mode = 0;
    /**
     * Empty means no dataset is chosen; the length checks in getWebWorkingSet and
     * getUserMetricsFromDataset dereference it, so it must stay non-null.
     */
    private String _activeDatasetId = "";
    /**
     * Filled once by getUserMetricsFromDataset and then returned as-is, even if the active dataset
     * id changes afterwards.
     */
    private RWUserMetrics _userMetricsCollection;
    /**
     * Built lazily by getTemplateElementsList; once non-null it is returned unchanged whatever the
     * current mode.
     */
    private ArrayList _templateElementList;
    /**
     * Private to this class and separate from the superclass's own parser field; created on the
     * first getTemplateParser call.
     */
    private TemplateParser _templateParser;

    public WebWorkingSet getWebWorkingSet()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getWebWorkingSet");
        }

        WebWorkingSet webWorkingSet = null;
        
        try
        {
            // Mode 0 reads the working set of the view instance; mode 1 needs a dataset id; any
            // other mode, or mode 1 with an empty id, returns null.
            if (_mode == 0)
            {
                ViewBean viewBean = (ViewBean)getViewBean();
                webWorkingSet = (WebWorkingSet)viewBean.getViewInstance().getWorkingSet();
            }
            else if (_mode == 1
                    && _activeDatasetId.length() > 0)
            {
                // Only RW beans expose a definition with datasets, so other target beans leave the
                // result null.
                WebComponent bean = getTargetBean();
                if (bean instanceof RWBean)
                {
                    RWDataSet dataset = (RWDataSet)((RWBean)bean).getRWInstance()
                            .getDefinition().getDataSets().getByKey(_activeDatasetId);
                    // getByKey gives null for an unknown dataset id, which leaves the result null
                    // rather than failing.
                    if (dataset != null)
                    {
                        webWorkingSet = (WebWorkingSet)dataset.getWorkingSet();
                    }
                }
            }
        }
        catch (WebBeanException e)
        {
            // Lookup failures are logged and swallowed, so callers see null and must handle it.
            Log.logger
                    .logp(Level.WARNING, CLASS_NAME, "getWebWorkingSet",
                            "(" + e.getErrorCode()
                                    + ") Error while trying to obtain the working set information: "
                                    + e.getMessage());
        }
        catch (WebObjectsException e)
        {
            Log.logger
                    .logp(Level.WARNING, CLASS_NAME, "getWebWorkingSet",
                            "(" + e.getErrorCode()
                                    + ") Error while trying to obtain the working set information: "
                                    + e.getMessage());
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getWebWorkingSet", webWorkingSet);
        }
        
        return webWorkingSet;
    }

    public WebTemplate getWebTemplate()
    {
        WebTemplate webTemplate = null;
        ViewBean viewBean = (ViewBean)getViewBean();
        
        try
        {
            // The template comes from the instance of the view bean chosen by the superclass's
            // getViewBean.
            webTemplate = viewBean.getViewInstance().getTemplate();
        }
        catch (WebObjectsException e)
        {
            Log.logger
                    .logp(Level.WARNING, CLASS_NAME, "getWebTemplate",
                            "(" + e.getErrorCode()
                                    + ") Error while trying to obtain the working set information: "
                                    + e.getMessage());
        }
        catch (WebBeanException e)
        {
            Log.logger
                    .logp(Level.WARNING, CLASS_NAME, "getWebTemplate",
                            "(" + e.getErrorCode()
                                    + ") Error while trying to obtain the working set information: "
                                    + e.getMessage());
        }

        return webTemplate;
    }

    public RWDataSets getDatasets()
    {
        RWDataSets datasets = null;
        try
        {
            // Datasets exist only on RW beans; for other target beans this returns null.
            if (getTargetBean() instanceof RWBean)
            {
                RWBean reportBean = (RWBean)getTargetBean();
                datasets = (RWDataSets)reportBean.getRWInstance()
                        .getDefinition().getDataSets();
            }
        }
        catch (WebObjectsException e)
        {
            Log.logger
                    .logp(Level.WARNING, CLASS_NAME, "getDatasets",
                            "(" + e.getErrorCode()
                                    + ") Error while trying to obtain the datasets information: "
                                    + e.getMessage());
        }
        catch (WebBeanException e)
        {
            Log.logger
                    .logp(Level.WARNING, CLASS_NAME, "getDatasets",
                            "(" + e.getErrorCode()
                                    + ") Error while trying to obtain the datasets information: "
                                    + e.getMessage());
        }

        return datasets;
    }

    public int getMode()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getMode");
        }
        
        int inMode = _mode;

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getMode", new Object[] { String.valueOf(inMode) });
        }

        return inMode;
    }

    public void setMode(int inMode)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "setMode", new Object[] { String.valueOf(inMode) });
        }
        
        // The cached element list is not cleared here, so changing the mode after
        // getTemplateElementsList has run does not change what it returns.
        this._mode = inMode;

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "setMode");
        }
    }

    public String getActiveDatasetId()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getActiveDatasetId");
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getActiveDatasetId",
                    new Object[] { _activeDatasetId });
        }

        return _activeDatasetId;
    }

    public void setActiveDatasetId(String activeDatasetId)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "setActiveDatasetId",
                    new Object[] { activeDatasetId });
        }

        // The cached user metrics are not cleared here, so a new id has no effect once
        // getUserMetricsFromDataset has filled the cache.
        _activeDatasetId = activeDatasetId;

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "setActiveDatasetId");
        }
    }

    public RWUserMetrics getUserMetricsFromDataset()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getUserMetricsFromDataset");
        }

        // Lookup runs only while the cache is empty; with a non-RW target bean or an empty id it
        // returns whatever is cached, which is null if nothing was ever loaded.
        if (_userMetricsCollection == null
                && getTargetBean() instanceof RWBean
                && _activeDatasetId.length() > 0)
        {
            RWBean rwBean = (RWBean)getTargetBean();
            try
            {
                RWDataSets datasets = rwBean.getRWInstance().getDefinition()
                        .getDataSets();
                // An empty dataset collection skips the key lookup and leaves the cache null, so a
                // later call tries again.
                if (datasets != null && datasets.size() > 0)
                {
                    RWDataSet dataset = (RWDataSet)datasets
                            .getByKey(_activeDatasetId);
                    if (dataset != null)
                    {
                        _userMetricsCollection = dataset.getUserMetrics();
                    }
                }
            }
            catch (WebObjectsException e)
            {
                Log.logger
                        .logp(Level.WARNING, CLASS_NAME,
                                "getUserMetricsFromDataset",
                                "("
                                        + e.getErrorCode()
                                        + ") Error while trying to obtain the report writing definition information: "
                                        + e.getMessage());

            }
            catch (WebBeanException e)
            {
                Log.logger
                        .logp(Level.WARNING, CLASS_NAME,
                                "getUserMetricsFromDataset",
                                "("
                                        + e.getErrorCode()
                                        + ") Error while trying to obtain the report writing instance information: "
                                        + e.getMessage());
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getUserMetricsFromDataset",
                    new Object[] { _userMetricsCollection });
        }

        return _userMetricsCollection;
    }

    protected void doFlatState(FlatStateSerializer serializer, int flags,
            FlatStateTokenizer tokenizer)
    {
        // Superclass state is written and read first; the int-then-string order below must be the
        // same on save and restore or the tokenizer reads the wrong values.
        super.doFlatState(serializer, flags, tokenizer);
        // A non-null serializer means saving; otherwise the fields are restored from the
        // tokenizer.
        if (serializer != null)
        {
            serializer.addInt(_mode);
            serializer.addStr(_activeDatasetId);
        }
        else
        {
            _mode = tokenizer.nextInt();
            _activeDatasetId = tokenizer.nextStr();
        }
    }

    public ArrayList getTemplateElementsList()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getTemplateElementsList");
        }

        // The list is built on the first call only; later calls return the same list object.
        if (_templateElementList == null)
        {
            if (_mode == 0)
            {
                // Mode 0 takes the parser's list directly rather than copying it.
                TemplateParser parser = getTemplateParser();
                if (parser != null)
                {
                    _templateElementList = parser.getTemplateElementList();
                }
            }
            else if (_mode == 1)
            {
                // Mode 1 caches a non-null list even when there are no metrics, so an empty result
                // is not rebuilt; a mode other than 0 or 1 leaves the field null and the next call
                // tries again.
                _templateElementList = new ArrayList();

                RWUserMetrics userMetrics = getUserMetricsFromDataset();
                if (userMetrics != null && userMetrics.size() > 0)
                {
                    for (int i = 0; i < userMetrics.size(); i++)
                    {
                        RWUserMetric userMetric = (RWUserMetric)userMetrics
                                .get(i);
                        if (userMetric != null)
                        {
                            TemplateElement elem = new TemplateElement();
                            // Added before its fields are set; the list holds the same reference,
                            // so the assignments below still show in the list.
                            _templateElementList.add(elem);

                            // The metric name fills both name and alias.
                            elem.name = userMetric.getName();
                            elem.alias = userMetric.getName();
                            elem.did = userMetric.getID();
                            // The key is the 1-based position in the metrics collection, and
                            // skipped null entries still use up a position: metrics [a, null, c]
                            // give keys "1" and "3".
                            elem.key = String.valueOf(i + 1);
                            elem.aggFromBase = userMetric
                                    .isAggregateFromBase();
                            // element type depends on whether the metric aggregates from base
                            if (userMetric.isAggregateFromBase() == false)
                            {
                                elem.type = 100;
                            }
                            else
                            {
                                elem.type = 101;
                            }
                            elem.formula = userMetric.getFormula();
                            // Every element built from a user metric is flagged as derived.
                            elem.isDerived = true;
                        }
                    }
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(AbstractTemplateElementsBean.class.getName(),
                    "getTemplateElementsList", _templateElementList);
        }

        return _templateElementList;
    }

    TemplateParser getTemplateParser()
    {
        if (Log.logger.isLoggable(Level.FINEST))
        {
            Log.logger.entering(CLASS_NAME, "getTemplateParser");
        }

        if (_templateParser == null)
        {
            // Built from the view bean current at first use; later changes to the active view key
            // do not rebuild this parser.
            _templateParser = new TemplateParser(getViewBean());
        }

        if (Log.logger.isLoggable(Level.FINEST))
        {
            Log.logger.exiting(CLASS_NAME, "getTemplateParser",
                    _templateParser);
        }

        return _templateParser;
    }
}
