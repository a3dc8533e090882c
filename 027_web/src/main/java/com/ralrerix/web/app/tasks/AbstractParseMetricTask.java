/*
 * Turns a parsed metric into a tree of Block objects and declares the task parameters that
 * subclasses may register. createMetricBlock reads a bit mask and adds one section under the
 * Metric block for each set bit: object info, property sets, subtotals, metric properties and data
 * type, formats, and token stream. Each section is built from getters on the metric. The static
 * helpers addTokenItems and buildSingleFormat build the token and format sections, and other code
 * can call them directly. The constructor registers the session state and output flags parameters;
 * the other parameter fields stay null until a subclass calls the matching add...Param method.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebFormatIterator;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricSubtotal;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebParsedMetric;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebToken;
import com.ralrerix.web.objects.WebTokenStream;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Parses metric XML into blocks.
 */
public abstract class AbstractParseMetricTask extends AbstractAppTask {
	
	/**
	 * Each name and description pair is passed to addParameterMetadata by one of the add...Param
	 * methods below, or by the constructor for output flags.
	 */
	protected static final String PARAM_NAME_OUTPUT_FLAGS =			"outputFlags";
	protected static final String PARAM_DESC_OUTPUT_FLAGS =			"This parameter specifies the output flags for which part of the metric should be retrieved from the metadata.";
	protected static final String PARAM_NAME_METRIC_ID =			"metricId";
	protected static final String PARAM_DESC_METRIC_ID =			"This parameter specifies DSS ID of the metric.";
	protected static final String PARAM_NAME_IS_NEW =				"isNew";
	protected static final String PARAM_DESC_IS_NEW =				"This parameter specifies whether this metric is a new one.";
	private static final String PARAM_NAME_METRIC_XML =				"metricXML";
	private static final String PARAM_DESC_METRIC_XML =				"XML for metric properties and formats.";
	protected static final String PARAM_NAME_TOKEN_STREAM_XML =		"tokenStreamXML";
	protected static final String PARAM_DESC_TOKEN_STREAM_XML =		"This parameter specifies the token stream XML of the metric.";
	protected static final String PARAM_NAME_LOCAL_SYMBOL_FOLDER_XML = 		"localSymbolFolderXML";
	protected static final String PARAM_DESC_LOCAL_SYMBOL_FOLDER_XML = 	"This parameter specifies the local symbol folder XML for resolving naming ambiguity.";
	
	/**
	 * Fixed object IDs with two uses in createMetricBlock. They seed the definition blocks of the
	 * default total and aggregation entries. They also identify those two subtotals in the
	 * metric's subtotal list, so that neither is added to the available list.
	 */
	private static final String TOTAL_SUBTOTAL_DID = "96C487AF4D12472A910C1ACACFB56EFB";
	private static final String AGG_SUBTOTAL_DID = "F225147A4CA0BB97368A5689D9675E73";
	
	/**
	 * Metadata handles returned by addParameterMetadata. outputFlagsParam is set by the
	 * constructor; each of the others remains null until its add...Param method runs.
	 */
	protected TaskParameterMetadata outputFlagsParam;
	protected TaskParameterMetadata metricIdParam;
	protected TaskParameterMetadata isNewParam;
	protected TaskParameterMetadata metricXMLParam;
	protected TaskParameterMetadata tokenStreamXMLParam;
	protected TaskParameterMetadata localSymbolFolderXMLParam;
	
	/**
	 * Block type names passed to BlockFactory.newBlock, each followed by the short property keys
	 * looked up with getProperty on blocks of that type.
	 */
	protected static final String BLK_METRIC = "Metric";
	protected static final String BLP_METRIC_PROPERTIES = "mps";
	protected static final String BLP_METRIC_DATA_TYPE = "datp";
	protected static final String BLP_METRIC_FOMRAT = "fmt";
	protected static final String BLP_METRIC_HEADER_FORMAT = "header_format";
	protected static final String BLP_METRIC_GRID_FORMAT = "grid_format";
	protected static final String BLP_METRIC_TOKEN_STREAM = "tks";
	protected static final String BLP_METRIC_SUBTOTALS = "sbs";
	
