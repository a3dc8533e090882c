package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLSupportRuntimeException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.objects.RWOfflineTransaction;
import com.ralrerix.web.objects.TransactionElement;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFormSort;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTokenStreamParser;
import com.ralrerix.web.objects.WebTransactableUnit;
import com.ralrerix.web.objects.WebViewInstance;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWElementSelector;
import com.ralrerix.web.objects.rw.RWFieldDef;
import com.ralrerix.web.objects.rw.RWFieldGroupDef;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWTextDef;
import com.ralrerix.web.objects.rw.RWTransactable;
import com.ralrerix.web.objects.rw.RWTransactionSelector;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.xml.sax.SAXException;

/**
 * This helper class will convert a RW document into the RWTransactions Block format.
 * This may be used by all those tasks that need to return RWTransactions data.
 *
 */
public class GetRWTransactionsHelper {
	final static String CLASSNAME = "com.ralrerix.web.app.tasks.GetRWTransactionsHelper";

    // A common block that will have all data transaction data as requested
    static final String BLK_RWTRANSACTIONS = "RWTransactions";
    
    // Key context of the document unit
    static final String BLP_RWTRANSACTIONS_KEYCTX = "keyCtx";
    // One of RWObjects.DocumentDefinitionType //WebConstants.DSS_XML_RW_TYPE_   GridGraph,FlowContainer,HTMLContainer,Grid,Graph,Group
    static final String BLP_RWTRANSACTIONS_TYPE = "tp";
    // available for RW Transaction default input control properties
    static final String BLP_RWTRANSACTIONS_DEFAULT_INPUT_CONTROL_PROPS = "dfvs";
    // Always send as GUID type
    static final String BLP_RWTRANSACTIONS_TRANSACTION_REPORT_ID = "txRptId";
    // Always send as String type
    static final String BLP_RWTRANSACTIONS_TRANSACTION_REPORT_NAME = "txRptName";
    // Always send as datatype among those of enum RWObjects.DocUnitType
    static final String BLP_RWTRANSACTIONS_TRANSACTION_OBJECTS = "tscObjs";
    // Always send as Integer type
    static final String BLP_RWTRANSACTIONS_TRANSACTION_TX_CHANGE_TYPE = "ctp";
    // Always send as Boolean type
    static final String BLP_RWTRANSACTIONS_TRANSACTION_TX_AUTO_RECAL = "arc";
    // Always send as Integer type
    static final String BLP_RWTRANSACTIONS_TRANSACTION_TX_AUTO_RECORD_NUMBER = "arn";
    // Always send as Boolean type
    static final String BLP_RWTRANSACTIONS_TRANSACTION_SHOW_CHANGE_INDICATION = "sci";
    
    // Just one occurrence. A block list containing RWObjects.DataSet.
    static final String BLP_RWTRANSACTIONS_DATASETS = "ds";

    // get tx file as plain text
    static final String BLP_RWTRANSACTIONS_OFFLINE_TRANSACTIONS_CSI_PLAIN_TEXT = "offPlainText";
    // key of the offline transaction
    static final String BLP_RWTRANSACTIONS_OFFLINE_TRANSACTIONS_CSI_KEY = "localCtlKey";
    // CSI token stream parsed from the server response
	static final String BLP_RWTRANSACTIONS_OFFLINE_TRANSACTIONS_CSI_TOKEN_STREAM = "localCsiTknStrm";
    
    // A RW Transaction Info Containing RWObjects.RWTransactableType.
    // Transactable contains the underlying datasource's column index
    static final String BLK_TRANSACTABLE = "Transactable";
    // Always send as String type
    static final String BLP_TRANSACTABLE_NAME = "n";
    // One of RWObjects.DocUnitType
    static final String BLP_TRANSACTABLE_TYPE = "tp";
    // For Attribute/Metric, or additional data items as user metric's, prompted metric etc. Always send as GUID type
    static final String BLP_TRANSACTABLE_DID = "did";
    // For Attribute-Form only, available. Always send as GUID type
    static final String BLP_TRANSACTABLE_FID = "fid";
    // Key of the TransactableUnit. Always send as GUID type
    static final String BLP_TRANSACTABLE_KEY = "key";
    // Always send as Boolean type
    static final String BLP_TRANSACTABLE_EDITABLE_FLAG = "edt";
    // Always send as Boolean type
    static final String BLP_TRANSACTABLE_REQUIRED_FLAG = "req";
    // available Always send as Integer type, the actual index on underlying datasource. 
    static final String BLP_TRANSACTABLE_TX_INPUT = "tix";
    // input control properties block if the transactable is editable.
    static final String BLP_TRANSACTABLE_DATA_INPUT_CONTROL = "ctl";
    // flag by which we can tell if the Transactable is a derived element
    static final String BLP_TRANSACTABLE_MAPPING_ONLY = "mo";
    // specially for text fields: text field's text, just like attribute/metric name in grid
    static final String BLP_TRANSACTABLE_TEXT_NAME = "tn";
    
    // A block for RW Transactible Control
    static final String BLK_TRANSACTABLE_CONTROL = "TransactableControl";
    
    // TransactionInputControlProperties unique key. Always send as GUID type
    static final String BLP_TRANSACTABLE_CONTROL_KEY = "ctlKey";
    // selector's target keys separated by ID_SEPARATOR. Always send as String type
    static final String BLP_TRANSACTABLE_CONTROL_TARGET_KEYS = "tks";
    // block containing block named by RWObjects.TransactionInputControlTypes
    static final String BLP_TRANSACTABLE_CONTROL_DATA_INPUT_PROPS = "pr";
    // All data-driven input configuration data block, available when datasource and writeback form are not null
    static final String BLP_TRANSACTABLE_CONTROL_DATA_DRIVEN_CONFIG = "ddic";
    // sort block, optional
	static final String BLP_TRANSACTABLE_CONTROL_DATA_DRIVEN_SORT = "sort";

