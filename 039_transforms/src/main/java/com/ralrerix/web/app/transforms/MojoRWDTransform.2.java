package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.WFProperty;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import java.util.Map;
import java.util.Set;

/**
 * Turns the report/document instance into a Block tree for client-side rendering, with a separate
 * output for success, waiting on a prompt, and error.
 */
public class MojoRWDTransform extends AbstractMojoRWTransform {

	static final String BLP_RWCONDSELECTOR_FORM_ID = "fid";

	static final String BLK_RWTEXTSELECTOR = "RWTextSelector";

	static final String BLP_RWTEXTSELECTOR_VALUES = "vs";

	static final String BLK_RWSECTION = "RWSection";

	static final String BLP_RWSECTION_SUBSECTIONS = "subsections";

	static final String BLP_RWSECTION_SELECTED_GROUPBY_ELEMENTS = "pbes";

	static final String BLP_RWSECTION_BEGIN_HORIZONTAL = "bh";

	static final String BLP_RWSECTION_BEGIN_VERTICAL = "bv";

	static final String BLK_RWPANELSTACK = "RWPanelStack";

	static final String BLP_RWPANELSTACK_PANELS = "panels";

	static final String BLP_RWPANELSTACK_CURRENT_PANEL = "selKey";

	static final String BLK_RWSUBSECTION = "RWSubsection";

	static final String BLP_RWSUBSECTION_OBJECTS = "objects";

	static final String BLK_RWOBJECT = "RWObject";

	static final String BLP_RWOBJECT_TOOLTIP = "tooltip";

	static final String BLP_RWOBJECT_THRESHOLDID = "tid";

	static final String BLP_RWOBJECT_HIDDEN = "hidden";

	static final String BLK_RWVALUEOBJECT = "RWValueObject";

	static final String BLP_RWVALUEOBJECT_VALUE = "v";

	static final String BLK_LINKINFO = "LinkInfo";

	static final String BLP_LINKINFO_URL = "url";

	static final String BLP_LINKINFO_TARGET = "target";

	static final String BLK_RWLINKOBJECT = "RWLinkObject";

	static final String BLP_RWLINKOBJECT_DRILLLINKS = "dl";

	static final String BLP_RWLINKOBJECT_INFOWIN = "ifw";

	static final String BLK_RWLINKOBJECTDEF = "RWLinkObjectDef";

	static final String BLP_RWIMAGE_LOCK_ASPECT_RATIO = "lock";

	static final String BLP_RWIMAGE_IMAGE_SIZE_MODE = "ism";

	static final String BLP_RWIMAGE_IMAGE_WIDTH = "iw";

	static final String BLP_RWIMAGE_IMAGE_HEIGHT = "ih";

	static final String BLK_RWHTMLOBJECT = "RWHTMLObject";

	static final String BLP_RWHTML_RAWDATAVALUE = "rv";

	static final String BLK_RWEDITABLETEXT = "RWEditableText";

	/**
	 * Same key string as BLP_HTML_RAWDATAVALUE, set on a different block type.
	 */
	static final String BLP_RWEDITABLETEXT_RAWDATAVALUE = "rv";

	/**
	 * Key of the editable text unit; BLP_RWEDITABLETEXT_COLUMNS and BLP_RWEDITABLETEXT_VALUES hold
	 * its column names and values.
	 */
	static final String BLP_RWEDITABLETEXT_KEY = "key";

	static final String BLP_RWEDITABLETEXT_COLUMNS = "cls";//Column names

	static final String BLP_RWEDITABLETEXT_VALUES = "vls";//Column values

	static final String BLP_TRANSACTION_INFO = "txi";

	static final String BLP_TRANSACTIONAUTOREFRESH = "txar";

	static final String BLP_TRANSACTION_CHANGES_AVAILABLE = "tca";

	static final String BLP_TRANSACTION_SHOW_CHANGES = "sci";

	//Property for whether we show the data input control on the transaction viewer.
	static final String BLP_RWTRANSACTION_DATA_INPUT_CONTROL = "dic";

	static final String BLP_ATT = "att";

	static final String BLP_MTX = "mtx";

	static final String BLP_DSSDATATYPE = "dt";

	static final String BLP_CTL_KEY = "k";

	static final String BLP_REQUIRED = "req";

	static final String BLK_RWTEMPLATE = "RWTemplate";