	protected static final String BLK_METRIC_PROPERTIES = "MetricProperties";
	protected static final String BLP_METRIC_PROPERTIES_ALL_CHILDREN_JOIN = "acj";
	protected static final String BLP_METRIC_PROPERTIES_METRIC_TYPE = "mt";
	protected static final String BLP_METRIC_PROPERTIES_SMART_TOTAL = "stl";
	protected static final String BLP_METRIC_PROPERTIES_AGGREGATE_FROM_BASE = "afb";
	protected static final String BLP_METRIC_PROPERTIES_CAN_BE_SMART = "cbs";
	
	protected static final String BLK_DATA_TYPE = "DataType";
	protected static final String BLP_DATA_TYPE_TYPE = "ddt";
	protected static final String BLP_DATA_TYPE_PRECISION = "prec";
	protected static final String BLP_DATA_TYPE_SCALE = "scl";
	
	protected static final String BLK_TOKEN_STREAM = "TokenStream";
	protected static final String BLP_TOKEN_STREAM_SEARCH_RESULTS_FOLDER = "srfd";
	protected static final String BLP_TOKEN_STREAM_ITEMS = "items";
	protected static final String BLP_TOKEN_STREAM_REJECT_ERROR_CODE = "rjec";
	protected static final String BLP_TOKEN_STREAM_REJECT_ERROR_DESCRIPTION = "rjed";
	protected static final String BLP_TOKEN_STREAM_METRIC_EDIT_TYPE = "met";
	
	protected static final String BLK_TOKEN = "Token";
	protected static final String BLP_TOKEN_VALUE = "v";
	protected static final String BLP_TOKEN_TYPE = "tp";
	protected static final String BLP_TOKEN_OBJECT = "oi";
	protected static final String BLP_TOKEN_LEVEL = "lv";
	protected static final String BLP_TOKEN_STATE = "sta";
	protected static final String BLP_TOKEN_SECTION_TYPE = "sctt";
	protected static final String BLP_TOKEN_EXTRA_VALUE_TYPE = "extp";
	protected static final String BLP_TOKEN_EXTRA_VALUE = "exv";
	
	protected static final String BLK_METRIC_SUBTOTALS = "MetricSubtotals";
	protected static final String BLP_METRIC_SUBTOTALS_TOTAL = "tot";
	protected static final String BLP_METRIC_SUBTOTALS_AGGREGATION = "agg";
	protected static final String BLP_METRIC_SUBTOTALS_AVAILABLE = "avs";
	
	protected static final String BLK_METRIC_SUBTOTAL = "MetricSubtotal";
	protected static final String BLP_METRIC_SUBTOTAL_DEFINITION_METRIC = "dm";
	
	/**
	 * These keys are also written straight onto the Metric block when flag 1 is set, and onto
	 * Folder and subtotal blocks through setBasicProperties.
	 */
	protected static final String BLK_WEBOBJECTINFO = "WebObjectInfo";
	protected static final String	BLP_WEBOBJECTINFO_DESC							= "desc";
	protected static final String	BLP_WEBOBJECTINFO_DSSID							= "did";
	protected static final String	BLP_WEBOBJECTINFO_NAME							= "n";
	protected static final String	BLP_WEBOBJECTINFO_TYPE							= "t";
	protected static final String	BLP_WEBOBJECTINFO_SUBTYPE							= "st";
	protected static final String 	BLP_WEBOBJECTINFO_PROPERTY_SETS 				= "prss";
	
	protected static final String BLK_WEBOBJECT_PROPERTY 							= "WebObjectProperty";
	protected static final String BLP_WEBOBJECT_PROPERTY_NAME 						= "n";
	protected static final String BLP_WEBOBJECT_PROPERTY_ID 						= "pri";
	protected static final String BLP_WEBOBJECT_PROPERTY_DATATYPE 					= "dt";
	protected static final String BLP_WEBOBJECT_PROPERTY_DEFAULT_VALUE 				= "pdv";
	protected static final String BLP_WEBOBJECT_PROPERTY_USE_DEFAULT 				= "pru";
	protected static final String BLP_WEBOBJECT_PROPERTY_VALUE 						= "v";
	
	protected static final String BLK_FOLDER = "Folder";
	protected static final String BLP_FOLDER_ITEMS = "items";
	
	/**
	 * Session state is optional for these tasks. The output flags default is 65535, which is
	 * 0xFFFF and covers every bit from 1 through 0x8000. A caller that passes this default to
	 * createMetricBlock therefore gets every section except the token stream, whose bit 0x10000
	 * lies outside that mask.
	 */
	public AbstractParseMetricTask(final String name) {
		super(name);
		addSessionStateParam(false, null);
		this.outputFlagsParam=addParameterMetadata(AbstractParseMetricTask.PARAM_NAME_OUTPUT_FLAGS, AbstractParseMetricTask.PARAM_DESC_OUTPUT_FLAGS,
				false, 65535);
	}
	
