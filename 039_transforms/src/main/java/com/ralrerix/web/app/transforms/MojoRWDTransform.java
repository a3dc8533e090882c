package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.GenericJsonGenerator;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.HtmlSanitizer;
import com.ralrerix.utils.KeyedList;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.GridFormatHelper;
import com.ralrerix.web.app.tasks.GetRWTransactionsHelper;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.utils.AndroidUtils;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.EnumQuickSymbol;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.app.utils.WFProperty;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RWBeanVisitor2;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.blocks.exporters.BlockExporter;
import com.ralrerix.web.blocks.exporters.BlockExporterFactory;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.config.VisualizationList;
import com.ralrerix.web.objects.PersonalViewExecutionInfo;
import com.ralrerix.web.objects.RWIterateSettings;
import com.ralrerix.web.objects.RWUnitInfo;
import com.ralrerix.web.objects.RWWorkingSetUnit;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebConstantNode;
import com.ralrerix.web.objects.WebDrillMap;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFieldShortcutNode;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebGraphArea;
import com.ralrerix.web.objects.WebGridData;
import com.ralrerix.web.objects.WebGridUnitShortcutNode;
import com.ralrerix.web.objects.WebHyperLink;
import com.ralrerix.web.objects.WebHyperLinkAnswer;
import com.ralrerix.web.objects.WebHyperLinkAnswers;
import com.ralrerix.web.objects.WebHyperLinkContainer;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebTable;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebThreshold;
import com.ralrerix.web.objects.WebThresholds;
import com.ralrerix.web.objects.WebTimeNode;
import com.ralrerix.web.objects.WebTransactableUnit;
import com.ralrerix.web.objects.WebViewInstance;
import com.ralrerix.web.objects.WebVisualizationSettings;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWActionSelector;
import com.ralrerix.web.objects.rw.RWConditionSelector;
import com.ralrerix.web.objects.rw.RWConditionSelectorControlObject;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWControlGroupBy;
import com.ralrerix.web.objects.rw.RWControlGroupBys;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSetItem;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWElementSelector;
import com.ralrerix.web.objects.rw.RWExcelExportSettings;
import com.ralrerix.web.objects.rw.RWExportSettings;
import com.ralrerix.web.objects.rw.RWFieldDef;
import com.ralrerix.web.objects.rw.RWFieldGroupDef;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWGridGraphObject;
import com.ralrerix.web.objects.rw.RWGridIfSettings;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWGroupByUnit;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWHTMLDef;
import com.ralrerix.web.objects.rw.RWHTMLObject;
import com.ralrerix.web.objects.rw.RWImageDef;
import com.ralrerix.web.objects.rw.RWIncrementalFetchSettings;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWMultiUnitSelector;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWPanelStackDef;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWSelectorControl;
import com.ralrerix.web.objects.rw.RWSelectorControlObject;
import com.ralrerix.web.objects.rw.RWSubsectionDef;
import com.ralrerix.web.objects.rw.RWTextDef;
import com.ralrerix.web.objects.rw.RWTextObject;
import com.ralrerix.web.objects.rw.RWTextSelector;
import com.ralrerix.web.objects.rw.RWThreshold;
import com.ralrerix.web.objects.rw.RWTransactionSelector;
import com.ralrerix.web.objects.rw.RWUnit;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserAttribute;
import com.ralrerix.web.objects.rw.RWUserDEObject;
import com.ralrerix.web.objects.rw.RWUserMetric;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.MobileTaskUtils;
import com.ralrerix.web.transform.ActualParameter;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.FormalParameters;
import com.ralrerix.web.transform.StyleCatalog;
import com.ralrerix.web.transform.Transform;
import com.ralrerix.web.transform.TransformDoesNotExistException;
import com.ralrerix.web.transform.WebTransformException;
import com.ralrerix.webapi.EnumDSSXMLDataType;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.annotation.Nonnull;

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

  /**
   * Shared by every RWLayoutContext this transform creates, along with the flags and style map
   * below.
   */
  private BlockFactory blockFactory;

	private FormalParameter treesToRenderParam;

	private FormalParameter contentTypeParam;

	private FormalParameter encoderChainParam;

	private FormalParameter templateStyleParam;
	// Application Parameters
	private FormalParameter honorAndroidVisParam;

	private FormalParameter availableWidthParam;

	private FormalParameter availableHeightParam;

	private FormalParameter clientZoomFactorParam;
    // The parameter to pass down the desired zoom factor.
    private FormalParameter clientDesiredZoomFactorParam;

	private FormalParameter executionOrientationParam;

	private FormalParameter zoomFactorParam;

	private boolean buildDefnTree;

	private boolean buildDataTree;

	private String currentLayoutVisualization;

  /**
   * Keyed by grid/graph key. onObject(ViewBean...) appends highlight CSS to these entries, and
   * onEnd writes them out once and then clears the map.
   */
  private Map<String, Block> xtabStyles;

	private HashList<String, Integer> elementList;

	private Block bRWData;

    /**
     * This is the integer zoom percent used when zoomFactorParam holds -1.
     */
    protected int zoomFactor;

	private int zoomType;

	/**
	 * Conversion factor from inches to pixels.
	 */
	protected int dpiConversion;
    /**
     * 0 and 1 both mean no zoom is applied to graph-area coordinates.
     */
    protected double desiredZoomFactor;

	private Set<String> sourceTargetSet;

	private Map<String, Block> transactableDefBlockList;

  /**
   * True if the next section that isn't ignored should be marked as horizontal because it comes after horizontal sections
   */
  private boolean markNextAsHorizontal = false;

  /**
   * True if the previous section that isn't ignored was horizontal.  This is so this section can be marked if it is immediately after
   * a horizontal section
   */
  private boolean prevHorizontal = false;

	// Set when an element selector uses data filter mode 1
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

    /**
     * Builds the RWInstance block sent to the client: identity, folder, save and preference flags,
     * definition and data trees, resize and zoom parameters, HTML encoding flags and dataset
     * descriptions.
     */
    protected Block createRWInstanceBlock() throws Exception
    {
        blockFactory = BlockFactory.getInstance();
        Block b = blockFactory.newBlock("RWInstance");
        addCacheInfo(b, getRWBean());

        String mid = getRWBean().getMessageID();
        b.getProperty("mid").setValue(mid);

        PersonalViewExecutionInfo info = this.getRWBean().getRWInstance().getPersonalViewExecutionInfo();
        // Sent as false when there is no personal view execution info.
        b.put("partialManipulations", info != null && info.getIsPartialExecution());

        b.getProperty("oid").setValue(getRWBean().getObjectID());
        b.getProperty("stid").setValue(getRWBean().getRWInstance().getMessage().getStateID());

        String bp = getRWBean().getPath();
        b.getProperty("bp").setValue(bp);

        String n = getRWBean().getRWInstance().getMessage().getDisplayName();
        b.getProperty("n").setValue(n);

        String dsc = getRWBean().getRWInstance().getMessage().getObjectDescription();
        b.getProperty("dsc").setValue(dsc);

        String pfid = getRWBean().getParentID();
        b.getProperty("pfid").setValue(pfid);

        // The emptiness check runs first so equalsIgnoreCase is never called on null;
        // "hasPrompted" is sent only when the request asks for it.
        if (StringUtils.isNotEmpty(getRequestKeys().getValue("checkPrompted"))
                && getRequestKeys().getValue("checkPrompted").equalsIgnoreCase("true"))
        {
            boolean isReportPrompted = getRWBean().getRWInstance().isPrompted();
            b.getProperty("hasPrompted").setValue(isReportPrompted ? "1" : "0");
        }
        
        b.getProperty("isPVPartialExecution").setValue(getRWBean().getIsPVPartialExecution());

        b.getProperty("phIndex").setValue(getRWBean().getRWInstance().getDefinition().getPlaceHolderIndexSeed());

        b.setOrCreateProperty("prompt_option", "Integer", getRWBean().getObjectInfo().getPreSaveAsFlags());

        b.setOrCreateProperty("clientAuto", "Boolean", getRWBean().getRWInstance().getIsClientAuto());

        if (isBlankRW(getRWBean())) {
            b.getOrCreateProperty("isBlankDocument", "Boolean").setValue(true);
        }

        try
        {
            // Determine if our report is a hidden report or a system folder report.
            WebFolder f = getRWBean().getParentFolderBean("bean_name").getFolderObject();
            if (f != null)
            {
                b.getProperty("pfh").setValue(f.isHidden());
                
                // First match wins: 60 is tested on the folder only, while 20 and 7 also match
                // through any ancestor folder.
                if (f.isNamedFolder(60))
                {
                    b.getProperty("sysFolder").setValue(60);
                }
                else if (f.isNamedFolder(20) || isAncestorNamedFolder(f, 20))
                {
                    b.getOrCreateProperty("sysFolder", "Integer").setValue(20);
                }
                else if (f.isNamedFolder(7) || isAncestorNamedFolder(f, 7))
                {
                    b.getOrCreateProperty("sysFolder", "Integer").setValue(7);
                }
            }
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "createRWInstanceBlock", "EXCEPTION", e);
        }

        String sfid = getRWBean().getSaveFolderId();
        // The session value is used only when the bean has no save folder and the app context and
        // its browser settings both exist.
        if (StringUtils.isEmpty(sfid) && getAppContext()!=null && getAppContext().getBrowserSettings()!=null)
        {
            // Get previous save location from the browser settings
            sfid = getAppContext().getBrowserSettings().getHttpSessionValue("sFldr");
        }
        if (StringUtils.isNotEmpty(sfid))
        {
            b.getProperty("sfid").setValue(sfid);
        }

        FormatPropertyConverterFactory.ConverterContext cc = new FormatPropertyConverterFactory.ConverterContext(null, this.getRWBean(), this.getAppContext());
        // Kept on the transform as well as on the block.
        this.dpiConversion = cc.getDpiConversion();
        b.getProperty("dpi").setValue(this.dpiConversion);
        this.zoomFactor = cc.getZoomFactor();

        // Get export options
        Block exportOptions = getExportOptions();
        b.getProperty("exopt").setValue(exportOptions);

        if ( isHTML5VI() )
        {
            b.getOrCreateProperty("isHTML5VI", "Boolean").setValue(true);
        }

        if (needToSave())
        {
            b.getProperty("dty").setValue(true);
        }
        if (isNew())
        {
            b.getProperty("isnew").setValue(true);
        }
        
        if ( getRWBean().isRWReadonly() ) {
            b.getProperty("isRWReadonly").setValue(true);
        }

        // Whether to show a dialog when the user navigates away from a modified report
        if ("1".equals(getPreferenceValue("askBeforeSaveChanges")))
        {
            b.getProperty("showDialogBeforeSave").setValue(true);
        }

        Block preferences = blockFactory.newBlock("Preferences");
        // setup the drill related preferences
        String drillRetainParent = getPreferenceValue("drillRetainParent");
        // "1" maps to 1 and "2" maps to 0; any other value leaves "rtprnt" unset.
        if ("1".equals(drillRetainParent))
        {
            preferences.getProperty("rtprnt").setValue(1);
        }
        else if ("2".equals(drillRetainParent))
        {
            preferences.getProperty("rtprnt").setValue(0);
        }

        String drillRetainThresholds = getPreferenceValue("drillRetainThresholds");
        if ("1".equals(drillRetainThresholds))
        {
            preferences.getProperty("rtthld").setValue(1);
        }
        else if ("2".equals(drillRetainThresholds))
        {
            preferences.getProperty("rtthld").setValue(0);
        }

        String drillOpenInNewWindow = getPreferenceValue("drillOpenInNewWindow");
        // Always set: false unless the preference is exactly "1".
        preferences.getProperty("drillnw").setValue("1".equals(drillOpenInNewWindow));

        b.getProperty("prefs").setValue(preferences);

        // Definition fields
        Block defTree = null;

        // A fresh element list on every call, so element keys from an earlier render never reach
        // "elems".
        elementList = new HashList<String, Integer>();

        // Only build the definition tree when requested.
        if (buildDefnTree)
        {
            defTree = blockFactory.newBlock("RWDefinition");
            b.getProperty("defn").setValue(defTree);
        }

        if (buildDataTree)
        {
            bRWData = blockFactory.newBlock("RWData");
            b.getProperty("data").setValue(bRWData);
        }

        RWInstance ins = getRWBean().getRWInstance();

        // Send the updated keys to the client.
        Set allKeys = prepareUpdatedKeys(ins.getUpdatedUnits());
        // "pukeys" is sent only when at least one updated key exists.
        if (allKeys != null && !allKeys.isEmpty())
        {
            StringBuilder allKeysStr = new StringBuilder();
            Iterator iter = allKeys.iterator();
            while (iter.hasNext())
            {
                allKeysStr.append((String) iter.next());
                if (iter.hasNext())
                     allKeysStr.append("\u001e");
            }
            b.getProperty("pukeys").setValue(allKeysStr.toString());
        }

        // A fresh map on every call; it is read and cleared by
        // setTransactableUnitConditionTargets.
        transactableDefBlockList = new HashMap<String, Block>();

        // Watermark
        Block watermark = blockFactory.newBlock("WaterMark");
        b.getProperty("wm").setValue(watermark);
        // A missing property set or property throws and is logged, leaving the watermark block
        // empty.
        try
        {
            WebPropertyGroup docProperties = ins.getDocumentProperties();
            WebPropertySet waterMarkProperties = (WebPropertySet) docProperties.getItemByName("WatermarkProperties");
            String watermarkType = (String) waterMarkProperties.getItemByName("WatermarkType").getValue();
            // Only watermark type "3" fills the block, so "tp" is always 3 here; for any other
            // type the empty watermark block is still sent.
            if ("3".equals(watermarkType))
            {
                watermark.getProperty("tp").setValue(Integer.parseInt((String) waterMarkProperties.getItemByName("WatermarkType").getValue()));
                watermark.getProperty("imgSrc").setValue((String) waterMarkProperties.getItemByName("ImageSource").getValue());
                watermark.getProperty("imgScale").setValue((String) waterMarkProperties.getItemByName("ImageScale").getValue());
            }

        }
        catch (Exception e)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "createRWInstanceBlock", e.getMessage(), e);
        }

        // refresh frequency
        try
        {
            int refreshFrequency = -1;
            WebPropertyGroup docProperties = ins.getDocumentProperties();
            WebPropertySet mobilePorperties = (WebPropertySet) docProperties.getItemByName("Mobile");

            String refreshFrequencyStr = (String) mobilePorperties.getItemByName("RefreshFrequency").getValue();
            // A missing or non-numeric refresh frequency throws before "rf" is set, so the client
            // gets no value rather than -1.
            refreshFrequency = Integer.valueOf(refreshFrequencyStr);
            b.getProperty("rf").setValue(refreshFrequency);
        }
        catch (Exception e)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "createRWInstanceBlock", e.getMessage(), e);
        }

        RWDefinition rwdef = getRWBean().getRWInstance().getDefinition();
        if (hasGroupBy(rwdef.getGroupBys()))
        {
            b.setOrCreateProperty("hasGroupby", "Boolean", true);
        }

        // Resize value is passed through requestKeys
        String innerWidth = getAppContext().getRequestKeys().getValue("innerWidth");
        String innerHeight = getAppContext().getRequestKeys().getValue("innerHeight");
        String clientZoomFactor = getAppContext().getRequestKeys().getValue("clientZoomFactor");
        // Now get the clientDesiredZoomFactor
        String clientDesiredZoomFactor = getAppContext().getRequestKeys().getValue("clientDesiredZoomFactor");

        boolean needResize = false;
        // Both request values must be present; if only one is sent, the size stored on the bean is
        // used instead.
        if (innerWidth != null && innerHeight != null)
        {
            needResize = true;
        }

        RWBean rwBean = this.getRWBean();
        if (needResize)
        {
            // Float parsing accepts a fractional width such as "1024.5", which the cast truncates
            // to 1024; a non-numeric value throws out of this method.
            float width = Float.valueOf(innerWidth);
            this.availableWidthParam.setValue((int) width);

            // Truncate details height and header height
            int docHeight = getActualHeight(innerHeight, rwdef, b);
            this.availableHeightParam.setValue(docHeight);
        }
        else if (rwBean.getInnerWidth()>0 && rwBean.getInnerHeight()>0)
        {
            // Fall back to the size stored on the bean
            this.availableWidthParam.setValue(rwBean.getInnerWidth());
            this.availableHeightParam.setValue(getActualHeight(Integer.toString(rwBean.getInnerHeight()), rwdef, b));
        }

        // The stored size is cleared after it is read, so a size saved on the bean applies to one
        // render only.
        rwBean.setInnerWidth(0);
        rwBean.setInnerHeight(0);

        // Report zoom.
        if(clientZoomFactor!=null)
        {
            // Parsed as a float, so a non-numeric value throws here, while the desired zoom below
            // is passed on as the raw string.
            this.clientZoomFactorParam.setValue(Float.valueOf(clientZoomFactor));
        }

        if(clientDesiredZoomFactor!=null)
        {
            this.clientDesiredZoomFactorParam.setValue(clientDesiredZoomFactor);
        }

        if (buildDefnTree)
        {
            RWSectionDef rwsdef = ((RWSectionDef) rwdef.getContentNode());
            Block transforamlBlock = getRootDefn(rwsdef);

            // The root is set only when a root block was produced; defTree is non-null here
            // because buildDefnTree is true.
            if (transforamlBlock != null)
            {
                defTree.getProperty("root").setValue(transforamlBlock);
            }
        }
        // calculate the document height.
        calculateDocHeight(this.getRWBean());

        // add other data items
        RWLayoutContext lc = processAllLayouts(rwdef, b, defTree, bRWData);

        b.getProperty("zt").setValue(this.zoomType);

        if (buildDefnTree)
        {
            // Mark the targets of the transactable units
            setTransactableUnitConditionTargets();
        }
        if (buildDataTree)
        {
            Block g = processGroupBy(rwdef);
            lc.bRWLayout.getProperty("gbys").setValue(g);

            RWIncrementalFetchSettings ifs = getRWBean().getRWInstance().getIncrementalFetchSettings();
            if (ifs.isFetchAvailable())
            {
                Block ifb = blockFactory.newBlock("IncFetch");
                // Multiplying by 1.0 forces floating-point division so Math.ceil rounds a partial
                // last page up, for example 95 elements with a block count of 20 gives ceil(4.75)
                // = 5 pages; a zero block count gives Infinity or NaN rather than an exception.
                ifb.getProperty("np").setValue(Math.ceil(ifs.getTotalElements() * 1.0 / ifs.getBlockCount()));
                ifb.getProperty("ps").setValue(ifs.getBlockCount());
                // Current page is the block start divided by the block size and rounded up, for
                // example a block begin of 41 with a block count of 20 gives ceil(2.05) = 3.
                ifb.getProperty("cp").setValue(Math.ceil(ifs.getBlockBegin() * 1.0 / ifs.getBlockCount()));
                lc.bRWLayout.getProperty("ifs").setValue(ifb);
            }
        }

        Block theme = blockFactory.newBlock();
        b.getOrCreateProperty("thm", "Block").setValue(theme);
        theme.getOrCreateProperty("id", "String").setValue(rwdef.getTheme());

        walkLayout(lc);
        
        // "huc" is sent only when true.
        if (hasUC)
            b.getProperty("huc").setValue(hasUC);

        if (bRWData != null)
        {
            // Use JSON compliant encoding when the system preference asks for it
            StringBuilder values = new StringBuilder();

            // Defaults to generic encoding; if the preference cannot be read, the failure is
            // logged and generic encoding is used.
            boolean supportJSONCompliantResponse = false;
            try
            {
                supportJSONCompliantResponse = PreferencesMgr.getInstance().getSysDefaultPreferences()
                        .getBooleanValue("supportJSONCompliantResponse", false);
            }
            catch (Exception e)
            {
                Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.transforms.MojoRWDTransform", "createRWInstanceBlock", "can not read system preference", e);
            }

            // Builds a JSON array literal by hand: each key is JSON- or generically encoded, then
            // HTML-encoded, and comma-separated; an empty element list yields "[]".
            values.append("[");
            List<String> keys = elementList.keys();
            int size = keys.size();
            for (int index = 0; index < size; index++)
            {
                values.append("\"");
                if (supportJSONCompliantResponse)
                {
                    values.append(HTMLHelper.encode(GenericJsonGenerator.applyJsonEncoding(keys.get(index)), false));
                }
                else
                {
                    values.append(HTMLHelper.encode(GenericJsonGenerator.applyGenericEncoding(keys.get(index)), false));
                }
                values.append("\"");
                if (index != (size - 1))
                    values.append(",");
            }
            values.append("]");

            bRWData.getProperty("elems").setValue(values.toString());
        }

        // apply group by to all layouts
        try
        {
            WebProperty applyGBProperty = ins.getDocumentProperties().getItemByName("RWDocumentProperties").getItemByName("ApplyGBToAllLayouts");
            String applyGB = applyGBProperty.getValue();
            b.getProperty("agb").setValue(applyGB);
        }
        catch (Exception e)
        {
            // Property not available; do not send it to the client.
        }

        String bs = getRWBean().saveState(0);
        b.getProperty("bs").setValue(bs);

        b.getOrCreateProperty("keySeed", "Integer").setValue(getNextId());

        // allow html manipulations
        if (isFeatureAvailable("server-can-restrict-html-content")) {
            // The property may be missing, so check for null value
            WebProperty allowhtmlExecutionProperty = getRWBean().getRWProperty("GeneralReportProperties", "AllowHtmlExecution");
            
            boolean encode_html_content = isFeatureAvailable("encode-html-content");
            
            if (allowhtmlExecutionProperty != null) {
                String allowHtmlExecution = allowhtmlExecutionProperty.getValue();
                b.getOrCreateProperty("allowHtmlExecution", "Integer").setValue(allowHtmlExecution);
                
                String ownerId = (getRWBean().getObjectInfo().getOwner()).getID();
                String userId = this.getRWBean().getSessionInfo().getUserInfo().getID();
                
                // && binds tighter than ||, so this reads feature || (not "1" && viewer is not the
                // owner); the owner, or a document with AllowHtmlExecution "1", keeps whatever the
                // feature flag gave.
                encode_html_content = encode_html_content || !"1".equals(allowHtmlExecution) && !ownerId.equals(userId);
                                            
            }
            
            b.getOrCreateProperty("encodeHtmlContent", "Boolean").setValue(encode_html_content);
            
            
            // Encode HTML in metric values unless the default preference allows it
            boolean encode_metric_html = !HTMLHelper.isDefaultPreferenceValue("allowHTMLOnMetricValues", "1");
            b.getOrCreateProperty("encodeMetricContent", "Boolean").setValue(encode_metric_html);
        }

        // Dataset information
        try
        {
            // The whole dataset section shares one try block, so a failure on any dataset drops
            // "datasets" entirely, although "datasetsSettings" may already have been put.
            Block data = BlockFactory.getInstance().newBlock();

            // instance data set
            RWDataSets ids = getRWBean().getRWInstance().getDefinition().getDataSets();

            // definition
            RWUnitDef uDef = getRWBean().getRWInstance().getDefinition().getContentNode();

            // datasets settings
            String mapInfo = WFProperty.DatasetsSettings.getStringValue(uDef.getFormat(), "");
            b.put("datasetsSettings", mapInfo);

            for (int i = 0; i < ids.size(); i++)
            {
                RWDataSet ds = ids.get(i);
                WebWorkingSet set = ds.getWorkingSet();

                set.getWorkingSetObjects();
                Block ca = BlockFactory.getInstance().newBlock();

                data.put(ds.getSourceObject().getID(), ca);

                BlockList attributes = BlockFactory.getInstance().newBlockList();
                ca.put("att", attributes);

                BlockList metrics = BlockFactory.getInstance().newBlockList();
                ca.put("mx", metrics);

                ca.put("isDefault", ds.isDefault());

                ca.put("name", HTMLHelper.encode(ds.getSourceObject().getName()));
                ca.put("mngd", ds.isManaged());
                ca.put("rt", ds.getReportType());
                ca.put("dsc", ds.getSourceObject().getDescription());
                ca.put("type", ds.getSourceObject().getType());

                WebObjectInfo sourceObjectInfo = ds.getSourceObject();

                // Both the extended-type bit and the subtype must match.
                if ((sourceObjectInfo.getExtendedType() & 0x100) > 0 &&
                    sourceObjectInfo.getSubType() == 779 )
                {
                    ca.put("isEmmaDI", true);
                }

                WebExpression fe = set.getFilter().getExpression();

                ca.put("filter", new ExpressionBlockBuilder(fe, this.getAppContext(), this.getLocale(false, Locale.US)).build());

                addDataSetUnits(ds, attributes, metrics);

                // add DI columns
                List dataSetTables = ds.getTables();
                if(dataSetTables != null )
                {
                    ca.put("tables", getDatasetTablesBlock(dataSetTables));
                }

            }
            b.put("datasets", data);

        }
        catch (Exception e)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "createRWInstanceBlock", e.getMessage());
        }

        return b;
    }

    // Mark the transactable unit definitions that are targets in the source target set
    @SuppressWarnings("unchecked")
    private void setTransactableUnitConditionTargets()
    {
        // Nothing is cleared when no transactable blocks were collected; otherwise both the block
        // map and the source/target set are emptied after marking.
        if (transactableDefBlockList.size() > 0)
        {
            for (Map.Entry<String, Block> entry : transactableDefBlockList.entrySet())
            {
                String key = entry.getKey();
                Block value = entry.getValue();

                // only those target items are in the sourceTargetSet
                if (sourceTargetSet != null && sourceTargetSet.contains(key))
                {
                    value.setOrCreateProperty("txar", "Boolean", true);
                }
            }

            if (this.sourceTargetSet != null)
                this.sourceTargetSet.clear();
            this.transactableDefBlockList.clear();
        }
    }

    /**
     * Sorts each dataset unit into the attribute or metric list by its kind; units of any other
     * kind are skipped.
     */
    private void addDataSetUnits(RWDataSet ds, BlockList att, BlockList metric) throws Exception
    {
        KeyedList prs = ds.getAllUnits();

        int size = prs.size();
        for (int j = 0; j < size; j++)
        {
            RWDataSetItem item = (RWDataSetItem) prs.get(j);

            WebObjectInfo wi = item.getObject();

            WebWorkingSet set = item.getDataSet().getWorkingSet();

            KeyedList unitInfos = ds.getUnitInfos();

            Block mapAtt = BlockFactory.getInstance().newBlock("WebObjectInfo");
            mapAtt.put("did", wi.getID());
            mapAtt.put("n", item.getAlias());
            mapAtt.put("t", wi.getDisplayUnitType());
            mapAtt.put("st", wi.getSubType());
            mapAtt.put("dsc", wi.getDescription());

            // Looked up by object ID; with no unit info, neither "hide" nor "nf" is sent.
            RWUnitInfo unitInfo = (RWUnitInfo) unitInfos.get(wi.getID());
            if (unitInfo != null)
            {
                if (unitInfo.isHidden())
                    mapAtt.setOrCreateProperty("hide", "Boolean", true);

                WebFormat wf = unitInfo.getFormat();
                if (wf != null)
                    mapAtt.put("nf", createNumberFormatBlock(wf));
            }

            if (item instanceof RWWorkingSetUnit)
            {
                // Display unit type 4 goes to the metric list; every other working-set unit goes
                // to the attribute list, with form details only for WebAttribute objects.
                if (wi.getDisplayUnitType() == 4)
                {
                    mapAtt.put("um", false);
                    int dt = set.getObjectDataType(wi);
                    // The data type is sent only when positive.
                    if (dt > 0)
                        mapAtt.put("dt", dt);

                    // Set HtmlTag Allowed
                    WebMetric m = (WebMetric) wi;
                    boolean htmlTagAllowed = (m != null && m.getIsAllowedHtmlExecution());
                    // "mft" is sent only when true, so the client treats a missing key as false.
                    if (htmlTagAllowed)
                        mapAtt.put("mft", htmlTagAllowed);

                    metric.add(mapAtt);
                }
                else
                {
                    // handling for attribute
                    if( wi instanceof WebAttribute )
                    {
                        WebAttributeForms templateForms = set.getTemplateForms((WebAttribute) wi);
                        // show the selected form when a single form is selected
                        int formType = templateForms.size() == 1 ? templateForms.get(0).getBaseAttributeFormType() :
                                    3;
                        mapAtt.put("formType", formType);
                        if (set.isLockedAttribute((WebAttribute) wi))
                        {
                            mapAtt.put("lock", true);
                        }

                        mapAtt.put("fs", getAttributeFormsBlock(set.getAllForms((WebAttribute) wi), set.getForms(wi)));

                        if (set.hasDerivedElements(wi))
                        {
                            mapAtt.put("de", true);
                        }

                        mapAtt.put("art", set.getArity((WebAttribute)wi));
                    }
                    att.add(mapAtt);
                }
            }
            else if (item instanceof RWUserAttribute)
            {
                RWUserAttribute ua = (RWUserAttribute) item;

                WebAttribute a = ua.getAttribute();
                WebAttributeForms forms = a.getForms();

                int formType = 3;
                // Unlike working-set attributes, a single form must also have a positive base
                // type, or 3 is kept.
                if ( (forms.size() == 1) && (forms.get(0).getBaseAttributeFormType() > 0))
                {
                    formType = forms.get(0).getBaseAttributeFormType();
                }
                mapAtt.put("formType", formType);

                mapAtt.put("da", true);
                mapAtt.put("fs", getAttributeFormsBlock(a.getForms(), null));
                mapAtt.put("dsc", a.getDescription());
                mapAtt.put("art", ua.getArity());

                att.add(mapAtt);

            }
            else if (item instanceof RWUserMetric)
            {
                RWUserMetric rwMetirc = (RWUserMetric) item;

                WebMetric m = rwMetirc.getMetric();
                String formula = rwMetirc.getFormula();
                mapAtt.put("f", formula);

                WebFormat format = rwMetirc.getFormat();
                if (format != null)
                    mapAtt.put("nf", createNumberFormatBlock(format));

                // Set HtmlTag Allowed
                boolean htmlTagAllowed = m.getIsAllowedHtmlExecution();
                if (htmlTagAllowed)
                    mapAtt.put("mft", htmlTagAllowed);

                mapAtt.put("um", true);
                int dt = rwMetirc.getDataType();
                if (dt > 0)
                    mapAtt.put("dt", dt);

                metric.add(mapAtt);
            }
            else if (item instanceof RWUserDEObject)
            {
                // Derived element objects are added to the attribute list as built by the helper,
                // not through mapAtt.
                att.add(MojoDEHelper.generateDEBlock((RWUserDEObject)item));
            }
        }
    }

    /**
     * Create a block for the number format of the vi item
     */
    private Block createNumberFormatBlock(WebFormat fmt) throws Exception
    {
        Block nf = BlockFactory.getInstance().newBlock();

        nf.put("nct", fmt.getIntValue("FormattingNumber", "Category"));
        nf.put("ndp", fmt.getIntValue("FormattingNumber", "DecimalPlaces"));
        nf.put("nth", fmt.getBoolValue("FormattingNumber", "ThousandSeparator"));
        nf.put("ncs", fmt.getValue("FormattingNumber", "CurrencySymbol"));
        nf.put("ncp", fmt.getIntValue("FormattingNumber", "CurrencyPosition"));
        nf.put("nnn", fmt.getIntValue("FormattingNumber", "NegativeNumbers"));
        nf.put("nfs", fmt.getValue("FormattingNumber", "Format"));

        return nf;
    }

	@SuppressWarnings("unchecked")
	private BlockList getDatasetTablesBlock(List<WebTable> tables)
	{
		BlockFactory factory = BlockFactory.getInstance();
		BlockList tablesList = factory.newBlockList();
		for (WebTable table : tables)
		{
			Block tableBlock = factory.newBlock();
			BlockList attributeRefs = factory.newBlockList();
			BlockList metricRefs = factory.newBlockList();
			// The raw double cast adapts the untyped list returned by the table.
			for (WebAttribute attribute : (List<WebAttribute>) (List) table.getAllAttributes())
			{
				String id = attribute.getID();
				Block refBlock = factory.newBlock();
				refBlock.put("did", id);
				attributeRefs.add(refBlock);
			}
			for (WebMetric metric : (List<WebMetric>) (List) table.getMetrics())
			{
				String id = metric.getID();
				Block refBlock = factory.newBlock();
				refBlock.put("did", id);
				metricRefs.add(refBlock);
			}
			tableBlock.put("did", table.getID());
			tableBlock.put("n", table.getName());
			tableBlock.put("attRefs", attributeRefs);
			tableBlock.put("mxRefs", metricRefs);
			tableBlock.put("dict", table.getConnectorType());
			tablesList.add(tableBlock);
		}
		return tablesList;
	}

	protected BlockList getAttributeFormsBlock(WebAttributeForms attForms, WebAttributeForms obForms)
	{
		BlockList formsList = BlockFactory.getInstance().newBlockList();
		for (int i = 0; i < attForms.size(); i++)
		{
			Block formBlock = BlockFactory.getInstance().newBlock();
			WebAttributeForm form = (WebAttributeForm) attForms.get(i);
			// The use name is preferred, and the display name is used when it is empty.
			String formName = StringUtils.isNotEmpty(form.getUseName()) ? form.getUseName() : form.getDisplayName();

			formBlock.put("fid", form.getID()); // att form id
			formBlock.put("fnm", formName); // att form name
			formBlock.put("fgr", form.getGeoRole());
			formBlock.put("ftr", form.getTimeRole());
			formBlock.put("t", form.getType()); // att form type
			formBlock.put("idf", Boolean.valueOf(form.isIDForm()));
			formBlock.put("dtp", form.getBaseAttributeFormDataType()); // att form datatype
			// obForms may be null. "obf" is written only for forms it contains.
			if (obForms != null && obForms.contains(form))
			{
				formBlock.put("obf", Boolean.TRUE);
			}
			if (form.hasBaseAttributeForm())
			{
				formBlock.put("bfid", form.getBaseAttributeFormID());
				formBlock.put("bftp", form.getBaseAttributeFormType());
			}
			if (StringUtils.isNotEmpty(form.getBaseFormFormula()))
			{
				formBlock.put("f", form.getBaseFormFormula());
			}
			if (form.isIndexed())
			{
				formBlock.put("iidx", Boolean.TRUE);
			}
			formsList.add(formBlock);
		}
		return formsList;
	}

	// Hook for subclasses; no root definition block by default.
	protected Block getRootDefn(RWSectionDef parent) throws Exception
	{
		return null;
	}

	private boolean isBlankRW(RWBean rwBean)
	{
		// Stays empty when there is no bean or its ID can't be read. A missing config value never
		// matches.
		String linkID = "";
		String blankRWID = getAppContext().getConfigParameter("blankReportWritingId");

		if (null != rwBean)
		{
			try
			{
				linkID = rwBean.getObjectID();
			}
			catch (WebBeanException e)
			{
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "isBlankRW",
					"Cannot determine document ID for document " + rwBean.getName(), e);
			}
		}

		if ((linkID != null) && (linkID.equals(blankRWID)))
			return true;
		else
			return false;
	}

	@SuppressWarnings("unchecked")
	private Set<String> prepareUpdatedKeys(Set<String> updatedKeys) throws WebObjectsException, WebBeanException
	{
		if (updatedKeys == null || updatedKeys.isEmpty())
		{
			return null;
		}

		Iterator<String> updatedKeysIterator = null;
		Set<String> updatedKeysToReturn = null;
		String key = null;
		RWUnitDef rwUnitDef = null;
		RWFieldDef rwFieldDef = null;
		RWFieldGroupDef rwFieldGroupDef = null;
		RWDefinition rwDefinition = null;
		List<RWFieldDef> fields = null;

		updatedKeysToReturn = new HashSet<String>();

		updatedKeysIterator = updatedKeys.iterator();

		rwDefinition = getRWBean().getRWInstance().getDefinition();

		while (updatedKeysIterator.hasNext())
		{
			key = updatedKeysIterator.next();
			rwUnitDef = rwDefinition.findUnit(key);

			/* keys without a unit are skipped. */
			if (rwUnitDef != null)
			{
				/* if it's a fieldGroup, then we have to add all the children-keys into the set. */
				if (rwUnitDef.getType() == 51)
				{
					rwFieldGroupDef = (RWFieldGroupDef) rwUnitDef;
					fields = rwFieldGroupDef.getFields();

					if (fields != null)
					{
						for (int i = 0; i < fields.size(); i++)
						{
							rwFieldDef = (RWFieldDef) fields.get(i);
							updatedKeysToReturn.add(rwFieldDef.getKey());
						}
					}
				}
				else
				{
					updatedKeysToReturn.add(key);
				}
			}
		}

		return updatedKeysToReturn;
	}

	private void calculateDocHeight(RWBean rwBean)
	{
		RWLayoutContext4Height walker = null;

		try
		{
			// A layout property that is missing or not a number falls back to zoom type 1, the
			// same as a bean or objects failure.
			zoomType = Integer.parseInt(FormatPropertyConverterFactory.getLayoutProperty(rwBean, WFProperty.ZoomType));
		}
		catch (NumberFormatException e1)
		{
			zoomType = 1;
		}
		catch (WebBeanException e) {
			zoomType = 1;
		}
		catch (WebObjectsException e) {
			zoomType = 1;
		}

		// The height walk runs only for a non-zero zoom type and a positive available height.
		// docHeight keeps its previous value when the walk finds no positive minimum or throws.
		if (zoomType != 0 && ((Integer) availableHeightParam.getValue()).intValue() > 0)
		{
			walker = new RWLayoutContext4Height();

			try
			{
				walkLayout(walker);

				if (walker.getMinimumDocHeight() > 0)
					this.docHeight = walker.getMinimumDocHeight();
			}
			catch (Exception e)
			{
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "calculateDocHeight",
					"EXCEPTION", e);
			}
		}
	}

	private static void addCacheInfo(Block rootBlock, ResultSetBean rwBean)
	{
		try
		{
			Block ci = MobileTaskUtils.generateCacheInfoBlock(rwBean.getResultSetInstance(), rwBean.getSessionInfo());
			// The cache info block is attached only when one is generated. Bean failures are
			// logged and the root is left unchanged.
			if (null != ci)
			{
				rootBlock.getOrCreateProperty("ci", "Block").setValue(ci);
			}
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "addCacheInfo", "EXCEPTION", e);
		}
	}

	/**
	 * Returns {@code true} if the document's default view mode is HTML5 visual insight.
	 *
	 * @return boolean
	 */
	private boolean isHTML5VI()
	{
		boolean ret = false;

		try
		{
			// Default mode 8192 is the HTML5 visual insight mode. A bean failure reads as false.
			if (getRWBean().getObjectInfo().getViewMediaSettings().getDefaultMode() == 8192)
				ret = true;
		}
		catch (WebBeanException e)
		{
			// ignore.
		}

		return ret;
	}

	private boolean needToSave()
	{
		// Defaults to true, so a failure to read the instance still offers the save-dependent
		// options. A dirty instance or request type 10 needs saving.
		boolean bRet = true;
		try
		{
			RWInstance rwi = getRWBean().getRWInstance();

			bRet  =  rwi.isDirty() || rwi.getMessage().getRequestType() == 10;
		}
		catch (WebObjectsException ex)
		{
			// do nothing
		}
		catch (WebBeanException ex)
		{
			// do nothing
		}

		return bRet;
	}

	private boolean isNew() {
		// Defaults to false on failure. Request type 10 or a template-based document counts as
		// new.
		boolean bRet = false;
		try
		{
			RWInstance rwi = getRWBean().getRWInstance();

			bRet  =  rwi.getMessage().getRequestType() == 10 || isFromRWTemplate(getRWBean());
		}
		catch (WebObjectsException ex) {
			// do nothing
		}
		catch (WebBeanException ex)
		{
			// do nothing
		}

		return bRet;
	}

	private boolean isFromRWTemplate(RWBean rwBean) throws WebObjectsException, WebBeanException{
    	boolean rwTemplate = false;
    	WebFolder folder = rwBean.getParentFolderBean("bean_name").getFolderObject();
    	// Treated as a template if the bean says so or its parent folder is one of three named
    	// folders.
    	if(rwBean.getIsFromTemplate() || folder.isNamedFolder(60) || folder.isNamedFolder(90) || folder.isNamedFolder(93))
    		rwTemplate = true;
	    return rwTemplate;
	}

	private Block getExportOptions() throws Exception
	{
		Block exportOptionBlock = blockFactory.newBlock("RWExportOptions");

		boolean isExportToExcelEnabled = isFeatureAvailable("show-rw-export-options");

		exportOptionBlock.getProperty("s").setValue(isExportToExcelEnabled);

		exportOptionBlock.getProperty("n").setValue(
			isFeatureAvailable("export-new-window"));

		Block descriptorsBlock =  blockFactory.newBlock();
		exportOptionBlock.getProperty("ds").setValue(descriptorsBlock);

		setDescriptorOnBlock(descriptorsBlock, 1442);
		setDescriptorOnBlock(descriptorsBlock, 2140);

		if(isExportToExcelEnabled)
		{
			// The settings of export type 1 are cast to Excel settings to read the range.
			RWExportSettings exportSettings = getRWBean().getRWInstance().getExportSettings(1);

			exportOptionBlock.getProperty("m").setValue(exportSettings.getMode());

			exportOptionBlock.getProperty("r").setValue(
				((RWExcelExportSettings)exportSettings).getRange());


			setDescriptorOnBlock(descriptorsBlock, 246, ": ");
			setDescriptorOnBlock(descriptorsBlock, 5137);
			setDescriptorOnBlock(descriptorsBlock, 5138);
			setDescriptorOnBlock(descriptorsBlock, 5165);
			setDescriptorOnBlock(descriptorsBlock, 1442);
			setDescriptorOnBlock(descriptorsBlock, 2140);
		}

		setDescriptorOnBlock(descriptorsBlock, 971);
		setDescriptorOnBlock(descriptorsBlock, 7482);
		if (isFeatureAvailable("web-export-to-flash") && isFeatureAvailable("enable-flash"))
		{
			setDescriptorOnBlock(descriptorsBlock, 5873, ".");
		}
		// Delivery and Office descriptors are offered only for documents that need saving.
		if(needToSave())
		{
			if (isFeatureAvailable("use-immediate-delivery"))
				setDescriptorOnBlock(descriptorsBlock, 2513);
			if (isFeatureAvailable("useOffice"))
			{
				setDescriptorOnBlock(descriptorsBlock, 3809);
			}
		}
		return exportOptionBlock;
	}

	private void setDescriptorOnBlock(Block descriptorsBlock, int key, String postfix)
	{
		// A null postfix leaves the descriptor as is. The property name is the key in decimal,
		// e.g. 246 becomes "246".
		String desc = postfix == null ? getDescriptor(key) : getDescriptor(key) + postfix;
		descriptorsBlock.setOrCreateProperty(
				Integer.toString(key), "String", desc);
	}

	private void setDescriptorOnBlock(Block descriptorsBlock, int key)
	{
		setDescriptorOnBlock(descriptorsBlock, key, null);
	}

	private void walkLayout(RWLayoutContext walker) throws Exception
	{
		RWIterateSettings settings =  getRWBean().getSessionInfo()
		.getFactory().getRWSource().createIterateSettings();
		// Design mode only when building the definition tree without the data tree.
		boolean designMode = this.buildDefnTree && !this.buildDataTree;

		settings.setDesignMode(designMode);
		settings.setLayoutKey(walker.iterationLayoutKey);

		if (designMode)
		{
			// Design mode visits header, footer and detail sections and keeps empty ones. Other
			// modes suppress empty sections.
			settings.setVisitVisibleOnly(RWIterateSettings.VISIBLE_ONLY_HEADER_FOOTER_DETAIL);
			settings.setSuppressEmptySections(false);
		}
		else
		{
			// SDP
			if(getRWBean().getBeanContext().getRequestKeys().getValue("sdpKeys") != null)
				settings.setVisitVisibleOnly(RWIterateSettings.VISIBLE_ONLY_NONE);
			else
				settings.setVisitVisibleOnly(RWIterateSettings.VISIBLE_ONLY_ALL);

			settings.setSuppressEmptySections(true);
		}

		getRWBean().iterate(walker, settings, null);

		// The walker collects exceptions during iteration, and only the first one is rethrown.
		if (walker.hasExceptions())
		{
			throw walker.firstException();
		}
	}

	private Block processGroupBy(RWDefinition rwDefinition) throws Exception
	{
		Block groupBysBlock = null;
		BlockList groupBysList = null;
		boolean showGroupBy = false;
		RWGroupBys groupBys = rwDefinition.getGroupBys();
		int size = groupBys.size();
		for (int i = 0; i < size; i++)
		{
			RWGroupBy groupBy = groupBys.get(i);
			// only group-bys with a level from 1 to 99 are added
			if (1 <= groupBy.getLevel() && groupBy.getLevel() <= 99)
			{
				Block groupByBlock = createRWGroupByBlock(groupBy);
				if (groupBysBlock == null)
				{
					groupBysBlock = blockFactory.newBlock("RWGroupBys");
					groupBysList = getList(groupBysBlock, "groupbys");
				}
				groupBysList.add(groupByBlock);
			}
		}
		if (groupBysBlock != null)
		{
			BrowserSettings browserSettings = getAppContext().getBrowserSettings();
			if (browserSettings != null && groupBys.size() > 0)
			{
				// The group-by bar is shown only when the browser setting "pbs" is "1".
				showGroupBy = "1".equals(browserSettings.getValue("pbs"));
			}
			groupBysBlock.getProperty("showGroupby").setValue(showGroupBy);
		}
		return groupBysBlock;
	}

	private Block createRWGroupByBlock(RWGroupBy groupBy) throws Exception
	{
		Block groupByBlock = blockFactory.newBlock("RWGroupBy");
		groupByBlock.getProperty("k").setValue(groupBy.getKey());
		groupByBlock.getProperty("lvl").setValue(groupBy.getLevel());
		Block unitBlock = createRWGroupByUnitBlock(groupBy.getUnit());
		groupByBlock.getProperty("unit").setValue(unitBlock);
		return groupByBlock;
	}

	private Block createRWGroupByUnitBlock(RWGroupByUnit unit) throws Exception
	{
		Block unitBlock = blockFactory.newBlock("RWGroupByUnit");
		unitBlock.getProperty("t").setValue(unit.getType());
		Object targetBlock = createGroupByOIBlock(unit.getTarget());
		unitBlock.getProperty("target").setValue(targetBlock);
		unitBlock.getProperty("style").setValue(unit.getPageByStyle());
		BlockList elementsList = getList(unitBlock, "elms");
		int currentIndex = addElementBlocks(unit.getElements(), elementsList, false);
		// "idx" is written only when some element is current.
		if (currentIndex > -1)
		{
			unitBlock.getProperty("idx").setValue(currentIndex);
		}
		return unitBlock;
	}

	private Object createWebObjectInfoBlock(WebObjectInfo objectInfo) throws Exception
	{
		Block objectBlock = blockFactory.newBlock("WebObjectInfo");
		objectBlock.getProperty("did").setValue(objectInfo.getID());
		objectBlock.getProperty("t").setValue(objectInfo.getType());
		objectBlock.getProperty("st").setValue(objectInfo.getSubType());
		objectBlock.getProperty("n").setValue(objectInfo.getName());
		return objectBlock;
	}

	private Object createGroupByOIBlock(WebObjectInfo objectInfo) throws Exception
	{
		Block objectBlock = (Block) createWebObjectInfoBlock(objectInfo);
		if (buildDefnTree)
		{
			// Attribute forms (type 21) show their use name. Other objects show their alias in the
			// default dataset.
			if (objectInfo.getType() == 21)
			{
				if (objectInfo instanceof WebAttributeForm)
				{
					WebAttributeForm form = (WebAttributeForm) objectInfo;
					objectBlock.getProperty("n").setValue(form.getUseName());
				}
			}
			else
			{
				// use the object's alias in the default dataset when there is one
				WebWorkingSet workingSet = getWorkingSet();
				if (workingSet != null)
				{
					try
					{
						objectBlock.getProperty("n").setValue(workingSet.getAlias(objectInfo));
					}
					catch (IllegalArgumentException e)
					{
						Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform",
							"createGroupByOIBlock",
							"Didn't find object '" + objectInfo.getName()
							+ "' within the dataset. It might have been removed. Will use object's name.", e);
					}
				}
			}
		}
		return objectBlock;
	}

	protected WebWorkingSet getWorkingSet()
	{
		WebWorkingSet workingSet = null;
		try
		{
			// Returns null when there is no default dataset or the definition can't be read.
			RWDataSet dataSet = getRWBean().getRWInstance().getDefinition().getDataSets().getDefault();
			if (dataSet != null)
			{
				workingSet = dataSet.getWorkingSet();
			}
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "getWorkingSet",
				"Cannot retrieve RWInstance to read the unit alias.", e);
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "getWorkingSet",
				"Cannot retrieve datasets from rwd-definition to read the unit alias.", e);
		}
		return workingSet;
	}

	// Adds a block per element and returns the index of the current element, or -1.
	private int addElementBlocks(RWGroupByElements elements, BlockList elementsList, boolean sanitize) throws Exception
	{
		int currentIndex = -1;
		int size = elements.size();
		for (int i = 0; i < size; i++)
		{
			RWGroupByElement element = elements.get(i);
			Block elementBlock = createElementBlock(element, sanitize);
			// If several elements are current, the last one's index is returned.
			if (element.isCurrent())
			{
				currentIndex = i;
			}
			elementsList.add(elementBlock);
		}
		return currentIndex;
	}

	/**
	 * Maps an element ID to a dense index. The first call seeds index 0, so the first new ID gets
	 * 1, the next new ID gets 2, and a repeated ID gets its earlier index back.
	 */
	private int addElementList(String elementId)
	{
		// the first entry depends on the presentation of the element
		if (elementList.isEmpty())
		{
			// The seed entry at index 0 depends on the presentation of the first element seen:
			// "OA" for presentations 1 and 5, "u;" otherwise.
			switch (WebElementHelper.determinePresentation(elementId))
			{
			case 1:
			case 5:
				elementList.put("OA", 0);
				break;
			default:
				elementList.put("u;", 0);
				break;
			}
		}
		// Type 14 elements always map to 0 and are never stored, so they don't use up an index.
		if (WebElementHelper.getElementType(elementId) == 14)
		{
			return 0;
		}
		Integer index = (Integer) elementList.get(elementId);
		if (index == null)
		{
			// The size is read before the add, so the new index is one past the last, e.g. size 3
			// gives index 3.
			index = elementList.size();
			elementList.add(elementId, index);
		}
		return index;
	}

	private Block createElementBlock(RWGroupByElement element, boolean sanitize) throws Exception
	{
		Block elementBlock = blockFactory.newBlock("Element");
		int type = element.getType();
		String id = element.getID();
		// Type 15 IDs are reduced to their node key.
		if (type == 15)
		{
			id = WebElementHelper.getNodeKey(id);
		}
		elementBlock.getProperty("v").setValue(id);
		String displayName = element.getDisplayName();
		if (sanitize)
		{
			// Sanitizing happens before the empty check, so a name that sanitizes to empty also
			// gets the default label.
			displayName = HtmlSanitizer.sanitize(displayName);
		}
		// An unnamed "u;" element gets a localized label.
		if ("u;".equals(id) && StringUtils.isEmpty(displayName))
		{
			displayName = getAppContext().getMessages().getString("mstrWeb.4928");
		}
		elementBlock.getProperty("n").setValue(displayName);
		elementBlock.getProperty("t").setValue(type);
		return elementBlock;
	}

	private RWLayoutContext processAllLayouts(RWDefinition rwDefinition, Block rootBlock, Block defnBlock, Block dataBlock)
		throws Exception
	{
		RWLayoutContext currentContext = null;
		BlockList defnLayouts = null;
		BlockList dataLayouts = null;
		if (buildDefnTree)
		{
			defnLayouts = getList(defnBlock, "layouts");
		}
		if (buildDataTree)
		{
			dataLayouts = getList(dataBlock, "layouts");
		}
		WebPropertyGroupFormatAdapter adapter = new WebPropertyGroupFormatAdapter(getRWBean().getRWInstance()
			.getDocumentProperties());
		boolean showTabsForSingleLayout = WFProperty.ShowTabsForSingleLayout.getBoolValue(adapter, false);
		rootBlock.getProperty("tss").setValue(WFProperty.layoutBarStyle.getIntValue(adapter, 0));
		rootBlock.getProperty("tsp").setValue(WFProperty.layoutBarPosition.getIntValue(adapter, 1));
		boolean documentWidthModeAuto = isDocumentWidthModeAuto();
		if (WFProperty.ExecutionFullScreenMode.getBoolValue(adapter, false))
		{
			rootBlock.getProperty("fs").setValue(true);
		}
		int layoutCount = rwDefinition.getLayoutCount();
		// With no layouts defined, a single default layout is built. Its key comes from the bean
		// or falls back to "L1", and it supports orientations 3. A null iteration key makes the
		// height walk run without a layout key.
		if (layoutCount == 0)
		{
			// no layouts defined: build a single default layout
			String currentLayoutKey = getRWBean().getCurrentLayoutKey();
			if (currentLayoutKey == null)
			{
				currentLayoutKey = "L1";
			}
			currentContext = createLayoutBlocks(null, defnLayouts, dataLayouts, currentLayoutKey,
				showTabsForSingleLayout ? getDescriptor(3437) + " 1" : null, 3, documentWidthModeAuto);
			rootBlock.getProperty("currlaykey").setValue(currentLayoutKey);
			currentContext.iterationLayoutKey = null;
		}
		else
		{
			for (int i = 0; i < layoutCount; i++)
			{
				RWLayoutSectionDef layout = rwDefinition.getLayout(i);
				String key = layout.getKey();
				WebFormat format = layout.getFormat();
				String title = WFProperty.Title.getStringValue(format, "");
				// A blank or whitespace title becomes the descriptor plus a 1-based position, e.g.
				// the third layout gets "<descriptor> 3".
				String tabName = title.trim().length() == 0 ? getDescriptor(3437) + " " + (i + 1) : title;
				if (getHideLayoutTabStrip(layoutCount, showTabsForSingleLayout))
				{
					tabName = null;
				}
				RWLayoutContext layoutContext = createLayoutBlocks(layout, defnLayouts, dataLayouts, key, tabName,
					WFProperty.SupportedOrientations.getIntValue(layout.getFormat(), 3), documentWidthModeAuto);
				// Stays null if no layout is current. If several report current, the last one
				// wins.
				if (layout.isCurrent())
				{
					currentContext = layoutContext;
					rootBlock.getProperty("currlaykey").setValue(key);
					currentContext.iterationLayoutKey = key;
				}
			}
		}
		return currentContext;
	}

	protected boolean getHideLayoutTabStrip(int layoutCount, boolean showTabsForSingleLayout)
	{
		// The tab strip is hidden only for exactly one layout when tabs for a single layout are
		// turned off.
		if (layoutCount == 1 && !showTabsForSingleLayout)
		{
			return true;
		}
		return false;
	}

	private boolean isDocumentWidthModeAuto()
	{
		// The "documentWidthMode" preference "1" forces fixed width whatever the document property
		// says. A failure to read the property also gives fixed width.
		if ("1".equals(getPreferenceValue("documentWidthMode")))
		{
			return false;
		}
		try
		{
			WebPropertyGroupFormatAdapter adapter = new WebPropertyGroupFormatAdapter(getRWBean().getRWInstance()
				.getDocumentProperties());
			return WFProperty.CalculateDocWidth.getBoolValue(adapter, false);
		}
		catch (WebObjectsException e)
		{
			return false;
		}
		catch (WebBeanException e)
		{
			return false;
		}
	}

	private RWLayoutContext createLayoutBlocks(RWLayoutSectionDef layout, BlockList defnLayouts, BlockList dataLayouts,
		String key, String tabName, int orientations, boolean documentWidthModeAuto) throws Exception
	{
		Block defnBlock = null;
		Block dataBlock = null;
		Map<String, FormatPropertyConverterFactory.SubsectionBoundingBox> sbbMap = null;
		// A null layout is the default layout built when none is defined, and it counts as
		// current.
		boolean isCurrent = layout != null ? layout.isCurrent() : true;
		if (buildDataTree)
		{
			dataBlock = blockFactory.newBlock("RWLayout");
			dataBlock.getProperty("k").setValue(key);
			// Only the current layout is marked loaded in the data tree.
			dataBlock.getProperty("loaded").setValue(isCurrent);
			dataLayouts.add(dataBlock);
		}
		if (buildDefnTree)
		{
			defnBlock = blockFactory.newBlock("RWLayoutDef");
			defnLayouts.add(defnBlock);
			setLayoutDefProperties(layout, defnBlock, key, tabName, orientations, documentWidthModeAuto, isCurrent);
			RWLayoutContextDefn defnContext = createLayoutContextDefn(defnBlock, dataBlock, documentWidthModeAuto);
			try
			{
				RWDefinition rwDefinition = getRWBean().getRWInstance().getDefinition();
				RWIterateSettings defnIterateSettings = getDefnIterateSettings();
				// The layout key is applied to the definition walk only for multi-layout
				// definitions.
				if (rwDefinition != null && rwDefinition.isMultiLayout())
				{
					defnIterateSettings.setLayoutKey(key);
				}
				getRWBean().iterate(defnContext, defnIterateSettings, null);
			}
			catch (WebBeanException e)
			{
				// ignore.
			}
			// Read even if the iteration failed with a WebBeanException, so the map may be
			// partial.
			sbbMap = defnContext.getSubsectionBoundingBoxMap();
		}
		else if (layout != null && (zoomType == 1 || zoomType == 2))
		{
			getLayoutProperties(layout, layout.getFormat());
		}
		return createLayoutContext(defnBlock, dataBlock, sbbMap);
	}

	protected RWIterateSettings getDefnIterateSettings() {
		RWIterateSettings rwis = getRWBean().getSessionInfo().getFactory().getRWSource().createIterateSettings();
		rwis.setDesignMode(true);
		// Iterates in design mode over all units regardless of visibility and keeps empty
		// sections, so the definition is complete.
		rwis.setVisitVisibleOnly(RWIterateSettings.VISIBLE_ONLY_NONE);
		rwis.setSuppressEmptySections(false);
		return rwis;
	}

	/**
	 * Returns the key seed of the document definition, or 120 if it cannot be retrieved.
	 * 
	 * @return the key seed
	 */
	protected int getNextId() {
		// 120 is the fallback returned when reading the key seed throws; the failure is logged
		// with that value.
		int result = 120;

		try {
			result = this.getRWBean().getRWInstance().getDefinition().getKeySeed();
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "getNextId",
					"Error when retrieving keySeed, using own random number: '" + result + "'. " + e.getLocalizedMessage());
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "getNextId",
					"Error when retrieving keySeed, using own random number: '" + result + "'. " + e.getLocalizedMessage());
		}
		return result;
	}

	protected RWLayoutContextDefn createLayoutContextDefn(Block blkRoot, Block node, boolean includeAllPageInfo) {
		return new RWLayoutContextDefn(blkRoot, node, includeAllPageInfo);
	}

	protected RWLayoutContext createLayoutContext(Block blkRoot, Block node,
			Map<String, FormatPropertyConverterFactory.SubsectionBoundingBox> boundingBoxes) {
		return new RWLayoutContext(blkRoot, node, boundingBoxes);
	}

	/** set all layout properties needed for display. */
	protected void setLayoutDefProperties(RWLayoutSectionDef lDef, Block node, String sKey, String title, int windowWidth, boolean autoWidth,
			boolean isCurrentLayout) throws WebObjectsException, WebBeanException {
		
		RWInstance rwInstance = this.getRWBean().getRWInstance();
		
		WebFormat layoutfmt = null;

		if (lDef != null) {
			layoutfmt = lDef.getFormat();
		} else {
			layoutfmt = new WebPropertyGroupFormatAdapter(rwInstance.getDocumentProperties());
		}

		node.getProperty("k").setValue(sKey);
		node.getProperty("title").setValue(HTMLHelper.encode(title));

		node.getProperty("loaded").setValue(isCurrentLayout);

		if (autoWidth) {
			// aw is written only when auto width is on.
			node.getProperty("aw").setValue(autoWidth);
		}

		node.getProperty("or").setValue(windowWidth);

		boolean dpb = true;

		if (lDef != null) {
			dpb = layoutfmt.getBoolValue("FormattingLayout", "DisplayPageByBar");
		}

		// dpb is written only when true. Without a layout definition it is always true.
		if (dpb != true) {
		} else {
			node.getProperty("dpb").setValue(true);
		}
		// This runs before zf and dzf are written below, because it refreshes zoomFactor and
		// desiredZoomFactor when lDef is the current layout.
		final Block blkLayout = this.getLayoutProperties(lDef, layoutfmt);

		if (isCurrentLayout) {
			// zoomFactor is a percentage, sent as a ratio: 125 becomes 1.25.
			node.getProperty("zf").setValue(this.zoomFactor / 100.0);
			node.setOrCreateProperty("dzf", "Double", this.desiredZoomFactor);
		}

		if (blkLayout != null) {
			node.getProperty("fmts").setValue(blkLayout);
		}

		currentLayoutVisualization = (String) WFProperty.APhoneVisualization.getObjectValue(layoutfmt, "");
		
		boolean isInfoWindow = false;
		try {
			// A layout format without this property throws IllegalArgumentException, which is read
			// as false.
			isInfoWindow = layoutfmt.getBoolValue("FormattingLayout", "UseAsInfoWindow", false);
		} catch (IllegalArgumentException e) {
			//notExist
		}
		node.setOrCreateProperty("iw", "Boolean", Boolean.valueOf(isInfoWindow));

		// If Android visualizations are honored and the layout has one, send its name, default grid key and properties
		if (isTrue(this.honorAndroidVisParam) && isAndroidVisualizationStyle(currentLayoutVisualization)) {
			node.setOrCreateProperty("visName", "String", currentLayoutVisualization);
			String defaultGridKey = new String();
			String[] keys = AndroidUtils.getGridKeys(rwInstance);
			// Without grid keys the default grid key stays empty.
			if (keys != null) {
				defaultGridKey = keys[0];
			}
			node.setOrCreateProperty("visGK", "String", defaultGridKey);

			final ViewBean bn = (ViewBean) this.getRWBean().getDefinitionWebBean(defaultGridKey);
			String visPropsBlock = null;
			visPropsBlock = (String) WFProperty.VisProps.getObjectValue(layoutfmt, "");
			node.setOrCreateProperty("vp", "Block",
					VisualizationsHelper.createVisPropsBlock(VisualizationsHelper.generateVisPropsList(visPropsBlock), bn));
		}
	}

	private Block getLayoutProperties(RWLayoutSectionDef lDef, WebFormat fmt) throws WebBeanException, WebObjectsException {
		Block blkLayout = null;
		final FormatPropertyConverterFactory instance = FormatPropertyConverterFactory.getInstance();
		final FormatPropertyConverterFactory.FormatPropertyConverter fpc = instance.getLayoutFormatter();
		if (fpc != null) {
			final FormatPropertyConverterFactory.ConverterContext ctx = new FormatPropertyConverterFactory.ConverterContext(null,
					this.getRWBean(), this.getAppContext());

			ctx.setDocHeight(this.docHeight); // Could be "0".

			ctx.setZoomType(this.zoomType);

			int orientation = ((Integer) this.executionOrientationParam.getValue()).intValue();
			boolean reorientToFormat = false;
			if (lDef != null) {
				int fmtOrient = WFProperty.SupportedOrientations.getIntValue(lDef.getFormat(), 3);
				// The requested orientation must be wholly contained in the layout's orientation
				// mask. The mask defaults to 3 when the property is absent. For example, mask 1
				// with a request of 2 gives 1 & 2 = 0, which is not 2, so the layout is
				// reoriented.
				if ((fmtOrient & orientation) != orientation) {
					// The orientation that the client has requested is not
					// supported by the layout definition.
					reorientToFormat = true;
				}
			}

			boolean isPhone = this.getAppContext().getFeatures().isFeatureAvailable("mobile-server");
			// On a phone with an unsupported orientation, width and height are swapped
			Integer availWidth = isPhone && reorientToFormat ? (Integer) this.availableHeightParam.getValue()
					: (Integer) this.availableWidthParam.getValue();
			if (availWidth > 0) {
				ctx.setDesiredScreenWidth(availWidth);
			}

			Integer availHeight = isPhone && reorientToFormat ? (Integer) this.availableWidthParam.getValue()
					: (Integer) this.availableHeightParam.getValue();
			if (availHeight > 0) {
				ctx.setDesiredScreenHeight(availHeight);
			}

			// The parameter value must be a Float. Zero or less keeps the context default.
			float clFactor = ((Float) this.clientZoomFactorParam.getValue()).floatValue();
			if (clFactor > 0)
				ctx.setClientZoomFactor(clFactor);

			String clDesiredFactor = (String) this.clientDesiredZoomFactorParam.getValue();
			// The string must parse as a number. A non-numeric value throws NumberFormatException
			// and null throws NullPointerException. Zero or less keeps the context default.
			if (Double.parseDouble(clDesiredFactor) > 0)
				ctx.setClientDesiredZoomFactor(Double.parseDouble(clDesiredFactor));

			ctx.setWebFormat(fmt);
			fpc.convert(ctx, false);
			blkLayout = ctx.getCSSPropertiesBlock(false);

			// Only the current layout updates the shared zoom fields, so converting other layouts
			// leaves them unchanged.
			if (lDef != null && lDef.isCurrent()) {
				this.zoomFactor = ctx.getZoomFactor();
				this.desiredZoomFactor = ctx.getDesiredZoomFactor();
			}
		}
		return blkLayout;
	}

	boolean isAndroidVisualizationStyle(String visName) {
		// Let's check whether this is a valid Android Visualization.
		if (this.getAppContext() != null
				&& this.getAppContext().getPageManager() != null && StringUtils.isNotEmpty(visName)) {
			// Only visualizations registered for view mode 72 count. An empty name, a missing list
			// or an unknown name gives false.
			VisualizationList vList = this.getAppContext().getPageManager().getVisualizations().getVisualizationListForViewMode(72);
			if (vList == null) {
				return false;
			} else {
				if (vList.get(visName) != null) {
					return true;
				}
			}
		}
		return false;
	}

	protected FormatPropertyConverterFactory.ConverterContext createConverterContext(RWUnit rwu, WebFormat formatSource) {
		final FormatPropertyConverterFactory.ConverterContext context = new FormatPropertyConverterFactory.ConverterContext(rwu,
				this.getRWBean(), this.getAppContext());
		context.setWebFormat(formatSource);
		return context;
	}

	private void addTransactionInfoToDefinition(RWUnitDef def, Block txTreeBlock) throws Exception {

		// Without the transaction feature, txTreeBlock and the key map are left untouched.
		if (!getRWBean().isFeatureAvailable("execute-transactions"))
			return;

		boolean isTransactionDefinition = false;
		Block dicBlockTree = null;
		String nodeKey = null;
		Wrapper<Block> dicBlock = new Wrapper<Block>();
		boolean showChangeIndication = false;
		switch (def.getType()) {
			case 52: // grid/graph
			{
				RWGridGraphDef railroad = (RWGridGraphDef) def;
				if (railroad.getTransactionElement() == null)
					break; // Document does not contains any transactions

				SimpleList units = railroad.getViewInstance().getTemplate().getUnits();
				// One metrics tree is shared by all metric units, so every editable metric lands
				// under a single "mtx" node of the same DIC block.
				final Wrapper<Block> metricsList = new Wrapper<Block>();
				for (int i = 0; i < units.size(); i++) {
					WebTemplateUnit unit = (WebTemplateUnit) units.item(i);
					switch (unit.getUnitType()) {
						case 1: // attribute
							WebTemplateAttribute wa = (WebTemplateAttribute) unit.getTarget();
							// The tree is created per attribute unit, but createBlockTree reuses
							// an existing "att" / attribute-ID path if an earlier unit built it.
							Wrapper<Block> formBlockTree = new Wrapper<Block>();
							if (wa != null) {
								WebAttributeForms was = wa.getForms();
								for (int j = 0; j < was.size(); j++) {
									WebAttributeForm waf = was.get(j);
									WebTransactableUnit ttlu = wa.findTransactableUnit(waf.getID());
									isTransactionDefinition |= addDICIfEditable(ttlu, new String[] { "att", wa.getAttributeInfo().getID() },
											dicBlock, formBlockTree, waf.getID());
								}
							}
							break;
						case 3: // metrics
							WebTemplateMetrics ttlus = (WebTemplateMetrics) unit.getTarget();
							for (int k = 0; k < ttlus.size(); k++) {
								WebTemplateMetric wtm = ttlus.get(k);
								WebTransactableUnit ttlu = wtm.getTransactableUnit();
								isTransactionDefinition |= addDICIfEditable(ttlu, new String[] { "mtx" }, dicBlock, metricsList, wtm.getMetric()
										.getID());
							}
							break;
						default:
					}
				}

				// TXI property is set if there are editable attribute forms/metrics
				// or the transaction change type is 2
				int changeType = getTransactionChangeType(railroad);
				// Change type 2 marks the grid as transactional even when no attribute form or
				// metric is editable.
				isTransactionDefinition = isTransactionDefinition || changeType == 2;
				if (isTransactionDefinition) {
					showChangeIndication = getSCI(def.getFormat());
					// Each call stores a new empty txi block on txTreeBlock. The null check below
					// keeps it to one per definition.
					dicBlockTree = getTXIBlock(txTreeBlock);
					// Add the transaction's AutoRefreshAfterDataChange value to
					// the TXI block
					WebPropertySet templateProps = railroad.getViewInstance().getTemplatePropertySet("GeneralTemplateProperties");
					if (templateProps.hasItemByName("AutoRefreshAfterDataChange")) {
						dicBlockTree.setOrCreateProperty("txar", "Boolean",
								!"0".equals(templateProps.getItemByName("AutoRefreshAfterDataChange").getValue()));
					}
					// tca is written only for a nonzero change type.
					if (changeType != 0) {
						dicBlockTree.setOrCreateProperty("tca", "Integer", changeType);
					}

					nodeKey = def.getKey();
				}
			}
				break;

			case 106: // text field
			{
				RWTextDef rwtd = (RWTextDef) def;
				WebTransactableUnit ttlu = rwtd.getTransactableUnit();
				// Check if paragraph belongs to an tabular PS unit
				boolean parentIsTablePS = false;
				// A text field inside a panel stack shown as a table control is never treated as
				// editable.
				if (((RWUnitDef)def).getParent() != null && ((RWUnitDef)def).getParent().getParent() != null) {
					parentIsTablePS = isPSAsTableControl(((RWUnitDef)def).getParent().getParent());
				}
				if (!parentIsTablePS && MojoXtabTransformImpl.isEditable(ttlu)) {
					isTransactionDefinition = true;
				}

				if (isTransactionDefinition) {
					dicBlock.set(getDICBlock(ttlu, zoomFactor, dpiConversion, this.getLocale()));
					showChangeIndication = getSCI(((RWUnitDef)def).getParent().getFieldGroup().getFormat());
					// The key joins the field group key and the text definition key with U+001F.
					nodeKey = ((RWUnitDef)def).getParent().getFieldGroup().getKey() + "\u001f" + def.getKey();
				}
				break;
			}
			default:
		}

		if (isTransactionDefinition) {
			if (dicBlockTree == null) {

				dicBlockTree = getTXIBlock(txTreeBlock);
			}

			// set the DIC property on TXI.
			if (dicBlock.get() != null) {
				String treeType = def.getTreeType();
				BlockProperty ckeyProp = dicBlock.get().getProperty("ckey");
				if (ckeyProp != null) {
					// The control key is prefixed with the tree type and two U+001E separators.
					String ckey = treeType + "\u001e\u001e" + ckeyProp.getValue();
					dicBlock.get().getOrCreateProperty("ck", "String").setValue(ckey);
				}
				dicBlockTree.setOrCreateProperty("dic", "Block", dicBlock.get());
			}

			if (showChangeIndication) {
				dicBlockTree.setOrCreateProperty("sci", "Boolean", showChangeIndication);
			}

			// Add to the map of definition keys to blocks
			if (nodeKey != null) {
				// A later definition with the same key replaces the earlier entry.
				transactableDefBlockList.put(nodeKey, dicBlockTree);
			}
		}

	}

	private static Block getTXIBlock(Block txTreeBlock) {
		Block result = BlockFactory.getInstance().newBlock();
		txTreeBlock.setOrCreateProperty("txi", "Block", result);
		return result;
	}

	private boolean addDICIfEditable(WebTransactableUnit ttlu, String[] metaData, Wrapper<Block> dicBlock,
			Wrapper<Block> formBlockTree, String formID) throws Exception {
		boolean isTransactionDefinition = MojoXtabTransformImpl.isEditable(ttlu);

		if (isTransactionDefinition) {
			// The DIC block is created once, by the first editable unit, and shared by all later
			// ones.
			if (dicBlock.get() == null) {
				// Build blocks once on demand
				dicBlock.set(BlockFactory.getInstance().newBlock());
			}

			if (formBlockTree.get() == null) {
				formBlockTree.set(createBlockTree(metaData, dicBlock.get()));
			}

			// The leaf gets one property per form or metric ID. Its value can be null when the
			// input control properties yield no block.
			formBlockTree.get().setOrCreateProperty(formID, "Block", getDICBlock(ttlu, this.zoomFactor, this.dpiConversion, this.getLocale()));
		}
		return isTransactionDefinition;
	}

	/**
	 * Walks the path in metaData from mainBlock, reusing existing child blocks and creating
	 * missing ones, and returns the last one. For example {"att", id} yields mainBlock.att.id. An
	 * empty array returns mainBlock itself.
	 */
	private static Block createBlockTree(String[] metaData, Block mainBlock) {
		Block treeRoot = mainBlock;

		for (String name : metaData) {
			BlockProperty bp = treeRoot.getOrCreateProperty(name, "Block");
			if (bp.getValue() == null) {
				Block childBlock = BlockFactory.getInstance().newBlock();
				bp.setValue(childBlock);
				treeRoot = childBlock;
			} else {
				treeRoot = (Block) bp.getValue();
			}
		}
		return treeRoot;
	}

	private static boolean getSCI(WebFormat format) throws WebObjectsException {
		boolean showChangeIndication = false;
		if (format.hasProperty("FormattingTransactions", "ShowChangeIndication")) {
			// Change indication is on only when the value is exactly "-1". An absent property
			// means off.
			showChangeIndication = "-1".equals(format.getValue("FormattingTransactions", "ShowChangeIndication"));
		}
		return showChangeIndication;
	}

	private int getTransactionChangeType(RWGridGraphDef def) throws WebBeanException, WebObjectsException {
		int transactionChangeType = 0;
		if (def == null) {
			return transactionChangeType;
		}

		transactionChangeType = def.getTransactionChangeType();
		// On a crosstab, change type 2 is reported as 1.
		if (transactionChangeType == 2
				&& MojoXtabTransformImpl.isCrosstab(def.getViewInstance().getTemplate())) {
			transactionChangeType = 1;
		}

		return transactionChangeType;
	}

	private static Block getDICBlock(WebTransactableUnit ttlu, int zoomFactor, int dpiConversion, Locale locale) throws Exception {
		Block dic = GetRWTransactionsHelper.processInputControlProperties(ttlu.getInputControlProperties());
		if (dic == null)
			return null;

		// Set DT info
		dic.getProperty("dt").setValue(ttlu.getDataType());

		// Set Block width
		BlockProperty prop = dic.getProperty("w");
		if (prop != null) {
			// The width must be a Double in points. It is scaled by dpiConversion and then
			// normalized for the zoom factor.
			double points = (Double) prop.getValue();
			prop.setValue(MojoXtabTransformImpl.normalizePixels(points * dpiConversion, zoomFactor, dpiConversion));
		}

		// Translate and encode the values list
		BlockProperty valuesProp = dic.getProperty("vls");
		if (valuesProp != null) {
			BlockList vListProp = (BlockList) valuesProp.getValue();
			if (vListProp != null) {
				for (int i = 0; i < vListProp.size(); i++) {
					Block element = (Block) vListProp.get(i);
					translateProperty(element, "v", ttlu.getDataType(), locale);
					encodeProperty(element, "n");
				}
			}
		}

		encodeProperty(dic, "ust");

		// For input control type 5, translate min and max to the user's locale
		if (Integer.valueOf(5).equals(dic.getProperty("t").getValue())) {
			translateProperty(dic, "min", ttlu.getDataType(), locale);
			translateProperty(dic, "max", ttlu.getDataType(), locale);
		}

		RWControl control = ttlu.getInputControl();
		if (control != null) {
			dic.getProperty("k").setValue(control.getKey());
			dic.getOrCreateProperty("ct", "Integer").setValue(control.getType());
			dic.getOrCreateProperty("ckey", "String").setValue(control.getKey());

			StringBuilder sb = new StringBuilder();
			String delim = "";
			String[] groupByTargetKeys = control.getGroupByTargetKeys();
			if (groupByTargetKeys != null) {
				for (int i = 0; i < groupByTargetKeys.length; i++) {
					sb.append(delim).append(groupByTargetKeys[i]);
					// The group-by target keys are joined with U+001E. A null array gives an empty
					// string.
					delim = "\u001e";
				}
			}
			dic.getOrCreateProperty("tks", "String").setValue(sb);

			WebFormat controlFormat = ttlu.getInputControlFormat();
			if (controlFormat != null) {
				dic.getOrCreateProperty("include", "Boolean").setValue(WFProperty.Include.getBoolValue(controlFormat, true));
			}
		}

		// req is set only for required inputs; otherwise its existing value stays.
		if (MojoXtabTransformImpl.isRequired(ttlu)) {
			dic.getProperty("req").setValue(1);
		}

		return dic;
	}

	private static void encodeProperty(Block blk, String propName) {
		BlockProperty prop = blk.getProperty(propName);
		if (prop != null) {
			prop.setValue(HTMLHelper.encode((String) prop.getValue()));
		}
	}

	private static void translateProperty(Block blk, String propName, int dataType, Locale locale) throws ParseException {
		BlockProperty prop = blk.getProperty(propName);
		if (prop == null) {
			return;
		}

		String valueStr = (String) prop.getValue();
		if (StringUtils.isEmpty(valueStr)) {
			return;
		}

		String fixedVal = null;
		switch (dataType) {
		case 14:
		case 15:
		case 16:
			// Values are stored in US form and rewritten for the user's locale: data types 14 to
			// 16 as dates, the listed numeric types as numbers, and 30 as a big decimal. Any other
			// type is kept as is. Missing or empty values are left untouched.
			fixedVal = FormatUtils.convertAnyDate(valueStr, Locale.US, locale);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 21:
		case 22:
		case 24:
		case 34:
			fixedVal = FormatUtils.convertNumber(valueStr, Locale.US, locale);
			break;
		case 30:
			fixedVal = FormatUtils.convertBigDecimal(valueStr, Locale.US, locale);
			break;
		default:
			fixedVal = valueStr;
		}
		prop.setValue(fixedVal);
	}

	private ViewBean getDefinitionViewBean(ViewBean rwBean) {
		ViewBean result = null;

		if (rwBean.getParent() instanceof RWBean) {
			try {
				// Null when the parent is not an RWBean or the definition lookup fails.
				result = (ViewBean) ((RWBean) rwBean.getParent()).getDefinitionWebBean(rwBean.getName());
			} catch (WebBeanException e) {
				//ignore
			}
		}

		return result;
	}

	private boolean isAncestorNamedFolder(WebFolder folderList, int systemFolderID) throws WebObjectsException {
		try {
			return folderList.isAncestorNamedFolder(systemFolderID);
		} catch (WebObjectsException e) {
			// A system folder missing from the metadata is logged and treated as not an ancestor.
			if (e.getErrorCode() == -2147008845) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "isAncestorNamedFolder", "System folder '"
						+ systemFolderID + "' is not found in the metadata.", e);
				return false;
			} else {
				throw e;
			}
		}
	}
	
	private int getActualHeight(String docHeight, RWDefinition rwDef, Block result) throws WebObjectsException {
		// The height string is parsed as a float and truncated, then reduced by fixed amounts. For
		// example "768.5" gives 768 - 44 = 724, then 696 with more than one layout, then 667 with
		// a level-1 group-by. A non-numeric string throws NumberFormatException.
		int height = Float.valueOf(docHeight).intValue() - 44;
		if (rwDef.isMultiLayout() && rwDef.getLayoutCount() > 1) {
			height = height - 28;
			result.setOrCreateProperty("multiLayout", "Boolean", Boolean.valueOf(true));
		}
		RWGroupBys groupBys = rwDef.getGroupBys();
		if (hasGroupBy(groupBys)) {
			height = height - 29;
		}
		return height;
	}
	
	private boolean hasGroupBy(RWGroupBys groupBys) {
		if (groupBys != null) {
			for (int i = 0; i < groupBys.size(); i++) {
				// Only level-1 group-bys count toward the height reduction.
				if (groupBys.get(i).getLevel() == 1) {
					return true;
				}
			}
		}
		return false;
	}
	
	private void setExportOptions(Block result) {
		// Flag the export options the user has no privilege for.
		boolean pdfExportToDiskPrivilege = !getRWBean().isFeatureAvailable("web-export-to-pdf-privilege");
		result.setOrCreateProperty("disablePDF", "Boolean", Boolean.valueOf(pdfExportToDiskPrivilege));
		boolean excelExportToDiskPrivilege = !getRWBean().isFeatureAvailable("web-export-to-excel-privilege");
		result.setOrCreateProperty("disableEXCEL", "Boolean", Boolean.valueOf(excelExportToDiskPrivilege));
	}
	
	private void setActionsOptions(Block result) throws IllegalArgumentException, WebObjectsException, WebBeanException {
		long actionsFlag = 0;
		RWInstance rwInstance = getRWBean().getRWInstance();
		// Sorting is allowed unless the property is exactly "0", so a missing value also enables
		// it.
		if (!"0".equals(getRWDocumentProperty(rwInstance, "ShowFloatingToolbars"))) {
			actionsFlag = MojoXtabTransformImpl.ActionType.SORT.add(actionsFlag);
		}
		result.setOrCreateProperty("actions", "Integer", actionsFlag);
	}
	
	/**
	 * Checks the pull-down style system preference against the given page type.
	 * 
	 * @param pageType
	 * @return true if the pull-down style should be optimized for this page type
	 * @throws PreferencesException
	 */
	private boolean shouldOptimizePullDownStyle(int pageType) throws PreferencesException {
		Preferences pref = PreferencesMgr.getInstance().getSysDefaultPreferences();
		if (pref != null) {
			int pullDownStyle = pref.getIntValue("pullDownStyleOptions", 1);
			// Style 3 applies to every page type, 2 only to page type 2, and 1 (the default) only
			// to page type 0. Without system preferences the result is false.
			return pullDownStyle == 3 || 
					 (pullDownStyle == 2 && pageType == 2) || 
					 (pullDownStyle == 1 && pageType == 0);
		}
		return false;
	}

	/**
	 * A mutable holder, so helper methods can create a block once and share it with the caller
	 * across loop iterations.
	 */
	private static class Wrapper<T> {
		private T t;

		T get() {
			return t;
		}

		void set(T t) {
			this.t = t;
		}
	}

  /**
   * Returns null when the unit or its input control is null, or when there are no available
   * elements. Otherwise it returns one block per element, in element order, holding "v" and "eid",
   * plus "m" and "wbfv" only when they are non-null. The input control must be an
   * RWTransactionSelector, or the cast throws.
   */
  static BlockList getDataDrivenValuesList(WebTransactableUnit unit) {

    if(unit != null && unit.getInputControl()!=null) {

      BlockFactory blkFactory = BlockFactory.getInstance();
      BlockList list = blkFactory.newBlockList();
    
      RWGroupByElements elems = ((RWTransactionSelector)unit.getInputControl()).getAvailableElements();
      
      if(elems.size()>0) {
        for (int idx = 0; idx < elems.size(); idx++) {
          RWGroupByElement elem = elems.get(idx);
    
          Block entryBlock = blkFactory.newBlock();
          entryBlock.setOrCreateProperty("v", "String", elem.getDisplayName());
          entryBlock.setOrCreateProperty("eid", "String", elem.getID());
          if(elem.getMatchName()!=null)entryBlock.setOrCreateProperty("m", "String", elem.getMatchName());
          if(elem.getWbFormValue()!=null) entryBlock.setOrCreateProperty("wbfv", "String", elem.getWbFormValue());
    
          list.add(entryBlock);
    
        }
        return list;
      }
    }
    return null;
  }

  /**
   * Visitor that builds no blocks. It tracks the open sections so that the document height is
   * updated only for subsections nested in a layout section. Hence the null layout blocks and
   * bounding box map passed to super.
   */
  class RWLayoutContext4Height extends RWLayoutContext {
    private Stack<RWSection> rwSections = new Stack<RWSection>();

    public RWLayoutContext4Height() {
      super(null, null, null);
    }

    @Override
    public void onObject(RWObject rwObject, MarkupOutput output) {
      // Nothing to do here.
    }

    @Override
    public void onObject(RWBean rwBean, RWObject rwObject, MarkupOutput output) {
      // Nothing to do here.

    }

    @Override
    public void onObject(ViewBean viewBean, RWObject rwObject, MarkupOutput output) {
      // Nothing to do here.

    }

    @Override
    public void onStart(RWDefinition rwDefinition, MarkupOutput output) {
      // Nothing to do here.

    }

    @Override
    public void onStartSection(RWSection rwSection, MarkupOutput output) {
      rwSections.push(rwSection);
    }

    @Override
    public void onStartSubsection(RWSection rwSection, MarkupOutput output) {
      // Pushes a null placeholder so the pop in onEndSubsection has an entry to remove.
      subsectionBlockStack.push(null);

      rwSections.push(rwSection);
    }

    @Override
    public void onEnd(MarkupOutput output) {
      // Nothing to do here.

    }

    // Only updates the height when the subsection lies inside a layout section.
    protected void updateDocumentHeight(RWSection rwSection, RWSubsectionDef subsectionDef) {
      // The current subsection was already popped in onEndSubsection, so only enclosing sections
      // are scanned.
      boolean updateHeight = false;
      int sectionStackSize = rwSections.size();
      for (int index = 0; index < sectionStackSize; index++) {
        if (rwSections.get(index).getDefinition() instanceof RWLayoutSectionDef) {
          updateHeight = true;
          break;
        }
      }

      if (updateHeight) {
        super.updateDocumentHeight(rwSection, subsectionDef);
      }
    }

    @Override
    public void onEndSubsection(RWSection rwSection, MarkupOutput output, boolean layoutStarted) {
      // Popped before the skip check, so skipped subsections are removed from the stack too.
      rwSections.pop();

      RWSubsectionDef subsectionDef = (RWSubsectionDef) rwSection.getDefinition();
      if (skipSubsection(rwSection, subsectionDef)) {
        return;
      }

      if (buildDataTree) {
        if (!subsectionDef.isHorizontal()) {
          updateDocumentHeight(rwSection, subsectionDef);
        }

        subsectionBlockStack.pop();
      }
    }

    @Override
    public void onEndSection(RWSection rwSection, MarkupOutput output) {

      // Pops only when the top of the stack is this very section, so a mismatched end leaves the
      // stack untouched.
      if (rwSections.peek() == rwSection) {
        rwSections.pop();
      }
    }
  }

  /**
   * Visitor that builds the document's data tree. Open section and subsection blocks are kept on
   * stacks, and new blocks are added to the top one. Errors are stored rather than thrown so the
   * walk can continue.
   */
  protected class RWLayoutContext implements RWBeanVisitor2 {
    private class TargetKey {
      String gridKey;
      int axesMap;

      TargetKey(String gridKey, int axesMap) {
        this.gridKey = gridKey;
        this.axesMap = axesMap;
      }

      public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj instanceof TargetKey) {
          TargetKey target = (TargetKey) obj;
          isEqual = gridKey.equals(target.gridKey) && axesMap == target.axesMap;
        }
        return isEqual;
      }
            /**
             * The hash uses only gridKey, which keeps it consistent with equals: equal keys share
             * a grid key. Keys that differ only in axesMap land in the same bucket. gridKey must
             * not be null, or equals and hashCode both throw.
             */
            @Override
            public int hashCode() {
                return gridKey.hashCode();
            }
    }

    private class TargetKeysWithPartialDisplay {
      private Set<String> targetKeys;
      private boolean usePartialDisplay;
      private String targetKeyString;
      private ViewBean vb;

      private TargetKeysWithPartialDisplay(ViewBean vb, Set<String> targetKeys, boolean usePartialDisplay) {
        this.vb = vb;
        this.targetKeys = targetKeys;
        this.usePartialDisplay = usePartialDisplay;
        // Computed once here, so later changes to targetKeys are not reflected in targetKeyString.
        this.targetKeyString = this.getTargetsAsString(targetKeys);

      }

            private String getTargetsAsString(Set<String> targetKeys) {
                // Keys are joined with \036 (ASCII record separator), for example {A, B} gives
                // A\036B. The order is the set's iteration order.
                StringBuilder targetsString = new StringBuilder();
                for (Iterator<String> iter = targetKeys.iterator(); iter.hasNext();) {
                    targetsString.append((String) iter.next());
                    if (iter.hasNext()) {
                        targetsString.append("\036");
                    }
                }
                // In view mode 3, a non-empty key list also gets the bean name appended after one
                // more separator. For example A\036B becomes A\036B\036name.
                if (this.vb.getViewMode() == 3) {
                    int length = targetsString.length();
                    if (length > 0) {
                        targetsString.append("\036");
                        targetsString.append(this.vb.getName());
                    }
                }
                return targetsString.toString();
            }
    }

    private String iterationLayoutKey;

    protected Block bRWLayoutDef;

    private Block bRWLayout;

    private List<Exception> exceptions;

    private Stack<Block> sectionBlockStack;

    protected Stack<Block> subsectionBlockStack;
    private int minimumDocHeight;

    /**
     * Maps all the groupby targets uses to RWGridGraph definitions
     */
    private Map<TargetKey, TargetKeysWithPartialDisplay> targetKeyMap;

    /**
     * Maps a widget key to its ID.
     */
    private Map<String, Integer> widgetIDMap;

    protected Map<String, FormatPropertyConverterFactory.SubsectionBoundingBox> subsectionBoundingBoxMap;

    /**
     * Constructor.
     * 
     * @param layoutDef
     *            Block for the layout definition.
     * @param layout
     *            Block for the layout data.
     */
    public RWLayoutContext(Block layoutDef, Block layout,
        Map<String, FormatPropertyConverterFactory.SubsectionBoundingBox> boundingBoxMap) {
      this.bRWLayoutDef = layoutDef;
      this.bRWLayout = layout;

      sectionBlockStack = new Stack<Block>();
      subsectionBlockStack = new Stack<Block>();
      targetKeyMap = new HashMap<TargetKey, TargetKeysWithPartialDisplay>();
      this.subsectionBoundingBoxMap = boundingBoxMap;
    }

    /**
     * Call only after hasExceptions() returns true. With no stored exception this throws.
     */
    public Exception firstException() {
      return exceptions.get(0);
    }

    public boolean hasExceptions() {
      return exceptions != null && exceptions.size() > 0;
    }

    int getMinimumDocHeight() {
      return minimumDocHeight;
    }

    public void onStart(RWDefinition rwDefinition, MarkupOutput output) {
      // Fresh widget ID map for each document pass.
      widgetIDMap = new HashMap<String, Integer>();
    }

    public void onStartSection(RWSection rwSection, MarkupOutput output) {
      RWSectionDef rwSectionDef = (RWSectionDef) rwSection.getDefinition();
      // The flag is consumed here. It is re-set below if this section is ignored, so a
      // begin-of-horizontal mark passes over any run of ignored sections to the next section that
      // is shown. Because the flags live on the transform, they also carry across contexts.
      boolean fBH = markNextAsHorizontal || rwSection.isBeginOfHorizontalSections();
      markNextAsHorizontal = false;
      boolean fHorizontal = ((RWSectionDef) rwSection.getDefinition()).isHorizontal();
      boolean fBV = false;
      if (ignoreSection(rwSection, rwSectionDef)) {
        /*
         * Two possibilities 1. If fBH is true then the next section needs to be marked as fBH and so fBH is
         * carried over to the next iteration. 2. If fBH is false the next section would get set to
         * markNextAsHorizontal=false which it already is.
         */
        if (fBH)
          markNextAsHorizontal = true;
        // Ignored sections return before prevHorizontal is updated and before anything is pushed.
        // onEndSection ignores the same sections, so the stack stays balanced.
        return;
      }
      // Only need to set fBV if the current one is not horizontal
      fBV = (!fHorizontal && prevHorizontal);
      prevHorizontal = fHorizontal;
      try {

        boolean fLayout = rwSectionDef.getType() == 8;

        // Add a reference to this section.
        if (buildDataTree) {
          Block bSection;

          if (fLayout) {
            bSection = createRWPanelStackBlock((RWPanelStackDef) rwSectionDef, rwSection);
            // A panel stack goes into the "objects" of the enclosing subsection, not into the
            // layout's "sections". If no subsection is open, peek throws and the exception is
            // stored.
            MojoRWDTransform.getList(subsectionBlockStack.peek(), "objects").add(bSection);
          } else {
            bSection = createRWSectionBlock(rwSectionDef, rwSection);
            if (fBH)
              bSection.getProperty("bh").setValue(fBH);
            if (fBV)
              bSection.getProperty("bv").setValue(fBV);
            MojoRWDTransform.getList(bRWLayout, "sections").add(bSection);
          }

          sectionBlockStack.push(bSection);
        }
      } catch (Exception e) {
        storeException(e);
      }
    }

    public void onStartSubsection(RWSection rwSection, MarkupOutput output) {
      try {
        RWSubsectionDef subsectionDef = (RWSubsectionDef) rwSection.getDefinition();
        if (skipSubsection(rwSection, subsectionDef)) {
          return;
        }

        // Panel?
        boolean isPanel = subsectionDef.getType() == 9;

        if (buildDataTree) {

          Block subsectionBlock = createRWSubsectionBlock(subsectionDef, rwSection);
          addRWThresholdIdProperty(subsectionBlock, rwSection);
          String listName = isPanel ? "panels" : "subsections";
          // The list name keeps panels and ordinary subsections apart within the parent section
          // block.
          addBlockToList(subsectionBlock, sectionBlockStack, listName);
          subsectionBlockStack.push(subsectionBlock);
        }
      } catch (Exception e) {
        storeException(e);
      }
    }

    public void onEndSubsection(RWSection rwSection, MarkupOutput output, boolean layoutStarted) {
      RWSubsectionDef subsectionDef = (RWSubsectionDef) rwSection.getDefinition();
      if (skipSubsection(rwSection, subsectionDef)) {
        return;
      }

      if (buildDataTree) {
        // Horizontal subsections do not add to the minimum document height.
        if (!subsectionDef.isHorizontal()) {
          updateDocumentHeight(rwSection, subsectionDef);
        }

        this.subsectionBlockStack.pop();
      }
    }

    public void onEndSection(RWSection rwSection, MarkupOutput output) {
      // Close this section.

      RWSectionDef rwSectionDef = (RWSectionDef) rwSection.getDefinition();
      if (ignoreSection(rwSection, rwSectionDef)) {
        return;
      }
      if (buildDataTree) {
        sectionBlockStack.pop();
      }
    }

    public void onEnd(MarkupOutput output) {
      // Checked only when assertions are enabled. The end events must pop exactly what the start
      // events pushed.
      assert (sectionBlockStack.isEmpty());
      assert (subsectionBlockStack.isEmpty());

      if (buildDataTree) {
        if (minimumDocHeight > 0) {
          // For example, a minimum height of 600 is written as "600px".
          bRWLayout.getProperty("mh").setValue(minimumDocHeight + "px");
        }

        if (null != xtabStyles && xtabStyles.size() > 0) {
          Block xtabs = blockFactory.newBlock();
          bRWLayout.getProperty("xtabStyles").setValue(xtabs);

          Iterator<Map.Entry<String, Block>> iter = xtabStyles.entrySet().iterator();
          while (iter.hasNext()) {
            try {
              Map.Entry<String, Block> current = iter.next();
              xtabs.setOrCreateProperty(current.getKey(), "Block", current.getValue());
            } catch (Exception e) {
              // A failing entry is stored and the rest are still written.
              storeException(e);
            }
          }
          // Cleared so the styles are written only once.
          xtabStyles = null;
        }
      }
    }

    public void onObject(RWObject rwObject, MarkupOutput output) {
      try {
        // Which unit is this object?
        RWUnitDef rwUnitDef = rwObject.getDefinition();
        String key = rwUnitDef.getKey();
        // Get the layout defined for this unit.
        Block bUnitLayoutDef = null;
        if (buildDefnTree) {
          // Find our defined attributes for this unit based on its key.
          Block bUnits = (Block) bRWLayoutDef.getProperty("units").getValue();
          BlockProperty unitProperty = bUnits.getProperty(key);
          // When the layout definition has no entry for this key, the unit definition stays null
          // and rwDataMap is not copied below.
          if (unitProperty != null) {
            bUnitLayoutDef = (Block) unitProperty.getValue();
          }
        }
        // Initialize Layout data.
        Block bUnitLayoutData = null;

        /*
         * Values that the layout definition of this unit will receive
         */
        Map<String, String> rwDataMap = new HashMap<String, String>();

        if (buildDataTree) {
          switch (rwUnitDef.getType()) {
            case 106: {
              bUnitLayoutData = createRWEditableTextBlock(rwUnitDef, rwObject, rwDataMap);
              if (isFeatureAvailable("web-drill-and-link")) {
                addHyperlinkProperties(bUnitLayoutDef, bUnitLayoutData, rwUnitDef, rwObject);
                addDrillLinks(bUnitLayoutDef, bUnitLayoutData, rwUnitDef, rwObject);
              }
              break;
            }
            case 107: {
              bUnitLayoutData = createRWHTMLContainerBlock(rwUnitDef, rwObject, rwDataMap);
              break;
            }
            case 102: {
              bUnitLayoutData = createRWLinkObjectBlock(rwUnitDef, rwObject, rwDataMap);
              if (isFeatureAvailable("web-drill-and-link")) {
                addHyperlinkProperties(bUnitLayoutDef, bUnitLayoutData, rwUnitDef, rwObject);
                addDrillLinks(bUnitLayoutDef, bUnitLayoutData, rwUnitDef, rwObject);
              }
              break;
            }
            case 111: {
              RWControlDef rwControlDef = (RWControlDef) rwUnitDef;
              RWControl rwControl = rwControlDef.getControl();
              int controlType = rwControl.getType();
              // determines if the RWControl has a transaction different from default transaction
              int transactionAction = rwControl.getTransactionAction();
              int style = rwControlDef.getStyle();
              if (style == 7 || style == 8 || style == 11) {
                bUnitLayoutData = createRWConditionSelectorBlock(rwControlDef, (RWSelectorControlObject) rwObject,
                    rwDataMap);
              } else {
                // Returns before any block is added. The layout definition then gets none of this
                // control's values.
                if (controlType == 4
                    && !getRWBean().isFeatureAvailable("execute-transactions")) {
                  // Executing transactions is not available
                  return;
                }
                if (controlType == 5) {
                  bUnitLayoutData = createRWTextSelectorBlock(rwControlDef, (RWSelectorControlObject) rwObject,
                      rwDataMap);
                } else {
                  bUnitLayoutData = createRWSelectorBlock(rwControlDef, (RWSelectorControlObject) rwObject, rwDataMap);
                }
              }
              // Set only for non-default transaction actions.
              if (transactionAction != 0 && bUnitLayoutData != null) {
                bUnitLayoutData.setOrCreateProperty("tta", "Integer", transactionAction);
              }
              break;
            }
            default: {
              bUnitLayoutData = createRWObjectBlock(rwUnitDef, rwObject, rwDataMap);
              break;
            }
          }// end switch

          // Hidden objects stay in the block tree, marked with "hidden=true"
          addRWThresholdIdProperty(bUnitLayoutData, rwObject);
          // bUnitLayoutData may be null
          if (rwObject.isHidden() && bUnitLayoutData != null) {
            bUnitLayoutData.getProperty("hidden").setValue(Boolean.TRUE);
          }
          addBlockToList(bUnitLayoutData, subsectionBlockStack, "objects");

          // Populate the layout defn+data with the values from rwDataMap
          // if there are anything to add to the layout defn
          if (bUnitLayoutDef != null) {
            Iterator<Map.Entry<String, String>> iter = rwDataMap.entrySet().iterator();
            while (iter.hasNext()) {
              Map.Entry<String, String> current = iter.next();
              // Every key in rwDataMap must already exist as a property of the definition block. A
              // missing one throws, is stored below, and stops the remaining copies.
              bUnitLayoutDef.getProperty(current.getKey()).setValue(current.getValue());
            }
          }
        }
      } catch (Exception e) {
        storeException(e);
      }

    }

    public void onObject(RWBean rwBean, RWObject rwObject, MarkupOutput output) {
    }

    /**
     * Tests in one place whether a view bean, or else its definition view bean, is a visualization.
     * 
     * @param vb
     *            the ViewBean to be tested
     * @param androidOnly
     *            whether to test for Android visualizations only
     * @return true if the viewbean or its definition is a visualization
     **/
    private boolean isVisualization(ViewBean vb, boolean androidOnly) throws WebObjectsException, WebBeanException {

      // Falls back to the definition view bean when the bean itself is not recognised.
      boolean isVis = (androidOnly ? isAndroidVisualization(vb) : isVisualization(vb));

      if (!isVis) {
        ViewBean defViewBean = getDefinitionViewBean(vb);

        // Capture viewbeans that don't have a valid screen name, but have a valid view def..
        if (defViewBean != null) {
          isVis = (androidOnly ? isAndroidVisualization(defViewBean) : isVisualization(defViewBean));
        }
      }
      return isVis;
    }

    public void onObject(ViewBean viewBean, RWObject rwObject, MarkupOutput output) {
      RWGridGraphDef rwGridGraphDef = (RWGridGraphDef) rwObject.getDefinition();
      RWGridGraphObject rwGridGraphObject = (RWGridGraphObject) rwObject;

      try {
        // Quick switch forces mode 7, the combined grid/graph block.
        int displayMode = (isQuickSwitchEnabled(rwGridGraphDef) ? 7 : rwGridGraphDef
            .getDisplayMode());

        boolean visualizationVB = isVisualization(viewBean, false);

        // A grid/graph whose key appears in the "sdpKeys" JSON of the request is not treated as a
        // visualization here. It still can be when it is an Android visualization.
        String sdpKeysinRequest = viewBean.getBeanContext().getRequestKeys().getValue("sdpKeys");
        if (sdpKeysinRequest != null) {
          JSONObject json_sdpKeys = new JSONObject(sdpKeysinRequest);

          String gridGraphKey = rwGridGraphDef.getKey();
          if (json_sdpKeys.has(gridGraphKey)) visualizationVB = false;
        }

        boolean androidVis = isVisualization(viewBean, true);
        if (!androidVis) {
          ViewBean defViewBean = getDefinitionViewBean(viewBean);
          if (defViewBean != null) {
            androidVis = isAndroidVisualization(defViewBean);
          }
        }

        Map<String, String> rwDataMap = new HashMap<String, String>();
        Block layoutDefn = null;

        String gridKey = rwGridGraphDef.getKey();
        if (buildDefnTree) {
          // Find our defined attributes for this unit based on its key.
          Block bUnits = (Block) bRWLayoutDef.getProperty("units").getValue();
          BlockProperty unitProperty = bUnits.getProperty(gridKey);
          layoutDefn = (Block) unitProperty.getValue();
        }

        if (buildDataTree) {

          // An invalid visualization is rendered as a grid instead
          String configXML = VisualizationsHelper.getVisualizationSettings(viewBean).getSelectedVisualization();
          boolean isValidVis = VisualizationsHelper.isValidVisualization(viewBean.getVisualizationViewMode(),
              configXML, getAppContext(), -1);

          Block rwGridGraphLayoutData = null;
          if (visualizationVB || androidVis) {
            if (isValidVis) {
              rwGridGraphLayoutData = createRWVisualizationBlock(viewBean, rwGridGraphDef, rwGridGraphObject, rwDataMap);
            } else {
              // An invalid visualization falls back to a grid. "visName" keeps the selected
              // configuration so clients can tell.
              rwGridGraphLayoutData = createRWGridBlock(viewBean, rwGridGraphDef, rwGridGraphObject, rwDataMap);
              rwGridGraphLayoutData.setOrCreateProperty("visName", "String", configXML);
            }
          } else {
            switch (displayMode) {
              case 1: {
                rwGridGraphLayoutData = createRWGridBlock(viewBean, rwGridGraphDef, rwGridGraphObject, rwDataMap);
                break;
              }

              case 2: {
                rwGridGraphLayoutData = createRWGraphBlock(viewBean, rwGridGraphDef, rwGridGraphObject, rwDataMap);
                break;
              }
              case 7: {
                rwGridGraphLayoutData = createRWGridGraphBlock(viewBean, rwGridGraphDef, rwGridGraphObject, rwDataMap);
                break;
              }
              default: {
                // An unexpected mode adds no block, copies no data into the definition and adds no
                // highlight style.
                System.err.println("This display mode is unexpected! " + "mode=" + rwGridGraphDef.getDisplayMode());
                return;
              }
            }
          }

          addTemplateExtraInfo(rwGridGraphLayoutData, viewBean, rwGridGraphObject);

          // Added only while a subsection is open.
          if (rwGridGraphLayoutData != null && !subsectionBlockStack.isEmpty()) {
            addBlockToList(rwGridGraphLayoutData, subsectionBlockStack, "objects");
          }
        }

        // When buildDataTree is false, rwDataMap stays empty and nothing is copied.
        if (layoutDefn != null) {
          Iterator<Map.Entry<String, String>> iter = rwDataMap.entrySet().iterator();
          while (iter.hasNext()) {
            Map.Entry<String, String> current = iter.next();
            layoutDefn.getProperty(current.getKey()).setValue(current.getValue());
          }
        }

        WebFormat wf = rwGridGraphDef.getFormat();

        if (null != xtabStyles && xtabStyles.get(gridKey) != null) {
          Block style = xtabStyles.get(gridKey);

          // 16167264 is the value used when the format has no selector selection color. A result
          // of -1 adds no highlight.
          int selectorColor = WFProperty.SelectorSelectionColor.getIntValue(wf, 16167264);

          if (selectorColor != -1) {
            BlockProperty bp = style.getProperty("css");

            String highlightStyle = ".sc_" + gridKey + " { " + "background: none no-repeat scroll 0 0 #"
                + HTMLHelper.convertColorDecimalToRGB(selectorColor) + " !important; opacity: 0.5; filter: none !important"
                + "}";

            // Appends to the existing CSS, so each call for the same grid key adds another rule.
            bp.setValue(bp.getValue() + highlightStyle);
          }
        }
      } catch (WebTransformException exc) {
        storeException(exc);
        System.err.println("Unable to add a Transform to the ViewBean: " + templateStyleParam.getValue() + ": "
            + exc.getMessage());
      } catch (TransformDoesNotExistException exc) {
        storeException(exc);
        System.err.println("Unable to add a Transform to the ViewBean: " + templateStyleParam.getValue() + ": "
            + exc.getMessage());

      } catch (WebObjectsException exc) {
        storeException(exc);
        System.err.println("Unable to determine visibility of Unit: " + rwGridGraphDef.getKey() + ": " + exc.getMessage());
      } catch (Exception e) {
        storeException(e);
        System.err.println("Unable to create a Block for key: " + rwGridGraphDef.getKey() + ": " + e.getMessage());
      }
    }

    /*
     * Provides additional information for the Native Clients to know about the form. ie. It can be used to make
     * decisions about visuals of the UI for example.
     */
    protected void addTemplateExtraInfo(Block rwGridGraphLayoutData, ViewBean viewBean, RWGridGraphObject rwGridGraphObject) {

      // Errors here are logged, not stored, so missing selector info never fails the document.
      try {

        Block targetAttachInfo = null;
        RWGridGraphDef rwGridGraphDef = (RWGridGraphDef) rwGridGraphObject.getDefinition();

        // Only continue if the grid/graph has controls.
        if (!rwGridGraphDef.hasControls()) {
          return;
        }

        List<RWControl> controls = rwGridGraphDef.getControls();

        if (controls != null) {
          // Only type 6 controls are used. Each match replaces the previous block, so only the
          // last one is attached as "sc".
          for (RWControl nextControl : controls) {
            if (nextControl.getType() == 6) {
              targetAttachInfo = BlockFactory.getInstance().newBlock("TitleSelectorDef");

              if (nextControl.hasTargets() && targetAttachInfo != null) {
                targetAttachInfo.put("ck", nextControl.getKeyContext());
                targetAttachInfo.put("ckey", nextControl.getKey());
                StringBuilder builder = new StringBuilder();
                Enumeration<RWUnitDef> targets = nextControl.getTargets();
                if (targets.hasMoreElements()) {
                  builder.append(targets.nextElement().getKey());
                  while (targets.hasMoreElements()) {
                    RWUnitDef target = targets.nextElement();
                    // The keys are separated by char 30, the same separator getTargetsAsString
                    // uses.
                    builder.append((char) 30).append(target.getKey());
                  }
                }

                if (builder.length() > 0) {
                  targetAttachInfo.put("tks", builder.toString());

                }
                targetAttachInfo.put("ct", nextControl.getType());
                targetAttachInfo.put("all", nextControl.isShowAll());
              }

              // Every type 6 control is cast to RWMultiUnitSelector.
              WebExpression we = ((RWMultiUnitSelector) nextControl).getExpression();
              if (we != null && targetAttachInfo != null) {
                ExpressionBlockBuilder expBuilder = new ExpressionBlockBuilder(we, getAppContext(), getLocale(false,
                    Locale.US));
                Block expBlock = expBuilder.build();
                targetAttachInfo.put("exp", expBlock);
              }

              // add data so that the clients know what fields are on the selector
              String[] groupbyTargetKeys = nextControl.getGroupByTargetKeys();
              Block gbTargets = BlockFactory.getInstance().newBlock();
              if (groupbyTargetKeys != null) {
                for (int gbi = 0; gbi < groupbyTargetKeys.length; gbi++) {
                  // Keyed by position, "0", "1" and so on, in the order getGroupByTargetKeys
                  // returns them.
                  gbTargets.setOrCreateProperty(Integer.toString(gbi), "String", groupbyTargetKeys[gbi]);
                }
              }
              if (targetAttachInfo != null) {
                targetAttachInfo.put("cgb", gbTargets);
              }
            }
          }
        }
        // Attach the selector info to the grid/graph block.
        if (targetAttachInfo != null) {
          // The grid/graph block may be null when a display mode produced none. The resulting
          // exception is logged by the catch below.
          rwGridGraphLayoutData.put("sc", targetAttachInfo);
        }

      } catch (Exception e) {
        Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.transforms.MojoRWDTransform", "addTemplateExtraInfo",
            "Unable to add selector control template info: " + e.getMessage());
      }
    }

    /**
     * Whether the view bean uses an Android visualization style.
     * 
     * @param vb
     * @return true if the Android visualization of the view bean is an Android visualization style
     **/
    protected boolean isAndroidVisualization(ViewBean vb) throws WebObjectsException, WebBeanException {
      String fileName = getAndroidVisualization(vb);
      return isAndroidVisualizationStyle(fileName);
    }

        protected String getAndroidVisualization(ViewBean vb) throws WebObjectsException, WebBeanException {
            // The Android visualization is honored only when the parameter is true. The current
            // layout's setting takes precedence over the view instance's setting, and "" means
            // none applies.
            if(!AbstractAppTransform.isTrue(honorAndroidVisParam)) {
                return "";
            }

            String androidVis = "";
            RWLayoutSectionDef currentLayoutDef = getRWBean().getRWInstance().getDefinition().getCurrentLayout();
            if( currentLayoutDef != null ) {
                androidVis = currentLayoutDef.getVisualizationSettings().getSelectedAndroidVisualization(); 
                if(isAndroidVisualizationStyle(androidVis)) {	            
                    return androidVis;
                }
            }
            
            if(vb != null) {
                WebViewInstance viewInstance = vb.getViewInstance();
                if( viewInstance != null ) {
                    androidVis = viewInstance.getVisualizationSettings().getSelectedAndroidVisualization();
                }
                if( isAndroidVisualizationStyle(androidVis)) {
                    return androidVis;
                }
            }

            return "";
        }

        private boolean isQuickSwitchEnabled(WebFormat fmt) {
            boolean isPrefetch = WFProperty.Prefetch.getBoolValue(fmt, false);                    
            return (isPrefetch && isFeatureAvailable("change-view-mode")); 
        }

        /**
         * Quick switch needs Prefetch on the format and the "change-view-mode" feature. It never
         * applies to a grid/graph already in display mode 7.
         */
        protected boolean isQuickSwitchEnabled(RWGridGraphDef rwBean) {
            return (isQuickSwitchEnabled(rwBean.getFormat()) && rwBean.getDisplayMode() != 7);
        }

        /**
         * Quick switch renders as display mode 7 regardless of the stored mode.
         */
        protected int getEffectiveDisplayMode(RWGridGraphDef rwBean) {
            return isQuickSwitchEnabled(rwBean) ? 7 : rwBean.getDisplayMode();
        }

        private void updateDocumentHeight(RWSection rwBean, RWSubsectionDef ssDef) {
            int calculatedHeight;
            // When precomputed bounding boxes exist, a subsection without a box adds nothing to
            // the height. Only when no map exists is the height computed from the format.
            if (subsectionBoundingBoxMap != null) {
                FormatPropertyConverterFactory.SubsectionBoundingBox box = subsectionBoundingBoxMap.get(ssDef.getID());
                if (box == null) {
                    return;
                }
                calculatedHeight = box.getHeight();
            } else {
                FormatPropertyConverterFactory.ConverterContext c = createConverterContext(rwBean, ssDef.getFormat());
                calculatedHeight = c.convertLocaleSpecificDimensionToPixels(getHeightInInches(ssDef, c));
            }
            // The height accumulates across calls, so each subsection must be passed in exactly
            // once.
            minimumDocHeight += calculatedHeight;
        }

        private String getHeightInInches(RWSubsectionDef ssDef, FormatPropertyConverterFactory.ConverterContext c) {
            String heightStr = WFProperty.Height.getStringValue(ssDef.getFormat(), null);
            boolean canIncrease = WFProperty.CanGrow.getBoolValue(ssDef.getFormat(), false);
            boolean canDecrease = WFProperty.CanShrink.getBoolValue(ssDef.getFormat(), false);

            // A subsection that can grow or shrink is sized from its children, using the largest
            // top + height among them. Children excluded by isPSAsInfoWindow, or with HeightMode
            // 2, do not count.
            if (canIncrease || canDecrease) {
                //look at child objects to see the required height
                double maxAbsoluteHeightOfChildFiftyFilteredObjects = 0;

                int childCount = ssDef.getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    RWUnitDef childDef = ssDef.getChild(i);
                    if (!MojoRWDTransform.isPSAsInfoWindow(childDef) && 
                    		WFProperty.HeightMode.getIntValue(childDef.getFormat(), -1) != 2) {
                        String childHeightStr = WFProperty.Height.getStringValue(childDef.getFormat(), null);
                        String topStr = WFProperty.Top.getStringValue(childDef.getFormat(), null);

                        double absHeight = c.convertLocaleSpecificNumberToDouble(childHeightStr) + c.convertLocaleSpecificNumberToDouble(topStr);
                        maxAbsoluteHeightOfChildFiftyFilteredObjects = Math.max(maxAbsoluteHeightOfChildFiftyFilteredObjects, absHeight);
                    }
                }

                //get subsection height
                double heightValue = c.convertLocaleSpecificNumberToDouble(heightStr);

                // Growing is capped by MaxHeight, and a MaxHeight of 0 means no cap. With height
                // 2, lowest child bottom 3.5 and MaxHeight 3, the result is 3; with MaxHeight 0 it
                // is 3.5. Shrinking goes down to the lowest child bottom.
                if (canIncrease && heightValue < maxAbsoluteHeightOfChildFiftyFilteredObjects) {
                    String maxHeightInInchesStr = WFProperty.MaxHeight.getStringValue(ssDef.getFormat(), null);
                    double maxHeightInInches = c.convertLocaleSpecificNumberToDouble(maxHeightInInchesStr);
                    heightValue = (maxHeightInInches == 0 || maxHeightInInches > maxAbsoluteHeightOfChildFiftyFilteredObjects) ? maxAbsoluteHeightOfChildFiftyFilteredObjects : maxHeightInInches;
                } else if (canDecrease && heightValue > maxAbsoluteHeightOfChildFiftyFilteredObjects) {
                    heightValue = maxAbsoluteHeightOfChildFiftyFilteredObjects;
                }                

                // Without grow or shrink, the stored Height string is returned unchanged, and it
                // may be null.
                heightStr = String.valueOf(heightValue);
            }
            return heightStr;
        }

        protected boolean skipSubsection(RWSection rwBean, RWSubsectionDef ssDef) {
            int subsecType = ssDef.getType();
            // Overlay subsections (type 9) are never skipped. CanShrink counts as a reason to skip
            // only when the documentSectionHeightMode preference is "0".
            boolean isOverlay = subsecType == 9;
            boolean noVisibleChildren = noVisibleChildren(rwBean, ssDef);
            boolean hideIfEmpty = WFProperty.HideIfEmpty.getBoolValue(ssDef.getFormat(), false);
            boolean canShrink = false;

            if("0".equals(getPreferenceValue("documentSectionHeightMode"))) {
                canShrink = WFProperty.CanShrink.getBoolValue(ssDef.getFormat(), false);
            }

            return !isOverlay && noVisibleChildren && (hideIfEmpty || canShrink);
        }

        /**
         * Counts as visible any child whose type is not 52, any child without a data bean, and any
         * visualization. A type-52 child is invisible only when its format-1 Enable is on and
         * NonFlashRender is 2. No children at all means nothing is visible.
         */
        private boolean noVisibleChildren(RWSection rwBean, RWSubsectionDef ssDef) {
            int childCount = rwBean.getChildCount();

            if(childCount == 0) {
            	return true;
            }
            RWBean rwb = getRWBean();

            for (int i = 0; i < childCount; ++i) {
                RWUnit child = rwBean.getChild(i);
                if(child.getDefinition().getType() != 52) {
                    return false;
                }
                try {
                    ViewBean currentVB = (ViewBean)rwb.getDataWebBean(child);

                    if(currentVB == null) {
                    	return false;
                    }
                    
                    if(isVisualization(currentVB) || isAndroidVisualization(currentVB)) {
                    	return false;//should show something
                    }

                    WebFormat fmt = currentVB.getFormat(1);
                    if(fmt == null || !WFProperty.Enable.getBoolValue(fmt, false)) {
                    	return false;
                    }
                    if(WFProperty.NonFlashRender.getIntValue(fmt, 0) != 2) {
                    	return false;
                    }
                } catch (Exception e) {
                    storeException(e);
                    return false;
                }
            }

            return true;
        }

        private BlockList createGraphDrillBlock(WebDrillMap drillMap) throws Exception {
            BlockList drillList = blockFactory.newBlockList();
            WebDrillMap uniqueDrillPaths = drillMap.getUniqueDrillPaths();

            for (int drillpathCount = 0; drillpathCount < uniqueDrillPaths.size(); ++drillpathCount) {
                Block drillBlock = blockFactory.newBlock();
                WebDrillPath webDrillPath = uniqueDrillPaths.get(drillpathCount);

                drillBlock.setOrCreateProperty("n", "String", webDrillPath.getName());
                drillBlock.setOrCreateProperty("tp", "Integer", webDrillPath.getDrillType());
                drillBlock.setOrCreateProperty("key", "String", webDrillPath.getKey());
                drillBlock.setOrCreateProperty("dwi", "Boolean", webDrillPath.isDrillWithin());
                // displayMode -1 means none is set, so the property is left out.
                if (webDrillPath.getDisplayMode() != -1) {
                    drillBlock.setOrCreateProperty("displayMode", "Integer", webDrillPath.getDisplayMode());
                }
                drillList.add(drillBlock);
            }

            return drillList;
        }

		/**
		 * Returns true when the block is final and the caller must stop filling it. An empty
		 * template always ends with an empty "eg". When the format's Enable property is off, or
		 * NonFlashRender is 0 or any other unlisted value, the result is false and rendering
		 * continues. Value 1 shows descriptor 4945 and value 2 shows an empty message.
		 */
		protected boolean addRWTemplateProperties(Block tmpBlock, ViewBean currentVB, RWGridGraphDef rwBean, RWGridGraphObject graphObj, Map<String, String> disabledPropOverrides) {
			if(currentVB.isTemplateEmpty()) {
                tmpBlock.getProperty("eg").setValue("");
                return true;
            }
            
            tmpBlock.getProperty("sid").setValue(graphObj.getSliceID());
            WebFormat rwtvdFormat = currentVB.getFormat(1);
            
            if(rwtvdFormat != null && WFProperty.Enable.getBoolValue(rwtvdFormat, false)) {
                int nonFlashRenderOption = WFProperty.NonFlashRender.getIntValue(rwtvdFormat, 0); 
                
                switch(nonFlashRenderOption)
                {
                    case 0: 
                        return false; 
                    case 1:
                        String customMsg = getDescriptor(4945);
                        tmpBlock.getProperty("eg").setValue(customMsg);
                        return true;
                    case 2:                        
                        tmpBlock.getProperty("eg").setValue("");
                        return true;
                }
            }
            
            return false; 
        }

		protected TransformInstance getXtabTransformInstance(ViewBean graphViewBean, RWGridGraphDef rwBean) throws WebTransformException {
			FormalParameter formalParam = MojoRWDTransform.this.templateStyleParam;
			Object paramValue = formalParam.getValue();

			// The template style parameter must have a value, otherwise the xtab transform cannot
			// be added.
			if (paramValue == null) {
				throw new WebTransformException(
						"Missing value for formal parameter: " + formalParam.getName());
			}

			String transformStyle = paramValue.toString();
			TransformInstance transformInstance = graphViewBean.addTransformByStyle(transformStyle);
			initXtabTransform(transformInstance, rwBean.getKey(), transformInstance.getTransform().getFormalParams());
			return transformInstance;
		}

		private void setErrorMessageProperty(ViewBean viewBean, Block errBlock, String propName) throws WebObjectsException,
				WebBeanException {
			String errMsg = getDescriptor(2388);
			String gridError = viewBean.getViewInstance().getGridData().getErrorMsg();
			// A non-empty grid error message replaces the default descriptor 2388.
			if (gridError != null && gridError.length() > 0) {
				errMsg = gridError;
			}

			errBlock.getProperty(propName).setValue(errMsg);
		}

        /**
         * A null bean, view instance or graph counts as empty. So does a graph with zero rows and
         * zero columns together, but one zero alone does not.
         */
        private boolean isDataEmpty(ViewBean rwBean) throws WebObjectsException, WebBeanException {
            if(rwBean == null) {
                return true;
            }

            WebViewInstance viewInstance = rwBean.getViewInstance();
            if(viewInstance == null) {
                return true;
            }

            WebGraph graph = viewInstance.getGraphObject();
            if(graph == null) {
                return true;
            }

            int graphTotalRows = graph.getGraphTotalRows();
            int graphTotalColumns = graph.getGraphTotalColumns();

            return (graphTotalRows == 0 && graphTotalColumns == 0); 
        }

		private String getTargetKeys(ViewBean vb, String targetKey, int axes, boolean[] usePartialDisplay) {
            boolean partialDisplay = true;    

            if(targetKeyMap == null) {
                targetKeyMap = new HashMap<MojoRWDTransform.RWLayoutContext.TargetKey, MojoRWDTransform.RWLayoutContext.TargetKeysWithPartialDisplay>();
            }

            // Entries are cached per grid key and axis bitmap for the life of this context. A
            // request for axes 3 first fills the axis 1 and axis 2 entries, then stores their
            // union under 3. When the template cannot be read, both exceptions are swallowed and
            // nothing is cached, so a later call tries again and this one returns null. Bitmaps
            // with neither bit 1 nor bit 2 set also return null.
            TargetKey currentTargetKey = new TargetKey(targetKey, axes);
            if(!targetKeyMap.containsKey(currentTargetKey)) {
                WebTemplate template = null;
                try {
                    template = vb.getViewInstance().getTemplate();
                } catch (WebObjectsException we) {} 
                  catch (WebBeanException wbe) {}

                if(template != null) {
                    //calculate all possible values
                    TargetKey axisOneKey = new TargetKey(targetKey, 1);
                    TargetKey axisTwoKey = new TargetKey(targetKey, 2);
                    
                    if((axes & 1) == 1) {
                        if(!targetKeyMap.containsKey(axisOneKey)) {
                            Set<String> targetKeys = new HashSet<String>();
                            partialDisplay = appendTargetKeyForAxis (targetKeys, template.getAxis(1));
                            targetKeyMap.put(axisOneKey, new TargetKeysWithPartialDisplay(vb, targetKeys, partialDisplay));
                        }
                    }

                    if((axes & 2) == 2) {
                        if(!targetKeyMap.containsKey(axisTwoKey)) {
                            Set<String> targetKeys = new HashSet<String>();
                            partialDisplay = appendTargetKeyForAxis(targetKeys, template.getAxis(2));
                            targetKeyMap.put(axisTwoKey, new TargetKeysWithPartialDisplay(vb, targetKeys, partialDisplay));
                        }
                    }

                    // The axis 1 and axis 2 entries always exist here, because a bitmap with both
                    // bits set passed both blocks above. The union has partial display only when
                    // both axes have it.
                    if((axes & 3) == 3) {
                        Set<String> targetKeys = new HashSet<String>();
                        targetKeys.addAll(targetKeyMap.get(axisOneKey).targetKeys);
                        targetKeys.addAll(targetKeyMap.get(axisTwoKey).targetKeys);
                        
                        partialDisplay = (targetKeyMap.get(axisOneKey).usePartialDisplay && 
                                          targetKeyMap.get(axisTwoKey).usePartialDisplay);
                        targetKeyMap.put(new TargetKey(targetKey, 3), 
                                         new TargetKeysWithPartialDisplay(vb, targetKeys, partialDisplay));
                    }
                }
            }

            if(targetKeyMap.containsKey(currentTargetKey)) {
                // usePartialDisplay is an out parameter and only element 0 is written. It is left
                // untouched when null is returned.
                usePartialDisplay[0] = targetKeyMap.get(currentTargetKey).usePartialDisplay;
                return targetKeyMap.get(currentTargetKey).targetKeyString;
            }
            return null;
        }

        private boolean appendTargetKeyForAxis(Set<String> targetKeys, WebAxis axis) {
            boolean partialDisplay = true;
            int columnUnitCount = axis.size();

            // Units without a control add nothing. Duplicate keys collapse in the set.
            for (int u = 0; u < columnUnitCount; ++u) {
                RWControl control = axis.get(u).getControl();
                if(control != null) {
                    String[] groupByTargetKeys = control.getGroupByTargetKeys();
                    for(int i=0; i < groupByTargetKeys.length; i++) {
                        targetKeys.add(groupByTargetKeys[i]);
                    }
                }
            }
            return partialDisplay;
        }

        private Block createRWGraphBlock(ViewBean currentVB, RWGridGraphDef rwBean, RWGridGraphObject graphObj, Map<String, String> disabledPropOverrides) throws Exception {
			Block graphBlock = blockFactory.newBlock("RWGraph");
            addRWUnitProperties(graphBlock, rwBean, graphObj);

            String tooltip = graphObj.getToolTip();
            String encodedTooltip = null;
            if (GridTransformHelper.encodeTooltips()) {
                // Display mode 7 uses tooltip encoding, and the other modes use the grid helper's
                // encoding. When tooltip encoding is turned off, plain HTML encoding is used.
                if (rwBean.getDisplayMode() == 7) {
                    encodedTooltip = HTMLHelper.encodeForTooltip(tooltip);
                } else {
                    encodedTooltip = GridTransformHelper.encode(tooltip);
                }
            } else {
                encodedTooltip = HTMLHelper.encode(tooltip);
            }
            String tooltipText = WFProperty.TooltipText.getStringValue(rwBean.getFormat(), null);

            // When the TooltipText format is static, the encoded tooltip goes into
            // disabledPropOverrides instead of onto the block.
            if (!StringUtils.isEmpty(encodedTooltip)) {
                if(TransformStringUtil.isStatic(tooltipText)) {
                    disabledPropOverrides.put("tooltip", encodedTooltip);
                } else {
                    graphBlock.getProperty("tooltip").setValue(encodedTooltip);
                }
            }

            // Export options are set before the early return below, so blocks finished by
            // addRWTemplateProperties still carry them.
            setExportOptions(graphBlock);

            if(addRWTemplateProperties(graphBlock, currentVB, rwBean, graphObj, disabledPropOverrides)) {
                return graphBlock;
            }

            setActionsOptions(graphBlock);

            if (!currentVB.isTemplateEmpty()) {
                // With no graph data, "eg" is set only in quick-switch mode, display mode 2 or
                // display mode 7. "hgie" is set in every case and is the inverse of the session's
                // show-empty-message setting. The custom no-data message overrides descriptor 2388
                // when it is non-empty.
                if(isDataEmpty(currentVB)) {
                    WebIServerSession session = getAppContext().getAppSessionManager().getActiveSession();
                    boolean showEmptyMessage = ReportTransformHelper.checkDisplayEmptyReportMessageInRWD(session);	
                    if (isQuickSwitchEnabled(rwBean) || rwBean.getDisplayMode() == 2) {
                        if (showEmptyMessage) {
                            String errMsg = getDescriptor(2388);
                            String customMessage = ReportTransformHelper.getNoDataCustomMessage(session);
                            if (customMessage != null && customMessage.length() > 0) {
                                errMsg = customMessage;
                            }
                            graphBlock.getProperty("eg").setValue(errMsg);
                        } else {
                            graphBlock.getProperty("eg").setValue("");
                        }
                    } else if (rwBean.getDisplayMode() == 7) {
                        graphBlock.getProperty("eg").setValue("");
                    }
                    graphBlock.setOrCreateProperty("hgie", "Boolean", !showEmptyMessage);
                    return graphBlock;
                }

                WebGraph graph = currentVB.getGraphBean().getGraphObject();
                // Any missing chart, graph error or empty graph-type set replaces the graph with
                // descriptor 6201.
                if (!graph.isChartAvailable() || StringUtils.isNotEmpty(graph.getErrorInGraph()) || graph.getGraphTypesAvailable() == 0) {
                    graphBlock.getProperty("eg").setValue(getDescriptor(6201));
                    return graphBlock;
                }
            }

            SimpleList gaList = GridTransformHelper.RemoveDulicateGraphAreas(currentVB.getGraphBean().getGraphObject().getGraphAreas());
            BlockExporter ge = BlockExporterFactory.getInstance().getExporter(WebGraphArea.class);
            boolean encodeTooltip = GridTransformHelper.encodeTooltips();
            if (gaList != null) {
                BlockList areas = getList(graphBlock, "as");
                
                // Shared by every area in the loop. getTargetKeys overwrites element 0 each time
                // it finds cached keys.
                boolean hasPartialDisplay[] = {true};

                for (int gaListCount = 0; gaListCount < gaList.size(); ++gaListCount) {
                    WebGraphArea graphArea = (WebGraphArea) gaList.item(gaListCount);

                    // zoomCoordinates rewrites coordinates, so it acts on the object returned by
                    // copy() rather than on the entry held in gaList.
                    graphArea = graphArea.copy();

                    zoomCoordinates(graphArea);

                    Block areaBlock = ge.exportBlock(null, "RWGraphArea", graphArea);
                    // The tooltip is read before encoding. Both this raw value and "tgbs" decide
                    // below whether the area is kept.
                    String toolipText = (String) areaBlock.getProperty("tooltip").getValue();
                    if (encodeTooltip && StringUtils.isNotEmpty(toolipText)) {
                        areaBlock.setOrCreateProperty("tooltip", "String", GridTransformHelper.encode(toolipText));
                    }

                    WebDrillMap drillMap = graphArea.getDrillMap();
                    if (drillMap != null) {
                        areaBlock.setOrCreateProperty("dp", "List", createGraphDrillBlock(drillMap));
                    }

                    areaBlock.setOrCreateProperty("ggid", "Integer", graphArea.getGroupID());
                    areaBlock.setOrCreateProperty("goid", "Integer", graphArea.getObjectID());
                    areaBlock.setOrCreateProperty("gsid", "Integer", graphArea.getSeriesID());
                    boolean control = false;
                    if (graphArea.isLinkedToControl()) {
                        int axisBitMap = graphArea.getAxesBitMap();
                        
                        String targetKeys = getTargetKeys(currentVB, rwBean.getKey(), axisBitMap, hasPartialDisplay);
                        
                        if(targetKeys != null) {
                            areaBlock.getProperty("tgbs").setValue(targetKeys); 
                        }
                        
                        @SuppressWarnings("unchecked")
                        Set<RWControl> rwControls = graphArea.getRWControls();
                        StringBuilder controlKeys = new StringBuilder();
                        StringBuilder infoWindowsForControlTargets = new StringBuilder();
                        for (Iterator<RWControl> it = rwControls.iterator(); it.hasNext();) {
                            RWControl rwControl = it.next();
                            controlKeys.append(rwControl.getKey());
                            if(it.hasNext()) {
                                controlKeys.append("\u001e");    
                            }                            
                            if(rwControl instanceof RWSelectorControl) {
                                // A single selector with a non-zero target type marks the whole
                                // area as control-targeting (tty = 1).
                                control = control || (((RWSelectorControl)rwControl).getTargetType() != 0);
                            }
                            if(StringUtils.isNotEmpty(rwControl.getInfoWindowTarget())) {
                            	if(infoWindowsForControlTargets.length() > 0) {
                        			infoWindowsForControlTargets.append("\u001e");
                        		}
                        		infoWindowsForControlTargets.append(rwControl.getInfoWindowTarget());
                            }
                        }
                        if(control){
                            areaBlock.getProperty("tty").setValue(1);
                        }
                        String keys = controlKeys.toString();
                        if(StringUtils.isNotEmpty(keys)){
                            areaBlock.getProperty("cks").setValue(keys);
                        }
                        if(StringUtils.isNotEmpty(infoWindowsForControlTargets.toString())) {
                        	areaBlock.setOrCreateProperty("ifw", "String", infoWindowsForControlTargets.toString());
                        }
                    }

                    buildHyperLinksForGraphAreas(areaBlock, graphArea);

                    // Areas with neither a tooltip nor group-by target keys are dropped, although
                    // their drill paths and links have already been built.
                    if (StringUtils.isNotEmpty(toolipText) || StringUtils.isNotEmpty((String)areaBlock.getProperty("tgbs").getValue())) {
                        areas.add(areaBlock);
                    }
                }
            }

            return graphBlock;
		}

        private void buildHyperLinksForGraphAreas(Block blocks, WebGraphArea graphArea) throws Exception {
            List hyperlinks = graphArea.getHyperLinks();
            BlockList blockList = BlockFactory.getInstance().newBlockList();

            for(int i=0; i< hyperlinks.size(); i++) {
                MojoXtabTransformImpl.buildLinkMap(blockList,(WebHyperLinks)hyperlinks.get(i));
            }
            // "lm" is always set, as an empty list when the area has no hyperlinks.
            blocks.setOrCreateProperty("lm", "List", blockList);
        }

        private void zoomCoordinates(WebGraphArea graphArea) {
            String originalCoordinates = graphArea.getCoordinates();
            String[] coords = originalCoordinates.split(",");

            String calculatedCoordinates = "";

            // A factor of 0 or 1 leaves the coordinates untouched. Otherwise each integer is
            // scaled and rounded: "10,20,35" at 1.5 becomes "15,30,53", since 52.5 rounds up. A
            // non-integer entry, including one from an empty coordinate string, makes
            // Integer.valueOf throw NumberFormatException.
            if (desiredZoomFactor != 0.0 && desiredZoomFactor != 1.0) {
                for (int i = 0; i < coords.length; ++i) {
                    int x = Integer.valueOf(coords[i]).intValue();
                    long calcedX = Math.round(x * desiredZoomFactor);

                    if (i == 0) {
                        calculatedCoordinates = String.valueOf(calcedX);
                    } else {
                        calculatedCoordinates = calculatedCoordinates + "," + calcedX;
                    }
                }

                if (!calculatedCoordinates.isEmpty()) {
                    graphArea.setCoordinates(calculatedCoordinates);
                }
            }
        }

        /**
         * Creates the grid block of a RW grid/graph object by transforming the
         * given view bean.
         *
         * @param viewBean
         * @param gridDef
         * @param gridGraphObject
         * @param staticProps
         * @return
         * @throws Exception
         */
        protected Block createRWGridBlock(ViewBean viewBean,
            RWGridGraphDef gridDef, RWGridGraphObject gridGraphObject,
            Map< String, String > staticProps) throws Exception {
            Block templateBlock = BlockFactory.getInstance().newBlock("RWTemplate");
            // When template properties take over, the object properties go on the template block
            // and the view bean is never transformed.
            if (addRWTemplateProperties(templateBlock, viewBean, gridDef,
                gridGraphObject, staticProps)) {
                addRWObjectProperties(templateBlock, gridDef, gridGraphObject,
                    staticProps);
                return templateBlock;
            }

            getXtabTransformInstance(viewBean, gridDef);

            // the request may name a style per definition key whose
            // reportXMLStyle replaces the default transform style
            String sdpKeys = viewBean.getBeanContext().getRequestKeys().getValue("sdpKeys");
            String reportXMLStyle = null;
            if (sdpKeys != null) {
                JSONObject styleKeys = new JSONObject(sdpKeys);
                if (styleKeys.has(gridDef.getKey())) {
                    StyleCatalog styleCatalog = ((RWBean) viewBean.getParent())
                        .getBeanContext().getStyleCatalog();
                    String styleName = styleKeys.getString(gridDef.getKey());
                    ActualParameter styleParam = styleCatalog.getStyles()
                        .getStyle(styleName).getActualParams()
                        .getActualParameter("reportXMLStyle");
                    if (styleParam != null) {
                        reportXMLStyle = styleParam.getValue().toString();
                    }
                }
            }

            MarkupOutput output;
            if (reportXMLStyle != null) {
                output = viewBean.transform(reportXMLStyle);
            } else {
                output = viewBean.transform();
            }
            // Exactly one block is expected. With assertions off, only the first block is used.
            assert output.getBlockCount() == 1;
            Block gridBlock = output.getBlock(0);

            if (gridDef.getDataSet() != null) {
                gridBlock.getOrCreateProperty("datasetId", "String").setValue(
                    gridDef.getDataSet().getSourceObject().getID());
            }

            // The display mode decides which extras apply. Mode 7 skips the object properties, and
            // mode 2 skips the result window.
            int displayMode = getEffectiveDisplayMode(gridDef);
            if (displayMode != 7) {
                addRWObjectProperties(gridBlock, gridDef, gridGraphObject,
                    staticProps);
            }
            if (displayMode != 2) {
                addResultWindowBlock(gridGraphObject, gridBlock);
            }

            // Number formats are added only when a view instance exists and its grid has data. nf
            // is built with the currency flag set and nfu without it.
            if (viewBean.getViewInstance() != null
                && !GridTransformHelper.isGridEmpty(viewBean.getViewInstance().getGridData())) {
                gridBlock.getOrCreateProperty("nf", "List").setValue(
                    createNumberFormatsBlock(viewBean.getViewInstance().getTemplate(),
                        getAppContext(), true));
                gridBlock.getOrCreateProperty("nfu", "List").setValue(
                    createNumberFormatsBlock(viewBean.getViewInstance().getTemplate(),
                        getAppContext(), false));
            }

            setExportOptions(gridBlock);
            return gridBlock;
        }

        protected BlockList createNumberFormatsBlock(WebTemplate template, AppContext context, boolean isCurrencyFormat) throws Exception {
            return null;
        }

        /**
         * Initializes the xtab transform instance with required params.
         *
         * @param instance
         * @param nodeKey
         * @param params
         */
        private void initXtabTransform(TransformInstance instance, String nodeKey, FormalParameters params) {
            FormalParameters transformParams
                = instance.getTransform().getFormalParams();

            // The map is created once and then handed to every xtab transform. All grids of the
            // document therefore share and add to the same style map.
            if (xtabStyles == null) {
                xtabStyles = new HashMap<>();
            }

            // This local float shadows the outer int field, which is why the -1 branch below names
            // MojoRWDTransform.this.zoomFactor explicitly. The cast unboxes, so the parameter must
            // hold a Float.
            float zoomFactor = (Float) zoomFactorParam.getValue();

            // set style name properties.
            setFormalParameter(
                transformParams,
                "stylesMap",
                xtabStyles);

            setFormalParameter(
                transformParams,
                "nodeKey",
                nodeKey);

            // A zoomFactorParam value of -1 means no zoom was given, so the transform's own
            // integer zoomFactor is passed on. Any other value is treated as a fraction and turned
            // into a rounded percent. For example, 1.25 becomes 125 and 0.333 becomes 33.
            setFormalParameter(
                transformParams,
                "zoomFactor",
                zoomFactor == -1f
                    ? MojoRWDTransform.this.zoomFactor
                    : Math.round(zoomFactor * 100));

            setFormalParameter(
                transformParams,
                "showSubtitle",
                getPreferenceValue("showSubtitle"));

            // forceShowForm is passed on only when it is present and true. A false value leaves
            // the transform's own setting in place.
            if(params.containsFormalParameter("forceShowForm")) {
                Boolean showForm = (Boolean)params.getFormalParameter("forceShowForm").getValue();
                if(showForm) {
                    setFormalParameter (
                            transformParams,
                            "forceShowForm",
                            showForm);
                }
            }
        }

        /**
         * Helper method to set formal parameter
         *
         * @param params
         * @param name
         * @param value
         */
        private void setFormalParameter(
            FormalParameters params,
            String name,
            Object value) {

            // Parameters the transform does not declare are skipped silently.
            if (params.containsFormalParameter(name)) {
                params.getFormalParameter(name).setValue(value);
            }
        }

        /**
         * Creates a result window block and adds it to a container block.
         *
         * @param targetBlock
         * @param blockPropertyName
         * @param bottomBuffer
         * @param bottomCeil
         * @param topCeil
         * @param rightMargin
         * @param topBuffer
         * @throws Exception
         */
        private void addResultWindow(
            Block targetBlock,
            String blockPropertyName, int bottomBuffer, int bottomCeil,
            int topCeil, int rightMargin, int topBuffer) throws Exception {
            Block rw = BlockFactory.getInstance().newBlock("ResultWindow");
            rw.getProperty("bb").setValue(bottomBuffer);
            rw.getProperty("bc").setValue(bottomCeil);
            rw.getProperty("tc").setValue(topCeil);
            rw.getProperty("rm").setValue(rightMargin);
            rw.getProperty("tbc").setValue(topBuffer);
            targetBlock.getOrCreateProperty(blockPropertyName, "Block")
                .setValue(rw);
        }

        /**
         * Creates a RWGridGraph block.
         *
         * @param viewBean
         * @param gridDef
         * @param gridGraphObject
         * @return
         * @throws Exception
         */
        private Block createRWGridGraphBlock(ViewBean viewBean,
            RWGridGraphDef gridDef, RWGridGraphObject gridGraphObject,
            Map< String, String > staticProps) throws Exception {
            // Create the RWGridGraph block
            Block retBlock = blockFactory.newBlock("RWGridGraph");
            // Add the oe flag for the grid
            setExportOptions(retBlock);

            // add the RW object properties
            addRWObjectProperties(retBlock, gridDef, gridGraphObject,
                staticProps);
            if (addRWTemplateProperties(retBlock,
                viewBean, gridDef, gridGraphObject, staticProps)) {
                return retBlock;
            }

            // Create the grid block
            Block gridBlock = createRWGridBlock(viewBean, gridDef,
                gridGraphObject, staticProps);
            // Create the graph Block
            Block graphBlock = createRWGraphBlock(viewBean, gridDef,
                gridGraphObject, staticProps);

            // add the two block to the result
            BlockList rwChildren = getList(retBlock, "children");
            // The grid block is added first and the graph block second, and consumers may rely on
            // that order.
            rwChildren.add(gridBlock);
            rwChildren.add(graphBlock);
            return retBlock;
        }

        /**
         * Returns true if the given section should be ignored. We ignore a
         * section if all of its subsections should be ignored.
         */
        protected boolean ignoreSection(RWSection section, RWSectionDef parentDef) {
            // A root section, or one whose parent definition has type 1, is always ignored. A
            // section with no children is ignored as well, because the loop never finds a kept
            // child.
            if ((section.getParent() == null) || (parentDef.getType() == 1)) {
                return true;
            } else {
                for (int i = 0; i < section.getChildCount(); i++) {
                    RWSection child = (RWSection) section.getChild(i);
                    if (!skipSubsection(child, (RWSubsectionDef)child.getDefinition())) {
                        return false;
                    }
                }
                return true;
            }
        }

        /**
         * Adds the given block as a child of the block at the top of the stack
         * using the given named list of children.
         */
        private void addBlockToList(Block child, Stack< Block > stack,
                                    String listName) {
            // The stack must not be empty. peek throws EmptyStackException in that case, and the
            // assert only guards against a null entry.
            Block parent = (Block)stack.peek();
            assert (parent != null);
            getList(parent, listName).add(child);
        }

        /**
         * Stores the given exception in a list so that it can be reported
         * later.
         *
         * @param e
         *            The exception to store.
         */
        protected void storeException(Exception e) {
            // The list stays null until the first error is stored.
            if (exceptions == null) {
                exceptions = new ArrayList< Exception >();
            }
            exceptions.add(e);
        }

        /**
         * Creates a RWSection block.
         *
         * @param rwSectionDef
         * @param rwSection
         * @return
         * @throws Exception
         */
        private Block createRWSectionBlock(RWSectionDef rwSectionDef,
            RWSection rwSection) throws Exception {

            Block rwSectionBlock = blockFactory.newBlock("RWSection");

            addRWUnitProperties(rwSectionBlock, rwSectionDef, rwSection);

            // add the group-by elements of the section as a list
            if (rwSection.getGroupByElements().size() > 0) {
                StringBuilder pbesBuilder = new StringBuilder();
                pbesBuilder.append("[");
                for (int i = 0; i < rwSection.getGroupByElements().size(); i++) {
                    RWGroupByElement rwGroupByObj = (RWGroupByElement)rwSection
                        .getGroupByElements().item(i);
                    pbesBuilder
                        .append(addElementList(rwGroupByObj.getID()));
                    if (i != rwSection.getGroupByElements().size() - 1) {
                        pbesBuilder.append(",");
                    }
                }
                pbesBuilder.append("]");
                rwSectionBlock.getProperty("pbes").setValue(
                    pbesBuilder.toString());
            }
            return rwSectionBlock;

        }

        /**
         * Creates a RWPanelStack block.
         *
         * @param rwPanelStackDef
         * @param rwSection
         * @return
         * @throws Exception
         */
        private Block createRWPanelStackBlock(RWPanelStackDef rwPanelStackDef,
            RWSection rwSection) throws Exception {

            Block rwPanelStack = blockFactory.newBlock("RWPanelStack");

            addRWObjectProperties(rwPanelStack, rwPanelStackDef, rwSection);

            // selKey names the panel that is current when the document is rendered.
            rwPanelStack.getProperty("selKey").setValue(
                rwPanelStackDef.getCurrentPanel().getKey());

            return rwPanelStack;

        }

        /**
         * Returns the next widget ID for the given RW definition key: 1 for
         * its first object, 2 for the second, and so on.
         *
         * @param rwDefID
         * @return
         */
        private int buildWidgetId(String rwDefID) {
            // widgetIDMap must be assigned before the first call, because it is not created here.
            // Calls for one key return 1, 2, 3 in turn, and every key counts on its own.
            int woundId = 0;
            if (widgetIDMap.containsKey(rwDefID)) {
                woundId = widgetIDMap.get(rwDefID).intValue();
            }
            woundId++;
            widgetIDMap.put(rwDefID, Integer.valueOf(woundId));

            return woundId;
        }

        /**
         * Adds the standard properties (k, wid, title) to the given Block,
         * taking them from the corresponding RWUnitDef.
         *
         * @param block
         * @param unitDef
         * @param unit
         */
        private void addRWUnitProperties(Block block, RWUnitDef unitDef,
            RWUnit unit) {
            String key = unitDef.getKey();
            block.getProperty("k").setValue(key);

            // Each call takes the next number for this key. A def that gets unit properties twice
            // therefore ends up with two different ids. For example, a grid/graph gets wid 1 on
            // its RWGridGraph block and wid 2 on its inner grid block.
            int woundId = buildWidgetId(key);
            block.getProperty("wid").setValue(woundId);

            block.setOrCreateProperty("title", "String", unitDef.getName());

        }

        /**
         * Creates a RWSubsection block.
         *
         * @param rwSubSectionDef
         * @param section
         * @return
         * @throws Exception
         */
        private Block createRWSubsectionBlock(RWSubsectionDef rwSubSectionDef,
            RWSection section) throws Exception {

            Block subSectionBlock = blockFactory.newBlock("RWSubsection");

            // add basic RW props
            addRWUnitProperties(subSectionBlock, rwSubSectionDef, section);

            return subSectionBlock;

        }

        /**
         * Adds the standard properties (k, etc.) for a RW Object block to the
         * given Block. The block can have additional properties beyond the
         * standard ones; these are added by the caller.
         *
         * @param block
         * @param def
         * @param rwObject
         * @param staticProps
         */
        private void addRWObjectProperties(Block block, RWUnitDef def,
            RWObject rwObject, Map< String, String > staticProps) {
            addRWUnitProperties(block, def, rwObject);

            // RW objects also have the standard tooltip property
            String tooltip = HTMLHelper.encodeForTooltip(rwObject.getToolTip());
            String tooltipTextFormat = WFProperty.TooltipText.getStringValue(
                def.getFormat(), null);

            // An empty tooltip is skipped. A static tooltip format sends the tooltip into
            // staticProps instead of onto the block.
            if (!StringUtils.isEmpty(tooltip)) {
                if (TransformStringUtil.isStatic(tooltipTextFormat)) {
                    staticProps.put("tooltip", tooltip);
                } else {
                    block.getProperty("tooltip").setValue(tooltip);
                }
            }

        }

        /**
         * The section variant takes its tooltip from the format's TooltipText rather than from the
         * object. It always writes the tooltip to the block, even when the format is static.
         */
        private void addRWObjectProperties(Block block, RWUnitDef def,
            RWSection rwSection) {
            addRWUnitProperties(block, def, rwSection);

            // section objects also have the standard tooltip property
            String tooltip = WFProperty.TooltipText.getStringValue(def.getFormat(), null);
            tooltip = HTMLHelper.encodeForTooltip(tooltip);
            if (!StringUtils.isEmpty(tooltip)) {
                block.getProperty("tooltip").setValue(tooltip);
            }

        }

        /**
         * Creates a Block for a "plain vanilla" RW object, that is, one that
         * has no value and really just exists as a grid placeholder (e.g., a
         * banding break).
         *
         * @param def
         *            The definition of the RW object to create.
         * @return The created block.
         * @throws Exception
         */
        private Block createRWObjectBlock(RWUnitDef def, RWObject obj,
            Map< String, String > staticProps) throws Exception {
            Block block = blockFactory.newBlock("RWObject");

            // The generic RW object properties are just the standard ones
            addRWObjectProperties(block, def, obj, staticProps);
            return block;
        }

        /**
         * Helper method to add the single value property to RW value objects.
         */
        private void addRWValueObjectProperties(Block block, RWUnitDef def,
            RWObject rwValueObject, Map< String, String > staticProps) {
            // The common properties
            addRWObjectProperties(block, def, rwValueObject, staticProps);
            String value = (String)rwValueObject.getValue();

            // An empty or null value leaves "v" unset and also skips the image properties below.
            if (!StringUtils.isEmpty(value)) {
                String thresholdId = rwValueObject.getThresholdId();
                if (StringUtils.isNotEmpty(thresholdId)) {
                    // A threshold whose replace type is 10 replaces the value with quick-symbol
                    // HTML. Any other threshold, or a missing one, keeps the value but
                    // HTML-encodes it.
                    RWThreshold thresh = (RWThreshold) rwValueObject.getDefinition().getThresholds()
                        .get(thresholdId);
                    if (thresh != null
                        && thresh.getReplaceType() == 10)
                    {
                        // the special character is shown as a quick symbol
                        value = EnumQuickSymbol.getHTML(thresh.getReplaceText(),
                            getAppContext().getBrowserSettings().getBrowserType());
                    } else {
                        value = TransformStringUtil.encodeForHtml(value);
                    }
                } else if (def.getType() != 107) {
                    value = TransformStringUtil.encodeForHtml(value);
                }

                // Type 102 is cast to RWImageDef, so only image definitions may carry it. The URI
                // conversion runs after encoding and depends on the browser type-and-version code.
                if (def.getType() == 102) {
                    if (getAppContext().getBrowserSettings().getBrowserTypeAndVersion() == 1024) {
                        value = HTMLHelper.convertImageUri(value);
                    }
                    block.setOrCreateProperty("ut", "Integer",
                        ((RWImageDef)def).getURLType());
                    // add n property for the image name
                    block.setOrCreateProperty("n", "String",
                        ((RWImageDef)def).getImageName());
                }
                block.getProperty("v").setValue(value);
            }

        }

        /**
         * Creates a Block for a so-called "value object". All such RW objects
         * have a "v" property, which is the "display value" of the object.
         *
         * @param def
         *            The definition of the RW object to create.
         * @return The created block.
         * @throws Exception
         */
        private Block createRWValueObjectBlock(RWUnitDef def, RWObject obj,
            Map< String, String > staticProps) throws Exception {
            Block block = blockFactory.newBlock("RWValueObject");
            addRWValueObjectProperties(block, def, obj, staticProps);

            return block;
        }

        /**
         * Adds link-specific properties to the input Block.
         *
         * @param block
         * @param def
         * @param rwValueObject
         */
        private void addRWLinkObjectProperties(Block block, RWUnitDef def,
            RWObject rwValueObject, Map< String, String > staticProps) {
            addRWValueObjectProperties(block, def, rwValueObject, staticProps);
        }

        /**
         * Creates a Block for a "link object". It gets the same properties as
         * an ordinary value object.
         *
         * @param def
         *            The definition of the RW object to create.
         * @return The created block.
         * @throws Exception
         */
        private Block createRWLinkObjectBlock(RWUnitDef def, RWObject obj,
            Map< String, String > staticProps) throws Exception {
            Block block = blockFactory.newBlock("RWLinkObject");
            addRWLinkObjectProperties(block, def, obj, staticProps);
            return block;
        }

        /**
         * Creates a Block for a HTML container value object. It's the same as
         * an ordinary value object, plus the encoded raw value.
         */
        protected Block createRWHTMLContainerBlock(RWUnitDef def, RWObject obj,
            Map< String, String > staticProps) throws Exception {
            Block block = blockFactory.newBlock("RWHTMLObject");
            addRWValueObjectProperties(block, def, obj, staticProps);

            // The raw value is HTML-encoded into "rv" alongside the display value "v".
            String rawValue = ((RWHTMLObject)obj).getRawDataValue();

            block.setOrCreateProperty("rv", "String", HTMLHelper.encode(rawValue));
            return block;
        }

        /**
         * Creates a Block for an editable text, adding the transaction
         * properties of a transaction column.
         */
        protected Block createRWEditableTextBlock(RWUnitDef def, RWObject obj,
            Map< String, String > staticProps) throws Exception {
            Block block = blockFactory.newBlock("RWEditableText");
            addRWLinkObjectProperties(block, def, obj, staticProps);
            int action = ((RWTextObject)obj).getTransactionAction();

            // Transaction properties are added only for type 106 definitions whose transactable
            // unit is editable.
            if (def.getType() == 106) {
                WebTransactableUnit tu = ((RWTextDef)def).getTransactableUnit();
                if (MojoXtabTransformImpl.isEditable(tu)) {
                    block.getProperty("rv").setValue(
                        ((RWTextObject)obj).getRawDataValue());
                    block.getProperty("cls").setValue(
                        XMLUtils.escapeString(((RWTextObject)obj)
                            .getTransactionColumns()));
                    block.getProperty("key").setValue(
                        ((RWTextObject)obj).getTransactionKey());
                    if (((RWTextObject)obj).isModifiedByTransaction()) {
                        block.setOrCreateProperty("mdf", "Integer",
                            1);
                    }
                    // Treat the Control's action as an extra Transaction Action
                    int inputCtrlAction = ((RWTextDef)def).getTransactableUnit().getInputControl().getTransactionAction();
                    if (inputCtrlAction != 0) {
                        // The input control's action is OR-ed into the object's action as bit
                        // flags. For example, 2 | 4 gives 6.
                        action = action | inputCtrlAction;
                    }
                    // edb is set only when the key is the empty string. A null key does not set
                    // it.
                    if("".equals(((RWTextObject)obj).getTransactionKey())) {
                        block.setOrCreateProperty("edb", "Integer",1);
                    }

                    WebTransactableUnit transactableUnit = ((RWTextDef) def)
                            .getTransactableUnit();
                    BlockList ddValList = getDataDrivenValuesList(transactableUnit);
                    block.getProperty("vls").setValue(ddValList);

                }
            }

            // take action if any
            if (action != 0) {
                block.setOrCreateProperty("tta", "Integer", action);
            }

            return block;
        }

        /**
         * Adds thresholds id if exists for a given RW Object unit block.
         *
         * @param targetBlock
         * @param def
         */
        private void addRWThresholdIdProperty(Block targetBlock, RWUnit def) {
            String thresholdId = def.getThresholdId();
            if (StringUtils.isNotEmpty(thresholdId)) {
                targetBlock.setOrCreateProperty("tid", "String",
                    getThresholdKey(thresholdId));
            }
        }

        /**
         * add the navigation information for RW element into RW block
         *
         * @param retBlock
         * @param block
         * @param rwUnitDef
         * @param rwObject
         * @throws WebObjectsException
         */
        private void addHyperlinkProperties(Block retBlock, Block block, RWUnitDef rwUnitDef,
            RWObject rwObject) throws WebObjectsException {
            WebFormat format = rwUnitDef.getFormat();
            boolean isHyperlink = WFProperty.IsHyperlink.getBoolValue(format, false);
            String infoWindowTarget = WFProperty.InformationWindowTarget.getStringValue(rwUnitDef.getFormat(), null);

            // Precedence is the hyperlink flag first, then the information window target, and
            // finally the default hyperlink's target object. An empty object hyperlink with the
            // flag set means the link is read from the object's value.
            if (isHyperlink) {
                if (StringUtils.isEmpty(rwObject.getHyperLink())) {
                    addDynamicNavigationLink(retBlock, block, rwUnitDef, rwObject);
                } else {
                    addStaticNavigationLink(retBlock, block, rwUnitDef, rwObject);
                }
            } else if (StringUtils.isNotEmpty(infoWindowTarget)) {
                if (retBlock != null) {
                    retBlock.getProperty("ifw").setValue(infoWindowTarget);
                }
            } else {
                WebHyperLinks hyperlinks = rwObject.getHyperLinks();
                if (hyperlinks != null) {
                    WebHyperLink defaultHyperlink = hyperlinks.getDefault();
                    if (defaultHyperlink != null) {
                        WebObjectInfo targetObjInfo = defaultHyperlink.getTargetObject();
                        if (targetObjInfo != null) {
                            block.getOrCreateProperty("tnm", "String").setValue(targetObjInfo.getName());
                            block.getOrCreateProperty("tid", "String").setValue(targetObjInfo.getID());
                            block.getOrCreateProperty("ttp", "Integer").setValue(targetObjInfo.getType());
                            block.getOrCreateProperty("tstp", "Integer").setValue(targetObjInfo.getSubType());
                            block.getOrCreateProperty("tvmd", "Integer").setValue(targetObjInfo.getViewMediaSettings().getDefaultMode());
                        }
                    }
                    WebHyperLinkWrapper webHyperLinkWrapper = new WebHyperLinkWrapper(defaultHyperlink);
                    // url is written only when a default hyperlink exists, even though the wrapper
                    // is built either way.
                    if (defaultHyperlink != null) {
                        String url = RWTransformHelper.addCSRFIntoURL(webHyperLinkWrapper
                            .getURL(), getAppContext());
                        block.getProperty("url").setValue(url);
                    }
                }
            }
        }

        /**
         * add static navigation
         *
         * @param retBlock
         * @param block
         * @param def
         * @param rwObject
         */
        private void addStaticNavigationLink(Block retBlock, Block block, RWUnitDef def,
            RWObject rwObject) {
            String url = rwObject.getHyperLink();
            String nv = WFProperty.Hyperlink.getStringValue(def.getFormat(), null);
            populateUrlProperty(retBlock, block, url, nv);
        }

        /**
         * add dynamic navigation
         *
         * @param retBlock
         * @param block
         * @param def
         * @param rwObject
         */
        private boolean addDynamicNavigationLink(Block retBlock, Block block, RWUnitDef def,
            RWObject rwObject) {
            // the value of the object holds an anchor with url, text and target
            AnchorStructure anchorStructure = TransformStringUtil
                .getAnchorStructure((String)rwObject.getValue());
            // A value that does not parse as an anchor returns false and leaves both blocks
            // untouched.
            if (anchorStructure == null) {
                return false;
            }

            // static or dynamic link
            String nv = WFProperty.Hyperlink.getStringValue(def.getFormat(), null);
            populateUrlProperty(retBlock, block, anchorStructure.url, nv);
            // the new text to display
            block.getProperty("v").setValue(
                TransformStringUtil.encodeForHtml(anchorStructure.v));

            // Target frame for the navigation
            if ((anchorStructure.target != null) && (retBlock != null)) {
                retBlock.getProperty("target").setValue(anchorStructure.target);
            }
            return true;
        }

        /**
         * populate the url property
         *
         * @param retBlock
         * @param block
         * @param url
         * @param nv
         */
        private void populateUrlProperty(Block retBlock, Block block, String url, String nv) {
            // The CSRF token is added before routing. Static links go to retBlock and all others
            // to block, and a null target block drops the url.
            url = RWTransformHelper.addCSRFIntoURL(url, getAppContext());

            if (TransformStringUtil.isStatic(nv)) {
                // static links go into retBlock
                if (retBlock != null) {
                    retBlock.getProperty("url").setValue(url);
                }
            } else if (block != null) {
                // other links go into the value block
                block.getProperty("url").setValue(url);
            }
        }

        /**
         * Adds the drill links of the given RW object. Static links go into
         * retBlock, the others into block.
         *
         * @param retBlock
         * @param block
         * @param rwUnitDef
         * @param rwObject
         */
        private void addDrillLinks(Block retBlock, Block block, RWUnitDef rwUnitDef, RWObject rwObject) {
            try {
                WebHyperLinks webHyperLinks = rwObject.getHyperLinks();
                Block drillLinksBlock = null;

                // reuse the existing container when building the definition tree
                if (buildDefnTree
                    && (retBlock.getProperty("dl").getValue() != null)) {
                    drillLinksBlock = (Block)retBlock.getProperty("dl").getValue();
                } else {
                    drillLinksBlock = blockFactory
                        .newBlock("RWDrillLinksContainer");
                }
                // container for the dynamic drill links
                Block rwDrillLinksContainerBlock = blockFactory
                    .newBlock("RWDrillLinksContainer");

                BlockList staticHyperLinks = blockFactory.newBlockList();
                BlockList dynamicHyperLinks = blockFactory.newBlockList();
                for (int i = 0; i < webHyperLinks.size(); i++) {
                    WebHyperLink hyperlink = webHyperLinks.get(i);
                    WebHyperLinkWrapper webHyperLinkWrapper = new WebHyperLinkWrapper(hyperlink);
                    boolean bJavaScript = RWTransformHelper
                        .isJavascriptInUrlAllowed(hyperlink.getURL());
                    if (bJavaScript) {
                        Block rwDrillLinkBlock = blockFactory
                            .newBlock("RWDrillLink");
                        rwDrillLinkBlock.getProperty("n").setValue(
                            hyperlink.getDisplayText());
                        String url = RWTransformHelper.addCSRFIntoURL(webHyperLinkWrapper
                            .getURL(), getAppContext());
                        rwDrillLinkBlock.getProperty("url")
                            .setValue(url);
                        rwDrillLinkBlock.getProperty("index").setValue(i);
                        // A static link goes to the dynamic list when retBlock is null, so it is
                        // never lost.
                        if (webHyperLinkWrapper.isStatic() && (retBlock != null)) {
                            staticHyperLinks.add(rwDrillLinkBlock);
                        } else {
                            dynamicHyperLinks.add(rwDrillLinkBlock);
                        }
                    }
                }
                // static links go under retBlock.dl
                boolean add = false;
                if (staticHyperLinks.size() > 0) {
                    drillLinksBlock.getProperty("items").setValue(
                        staticHyperLinks);
                    add = true;
                }

                // retBlock.dl is only written when there is at least one static link. An empty
                // container is never attached.
                if (add && (retBlock != null)) {
                    retBlock.getProperty("dl").setValue(drillLinksBlock);
                }

                // dynamic links go under block.dl
                if (dynamicHyperLinks.size() > 0) {
                    rwDrillLinksContainerBlock.getProperty("items").setValue(
                        dynamicHyperLinks);
                    block.getProperty("dl").setValue(
                        rwDrillLinksContainerBlock);
                }
            } catch (Exception ex) {
                // some errors happen, but we should continue the process
                storeException(ex);
            }
        }

        protected String getThresholdKey(String thresholdID) {
            // Threshold keys are the id prefixed with "t". For example, "5" becomes "t5". This
            // matches the tid written in addRWThresholdIdProperty.
            return "t" + thresholdID;
        }

        /**
         * Creates a RWSelector block.
         *
         * @param def
         *            The definition of the RW control
         * @return The created block.
         * @throws Exception
         */
        private Block createRWSelectorBlock(RWControlDef def,
            RWSelectorControlObject obj, Map< String, String > staticProps) throws Exception {
            Block block = blockFactory.newBlock("RWSelector");
            addRWSelectorProperties(block, def, obj, staticProps);
            return block;
        }

        private Block createRWConditionSelectorBlock(RWControlDef rwcData, RWSelectorControlObject obj, Map<String, String> props)
                throws Exception
        {
            Block block = MojoRWDTransform.this.blockFactory.newBlock("RWConditionSelector");
            RWConditionSelector selector = null;
            double tmpMin;
            double tmpMax;
            if (rwcData.getControl() instanceof RWConditionSelector)
            {
                selector = (RWConditionSelector) rwcData.getControl();
                RWConditionSelectorControlObject condSelObj = (RWConditionSelectorControlObject) obj;
                boolean bNoValues = false;
                tmpMin = 0.0D;
                tmpMax = 0.0D;
                int dataType = condSelObj.getDataType();
                // Style 11 on a date-time data type is handled like a numeric range, so its min
                // and max go through the same number parsing as real numbers.
                boolean dateTimeStyle = rwcData.getStyle() == 11 && EnumDSSXMLDataType.isDateTimeType(dataType);
                if ((EnumDSSXMLDataType.isNumericDataType(dataType)) || dateTimeStyle)
                {

                    String strMin = condSelObj.getMin();
                    // Only an empty min marks the selector as having no values; an empty max just
                    // becomes 0 without setting the flag.
                    if (StringUtils.isEmpty(strMin))
                    {
                        strMin = "0";
                        bNoValues = true;
                    }
                    String strMax = condSelObj.getMax();
                    if (StringUtils.isEmpty(strMax)) {
                        strMax = "0";
                    }
                    // use US locale for date-time style.
                    tmpMin = Double.parseDouble(FormatUtils.convertNumber(strMin,
                            dateTimeStyle ? Locale.US : getLocaleInfo().getLocale()));
                    tmpMax = Double.parseDouble(FormatUtils.convertNumber(strMax,
                            dateTimeStyle ? Locale.US : getLocaleInfo().getLocale()));
                }
                else if (dataType == 16) {
                    // Data type 16 reads min and max as two-digit-year dates and stores them as
                    // epoch milliseconds in a double. A value that does not match MM/dd/yy throws
                    // from parse, and the exception leaves this method. Data types that are
                    // neither numeric, date-time style nor 16 keep min and max at 0.0.
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
                    tmpMin = format.parse(condSelObj.getMin()).getTime();
                    tmpMax = format.parse(condSelObj.getMax()).getTime();
                }

                block.getProperty("min").setValue(Double.valueOf(tmpMin));
                block.getProperty("max").setValue(Double.valueOf(tmpMax));
                block.getProperty("cnt").setValue(Integer.valueOf(condSelObj.getCount()));
                block.getProperty("nov").setValue(Boolean.valueOf(bNoValues));

                if (condSelObj.getExpression() != null)
                {
                    WebNode firstNode = condSelObj.getExpression().getRootNode();
                    // A root of expression type 14 is only a wrapper, so the real comparison
                    // starts at its first child.
                    if (firstNode.getExpressionType() == 14) {
                        firstNode = firstNode.getFirstChild();
                    }
                    if (firstNode != null)
                    {
                        // The start node itself supplies the operator, giving ft and f. Its
                        // children then add form IDs and constants. Operator children (node type
                        // 4) are skipped, so a nested operator never overwrites ft and f.
                        addRWConditionSelectorExprProperties(block, firstNode);
                        int i = 0;
                        for (int nChildren = firstNode.getChildCount(); i < nChildren; i++)
                        {
                            WebNode node = firstNode.getChild(i);
                            if (node.getNodeType() != 4) {
                                addRWConditionSelectorExprProperties(block, node);
                            }
                        }
                    }
                }
                // selector is never null here because this branch runs only when the control is an
                // RWConditionSelector.
                block.getProperty("qt").setValue(Integer.valueOf(selector.getMetricConditionalityType()));
                block.getProperty("dt").setValue(Integer.valueOf(condSelObj.getDataType()));
            }

            // Selector properties are added for every control, so a control that is not an
            // RWConditionSelector still gets a block, just without min, max, cnt, nov, qt and dt.
            addRWSelectorProperties(block, rwcData, obj, props);

            return block;
        }

        private Block createRWTextSelectorBlock(RWControlDef rwcData, RWSelectorControlObject obj, Map<String, String> props)
                throws Exception
        {
            // The control is cast to RWTextSelector without a check. Each of its values becomes a
            // child block with property v in list vs, in enumeration order.
            Block block = MojoRWDTransform.this.blockFactory.newBlock("RWTextSelector");
            RWTextSelector selector = (RWTextSelector) rwcData.getControl();
            BlockList list = MojoRWDTransform.getList(block, "vs");

            Enumeration e = selector.getValues();
            while (e.hasMoreElements()) {
                Block b = MojoRWDTransform.this.blockFactory.newBlock();
                b.setOrCreateProperty("v", "String", e.nextElement());
                list.add(b);
            }

            addRWSelectorProperties(block, rwcData, obj, props);

            return block;
        }

        private void addRWConditionSelectorExprProperties(Block block, WebNode firstNode) throws Exception
        {
            if (firstNode == null) {
                return;
            }
            int exprType = firstNode.getExpressionType();
                switch (exprType)
                {
                case 1:
                    // For expression type 1, only form shortcuts, constants and time nodes add
                    // anything. Each form shortcut overwrites fid, so the last one wins. Constants
                    // and time nodes are appended to cs in child order.
                    switch (firstNode.getNodeType())
                    {
                    case 1:
                        WebFormShortcutNode fsNode = (WebFormShortcutNode) firstNode;
                        block.getProperty("fid").setValue(fsNode.getFormInfo().getID());
                        return;
                    case 3:
                        BlockList list = MojoRWDTransform.getList(block, "cs");
                        Block b = MojoRWDTransform.this.blockFactory.newBlock("ConstantNode");
                        WebConstantNode constantNode = (WebConstantNode) firstNode;
                        b.getProperty("v").setValue(constantNode.getValue());

                        b.getProperty("dtp").setValue(constantNode.getDataType());
                        list.add(b);
                        return;
                    case 6:
                        list = MojoRWDTransform.getList(block, "cs");
                        b = MojoRWDTransform.this.blockFactory.newBlock("ConstantNode");
                        // Time nodes go into cs as ConstantNode blocks like plain constants. The
                        // four dynamic-date properties exist only when the date is dynamic.
                        WebTimeNode timeNode = (WebTimeNode) firstNode;
                        b.getProperty("v").setValue(timeNode.getValue());

                        b.getProperty("dtp").setValue(timeNode.getDataType());

                        if (timeNode.isDynamicDate()){
                            b.getOrCreateProperty("isDyn", "Boolean").setValue(Boolean.valueOf(true));
                            b.getOrCreateProperty("dyt", "Integer").setValue(Integer.valueOf(timeNode.getDynamicTimeType()));
                            b.getOrCreateProperty("ddo", "Integer").setValue(Integer.valueOf(timeNode.getDynamicDayOffset()));
                            b.getOrCreateProperty("dmo", "Integer").setValue(Integer.valueOf(timeNode.getDynamicMonthOffset()));
                        }

                        list.add(b);
                        return;
                    default:
                        return;
                    }
                case 2:
                case 10:
                    // Expression types 2 and 10 contribute only when the node is an operator (type
                    // 4). After setting ft and f they fall through to the default return.
                    if (firstNode.getNodeType() != 4) {
                        return;
                    }
                    WebOperatorNode opNode = (WebOperatorNode) firstNode;

                    block.getProperty("ft").setValue(Integer.valueOf(opNode.getFunctionType()));
                    block.getProperty("f").setValue(Integer.valueOf(opNode.getFunction()));
                default:
                    return;
                }
        }

        // Locale from the number and date locale setting of the application context
        private LocaleInfo getLocaleInfo()
        {
            // The locale setting must hold an integer ID; anything else makes parseInt throw
            // NumberFormatException.
            int localePrefId = Integer.parseInt(GridFormatHelper.getNumberDateLocale(MojoRWDTransform.this.getAppContext()));

            return LocaleInfo.getInstance(localePrefId);
        }

        private void addRWSelectorProperties(Block block, RWControlDef rwcData, RWSelectorControlObject obj, Map<String, String> props)
                throws Exception
        {
            addRWObjectProperties(block, rwcData, obj, props);

            BlockList list = MojoRWDTransform.getList(block, "elms");
            RWControl control = rwcData.getControl();
            RWGroupByElements elems = obj.getElements();
            // The control is cast to RWSelectorControl without a check, so this method must only
            // be reached with selector controls.
            RWGroupByElementsProxy recommendElems = new RWGroupByElementsProxy(((RWSelectorControl) control).getCurrentElements(), obj.getElements());
            boolean htmlEnabled = rwcData.getStyle() == 0;

            if ((control.getType() == 1) && ((control instanceof RWElementSelector)))
            {
                RWElementSelector eleSelector = (RWElementSelector) control;
                // For style 9, a current selection whose first element is type 14 is replaced with
                // an empty set. The fallback below then treats it like an empty selection.
                if ((rwcData.getStyle() == 9) && (recommendElems.size() > 0) && (recommendElems.get(0).getType() == 14)) {
                    recommendElems.currentElements = eleSelector.createElements();
                }
                // The fallback applies only when nothing is currently selected and the selector
                // has a source. It also needs either an unset selector in data filter mode 1 or
                // target type 1.
                if ((((eleSelector.getDataFilterMode() == 1) && (eleSelector.isUnset())) || (eleSelector.getTargetType() == 1)) &&
                        (eleSelector.getSource() != null) && (recommendElems.size() == 0))
                {
                    // Show-all with in-list pre-selects just the first available element, but not
                    // for style 9.
                    if ((eleSelector.isShowAll()) && (eleSelector.isInList()) && (elems.size() > 0) && (rwcData.getStyle() != 9))
                    {
                        recommendElems.currentElements = eleSelector.createElements();
                        recommendElems.currentElements.add(elems.get(0));
                    }

                    // Without show-all, style 1 with in-list pre-selects every available element.
                    if ((!eleSelector.isShowAll()) && (eleSelector.isInList()) && (elems.size() > 0) && (rwcData.getStyle() == 1))
                    {
                        recommendElems.currentElements = eleSelector.createElements();
                        for (int i = 0; i < elems.size(); i++) {
                            recommendElems.currentElements.add(elems.get(i));
                        }
                    }
                }
            }

                // Style 11 sends no element lists at all, so the htmlEnabled value set above is
                // only used here after being recomputed.
                if (rwcData.getStyle() != 11)
                {
                    Preferences sysPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences();

                    // HTML in element names is allowed only when the style is neither 9 nor 5 and
                    // the system preference allowHTMLOnSelector is on.
                    htmlEnabled = (rwcData.getStyle() != 9) && (rwcData.getStyle() != 5) && (sysPrefs.getBooleanValue("allowHTMLOnSelector"));

                    MojoRWDTransform.this.addElementBlocks(elems, list, htmlEnabled);

                    // Current elements are written to ces only for multi-select controls or when
                    // at most one element is selected.
                    if ((rwcData.isMultiSelect()) || (recommendElems.size() <= 1)) {
                        list = MojoRWDTransform.getList(block, "ces");

                        MojoRWDTransform.this.addElementBlocks(recommendElems, list, htmlEnabled);
                    }
                }

                if (control.isUnset()) {
                    block.getProperty("unset").setValue(Boolean.valueOf(true));
                }
        }

        private Block createRWVisualizationBlock(ViewBean vb, RWGridGraphDef rwcData, RWGridGraphObject obj, Map<String, String> props)
                throws Exception
        {
            Block block = null;

            vb.setChanged(true);

            // The heat map and graph matrix styles are switched to view mode 50, the same mode
            // tested at 374, under their own class names. Other styles are left unchanged.
            if ((vb.isFeatureAvailable("IE9Pre")) && vb != null && vb.getViewInstance() != null) {
                WebVisualizationSettings visSettings = vb.getViewInstance().getVisualizationSettings();
                String style = visSettings.getSelectedVisualization();
                String selectClass = "";
                if (style.equals("VIHeatMapVisualizationStyle")) {
                    selectClass = "visHeatMap";
                }
                else if (style.equals("GraphMatrixVisualizationStyle")) {
                    selectClass = "visGraphMatrix";
                }
                if (!selectClass.isEmpty()) {
                    vb.setVisualizationViewMode(50);
                    visSettings.setSelectedVisualization(selectClass);
                }
            }

            // The Android visualization is looked up on this bean first and then on its definition
            // bean. A non-empty name sends rendering down the Android path.
            String androidVisName = getAndroidVisualization(vb);
            if (StringUtils.isEmpty(androidVisName)) {
                ViewBean defnViewBean = MojoRWDTransform.this.getDefinitionViewBean(vb);
                if (defnViewBean != null) {
                    androidVisName = getAndroidVisualization(defnViewBean);
                }
            }

            boolean isAndroid = StringUtils.isNotEmpty(androidVisName);

            FormalParameter reportXMLParam = null;
            Object oldValue = null;
            AbstractReportDataVisualizationTransform t = null;
            TransformInstance transformInstance;

            // This transform only picks the visualization transform instance when the Android
            // style is not used.
            RWLayoutTransform transformObj = new RWLayoutTransform();
            transformObj._bean = vb;
            transformObj.initializeTransform(MojoRWDTransform.this.getRWBean());
            if (isAndroid)
            {
                transformInstance = BeanHelper.addStyle(vb, androidVisName);
            }
            else
            {
                transformInstance = transformObj.getReportVisualizationTransform(obj, vb);
            }
            Transform transform = transformInstance.getTransform();
            FormalParameters formalParams = transform.getFormalParams();

            // A non-empty template with no data returns early with only the error message and
            // naming properties. No result window is added.
            if ((!vb.isTemplateEmpty()) && (isDataEmpty(vb)))
            {
                block = MojoRWDTransform.this.blockFactory.newBlock("RWVisualization");
                addRWObjectProperties(block, rwcData, obj, props);
                setErrorMessageProperty(vb, block, "eg");
                if (isAndroid) {
                    block.setOrCreateProperty("visName", "String", androidVisName);
                }
                else if (formalParams.containsFormalParameter("mojoClassName"))
                {
                    block.setOrCreateProperty("className", "String", formalParams.getFormalParameter("mojoClassName").getValue().toString());

                    block.setOrCreateProperty("visName", "String", VisualizationsHelper.getVisualizationSettings(vb).getSelectedVisualization());

                    block.setOrCreateProperty("vp", "Block", VisualizationsHelper.createVisPropsBlock(vb));
                }

                return block;
            }
            else if ((!isMojoVisualization(vb)) && (!isAndroid))
            {
                block = MojoRWDTransform.this.blockFactory.newBlock("RWVisualization");
                addRWObjectProperties(block, rwcData, obj, props);

                StringBuilder htmlText = new StringBuilder();
                StringBuilder jsText = new StringBuilder();

                reportXMLParam = null;
                oldValue = null;

                // Set hideResizingJs while rendering; the old value is restored afterwards.
                if (formalParams.containsFormalParameter("hideResizingJs"))
                {
                    reportXMLParam = formalParams.getFormalParameter("hideResizingJs");
                    oldValue = reportXMLParam.getValue();
                    reportXMLParam.setValue(true);
                }

                // This must follow addRWObjectProperties, because setMojoWidgetId reads the wid
                // property that call sets.
                setMojoWidgetId(transform, block, rwcData);

                boolean displayFlashNotSupported = (vb.getViewInstance().getVisualizationSettings().getMode() == 50) && (!vb.isFeatureAvailable("rw-support-flash-mode"));

                if (displayFlashNotSupported) {
                    block.getProperty("eg").setValue(MojoRWDTransform.this.getDescriptor(14154));
                }
                else {
                    String html = vb.transform(transformInstance.getKey()).getCopyAsString();
                    ScriptTagExtractor.extractHtml(html, htmlText, jsText);
                }

                // When Flash mode is unsupported, htmlText and jsText stay empty and only the
                // error text in eg is shown.
                block.getProperty("htmlText").setValue(htmlText);
                block.getProperty("jsText").setValue(jsText);
                block.getOrCreateProperty("vp", "Block").setValue(VisualizationsHelper.createVisPropsBlock(vb));

                if (displayFlashNotSupported)
                {
                    addResultWindowBlock(obj, block);
                    return block;
                }

                if ((transform instanceof AbstractReportDataVisualizationTransform))
                {
                    t = (AbstractReportDataVisualizationTransform) transform;
                    JsonGenerator cmpMetricMapJsonGen = t.getSelectionDataJSON();
                    if (cmpMetricMapJsonGen.size() > 0)
                    {
                        // A fresh builder is used so the builder already stored in jsText keeps
                        // the rendered script.
                        jsText = new StringBuilder();
                        cmpMetricMapJsonGen.serializeInto(jsText);
                        block.getProperty("selData").setValue(jsText.toString());
                    }

                    JsonGenerator ctrlMap = t.getControlLinksJson();
                    if (ctrlMap.size() > 0)
                    {
                        jsText = new StringBuilder();
                        ctrlMap.serializeInto(jsText);
                        block.getProperty("ctrLink").setValue(jsText.toString());
                    }
                }

                if (reportXMLParam != null) {
                    reportXMLParam.setValue(oldValue);
                }
            }
            else
            {
                // The Mojo and Android path takes the first block of the report XML transform
                // output as the result block. Without reportXMLStyle, block stays null and only a
                // warning is logged.
                if (formalParams.containsFormalParameter("reportXMLStyle"))
                {
                    TransformInstance transInsReportXML = vb.addTransformByStyle(formalParams.getFormalParameter("reportXMLStyle").getValue().toString());

                    // The crosstab transform must be initialised with the control key before it is
                    // run.
                    initXtabTransform(transInsReportXML, rwcData.getKey(), formalParams);
                    MarkupOutput transReportXML = vb.transform(transInsReportXML.getKey());
                    Block blockDoc = transReportXML.getBlock(0);
                    block = blockDoc;
                    addRWObjectProperties(block, rwcData, obj, props);

                    String visName = "";
                    if (isAndroid) {
                        visName = androidVisName;
                    }
                    else
                    {
                        String settingVis = "";
                        visName = VisualizationsHelper.getVisualizationSettings(vb).getSelectedVisualization();
                        if (formalParams.containsFormalParameter("mojoClassName")) {
                            block.setOrCreateProperty("className", "String", formalParams.getFormalParameter("mojoClassName").getValue().toString());
                        }
                    }

                    block.setOrCreateProperty("visName", "String", visName);
                }
                else {
                    Log.logger.logp(Level.WARNING,
                            "com.ralrerix.web.app.transforms.MojoRWDTransform",
                            "createRWVisualizationBlock",
                            "Incorrect visualization transform, it does not extend AbstractReportDataVisualizationTransform");
                }

                setMojoWidgetId(transform, block, rwcData);

                if ((transform instanceof ReportAjaxMojoVisualizationTransform)) {
                    try
                    {
                        MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
                        ((ReportAjaxMojoVisualizationTransform) transform).initializeTransform(vb);
                        ((ReportAjaxMojoVisualizationTransform) transform).renderExtraProps(out);
                        String dynamicProps = out.getCopyAsString();
                        if (block != null)
                        {
                            // extProps carries a json expression annotation with value true. Any
                            // failure while rendering these extra properties is ignored, and the
                            // block is returned without them.
                            block.setOrCreateProperty("extProps", "String", dynamicProps).getAnnotationGroups(true).getGroup("json", true).getAnnotation("expression", true).setValue("true");
                        }
                    }
                    catch (Exception e) {}
                }
            }

            addResultWindowBlock(obj, block);

            return block;
        }

        private void addResultWindowBlock(RWGridGraphObject obj, Block block)
                throws Exception {
            RWGridIfSettings gridIfSettings = obj.getIfSettings();
            WebViewInstance view = (WebViewInstance) obj.getValue();
            // A result window is added only when row if-settings are enabled and the object holds
            // a view instance.
            if ((gridIfSettings != null) && (gridIfSettings.isRowsIfEnabled()) && (view != null)) {
                WebGridData gData = view.getGridData();
                Block b = BlockFactory.getInstance().newBlock();
                addResultWindow(b, "row", gridIfSettings.getRowPosition(), gridIfSettings.getMaxRows(), gData.getGridTotalRows(), gridIfSettings.getRowMode(), gData.getGridTotalRowBlocks());

                addResultWindow(b, "col", gridIfSettings.getColPosition(), gridIfSettings.getMaxColumns(), gData.getGridTotalColumns(), gridIfSettings.getRowMode(), gData.getGridTotalRowBlocks());

                block.getOrCreateProperty("rw", "Block").setValue(b);
            }
        }

        private void setMojoWidgetId(Transform transform, Block block, RWGridGraphDef rwcData) {
            if ((transform instanceof AbstractReportDataVisualizationTransform)) {
                if ((block == null) || (rwcData == null)) {
                    return;
                }
                String wid = block.getProperty("wid").getValue().toString();
                AbstractReportDataVisualizationTransform vizTransform = (AbstractReportDataVisualizationTransform) transform;
                // Widget id is the control key, then x, then wid; key K1 with wid 3 gives K1x3.
                vizTransform.setMojoWidgetId(rwcData.getKey() + "x" + wid);
            }
        }

        /**
         * Checks if we should be rendering the visualization layout.
         *
         * @param vb The ViewBean to check
         * @return true if we have a viewbean that is not forced to show as a grid,
         * it is set to visualization mode, and visualizations are available
         * for RW grids
         */
        protected boolean isVisualization(ViewBean vb) {
            if (vb == null || forceShowAsGrid(vb)) {
                return false;
            }

            return (vb.isFeatureAvailable("is-visualization-mode")) &&
                    (vb.isFeatureAvailable("visualizations-available-for-rw-grids"));
        }

        protected boolean isMojoVisualization(ViewBean vb)
        {
            try {
                if ((vb == null) || (vb.getViewInstance() == null)) {
                    return false;
                }

                String vizName =
                        vb.getViewInstance().getVisualizationSettings().getSelectedVisualization();

                // An empty visualization name or a missing page manager means the visualization is
                // not Mojo.
                if ((!StringUtils.isNotEmpty(vizName)) || (MojoRWDTransform.this.getAppContext().getPageManager() == null)) {
                    return false;
                }

                Visualization vizInfo = MojoRWDTransform.this.getAppContext().getPageManager().getVisualizations().getAllWebVisualizations().getVisualization(vizName);

                if (vizInfo == null) {
                    return false;
                }
                return vizInfo.isMojo();
            }
            catch (WebObjectsException e)
            {
            }
            catch (WebBeanException e) {
            }
            return false;
        }

        /**
         * True only when the selected visualization is listed in FORCE_SHOW_AS_GRID_VIS_STYLES. A
         * null selection gives false because equals is called on the listed name.
         */
        protected boolean forceShowAsGrid(ViewBean bean)
        {
            WebVisualizationSettings visSettings = VisualizationsHelper.getVisualizationSettings(bean);
            String currentVisualization = visSettings.getSelectedVisualization();

            for (int i = 0; i < FORCE_SHOW_AS_GRID_VIS_STYLES.length; i++) {
                if (FORCE_SHOW_AS_GRID_VIS_STYLES[i].equals(currentVisualization)) {
                    return true;
                }
            }

            return false;
        }

  } // end RWLayoutContext

    /**
     * Holds the url, display text and target frame read from an anchor in an object's value.
     */
    private static class AnchorStructure {
        String url;
        /**
         * Holds the anchor's inner text.
         */
        String v;

        String target;

        AnchorStructure(String url, String v, String target) {
            this.url = url;
            this.v = v;
            this.target = target;
        }
    }

	// Layout context that builds the definition property blocks for selectors, search boxes,
	// thresholds, hyperlinks and the panel, subsection and template definitions.
	protected class RWLayoutContextDefn extends RWLayoutContext
	{
        private Block cgbyMap;
        private boolean documentWidthModeAuto;
        private int rightMostPosition;
        private boolean hasHorizontalData;
		/**
		 * Keeps the enclosing type 4 subsection box while a type 9 unit nested in it is being laid
		 * out.
		 */
		private FormatPropertyConverterFactory.SubsectionBoundingBox parentSubsectionDefBB;

		// bounding box of the page-by subsection currently being laid out
		private FormatPropertyConverterFactory.SubsectionBoundingBox currentSubsectionDefBB;
        private Block parentSubsectionDefBlock;
        private Block currentSubsectionDefBlock;
        private Block bUnits;
        private BlockProperty bpUnits;

        public RWLayoutContextDefn(Block crossLinks, Block docRWBlock, boolean autoWidthMode)
        {
            super(crossLinks, docRWBlock, null);
            this.subsectionBoundingBoxMap = new HashMap<>();

            this.documentWidthModeAuto = autoWidthMode;

            // cgbyMap starts as an empty block.
            this.cgbyMap = MojoRWDTransform.this.blockFactory.newBlock();
        }


        public Map<String, FormatPropertyConverterFactory.SubsectionBoundingBox> getSubsectionBoundingBoxMap() {
            return subsectionBoundingBoxMap;
        }

        @Override
        public void onStartSection(RWSection section, MarkupOutput out) {
            RWSectionDef def = (RWSectionDef) section.getDefinition();
            // A section that is ignored does not consume the horizontal marker. It passes the
            // marker on through line 70, so the next section that is not ignored still starts the
            // horizontal run.
            boolean markAsHorizontal = markNextAsHorizontal || section.isBeginOfHorizontalSections();
            // The flag is cleared before the ignore check. After this point it can only be set
            // again by the ignored-section branch below.
            markNextAsHorizontal = false;
            boolean isNextHorizontal = ((RWSectionDef) section.getDefinition()).isHorizontal();
            if (ignoreSection(section, def)) {
                if (markAsHorizontal) {
                    markNextAsHorizontal = true;
                }
                return;
            }
            // This is updated only for sections that are not ignored, so ignored sections never
            // change the horizontal state seen by later sections.
            prevHorizontal = isNextHorizontal;
            try {

                String key = def.getKey();
                boolean panelStack = def.getType() == 8;
                // Only the first visit for a key builds a block. Later visits with the same key
                // leave the stored block untouched.
                if (buildDefnTree && isRWUnitDefBlockAbsent(key)) {

                    Block unitDefBlock = null;
                    if (panelStack) {
                        unitDefBlock = createRWPanelStackDefBlock(def, section);
                        List<RWControlGroupBy> groupBys = def.getAllControlGroupBys();
                        if (groupBys != null) {
                            for (int i = 0; i < groupBys.size(); i++) {
                                RWControlGroupBy cgby = groupBys.get(i);
                                // Each group-by key of the panel stack is mapped to the key of the
                                // stack that holds it.
                                cgbyMap.setOrCreateProperty(cgby.getKey(), "String", def.getKey());
                            }
                        }
                    } else {
                        unitDefBlock = createRWSectionDefBlock(def, section);
                    }
                    addRWUnitDefBlock(unitDefBlock, key);
                }

            } catch (Exception e) {
                storeException(e);
            }
        }

        @Override
        public void onStartSubsection(RWSection section, MarkupOutput out) {
            try {
                RWSubsectionDef def = (RWSubsectionDef) section.getDefinition();
                if (skipSubsection(section, def)) {
                    return;
                }

                String key = def.getKey();
                boolean panel = def.getType() == 9;

                if (buildDefnTree && isRWUnitDefBlockAbsent(key)) {

                    Block subsectionDefBlock = null;
                    if (panel) {
                        subsectionDefBlock = createRWPanelDefBlock(def, section);
                        boolean inlinePS = def.getParent().getParent().getType() == 4;

                        if (inlinePS) {
                            parentSubsectionDefBlock = currentSubsectionDefBlock; // keep the enclosing subsection's block for when the panel ends
                        }
                    } else
                        subsectionDefBlock = createRWSubsectionDefBlock(def, section);
                    currentSubsectionDefBlock = subsectionDefBlock;


                    RWFieldGroupDef rwfg = def.getFieldGroup();
                    if (rwfg != null)
                        subsectionDefBlock.setOrCreateProperty("fgk", "String", rwfg.getKey());

                    addRWUnitDefBlock(subsectionDefBlock, key);
                }
            } catch (Exception e) {
                storeException(e);
            }
        }

        @Override
        public void onEndSubsection(RWSection section, MarkupOutput out, boolean hasChildren) {
            RWSubsectionDef def = (RWSubsectionDef) section.getDefinition();
            if (skipSubsection(section, def)) {
                return;
            }
            String sectionDefID = def.getID();
            // Nothing is written when no bounding box is being tracked, even if the definition
            // tree is being built.
            if (buildDefnTree && currentSubsectionDefBB != null) {
                // This reads bUnits directly rather than through getUnitsBlock. It relies on
                // bUnits having been filled by the isRWUnitDefBlockAbsent calls that run when
                // buildDefnTree is true.
                Block subsectionDefFormatBlock = getRWUnitDefFormatBlock(sectionDefID, true);

                if (def.getType() != 9) { // no dimension on panels!

                    currentSubsectionDefBB.updateCSS(subsectionDefFormatBlock);
                }

                currentSubsectionDefBlock.setOrCreateProperty("hie", "Boolean", WFProperty.HideIfEmpty.getBoolValue(def.getFormat(), false));
                currentSubsectionDefBB.updateBlock(currentSubsectionDefBlock);
                // Closing a type 4 subsection empties the tracking entirely. The onEnd asserts
                // depend on every opened subsection reaching this reset.
                if (def.getType() == 4) {
                    if (documentWidthModeAuto) {
                        // The right edge is collected only in auto width mode. onEnd later uses it
                        // to widen the layout.
                        rightMostPosition = Math.max(rightMostPosition, currentSubsectionDefBB.getRight());
                    }
                    currentSubsectionDefBB = null;
                    currentSubsectionDefBlock = null;
                } else {

                    // Subsection nesting is tracked only two levels deep, through current and
                    // parent. Closing any subsection other than type 4 restores the parent pair as
                    // the current one.
                    currentSubsectionDefBB = parentSubsectionDefBB;
                    currentSubsectionDefBlock = parentSubsectionDefBlock;

                    boolean isPanel = def.getType() == 9;
                    // The parent pair is kept only when a panel closes whose grandparent is not
                    // type 4. Every other closing subsection clears it, so a second pop finds
                    // nulls.
                    if (!isPanel || (isPanel && def.getParent().getParent().getType() == 4)) {
                        parentSubsectionDefBB = null;
                        parentSubsectionDefBlock = null;
                    }

                }
            }
        }

        @Override
        public void onEndSection(RWSection section, MarkupOutput out) {
        }

        @Override
        public void onEnd(MarkupOutput out) {

            // Every subsection opened during the walk must have been closed by now, with the
            // current box and block reset to null.
            assert currentSubsectionDefBB == null;
            assert currentSubsectionDefBlock == null;

            if (buildDefnTree) {
                bRWLayoutDef.getProperty("cgbMap").setValue(cgbyMap);
                if (hasHorizontalData) {
                    bRWLayoutDef.getProperty("horiz").setValue(true);
                }
                if (rightMostPosition > 0) {

                    BlockProperty fmts = bRWLayoutDef.getProperty("fmts");
                    Block b = (Block) fmts.getValue();
                    if (b == null) {
                        b = blockFactory.newBlock();
                        bRWLayoutDef.getProperty("fmts").setValue(b);
                    }
                    BlockProperty bpWidth = b.getOrCreateProperty(CSSProperty.width.getDashedName(), "String");
                    int currentWidth = 0;
                    String strWidth = (String) bpWidth.getValue();
                    // Only a value ending in "px" is read. Any other width, such as "100%" or none
                    // at all, counts as 0 and is replaced below.
                    if (strWidth != null && strWidth.endsWith("px")) {
                        currentWidth = Integer.parseInt(strWidth.substring(0, strWidth.length() - 2));
                    }
                    // The width is only ever widened. For example, "800px" with a rightmost
                    // position of 950 becomes "950px", while "1000px" is left as is.
                    if (currentWidth < rightMostPosition) {
                        bpWidth.setValue(rightMostPosition + "px");
                    }
                }

            }

        }

        @Override
        public void onObject(RWBean rwBean, RWObject rwObject, MarkupOutput out) {
        }

        @Override
        public void onObject(RWObject rwObject, MarkupOutput out) {
            try {
                RWUnitDef def = rwObject.getDefinition();
                String key = def.getKey();
                Block unitDefBlock = null;
                if (buildDefnTree && isRWUnitDefBlockAbsent(key)) {
                    switch (def.getType()) {
                    case 106:
                        if (isButtonStyleOfTextField(def)) {
                            unitDefBlock = createRWButtonDefBlock(def, rwObject);
                        } else {
                            unitDefBlock = createRWEditableTextDefBlock(def, rwObject);
                        }
                        break;
                    case 101:
                        if (hasRoundedRectangles(def)) {
                            unitDefBlock = createRWRoundedRectDefBlock(def, rwObject);
                        } else {
                            unitDefBlock = createRWUnitDefBlock(def, rwObject);
                        }
                        break;
                    case 111:
                        RWControlDef controlDef = (RWControlDef) def;
                        int controlType = controlDef.getControl().getType();
                        int style = controlDef.getStyle();
                        // The style check comes before the control type, so styles 7, 8 and 11
                        // always produce a condition selector, whatever the control type is.
                        if (style == 7 || style == 8 || style == 11) {
                            unitDefBlock = createRWConditionSelectorDefBlock(controlDef, rwObject);
                        } else if (controlType == 4) {
                            unitDefBlock = createRWActionSelectorDefBlock(controlDef, rwObject);
                        } else if (controlType == 5) {
                            unitDefBlock = createRWTextSelectorDefBlock(controlDef, rwObject);
                        } else {
                            unitDefBlock = createRWControlDefBlock(controlDef, rwObject);
                        }
                        break;
                    case 102:
                        unitDefBlock = createRWLinkObjectDefBlock(def, rwObject);
                        WebFormat rwObjFormat = def.getFormat();
                        NumberFormat numberFormat = NumberFormat.getInstance(MojoRWDTransform.this.getLocale());
                        unitDefBlock.getOrCreateProperty("lock", "Boolean").setValue(rwObjFormat.getBoolValue("FormattingSize", "LockAspectRatio"));
                        unitDefBlock.getOrCreateProperty("ism", "Integer").setValue(rwObjFormat.getIntValue("FormattingSize", "ImageSizeMode"));
                        // The size is parsed with the transform's locale, so the decimal separator
                        // follows that locale. A ParseException goes to the outer catch before the
                        // block is added, which leaves the key absent.
                        double value = numberFormat.parse(rwObjFormat.getValue("FormattingSize", "ImageWidth")).doubleValue();
                        // The stored value is scaled by dpiConversion before normalizing. For
                        // example, a width of 2 with dpiConversion 96 gives 192, which is then
                        // passed to normalizePixels and rounded to whole pixels.
                        value *= MojoRWDTransform.this.dpiConversion;
                        value = MojoXtabTransformImpl.normalizePixels(value, MojoRWDTransform.this.zoomFactor, MojoRWDTransform.this.dpiConversion);
                        unitDefBlock.getOrCreateProperty("iw", "String").setValue(Math.round(value) + "px");
                        value = numberFormat.parse(rwObjFormat.getValue("FormattingSize", "ImageHeight")).doubleValue();
                        value *= MojoRWDTransform.this.dpiConversion;
                        value = MojoXtabTransformImpl.normalizePixels(value, MojoRWDTransform.this.zoomFactor, MojoRWDTransform.this.dpiConversion);
                        unitDefBlock.getOrCreateProperty("ih", "String").setValue(Math.round(value) + "px");
                        break;
                    case 107:
                        unitDefBlock = createRWHTMLContainerDefBlock((RWHTMLDef) def, rwObject);
                        break;
                    // All unknown elements should be treated as blank Units
                    default:
                        unitDefBlock = createRWUnitDefBlock(def, rwObject);
                    }
                    // A null block is not stored, so the key stays absent and can be built on a
                    // later visit.
                    if (unitDefBlock != null) {
                        addRWUnitDefBlock(unitDefBlock, key);
                    }
                }
            } catch (Exception e) {
                storeException(e);
            }
        }

        @Override
        public void onObject(ViewBean viewBean, RWObject rwObject, MarkupOutput out) {
            RWGridGraphDef grid = (RWGridGraphDef) rwObject.getDefinition();
            try {
                // Populate the CGBY map
                List<RWControlGroupBy> groupBys = grid.getAllControlGroupBys();
                if (groupBys != null) {
                    for (int i = 0; i < groupBys.size(); i++) {
                        RWControlGroupBy cgby = groupBys.get(i);
                        cgbyMap.setOrCreateProperty(cgby.getKey(), "String", grid.getKey());
                    }
                }
                // Check for Quick Switch settings
                String templateName = "RWTemplateDef";
                boolean isQuickSwitch = isQuickSwitchEnabled(grid);
                // Quick switch forces display mode 7, which in turn selects the RWGridGraphDef
                // template below.
                int displayMode = isQuickSwitch ? 7 : grid.getDisplayMode();

                boolean isVisualization = isVisualization(viewBean);
                boolean isAndroidVisualization = isAndroidVisualization(viewBean);

                String vizStyle = VisualizationsHelper.getVisualizationSettings(viewBean).getSelectedVisualization();
                boolean isSupportedVisualization = VisualizationsHelper.isValidVisualization(viewBean.getVisualizationViewMode(), vizStyle, MojoRWDTransform.this.getAppContext(), -1);

                if (displayMode == 7) {
                    templateName = "RWGridGraphDef";
                }
                String key = grid.getKey();

                if (buildDefnTree && isRWUnitDefBlockAbsent(key)) {
                    Block unitDefBlock = null;
                    if (isVisualization || isAndroidVisualization) {
                        unitDefBlock = createRWTemplateDefBlock(templateName, grid, rwObject, viewBean);
                        int viz = 114;
                        if (isMojoVisualization(viewBean) || isAndroidVisualization) {
                            viz = 115;
                            if (viewBean.isFeatureAvailable("IE9Pre") && (viewBean != null) && (viewBean.getViewInstance() != null)) {
                                String SelectedVisualization = viewBean.getViewInstance().getVisualizationSettings().getSelectedVisualization();
                                if (SelectedVisualization.equals("VIHeatMapVisualizationStyle")
                                        || SelectedVisualization.equals("GraphMatrixVisualizationStyle")) {
                                    viz = 114;
                                }
                            }
                        } else if (!isSupportedVisualization) {
                            viz = 115;
                        }
                        unitDefBlock.getProperty("t").setValue(viz);
                    } else {
                        unitDefBlock = createRWTemplateDefBlock(templateName, grid, rwObject, viewBean);
                        if (displayMode == 7 || displayMode == 2)
                            unitDefBlock.getProperty("ck").setValue(grid.getKeyContext());
                        if (displayMode == 7) {
                            int gridPosition = WFProperty.GridPosition.getIntValue(grid.getFormat(), 0);
                            int gridArea = WFProperty.GridAreaPercent.getIntValue(grid.getFormat(), 0);
                            unitDefBlock.getProperty("gp").setValue(gridPosition);
                            unitDefBlock.getProperty("ga").setValue(gridArea);
                        }
                        // When quick switch overrode the mode, the grid's own display mode is kept
                        // in "qsm".
                        if (isQuickSwitch && grid.getDisplayMode() != 7)
                            unitDefBlock.getProperty("qsm").setValue(grid.getDisplayMode());
                    }
                    checkIfUc(grid);
                    WebFormat format = grid.getFormat();
                    boolean showTitleBar = getViewBeanHasTitleProperty(viewBean, grid, unitDefBlock, format);
                    if (showTitleBar) {
                        BlockProperty title = unitDefBlock.getOrCreateProperty("ttl", "String");
                        String titleValue = WFProperty.Title.getStringValue(format, "");
                        // An empty title falls back to the name of the dataset's source object,
                        // and only when a dataset exists.
                        if (StringUtils.isEmpty(titleValue) && ((RWGridGraphDef) rwObject.getDefinition()).getDataSet() != null)
                            titleValue = ((RWGridGraphDef) rwObject.getDefinition()).getDataSet().getSourceObject().getName();
                        // The title is HTML-encoded before it is stored.
                        title.setValue(HTMLHelper.encode(titleValue));
                    }

                    addRWUnitDefBlock(unitDefBlock, key);
                }
            } catch (WebTransformException | TransformDoesNotExistException e) {
                storeException(e);
                System.err.println("Unable to add a Transform to the ViewBean: " + templateStyleParam.getValue() + ": " + e.getMessage());
            } catch (WebObjectsException e) {
                storeException(e);
                System.err.println("Unable to determine visibility of Unit: " + grid.getKey() + ": " + e.getMessage());
            } catch (Exception e) {
                storeException(e);
                System.err.println("Unable to create a Block for key: " + grid.getKey() + ": " + e.getMessage());
            }
        }

        protected boolean getViewBeanHasTitleProperty(ViewBean vb, RWGridGraphDef grid, Block unitDefBlock, WebFormat format) {
            WFProperty wfProp = WFProperty.ShowTitleBar;
            // Flash widgets take their title bar setting from a separate property. Both default to
            // showing the title.
            if (isFlashWidget(grid, vb)) {
                wfProp = WFProperty.ShowWidgetTitleBar;
            }
            return wfProp.getBoolValue(format, true);
        }

        private void checkIfUc(RWGridGraphDef grid) {
            // hasUC is shared across the whole transform. Once it is true, later grids are not
            // scanned again.
            if (!hasUC) {
                RWControlGroupBys cgbs = grid.getElementControlGroupBys();
                for (int i = 0; i < cgbs.size(); i++) {
                    // The first group-by with data filter mode 1 is enough to set the flag.
                    boolean hasMeasures = (cgbs.get(i).getDataFilterMode() == 1);
                    if (hasMeasures) {
                        hasUC = true;
                        return;
                    }
                }
            }
        }

        /**
         * The units block is fetched once and cached. If the layout's "units" property is empty, a
         * new block is created and attached to it.
         */
        private Block getUnitsBlock() {
            if (bUnits != null)
                return bUnits;
            if (bpUnits == null) {
                bpUnits = bRWLayoutDef.getProperty("units");
            }
            bUnits = (Block) bpUnits.getValue();
            if (bUnits == null) {
                bUnits = blockFactory.newBlock();
                bpUnits.setValue(bUnits);
            }
            return bUnits;
        }

        private boolean isRWUnitDefBlockAbsent(String key) {
            return getUnitsBlock().getProperty(key) == null;
        }

        /**
         * A key that is already present is left alone, so the first block added for a key wins.
         */
        private void addRWUnitDefBlock(Block defBlock, String key) {
            try {
                Block blockUnits = getUnitsBlock();
                BlockProperty bp = blockUnits.getProperty(key);
                if (bp != null) {
                    return;
                }
                // The property is declared as "Block" because getRWUnitDefFormatBlock only follows
                // entries of that type.
                bp = blockUnits.defineProperty(key, "Block");
                bp.setValue(defBlock);
            } catch (Exception e) {
                storeException(e);
            }
        }

        private Block getRWUnitDefFormatBlock(String sectionDefID, boolean createIfMissing) {
            BlockProperty bp = bUnits.getProperty(sectionDefID);
            // Null is returned unless the unit entry and its "fmts" property are both Block-typed.
            // An empty "fmts" is filled only when createIfMissing is true.
            if (bp != null && "Block".equals(bp.getType())) {
                Block bDef = (Block) bp.getValue();
                if (bDef == null)
                    return null;
                bp = bDef.getProperty("fmts");
                if (bp != null && "Block".equals(bp.getType())) {
                    Block bUnitFormat = (Block) bp.getValue();
                    if (bUnitFormat == null && createIfMissing) {
                        bUnitFormat = BlockFactory.getInstance().newBlock();
                        bp.setValue(bUnitFormat);
                    }
                    return bUnitFormat;
                }
            }
            return null;
        }

        @SuppressWarnings("unused")
        private boolean moveCSSProperty(Block fromBlock, CSSProperty from, CSSProperty to) {
            if (fromBlock == null)
                return false;
            BlockProperty fromBP = fromBlock.getProperty(from.getDashedName());
            if (fromBP == null)
                return false;
            String value = (String) fromBP.getValue();
            if (value == null)
                return false;
            fromBlock.setOrCreateProperty(to.getDashedName(), "String", value);
            fromBP.setValue(null);
            return true;
        }

        private Block createRWSectionDefBlock(RWSectionDef def, RWSection sec) throws Exception {
            Block unitDefBlock = blockFactory.newBlock("RWSectionDef");
            addRWUnitDefProperties(unitDefBlock, def, sec);

            // A group-by key is written only for a group-by level of 1 or more.
            if (def.getGroupByLevel() >= 1)
                unitDefBlock.getProperty("gby").setValue(def.getGroupBy().getKey());

            if (def.isHorizontal()) {
                unitDefBlock.getProperty("horiz").setValue(true);
                // This marks the whole layout as horizontal, which onEnd writes as "horiz".
                hasHorizontalData = true;
            }
            return unitDefBlock;
        }

        /******************************************************** Panel Stack ********************************************************/
        protected Block createRWPanelStackDefBlock(RWSectionDef def, RWSection sec) throws Exception {
            Block unitDefBlock = blockFactory.newBlock("RWPanelStackDef");

            addRWUnitDefProperties(unitDefBlock, def, sec);
            RWPanelStackDef psDef = (RWPanelStackDef) def;

            WebFormat format = def.getFormat();

            boolean asIW = isPSAsInfoWindow(def);
            if (asIW) {
                unitDefBlock.getProperty("ifw").setValue(asIW);
                unitDefBlock.getProperty("n").setValue(def.getName());
                // The info window placement defaults to 1 when the format does not set it.
                unitDefBlock.getProperty("iwpl").setValue(WFProperty.InformationWindowPlacement.getIntValue(def.getFormat(), 1));
                unitDefBlock.getProperty("sfp").setValue(format.getBoolValue("FormattingLayout", "ResetToFirstPanelWhenTargeted"));
            }

            boolean asFilterPanel = isPSAsFilterPanel(def);
            if (asFilterPanel) {
                unitDefBlock.getProperty("ifp").setValue(asFilterPanel);
                unitDefBlock.getProperty("fds").setValue(format.getValue("FormattingAnalysis", "FilterDisplay"));
                unitDefBlock.getProperty("fm").setValue(format.getValue("FormattingAnalysis", "FilterMode"));
                boolean asc = WFProperty.CtlAutoSubmit.getBoolValue(def.getFormat(), true);
                // "cas" is written only when auto submit is true.
                if (asc)
                    unitDefBlock.getProperty("cas").setValue(asc);
                // Segments are set only when the feature is available and the format enables them.
                boolean segmentsAvailable = MojoRWDTransform.this.getRWBean().isFeatureAvailable("use-report-filter-editor") && WFProperty.UseSegments.getBoolValue(def.getFormat(), false);
                if (segmentsAvailable) {
                    unitDefBlock.getProperty("useSeg").setValue(segmentsAvailable);
                }

            }

            boolean fsp = WFProperty.UseAsFilterSummaryPanel.getBoolValue(def.getFormat(), false);
            if (fsp) {
                unitDefBlock.getProperty("ifsp").setValue(fsp);
            }

            boolean asTable = isPSAsTableControl(def);
            if (asTable) {
                unitDefBlock.getProperty("itb").setValue(asTable);
            }

            if (WFProperty.ShowTitleBar.getBoolValue(format, true)) {
                MojoRWDTransform.this.getDescriptor(4780);

                String title = null;
                int titleSource = getPanelStackTitleSource(def);
                // With title source 1, the stack's own title is used. Any other source takes the
                // title from the current panel and records that source in "ttlSrc".
                if (titleSource == 1) {
                    title = WFProperty.Title.getStringValue(format, "");
                } else {
                    title = WFProperty.Title.getStringValue(((RWPanelStackDef) psDef).getCurrentPanel().getFormat(), "");
                    unitDefBlock.getProperty("ttlSrc").setValue(titleSource);
                }
                unitDefBlock.getProperty("ttl").setValue(HTMLHelper.encode(title));
            }

            // Swipe is enabled only when the value is exactly -1. The default of 0 leaves it off.
            unitDefBlock.getProperty("sw").setValue(WFProperty.EnableHorizontalSwipeToChange.getIntValue(psDef.getFormat(), 0) == -1);
            unitDefBlock.getProperty("od").setValue(((RWPanelStackDef) psDef).onDemandPanels());

            return unitDefBlock;
        }

        private int getPanelStackTitleSource(RWSectionDef psDef) {
            return WFProperty.TitleBarDisplay.getIntValue(psDef.getFormat(), 0);
        }

        /**
         * The method returns true when the attribute is in the working set or in the dataset's
         * user attributes.
         */
        private boolean containsAttributeInDS(RWDataSet ds, String attributeName) throws WebObjectsException {
            WebWorkingSet ws = ds.getWorkingSet();
            boolean contains = false;
            try {
                // An IllegalArgumentException from the lookup counts as not found. The user
                // attributes of the dataset are then checked as a fallback.
                contains = null != ws.getObject(attributeName, 12);
            } catch (IllegalArgumentException iae) {
                contains = false;
            }

            if (!contains) {
                if (ds.getUserAttributes().get(attributeName) != null) {
                    contains = true;
                }
            }

            return contains;
        }
        protected RWDataSet getDatasetForSearchBox(String objectId) throws WebObjectsException, WebBeanException
        {
            RWDataSets dataSets = MojoRWDTransform.this.getRWBean().getRWInstance().getDefinition().getDataSets();
            RWDataSet rwDataSet = dataSets.getDefault();
            rwDataSet = containsAttributeInDS(rwDataSet, objectId)? rwDataSet: null;
            for (int i = 0; rwDataSet == null && i < dataSets.size(); i++)
            {
                rwDataSet = dataSets.get(i);
                // use first dataset that contains the attribute.
                if (containsAttributeInDS(rwDataSet, objectId))
                {
                    break;
                }
                // Resetting to null keeps the loop going. It also makes the method return null
                // when the last dataset does not match either.
                rwDataSet = null;
            }
            return rwDataSet;
        }

        
        private void addRWSelectorDefProperties(Block rwSelectorDef, RWControlDef controlDef, RWUnit unit) throws Exception
        {
          	addRWUnitDefProperties(rwSelectorDef, controlDef, unit);
          	RWControl control = controlDef.getControl();
            rwSelectorDef.getProperty("ct").setValue(control.getType());
          	rwSelectorDef.getProperty("style").setValue(controlDef.getStyle());
          	rwSelectorDef.getProperty("ckey").setValue(controlDef.getKey());
          	rwSelectorDef.getProperty("ck").setValue(controlDef.getKeyContext());
          	rwSelectorDef.getProperty("horiz").setValue(controlDef.getOrientation() == 1);
          	rwSelectorDef.getProperty("ob").setValue(controlDef.getOrientationBehavior());
          	rwSelectorDef.getProperty("multi").setValue(controlDef.isMultiSelect());
          	rwSelectorDef.getProperty("showall").setValue(controlDef.isShowAll());
          	rwSelectorDef.getProperty("allStr").setValue(controlDef.getAllAlias());
          	// A missing setting reads as -1, so "min" is written only for a configured value of
          	// zero or more. "max" below follows the same rule.
          	int min = WFProperty.MinSelectionCount.getIntValue(controlDef.getFormat(), -1);
          	if (min >= 0)
          		rwSelectorDef.getProperty("min").setValue(min);
          	int max = WFProperty.MaxSelectionCount.getIntValue(controlDef.getFormat(), -1);
          	if (max >= 0)
          		rwSelectorDef.getProperty("max").setValue(max);
          	rwSelectorDef.getProperty("nsb").setValue(WFProperty.NoSelectionBehavior.getIntValue(controlDef.getFormat(),0));
          	rwSelectorDef.getProperty("sec").setValue(WFProperty.ShowElementCount.getBoolValue(controlDef.getFormat(), false));
          	// getOrCreateProperty is used because "ifw" is added even if the block does not
          	// already define it. It defaults to null when the format has no target.
          	rwSelectorDef.getOrCreateProperty("ifw", "String").setValue(WFProperty.InformationWindowTarget.getStringValue(controlDef.getFormat(), null));
          	
          	if(control.getType() == 3)
          	{
		            rwSelectorDef.getProperty("dk").setValue((WFProperty.DisplaySelectorDocked.getBoolValue(controlDef.getFormat(), false)));
          	}
          	else if(control.getType() == 1)
          	{
          	    if (control instanceof RWElementSelector)
          	    {
          	        RWElementSelector elementSelector = (RWElementSelector) control;
          	        int dataFilterMode = elementSelector.getDataFilterMode();
          	        rwSelectorDef.getProperty("dfm").setValue(dataFilterMode);
          	    	rwSelectorDef.getProperty("sus").setValue(((RWSelectorControl) control).getUnsetStatus());
          	    	rwSelectorDef.getProperty("suc").setValue(((RWSelectorControl) control).getUnsetCount());
          	    	rwSelectorDef.getProperty("htot").setValue(control.getSubtotals().getShowTotal());
          	    	// hasUC is never reset in this class. Once any selector uses data filter mode
          	    	// 1, it stays true for the rest of this transform.
          	    	if (dataFilterMode == 1)
          	    	{
          	    		rwSelectorDef.getProperty("dfm").setValue(dataFilterMode);
          	    		MojoRWDTransform.this.hasUC = true;
          	    	}
          	        // Search form properties are exposed only for selector style 9.
          	        if (controlDef.getStyle() == 9)
          	            addSearchSelectorProperties(rwSelectorDef, controlDef, elementSelector);
          	    }
          	}
          	StringBuilder targetKeys = new StringBuilder();
          	StringBuilder datasetIds = new StringBuilder();
            String sep = "";
            String sepForDatasets = "";
            Enumeration targetEnum = control.getTargets();
            while (targetEnum.hasMoreElements())
            {
                RWUnitDef parentUnit = (RWUnitDef) targetEnum.nextElement();
                targetKeys.append(sep).append(parentUnit.getKey());
                sep = "\u001e";
            }
            for (int i = 0; i < control.getDatasetTargets().size(); ++i)
            {
                String datasetId = (String) control.getDatasetTargets().get(i);
                datasetIds.append(sepForDatasets).append(datasetId);
                sepForDatasets = "\u001e";
            }
            rwSelectorDef.getProperty("dsTks").setValue(datasetIds);

            String[] cgbs = control.getGroupByTargetKeys();
            Block cgbsBlock = MojoRWDTransform.this.blockFactory.newBlock();
            if (cgbs != null )
            {
                for(int i = 0; i < cgbs.length; i++)
                {
                    // Group-by keys go into the "cgb" block keyed by index ("0", "1", ...) for
                    // every control type except 3. For type 3 they are merged into the target keys
                    // instead.
                    if (control.getType() != 3)
                    {
                        cgbsBlock.setOrCreateProperty(Integer.toString(i), "String", cgbs[i]);
                    }
                    else
                    {
                        // The duplicate check is a substring match on the joined key string, so a
                        // group-by key that already appears inside any listed target key is not
                        // appended again.
                        if (!targetKeys.toString().contains(cgbs[i]))
                        {
                            targetKeys.append(sep).append(cgbs[i]);
                            sep = "\u001e";
                        }
                    }
                }
            }
            // "cgb" is always set, even when there are no group-by keys. In that case the block is
            // empty.
            rwSelectorDef.getProperty("cgb").setValue(cgbsBlock);
            
            // This is set after the group-by merge, so for type 3 "tks" also holds the merged
            // group-by keys.
            rwSelectorDef.getProperty("tks").setValue(targetKeys);
            WebFormat format = controlDef.getFormat();
            int wm = WFProperty.WidthMode.getIntValue(format, -1);
            int hm = WFProperty.HeightMode.getIntValue(format, -1);
            rwSelectorDef.getProperty("wm").setValue(wm);
            rwSelectorDef.getProperty("hm").setValue(hm);
            rwSelectorDef.getProperty("iwm").setValue(controlDef.getItemWidthMode());
            // Whether the pull-down style is optimized depends only on the height mode read above.
            rwSelectorDef.setOrCreateProperty("optStyle", "Boolean", MojoRWDTransform.this.shouldOptimizePullDownStyle(hm));

            int sstyle = WFProperty.SelectorSelectionFillStyle.getIntValue(format, 0);
            int borderColor = WFProperty.SelectorSelectionColor.getIntValue(format, 16167264);
            int fillStyle = WFProperty.FillStyle.getIntValue(format, 0);
            int bgColor = WFProperty.FillStyle.getIntValue(format, 16777215);
            // selection color is skipped only for no selection fill on a transparent or solid white background
            if (sstyle != 0
                ||
                fillStyle != 0 && (fillStyle != 1 || bgColor != 16777215))
            {
                // A color of -1 is written as "transparent". Any other value is converted to a "#"
                // RGB hex string. The default is 16167264.
                rwSelectorDef.getProperty("ssc").setValue(borderColor == -1?"transparent":"#"+HTMLHelper.convertColorDecimalToRGB(borderColor));
            }
            rwSelectorDef.getProperty("sstyle").setValue(sstyle);
            rwSelectorDef.getProperty("include").setValue(WFProperty.Include.getBoolValue(format, true));

			if(shuoldIncludeSelectorTitleProperties(controlDef))
			{
				setSelectorTitleProperties(rwSelectorDef, controlDef, format);
			}
        }

		/**
		 * Tells whether the selector title properties (such as 'ds', 'ttl') are generated,
		 * based on the title bar setting of the selector.
		 */
		protected boolean shuoldIncludeSelectorTitleProperties(RWControlDef controlDef)
		{
			return WFProperty.ShowTitleBar.getBoolValue(controlDef.getFormat(5), false);
		}

        
		protected void setSelectorTitleProperties(Block rwSelectorDef, RWControlDef controlDef, WebFormat format)
		{
			// If the format has no title, the title falls back to the source's alias in the
			// datasets, then to the source's name. On exception the title stays empty.
			String title = WFProperty.Title.getStringValue(format, "");
			if(title == null || title.length() == 0) // If no title, display the source object alias or name
			{
				RWControl control = controlDef.getControl();
				if(control instanceof RWElementSelector)
				{
					RWElementSelector elemSelector = (RWElementSelector)control;
					WebObjectInfo src = elemSelector.getSource();
					if(src != null)
					{
						try
						{
							title = MojoRWDTransform.this.getRWBean().getRWInstance().getDefinition().getDataSets().getItemAlias(src.getID());
							if(title == null || title.length()==0)
								title = src.getName();
						}
						catch(WebObjectsException e)
						{
							Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "setSelectorTitleProperties", "EXCEPTION", e);
						}
						catch(WebBeanException e)
						{
							Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "setSelectorTitleProperties", "EXCEPTION", e);
						}
					}
				}
			}
			// The title is HTML encoded before it is stored.
			rwSelectorDef.getProperty("ttl").setValue(HTMLHelper.encode(title));
            int displayState = WFProperty.WindowState.getIntValue(controlDef.getFormat(), 0);
            rwSelectorDef.getProperty("ds").setValue(displayState);
		}

        /**
         * For Advanced element search box controls, the search forms need to be exposed to applications.
         *
         * @throws WebBeanException
         * @throws WebObjectsException
         */
        private void addSearchSelectorProperties(Block rwSelectorDef, RWControlDef controlDef, RWElementSelector elemSelector) throws WebObjectsException, WebBeanException
        {
            rwSelectorDef.getProperty("sos").setValue(WFProperty.SearchOnServer.getBoolValue(controlDef.getFormat(), true));
            if (StringUtils.isNotEmpty(elemSelector.getDataSourcesXML()))
            {
                rwSelectorDef.getProperty("dsrc").setValue(elemSelector.getDataSourcesXML());
            }
            final String DID = "did";
            WebObjectInfo src = elemSelector.getSource();
            // Returning here leaves "srcid", "dsid" and "sfs" unset. "sos" and "dsrc" are already
            // written.
            if ( src == null)
            {
                return;
            }
            rwSelectorDef.getProperty("srcid").setValue(src.getID());
            RWDataSet rwds = getDatasetForSearchBox(src.getID());
            // "srcid" is already set at this point, but "dsid" and "sfs" stay unset when no
            // dataset contains the source.
            if (rwds == null)
            {
                return;
            }

            rwSelectorDef.getProperty("dsid").setValue(rwds.getSourceObject().getID());

            int formDisplayType = elemSelector.getControlAttributeFormsDisplayType();
            WebWorkingSet ws = rwds.getWorkingSet();
            Enumeration items = null;
            // The type check runs first and short-circuits, so isDerivedAttribute only receives
            // the source as a WebAttribute when its type is 12.
            final boolean isDerivedAttr = ((src.getType() == 12 && ws.isDerivedAttribute((WebAttribute) src)));
            if (formDisplayType == 1)
            {
                items = !isDerivedAttr
                        // for search box control, we need to pull all the forms of the attribute from all the other datasets
                        ?getSearchFormsFromDatasets(MojoRWDTransform.this.getRWBean().getRWInstance().getDefinition().getDataSets(), (WebAttribute) src)
                        :((WebAttribute)src).getForms().elements();
            }
            else
            {
                items = elemSelector.getControlAttributeForms().elements();
                // For derived attributes the source attribute's own forms override the configured
                // control forms.
                items = isDerivedAttr ? ((WebAttribute) src).getForms().elements() : items;
            }
            if (items != null)
            {
                // Builds one block per form, holding only the form ID under "did". If the
                // enumeration is empty, "sfs" is still set to an empty list.
                BlockList bl = BlockFactory.getInstance().newBlockList();
                rwSelectorDef.getProperty("sfs").setValue(bl);

                WebAttributeForm item = null;
                while (items.hasMoreElements())
                {
                    item = (WebAttributeForm) items.nextElement();
                    Block b = bl.addNewBlock();
                    b.put(DID, item.getID());
                }
            }


        }


        /**
         * Get the forms for the specified attribute from the attached datasets.  Return forms without duplicates.
         *
         * @throws WebObjectsException
         * @throws WebBeanException
         */
        private Enumeration<WebAttributeForm> getSearchFormsFromDatasets(RWDataSets rwDataSets, WebAttribute attribute) throws WebObjectsException,
                WebBeanException
        {
            // With this feature on, forms come only from the single dataset picked by
            // getDatasetForSearchBox, not from all datasets.
            if (MojoRWDTransform.this.getAppContext().getFeatures().isFeatureAvailable("single-source-grid"))
            {
                return getDatasetForSearchBox(attribute.getID()).getWorkingSet().getForms(attribute).elements();
            }

            // Forms are keyed by form ID and the first one seen wins. The result follows HashMap
            // iteration order, not dataset order.
            HashMap<String, WebAttributeForm> ret = new HashMap<>();

            final int _ct = rwDataSets.size();
            WebAttributeForm attributeForm;
            for (int i = 0; i < _ct; i++)
            {
                RWDataSet rwDataSet = rwDataSets.get(i);
                if (rwDataSet.getWorkingSet().optObject(attribute.getID()) != null)
                {
                    Enumeration forms = rwDataSet.getWorkingSet().getForms(attribute).elements();
                    while (forms.hasMoreElements())
                    {
                        attributeForm = (WebAttributeForm) forms.nextElement();
                        if (!ret.containsKey(attributeForm.getID()))
                        {
                            ret.put(attributeForm.getID(), attributeForm);
                        }
                    }
                }
            }
            return Collections.enumeration(ret.values());
        }


    	/**
    	 * Convenience overload with no grid/graph view.
    	 */
    	private void addRWUnitDefProperties(Block rwUnitDef, RWUnitDef unitDef, RWUnit unit) throws Exception
    	{
    		addRWUnitDefProperties(rwUnitDef, unitDef, unit, null);
    	}

        private void setAssociatedNodeInfo(RWGridGraphDef gridDef, Block rwUnitDef) throws Exception
        {
            // Each associated node key becomes a block with "k" set to the key and "muc" set to
            // 24, in the set's iteration order. "an" is left unset when there are none.
            Set assoNodeInfo = gridDef.getAssociatedNodes(24);

            if (!assoNodeInfo.isEmpty())
            {
                BlockFactory blkFactory = BlockFactory.getInstance();
                String propName;
                String[] assoNodeKeys = (String[])(assoNodeInfo.toArray(new String[0]));
                BlockList assoNodeList = blkFactory.newBlockList();

                Block blk;
                for (int i = 0; i < assoNodeKeys.length; i ++)
                {
                    propName = assoNodeKeys[i];
                    blk = blkFactory.newBlock();
                    blk.setOrCreateProperty("k", "String", propName);
                    blk.setOrCreateProperty("muc", "Integer", 24);
                    assoNodeList.add(blk);
                }
                rwUnitDef.getProperty("an").setValue(assoNodeList);
            }
        }

        private void buildExpressionSourceList(WebThreshold threshold)
        {
			List<String> sources = getSourceList(threshold.getExpression().getRootNode());
			// The set is created lazily on the first transaction threshold and is never cleared
			// here.
			if(MojoRWDTransform.this.sourceTargetSet == null)
				MojoRWDTransform.this.sourceTargetSet = new HashSet<String>();
			for (String source : sources)
			{
				if(!MojoRWDTransform.this.sourceTargetSet.contains(source))
				{
					MojoRWDTransform.this.sourceTargetSet.add(source);
				}
			}
        }

        private void buildTxnThresholdsSourceList(WebThresholds thresholds)
        {
            // Null or empty thresholds add nothing, and only transaction thresholds contribute
            // sources.
            if(null != thresholds && thresholds.size() > 0)
            {
                for(Enumeration e = thresholds.elements(); e.hasMoreElements(); )
                {
                    WebThreshold t = (WebThreshold)e.nextElement();
                    if(t.isTransaction())
                    {
                        buildExpressionSourceList(t);
                    }
                }
            }
        }

        private void buildTransactableUnitExpressionSourceList(WebTransactableUnit transactableUnit)
        {
        	// Sources come from the transactions of the input control's parent, so units without
        	// an input control are skipped.
        	if(null != transactableUnit && null != transactableUnit.getInputControl())
        	{
        		buildTxnThresholdsSourceList(transactableUnit.getInputControl().getParent().getTransactions());
        	}
        }

        private void buildRWUnitAssociatedExpressionSourceList(RWUnitDef unitDef) throws WebObjectsException
        {
    		if(null != unitDef)
    		{
    			// Only types 106 and 52 have associated expression sources. For type 52, attribute
    			// units (1) scan the transactable unit of each form, and metric units (3) scan
    			// each metric's transactable unit.
    			switch(unitDef.getType())
    			{
    			case 106:
    				buildTransactableUnitExpressionSourceList(((RWTextDef)unitDef).getTransactableUnit());
    				break;
    			case 52:
    				SimpleList units = ((RWGridGraphDef)unitDef).getViewInstance().getTemplate().getUnits();
    				for(int i = 0; i < units.size(); ++i)
    				{
    					WebTemplateUnit templateUnit = (WebTemplateUnit)units.item(i);
    					switch (templateUnit.getUnitType())
    					{
    					case 1:
    						WebTemplateAttribute templateAttribute = (WebTemplateAttribute)templateUnit.getTarget();
    						if(null != templateAttribute)
    						{
        						Enumeration e = templateAttribute.getForms().elements();
        						while(e.hasMoreElements())
        						{
        							buildTransactableUnitExpressionSourceList(templateAttribute.findTransactableUnit(((WebAttributeForm)e.nextElement()).getID()));
        						}
    						}
    						break;
    					case 3:
    						Enumeration metrics = ((WebTemplateMetrics)templateUnit.getTarget()).elements();
    						while(metrics.hasMoreElements())
    						{
    							buildTransactableUnitExpressionSourceList(((WebTemplateMetric)metrics.nextElement()).getTransactableUnit());
    						}
    						break;
						default:
							break;
    					}
    				}
    				break;
    			}
    		}
        }

		private void addRWUnitDefProperties(Block rwUnitDef, RWUnitDef unitDef, RWUnit unit, ViewBean gridGraphView) throws Exception
    	{
            // This value is overwritten below by the encoded unit name.
            rwUnitDef.put("n",unitDef.getFormat().getValue("FormattingAppearance","Name"));
    		int type = unitDef.getType();
    		// the rw bean defines a rounded rectangle as a rectangle, mojo has it separated out.
    		if (type == 101 && hasRoundedRectangles(unitDef))
    			type = 112;

            // Setting the interactive grid grid type
            if (type == 52)
            {
                RWGridGraphDef gridGraphDef = (RWGridGraphDef) unitDef;
                // Get flag value for independent node selector
                rwUnitDef.put("ins", WFProperty.IndependentNodeSelector.getIntValue(unitDef.getFormat(), 0));
                
                //Set Associated Node Info
                setAssociatedNodeInfo(gridGraphDef, rwUnitDef);
                
                //Information for Binary Grid(multiselect)
				boolean isMultiselect = gridGraphDef.getFormat().getBoolValue("FormattingSelector", "Multiselect", false);
                if(isMultiselect)
                {
                	rwUnitDef.put("msuc", isMultiselect);
                }

                if (isVisualization(gridGraphView) || isAndroidVisualization(gridGraphView))
                {
                    // Visualizations are typed 113. Their transaction info is added only for the
                    // Android interactive grid visualization style.
                    type = 113;
                    if ("InteractiveGridAjaxVisualizationStyle".equals(getAndroidVisualization(gridGraphView)))
                    {
                        MojoRWDTransform.this.addTransactionInfoToDefinition(unitDef, rwUnitDef);
                    }
                }
                else
                {
                    // The grid type is offset from 520 by the effective display mode. For example,
                    // display mode 1 gives type 521.
                    type= 520 + getEffectiveDisplayMode(gridGraphDef);
                    MojoRWDTransform.this.addTransactionInfoToDefinition(unitDef, rwUnitDef);
                }
            }
            else if (type == 106)
			{
				MojoRWDTransform.this.addTransactionInfoToDefinition(unitDef, rwUnitDef);
			}
            rwUnitDef.getProperty("n").setValue(HTMLHelper.encode(unitDef.getName()));
            rwUnitDef.getProperty("t").setValue(type);
            // "dk" is written only when the block already has that property.
            if(rwUnitDef.getProperty("dk") != null)
            {
            	rwUnitDef.getProperty("dk").setValue(unitDef.getFormat().getIntValue("FormattingSection","DockSection", 0));
            }
            // The formatting block receives the remapped type (such as 112, 113 or 520+), not the
            // raw unit type.
            Block defFmt = createFormattingBlock(unitDef, unit, type);
            if (defFmt != null)
            	rwUnitDef.getProperty("fmts").setValue(defFmt);
            WebThresholds thresholds = unitDef.getThresholds();
            if (thresholds != null && thresholds.size() > 0)
            {
                Block thresholdFormattingBlock = BlockFactory.getInstance().newBlock();
                rwUnitDef.getProperty("thresholds").setValue(thresholdFormattingBlock);
                for ( Enumeration e = thresholds.elements(); e.hasMoreElements(); )
                {
                    WebThreshold threshold  = (WebThreshold)e.nextElement();
                    Block         fmtBlock  = createThresholdFormattingBlock(unitDef, unit, threshold);
                    if (fmtBlock != null)
                    	thresholdFormattingBlock.setOrCreateProperty(getThresholdKey(threshold.getId()), "Block", fmtBlock );
                }
            }
			// Source keys of transaction thresholds accumulate in sourceTargetSet across every
			// unit processed by this transform.
			buildTxnThresholdsSourceList(unitDef.getTransactions());

            // Only type 111 units are cast to RWControlDef to add the thresholds of their control
            // nodes.
            if(type == 111)
            {
                RWControlDef controlDef = (RWControlDef)unitDef;
                buildTxnThresholdsSourceList(controlDef.getControlNodeThresholds());
            }
			// A failure while collecting associated expression sources is logged and skipped, so
			// the rest of the definition is still built.
			try
			{
				buildRWUnitAssociatedExpressionSourceList(unitDef);
			}
			catch (WebObjectsException e)
			{
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.MojoRWDTransform", "addRWUnitDefProperties", e.getMessage());
			}

			// The hyperlink target is resolved only for unit types 102 and 106.
			if (type == 102 || type == 106)
            {
				addHyperlinkOpenInNewWinProperty(rwUnitDef, unitDef);
            }
    	}

        private List<String> getSourceList(WebNode node)
		{
			List<String> sources = new ArrayList<String>();
			int expType = node.getExpressionType();
			int children = node.getChildCount();
			int nodeType = node.getNodeType();
			if (children > 0)
			{
				for (int i = 0; i < children; i++)
					sources.addAll(getSourceList(node.getChild(i)));
			}
			else if (expType == 1)
			{
				switch (nodeType)
				{
					case 17:
						WebGridUnitShortcutNode gridNode = (WebGridUnitShortcutNode) node;
						sources.add(gridNode.getNodeKey());
						break;
					case 18:
						WebFieldShortcutNode fieldNode = (WebFieldShortcutNode) node;
						sources.add(fieldNode.getNodeKey() + "\u001f" + fieldNode.getFieldKey());
						break;
					default:
						break;
				}
			}
			return sources;
		}


    	/**
    	 * Adds hyperlink's OpenInNewWindow property to the definition object
    	 * Gets open in new window property of Image Grid Unit from the formatting object
    	 * Gets open in new window property of Text Box from the drilling object
    	 * @param rwUnitDef The rwUnitDef block from which we want to retrieve property
    	 * @param unitDef The unit RWUnitDef object from which we want to retrieve property
    	 * @throws Exception
    	 */
    	private void addHyperlinkOpenInNewWinProperty(Block rwUnitDef, RWUnitDef unitDef) throws Exception
    	{
            WebFormat fmt = unitDef.getFormat();
            boolean isHyperlink = WFProperty.IsHyperlink.getBoolValue(fmt, false);
            // The format hyperlink setting takes precedence. The hyperlink container is consulted
            // only when the format is not a hyperlink.
            if (isHyperlink)
            {
                boolean openInNewWindow = WFProperty.OpenInNewWindow.getBoolValue(fmt, false);
                if (openInNewWindow)
                {
                    rwUnitDef.getProperty("target").setValue("_blank");
                }
            }
            else if(unitDef instanceof WebHyperLinkContainer)
            {
            	WebHyperLinkContainer hyperLinkContainer =  (WebHyperLinkContainer)unitDef;
            	WebHyperLinks hl = hyperLinkContainer.getHyperLinks();
            	if(hl != null && hl.getOpenInNewWindow())
            	{
            		rwUnitDef.getProperty("target").setValue("_blank");
            		// The drill links block also gets target _blank, so drill links open in a new
            		// window along with the unit.
            		Block dlBlock = MojoRWDTransform.this.blockFactory.newBlock("RWDrillLinksContainer");
            		dlBlock.getProperty("target").setValue("_blank");
            		rwUnitDef.getProperty("dl").setValue(dlBlock);
            	}
            }
    	}

        private Block createRWSubsectionDefBlock(RWSubsectionDef def, RWSection rwSection) throws Exception
        {
            Block rwSubsectionDef = MojoRWDTransform.this.blockFactory.newBlock("RWSubsectionDef");

            addRWUnitDefProperties(rwSubsectionDef, def, rwSection);

            return rwSubsectionDef;
        }

		/**
		 * We shall create the right panel property block from the panel definition.
		 * @param def
		 * @param rwSection
		 * @return
		 * @throws Exception
		 */
        protected Block createRWPanelDefBlock(RWSubsectionDef def, RWSection rwSection) throws Exception
        {
			// The section's parent is assumed to be a panel stack, so its definition is cast to
			// RWPanelStackDef.
			RWPanelStackDef panelStackDef = (RWPanelStackDef)rwSection.getParent().getDefinition();

            Block rwPanelDef = MojoRWDTransform.this.blockFactory.newBlock("RWPanelDef");

            addRWUnitDefProperties(rwPanelDef, def, rwSection);

			// The || binds looser than &&. If panels are not loaded on demand, every panel is
			// marked loaded. Otherwise only the current panel is marked, matched by key ignoring
			// case, and never when the stack is shown as an info window.
			if (!panelStackDef.onDemandPanels() || !MojoRWDTransform.isPSAsInfoWindow(panelStackDef) && panelStackDef.getCurrentPanel().getKey().equalsIgnoreCase(def.getKey()))
				rwPanelDef.getProperty("l").setValue(true);
			// The panel's own title is written only when the stack's title source is 0.
			if (getPanelStackTitleSource(panelStackDef) == 0)
				rwPanelDef.getProperty("ttl").setValue(HTMLHelper.encode(WFProperty.Title.getStringValue(def.getFormat(), "")));

            return rwPanelDef;
        }

        private Block createRWTemplateDefBlock(String blockType, RWGridGraphDef def, RWUnit unit, ViewBean view) throws Exception
        {
            Block rwGridGraphDef = MojoRWDTransform.this.blockFactory.newBlock(blockType);

            addRWTemplateDefProperties(def, unit, rwGridGraphDef, view);

            return rwGridGraphDef;
        }

		/**
		 * Add especial RWGridGraph format properties that are not present as WebFormat
		 * properties
		 */
		protected void addRWTemplateDefProperties(RWGridGraphDef def, RWUnit unit, Block block, ViewBean bean)
			throws Exception
		{

			addRWUnitDefProperties(block, def, unit, bean);
			WebFormat format = def.getFormat();

			int windowState = WFProperty.WindowState.getIntValue(format, 0);
			BlockProperty prop = block.getProperty("ds");
			prop.setValue(windowState);

			int showUsersToExport = WFProperty.ShowExportOptions.getIntValue(format, 0);
			prop = block.getProperty("eo");
			prop.setValue(showUsersToExport);

			int treeType = Integer.parseInt(def.getTreeType());
			prop = block.getProperty("tt");
			prop.setValue(treeType);

			// display mode 7 needs separate inner formatting blocks
			if (!isVisualization(bean) && !isAndroidVisualization(bean) && getEffectiveDisplayMode(def) == 7)
			{
				addInnerGridGraphFormatBlocks(block, def);
			}
		}

		/**
		 * Fixes up the combined fmts block so that it contains a grid formatting block and a
		 * second formatting block, both placed inside the fmts box with top and left set to 0.
		 * A separate title, if present, is taken off the inner box.
		 */
		private void addInnerGridGraphFormatBlocks(Block formatBlock, RWGridGraphDef def)
		{
			Block fmts = (Block)formatBlock.getProperty("fmts").getValue();
			// Without a fmts block there is nothing to split, so no inner blocks are added.
			if(null == fmts)
			{
				return;
			}
			FormatPropertyConverterFactory.BoundingBox rect = getInnerBoundingBox(fmts);
			addInnerFormattingBlocks(fmts, rect, def.getFormat(), isQuickSwitchEnabled(def));
		}

		@Nonnull
		private FormatPropertyConverterFactory.BoundingBox getInnerBoundingBox(Block fmts)
		{
			// extract the pixel sizes from fmts
			FormatPropertyConverterFactory.BoundingBox rect = new FormatPropertyConverterFactory.BoundingBox();
			rect.setX(getPixelProperty(fmts, CSSProperty.left));
			rect.setY(getPixelProperty(fmts, CSSProperty.top));
			rect.incrWidth(getPixelProperty(fmts, CSSProperty.width));
			rect.incrHeight(getPixelProperty(fmts, CSSProperty.height));

			// a subsection title takes its height off the inner box
			BlockProperty prop = fmts.getProperty("ttl");
			// Without a title the full fmts box is used.
			if (null == prop)
			{
				return rect;
			}

			Block ttlFmt = (Block)prop.getValue();
			if (null == ttlFmt)
			{
				return rect;
			}
			// The title height moves the top down and shrinks the box. For example, top 10, height
			// 200 and title 30 give top 40 and height 170.
			int subTitleHeight = getPixelProperty(ttlFmt, CSSProperty.height);
			rect.setY(rect.getY() + subTitleHeight);
			rect.incrHeight(-subTitleHeight);
			return rect;
		}

		private int getPixelProperty(Block block, CSSProperty property)
		{
			BlockProperty sizeProp = block.getProperty(property.getDashedName());
			if (null == sizeProp)
			{
				return 0;
			}
			String strVal = (String)sizeProp.getValue();
			if (!strVal.endsWith("px"))
			{
				return 0;
			}
			// Only values ending in "px" are read. "120px" gives 120, while a missing property or
			// something like "auto" gives 0.
			return Integer.parseInt(strVal.substring(0, strVal.length() - 2));
		}

		private void addInnerFormattingBlocks(Block fmts, FormatPropertyConverterFactory.BoundingBox rect, WebFormat fmt, Boolean isQuickSwitchEnabled)
		{
			// Inner blocks sit inside fmts, so their origin is 0,0. The title taken off in
			// getInnerBoundingBox still reduces the height.
			rect.setX(0);
			rect.setY(0);
			String gdName;
			String gpName;
			FormatPropertyConverterFactory.BoundingBox gdRect;
			if (isQuickSwitchEnabled)
			{
				gdName = "gd";
				gpName = "gp";
				gdRect = new FormatPropertyConverterFactory.BoundingBox(rect);
				// Quick switch gives both blocks the full inner box. gdRect is copied before the
				// -1 markers are set, so only the "gd" block loses its fixed height or width.
				if (2 == WFProperty.HeightMode.getIntValue(fmt, -1))
				{
					// -1 makes createFormatBlock leave out the height. The fmts height is cleared
					// as well, so the outer box is not fixed either.
					rect.setHeight(-1);
					fmts.getProperty("height").setValue(null);
				}
				if (2 == WFProperty.WidthMode.getIntValue(fmt, -1))
				{
					rect.setWidth(-1);
					fmts.getProperty("width").setValue(null);
				}
			}
			else
			{
				int gridPos = WFProperty.GridPosition.getIntValue(fmt, 0);
				int gridPercent = WFProperty.GridAreaPercent.getIntValue(fmt, 50);
				int gridSplit;
				// Positions 0 and 2 give the grid share to "gd"; positions 1 and 3 swap the names
				// and use the remainder. For example, position 1 at 30% gives a split of 70.
				if (gridPos == 0 || gridPos == 2)
				{
					gdName = "gd";
					gpName = "gp";
					gridSplit = gridPercent;
				}
				else
				{
					gdName = "gp";
					gpName = "gd";
					gridSplit = 100 - gridPercent;
				}
				// Positions 0 and 1 split vertically; positions 2 and 3 split horizontally.
				if (gridPos == 0 || gridPos == 1)
				{
					gdRect = rect.splitVertically(gridSplit);
				}
				else
				{
					gdRect = rect.splitHorizontally(gridSplit);
				}
			}
			// The block under gdName takes rect and the block under gpName takes the split result,
			// so the name swap above decides which side each one gets.
			fmts.setOrCreateProperty(gdName, "Block", createFormatBlock(rect));
			fmts.setOrCreateProperty(gpName, "Block", createFormatBlock(gdRect));
		}

		private Block createFormatBlock(FormatPropertyConverterFactory.BoundingBox rect)
		{
			Block block = BlockFactory.getInstance().newBlock();
			setPixelProperty(block, CSSProperty.top, rect.getY());
			setPixelProperty(block, CSSProperty.left, rect.getX());
			// A negative size (the -1 marker) means the property is left out entirely.
			if (rect.getWidth() >= 0)
			{
				setPixelProperty(block, CSSProperty.width, rect.getWidth());
			}
			if (rect.getHeight() >= 0)
			{
				setPixelProperty(block, CSSProperty.height, rect.getHeight());
			}
			return block;
		}

		private BlockProperty setPixelProperty(Block block, CSSProperty property, int value)
		{
			Object propertyValue;
			// Zero is stored as the number 0 rather than "0px"; every other value becomes "<n>px".
			if (value == 0)
			{
				propertyValue = value;
			}
			else
			{
				propertyValue = (value + "px");
			}
			return block.setOrCreateProperty(property.getDashedName(), "String", propertyValue);
		}

		private Block createRWUnitDefBlock(RWUnitDef def, RWUnit unit)
			throws Exception
		{
			// Same as the three-argument form with no bean.
			return createRWUnitDefBlock(def, unit, null);
		}

		private Block createRWUnitDefBlock(RWUnitDef def, RWUnit unit, ViewBean bean)
			throws Exception
		{
			Block block = MojoRWDTransform.this.blockFactory.newBlock("RWUnitDef");
			addRWUnitDefProperties(block, def, unit, bean);
			return block;
		}

		private Block createRWLinkObjectDefBlock(RWUnitDef def, RWUnit unit)
			throws Exception
		{
			Block block = MojoRWDTransform.this.blockFactory.newBlock("RWLinkObjectDef");
			addRWLinkObjectDefProperties(block, def, unit);
			return block;
		}

		private Block createRWButtonDefBlock(RWUnitDef def, RWUnit unit)
			throws Exception
		{
			Block block = MojoRWDTransform.this.blockFactory.newBlock("RWButtonDef");
			addRWEditableTextDefProperties(block, def, unit);

			// add visual properties
			WebFormat fmt = def.getFormat();
			BlockProperty prop = block.getProperty("dpst");
			prop.setValue(fmt.getIntValue("FormattingAppearance", "DisplayStyle", 0));

			int bhlc = fmt.getIntValue("FormattingPatterns", "HighlightColor");
			int fhlc = fmt.getIntValue("FormattingFont", "HighlightColor");
			prop = block.getProperty("bhlc");
			// A colour of -1 becomes "transparent"; anything else becomes "#" followed by its RGB
			// form.
			prop.setValue(bhlc == -1 ? "transparent" : ("#" + HTMLHelper.convertColorDecimalToRGB(bhlc)));
			prop = block.getProperty("fhlc");
			prop.setValue(fhlc == -1 ? "transparent" : ("#" + HTMLHelper.convertColorDecimalToRGB(fhlc)));
			prop = block.getProperty("nmurl");
			prop.setValue(fmt.getValue("FormattingPicture", "NormalURL"));
			prop = block.getProperty("hlurl");
			prop.setValue(fmt.getValue("FormattingPicture", "HighlightURL"));
			prop = block.getProperty("fe");
			prop.setValue(fmt.getIntValue("FormattingPatterns", "FillEffect"));

			return block;
		}

		private Block createRWEditableTextDefBlock(RWUnitDef def, RWUnit unit)
			throws Exception
		{
			Block block = MojoRWDTransform.this.blockFactory.newBlock("RWEditableTextDef");
			addRWEditableTextDefProperties(block, def, unit);
			return block;
		}

		private void addRWEditableTextDefProperties(Block block, RWUnitDef def, RWUnit unit)
			throws Exception
		{
			addRWLinkObjectDefProperties(block, def, unit);
			String context = def.getKeyContext();
			String[] dataItems = context.split("\u001e");

			BlockProperty prop = block.getProperty("tt");
			prop.setValue(dataItems[0]);
			prop = block.getProperty("fgk");
			prop.setValue(def.getParent().getFieldGroup().getKey());

			// if we're allowing inline data editing, build the extra properties
			if (getRWBean().isFeatureAvailable("rw-ive-mode-available"))
			{
				// Format type 1 supplies the number format used for inline editing.
				Block numberFormatBlock = createNumberFormatBlock(def.getFormat(1));
				prop = block.getOrCreateProperty("numFmts", "Block");
				prop.setValue(numberFormatBlock);
			}
		}

		private void addRWLinkObjectDefProperties(Block block, RWUnitDef def, RWUnit unit)
			throws Exception
		{
			addRWUnitDefProperties(block, def, unit);
		}

		private Block createRWRoundedRectDefBlock(RWUnitDef def, RWObject unit)
			throws Exception
		{
			Block block = MojoRWDTransform.this.blockFactory.newBlock("RWRoundedRectDef");
			addRWUnitDefProperties(block, def, unit);

			int topLeftRadius = WFProperty.TopLeftCornerRadius.getIntValue(def.getFormat(), 0);
			int bottomLeftRadius = WFProperty.BottomLeftCornerRadius.getIntValue(def.getFormat(), 0);
			BlockProperty prop;
			FormatPropertyConverterFactory.ConverterContext context = MojoRWDTransform.this.createConverterContext(unit, def.getFormat());
			// Only the top-left radius is sent, converted from points to zoomed pixels. "topc"
			// tells whether the top-left and bottom-left radii differ.
			int rad = context.pointsToPixels(context.fixPointsForZoom(topLeftRadius));
			prop = block.getProperty("r");
			prop.setValue(rad);
			prop = block.getProperty("topc");
			prop.setValue(topLeftRadius != bottomLeftRadius);

			return block;
		}

		protected Block createRWControlDefBlock(RWControlDef def, RWUnit unit)
			throws Exception
		{
			Block block = MojoRWDTransform.this.blockFactory.newBlock("RWSelectorDef");
			addRWSelectorDefProperties(block, def, unit);
			return block;
		}

		private Block createRWConditionSelectorDefBlock(RWControlDef def, RWUnit unit)
			throws Exception
		{

			Block block = MojoRWDTransform.this.blockFactory.newBlock("RWConditionSelectorDef");

			// grab the ID of our source
			RWConditionSelector cs = null;
			if (def.getControl() instanceof RWConditionSelector)
			{
				cs = (RWConditionSelector)def.getControl();
				WebObjectInfo source = cs.getSource();
				if (source != null)
				{
					BlockProperty prop = block.getProperty("srcid");
					prop.setValue(source.getID());
					prop = block.getProperty("srct");
					prop.setValue(source.getType());
				}
				// Format -100 carries the number format of a condition selector.
				if (def.getFormat(-100) != null)
				{
					Block numFmt = createNumberFormatBlock(def.getFormat(-100));
					BlockProperty prop = block.getProperty("numFmts");
					prop.setValue(numFmt);
				}
			}
			addRWSelectorDefProperties(block, def, unit);
			// This runs after addRWSelectorDefProperties, so style 8 replaces any style set there
			// for non-numeric sources, unless the style is 11.
			if (cs != null && !EnumDSSXMLDataType.isNumericDataType(cs.getDataType()))
			{
				if (def.getStyle() != 11)
				{
					BlockProperty style = block.getProperty("style");
					style.setValue(8);
				}
			}
			return block;
		}

		private Block createNumberFormatBlock(WebFormat format)
		{
			Block result = BlockFactory.getInstance().newBlock();
			// These defaults apply when the format has no value: category 9, 0 decimals, separator
			// -1, "$" at position 0, negative style 3.
			result.setOrCreateProperty("cat", "Integer", WFProperty.Category.getIntValue(format, 9));
			result.setOrCreateProperty("dp", "Integer", WFProperty.DecimalPlaces.getIntValue(format, 0));
			result.setOrCreateProperty("fm", "String", WFProperty.Format.getStringValue(format, ""));
			result.setOrCreateProperty("ts", "Integer", WFProperty.ThousandSeparator.getIntValue(format, -1));
			result.setOrCreateProperty("cs", "String", WFProperty.CurrencySymbol.getStringValue(format, "$"));
			result.setOrCreateProperty("cp", "Integer", WFProperty.CurrencyPosition.getIntValue(format, 0));
			result.setOrCreateProperty("nn", "Integer", WFProperty.NegativeNumbers.getIntValue(format, 3));
			return result;
		}

		private Block createRWActionSelectorDefBlock(RWControlDef def, RWUnit unit)
			throws Exception
		{
			// Returns null when transactions are unavailable, so callers must allow a missing
			// block.
			if (!getRWBean().isFeatureAvailable("execute-transactions"))
				return null;

			Block block = MojoRWDTransform.this.blockFactory.newBlock("RWActionSelectorDef");

			RWActionSelector as = (RWActionSelector)def.getControl();

			// set the available / subsequent actions
			BlockProperty prop = block.getProperty("aa");
			prop.setValue(as.getAvailableActions());
			prop = block.getProperty("sac");
			prop.setValue(as.getSubsequentActions());
			if (as.getSubsequentActionObject() != null)
			{
				WebObjectInfo rso = as.getSubsequentActionObject();
				prop = block.getProperty("rsid");
				prop.setValue(rso.getID());
				prop = block.getProperty("rst");
				prop.setValue(rso.getType());
			}
			WebFormat format = def.getFormat();
			prop = block.getProperty("dpTxt");
			prop.setValue(as.getDisplayText());
			prop = block.getProperty("msg");
			// The confirmation message is HTML-encoded before it goes into the block.
			prop.setValue(HTMLHelper.encode(as.getConfirmMessage()));
			// Offline submission defaults to true when the format has no value.
			prop = block.setOrCreateProperty("os", "Boolean", format.getBoolValue("FormattingSelector", "OfflineSubmission", true));
			prop = block.getProperty("dpCfm");
			prop.setValue(format.getBoolValue("FormattingSelector", "DisplayConfirmation", false));

			addRWSelectorDefProperties(block, def, unit);

			return block;
		}

		private Block createRWTextSelectorDefBlock(RWControlDef def, RWUnit unit)
			throws Exception
		{
			Block block = MojoRWDTransform.this.blockFactory.newBlock("RWTextSelectorDef");
			RWTextSelector ts = (RWTextSelector)def.getControl();
			BlockProperty prop;
			prop = block.getProperty("dt");
			prop.setValue(ts.getDataType());

			addRWSelectorDefProperties(block, def, unit);

			// Min and max are written only when set; the -1 default means the property stays
			// absent.
			int value = WFProperty.MinSelectionCount.getIntValue(def.getFormat(), -1);
			if (value >= 0)
			{
				prop = block.getProperty("min");
				prop.setValue(value);
			}
			value = WFProperty.MaxSelectionCount.getIntValue(def.getFormat(), -1);
			if (value >= 0)
			{
				prop = block.getProperty("max");
				prop.setValue(value);
			}
			value = WFProperty.NoSelectionBehavior.getIntValue(def.getFormat(), 0);
			prop = block.getProperty("nsb");
			prop.setValue(value);

			// Style 10 is set last so it wins over anything addRWSelectorDefProperties put in
			// "style".
			prop = block.getProperty("style");
			prop.setValue(10);
			return block;
		}

		private Block createRWHTMLContainerDefBlock(RWHTMLDef def, RWUnit unit)
			throws Exception
		{
			Block block = MojoRWDTransform.this.blockFactory.newBlock("RWHTMLContainerDef");

			addRWUnitDefProperties(block, def, unit);
			Object html = WFProperty.HTMLType.getObjectValue(def.getFormat());

			BlockProperty prop = block.getProperty("ht");
			prop.setValue(html);

			return block;
		}

		/**
		 * Checks whether the unit's format has rounded corners.
		 *
		 * @param def
		 */
		private boolean hasRoundedRectangles(RWUnitDef def)
		{
			WebFormat format = def.getFormat(1);
			return WFProperty.HasRoundedCorners.getBoolValue(format, false);
		}

		private Block createThresholdFormattingBlock(RWUnitDef def, RWUnit unit, WebThreshold threshold)
			throws Exception
		{
			FormatPropertyConverterFactory.FormatPropertyConverter f = FormatPropertyConverterFactory.getInstance().getFormatter(def.getType());
			if (f == null)
				return null;
			FormatPropertyConverterFactory.ConverterContext context = MojoRWDTransform.this.createConverterContext(unit, threshold.getFormat());
			// Threshold formats are converted with the threshold flag on and omission of initial
			// values off.
			context.setThresholdFormat(true);
			context.setOmitCSSForInitialValue(false);
			f.convert(context, false);

			Block formattingBlock = context.getCSSPropertiesBlock(false);

			return formattingBlock;
		}

		private Block createFormattingBlock(RWUnitDef def, RWUnit unit, int type)
			throws Exception
		{
			int formatType = type;
			// A type 52 unit uses formatter 52 for every format type except 113.
			if (def.getType() == 52 && type != 113)
			{
				formatType = 52;
			}

			FormatPropertyConverterFactory.FormatPropertyConverter f = FormatPropertyConverterFactory.getInstance().getFormatter(formatType);
			if (f == null)
				return null;

			FormatPropertyConverterFactory.BoundingBox boundingBox = null;

			Block formattingBlock = null;
			Block subTitleBlock = null;
			int[] formatTypes = def.getFormatTypes();

			int viewState;
			// The title-bar flag is read from view state 5 for type 111 and from view state 1
			// otherwise.
			if (type == 111)
			{
				viewState = 5;
			}
			else
			{
				viewState = 1;
			}
			boolean hasSubSectionTitle = WFProperty.ShowTitleBar.getBoolValue(def.getFormat(viewState), false);

			if (formatTypes != null)
			{
				for (int i = 0; i < formatTypes.length; i++)
				{
					FormatPropertyConverterFactory.ConverterContext context = MojoRWDTransform.this.createConverterContext(unit, def.getFormat(formatTypes[i]));

					switch (formatTypes[i])
					{
						case 1:
						{
							f.convert(context, false);
							boundingBox = context.getBoundingBox(false);
							if (hasSubSectionTitle)
							{
								// the title is formatted separately, so let the height fit the contents
								boundingBox.indicateFitToContents(CSSProperty.height);
								// A height of 0 together with fit-to-contents lets the box grow
								// with its content.
								boundingBox.setHeight(0);
							}

							boolean isParentPageBy = def.getType() == 9;
							boolean isChildPageBy = def.getType() == 4;
							// A unit counts as page-by when it or its parent's definition is of
							// type 9 or 4.
							boolean isPageBy = isParentPageBy || isChildPageBy || (unit.getParent().getDefinition().getType() == 9 || unit.getParent().getDefinition().getType() == 4);

							if (boundingBox != null && isPageBy)
							{
								String id = def.getID();
								boundingBox.setUnitID(id);
								if (isChildPageBy || isParentPageBy)
								{
									// A type 9 unit whose grandparent is type 4 is nested. The
									// enclosing box must be saved here, before
									// currentSubsectionDefBB is replaced below.
									if (isParentPageBy && def.getParent().getParent().getType() == 4)
									{
										parentSubsectionDefBB = currentSubsectionDefBB;
									}

									// Units of type 9 and 4 are expected to produce a
									// SubsectionBoundingBox, or this cast fails.
									currentSubsectionDefBB = (FormatPropertyConverterFactory.SubsectionBoundingBox)boundingBox;
									// only the boxes of type 4 units are registered by ID
									if (!isParentPageBy)
									{
										subsectionBoundingBoxMap.put(id, currentSubsectionDefBB);
									}
								}
								else if (currentSubsectionDefBB != null && !MojoRWDTransform.isPSAsInfoWindow(def))
								{
									// Other units inside a page-by grow the current subsection
									// box, except a panel stack shown as an info window.
									currentSubsectionDefBB.add(boundingBox, MojoRWDTransform.this.isDocumentWidthModeAuto());
								}

							}
							formattingBlock = context.getCSSPropertiesBlock(false);
						}
							break;
						case 2:
						case 5:
						{
							if (hasSubSectionTitle)
							{
								f.convert(context, true);
								boundingBox = context.getBoundingBox(false);
								// The title box gets the unit ID plus "_t", only for formatter 52
								// under a type 4 unit or its child.
								if ((def.getType() == 4 || unit.getParent().getDefinition().getType() == 4) && boundingBox != null && formatType == 52)
								{
									boundingBox.setUnitID(def.getID() + "_t");
								}
								subTitleBlock = context.getCSSPropertiesBlock(false);
							}
						}
							break;
						// Format types other than 1, 2 and 5 produce no CSS.
						default:
						{
							(System.err).println("Ignoring WebFormat properties of type '" + formatTypes[i] + "'");
						}
					}
				}
			}

			// Returns null when neither the unit format nor the title produced a block; it also
			// returns null when no formatter exists.
			if (formattingBlock == null && subTitleBlock == null)
			{
				return null;
			}

			// With only a title, an empty block is created to carry it under "ttl".
			if (formattingBlock == null)
			{
				formattingBlock = MojoRWDTransform.this.blockFactory.newBlock();
			}

			if (subTitleBlock != null)
			{
				formattingBlock.setOrCreateProperty("ttl", "Block", subTitleBlock);
			}

			return formattingBlock;
		}

		protected boolean isPSAsFilterPanel(RWUnitDef def)
		{
			return def.getType() == 8 && WFProperty.UseAsFilterPanel.getBoolValue(def.getFormat(), false);
		}

		private boolean isFlashWidget(RWGridGraphDef def, ViewBean bean)
		{
			return WFProperty.Enable.getBoolValue(def.getFormat(), false) && VisualizationsHelper.getVisualizationSettings(bean).isEnabled();
		}

		// a text field shows as a button when its display style is set
		private boolean isButtonStyleOfTextField(RWUnitDef def)
		{
			WebFormat fmt = def.getFormat();
			int displayStyle;
			try
			{
				displayStyle = fmt.getIntValue("FormattingAppearance", "DisplayStyle", 0);
			}
			catch (Exception e)
			{
				displayStyle = 0;
			}

			// Any display style above 0 makes the text field a button. A failure while reading it
			// counts as 0.
			return displayStyle > 0 ? true : false;
		}
    }

	/**
	 * A read-only proxy for RWGroupByElements. Elements are served from the current elements;
	 * where an available element with the same ID exists and its type is not 1, the element is
	 * wrapped so that it reports the available element's type.
	 */
	private static class RWGroupByElementsProxy
		implements
			RWGroupByElements
	{

		/**
		 * Read-only view: the add methods do nothing and newInstance returns null. Size, lookup
		 * and containment come from the current elements only.
		 */
		private RWGroupByElements currentElements;
		private RWGroupByElements availableElements;

		public RWGroupByElementsProxy(RWGroupByElements problematicElements, RWGroupByElements criticalElements)
		{
			this.currentElements = problematicElements;
			this.availableElements = criticalElements;

		}

		public void add(RWGroupByElement element, int index)
		{
			// not used to set elements
		}

		public RWGroupByElement addElement(int type, String id, String name)
		{
			// not used to set elements
			return null;
		}

		public boolean contains(String id)
		{
			return currentElements.contains(id);
		}

		public RWGroupByElement get(int index)
		{
			return provideElement(currentElements.get(index));
		}

		public RWGroupByElement get(String id)
		{
			RWGroupByElement problematicElement = currentElements.get(id);
			return provideElement(problematicElement);
		}

		public RWGroupByElement getCurrentElement()
		{
			return provideElement(currentElements.getCurrentElement());
		}

		public RWGroupByUnit getUnit()
		{
			return currentElements.getUnit();
		}

		public void add(RWGroupByElement element)
		{
			// not used to set elements
		}

		public RWGroupByElements newInstance()
		{
			// not used to create elements
			return null;
		}

		public int size()
		{
			return currentElements.size();
		}

		private RWGroupByElement provideElement(RWGroupByElement group)
		{

			RWGroupByElement availableElement = getMatchingAvailableElement(group);
			// Elements of type 1, or with no match in the available list, are returned unchanged.
			// All others are wrapped so they report the available type.
			if (null != availableElement && availableElement.getType() != 1)
			{
				return new RWGroupByElementProxy(group, availableElement);
			}

			return group;
		}

		/**
		 * Linear search by ID; the first match wins.
		 */
		private RWGroupByElement getMatchingAvailableElement(RWGroupByElement group)
		{
			int size = availableElements.size();
			for (int i = 0; i < size; i++)
			{
				RWGroupByElement availableElement = availableElements.get(i);
				if (elementsMatch(availableElement, group))
				{
					return availableElement;
				}
			}
			return null;
		}

		private boolean elementsMatch(RWGroupByElement availableElement, RWGroupByElement group)
		{
			return availableElement.getID().equals(group.getID());
		}

	}

	/**
	 * Delegates everything to the current element except getType, which comes from the matching
	 * available element.
	 */
	private static class RWGroupByElementProxy
		implements
			RWGroupByElement
	{

		private RWGroupByElement currentElement;
		private RWGroupByElement availableElement;

		public RWGroupByElementProxy(RWGroupByElement problematicElement, RWGroupByElement criticalElement)
		{
			this.currentElement = problematicElement;
			this.availableElement = criticalElement;

		}

		public RWGroupByElements getChildren()
		{
			return currentElement.getChildren();
		}

		public String getDisplayName()
		{
			return currentElement.getDisplayName();
		}

		public String getMatchName()
		{
			return currentElement.getMatchName();
		}

		public String getID()
		{
			return currentElement.getID();
		}

		public RWGroupByElement getParent()
		{
			return currentElement.getParent();
		}

		public int getType()
		{
			return availableElement.getType();
		}

		public boolean isCurrent()
		{
			return currentElement.isCurrent();
		}

		public String getWbFormValue()
		{
			return currentElement.getWbFormValue();
		}

	}

    private class WebHyperLinkWrapper
    {

        private WebHyperLink webHyperLink;

        private String url = null;

        public WebHyperLinkWrapper(WebHyperLink webHyperLink) {
            this.webHyperLink = webHyperLink;
        }

        public boolean isStatic() {
            boolean result = false;
            // Link types other than 0, 1 and 2 are never static.
            switch (webHyperLink.getLinkType()) {
            case 1:
                result = isStaticWithExecution();
                break;
            case 0:
            case 2:
                result = TransformStringUtil.isStatic(webHyperLink.getURL());
                break;
            }
            return result;
        }

        public String getURL() {
            // Only a resolved URL is cached. For an unknown link type url stays null, and each
            // call runs the switch again.
            if (url != null) {
                return url;
            }
            switch (webHyperLink.getLinkType()) {
            case 1:
                url = getUrlWithExecution();
                break;
            case 0:
            case 2:
                url = webHyperLink.getURL();
                break;
            default:
                // no action
                break;
            }
            return url;
        }

        private boolean isStaticWithExecution() {
            // Without answers the link is static. Null entries are skipped, and any answer in mode
            // 4 or 9 makes it non-static.
            WebHyperLinkAnswers answers = webHyperLink.getAnswers();
            if (answers == null) {
                return true;
            }
            for (int i = 0; i < answers.size(); i++) {
                WebHyperLinkAnswer answer = answers.get(i);
                if (answer != null) {
                    if (answer.getAnswerMode() == 4
                            || answer.getAnswerMode() == 9) {
                        return false;
                    }
                }
            }
            return true;
        }

        private String getUrlWithExecution() {
            ParameterBuilder builder = newURIBuilder();
            WebObjectInfo targetObject = webHyperLink.getTargetObject();
            if (targetObject != null) {
                int webEventID = 0;
                int objectIDArgument = 0;
                int answerXMLArgument = 0;
                // -1 means no view mode argument is sent. Only type 3 targets set a real value.
                int viewMode = -1;
                int savedPromptCount = 0;

                switch (targetObject.getType()) {
                case 3:
                    webEventID = 4001;
                    objectIDArgument = 1001;
                    answerXMLArgument = 4222;
                    viewMode = getReportViewMode(targetObject);
                    break;
                case 55:
                    if (targetObject.getSubType() == 14080) {
                        webEventID = 32001;
                        objectIDArgument = 1001;
                        answerXMLArgument = 32351;
                    } else {
                        int mode = targetObject.getViewMediaSettings().getDefaultMode();
                        if (mode == 8192 || (mode == 2048 && !isFeatureAvailable("flashvi"))) {
                            webEventID = 3140;
                        } else {
                            webEventID = 2048001;
                        }
                        objectIDArgument = 2048001;
                        answerXMLArgument = 2048140;
                        try {
                            // A non-numeric selector option leaves the count at 0, so no
                            // saved-prompt arguments are added.
                            savedPromptCount = Integer.parseInt(webHyperLink.getSelectorOptions());
                        } catch (NumberFormatException e) {
                            // do nothing. The targetSelectorOption has the default value: 0
                        }
                    }
                    break;
                default:
                    break;
                }
                WebEvent webEvent = _bean.getRoot().getWebEvent(webEventID);
                webEvent.setArgumentValue(objectIDArgument, targetObject.getID());
                String answerXML = webHyperLink.getAnswerXML();
                if (StringUtils.isNotEmpty(answerXML)) {
                    webEvent.setArgumentValue(answerXMLArgument, answerXML);
                }
                if (viewMode != -1) {
                    webEvent.setArgumentValue(4115, Integer.toString(viewMode));
                }
                // Only the 2048001 event gets this argument. Type 55 targets whose default mode
                // leads to 3140 do not.
                if (webEventID == 2048001) {
                    webEvent.setArgumentValue(2048109, "0");
                }
                // getMessageID runs before any of these three arguments is set. If it throws, none
                // of them is added.
                if (savedPromptCount > 0) {
                    try {
                        webEvent.setArgumentValue(2048087, getRWBean()
                                .getMessageID());
                        // The 2048201 flag goes in only when there is no answer XML to send.
                        if (StringUtils.isEmpty(answerXML)) {
                            webEvent.setArgumentValue(2048201, "0");
                        }
                        webEvent.setArgumentValue(2048261,
                                String.valueOf(savedPromptCount));
                    } catch (WebBeanException e) {
                        // ignored
                    }
                }
                builder.addEventInfo(webEvent, 368, 0);
            }
            // This runs even when there is no target object, so a link without a target still
            // yields a fixed-up base URL.
            getEventManager().fixUrl(builder);
            return builder.toString();
        }

        private int getReportViewMode(WebObjectInfo info) {
            // Subtypes other than 0x301 and 0x306 fall back to mode 1.
            int reportViewMode = 1;
            if (info.getSubType() == 0x301) {
                reportViewMode = 2;
            } else if (info.getSubType() == 0x306) {
                reportViewMode = 3;
            }
            return reportViewMode;
        }
    }

    public static class TransformStringUtil
    {

        private static final Pattern ANCHOR_PATTERN = Pattern.compile("^\\<[a](.*)\\>(.*)\\</[a]\\>$",
                Pattern.CASE_INSENSITIVE);
        private static final Pattern HREF_PATTERN = Pattern.compile(".*[\\s]+href=\"([^\"]+)\".*",
                Pattern.CASE_INSENSITIVE);
        private static final Pattern TARGET_PATTERN = Pattern.compile(".*[\\s]+target=\"([^\"]+)\".*",
                Pattern.CASE_INSENSITIVE);
        private static final Pattern MACRO_PATTERN = Pattern.compile("[^{]*(?:\\{([^}]*)\\}[^{]*)++");

        private static final Set<String> STATIC_MACROS = new HashSet<String>();
        static {
            STATIC_MACROS.add("&WEBSERVER");
            STATIC_MACROS.add("&SERVERNAME");
            STATIC_MACROS.add("&PROJECT");
        }

        /**
         * Transforms custom message into html format
         * 
         * @param str
         *            String custom message
         * @return String custom message in html format
         */
        public static String encodeForHtml(String str) {
            String encodedString = HTMLHelper.encode(str);
            // Encoding must come first; otherwise the inserted <br /> tags would be escaped as
            // well.
            encodedString = StringUtils.replaceString(encodedString, "\n", "<br />");
            return encodedString;
        }

        public static boolean isStatic(String url) {
            if (StringUtils.isEmpty(url)) {
                return true;
            }
            Matcher m = MACRO_PATTERN.matcher(url);
            // A URL without any complete {…} pair fails to match, because the repeated group needs
            // at least one pair. So plain URLs, and URLs with an unclosed '{', count as static.
            if (m.matches() == false) {
                return true;
            }
            for (int i = 1; i <= m.groupCount(); i++) {
                if (STATIC_MACROS.contains(m.group(i)) == false) {
                    return false;
                }
            }
            return true;
        }

        /**
         * help method to parse and group the anchor tag structure into three different parts: url link target
         * 
         * @param htmlString
         *            anchor with link
         * @return If htmlString is anchor tag and contains href attribute, it returns an AnchorStructure object, otherwise null.
         */
        public static AnchorStructure getAnchorStructure(String htmlString) {
            if (StringUtils.isEmpty(htmlString)) {
                return null;
            }
            // The whole string must be one anchor. '.' does not match line breaks, so an anchor
            // that spans lines returns null.
            Matcher m = ANCHOR_PATTERN.matcher(htmlString);
            if (m.matches() == false) {
                return null;
            }
            // Group 1 is greedy up to the last '>' that is still followed by text and "</a>". With
            // text "b>c", the "b" ends up in the arguments.
            String arguments = m.group(1);
            Matcher hrefMatcher = HREF_PATTERN.matcher(arguments);
            // The href must follow whitespace and use double quotes. A single-quoted or unquoted
            // href gives null.
            if (hrefMatcher.matches() == false) {
                return null;
            }
            String url = hrefMatcher.group(1);
            String text = m.group(2);

            // The target is optional and stays null when absent or not double-quoted.
            String target = null;
            Matcher targetMatcher = TARGET_PATTERN.matcher(arguments);
            if (targetMatcher.matches()) {
                target = targetMatcher.group(1);
            }
            return new AnchorStructure(url, text, target);
        }
    }

    /**
     * Helper clas to extract html and scrit from mixed html which may contain scripts.
     * 
     */
    public static class ScriptTagExtractor
    {
        /**
         * Extracts html and scripts from mixed html.
         * 
         * @param phrase
         *            Mixed html code.
         * @param html
         *            An empty StringBuilder which will be appended with html codes from phrase.
         * @param script
         *            An empty StringBuilder which will be appended with script codes from phrase.
         */
        public static void extractHtml(String phrase, StringBuilder html, StringBuilder script) {
            if (StringUtils.isEmpty(phrase)) {
                return;
            }
            final int length = phrase.length();
            int startSearchPos = 0;
            while (true) {
                // The search is case-sensitive, so "<SCRIPT" is left in the html.
                int scriptTagStartPos1 = phrase.indexOf(START_SCRIPT_1, startSearchPos);
                if (scriptTagStartPos1 == -1) {
                    html.append(phrase.substring(startSearchPos, length));
                    break;
                }
                html.append(phrase.substring(startSearchPos, scriptTagStartPos1));
                // The separator is added before the tag is checked. An unterminated script still
                // leaves it in html.
                affixSeparatorWhenNecessary(html);
                int scriptTagStartPos2 = phrase.indexOf(START_SCRIPT_2, scriptTagStartPos1 + START_SCRIPT_1_LEN);
                if (scriptTagStartPos2 == -1) {
                    // On a malformed tag, html keeps everything before it. The rest of the phrase,
                    // including later markup, is dropped.
                    return; // Invalid tags ...
                }
                int scriptCodeStartPos = scriptTagStartPos2 + START_SCRIPT_2_LEN;
                int scriptEndPos = phrase.indexOf(END_SCRIPT, scriptCodeStartPos);
                if (scriptEndPos == -1) {
                    return; // Invalid tags ...
                }
                script.append(phrase.substring(scriptCodeStartPos, scriptEndPos));
                // Scanning resumes after "</script>", so the closing tag is never copied into
                // html.
                startSearchPos = scriptEndPos + END_SCRIPT_LEN;
            }
        }

        private static void affixSeparatorWhenNecessary(StringBuilder sb) {
            if (sb == null) {
                return;
            }

            // An empty or all-whitespace builder ends the loop with the flag false, so nothing is
            // appended.
            boolean needToAffixSeparator = false;
            // Only the last non-whitespace character decides whether a separator is needed.
            for (int i = sb.length() - 1; i >= 0 && !needToAffixSeparator; i--) {
                char c = sb.charAt(i);
                switch (c) {
                case ' ':
                case '\r':
                case '\n':
                case '\t':
                    continue;
                case separator:
                    return;// The StringBuilder already ends with separator.
                default:
                    needToAffixSeparator = true;
                }
            }
            if (needToAffixSeparator) {
                sb.append(separator);
            }
        }

        static final String START_SCRIPT_1 = "<script";
        static final String START_SCRIPT_2 = ">";
        static final String END_SCRIPT = "</script>";
        static final int START_SCRIPT_1_LEN = START_SCRIPT_1.length();
        static final int START_SCRIPT_2_LEN = START_SCRIPT_2.length();
        static final int END_SCRIPT_LEN = END_SCRIPT.length();

        /**
         * Separator appended to html that precedes a script block when it does not already end with one.
         */
        static final char separator = ';';

    }
}
