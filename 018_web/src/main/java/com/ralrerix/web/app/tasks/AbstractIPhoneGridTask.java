package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskParameterMetadata;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * <code>AbstractIPhoneGridTask</code> is an abstract base class that contains some support
 * for PageBy navigation that Mobile clients could use.
 */
abstract class AbstractIPhoneGridTask extends BeanTask {

    protected final static String PARAM_NAME_PAGE_BY_KEYS = "pageByKeys", PARAM_NAME_DESIRED_PAGE_BY_KEYS = "desiredPageByKeys";
    /**
     * The ASCII unit separator character delimits fields in both page-by parameters.
     */
    private static final String UNIT_SEPARATOR = "\u001f";
    private TaskParameterMetadata pageByKeysParam, desiredPageByKeysParam;

    public AbstractIPhoneGridTask() {
        pageByKeysParam = addParameterMetadata(PARAM_NAME_PAGE_BY_KEYS, "The " + PARAM_NAME_PAGE_BY_KEYS + " parameter", false, null);
        desiredPageByKeysParam = addParameterMetadata(PARAM_NAME_DESIRED_PAGE_BY_KEYS, "The " + PARAM_NAME_DESIRED_PAGE_BY_KEYS + " parameter", false, null);
    }

    /**
     * <code>handlePageBy</code> handles changing the page by element in the grid.
     * @param context the BeanTaskRequestContext instance so we can get the parameters.
     * @param reportBean the report bean to update.
     * @exception WebBeanException
     * @exception WebObjectsException
     * @exception TaskException
     * @exception TaskInternalException
     */
    protected void handlePageBy(BeanTaskRequestContext context, ReportBean reportBean) throws WebBeanException, WebObjectsException, TaskException, TaskInternalException {
        // get Mobile specific params for PageBy
        RequestKeys requestKeys = context.getRequestKeys();
        String pageByKeys = pageByKeysParam.getValue(requestKeys);
        String desiredPageByKeys = desiredPageByKeysParam.getValue(requestKeys);

        // With no page-by request the whole grid is returned, but the status check below still
        // runs.
        if (StringUtils.isEmpty(pageByKeys) && StringUtils.isEmpty(desiredPageByKeys)) {
            // we don't have any PageBy change requests

            // we want to return the full grid (which is a rollup of ALL elements
            // on all the pages in simple merge.
            // We also want to udpate the trimming importance, so as to
            // add more details only (trim (standard markup) only individual cells
            // if the number of cells is too high)
            setFinalFlags(reportBean);
        }

        // get the report instance
        WebReportInstance instance = reportBean.getReportInstance();

        // The status is refreshed first so the check below sees the current state.
        instance.pollStatus();

        // Any status other than 1 fails the task. Both the expected value and the actual status
        // are formatted into the localized message.
        if (instance.getStatus() != 1) {
            // Can be a timeout generated loading instance
            String[] statusStrings = new String[] {
                    String.valueOf(1),
                    String.valueOf(instance.getStatus()) };
            String errorMessage = ErrorMsgLib.getAndFormatString(context.getWebIServerSession("sessionState", null).getDisplayLocale(),
                    -2147205114, statusStrings);
            
            throw new TaskInternalException(200, errorMessage);
        }

        boolean requestHandled = false;
        // pageByKeys holds pairs of unit ID and element ID. Elements are applied by position to
        // the page units in order, and the unit IDs are ignored. For example "u1␟e1␟u2␟e2" sets e1
        // on the first page unit and e2 on the second. Extra elements or extra units are left
        // unchanged.
        if (StringUtils.isNotEmpty(pageByKeys)) {
            // handle pageByKeys request
            ArrayList<String> elemKeyList = splitElementIDs(pageByKeys);
            WebAxis pagesAxis = instance.getTemplate().getPages();

            for (int pageIdx = 0; pageIdx < elemKeyList.size() && pageIdx < pagesAxis.size(); pageIdx++) {
                WebTemplateUnit unit = (WebTemplateUnit) pagesAxis.get(pageIdx);
                unit.setCurrentElement(elemKeyList.get(pageIdx), 3);
            }
            // Set even when no unit was changed, so the final flags are still applied below.
            requestHandled = true;
        }

        if (StringUtils.isNotEmpty(desiredPageByKeys)) {
            WebAxis pagesAxis = instance.getTemplate().getPages();
            // triples of unit ID, unit type and element ID
            StringTokenizer st = new StringTokenizer(desiredPageByKeys, UNIT_SEPARATOR);
            while (st.hasMoreElements()) {
                try {
                    String field_guid = (String) st.nextElement();
                    // A non-numeric type throws NumberFormatException, an
                    // IllegalArgumentException, which the catch below absorbs. A missing token
                    // throws NoSuchElementException, which is not caught.
                    int field_type = Integer.valueOf((String) st.nextElement()).intValue();
                    String element_guid = (String) st.nextElement();

                    WebTemplateUnit unit = null;

                    // "*" selects the metrics unit, and only when the page axis holds metrics.
                    if ("*".equals(field_guid)) { // metric page field
                        if (pagesAxis.containsMetrics()) {
                            int metricsKey = pagesAxis.keyOfMetrics();
                            unit = (WebTemplateUnit) pagesAxis.getItemByKey(metricsKey);
                        }
                    } else {
                        WebObjectsFactory factory = ((WebIServerSession) reportBean.getSessionInfo()).getFactory();
                        int index = pagesAxis.keyOf(factory.getObjectSource().getObject(field_guid, field_type, false));
                        // A negative key means the object is not on the page axis, so this triple
                        // is skipped.
                        if (index >= 0) {
                            unit = (WebTemplateUnit) pagesAxis.getItemByKey(index);
                        }
                    }
                    if (unit != null) {
                        unit.setCurrentElement(element_guid, 3);
                        requestHandled = true;
                    }
                } catch (IllegalArgumentException e) {
                    // ignore this case, if all element keys are bad then we simply re-draw the grid
                    // just as if the user pressed the "refresh" button in the UI
                }
            }
            // When no triple could be applied, the grid is still returned with the final flags, as
            // if refreshed.
            if (!requestHandled) {
                setFinalFlags(reportBean);
            }
        }

        // Changes are applied to the existing instance when data is collected, rather than to a
        // new one.
        if (requestHandled) {
            // apply changes now, on the existing instance
            reportBean.setApplyChangesOnCollectData(true);
            // but we want to return the full grid (which is a rollup of ALL elements
            // on all the pages in simple merge.
            // We also want to udpate the trimming importance, so as to
            // add more details only (trim (standard markup) only individual cells
            // if the number of cells is too high)
            setFinalFlags(reportBean);
        }
    }

    private static void setFinalFlags(ReportBean reportBean) throws WebBeanException {
        reportBean.setResultFlags(142758016);
        reportBean.getResultSettings().getOptimizedDrillPathSettings().setMinImportance(1, false);
    }

    /**
     * Keeps every second token: for "u1␟e1␟u2␟e2" it returns [e1, e2]. An odd token count makes
     * the second nextElement throw NoSuchElementException.
     */
    private ArrayList<String> splitElementIDs(String pageByKeys) {
        ArrayList<String> list = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(pageByKeys, UNIT_SEPARATOR);
        while (st.hasMoreElements()) {
            st.nextElement(); // skip the unit ID
            String itemID = (String) st.nextElement();
            list.add(itemID);
        }
        return list;
    }
}
