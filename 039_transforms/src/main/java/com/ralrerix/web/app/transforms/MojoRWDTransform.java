package com.ralrerix.web.app.transforms;

/**
 * Every constant here is package-private, so only classes in com.ralrerix.web.app.transforms
 * can read them. Because each is a static final primitive or String set to a constant expression,
 * Java copies its value into every class that reads it at compile time. Changing a value means
 * recompiling all of those classes.
 */
public class MojoRWDTransform extends AbstractMojoRWTransform
{
  /**
   * Fixed integer codes. The two values must stay different, or code that tells these two
   * visualization types apart would treat them as the same.
   */
  static final int CUSTOM_VISUALIZATION_TYPE = 114;
  static final int MOJO_VISUALIZATION_TYPE = 115;

  /**
   * These one-letter keys ("k", "t", "n", "v") are the same strings many block groups below use
   * for their key, type, name and value. A property written under GLP_KEY and one written under a
   * block's own "k" constant land on the same key.
   */
  static final String GLP_KEY = "k";
  static final String GLP_TYPE = "t";
  static final String GLP_NAME = "n";
  static final String GLP_VALUE = "v";
  static final String GLP_URL = "url";
  static final String GLP_ELEMENT_ID = "eid";
  static final String GLP_WBFORM_VALUE = "wbfv";
  /**
   * Matches the standard HTML link target keyword "_blank", which opens a new browsing context. It
   * must stay exactly this string to keep that meaning.
   */
  static final String GLV_BLANK = "_blank";

  /**
   * Short key strings are reused across groups. "n", "k", "t", "ds", "wm", "cp", "cs", "fm" and
   * "ck" each appear under several prefixes. A key only needs to be unique within its own group.
   * Before adding or changing a value, check that group's existing keys, not the whole file.
   */
  static final String BLK_RWINSTANCE = "RWInstance";
  static final String BLP_RWINSTANCE_BEAN_STATE = "bs";
  static final String BLP_RWINSTANCE_APPLY_TO_ALL_LAYOUTS = "agb";
  static final String BLP_RWINSTANCE_BEAN_PATH = "bp";
  static final String BLP_RWINSTANCE_NAME = "n";
  static final String BLP_RWINSTANCE_DESCRIPTION = "dsc";
  static final String BLP_RWINSTANCE_DATA = "data";
  static final String BLP_RWINSTANCE_DEFN = "defn";
  static final String BLP_RWINSTANCE_ZOOM_TYPE = "zt";
  static final String BLP_RWINSTANCE_DPI = "dpi";
  static final String BLP_RWINSTANCE_CURRENT_LAYOUT_KEY = "currlaykey";
  static final String BLP_RWINSTANCE_KEY_SEED = "keySeed";
  static final String BLP_RWINSTANCE_MESSAGE_ID = "mid";
  static final String BLP_RWINSTANCE_MESSAGE_STATE_ID = "stid";
  static final String BLP_RWINSTANCE_OBJECT_ID = "oid";
  static final String BLP_RWINSTANCE_PARENT_FOLDER_ID = "pfid";
  static final String BLP_RWINSTANCE_PARENT_FOLDER_HIDDEN = "pfh";
  static final String BLP_RWINSTANCE_SAVE_FOLDER_ID = "sfid";
  static final String BLP_RWINSTANCE_EXPORT_OPTIONS = "exopt";
  static final String BLP_RWINSTANCE_DIRTY = "dty";
  static final String BLP_RWINSTANCE_ISNEW = "isnew";
  static final String BLP_RWINSTANCE_PREFERENCE = "prefs";
  static final String BLP_RWINSTANCE_HAS_UC = "huc";
  static final String BLP_RWINSTANCE_PARENT_SYS_FOLDER_NAME = "sysFolder";
  static final String BLP_RWINSTANCE_PARTIAL_UPDATE_KEYS = "pukeys";
  /**
   * "wm" also serves as BLP_RWSELECTORDEF_WIDTH_MODE. The two keys belong to different groups, so
   * reusing the string is harmless only while they are never written into the same object.
   */
  static final String BLP_RWINSTANCE_WATERMARK = "wm";
  static final String BLP_RWINSTANCE_FULL_SCREEN = "fs";
  static final String BLP_RWINSTANCE_TAB_POSITION = "tsp";
  static final String BLP_RWINSTANCE_TAB_STYLE = "tss";
  static final String BLP_RWINSTANCE_REFRESH_FREQUENCY = "rf";
  static final String BLP_RWINSTANCE_SHOW_DIALOG_BEFORE_SAVE = "showDialogBeforeSave";
  static final String BLP_RWINSTANCE_IS_RW_READONLY = "isRWReadonly";
  static final String BLP_RWINSTANCE_MULTI_LAYOUT = "multiLayout";
  static final String BLP_RWINSTANCE_HAS_GROUPBY = "hasGroupby";
  static final String BLP_RWINSTANCE_DATASETS = "datasets";
  static final String BLP_RWINSTANCE_IS_HTML5VI = "isHTML5VI";
  static final String BLP_RWINSTANCE_PARTIAL_EXECUTION = "isPVPartialExecution";
  static final String BLP_RWINSTANCE_PLACE_HOLDER_INDEX = "phIndex";
  static final String BLP_RWINSTANCE_HAS_PROMPT = "hasPrompted";
  static final String BLP_RWINSTANCE_PROMPT_OPTION = "prompt_option";
  static final String BLP_RWINSTANCE_CLIENT_AUTO = "clientAuto";

