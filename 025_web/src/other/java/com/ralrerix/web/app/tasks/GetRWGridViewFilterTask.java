/*
 * Returns the view filter of a single grid in a previously executed RW document as an RWViewFilter
 * block. processRequest reopens the instance by message ID, limits it to the requested node, polls
 * it, and requires the node to resolve to a grid/graph definition. The helper methods then fill
 * the block with a targets list built from the document's datasets, the view filter and view limit
 * expressions, the message ID, and the dataset ID used for element browsing. Task exceptions pass
 * through unchanged, WebObjectsException becomes an internal error with a special message for one
 * error code, and every other exception becomes a configuration error.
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
import java.util.List;
import java.util.Locale;

public class GetRWGridViewFilterTask
  extends AbstractAppTask
{
  private static final String BLK_RWVIEWFILTER = "RWViewFilter";
  private static final String BLK_WEBOBJECTINFO = "WebObjectInfo";
  /**
   * Short property names for each WebObjectInfo block; getDatasetObjectBlocks writes the same
   * literals directly.
   */
  protected static final String BLP_WEBOBJECTINFO_DSSID = "did";
  protected static final String BLP_WEBOBJECTINFO_DATASET_ID = "dsid";
  protected static final String BLP_WEBOBJECTINFO_NAME = "n";
  protected static final String BLP_WEBOBJECTINFO_TYPE = "t";
  protected static final String BLP_WEBOBJECTINFO_SUBTYPE = "st";
  private static final String PARAM_NAME_NODE_KEY = "nodeKey";
  private static final String PARAM_DESC_NODE_KEY = "";
  private static final String PARAM_DESC_MESSAGE_ID = "";
  private TaskParameterMetadata messageIDParam;
  private TaskParameterMetadata nodeKeyParam;
  
  public GetRWGridViewFilterTask()
  {
    this("Returns the view filter definition on a template node in RW. ");
  }
  
  public GetRWGridViewFilterTask(String description)
  {
    super(description);
    addSessionStateParam(false, null);
    // Read from the request key "msgID", not "messageID"; both parameters here are required.
    this.messageIDParam = addParameterMetadata("msgID", "", true, null);
    
    this.nodeKeyParam = addParameterMetadata("nodeKey", "", true, null);
  }
  
  public void processRequest(TaskRequestContext context, TaskOutput output)
    throws TaskException
  {
    try
    {
      RequestKeys requestKeys = context.getRequestKeys();
      checkForRequiredParameters(requestKeys);
      WebIServerSession session = context.getWebIServerSession("sessionState", null);
      String messageID = this.messageIDParam.getValue(requestKeys);
      String nodeKey = this.nodeKeyParam.getValue(requestKeys);
      RWSource rwSource = session.getFactory().getRWSource();
      // Set on the source before getInstance is called on that same source for the message ID.
      rwSource.setPreviousExecutionMode(2);
      RWInstance rwInstance = rwSource.getInstance(messageID);
      
      // The instance is narrowed to the single requested node before it is polled, so only that
      // unit is requested.
      rwInstance.setUnitsFilter(Collections.singleton(nodeKey));
      
      rwInstance.getResultSettings().setResultFlags(1073741889);
      
      rwInstance.pollStatus();
      
      RWDefinition definition = rwInstance.getDefinition();
      RWUnitDef unitDef = definition.findUnit(nodeKey);
      // instanceof is also false for null, so a node key that is missing and one that names a
      // non-grid unit both give this malformed-request error.
      if (!(unitDef instanceof RWGridGraphDef)) {
        throw new TaskRequestMalformedException("Grid not found for nodeKey: " + nodeKey);
      }
      RWGridGraphDef gridDef = (RWGridGraphDef)unitDef;
      AppContext appContext = ((AppTaskRequestContext)context).getAppContext();
      // Falls back to Locale.US; the expression and limit builders receive this locale.
      Locale locale = AbstractAppTransform.getLocale(appContext, false, Locale.US);
      Block block = BlockFactory.getInstance().newBlock("RWViewFilter");
      
      // These properties are read with getProperty on the RWViewFilter block, unlike the optional
      // flags in getDatasetObjectBlocks, which use getOrCreateProperty.
      block.getProperty("targets").setValue(getDatasetObjectBlocks(definition, appContext));
      
      block.getProperty("expr").setValue(getViewFilterExpressionBlock(gridDef, appContext, locale));
      
      block.getProperty("limitExpr").setValue(getLimitBlock((RWGridGraphDef)unitDef, appContext, locale));
      
      block.getProperty("messageID").setValue(definition.getRwInstance().getMessageID());
      
      // The single-source-grid feature decides whether a grid without its own dataset falls back
      // to the document's default dataset.
      boolean singleSourceGrid = appContext.getFeatures().isFeatureAvailable("single-source-grid");
      String datasetId = getElementBrowsingDatasetId(gridDef, singleSourceGrid);
      block.getProperty("dsid").setValue(datasetId);
      
      context.setRootBlock(block, output.getPrimaryContent(true));
    }
    catch (TaskException e)
    {
      // Rethrown as is so that TaskExceptions raised above, such as the grid-not-found error, are
      // not rewrapped by the generic catch below.
      throw e;
    }
    catch (WebObjectsException e)
    {
      // inbox message no longer available
      if (e.getErrorCode() == -2147468986)
      {
        // The display message comes from two localized descriptors, and the original error code
        // and cause are kept.
        String message = SDKHelper.getInboxMessageExpiredDisplayMessage(getDescriptor(15644), getDescriptor(1876));
        throw new TaskInternalException(e.getErrorCode(), message, e);
      }
      throw new TaskInternalException(e);
    }
    catch (Exception e)
    {
      // Anything else, including runtime exceptions and a failed locale-ID parse, is reported as a
      // configuration error.
      throw new TaskConfigurationException(e);
    }
  }
  
  /**
   * Returns the source object ID of the grid's own dataset. A grid without one uses the document's
   * default dataset only when useDefaultDataSet is true. Otherwise the result is the empty string;
   * for example, a null grid dataset with the flag false gives "".
   */
  private String getElementBrowsingDatasetId(RWGridGraphDef gridDef, boolean useDefaultDataSet)
    throws WebObjectsException, WebBeanException
  {
    String id = "";
    
    RWDataSet dataSet = gridDef.getDataSet();
    if ((dataSet == null) && (useDefaultDataSet)) {
      dataSet = gridDef.getRwDefinition().getDataSets().getDefault();
    }
    if (dataSet != null) {
      id = dataSet.getSourceObject().getID();
    }
    return id;
  }
  
  private Block getViewFilterExpressionBlock(RWGridGraphDef gridDef, AppContext appContext, Locale locale)
    throws Exception
  {
    WebExpression expression = gridDef.getViewFilter().getExpression();
    
    return new ExpressionBlockBuilder(expression, appContext, locale).build();
  }
  
  /**
   * Builds one WebObjectInfo block per ordered dataset item, so one block per target object,
   * skipping objects that have derived elements. Each block carries ID, alias, type, subtype and
   * source dataset ID, plus flags for derived attributes and derived metrics. A non-numeric
   * browser locale ID throws NumberFormatException here.
   */
  private BlockList getDatasetObjectBlocks(RWDefinition definition, AppContext appContext)
    throws TaskException
  {
    Locale locale = LocaleInfo.getInstance(Integer.parseInt(appContext.getBrowserLocaleId())).getLocale();
    List items = RWTransformHelper.getOrderdRWDataSetItems(definition.getDataSets(), locale, 7L);
    BlockList list = BlockFactory.getInstance().newBlockList();
    for (RWDataSetItem item : (List<RWDataSetItem>)items)
    {
      WebObjectInfo object = item.getObject();
      RWDataSet dataSet = item.getDataSet();
      // Objects with derived elements in their dataset's working set are left out of the targets
      // entirely.
      if (dataSet.getWorkingSet().hasDerivedElements(object))
      {
        continue;
      }
      Block block;
      try
      {
        // Wrapped so that a block-creation failure surfaces as a TaskException, which the caller
        // rethrows unchanged.
        block = BlockFactory.getInstance().newBlock("WebObjectInfo");
      }
      catch (Exception e)
      {
        throw new TaskConfigurationException(e);
      }
      block.getProperty("did").setValue(object.getID());
      block.getProperty("n").setValue(item.getAlias());
      block.getProperty("t").setValue(object.getType());
      block.getProperty("st").setValue(object.getSubType());
      
      boolean derivedAttribute = isDerivedAttribute(object);
      // The type check runs first, so the cast to WebMetric happens only for objects of type 4.
      boolean derivedMetric = (object.getType() == 4) && (dataSet.getWorkingSet().isDerivedMetric((WebMetric)object));
      if (derivedAttribute)
      {
        block.getOrCreateProperty("da", "Boolean").setValue(derivedAttribute);
        // The user attribute is looked up by object ID; the olap flag and the forms list are added
        // only when it is found.
        RWUserAttribute userAttribute = (RWUserAttribute)dataSet.getUserAttributes().get(object.getID());
        if ((userAttribute != null) && (userAttribute.isOLAP())) {
          block.getOrCreateProperty("olap", "Boolean").setValue(true);
        }
        try
        {
          if ((userAttribute != null) && (userAttribute.getAttribute() != null))
          {
            WebAttributeForms forms = userAttribute.getAttribute().getForms();
            if (forms != null)
            {
              BlockList formBlocks = BlockFactory.getInstance().newBlockList();
              // Form blocks follow the forms' index order.
              for (int i = 0; i < forms.size(); i++) {
                formBlocks.add(MojoAttributeTransform.createAttrFormBlock(userAttribute.getAttribute(), forms.get(i)));
              }
              block.getOrCreateProperty("fms", "List").setValue(formBlocks);
            }
          }
        }
        catch (Exception e) {}
      }
      else if (derivedMetric)
      {
        block.getOrCreateProperty("um", "Boolean").setValue(true);
      }
      // Every target carries the source ID of its own dataset, so entries from different datasets
      // stay distinguishable.
      block.getOrCreateProperty("dsid", "String").setValue(item.getDataSet().getSourceObject().getID());
      
      list.add(block);
    }
    return list;
  }
  
  private boolean isDerivedAttribute(WebObjectInfo info)
  {
    // Both the type and the subtype must match; type 12 with any other subtype is not treated as
    // derived.
    return (info.getType() == 12) && (info.getSubType() == 3077);
  }
  
  private Block getLimitBlock(RWGridGraphDef gridDef, AppContext appContext, Locale locale)
    throws Exception
  {
    WebExpression viewLimits = gridDef.getViewLimits();
    
    // The limit builder also takes the grid's view instance, and the locale is recomputed with the
    // same Locale.US fallback.
    return ((ExpressionBlockBuilder)new LimitExpressionBlockBuilder(gridDef.getViewInstance(), viewLimits, appContext, AbstractAppTransform.getLocale(appContext, false, Locale.US))).build();
  }
}