	static final String BLP_RWTEMPLATE_EMPTY_GRID_MESSAGE = "eg";

	static final String BLP_RWTEMPLATE_SLICE_ID = "sid";

	static final String BLP_UNIT_DERIVED_METRIC = "um";

	static final String BLP_METRIC_PROPERTIES_METRIC_FORMAT_TYPE = "mft";

	static final String BLK_RWGRAPH = "RWGraph";

	static final String BLP_RWGRAPH_AREAS = "as";

	static final String BLK_RWGRAPH_AREA = "RWGraphArea";

	static final String BLP_RWGRAPH_AREA_SHAPE = "shape";

	static final String BLP_RWGRAPH_AREA_COORDS = "coords";

	static final String BLP_RWGRAPH_AREA_TOOLTIP = "tooltip";

	static final String BLP_RWGRAPH_AREA_TARGET_GROUP_BYS = "tgbs";

	static final String BLP_RWGRAPH_AREA_TARGET_TYPE = "tty";

	static final String BLP_RWGRAPH_AREA_CONTROL_KEYS = "cks";

	static final Integer rowsBit = 1;

	static final Integer columnsBit = 2;

	/**
	 * Equals rowsBit | columnsBit (1 | 2 = 3), so it tests true for either flag.
	 */
	static final Integer rowsAndColumnsBit = 3;

	static final String BLK_RWGRIDGRAPH = "RWGridGraph";

	static final String BLP_RWGRIDGRAPH_CHILDREN = "children";

	//Property for drill information
	static final String BLK_RWGRAPHDRILL = "dp";

	static final String BLP_XTABSTYLES_CSS = "css";

	static final String BLP_HASFORMATS_FORMATS = "fmts";

	static final String BLP_CSSPROPERTIES_SUBBLOCK_TITLE = "ttl";

	static final String BLP_CSSPROPERTIES_SUBBLOCK_GRAPH = "gp";

	static final String BLP_CSSPROPERTIES_SUBBLOCK_GRID = "gd";

	//Result window container
	static final String BLK_RESULTWINDOW = "ResultWindow";

	static final String BLP_RESULTWINDOW_RESULT_WINDOW = "rw";

	static final String BLP_RESULTWINDOW_ROW = "row";

	static final String BLP_RESULTWINDOW_COL = "col";

	static final String BLP_RESULTWINDOW_BLOCK_BEGIN = "bb";

	static final String BLP_RESULTWINDOW_BLOCK_COUNT = "bc";

	static final String BLP_RESULTWINDOW_TOTAL_COUNT = "tc";

	static final String BLP_RESULTWINDOW_ROW_MODE = "rm";

	static final String BLP_RESULTWINDOW_TOTAL_BLOCKS = "tbc";

	//Constant Data Type
	static final String BLK_CONSTANT_NODE = "ConstantNode";

	static final String BLP_DATATYPE = "dtp";

	//Number format.
	static final String BLK_METRICS_NUMBER_FORMAT = "nf";

	static final String BLK_UNITS_NUMBER_FORMAT = "nfu";

	/**
	 * Same key string as BLK_METRICS_NUMBER_FORMAT.
	 */
	static final String BLK_TEMPLATE_NUMBER_FORMAT = "nf";

	static final String BLP_TEMPLATE_NF_CATEGORY = "nct";

	static final String BLP_TEMPLATE_NF_DECIMALPLACES = "ndp";

	static final String BLP_TEMPLATE_NF_FORMATMASK = "nfs";

	static final String BLP_TEMPLATE_NF_THOUSANDSEP = "nth";

	static final String BLP_TEMPLATE_NF_CURRENCYSYMBOL = "ncs";

	static final String BLP_TEMPLATE_NF_CURRENCYPOSITION = "ncp";

	static final String BLP_TEMPLATE_NF_NEGATIVENUMBERS = "nnn";

	//Property for defining threshold action type
	static final String BLP_TRANSACTION_THRESHOLD_ACTION = "tta";

	//Property for datasets types
	static final String BLP_DATASET_TYPE = "type";

	//Property for list of partial manipulations
	static final String BLP_PARTIAL_MANIPULATIONS = "partialManipulations";

	static final String DEFAULT_LAYOUT_KEY = "L1";

	// Bit flags for the trees to render
	static final int TREE_DEFN = 1;