  static final String BLK_WATERMARK = "WaterMark";
  static final String BLP_WATERMARK_TYPE = "tp";
  static final String BLP_WATERMARK_IMAGE_SOURCE = "imgSrc";
  static final String BLP_WATERMARK_IMAGE_SCALE = "imgScale";
  /**
   * Watermark type values are strings, not ints: "0" through "3". Comparisons against them must
   * use string equality. Changing these to numbers would break every equals check on them.
   */
  static final String BLP_WATERMARK_TYPE_VALUE_INHERIT = "0";
  static final String BLP_WATERMARK_TYPE_VALUE_NO = "1";
  static final String BLP_WATERMARK_TYPE_VALUE_TEXT = "2";
  static final String BLP_WATERMARK_TYPE_VALUE_IMAGE = "3";
  /**
   * Shares the string "0" with BLP_WATERMARK_TYPE_VALUE_INHERIT. It belongs to the image-scale
   * property, not the type property, so the two never need to differ.
   */
  static final String BLP_WATERMARK_IMAGE_SCALE_VALUE_AUTO = "0";

  static final String BLK_EXPORT_OPTIONS = "RWExportOptions";
  static final String BLP_EXPORT_OPTIONS_MODE = "m";
  static final String BLP_EXPORT_OPTIONS_RANGE = "r";
  static final String BLP_EXPORT_OPTIONS_SHOW = "s";
  static final String BLP_EXPORT_OPTIONS_NEW_WINDOW = "n";
  static final String BLP_EXPORT_OPTIONS_DESCRIPTORS = "ds";

  static final String BLK_RWDEFINITION = "RWDefinition";
  static final String BLP_RWDEFINITION_LAYOUTS = "layouts";
  static final String BLP_RWDEFINITION_ROOT = "root";

  static final String BLK_PREFERENCE = "Preferences";
  static final String BLP_PREFERENCE_RETAIN_PARENT = "rtprnt";
  static final String BLP_PREFERENCE_RETAIN_THRESHOLD = "rtthld";
  static final String BLP_PREFERENCE_DRILL_OPEN_IN_NEW_WINDOW = "drillnw";

  static final String BLK_RWDATA = "RWData";
  /**
   * Same "layouts" string as BLP_RWDEFINITION_LAYOUTS. One key name is used in both the definition
   * block and the data block.
   */
  static final String BLP_RWDATA_LAYOUTS = "layouts";
  static final String BLP_RWDATA_ELEMENTMAP = "elems";