    // A block for data-driven input configuration
    static final String BLK_DATA_DRIVEN_CONFIG = "DataDrivenConfig";

    // Always send as value of enum RWObjects.DataSetType
    static final String BLP_DATA_DRIVEN_CONFIG_DATA_SOURCE_TYPE = "dst";
    // Always send as GUID type
    static final String BLP_DATA_DRIVEN_CONFIG_DATA_SOURCE_ID = "dsid";
    // Always send as value of enum RWObjects.DocUnitType
    static final String BLP_DATA_DRIVEN_CONFIG_CONTROL_SOURCE_TYPE = "cst";
    // Always send as GUID type
    static final String BLP_DATA_DRIVEN_CONFIG_CONTROL_SOURCE_ID = "csid";
    // Always send as GUID type
    static final String BLP_DATA_DRIVEN_CONFIG_WRITEBACK_FORM_ID = "wfid";
    // Always send as GUID type
    static final String BLP_DATA_DRIVEN_CONFIG_DISPLAY_FORM_ID = "dfid";
    // Optional
    static final String BLP_DATA_DRIVEN_CONFIG_MATCH_FORM_ID = "mfid";
    // sortFormId, optional
	static final String BLP_DATA_DRIVEN_CONFIG_SORT_FORM_ID = "sortfmid";
    // 1=asc, 0=desc, optional
	static final String BLP_DATA_DRIVEN_CONFIG_SORT_FORM_DIR = "sortdir";

    static final String BLK_RWDATAINPUTOBJECT_TIMERPICKER = "RWTimePickerInputControl";
    static final String BLK_RWDATAINPUTOBJECT_LIST_PD = "RWPullDownInputControl";
    static final String BLK_RWDATAINPUTOBJECT_LIST_RL = "RWRadioListInputControl";
    static final String BLK_RWDATAINPUTOBJECT_SLIDER = "RWSliderInputControl";
    static final String BLK_RWDATAINPUTOBJECT_SWITCH = "RWSwitchInputControl";
    static final String BLK_RWDATAINPUTOBJECT_TEXT = "RWTextInputControl";
	static final String BLK_RWDATAINPUTOBJECT_CALENDAR = "RWCalendarInputControl";
    static final String BLK_RWDATAINPUTOBJECT_TOGGLE = "RWToggleInputControl";
    static final String BLK_RWDATAINPUTOBJECT_TEXTAREA = "RWTextAreaInputControl";
    static final String BLK_RWDATAINPUTOBJECT_SIGNATURE = "RWSignatureInputControl";
    static final String BLK_RWDATAINPUTOBJECT_RATING = "RWRatingInputControl";
    static final String BLK_RWDATAINPUTOBJECT_STEPPER = "RWStepperInputControl";
    static final String BLK_RWDATAINPUTOBJECT_BARCODE = "RWBarcodeInputControl";
    static final String BLK_RWDATAINPUTOBJECT_LIKERTSCALE = "RWLikertScaleInputControl";

    static final String BLP_RWDATAINPUTOBJECT_VALUE_LIST = "vls";
    static final String BLP_RWDATAINPUTOBJECT_VALUE_LIST_NAME = "n";
    static final String BLP_RWDATAINPUTOBJECT_VALUE_LIST_VALUE = "v";

    // Template property name
	static final String TEMPLATE_PROPERTY_SET_GENERAL = "GeneralTemplateProperties";
	
    // General template property name of auto refresh after data change checkbox
    static final String GENERAL_TEMPLATE_PROPERTY_AUTO_REFRESH = "AutoRefreshAfterDataChange";
    
    // A data set of report.
    // Always send as RWObjects.RWDataSet
    static final String BLK_RWDATASET = "RWDataSet";
    // name of data set. Always send as String type
    static final String BLP_RWDATASET_NAME = "n";
    // unique guid of data set. Always send as GUID type
    static final String BLP_RWDATASET_ID = "dsid";
    // data set source type. Always send as value of enum RWObjects.DataSetType, see RWObjects.WebRWDataSets for detail
    static final String BLP_RWDATASET_TYPE = "dst";
    // attributes embedded in data set. Always build with RWObjects.AttributeList list of RWObjects.RWAttributeType
    static final String BLP_RWDATASET_ATTRIBUTES = "attrs";
    // attribute name. Always send as String type
    static final String BLP_ATTRIBUTE_NAME = "n";
    // attribute DSS GUID. Always send as GUID type
    static final String BLP_ATTRIBUTE_DSSID = "did";
    // attribute type. Always send as Integer type
    static final String BLP_ATTRIBUTE_TYPE = "tp";
    // attribute forms included in data set. Attribute may not have forms. Always build with block list of RWObjects.
    static final String BLP_ATTRIBUTE_FORMS = "frms";
    // attribute form name. Always send as String type
    static final String BLP_ATTRIBUTE_FORM_NAME = "n";
    // attribute form id. Always send as GUID type
    static final String BLP_ATTRIBUTE_FORM_ID = "fid";
    
    static BlockFactory bFactory = BlockFactory.getInstance();

	// Separators and escape character of value list strings
	private static final char VLS_ITEM_SEPARATOR = '|';
	private static final char VLS_ITEM_SUB_SEPARATOR = '^';
	private static final char VLS_ITEM_ESCAPE = '\\';
	
	// delimiter
	private static final String ID_SEPARATOR = "\u001E";
	// replaces ID_SEPARATOR in the key context
	private static final String TEMP_ID_SEPARATOR = "|";
	
	final static String defaultInputControlPropertiesFiles = "defaultControlProperties.xml";
	
	private static BlockList defaultControlProps = null;
	       
