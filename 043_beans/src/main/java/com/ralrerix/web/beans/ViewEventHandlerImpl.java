package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebFormSort;
import com.ralrerix.web.objects.WebMetricSort;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSort;
import com.ralrerix.web.objects.WebSorts;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Event handler of the view beans (handler type 4096): applies the template manipulations of the
 * grid and graph views (pivoting, sorting, adding and removing units and metrics, subtotals,
 * banding, thresholds, styles, view mode, derived metrics) to the view bean it is attached to. The
 * view bean is told of each event before it runs (eventPreprocessing) and after
 * (eventPostProcessing). Other events go to the generic handling.
 */
class ViewEventHandlerImpl extends SysEventHandler implements EnumViewBeanEvents, EnumEventHandlerTypes
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.ViewEventHandlerImpl";

    /** Object type of a metric. */
    private static final int OBJECT_TYPE_METRIC = 4;

    /** Sort types (WebSorts.add): by an attribute's form (its default when none is set), by a metric. */
    private static final int SORT_TYPE_FORM = 2;
    private static final int SORT_TYPE_METRIC = 4;

    /**
     * Current event.
     */
    private WebEvent _event = null;

    ViewEventHandlerImpl()
    {
        super();
        setHandlerType(HANDLER_TYPE_VIEW);
    }

    /**
     * Initializes the events of the view handler type.
     */
    protected void initEvents()
    {
        if (isInitialized())
        {
            return;
        }
        initEvents(HANDLER_TYPE_VIEW);
    }

    /**
     * The events are read from the configuration on first use, so the transforms find them when
     * they build their links.
     */
    public WebEvent getWebEvent(int eventID)
    {
        initEvents();
        return super.getWebEvent(eventID);
    }

    public Class getSupportedWebComponentType()
    {
        return ViewBean.class;
    }

    /**
     * Handles the event of the request addressed to the view bean; a request without such an
     * event is left to the generic handling.
     */
    public boolean processRequest(RequestKeys keys) throws WebException
    {
        initEvents();
        WebComponent component = getWebComponent();
        ViewBeanImpl vb = (component instanceof ViewBeanImpl) ? (ViewBeanImpl) component : null;
        _event = (keys != null) ? getWebEvent(keys) : null;
        if (vb == null || _event == null || !isViewEvent(_event.getID()))
        {
            return super.processRequest(keys);
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "event " + _event.getID()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        boolean handled = false;
        try
        {
            vb.eventPreprocessing(_event);
            handled = handleEvent(vb, _event.getID());
            vb.eventPostProcessing(handled);
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "processRequest", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
            throw new WebException(e);
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "processRequest", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
            throw new WebException(e);
        }
        return handled;
    }

    /**
     * @return true for the events this handler runs itself
     */
    private static boolean isViewEvent(int id)
    {
        switch (id)
        {
        case VIEW_EVENT_PIVOT_TEMPLATE_UNIT:
        case VIEW_EVENT_SORT:
        case VIEW_EVENT_DISABLE_SUBTOTALS:
        case VIEW_EVENT_ADD_TEMPLATE_UNIT:
        case VIEW_EVENT_REMOVE_TEMPLATE_UNIT:
        case VIEW_EVENT_PIVOT_TEMPLATE_METRIC:
        case VIEW_EVENT_CHANGE_STYLE:
        case VIEW_EVENT_CHANGE_VIEW_MODE:
        case VIEW_EVENT_TOGGLE_SUBTOTALS:
        case VIEW_EVENT_REMOVE_TEMPLATE_METRIC:
        case VIEW_EVENT_ADD_TEMPLATE_METRIC:
        case VIEW_EVENT_TOGGLE_BANDING:
        case VIEW_EVENT_TOGGLE_GRID_THRESHOLDS:
        case VIEW_EVENT_SWAP_TEMPLATE_AXES:
        case VIEW_EVENT_INSERT_RANK_METRIC:
        case VIEW_EVENT_INSERT_TRANSFORMATION_METRIC:
        case VIEW_EVENT_INSERT_PERCENT_TO_TOTAL_METRIC:
            return true;
        default:
            return false;
        }
    }

    /**
     * Runs the handler of the event.
     * @return false for an event this handler does not know
     */
    private boolean handleEvent(ViewBeanImpl vb, int id) throws WebException, WebObjectsException, WebBeanException
    {
        switch (id)
        {
        case VIEW_EVENT_CHANGE_VIEW_MODE:
            vb.setViewMode(getRequiredInt(VIEW_EVENT_ARG_VIEW_MODE));
            return true;
        case VIEW_EVENT_CHANGE_STYLE:
            vb.applyStyleByID(getRequiredArgument(VIEW_EVENT_ARG_STYLE_ID));
            return true;
        case VIEW_EVENT_TOGGLE_GRID_THRESHOLDS:
            vb.showAllThresholds(!vb.getTemplate().getTemplateMetrics().isThresholdsDisplayEnabled());
            return true;
        case VIEW_EVENT_INSERT_RANK_METRIC:
            vb.insertRankMetric(getRequiredArgument(VIEW_EVENT_ARG_METRIC_ID), getArgument(VIEW_EVENT_ARG_UNIT_ID),
                "1".equals(getArgument(VIEW_EVENT_ARG_RANK_FUNCTION))); //$NON-NLS-1$
            return true;
        case VIEW_EVENT_INSERT_TRANSFORMATION_METRIC:
            vb.insertTransformationMetric(getRequiredArgument(VIEW_EVENT_ARG_METRIC_ID),
                getRequiredArgument(VIEW_EVENT_ARG_TRANSFORMATION_ID), getInt(VIEW_EVENT_ARG_TRANSFORMATION_OPTION, 0));
            return true;
        case VIEW_EVENT_INSERT_PERCENT_TO_TOTAL_METRIC:
            return handleInsertPercentToTotal(vb);
        default:
            break;
        }

        vb.validateWorkingSetReady();
        WebTemplate template = vb.getTemplate();
        if (template == null)
        {
            WebBeanException e = new WebBeanException("The view bean has no template for event " + id); //$NON-NLS-1$
            Log.logger.logp(Level.SEVERE, CLASSNAME, "handleEvent", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
            throw e;
        }
        switch (id)
        {
        case VIEW_EVENT_PIVOT_TEMPLATE_UNIT:
            template.add(getTemplateUnit(template), getRequiredInt(VIEW_EVENT_ARG_NEW_AXIS), getRequiredInt(VIEW_EVENT_ARG_NEW_POSITION));
            return true;
        case VIEW_EVENT_REMOVE_TEMPLATE_UNIT:
            template.remove(getTemplateUnit(template));
            return true;
        case VIEW_EVENT_ADD_TEMPLATE_UNIT:
            return handleAddTemplateUnit(vb, template);
        case VIEW_EVENT_ADD_TEMPLATE_METRIC:
            vb.addMetric(getRequiredArgument(VIEW_EVENT_ARG_METRIC_ID), null, null, null, -1, getInt(VIEW_EVENT_ARG_METRIC_POSITION, 0), null);
            return true;
        case VIEW_EVENT_REMOVE_TEMPLATE_METRIC:
        {
            WebTemplateMetrics metrics = template.getTemplateMetrics();
            metrics.remove(getMetricIndex(metrics));
            return true;
        }
        case VIEW_EVENT_PIVOT_TEMPLATE_METRIC:
        {
            // the position of the event counts from 1, the index of the metrics from 0
            WebTemplateMetrics metrics = template.getTemplateMetrics();
            metrics.move(getMetricIndex(metrics), getRequiredInt(VIEW_EVENT_ARG_METRIC_POSITION) - 1);
            return true;
        }
        case VIEW_EVENT_SWAP_TEMPLATE_AXES:
            swapAxes(template);
            return true;
        case VIEW_EVENT_SORT:
            sort(template);
            return true;
        case VIEW_EVENT_TOGGLE_SUBTOTALS:
        {
            boolean show = !template.isShowSubtotals();
            template.showSubtotals(show);
            vb.setShowSubtotalsCheckbox(show);
            return true;
        }
        case VIEW_EVENT_DISABLE_SUBTOTALS:
            template.showSubtotals(false);
            vb.disableSubtotalsCheckbox();
            return true;
        case VIEW_EVENT_TOGGLE_BANDING:
            template.showBanding(!template.isShowBanding());
            return true;
        default:
            return false;
        }
    }

    /**
     * Adds the object of the event (id and type) to the template, on the axis and at the position
     * of the event; a metric goes to the metrics of the template.
     */
    private boolean handleAddTemplateUnit(ViewBeanImpl vb, WebTemplate template) throws WebException, WebObjectsException, WebBeanException
    {
        String objectID = getRequiredArgument(VIEW_EVENT_ARG_OBJECT_ID);
        int objectType = getRequiredInt(VIEW_EVENT_ARG_OBJECT_TYPE);
        if (objectType == OBJECT_TYPE_METRIC)
        {
            vb.addMetric(objectID, null, null, null, -1, getInt(VIEW_EVENT_ARG_NEW_POSITION, 0), null);
            return true;
        }
        WebObjectInfo object = vb.getSessionInfo().getFactory().getObjectSource().getObject(objectID, objectType, false);
        int axis = getInt(VIEW_EVENT_ARG_NEW_AXIS, 1);
        String position = getArgument(VIEW_EVENT_ARG_NEW_POSITION);
        if (StringUtils.isEmpty(position))
        {
            // appended after the last unit of the axis
            template.add(object, axis, template.getAxis(axis).size() + 1);
        }
        else
        {
            template.add(object, axis, parseInt(VIEW_EVENT_ARG_NEW_POSITION, position));
        }
        return true;
    }

    /**
     * Inserts a percent to total metric on the metric of the event, at the level of the event,
     * against the attribute of the event when there is one.
     */
    private boolean handleInsertPercentToTotal(ViewBeanImpl vb) throws WebException, WebObjectsException, WebBeanException
    {
        String attributeID = getArgument(VIEW_EVENT_ARG_UNIT_ID);
        String[] attributeIDs = StringUtils.isEmpty(attributeID) ? null : new String[] { attributeID };
        vb.insertPercentToTotalMetric(getRequiredArgument(VIEW_EVENT_ARG_METRIC_ID), getRequiredInt(VIEW_EVENT_ARG_PERCENT_TO_TOTAL_LEVEL),
            attributeIDs, null);
        return true;
    }

    /**
     * Moves the units of the rows to the columns and those of the columns to the rows, each in
     * its order.
     */
    private static void swapAxes(WebTemplate template)
    {
        List rows = getUnits(template.getRows());
        List columns = getUnits(template.getColumns());
        for (int i = 0; i < rows.size(); i++)
        {
            template.add((WebTemplateUnit) rows.get(i), 2, i + 1);
        }
        for (int i = 0; i < columns.size(); i++)
        {
            template.add((WebTemplateUnit) columns.get(i), 1, i + 1);
        }
    }

    /**
     * Sorts by the object of the sort key of the event (the key of the grid's sort links: object
     * type, then object id, separated by "!"): the rows by a metric, the axis of an attribute by
     * the attribute; ascending unless the sort order is 0. The sort replaces the sorts of its axis.
     */
    private void sort(WebTemplate template) throws WebException
    {
        String[] key = getRequiredArgument(VIEW_EVENT_ARG_SORT_KEY).split("!", -1);
        String id = key.length > 1 ? key[1] : ""; //$NON-NLS-1$
        WebSort sort = null;
        if (String.valueOf(OBJECT_TYPE_METRIC).equals(key[0]))
        {
            WebTemplateMetric metric = template.getTemplateMetrics().getItemById(id);
            if (metric != null)
            {
                WebSorts sorts = template.getAxis(1).getSorts();
                sorts.clear();
                sort = sorts.add(SORT_TYPE_METRIC);
                ((WebMetricSort) sort).setMetric(metric.getMetric());
            }
        }
        else
        {
            for (int axis = 1; axis <= 2 && sort == null; axis++)
            {
                for (int i = 0; i < template.getAxis(axis).size() && sort == null; i++)
                {
                    Object target = template.getAxis(axis).get(i).getTarget();
                    if (target instanceof WebTemplateAttribute && id.equals(((WebTemplateAttribute) target).getAttributeInfo().getID()))
                    {
                        WebSorts sorts = template.getAxis(axis).getSorts();
                        sorts.clear();
                        sort = sorts.add(SORT_TYPE_FORM);
                        ((WebFormSort) sort).setTarget(((WebTemplateAttribute) target).getAttributeInfo());
                    }
                }
            }
        }
        if (sort == null)
        {
            WebException e = new WebException("The sort key " + getArgument(VIEW_EVENT_ARG_SORT_KEY) + " names no attribute or metric of the template"); //$NON-NLS-1$ //$NON-NLS-2$
            Log.logger.logp(Level.SEVERE, CLASSNAME, "sort", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
            throw e;
        }
        sort.setAscending(!"0".equals(getArgument(VIEW_EVENT_ARG_SORT_ORDER))); //$NON-NLS-1$
        String subtotalsPosition = getArgument(VIEW_EVENT_ARG_SUBTOTALS_POSITION);
        if (StringUtils.isNotEmpty(subtotalsPosition))
        {
            sort.setSubtotalsPosition(parseInt(VIEW_EVENT_ARG_SUBTOTALS_POSITION, subtotalsPosition));
        }
    }

    private static List getUnits(WebAxis axis)
    {
        List units = new ArrayList();
        for (int i = 0; i < axis.size(); i++)
        {
            units.add(axis.get(i));
        }
        return units;
    }

    /**
     * @return the unit at the axis and position (from 1) of the event
     */
    private WebTemplateUnit getTemplateUnit(WebTemplate template) throws WebException
    {
        int axis = getRequiredInt(VIEW_EVENT_ARG_AXIS);
        int position = getRequiredInt(VIEW_EVENT_ARG_POSITION);
        WebTemplateUnit unit = template.getTemplateUnit(axis, position);
        if (unit == null)
        {
            WebException e = new WebException("No template unit at axis " + axis + ", position " + position); //$NON-NLS-1$ //$NON-NLS-2$
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getTemplateUnit", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
            throw e;
        }
        return unit;
    }

    /**
     * @return the index in the metrics of the metric of the event
     */
    private int getMetricIndex(WebTemplateMetrics metrics) throws WebException
    {
        String metricID = getRequiredArgument(VIEW_EVENT_ARG_TEMPLATE_METRIC_ID);
        int index = metrics.indexOf(metricID);
        if (index < 0)
        {
            WebException e = new WebException("The metric " + metricID + " is not on the template"); //$NON-NLS-1$ //$NON-NLS-2$
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getMetricIndex", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
            throw e;
        }
        return index;
    }

    private String getArgument(int id)
    {
        return _event.getArgumentValue(id);
    }

    private String getRequiredArgument(int id) throws WebException
    {
        String value = getArgument(id);
        validateRequiredArgument(_event.getArgumentName(id), value);
        return value;
    }

    private int getRequiredInt(int id) throws WebException
    {
        return parseInt(id, getRequiredArgument(id));
    }

    private int getInt(int id, int defaultValue) throws WebException
    {
        String value = getArgument(id);
        return StringUtils.isEmpty(value) ? defaultValue : parseInt(id, value);
    }

    private int parseInt(int id, String value) throws WebException
    {
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            WebException we = new WebException("Illegal value " + value + " of argument " + _event.getArgumentName(id), e); //$NON-NLS-1$ //$NON-NLS-2$
            Log.logger.logp(Level.SEVERE, CLASSNAME, "parseInt", "EXCEPTION", we); //$NON-NLS-1$ //$NON-NLS-2$
            throw we;
        }
    }
}