  static final String BLK_RWDRILLLINK = "RWDrillLink";
  static final String BLP_RWDRILLLINK_NAME = "n";
  static final String BLP_RWDRILLLINK_URL = "url";
  static final String BLP_RWDRILLLINK_INDEX = "index";

  static final String BLK_RWDRILLLINKSCONTAINER = "RWDrillLinksContainer";
  static final String BLP_RWDRILLLINKSCONTAINER_TARGET = "target";
  static final String BLP_RWDRILLLINKSCONTAINER_ITEMS = "items";

  static final String BLK_RWLAYOUTDEF = "RWLayoutDef";
  static final String BLP_RWLAYOUTDEF_KEY = "k";
  static final String BLP_RWLAYOUTDEF_TITLE = "title";
  static final String BLP_RWLAYOUTDEF_LOADED = "loaded";
  static final String BLP_RWLAYOUTDEF_ORIENTATIONS = "or";
  static final String BLP_RWLAYOUTDEF_DISPLAY_GROUP_BY = "dpb";
  static final String BLP_RWLAYOUTDEF_UNITS = "units";
  static final String BLP_RWLAYOUTDEF_HORIZ = "horiz";
  static final String BLP_RWLAYOUTDEF_CGBMAP = "cgbMap";
  static final String BLP_RWLAYOUTDEF_AUTO_WIDTH = "aw";
  static final String BLP_RWLAYOUTDEF_VISUALIZATION_NAME = "visName";
  static final String BLP_RWLAYOUTDEF_VISUALIZATION_GRID_KEY = "visGK";
  static final String BLP_RWLAYOUTDEF_LAYOUT_IS_INFOWINDOW = "iw";
  static final String BLP_RWLAYOUTDEF_ZOOM_FACTOR = "zf";
  static final String BLP_RWLAYOUTDEF_DESIRED_ZOOM_FACTOR = "dzf";

  static final String BLK_RWLAYOUT = "RWLayout";
  static final String BLP_RWLAYOUT_KEY = "k";
  static final String BLP_RWLAYOUT_LOADED = "loaded";
  static final String BLP_RWLAYOUT_GROUPBYS = "gbys";
  static final String BLP_RWLAYOUT_SECTIONS = "sections";
  static final String BLP_RWLAYOUT_MIN_HEIGHT = "mh";
  static final String BLP_RWLAYOUT_INC_FETCH = "ifs";
  static final String BLP_RWLAYOUT_XTABSTYLES = "xtabStyles";

  static final String BLK_RWGROUPBYS = "RWGroupBys";
  static final String BLP_RWGROUPBYS_GROUPBYS = "groupbys";
  static final String BLK_RWGROUPBYS_SHOWGROUPBY = "showGroupby";

  static final String BLK_RWGROUPBY = "RWGroupBy";
  static final String BLP_RWGROUPBY_KEY = "k";
  static final String BLP_RWGROUPBY_LEVEL = "lvl";
  static final String BLP_RWGROUPBY_UNIT = "unit";

  static final String BLK_RWGROUPBYUNIT = "RWGroupByUnit";
  static final String BLP_RWGROUPBYUNIT_TYPE = "t";
  static final String BLP_RWGROUPBYUNIT_TARGET = "target";
  static final String BLP_RWGROUPBYUNIT_STYLE = "style";
  static final String BLP_RWGROUPBYUNIT_ELEMENTS = "elms";
  static final String BLP_RWGROUPBYUNIT_SEL_INDEX = "idx";
  static final String BLK_INCFETCH = "IncFetch";
  /**
   * Page keys for the IncFetch block carry no block prefix. "cp" here is also
   * BLP_NUMBERFORMAT_CURRENCYPOSITION, which is safe only because the two stay in separate groups.
   */
  static final String BLP_PAGE_COUNT = "np";
  static final String BLP_PAGE_SIZE = "ps";
  static final String BLP_CURRENT_PAGE = "cp";

