/*
 * Builds an RWViewFilter block that describes the view filter of one grid unit in an RW document
 * instance, so that a client editor can edit it. processRequest reads the message ID and node key,
 * reopens the instance from the session's RW source and limits it to that one unit. It then polls
 * for the definition and rejects any unit that is not a grid/graph definition. The block is then
 * filled from three helpers: one for the selectable dataset objects, one for the view filter
 * expression and one for the view limit expression. It also gets the message ID and an
 * element-browsing dataset ID, and becomes the root block of the primary output. Failures become
 * task exceptions, and an expired inbox message gets its own display message.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.SDKHelper;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.transforms.AbstractAppTransform;
import com.ralrerix.web.app.transforms.ExpressionBlockBuilder;
import com.ralrerix.web.app.transforms.LimitExpressionBlockBuilder;
import com.ralrerix.web.app.transforms.MojoAttributeTransform;
import com.ralrerix.web.app.transforms.RWTransformHelper;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSetItem;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWSource;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserAttribute;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * This task returns the view filter object on a given node in the template
 * definition hierarchy. This is used to feed the editor for editing such a view
 * filter.
 */
public class GetRWGridViewFilterTask extends AbstractAppTask {
    static private final String PARAM_NAME_NODE_KEY = "nodeKey";
    static private final String PARAM_DESC_NODE_KEY = "";
    static private final String PARAM_DESC_MESSAGE_ID = "";
    static private final String BLK_WEBOBJECTINFO = "WebObjectInfo";
    static private final String BLK_RWVIEWFILTER = "RWViewFilter";
    /**
     * Property names set on every WebObjectInfo block built by getDatasetObjectBlocks; the dataset
     * ID name is also set on the RWViewFilter root block in processRequest.
     */
    static protected final String BLP_WEBOBJECTINFO_DSSID = "did";
    static protected final String BLP_WEBOBJECTINFO_DATASET_ID = "dsid";
    static protected final String BLP_WEBOBJECTINFO_NAME = "n";
    static protected final String BLP_WEBOBJECTINFO_TYPE = "t";
    static protected final String BLP_WEBOBJECTINFO_SUBTYPE = "st";

    /**
     * Registered in the constructor and read in processRequest: msgID reopens the RW instance and
     * nodeKey picks the grid unit.
     */
    private TaskParameterMetadata nodeKeyParam;
    private TaskParameterMetadata messageIDParam;    

    /**
     * Simple constructor.
     */
    public GetRWGridViewFilterTask() {
        this("Returns the view filter definition on a template node in RW. ");
    }