	/**
	 * Must stay a power of two distinct from TREE_DEFN so both can be set in one treesToRender
	 * value.
	 */
	static final int TREE_DATA = 2;

	/**
	 * The ASCII record separator control character, used to join items into one string.
	 */
	static final String ITEM_SEPARATOR = "\u001E";

	private static final String PREFERENCE_SUPPORT_JSON_COMPLIANT_RESPONSE = "supportJSONCompliantResponse";

	// Parameters
	static final String FP_NAME_TREES_TO_RENDER = "treesToRender";

	static final String FP_NAME_CONTENT_TYPE = "contentType";

	static final String FP_NAME_ENCODER_CHAIN = "encoderChain";

	static final String FP_NAME_TEMPLATE_STYLE = "templateStyle";

	static final String FP_NAME_HONOR_ANDROID_VISUALIZATIONS = "honorAndroidVis";

	static final String THRESHOLD_KEY_PREFIX = "t";

	//Key value used for the layout for a totals row/column.
	static final String ALL_ID = "u;";

	//Older key value used for totals.
	static final String OLD_ALL_ID = "OA";

	static final String BLP_EXPORT_PDF_DISABLE = "disablePDF";

	static final String BLP_EXPORT_EXCEL_DISABLE = "disableEXCEL";

	static final String ACTIONS_OPTIONS = "actions";

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.MojoRWDTransform";

	// This is a list of visualization types for which we are overriding our usual policy to avoid Grid/Graph
	// processing and simply display the contents as a simple grid.
	private static final String[] FORCE_SHOW_AS_GRID_VIS_STYLES = { "KPICardVisualizationStyle" };

	private static final int BOTH_ORIENTATIONS = 3;

	// Document properties
	private static final String IS_BLANK_DOCUMENT = "isBlankDocument";

	private static final int TOOLBAR_HEIGHT = 44;

	private static final int TAB_LAYOUT_HEIGHT = 28;

	private static final int GROUPBY_BAR_HEIGHT = 29;

	private BlockFactory blockFactory;

	private FormalParameter treesToRenderParam;

	private FormalParameter contentTypeParam;

	private FormalParameter encoderChainParam;

	private FormalParameter templateStyleParam;

	private FormalParameter honorAndroidVisParam;

	private FormalParameter availableWidthParam;

	private FormalParameter availableHeightParam;

	private FormalParameter clientZoomFactorParam;

	private FormalParameter clientDesiredZoomFactorParam;

	private FormalParameter executionOrientationParam;

	private FormalParameter zoomFactorParam;

	private boolean buildDefnTree;

	private boolean buildDataTree;

	private String currentLayoutVisualization;

	private Map<String, Block> xtabStyles;

	private HashList<String, Integer> elementList;

	private Block bRWData;

	protected int zoomFactor;

	private int zoomType;

	protected int dpiConversion;

	protected double desiredZoomFactor;

	private Set<String> sourceTargetSet;

	private Map<String, Block> transactableDefBlockList;

	private boolean markNextAsHorizontal = false;

	private boolean prevHorizontal = false;

	private boolean hasUC = false;

	private int docHeight;

	private static final String FEATURES_EXPORT_PDF = "web-export-to-pdf-privilege";

	private static final String FEATURES_EXPORT_EXCEL = "web-export-to-excel-privilege";