  static final String BLK_WEBOBJECTINFO = "WebObjectInfo";
  static final String BLP_WEBOBJECTINFO_DSSID = "did";
  static final String BLP_WEBOBJECTINFO_TYPE = "t";
  static final String BLP_WEBOBJECTINFO_SUBTYPE = "st";
  static final String BLP_WEBOBJECTINFO_NAME = "n";
  static final String BLP_WEBOBJECTINFO_HIDE = "hide";

  static final String BLK_ELEMENT = "Element";
  /**
   * An element's id is stored under "v", the same string as GLP_VALUE. It is not stored under
   * GLP_ELEMENT_ID ("eid"). Code reading an Element block must look for "v".
   */
  static final String BLP_ELEMENT_ELEMENT_ID = "v";
  static final String BLP_ELEMENT_NAME = "n";
  static final String BLP_ELEMENT_TYPE = "t";
  static final String BLP_ELEMENT_MATCH = "m";

  static final String BLK_RWUNITDEF = "RWUnitDef";
  static final String BLP_RWUNITDEF_TYPE = "t";
  static final String BLP_RWUNITDEF_NAME = "n";
  static final String BLP_RWUNITDEF_THRESHOLDS = "thresholds";

  static final String BLK_RWEDITABLETEXTDEF = "RWEditableTextDef";
  static final String BLP_RWEDITABLETEXTDEF_FIELDGROUPKEY = "fgk";
  static final String BLP_RWEDITABLETEXTDEF_TREETYPE = "tt";

  static final String BLK_RWBUTTONDEF = "RWButtonDef";
  static final String BLP_RWBUTTONDEF_DISPLAY_STYLE = "dpst";
  static final String BLP_RWBUTTONDEF_BACKGROUND_HIGHLIGHT_COLOR = "bhlc";
  static final String BLP_RWBUTTONDEF_FONT_HIGHLIGHT_COLOR = "fhlc";
  static final String BLP_RWBUTTONDEF_NORMAL_URL = "nmurl";
  static final String BLP_RWBUTTONDEF_HIGHLIGHT_URL = "hlurl";
  static final String BLP_RWBUTTONDEF_FILL_EFFECT = "fe";

  static final String BLK_RWHTMLCONTAINERDEF = "RWHTMLContainerDef";
  static final String BLP_RWHTMLCONTAINERDEF_CONTAINER_TYPE = "ht";

  static final String BLK_RWSECTIONDEF = "RWSectionDef";
  static final String BLP_RWSECTIONDEF_GROUPBY = "gby";
  static final String BLP_RWSECTIONDEF_HORIZONTAL = "horiz";
  static final String BLP_RWSECTIONDEF_DOCKED = "dk";

  static final String BLK_RWPANELSTACKDEF = "RWPanelStackDef";
  static final String BLP_RWPANELSTACKDEF_TITLE = "ttl";
  static final String BLP_RWPANELSTACKDEF_TITLE_SRC = "ttlSrc";
  static final String BLP_RWPANELSTACKDEF_ENABLE_SWITCH_PANEL = "sw";
  static final String BLP_RWPANELSTACKDEF_ON_DEMAND = "od";
  static final String BLP_RWPANELSTACKDEF_INFO_WINDOW = "ifw";
  static final String BLP_RWPANELSTACKDEF_INFO_WINDOW_PLACEMENT = "iwpl";
  static final String BLP_RWPANELSTACKDEF_INFO_WINDOW_NAME = "n";
  static final String BLP_RWPANELSTACKDEF_IS_FILTER_PANEL = "ifp";
  static final String BLP_RWPANELSTACKDEF_IS_FILTER_SUMMARY_PANEL = "ifsp";
  static final String BLP_RWPANELSTACKDEF_IS_TABLE_CONTROL = "itb";
  static final String BLP_RWPANELSTACKDEF_CTL_AUTO_SUBMIT = "cas";
  static final String BLP_RWPANELSTACKDEF_FILTER_DISPLAY = "fds";
  static final String BLP_RWPANELSTACKDEF_FILTER_MODE = "fm";
  static final String BLP_RWPANELSTACKDEF_CTL_USE_SEGMENT = "useSeg";
  static final String BLP_RWPANELSTACKDEF_SHOW_FIRST_PANEL = "sfp";