    /**
     * Simple constructor with a passed in description for this task
     * 
     * @param description
     *            The description of this task
     */
    public GetRWGridViewFilterTask(String description) {
        super(description);
        addSessionStateParam(false, null);
        messageIDParam =
            addParameterMetadata("msgID", PARAM_DESC_MESSAGE_ID, true, null);
        nodeKeyParam =
            addParameterMetadata(PARAM_NAME_NODE_KEY,
                    PARAM_DESC_NODE_KEY, true, null);
    }

    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output)
                throws TaskException {
            try {
            RequestKeys requestKeys = context.getRequestKeys();
            // Parameters are checked before any session or instance work, so a request missing one
            // fails without touching the RW source.
            checkForRequiredParameters(requestKeys);

            WebIServerSession sessionState = context.getWebIServerSession("sessionState", null);
            
            String messageID = messageIDParam.getValue(requestKeys);
            
            String nodeKey = nodeKeyParam.getValue(requestKeys);
            
            // obtain the RW source and set the execution mode
            RWSource rwSource = sessionState.getFactory().getRWSource();
            rwSource.setPreviousExecutionMode(2);
            
            // retrieve the RW instance from message ID
            RWInstance rwInstance = rwSource.getInstance(messageID);
            
            // set the unit filter to allow us obtain the only grid view definition we are interested
            rwInstance.setUnitsFilter(Collections.singleton(nodeKey));
            
            // request the detail settings of the view execution
            rwInstance.getResultSettings().setResultFlags(1073741889);
            // The unit filter and result flags are set before pollStatus so that the poll picks
            // them up, and the definition is read only after the poll.
            rwInstance.pollStatus();
            
            RWDefinition rwDefinition = rwInstance.getDefinition();
            RWUnitDef rwUnitDef = rwDefinition.findUnit(nodeKey);
            // instanceof is also false when findUnit returns null, so an unknown node key and a
            // non-grid unit both end as a malformed request.
            if (!(rwUnitDef instanceof RWGridGraphDef)) {
                throw new TaskRequestMalformedException("Grid not found for nodeKey: " + nodeKey);
            }
            
            // If the context is not an AppTaskRequestContext the cast throws ClassCastException,
            // which the final catch turns into a TaskConfigurationException.
            AppContext appContext = ((AppTaskRequestContext) context).getAppContext();
            // Falls back to Locale.US when the app context gives no locale; this locale is passed
            // to the view filter builder.
            Locale locale = AbstractAppTransform.getLocale(appContext, false, Locale.US);            
            
            // retrieve the RW view filter object and generate the correspond BlockView object to return to client
            Block myBlock = BlockFactory.getInstance().newBlock(BLK_RWVIEWFILTER);
            // targets holds one block per dataset object the filter may reference, expr the view
            // filter, limitExpr the view limits.
            myBlock.getProperty("targets").setValue(getDatasetObjectBlocks(rwDefinition, appContext));
            myBlock.getProperty("expr").setValue(getViewFilterExpressionBlock((RWGridGraphDef) rwUnitDef, appContext, locale));
            myBlock.getProperty("limitExpr").setValue(getLimitBlock((RWGridGraphDef) rwUnitDef, appContext, locale));
            myBlock.getProperty("messageID").setValue(rwDefinition.getRwInstance().getMessageID());
            // The single-source-grid feature decides whether a grid with no own dataset falls back
            // to the document's default dataset.
            String datasetID = getElementBrowsingDatasetId((RWGridGraphDef) rwUnitDef, appContext.getFeatures().isFeatureAvailable("single-source-grid"));
            myBlock.getProperty(BLP_WEBOBJECTINFO_DATASET_ID).setValue(datasetID);
            context.setRootBlock(myBlock, output.getPrimaryContent(true));
            
        } catch (TaskException ex) {
            throw ex;
        } catch (WebObjectsException e) {
            // The expired-message code gets a readable message from the descriptor while keeping
            // its error code; any other WebObjectsException is wrapped as is.
            if (e.getErrorCode() == -2147468986) { // INBOX_MESSAGE_EXPIRED
                String msg = SDKHelper.getInboxMessageExpiredDisplayMessage(getDescriptor(16768), "");
                throw new TaskInternalException(e.getErrorCode(), msg, e);
            } else
                throw new TaskInternalException(e);
        } catch (Exception ex) {
            // Any other failure, including runtime ones from the helpers, is reported as a
            // configuration error.
            throw new TaskConfigurationException(ex);
        }
    }

    // @return the dataset ID when the view filter is defined in the context of the dataset, otherwise
    // return empty string
    private String getElementBrowsingDatasetId(RWGridGraphDef rwGridGraphDef, boolean isSingleSourceGrid)
        throws WebObjectsException, WebBeanException {
        // Example: a grid bound to its own dataset returns that dataset's source object ID; with
        // no dataset and the feature on, the default dataset's ID is used; with no dataset and the
        // feature off, an empty string is returned.
        RWDataSet rwDataSet = rwGridGraphDef.getDataSet();
        // get default dataset for unit DEs in single dataset link dominetnt grid
        if (rwDataSet == null && isSingleSourceGrid) {
            RWDefinition rwDefinition = rwGridGraphDef.getRwDefinition();
            rwDataSet = rwDefinition.getDataSets().getDefault();
        }
        
        return (rwDataSet != null) ? rwDataSet.getSourceObject().getID() : "";
    }
    
    private Block getViewFilterExpressionBlock(RWGridGraphDef graphDef, AppContext context, Locale locale) throws Exception {
        // The expression is read from the grid's view filter and converted into a block tree by
        // ExpressionBlockBuilder.
        WebExpression expr = graphDef.getViewFilter().getExpression();       

        return new ExpressionBlockBuilder(expr, context, locale).build();
    }
    
    private BlockList getDatasetObjectBlocks(RWDefinition rwDefinition, AppContext context) 
                throws TaskException
    {
        // Items come back ordered for the browser locale; the locale ID is parsed as an int, so a
        // non-numeric ID throws NumberFormatException, which processRequest turns into a
        // TaskConfigurationException.
        List outputItems =
            RWTransformHelper.getOrderdRWDataSetItems(
                rwDefinition.getDataSets(), 
                LocaleInfo.getInstance(Integer.parseInt(context.getBrowserLocaleId())).getLocale(), 
                7L);

        BlockList rootBl = BlockFactory.getInstance().newBlockList();

        for (Iterator iter = outputItems.iterator(); iter.hasNext();) {

            RWDataSetItem item = (RWDataSetItem) iter.next();
            WebObjectInfo targetInfo = item.getObject();
            RWDataSet rwDataset = item.getDataSet();
            
            // skip derived elements
            if (rwDataset.getWorkingSet().hasDerivedElements(targetInfo)) {
                continue;
            }
            
            // Create corresponding block
            Block bl;
            try {
                bl = BlockFactory.getInstance().newBlock(BLK_WEBOBJECTINFO);
            } catch (Exception e) {
                throw new TaskConfigurationException(e);
            }

            bl.getProperty(BLP_WEBOBJECTINFO_DSSID).setValue(
                    targetInfo.getID());
            bl.getProperty(BLP_WEBOBJECTINFO_NAME).setValue(item.getAlias());
            bl.getProperty(BLP_WEBOBJECTINFO_TYPE).setValue(
                    targetInfo.getType());
            bl.getProperty(BLP_WEBOBJECTINFO_SUBTYPE).setValue(
                    targetInfo.getSubType());

            // An object is flagged as either a derived attribute or a derived metric, never both,
            // because of the else-if below.
            boolean isDerivedAttribute = isDerivedAttribute(targetInfo);
            // object type 4 is a metric
            boolean isDerivedMetric = targetInfo.getType() == 4 && rwDataset.getWorkingSet().isDerivedMetric((WebMetric) targetInfo);
            // add derived attribute info to block
            if (isDerivedAttribute) {
                bl.getOrCreateProperty("da", "Boolean").setValue(isDerivedAttribute);       
                // The user attribute is looked up by object ID; when none is found, olap and fms
                // are left out and only da is set.
                RWUserAttribute ua = (RWUserAttribute)rwDataset.getUserAttributes().get(targetInfo.getID()); 
                if (ua != null && ua.isOLAP()) {
                    bl.getOrCreateProperty("olap", "Boolean").setValue(true);
                }
                // for derived attr, also populate it's attr forms
                try {
                    if (ua != null && ua.getAttribute() != null) {
                        WebAttributeForms forms = ua.getAttribute().getForms();
                        if (forms != null) {
                            BlockList fmContainer = BlockFactory.getInstance().newBlockList();
                            for (int i = 0;i < forms.size ();i++) 
                                fmContainer.add(MojoAttributeTransform.createAttrFormBlock(ua.getAttribute(), forms.get(i)));
                            bl.getOrCreateProperty("fms", "List").setValue(fmContainer);
                        }
                    }
                } catch ( Exception e ) {
                    // skip forms if problem creating it
                }
            } else if (isDerivedMetric) {
                bl.getOrCreateProperty("um", "Boolean").setValue(true);              
            }
            
            // Every target block records its dataset's source object ID, so the client can tell
            // which dataset an object came from.
            bl.getOrCreateProperty(BLP_WEBOBJECTINFO_DATASET_ID,
                    "String").setValue(
                            item.getDataSet().getSourceObject().getID());
            rootBl.add(bl);
        }

        return rootBl;
    }
    
    // user attribute (type 12) with the derived attribute subtype (3077)
    private boolean isDerivedAttribute(WebObjectInfo objInfo) {
        return objInfo.getType() == 12 
                   && objInfo.getSubType() == 3077;
    }

    /**
     * Generates aggregate limit expression block from grid definition
     * 
     * @param rwGridGraphDef Grid definition
     * @param context The AppContext
     * @param locale The locale object
     * @return Expression Block
     * @throws Exception if any errors occurred
     */
    private Block getLimitBlock(RWGridGraphDef rwGridGraphDef, AppContext context,
            Locale locale) throws Exception {
        // Unlike the view filter, the limit builder also gets the grid's view instance, and its
        // locale is looked up again from the context with the same Locale.US fallback.
        WebExpression expr = rwGridGraphDef.getViewLimits();

        LimitExpressionBlockBuilder builder =
                new LimitExpressionBlockBuilder(
                    rwGridGraphDef.getViewInstance(), 
                    expr, 
                    context, 
                    AbstractAppTransform.getLocale(context, false, Locale.US));
        return ((ExpressionBlockBuilder) builder).build();
    }
    
}