	public MojoRWDTransform() {
		// Formal parameters are registered here so callers can set them before any transform
		// method runs; treesToRender selects which trees the success path builds.
		treesToRenderParam = addFormalParameter(FP_NAME_TREES_TO_RENDER, 2, 0,
				"Which trees to render: 1==Defn, 2==Data. May combine values.");
		setAnnotation(treesToRenderParam, FormalParameterAnnotation.USABLE);

		contentTypeParam = addFormalParameter(FP_NAME_CONTENT_TYPE, 1, "", "The type of Content generated by the Blocks");
		setAnnotation(contentTypeParam, FormalParameterAnnotation.USABLE);

		encoderChainParam = addFormalParameter(FP_NAME_ENCODER_CHAIN, 1, "", "The type of encoder chain of the Blocks");
		setAnnotation(encoderChainParam, FormalParameterAnnotation.USABLE);

		templateStyleParam = addFormalParameter(FP_NAME_TEMPLATE_STYLE, 1, "",
				"The style to use to transform Template nodes to Blocks");
		setAnnotation(templateStyleParam, FormalParameterAnnotation.USABLE);

		honorAndroidVisParam = addFormalParameter(FP_NAME_HONOR_ANDROID_VISUALIZATIONS, 4, false,
				"Whether we are honoring Android visualizations in the generation of this document's content.");
		setAnnotation(honorAndroidVisParam, FormalParameterAnnotation.USABLE);

		availableWidthParam = addFormalParameter("availableWidth", 2, "-1",
				"The width of the caller's available screen area. It is used under certain conditions ('micro-apps') to perform an automatic scaling of the document.");
		setAnnotation(availableWidthParam, FormalParameterAnnotation.USABLE);

		availableHeightParam = addFormalParameter("availableHeight", 2, "-1",
				"The height of the caller's available screen area. It is used under certain conditions ('micro-apps') to perform an automatic scaling of the document.");

		clientZoomFactorParam = addFormalParameter("clientZoomFactorParam", 3, "0",
				"current zoom factor that is sent from the client side");

		clientDesiredZoomFactorParam = addFormalParameter("clientDesiredZoomFactorParam", 1, "0",
				"current desired zoom factor that is sent from the client side");

		setAnnotation(availableHeightParam, FormalParameterAnnotation.USABLE);

		executionOrientationParam = addFormalParameter("executionOrientation", 2, "1",
				"The orientation of the device when making the request");
		setAnnotation(executionOrientationParam, FormalParameterAnnotation.USABLE);

		zoomFactorParam = addFormalParameter("zoomFactor", 3, -1.0F, "Zoom Factor");
		setAnnotation(zoomFactorParam, FormalParameterAnnotation.USABLE);
	}

	@Override
	public void renderShell(MarkupOutput output) {
		// Emits no shell markup of its own; only the request status is checked.
		checkStatus(output);
	}

	@Override
	public void transformForRequestSuccessful(MarkupOutput output) {
		try {
			// Runs inside the try, so a failure while preparing the context is also turned into an
			// error block.
			prepareMarkupOutput(output);

			// Before building the block tree, disable partial CSS for GridGraph units that show a map
			// visualization, so that they are rendered on the client side.
			try {
				RWUnitDef[] aMapViscontrols = getRWBean().getRWInstance().getDefinition().findUnitsByType(52);

				// An empty result means no units need changes and the loop is skipped.
				for (int nVis = 0; nVis < aMapViscontrols.length; nVis++) {
					WebFormat format = aMapViscontrols[nVis].getFormat();
					String selVis = format.getValue("Visualization", "SelectedVisualization", "");

					// If the selected visualization is Google or ESRI AND visualizations are enabled AND the view
					// mode is 51, disable partial css for this GridGraph.
					if ((selVis.equals("GoogleMapVisualizationStyle") || selVis.equals("ESRIMapVisualizationStyle")) &&
							"-1".equals(format.getValue("Visualization", "VisualizationsEnabled", "")) &&
							"51".equals(format.getValue("Visualization", "ViewMode", ""))) {

						// Applied per unit key, so only the matching GridGraph loses partial CSS;
						// other units keep it.
						getRWBean().getRWInstance().disablePartialCSSForGridGraph(aMapViscontrols[nVis].getKey());
					}
				}
			} catch (Exception ex) {
				// A failure in the map pass is only logged, so the block tree below is still built
				// and returned.
				Log.logger.logp(Level.WARNING,
						CLASS_NAME,
						"transformForRequestSuccessful",
						"Unable to set maxcss property to zero for GoogleMap Visualization",
						ex);
			}

			// Build the Grid/Graph/Template block tree
			int treesToRender = ((Integer) treesToRenderParam.getValue()).intValue();

			// Bit test on the combined flags: 3 builds both trees, 1 only the definition, 2 only
			// the data, and 0 neither.
			buildDefnTree = (treesToRender & TREE_DEFN) == TREE_DEFN;

			// Independent of buildDefnTree; neither flag excludes the other.
			buildDataTree = (treesToRender & TREE_DATA) == TREE_DATA;

			Block block = createRWInstanceBlock();

			//if logging is on FINE, convert block to string, which will be the same string that is sent to the client
			if (Log.logger.isLoggable(Level.FINE)) {
				// The string is built only when FINE is enabled, so the cost of serializing the
				// whole tree is paid only while tracing.
				String loggedString = block.toString();

				Log.logger.logp(Level.FINE, getClass().getName(), "transformForRequestSuccessful", "RETURN", new Object[] {loggedString});
			}

			// Added only after the whole tree is built; no partial tree reaches the output on
			// success.
			output.addBlock(block);
		} catch (Exception e) {
			// Any failure while building the tree ends up here, so the caller still gets exactly
			// one block, holding only the "mstrerr" error block instead of a partial tree.
			Block block = BlockFactory.getInstance().newBlock();

			// The error block sits under the "mstrerr" property of an otherwise empty block.
			block.setOrCreateProperty("mstrerr", "Block", createErrorBlock(e, output));

			output.addBlock(block);
		}
	}