  static final String BLK_RWSUBSECTIONDEF = "RWSubsectionDef";
  static final String BLP_RWSUBSECTIONDEF_VERT_CONFIG = "vc";
  static final String BLP_RWSUBSECTIONDEF_HORIZ_CONFIG = "hc";
  static final String BLP_RWSUBSECTIONDEF_CHILD_CONTROLS = "ck";

  static final String BLK_RWPANELDEF = "RWPanelDef";
  static final String BLP_RWPANELDEF_LOADED = "l";
  static final String BLP_RWPANELDEF_TITLE = "ttl";

  static final String BLK_RWSELECTORDEF = "RWSelectorDef";
  static final String BLP_RWSELECTORDEF_CONTROL_TYPE = "ct";
  static final String BLP_RWSELECTORDEF_CONTROL_KEY = "ckey";
  /**
   * "ck" (control key context) and "ckey" (control key) are separate properties of the same group.
   * Merging or renaming either one would make them collide.
   */
  static final String BLP_RWSELECTORDEF_CONTROL_KEY_CONTEXT = "ck";
  static final String BLP_RWSELECTORDEF_STYLE = "style";
  static final String BLP_RWSELECTORDEF_HORIZONTAL = "horiz";
  static final String BLP_RWSELECTORDEF_ORIENTATION_BEHAVIOR = "ob";
  static final String BLP_RWSELECTORDEF_MULTI = "multi";
  static final String BLP_RWSELECTORDEF_TARGET_KEYS = "tks";
  // Dataset control targets
  static final String BLP_RWSELECTORDEF_TARGET_DATASER_KEYS = "dsTks";
  /**
   * "ds" in this group is BLP_RWSELECTORDEF_DISPLAY_STATE, while the dataset keys use "dsid" and
   * "dsTks". Keep these three strings distinct within the selector definition.
   */
  static final String BLP_RWSELECTORDEF_WIDTH_MODE = "wm";
  static final String BLP_RWSELECTORDEF_HEIGHT_MODE = "hm";
  static final String BLP_RWSELECTORDEF_ITEM_WIDTH_MODE = "iwm";
  static final String BLP_RWSELECTORDEF_SELECTION_COLOR = "ssc";
  static final String BLP_RWSELECTORDEF_SELECTION_STYLE = "sstyle";
  static final String BLP_RWSELECTORDEF_CONTROL_GROUP_BYS = "cgb";
  static final String BLP_RWSELECTORDEF_TITLE = "ttl";
  static final String BLP_RWSELECTORDEF_INCLUDE = "include";
  static final String BLP_RWSELECTORDEF_DOCKED = "dk";
  static final String BLP_RWSELECTORDEF_DISPLAY_STATE = "ds";
  static final String BLP_RWSELECTORDEF_CONTROL_SUB_TYPE = "subTp";
  static final String BLP_RWSELECTORDEF_DATA_SOURCE = "dsrc";
  static final String BLP_RWSELECTORDEF_SRC_OBJECT_ID = "srcid";
  static final String BLP_RWSELECTORDEF_SRC_OBJECT_TYPE = "srct";
  static final String BLP_RWSELECTORDEF_SRC_OBJECT_SUBTYPE = "srcst";
  static final String BLP_RWSELECTORDEF_SEARCH_ON_SERVER = "sos";
  static final String BLP_RWSELECTORDEF_MIN_SELECTIONS = "min";
  static final String BLP_RWSELECTORDEF_MAX_SELECTIONS = "max";
  static final String BLP_RWSELECTORDEF_SRC_OBJECT_NAME = "srcn";
  static final String BLP_RWSELECTORDEF_NO_SELECTION_BEHAVIOR = "nsb";
  static final String BLP_RWSELECTORDEF_SHOW_ALL = "showall";
  static final String BLP_RWSELECTORDEF_ALL_ALIAS = "allStr";
  static final String BLP_RWSELECTORDEF_DATASETID = "dsid";
  static final String BLP_RWSELECTORDEF_SHOW_ELEMENT_COUNT = "sec";
  static final String BLP_RWSELECTORDEF_DATA_FILTER_MODE = "dfm";
  static final String BLP_RWSELECTORDEF_SEARCH_FORMS = "sfs";
  static final String BLP_RWSELECTORDEF_OPTIMIZE_PULLDOWN_STYLE = "optStyle";