	/**
	 * Subclasses call the add...Param methods to register only the parameters they read. Each
	 * method stores the returned metadata in its field, replacing any earlier value.
	 */
	protected void addMetricIdParam(boolean required, String defaultValue) {
		this.metricIdParam=addParameterMetadata(AbstractParseMetricTask.PARAM_NAME_METRIC_ID, AbstractParseMetricTask.PARAM_DESC_METRIC_ID,
				required, defaultValue);
	}
	
	protected void addIsNewParam(boolean required, boolean defaultValue) {
		this.isNewParam=addParameterMetadata(AbstractParseMetricTask.PARAM_NAME_IS_NEW, AbstractParseMetricTask.PARAM_DESC_IS_NEW,
				required, defaultValue);
	}
	
	protected void addMetricXMLParam(boolean required, String defaultValue) {
		this.metricXMLParam=addParameterMetadata(AbstractParseMetricTask.PARAM_NAME_METRIC_XML, AbstractParseMetricTask.PARAM_DESC_METRIC_XML,
				required, defaultValue);
	}
	
	protected void addTokenStreamXMLParam(boolean required, String defaultValue) {
		this.tokenStreamXMLParam=addParameterMetadata(AbstractParseMetricTask.PARAM_NAME_TOKEN_STREAM_XML, AbstractParseMetricTask.PARAM_DESC_TOKEN_STREAM_XML,
				required, defaultValue);
	}
	
	protected void addLocalSymbolFolderXMLParam(boolean required, String defaultValue) {
		this.localSymbolFolderXMLParam=addParameterMetadata(AbstractParseMetricTask.PARAM_NAME_LOCAL_SYMBOL_FOLDER_XML, AbstractParseMetricTask.PARAM_DESC_LOCAL_SYMBOL_FOLDER_XML,
				required, defaultValue);
	}
	