	public String getDescription() {
		return "A Transform used to convert the RWDocument into a Block structure for use with client-side rendering.";
	}

	@Override
	public void transformForRequestWaitingForUserInput(MarkupOutput output) {
		// Context is set up before any block is added, in every outcome.
		prepareMarkupOutput(output);

		Block block = BlockFactory.getInstance().newBlock();

		try {
			// Object and message IDs let the client find this instance again once the prompt is
			// answered.
			block.setOrCreateProperty("oid", "String", getRWBean().getObjectID());
			block.setOrCreateProperty("mid", "String", getRWBean().getMessageID());
			block.setOrCreateProperty("message", "String", "Waiting for prompt");
			block.setOrCreateProperty("status", "Integer", 2);
		} catch (WebBeanException wbe) {
			// The properties set before the failing call stay on the block, and the error is added
			// next to them; the block is added to the output in either case.
			block.setOrCreateProperty("mstrerr", "Block", createErrorBlock(wbe, output));
		}

		output.addBlock(block);
	}

	@Override
	public void transformForRequestInError(MarkupOutput output) {
		prepareMarkupOutput(output);

		// No exception is passed here, so the error block is built from the request state alone.
		output.addBlock(createErrorBlock(null, output));
	}

	static BlockList getList(Block block,
			String name) {
		return getList(block.getProperty(name));
	}

	/**
	 * True only when the unit has type 8 and its format turns on UseAsTableControl; a format
	 * without the flag counts as false.
	 */
	static boolean isPSAsTableControl(RWUnitDef ud) {
		return ud.getType() == 8 &&
				WFProperty.UseAsTableControl.getBoolValue(ud.getFormat(), false);
	}

	/**
	 * Same type check as isPSAsTableControl, but keyed on UseAsInformationWindow; a missing flag
	 * counts as false.
	 */
	static boolean isPSAsInfoWindow(RWUnitDef ud) {
		return ud.getType() == 8 &&
				WFProperty.UseAsInformationWindow.getBoolValue(ud.getFormat(), false);
	}

	/**
	 * Returns the block list held by the property, creating and storing an empty one if it has none.
	 */
	static BlockList getList(BlockProperty prop) {
		// Throws ClassCastException if the property holds a value that is not a BlockList.
		BlockList list = (BlockList) prop.getValue();

		if (list == null) {
			list = BlockFactory.getInstance().newBlockList();

			// The new list is stored back on the property, so later calls and the owning block
			// share the same list instead of getting a fresh empty one each time.
			prop.setValue(list);
		}

		return list;
	}

	private String getRWDocumentProperty(RWInstance aRWBean,
			String aProperty) throws IllegalArgumentException, WebObjectsException {
		// Reads a single named value from the "RWDocumentProperties" group of the document's
		// properties.
		return aRWBean.getDocumentProperties().getItemByName("RWDocumentProperties").getItemByName(aProperty).getValue();
	}

	protected void prepareMarkupOutput(MarkupOutput output) {
		AppContext appContext = getAppContext();

		// Every response gets a fresh BlockContext, so content type and encoder chain from one
		// request never carry into the next.
		BlockContext bcxt = new BlockContext(appContext);

		// Only a null value skips this; an empty string is still passed on as the content type.
		if (contentTypeParam.getValue() != null) {
			bcxt.setUnconditionalContentType(contentTypeParam.getValue().toString());
		}

		// An empty encoder chain leaves the context's own encoder chain in place.
		if (StringUtils.isNotEmpty(encoderChainParam.getValue().toString())) {
			bcxt.setEncoderChain(encoderChainParam.getValue().toString());
		}

		output.setBlockContext(bcxt);
	}

}