  static final String BLK_RWCONDSELECTORDEF = "RWConditionSelectorDef";
  static final String BLP_RWCONDSELECTORDEF_NUMBERFORMATS = "numFmts";
  /**
   * Number-format keys have their own prefix but sit under the condition selector definition. "fm"
   * and "cp" repeat keys from other groups, and "cs" repeats BLP_RWCONDSELECTOR_CONSTANTS, so a
   * number-format object should not be merged into those blocks' objects.
   */
  static final String BLP_NUMBERFORMAT_CATEGORY = "cat";
  static final String BLP_NUMBERFORMAT_DECIMALPLACES = "dp";
  static final String BLP_NUMBERFORMAT_FORMATMASK = "fm";
  static final String BLP_NUMBERFORMAT_THOUSANDSEP = "ts";
  static final String BLP_NUMBERFORMAT_CURRENCYSYMBOL = "cs";
  static final String BLP_NUMBERFORMAT_CURRENCYPOSITION = "cp";
  static final String BLP_NUMBERFORMAT_NEGATIVENUMBERS = "nn";

  static final String BLK_RWACTIONSELECTORDEF = "RWActionSelectorDef";
  static final String BLP_RWACTIONSELECTORDEF_AVAILABLEACTIONS = "aa";
  static final String BLP_RWACTIONSELECTORDEF_SUBACTIONS = "sac";
  static final String BLP_RWACTIONSELECTORDEF_MESSAGE = "msg";
  static final String BLP_RWACTIONSELECTORDEF_RSID = "rsid";
  static final String BLP_RWACTIONSELECTORDEF_RSTYPE = "rst";
  static final String BLP_RWACTIONSELECTORDEF_DISPLAYTEXT = "dpTxt";
  static final String BLP_RWACTIONSELECTORDEF_OFFLINE_SUBMISSION = "os";
  static final String BLP_RWACTIONSELECTORDEF_CONFIRMATION = "dpCfm";
  static final String BLP_RWACTIONSELECTORDEF_PRIVILEGE = "pr";

  static final String BLK_RWTEXTSELECTORDEF = "RWTextSelectorDef";
  static final String BLP_RWTEXTSELECTORDEF_DATATYPE = "dt";
  static final String FORMATTING_SELECTOR = "FormattingSelector";

  static final String BLK_RWTEMPLATEDEF = "RWTemplateDef";
  static final String BLP_RWTEMPLATEDEF_DISPLAY_STATE = "ds";
  static final String BLP_RWTEMPLATEDEF_TREETYPE = "tt";
  static final String BLP_RWTEMPLATEDEF_EXPORT_OPTION = "eo";

  static final String BLK_RWGRIDGRAPHDEF = "RWGridGraphDef";
  static final String BLP_RWGRIDGRAPHDEF_GRID_AREA_PERCENT = "ga";
  static final String BLP_RWGRIDGRAPHDEF_QUICK_SWITCH = "qsm";
  static final String BLP_RWGRIDGRAPHDEF_GRID_POSITION = "gp";
  /**
   * Same "ck" string as BLP_RWSELECTORDEF_CONTROL_KEY_CONTEXT, so grid/graph and selector
   * definitions share one control-key-context key.
   */
  static final String BLP_RWGRIDGRAPHDEF_CONTROL_KEY_CONTEXT = "ck";