    static public Block getTransactionInfo (RWUnitDef def, WebSessionInfo si, 
    									    RWDataSets sets, String projectID, 
    									    boolean isGrid, boolean reqDefaultInfo) throws TaskException 
    {
        Block tscInfoBlock = null;

            if (def == null) 
            {
            	// Thrown before the try block, so a null definition reaches the caller as
            	// IllegalArgumentException and is not wrapped in TaskInternalException.
            	throw new IllegalArgumentException("com.ralrerix.web.app.tasks.GetRWTransactionsHelper#hasDerivedElements: Null WebObjectInfo");
            }
            
            try
            {
                tscInfoBlock = bFactory.newBlock(BLK_RWTRANSACTIONS);
	            tscInfoBlock.getProperty(BLP_RWTRANSACTIONS_KEYCTX).setValue(def.getKeyContext().replace(ID_SEPARATOR, TEMP_ID_SEPARATOR));
	            tscInfoBlock.getProperty(BLP_RWTRANSACTIONS_TYPE).setValue(def.getType());
	        	if(reqDefaultInfo) {
	        		tscInfoBlock.getProperty(BLP_RWTRANSACTIONS_DEFAULT_INPUT_CONTROL_PROPS).setValue(getDefaultControlProperties());
	        	}
	            tscInfoBlock.getProperty(BLP_RWTRANSACTIONS_DATASETS).setValue(generateDataSetsBlock(sets));
	            

	            // Show change indication, on by default
	            String changeIndication = def.getFormat().getValue("FormattingTransactions", "ShowChangeIndication", "-1");
	            tscInfoBlock.getProperty(BLP_RWTRANSACTIONS_TRANSACTION_SHOW_CHANGE_INDICATION).setValue(("-1".equals(changeIndication) ? true : false));
	            
	            // isGrid decides the cast: true requires an RWGridGraphDef and false requires an
	            // RWFieldGroupDef, otherwise a ClassCastException becomes a task error.
	            if(isGrid){
		            RWGridGraphDef gridDef = (RWGridGraphDef) def;
		            
		            //for auto recalc: AutoRefreshAfterDataChange.
		            
		            try {
		            	WebViewInstance vi = gridDef.getViewInstance();
		            	WebPropertySet generalPS = vi.getTemplatePropertySet(TEMPLATE_PROPERTY_SET_GENERAL);
		            	WebProperty autoRecalcProp = generalPS.getItemByName(GENERAL_TEMPLATE_PROPERTY_AUTO_REFRESH);
		            	// The auto recalc flag is written only when the template property exists,
		            	// so the block keeps its default value when it is absent.
		            	if(autoRecalcProp != null)
		            	{	            	
			            	String autoRecalc = autoRecalcProp.getValue();
			            	tscInfoBlock.getProperty(BLP_RWTRANSACTIONS_TRANSACTION_TX_AUTO_RECAL).setValue(("-1".equals(autoRecalc) ? true : false));
		            	}
		            } catch (IllegalArgumentException e) {
		            	Log.logger.logp(Level.WARNING, CLASSNAME, "getTransactionInfo", e.getMessage());			            
			        }
		            generateTXInfoForGrid(sets, gridDef, tscInfoBlock);
	            }
	            else
	            {
		            RWFieldGroupDef fieldGroupDef = (RWFieldGroupDef) def;		
		            generateTXInfoForFieldGroup(fieldGroupDef, tscInfoBlock);		                	
	            }
	            
	            // The definition must also be RWTransactable. The offline CSI data is fetched from
	            // the server only when an offline transaction exists.
	            RWOfflineTransaction offlineTX = ((RWTransactable)def).getOfflineTransaction();
    			if(null != offlineTX) {
    				tscInfoBlock.getProperty(BLP_RWTRANSACTIONS_OFFLINE_TRANSACTIONS_CSI_PLAIN_TEXT).setValue(offlineTX.getCSIPlainText());
    				tscInfoBlock.getProperty(BLP_RWTRANSACTIONS_OFFLINE_TRANSACTIONS_CSI_KEY).setValue(offlineTX.getKey());
    				String csiTokenStream = getCSIXML(offlineTX.getKey(), def.getKey(), projectID, si.getSessionID());
    				WebTokenStreamParser tp = new WebTokenStreamParser(si.getFactory(), WebTokenStreamParser.XMLOriginType.BACKEND, csiTokenStream);
        	        Block tokenStreamBlock = AbstractParseMetricTask.generateTokenStreamBlock(tp.parse());
        	        tscInfoBlock.getProperty(BLP_RWTRANSACTIONS_OFFLINE_TRANSACTIONS_CSI_TOKEN_STREAM).setValue(tokenStreamBlock);
    			}
            }
            catch (Exception e) {
            	// Every failure inside the try, including the casts and the offline CSI request,
            	// ends up here as an HTTP 500 task error carrying only the message.
            	throw new TaskInternalException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR ,"GetRWTransactions task failed because of error: " + e.getMessage());
            }
        return tscInfoBlock;
    }
    
    /**
     * Builds the default input control property blocks, one per "pr" element in
     * defaultControlProperties.xml. Any cached list is returned as is.
     */
    private static BlockList getDefaultControlProperties() throws IOException, XMLSupportRuntimeException, SAXException{
    	
    	if(null != defaultControlProps) {
    		return defaultControlProps;
    	}

    	InputControlPropsHandler propsHandler = new InputControlPropsHandler(true);
    	String resource = XMLUtils.loadXMLFile(defaultInputControlPropertiesFiles);                   //file path and name
    	SAXSupport.getInstance().parse(resource, propsHandler);                            		//parse the file 
    	return propsHandler.getBlockList();    
    }
    
	/**
	 * Produces one RWDataSet block per data set. It lists only the attributes (type 12) of each
	 * working set, with all of their forms; metrics and other objects are left out.
	 */
	private static BlockList generateDataSetsBlock(RWDataSets dataSets) throws Exception	
	{
		BlockList dataSetsBL = null;

		dataSetsBL = bFactory.newBlockList();
		
		for (int i = 0; i < dataSets.size(); i++)
		{
			BlockList attrsBL = null;
			
			RWDataSet dataSetObj = (RWDataSet) dataSets.get(i);
			WebObjectInfo dataSourceObjInfo = dataSetObj.getSourceObject();
			Block dataSetBlk = bFactory.newBlock(BLK_RWDATASET);
			dataSetBlk.getProperty(BLP_RWDATASET_NAME).setValue(dataSourceObjInfo.getName());
			dataSetBlk.getProperty(BLP_RWDATASET_TYPE).setValue(dataSourceObjInfo.getType());
			dataSetBlk.getProperty(BLP_RWDATASET_ID).setValue(dataSourceObjInfo.getID());
			

			WebFolder attrObjs = dataSetObj.getWorkingSet().getWorkingSetObjects();
			attrsBL = bFactory.newBlockList();
			for (int j=0; j<attrObjs.size(); j++)
			{
				WebObjectInfo objInfo = attrObjs.get(j);
				// 12: attribute
				if(objInfo.getType() == 12)
				{
					WebAttribute attrObj = (WebAttribute) objInfo;
					Block attrBlk = bFactory.newBlock();
					attrBlk.setOrCreateProperty(BLP_ATTRIBUTE_NAME, "String", attrObj.getDisplayName());
					attrBlk.setOrCreateProperty(BLP_ATTRIBUTE_DSSID, "String", attrObj.getID());
					attrBlk.setOrCreateProperty(BLP_ATTRIBUTE_TYPE, "Integer", attrObj.getType());
					
					WebAttributeForms forms =  dataSetObj.getWorkingSet().getForms(attrObj);
					BlockList formsBL = bFactory.newBlockList();
					for (int k=0; k<forms.size(); k++)
					{
						Block formBlk = bFactory.newBlock();
						WebAttributeForm form = (WebAttributeForm) forms.get(k);
						formBlk.setOrCreateProperty(BLP_ATTRIBUTE_FORM_NAME, "String", form.getUseName());
						formBlk.setOrCreateProperty(BLP_ATTRIBUTE_FORM_ID, "String", form.getID());
						formsBL.add(formBlk);
					}
					attrBlk.setOrCreateProperty(BLP_ATTRIBUTE_FORMS, "List", formsBL);
					attrsBL.add(attrBlk);
				}
			}
			dataSetBlk.getProperty(BLP_RWDATASET_ATTRIBUTES).setValue(attrsBL);
			dataSetsBL.add(dataSetBlk);
		}
		return dataSetsBL;
	}
	
    private static Block generateTXInfoForGrid(RWDataSets sets, RWGridGraphDef gridDef, Block tscInfoBlock) throws Exception {

        boolean isEditable = false;
        
        // Add properties required by lower complexity
        BlockList txObjs = bFactory.newBlockList();
        tscInfoBlock.getProperty(BLP_RWTRANSACTIONS_TRANSACTION_OBJECTS).setValue(txObjs);
        	
        TransactionElement txElement = gridDef.getTransactionElement();
        // Report ID, name, change type and record number are written only when a transaction
        // element exists. That same condition decides whether column and control info is added per
        // unit.
        if(txElement != null)
        {
            isEditable = true;
            tscInfoBlock.getProperty(BLP_RWTRANSACTIONS_TRANSACTION_REPORT_ID).setValue(txElement.getTransactionElementInfo().getID());
            tscInfoBlock.getProperty(BLP_RWTRANSACTIONS_TRANSACTION_REPORT_NAME).setValue(txElement.getTransactionElementInfo().getName());
            tscInfoBlock.getProperty(BLP_RWTRANSACTIONS_TRANSACTION_TX_CHANGE_TYPE).setValue(gridDef.getTransactionChangeType());
            tscInfoBlock.getProperty(BLP_RWTRANSACTIONS_TRANSACTION_TX_AUTO_RECORD_NUMBER).setValue(gridDef.getAutomaticTransactionRecordNumber());
        }
        // Rows are processed before columns, so the transactable list follows that order.
        try {
            WebViewInstance vi = gridDef.getViewInstance();
	        WebTemplate template = vi.getTemplate();
	        WebWorkingSet workingSet = vi.getWorkingSet();
	                        
	        WebAxis rows = template.getRows();
	        processAxis(sets, workingSet, rows, txObjs, isEditable);
	        
	        WebAxis cols = template.getColumns();
	        processAxis(sets, workingSet, cols, txObjs, isEditable);
        }
        catch (WebObjectsException wox) {
        	// Silently eat the exception.
		}
        return tscInfoBlock;
    }

    /**
     * Only attribute (1) and metrics (3) units yield transactables. All other unit types are
     * skipped, and a null axis adds nothing.
     */
    private static BlockList processAxis(RWDataSets sets, WebWorkingSet workingSet, WebAxis axis, BlockList txObjs, boolean isEditable) throws Exception {
    	if(axis != null)
    	{    		
	        for(int i = 0; i < axis.size(); i++)
	        {
		        WebTemplateUnit templateUnit = (WebTemplateUnit)axis.get(i);
		        switch(templateUnit.getUnitType())
		        {
		            case 1: // attribute
		            	processAttribute(workingSet, templateUnit, txObjs, isEditable);
		                break;
		                
		            case 3: // metrics
		            	processMetrics(sets, workingSet, (WebTemplateMetrics)templateUnit.getTarget(), txObjs, isEditable);
		                break;
		                
		            default:
		                break;
		        }
	        }
    	}
    	
    	return txObjs;
    }

    private static BlockList processMetrics(RWDataSets sets, WebWorkingSet workingSet, WebTemplateMetrics metrics, BlockList txObjs, boolean isEditable) throws Exception 
    {
        Block txObj;
        WebMetric metricObj;

        //process all metrics
        for(int k = 0; k < metrics.size(); k++)
        {
	        metricObj = metrics.get(k).getMetric();
	        // A metric is listed when it is on the view's working set or is a user metric of the
	        // data sets. Other metrics are dropped.
	        if (isOnWorkingSet(workingSet, metricObj) || isUserMetricOnDataSets(sets, metricObj))
	        {
		        txObj = bFactory.newBlock(BLK_TRANSACTABLE);
		        
		        // derived and smart metrics are marked as mapping only
		        if(workingSet.isDerivedMetric(metricObj) || metrics.get(k).isSmartMetric()){
		        	txObj.getProperty(BLP_TRANSACTABLE_MAPPING_ONLY).setValue(true);
		        }
		        	        
		        txObj.getProperty(BLP_TRANSACTABLE_DID).setValue(metricObj.getID());
		        txObj.getProperty(BLP_TRANSACTABLE_NAME).setValue(metrics.get(k).getAlias());
		        // 4: metric
		        txObj.getProperty(BLP_TRANSACTABLE_TYPE).setValue(4);
		        WebTransactableUnit txUnit = metrics.get(k).getTransactableUnit();
		        
		        // Column and input control info is added only for an editable grid whose metric
		        // has a transactable unit. Otherwise the block holds identity fields only.
		        if(isEditable && txUnit != null)
		        {
		        	addTransactionInfoToBlock(txObj, (WebTransactableUnit)txUnit);
		        }
		        
		        txObjs.add(txObj);
		    }
        }
        return txObjs;
    }


    /**
     * Emits one transactable per attribute form in the working set, named alias@formName, e.g.
     * "Region@DESC" for alias "Region" and form "DESC".
     */
    private static BlockList processAttribute(WebWorkingSet workingSet, WebTemplateUnit templateUnit, BlockList txObjs, boolean isEditable) throws Exception {
        Block txObj;

        // Get Attribute
    	WebTemplateAttribute templateAttribute = (WebTemplateAttribute)templateUnit.getTarget();
        WebObjectInfo attrObjInfo = templateAttribute.getAttributeInfo();
      
        // Not on working set or has derived element, no transactible info
        if(!isOnWorkingSet(workingSet, attrObjInfo) || templateAttribute.hasDerivedElements() || workingSet.hasDerivedElements(attrObjInfo))
        {
        	return txObjs;
        }
        
        // Get Attribute Forms
        String alias = templateUnit.getAlias();
        String attrID;
        attrID = attrObjInfo.getID();

        WebAttributeForms forms = workingSet.getForms((WebAttribute) attrObjInfo);
        for(int i = 0; i < forms.size(); i++)
        {
        	WebAttributeForm form = (WebAttributeForm)forms.get(i);
            txObj = bFactory.newBlock(BLK_TRANSACTABLE);
            txObj.getProperty(BLP_TRANSACTABLE_DID).setValue(attrID);
            txObj.getProperty(BLP_TRANSACTABLE_FID).setValue(form.getID());
            txObj.getProperty(BLP_TRANSACTABLE_NAME).setValue(alias + "@" + form.getUseName());
            // 12: attribute
            txObj.getProperty(BLP_TRANSACTABLE_TYPE).setValue(12);
            WebTransactableUnit txUnit = templateAttribute.getTransactableUnit(form.getID());
            
            if(isEditable && txUnit != null)
            {
            	addTransactionInfoToBlock(txObj, (WebTransactableUnit)txUnit);
            }
            
            txObjs.add(txObj);
        }
        return txObjs;
    }

    //Check if the current object in consideration is part of the working set or not
    private static boolean isOnWorkingSet(WebWorkingSet ws, WebObjectInfo objInfo) 
    {
        // A lookup that throws IllegalArgumentException counts as not on the working set rather
        // than failing the task.
        try {
			WebObjectInfo tmpObjInfo = ws.getObject(objInfo.getID(), objInfo.getType());
			return tmpObjInfo != null;
		} catch (IllegalArgumentException e) {
			return false;
		}
    }
    
    private static boolean isUserMetricOnDataSets(RWDataSets dataSetList, WebMetric metricObj) 
    {
    	boolean isUserMetric = false;
    	
    	try {
			// A lookup failure is treated as "not a user metric", so the metric is then skipped
			// unless it is on the working set.
			isUserMetric = dataSetList.getAllUserMetrics().get(metricObj.getID()) != null;
		} catch (WebObjectsException e) {
			isUserMetric = false;
		}
		
		return isUserMetric;
	}
    
    //Add transaction info to Attribute, Metric or rich text block as editable
    private static void addTransactionInfoToBlock(Block txObj, WebTransactableUnit txUnit) throws Exception 
    {
    	// No column, no editable transactible info
    	if(txUnit.getColumnIndex() == -1)
    	{
    		return;
    	}
    	
        txObj.getProperty(BLP_TRANSACTABLE_TX_INPUT).setValue(txUnit.getColumnIndex());
        
        // flag 1: editable, flag 0x10000000: required
        boolean isEditableMetric = (txUnit.getTransactionFlags() & 1) > 0;
        boolean isRequiredMetric = (txUnit.getTransactionFlags() & 0x10000000) > 0;
        
        txObj.getProperty(BLP_TRANSACTABLE_EDITABLE_FLAG).setValue((isEditableMetric?1:0));
        txObj.getProperty(BLP_TRANSACTABLE_REQUIRED_FLAG).setValue((isRequiredMetric?1:0));
        
        // The control block is built only for editable units. A required but non-editable unit
        // gets the flags without a control.
        if(isEditableMetric)
        {
            // The unit's input control must be an RWTransactionSelector, otherwise the cast fails.
            RWTransactionSelector txSel = (RWTransactionSelector)txUnit.getInputControl();
            
            BlockFactory bFactory = BlockFactory.getInstance();
            Block txCtrl = bFactory.newBlock(BLK_TRANSACTABLE_CONTROL);
            txCtrl.getProperty(BLP_TRANSACTABLE_CONTROL_KEY).setValue(txSel.getKey());        
            txCtrl.getProperty(BLP_TRANSACTABLE_CONTROL_DATA_INPUT_PROPS).setValue(processInputControlProperties(txUnit.getInputControlProperties()));
            txCtrl.getProperty(BLP_TRANSACTABLE_CONTROL_TARGET_KEYS).setValue(getTargetsString(txSel));        
            txObj.getProperty(BLP_TRANSACTABLE_DATA_INPUT_CONTROL).setValue(txCtrl);
            
        	// Add the data driven element.
           	Block ddicProp = generateDDICBlock(txSel);
           	// This is null when the selector lacks a data set, source or writeback form. In that
           	// case the property is set to null rather than being omitted.
           	txCtrl.getProperty(BLP_TRANSACTABLE_CONTROL_DATA_DRIVEN_CONFIG).setValue(ddicProp);
        }
    }
    
    // Parses the input control properties XML into a properties block
    public static Block processInputControlProperties(String xml) throws Exception {
    	//Perform processing.
    	InputControlPropsHandler propsHandler = new InputControlPropsHandler(false);
    	SAXSupport.getInstance().parse(xml, propsHandler);
    	return propsHandler.getBlock();
    }
    
    private static String getTargetsString(RWElementSelector txSel) {
    	
    	StringBuilder targetsBuilder = new StringBuilder();
    	String sp = ""; // Separator
    	
    	Enumeration targetsEnum = txSel.getTargets();
    	while(targetsEnum.hasMoreElements())
    	{
    		RWUnitDef target = (RWUnitDef) targetsEnum.nextElement();
    		targetsBuilder.append(sp).append(target.getKey());
    		sp = ID_SEPARATOR;
    	}
    	return(targetsBuilder.length()==0 ? null : targetsBuilder.toString());
    }
	
	/**
	 * Returns null unless the data set, source and writeback form are all present. Sort and match
	 * form are added only when available.
	 */
	private static Block generateDDICBlock(RWTransactionSelector txSel)
			throws Exception {
		Block ddicBlk = null;

		// Only when data set, source and write-back form are all set
		if (txSel.getDataSet() != null && txSel.getSource() != null && txSel.getWriteBackForm() != null) {
			ddicBlk = BlockFactory.getInstance().newBlock(BLK_DATA_DRIVEN_CONFIG);
			ddicBlk.getProperty(BLP_DATA_DRIVEN_CONFIG_CONTROL_SOURCE_TYPE).setValue(txSel.getSource().getType());
			ddicBlk.getProperty(BLP_DATA_DRIVEN_CONFIG_CONTROL_SOURCE_ID).setValue(txSel.getSource().getID());
			ddicBlk.getProperty(BLP_DATA_DRIVEN_CONFIG_DATA_SOURCE_TYPE).setValue(txSel.getDataSet().getType());
			ddicBlk.getProperty(BLP_DATA_DRIVEN_CONFIG_DATA_SOURCE_ID).setValue(txSel.getDataSet().getID());
			ddicBlk.getProperty(BLP_DATA_DRIVEN_CONFIG_WRITEBACK_FORM_ID).setValue(txSel.getWriteBackForm().getID());
			
			// Only the first sort is sent. Direction is encoded as 1 for ascending and 0 for
			// descending.
			if (txSel.getSorts().size() > 0) {
				Block sortBlk = BlockFactory.getInstance().newBlock();
				WebFormSort webFormSort = (WebFormSort) txSel.getSorts().get(0);
				sortBlk.setOrCreateProperty(BLP_DATA_DRIVEN_CONFIG_SORT_FORM_ID,
						"String", webFormSort.getForm().getID());
				sortBlk.setOrCreateProperty(BLP_DATA_DRIVEN_CONFIG_SORT_FORM_DIR,
						"Integer", webFormSort.isAscending()? 1 : 0);
				ddicBlk.setOrCreateProperty(BLP_TRANSACTABLE_CONTROL_DATA_DRIVEN_SORT,
						"Block", sortBlk);
			}
			
			// optional
			if (txSel.getMatchForm() != null) {
				ddicBlk.getProperty(BLP_DATA_DRIVEN_CONFIG_MATCH_FORM_ID).setValue(txSel.getMatchForm().getID());
			}
			
			// The display form defaults to "1". It takes the first control attribute form's ID
			// only when the display type is 4 and at least one form exists.
			String showFormId = "1";
			// 4: display the selected control attribute forms
			if(txSel.getControlAttributeFormsDisplayType() == 4 &&
					txSel.getControlAttributeForms().size() > 0) {
				showFormId = ((WebAttributeForm) txSel.getControlAttributeForms().get(0)).getID();
			}
			ddicBlk.getProperty(BLP_DATA_DRIVEN_CONFIG_DISPLAY_FORM_ID).setValue(showFormId);
		}

		return ddicBlk;
	}

	private static Block generateTXInfoForFieldGroup(RWFieldGroupDef fieldGroupDef, Block tscInfoBlock) throws Exception {
	          
		RWFieldDef fieldDef;
    	Block txObj;
    	
	    // Add properties required by lower complexity
	    BlockList txObjs = bFactory.newBlockList();
	    tscInfoBlock.getProperty(BLP_RWTRANSACTIONS_TRANSACTION_OBJECTS).setValue(txObjs);
	    	
	    TransactionElement txElement = fieldGroupDef.getTransactionElement();
	    // Without a transaction element, fields are still listed but never receive column or
	    // control info.
	    boolean isEditable = (txElement != null);
	    
	    if(isEditable)
	    {
	        tscInfoBlock.getProperty(BLP_RWTRANSACTIONS_TRANSACTION_REPORT_ID).setValue(txElement.getTransactionElementInfo().getID());
	        tscInfoBlock.getProperty(BLP_RWTRANSACTIONS_TRANSACTION_REPORT_NAME).setValue(txElement.getTransactionElementInfo().getName());
	        tscInfoBlock.getProperty(BLP_RWTRANSACTIONS_TRANSACTION_TX_CHANGE_TYPE).setValue(fieldGroupDef.getTransactionChangeType());
	        tscInfoBlock.getProperty(BLP_RWTRANSACTIONS_TRANSACTION_TX_AUTO_RECORD_NUMBER).setValue(fieldGroupDef.getAutomaticTransactionRecordNumber());
	    }
		
	    List<RWFieldDef> fields = fieldGroupDef.getFields();
	    if (fields != null && !fields.isEmpty()) {
	    	for (int i = 0; i < fields.size(); i++) {
	    		fieldDef = fields.get(i);
	    		// only text fields (type 106) are supported
	    		if(fieldDef.getType() == 106) {
	                // Parse Transactable
	                RWTextDef textDef = (RWTextDef) fieldDef;
	                WebObjectInfo dssOjbInfo = textDef.getObjectInfo();
	                txObj = bFactory.newBlock(BLK_TRANSACTABLE);
	                // pass text name
	                txObj.getProperty(BLP_TRANSACTABLE_NAME).setValue(StringUtils.isNotEmpty(textDef.getText())?
		    													  textDef.getText() : textDef.getName());
	                // pass text key
	                txObj.getProperty(BLP_TRANSACTABLE_KEY).setValue(textDef.getKey());
	                // pass text objectName
	                txObj.getProperty(BLP_TRANSACTABLE_TEXT_NAME).setValue(textDef.getName());
	                // pass dssObject info
	                if(dssOjbInfo != null) {
	                // The form ID is only meaningful for attributes (type 12) and is set only when
	                // the text is bound to a specific form.
	                txObj.getProperty(BLP_TRANSACTABLE_DID).setValue(textDef.getObjectInfo().getID());
	                // for attribute only, since it can have multiple forms.
	                if(dssOjbInfo.getType() == 12 && null != textDef.getAttributeFormInfo()) {
	                	txObj.getProperty(BLP_TRANSACTABLE_FID).setValue(textDef.getAttributeFormInfo().getID());
	                }
	                }
	
	                WebTransactableUnit txUnit = textDef.getTransactableUnit();
	                
	                if(isEditable && txUnit != null)
	                {
	                	addTransactionInfoToBlock(txObj, txUnit);
	                }
	                txObjs.add(txObj);
	    		}
	    	}
	    }
    	return tscInfoBlock;
	}
	
	/**
	 * Builds the server command that returns the offline transaction's CSI token stream for the
	 * document key and project. The session ID goes both into the XML and to the send call.
	 */
	private static String getCSIXML(String csiKey, String rwKey, String projectID, String sessionID) throws MSTRWebAPIException
	{
		XMLBuilder xmlBuilder = new XMLBuilder();
		xmlBuilder.addChild("st");
		xmlBuilder.addChild("sst");
		xmlBuilder.addChild("st");
		xmlBuilder.addChild("cmd");
		xmlBuilder.addChild("pm");
		XMLUtils.appendResolvedSessionId(sessionID, xmlBuilder);	
		xmlBuilder.addAttribute("mid", projectID); 
		xmlBuilder.addAttribute("fg", 65536);
		xmlBuilder.addAttribute("ac", 2);
		xmlBuilder.addAttribute("ot", 0);
		xmlBuilder.addAttribute("rw_off_transaction_key", csiKey);
		xmlBuilder.addAttribute("key", rwKey);
	    xmlBuilder.addAttribute("oid", "");

	    xmlBuilder.closeAll();
        // The raw XML reply is returned unchanged and is parsed by WebTokenStreamParser in
        // getTransactionInfo.
        String xml = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlBuilder.toString(), sessionID, null, null);
        return xml;
	}

    /**
     * This handler is in charge of parsing input control properties of serveral types.
     */
    static private class InputControlPropsHandler extends AbstractHandler {
        private Block propsBlock;
        private BlockList propsList;
        private boolean processDefaultProps = false;
        
        InputControlPropsHandler(boolean processDefaultProps) {
        	this.processDefaultProps = processDefaultProps;
        	if(processDefaultProps) {
        		propsList = BlockFactory.getInstance().newBlockList();
        	}
        }

        public Block getBlock() {
        	return propsBlock;
        }
        
        public BlockList getBlockList() {
        	return propsList;
        }

        /**
         * Handle events associated to root start tags.
         *
         * @param uri the namespace URI
         * @param localName the local name (without prefix), or the empty
         *           string if Namespace processing is not being performed
         * @param qName the qualified name (with prefix), or the empty
         *           string if qualified names are not available.
         * @param attributes the attributes attached to the element. If
         *           there are no attributes, it shall be an empty
         *           Attributes object.
         */
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws Exception {
            // Only "pr" elements are handled; other elements and their end tags are ignored.
            if (localName.equals("pr")) {
            	if(!processDefaultProps) {
                    propsBlock = getPropsBlock(attributes);
                }
                else {
                	propsList.add(getPropsBlock(attributes));
                }
            }
        }
        
        protected void doEndElement(String uri, String localName, String qName) throws Exception {
        }
        
        /**
         * Builds the properties block of one input control from the element's attributes.
         */
        private Block getPropsBlock(AttributesXt attributes) throws Exception {
            //current attribute list
            int count = attributes.getLength();
            //current property name
            String propertyName = null;
            //current property value
            String propertyValue = null;
    		int type = attributes.getIntValue("t");
    		int subtype = attributes.getIntValue("st", 0);
    		Block block = newPropsBlock(type, subtype);
    		//Now copy the attributes in the blocks.
            for (int i = 0; i < count; i++)
            {
                propertyName = attributes.getQName(i);
                propertyValue = attributes.getValue(propertyName);
                BlockProperty blockProperty = block.getProperty(propertyName);
                // Attributes the control block does not declare are still copied, as String
                // properties, so no input attribute is lost.
                if(blockProperty != null) {
	                if(propertyName.equals(BLP_RWDATAINPUTOBJECT_VALUE_LIST))
	                {
	                	BlockList values = processVls(propertyValue);
	                	blockProperty.setValue(values);
	                }
	                else if(blockProperty.getType().equals("Boolean")) {
	                	blockProperty.setValue("-1".equals(propertyValue));
	                }
	                else {
	                	blockProperty.setValue(propertyValue);	                	
	                }
                }
                else {
                	block.setOrCreateProperty(propertyName, "String", propertyValue);
                }
            }
            return block;
        }
        
        /**
         * Types 1 to 14 map to control blocks, with 11 absent. An unknown type aborts parsing with
         * TaskConfigurationException.
         */
        private Block newPropsBlock(int type, int subType) throws Exception {
    		switch (type) {
    		case 1:
    			return bFactory.newBlock(BLK_RWDATAINPUTOBJECT_TEXT);
    		case 2:
    			return bFactory.newBlock(BLK_RWDATAINPUTOBJECT_SWITCH);
    		case 3:
    			return bFactory.newBlock(getSubListBlockName(subType));
    		case 4:
    			return bFactory.newBlock(BLK_RWDATAINPUTOBJECT_SLIDER);
    		case 5:
    			return bFactory.newBlock(BLK_RWDATAINPUTOBJECT_CALENDAR);
    		case 6:
    			return bFactory.newBlock(BLK_RWDATAINPUTOBJECT_TIMERPICKER);
    		case 7:
    			return bFactory.newBlock(BLK_RWDATAINPUTOBJECT_TOGGLE);
    		case 8:
    			return bFactory.newBlock(BLK_RWDATAINPUTOBJECT_TEXTAREA);
    		case 9:
    			return bFactory.newBlock(BLK_RWDATAINPUTOBJECT_SIGNATURE);
    		case 10:
    			return bFactory.newBlock(BLK_RWDATAINPUTOBJECT_RATING);
    		case 12:
    			return bFactory.newBlock(BLK_RWDATAINPUTOBJECT_STEPPER);
    		case 13:
    			return bFactory.newBlock(BLK_RWDATAINPUTOBJECT_BARCODE);
    		case 14:
    			return bFactory.newBlock(BLK_RWDATAINPUTOBJECT_LIKERTSCALE);
    		default:
    			throw new TaskConfigurationException("Corresponding input control type " + type + " doesn't exist!");
    		}
        }
        
        /**
         * List sub type 0 is a pull-down and 1 is a radio list; anything else aborts parsing.
         */
        private String getSubListBlockName(int subType) throws Exception {
    		switch (subType) {
    		case 0:
    			return BLK_RWDATAINPUTOBJECT_LIST_PD;
    		case 1:
    			return BLK_RWDATAINPUTOBJECT_LIST_RL;
    		default:
            	throw new TaskConfigurationException("Corresponding list control sub type " + subType + " doesn't exist!");    		
    		}
        }
        
        /**
         * Splits a value list in which "^" ends a name and "|" ends an item, and "\" makes the
         * next special character literal. For example, "a^1|b^2" gives {n=a,v=1} and {n=b,v=2},
         * and "x\|y" gives one item with value "x|y".
         */
        private BlockList processVls(String vlsStr)
    	{
    		BlockList valueList = BlockFactory.getInstance().newBlockList();
    		StringBuffer vlBuf = new StringBuffer();
    		
    		boolean isEscape = false;
    		int vlsStrLen = vlsStr.length();
    		//Value.
    		String strValue = "";
    		//Name.
    		String strName = null;
    		// An item without "^" gets a value but no name. An empty input still yields one item,
    		// with an empty value.
    		for(int i=0; i<vlsStrLen; i++)
    		{
    			//Read next character.
    			char chNext = vlsStr.charAt(i);
    			//A sub separator ends the name part
    			if(chNext == VLS_ITEM_SUB_SEPARATOR)
    			{
    				// An escaped "^" is kept as text, so "a\^b^1" gives the name "a^b" and the
    				// value "1".
    				if(isEscape == true) 
    				{
    					vlBuf.append(chNext);
    					isEscape = false;
    				} 
    				else 
    				{
    					//Get name.
    					strName = vlBuf.toString();
    					//Reset vlbuf.
    					vlBuf.setLength(0);
    				}
    			}
    			else if (chNext == VLS_ITEM_SEPARATOR)
    			{
    				if(isEscape == true) {
    					vlBuf.append(chNext);
    					isEscape = false;
    				} else {
    					//Get value.
    					strValue = vlBuf.toString();
    					//Reset vlbuf.
    					vlBuf.setLength(0);
    					//Process the elements.
    					Block tempValue = getVlBlock(strName, strValue); 
    					if(tempValue != null)
    					{
    						valueList.add(tempValue);
    					}
    					//Reset the attributes.
    					strName = null;
    					strValue = "";
    				}
    			}
    			else if(chNext == VLS_ITEM_ESCAPE)
    			{
    				// A doubled backslash yields one literal backslash.
    				if(isEscape == true) {
    					vlBuf.append(chNext);
    					isEscape = false;
    				} else {
    					isEscape = true;
    				}
    			}
    			else 
    			{
    				vlBuf.append(chNext);
    			}
    		}
    		//Process the last vl and return list.
    		Block tempValue = getVlBlock(strName, vlBuf.toString()); 
    		if(tempValue != null)
    		{
    			valueList.add(tempValue);
    		}
    		return valueList;
    	}
    	
    	private Block getVlBlock(String vlName, String vlValue)
    	{
    		Block vl = null;
    		//If value is not null, create the value block
    		if(vlValue != null) {
    			vl = BlockFactory.getInstance().newBlock();
    			vl.setOrCreateProperty(BLP_RWDATAINPUTOBJECT_VALUE_LIST_VALUE, "String", vlValue);
    		}
    		//If name is not null, add the name
    		if(vlName != null && vl != null) {
    			vl.setOrCreateProperty(BLP_RWDATAINPUTOBJECT_VALUE_LIST_NAME, "String", vlName);
    		}
    		return vl;
    	}
    }
    
}