	/**
	 * Builds the Metric block section by section: each set bit in flags adds one section, and this
	 * method writes nothing for a clear bit. For example, flags 0x10001 yields only the object
	 * info (bit 1) and the token stream (bit 0x10000).
	 */
	@SuppressWarnings("unchecked")
	protected Block createMetricBlock(WebParsedMetric metric, int flags) 
	throws TaskException {
		BlockFactory blockFactory = BlockFactory.getInstance();
		
		try {
			Block metricBlock = blockFactory.newBlock(BLK_METRIC);
			// Bit 1: ID, type and subtype are always written, while name and description are
			// written only when they are non-empty.
			if((flags & 1) != 0){
				metricBlock.getProperty(BLP_WEBOBJECTINFO_DSSID).setValue(metric.getID());
				if(StringUtils.isNotEmpty(metric.getName())) {
					metricBlock.getProperty(BLP_WEBOBJECTINFO_NAME).setValue(metric.getName());
				}
				if(StringUtils.isNotEmpty(metric.getDescription())) {
					metricBlock.getProperty(BLP_WEBOBJECTINFO_DESC).setValue(metric.getDescription());
				}
				metricBlock.getProperty(BLP_WEBOBJECTINFO_TYPE).setValue(metric.getType());
				metricBlock.getProperty(BLP_WEBOBJECTINFO_SUBTYPE).setValue(metric.getSubType());
			}
			// Bit 0x20: property sets go under an untyped block, keyed by set name with every
			// whitespace run removed, so a set named "Display Options" is stored under
			// "DisplayOptions". Only properties whose getUseDefault is false are written. A set's
			// block is created when its first such property is found, so a set holding only
			// defaults leaves no entry.
			if((flags & 0x20) != 0 && metric.getPropertySets() != null){
				Block propertySetsBlock = blockFactory.newBlock();  
				metricBlock.getProperty(BLP_WEBOBJECTINFO_PROPERTY_SETS).setValue(propertySetsBlock);
				for(Enumeration propSets = metric.getPropertySets().elements(); propSets.hasMoreElements();) {
					WebPropertySet propertySet = (WebPropertySet)propSets.nextElement();
					Block propertySetBlock = null;
					for(Enumeration properties = propertySet.elements(); properties.hasMoreElements();){
						WebProperty property = (WebProperty)properties.nextElement();
						if(!property.getUseDefault()){
							if(propertySetBlock == null){
								propertySetBlock = BlockFactory.getInstance().newBlock();
								propertySetBlock.setOrCreateProperty(
										BLP_WEBOBJECTINFO_DSSID, "String", propertySet.getID());
								propertySetsBlock.setOrCreateProperty(
										propertySet.getName().replaceAll("\\s+", ""), "Block", propertySetBlock);
							}
							// Each written property becomes a WebObjectProperty block keyed by its
							// whitespace-stripped name. pru is always "0" at this point, because
							// only non-default properties reach this branch.
							Block propertyBlock = blockFactory.newBlock(BLK_WEBOBJECT_PROPERTY);
							propertyBlock.getProperty(BLP_WEBOBJECT_PROPERTY_ID).setValue(property.getID());
							propertyBlock.getProperty(BLP_WEBOBJECT_PROPERTY_DATATYPE).setValue(property.getType());
							propertyBlock.getProperty(BLP_WEBOBJECT_PROPERTY_DEFAULT_VALUE).setValue(property.getDefaultValue());
							propertyBlock.getProperty(BLP_WEBOBJECT_PROPERTY_USE_DEFAULT).setValue(property.getUseDefault() ? "1" : "0");
							propertyBlock.getProperty(BLP_WEBOBJECT_PROPERTY_VALUE).setValue(property.getValue());
	
							propertySetBlock.setOrCreateProperty(
								property.getName().replaceAll("\\s+", ""), "Block", propertyBlock);
						}
					}
				}
			}
			// Bit 0x10: the total and aggregation entries are always created, even when the metric
			// lists neither subtotal. Each is pre-filled with a definition block holding the fixed
			// ID, type 4 and subtype 1026.
			if((flags & 0x10) != 0 && metric.getSubtotals() != null) {
				Block subtotalsBlock = blockFactory.newBlock(BLK_METRIC_SUBTOTALS);
				metricBlock.getProperty(BLP_METRIC_SUBTOTALS).setValue(subtotalsBlock);
				
				Block totalBlock = blockFactory.newBlock(BLK_METRIC_SUBTOTAL);
				Block totDefBlock = BlockFactory.getInstance().newBlock(BLK_METRIC_SUBTOTAL);
				setBasicProperties(totDefBlock, TOTAL_SUBTOTAL_DID, 4, 1026);
				totalBlock.getProperty(BLP_METRIC_SUBTOTAL_DEFINITION_METRIC).setValue(totDefBlock);
				
				Block aggBlock = blockFactory.newBlock(BLK_METRIC_SUBTOTAL);
				Block aggDefBlock = BlockFactory.getInstance().newBlock(BLK_METRIC_SUBTOTAL);
				setBasicProperties(aggDefBlock, AGG_SUBTOTAL_DID, 4, 1026);
				aggBlock.getProperty(BLP_METRIC_SUBTOTAL_DEFINITION_METRIC).setValue(aggDefBlock);
				
				// Collects every subtotal other than total and aggregation, in the order the
				// metric returns them.
				BlockList subtotalsAvailableBlock = blockFactory.newBlockList();
				
				subtotalsBlock.getProperty(BLP_METRIC_SUBTOTALS_TOTAL).setValue(totalBlock);
				subtotalsBlock.getProperty(BLP_METRIC_SUBTOTALS_AGGREGATION).setValue(aggBlock);
				subtotalsBlock.getProperty(BLP_METRIC_SUBTOTALS_AVAILABLE).setValue(subtotalsAvailableBlock);
				
				List<WebMetricSubtotal> metricSubtotals = metric.getSubtotals();
				
				
				// Subtotals with a null definition are skipped. On a total or aggregation match,
				// the entry block itself receives the ID, type and subtype of the implementation,
				// or of the definition when there is no implementation; dm keeps the fixed
				// definition block. A second match for the same ID overwrites the first.
				for (WebMetricSubtotal subtotal : metricSubtotals) {
					// the subtotal definition
					WebMetric definitionMetric = subtotal.getDefinition();
					
					if(definitionMetric != null) {
						// check if it is the total/aggregation definitions
						if(TOTAL_SUBTOTAL_DID.equals(definitionMetric.getID())) {							
							WebMetric implementingMetric = subtotal.getImplementation() == null 
										? definitionMetric : subtotal.getImplementation();
							setBasicProperties(totalBlock, implementingMetric.getID(), 
									implementingMetric.getType(), implementingMetric.getSubType());
							
						} else if(AGG_SUBTOTAL_DID.equals(subtotal.getDefinition().getID())) {						
							WebMetric implementingMetric = subtotal.getImplementation() == null 
										? definitionMetric : subtotal.getImplementation();
							setBasicProperties(aggBlock, implementingMetric.getID(), 
									implementingMetric.getType(), implementingMetric.getSubType());
						
						} else {
							// Other subtotals are listed by their definition metric; their
							// implementation is not read.
							Block subtotalBlock = blockFactory.newBlock(BLK_METRIC_SUBTOTAL);
							setBasicProperties(subtotalBlock, definitionMetric.getID(), 
									definitionMetric.getType(), definitionMetric.getSubType());
							subtotalsAvailableBlock.add(subtotalBlock);
						}						
					}					
				}				
			}
			
			// Bit 2: writes the metric properties block. A DataType block is added only when the
			// metric has a data type, and it hangs off the Metric block under datp, not off the
			// properties block.
			if((flags & 2) != 0) {
				Block metricPropBlock = blockFactory.newBlock(BLK_METRIC_PROPERTIES);
				metricBlock.getProperty(BLP_METRIC_PROPERTIES).setValue(metricPropBlock);
				metricPropBlock.getProperty(BLP_METRIC_PROPERTIES_ALL_CHILDREN_JOIN).setValue(metric.getAllChildrenJoin());
				metricPropBlock.getProperty(BLP_METRIC_PROPERTIES_METRIC_TYPE).setValue(metric.getMetricType());
				metricPropBlock.getProperty(BLP_METRIC_PROPERTIES_SMART_TOTAL).setValue(metric.getDecomposable());
				metricPropBlock.getProperty(BLP_METRIC_PROPERTIES_AGGREGATE_FROM_BASE).setValue(metric.isAggregateFromBase());
				metricPropBlock.getProperty(BLP_METRIC_PROPERTIES_CAN_BE_SMART).setValue(metric.canBeSmart());
				
				if(metric.getDataType() != null){
					Block dataTypeBlock = blockFactory.newBlock(BLK_DATA_TYPE);
					metricBlock.getProperty(BLP_METRIC_DATA_TYPE).setValue(dataTypeBlock);
					dataTypeBlock.getProperty(BLP_DATA_TYPE_TYPE).setValue(metric.getDataType().getType());
					dataTypeBlock.getProperty(BLP_DATA_TYPE_PRECISION).setValue(metric.getDataType().getPrecision());
					dataTypeBlock.getProperty(BLP_DATA_TYPE_SCALE).setValue(metric.getDataType().getScale());
				}
			}
			// header (4) or grid (8) formats
			if((flags & 0xc) != 0){
				// fmt is attached as soon as bit 4 or bit 8 is set. It stays empty when the
				// requested format is null, and an entry gets a null value when buildSingleFormat
				// finds no own properties.
				Block formatsBlock = blockFactory.newBlock();
				metricBlock.getProperty(BLP_METRIC_FOMRAT).setValue(formatsBlock);
				if((flags & 4) != 0 && metric.getHeaderFormat() != null){
					formatsBlock.setOrCreateProperty(BLP_METRIC_HEADER_FORMAT, "Block", buildSingleFormat(metric.getHeaderFormat()));
				}
				if((flags & 8) != 0 && metric.getGridFormat() != null){			
					formatsBlock.setOrCreateProperty(BLP_METRIC_GRID_FORMAT, "Block", buildSingleFormat(metric.getGridFormat()));
				}
			}
			
			// Bit 0x10000: the token stream section. The edit type is always written, and the
			// items list is attached before it is filled.
			if((flags & 0x10000) != 0) {
				Block tokenStreamBlock = blockFactory.newBlock("TokenStream");
				metricBlock.getProperty(BLP_METRIC_TOKEN_STREAM).setValue(tokenStreamBlock);
				tokenStreamBlock.getProperty(BLP_TOKEN_STREAM_METRIC_EDIT_TYPE).setValue(metric.getMetricEditType());
				BlockList tokenItems = blockFactory.newBlockList();
				
				// The reject code and its description are written only when the code is non-zero.
				if(metric.getRejectErrorCode() != 0) {
					tokenStreamBlock.getProperty(BLP_TOKEN_STREAM_REJECT_ERROR_CODE).setValue(metric.getRejectErrorCode());
					tokenStreamBlock.getProperty(BLP_TOKEN_STREAM_REJECT_ERROR_DESCRIPTION).setValue(metric.getRejectErrorDescription());
				}
				tokenStreamBlock.getProperty(BLP_TOKEN_STREAM_ITEMS).setValue(tokenItems);
				
				// A null token stream throws inside addTokenItems and leaves this method as a
				// TaskConfigurationException through the catch below.
				addTokenItems(tokenItems, metric.getTokenStream());
				WebFolder folder = metric.getSearchResultsFolder();
				// The search results folder is optional. Its items list is created only when the
				// folder has children, so a childless folder gets no items property from this
				// code.
				if(folder != null){
					Block folderBlock = blockFactory.newBlock(BLK_FOLDER);
					tokenStreamBlock.getProperty(BLP_TOKEN_STREAM_SEARCH_RESULTS_FOLDER).setValue(folderBlock);
					setBasicProperties(folderBlock, folder);
					
					WebDisplayUnits folderChildren = folder.getChildUnits();
					if(folderChildren != null && !folderChildren.isEmpty()){				
						
						BlockList folderItems = blockFactory.newBlockList();
						folderBlock.getProperty(BLP_FOLDER_ITEMS).setValue(folderItems);
						
						// Each child is cast to WebObjectInfo and written with setBasicProperties.
						// A child of another type raises ClassCastException, which the catch below
						// wraps.
						for(int i = 0; i < folderChildren.size(); i++)  {
				        	WebObjectInfo obj = (WebObjectInfo) folderChildren.get(i);
				        	Block objectBloc = blockFactory.newBlock(BLK_WEBOBJECTINFO);
							setBasicProperties(objectBloc, obj);
							folderItems.add(objectBloc);
				        }
					}				
				}
			}
			
			
			return metricBlock;			
		} 
		catch (Exception e) {
			// Any failure, checked or runtime, discards the partly built block and is rethrown as
			// TaskConfigurationException wrapping the original exception.
			throw new TaskConfigurationException(e);
		}
	}
	