  static final String BLK_RWROUNDEDRECTDEF = "RWRoundedRectDef";
  static final String BLP_RWROUNDEDRECTDEF_RADIUS = "r";
  static final String BLP_RWROUNDEDRECTDEF_TOP_CORNERS_ONLY = "topc";
  /**
   * VI visualization
   */
  static final String BLK_RWVISUALIZATION = "RWVisualization";
  static final String BLP_RWVISUALIZATION_HTML_TEXT = "htmlText";
  static final String BLP_RWVISUALIZATION_JS_TEXT = "jsText";
  static final String BLP_RWVISUALIZATION_SELECTION_DATA = "selData";
  static final String BLP_RWVISUALIZATION_CONTROL_LINK = "ctrLink";
  static final String BLP_RWVISUALIZATION_CLASS_NAME = "className";

  /**
   * Grid data, empty-grid flag and visualization properties share the RWVisualization block with
   * the HTML/JS text keys above. Their strings must stay unique across all eight keys.
   */
  static final String BLP_RWVISUALIZATION_GRID_DATA = "gridData";
  static final String BLP_RWVISUALIZATION_EMPTY_DATA = "eg";
  static final String BLP_RWVISUALIZATION_PROPS = "vp";

  /**
   * Style names for the HTML visualizations. The Flash names for heat map and graph matrix below
   * are different strings, so one visualization type has two possible style values.
   */
  static final String INTERACTIVEGRID_VISUALIZATION_STYLE = "InteractiveGridAjaxVisualizationStyle";
  static final String VIHEATMAP_VISUALIZATION_STYLE = "VIHeatMapVisualizationStyle";
  static final String VIGRAPHMATRIX_VISUALIZATION_STYLE = "GraphMatrixVisualizationStyle";
  //Flash VI
  static final String FLASH_HEATMAP_VISUALIZATION_STYLE = "visHeatMap";
  static final String FLASH_GRAPHMATRIX_VISUALIZATION_STYLE = "visGraphMatrix";


  /**
   * Unit keys have no block-name constant of their own. "k" here matches GLP_KEY and the key
   * constants of the layout, layout definition and group-by groups.
   */
  static final String BLP_RWUNIT_KEY = "k";
  static final String BLP_RWUNIT_WIDGET_ID = "wid";
  static final String BLP_RWUNIT_TITLE = "title";

  static final String BLK_RWSELECTOR = "RWSelector";
  static final String BLP_RWSELECTOR_ELEMENTS = "elms";
  static final String BLP_RWSELECTOR_CURRENT_ELEMENTS = "ces";
  static final String BLP_RWSELECTOR_UNSET = "unset";

  static final String BLK_RWCONDSELECTOR = "RWConditionSelector";
  static final String BLP_RWCONDSELECTOR_MIN = "min";
  static final String BLP_RWCONDSELECTOR_MAX = "max";
  static final String BLP_RWCONDSELECTOR_COUNT = "cnt";
  static final String BLP_RWCONDSELECTOR_NO_VALUES = "nov";
  static final String BLP_RWCONDSELECTOR_QUALIFICATIONTYPE = "qt";
  static final String BLP_RWCONDSELECTOR_FUNCTYPE = "ft";
  static final String BLP_RWCONDSELECTOR_FUNCTION = "f";
  /**
   * "cs" also appears as BLP_NUMBERFORMAT_CURRENCYSYMBOL. It is distinct only because the
   * condition selector block and the number-format object are written separately.
   */
  static final String BLP_RWCONDSELECTOR_CONSTANTS = "cs";
  static final String BLP_RWCONDSELECTOR_DATATYPE = "dt";
}