	/**
	 * Adds a Token block for each token of the stream to the list.
	 */
	protected static void addTokenItems(BlockList tokenItems, WebTokenStream tokenStream) throws Exception {
		// Tokens are appended in iterator order, one Token block each. Type and section type are
		// stored as strings through String.valueOf.
		BlockFactory blockFactory = BlockFactory.getInstance();
		for(Iterator tokens = tokenStream.getTokens(); tokens.hasNext();){
			Block tokenBlock = blockFactory.newBlock("Token");
			WebToken webToken = (WebToken)tokens.next();
			tokenBlock.getProperty(BLP_TOKEN_VALUE).setValue(webToken.getValue());
			tokenBlock.getProperty(BLP_TOKEN_TYPE).setValue(String.valueOf(webToken.getType()));
			
			
			// Unlike setBasicProperties, this writes the object's name and description even when
			// they are empty. The extra value fields are written only when the token has an object
			// and the field is non-empty.
			if(webToken.getObject() != null){
				Block objectBloc = blockFactory.newBlock("WebObjectInfo");
				WebObjectInfo oi = webToken.getObject();
				objectBloc.getProperty(BLP_WEBOBJECTINFO_DSSID).setValue(oi.getID());
				objectBloc.getProperty(BLP_WEBOBJECTINFO_NAME).setValue(oi.getName());
				objectBloc.getProperty(BLP_WEBOBJECTINFO_DESC).setValue(oi.getDescription());
				objectBloc.getProperty(BLP_WEBOBJECTINFO_TYPE).setValue(oi.getType());
				objectBloc.getProperty(BLP_WEBOBJECTINFO_SUBTYPE).setValue(oi.getSubType());
				
				tokenBlock.getProperty(BLP_TOKEN_OBJECT).setValue(objectBloc);	
				if(StringUtils.isNotEmpty(webToken.getExtraValueType())) {
					tokenBlock.getProperty(BLP_TOKEN_EXTRA_VALUE_TYPE).setValue(webToken.getExtraValueType());
				}
				if(StringUtils.isNotEmpty(webToken.getExtraValue())) {
					tokenBlock.getProperty(BLP_TOKEN_EXTRA_VALUE).setValue(webToken.getExtraValue());
				}
			}
			// Level, state and section type are written for every token, whether or not it has an
			// object.
			tokenBlock.getProperty(BLP_TOKEN_LEVEL).setValue(webToken.getLevel());
			tokenBlock.getProperty(BLP_TOKEN_STATE).setValue(webToken.getState());
			tokenBlock.getProperty(BLP_TOKEN_SECTION_TYPE).setValue(String.valueOf(webToken.getSectionType()));
			tokenItems.add(tokenBlock);					
		}
	}

	/**
	 * A TokenStream block whose items are the tokens of the stream.
	 */
	public static Block generateTokenStreamBlock(WebTokenStream tokenStream) throws Exception {
		// The block holds only the items list. Unlike the token stream section of
		// createMetricBlock, it has no edit type, reject code or search results folder.
		BlockFactory blockFactory = BlockFactory.getInstance();
		Block tokenStreamBlock = blockFactory.newBlock(BLK_TOKEN_STREAM);
		BlockList tokenItems = blockFactory.newBlockList();
		tokenStreamBlock.getProperty(BLP_TOKEN_STREAM_ITEMS).setValue(tokenItems);
		addTokenItems(tokenItems, tokenStream);
		return tokenStreamBlock;
	}

	/**
	 * Name and description are skipped when empty, so blocks for unnamed objects carry only ID,
	 * type and subtype.
	 */
	protected void setBasicProperties(Block block, WebObjectInfo obj) {
		
		block.getProperty(BLP_WEBOBJECTINFO_DSSID).setValue(obj.getID());
		if(StringUtils.isNotEmpty(obj.getName())) {
			block.getProperty(BLP_WEBOBJECTINFO_NAME).setValue(obj.getName());
		}
		if(StringUtils.isNotEmpty(obj.getDescription())) {
			block.getProperty(BLP_WEBOBJECTINFO_DESC).setValue(obj.getDescription());
		}
		block.getProperty(BLP_WEBOBJECTINFO_TYPE).setValue(obj.getType());
		block.getProperty(BLP_WEBOBJECTINFO_SUBTYPE).setValue(obj.getSubType());		
	}
	
	/**
	 * Writes only ID, type and subtype, which is all createMetricBlock sets for subtotal entries
	 * and their definitions.
	 */
	protected void setBasicProperties(Block block, String id, int type, int subtype) {
		
		block.getProperty(BLP_WEBOBJECTINFO_DSSID).setValue(id);
		block.getProperty(BLP_WEBOBJECTINFO_TYPE).setValue(type);
		block.getProperty(BLP_WEBOBJECTINFO_SUBTYPE).setValue(subtype);	
	}
	
	/**
	 * Builds one single format block holding the format's own (non-default) properties.
	 * 
	 * @return the format block, or null if the format has no own properties
	 */
	public static Block buildSingleFormat(WebFormat f) {
		// Walks every property set of the format and every property within it, keeping only those
		// the format owns according to hasOwnProperty. A set's block is created on its first owned
		// property and keyed by the set name as returned, with no whitespace stripping.
		BlockFactory factory = BlockFactory.getInstance();
		Block result = factory.newBlock();
		WebFormatIterator i = f.getIterator();
		
		boolean isEmpty = true;
		String nextProp;
		String nextPropSet;
		Block propertySet;
		String value;
		// nextPropertySet and nextProperty advance the iterator and report whether an item exists.
		// Names are read only after each successful advance.
		while(i.nextPropertySet()){
			// create new property set in case
			propertySet = null;
			
			nextPropSet = i.getPropertySetName();
			while(i.nextProperty()){
				// build each property
				nextProp = i.getPropertyName();
				if(f.hasOwnProperty(nextPropSet, nextProp)){
					isEmpty = false;
					// if found the first non-default property, then create new
					if(propertySet == null){
						propertySet = BlockFactory.getInstance().newBlock();
						result.setOrCreateProperty(nextPropSet, "Block", propertySet);
					}
					
					// try to get the value
					value = null;
					// A value that cannot be read is stored as null rather than stopping the walk.
					// Because isEmpty has already been cleared, a format whose only owned property
					// fails to read still returns a non-null block.
					try {
						value = f.getValue(nextPropSet, nextProp);
					} catch (WebObjectsException ignore) {
						;
					}			
					propertySet.setOrCreateProperty(nextProp, "String", value);
				}
			}
		}
		// there is no value there
		if(isEmpty){
			// Null means no property set had an owned property; createMetricBlock passes that null
			// on as the header or grid format value.
			return null;
		}else{
			return result;
		}
	}
}
