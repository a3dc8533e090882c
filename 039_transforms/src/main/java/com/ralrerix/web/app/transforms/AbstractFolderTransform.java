package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebTools;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ServletWebComponent;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.utils.ClientLog;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.GenericMultipleEvents;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.config.Visualizations;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * An abstract transform for folder page of the Web Application.
 */
public abstract class AbstractFolderTransform extends AbstractObjectInfoListTransform {
	

	
	// Constants for display levels
	public static final int LEVEL_NAME 					= 1;

	public static final int LEVEL_DESCRIPTION 			= 1 << 1;

	public static final int LEVEL_OWNER 				= 1 << 2;
	
	public static final int LEVEL_MODIFIED 				= 1 << 3;
	
	public static final int LEVEL_DELETE				= 1 << 4;

	public static final int LEVEL_SUBSCRIPTION		 	= 1 << 5;

	public static final int LEVEL_EDIT 					= 1 << 6;
	
	public static final int LEVEL_LOCATION 				= 1 << 7;
	
	public static final int LEVEL_EMPTY_FOLDER_MESSAGE 	= 1 << 8;
	
	public static final int LEVEL_CONFIRM_DELETE	 	= 1 << 9;
	
	public static final int LEVEL_INCREMENTAL_FETCH 	= 1 << 12;
	
	public static final int LEVEL_SEND_NOW 				= 1 << 13;

	public static final int LEVEL_EXPORT_PDF 			= 1 << 14;
	
	public static final int LEVEL_EXPORT_EXCEL 			= 1 << 15;
	
	public static final int LEVEL_DISPLAY_HEADERS		= 1 << 16;

	public static final int LEVEL_FOLDER_INFORMATION 	= 1 << 17;

	/**
	 * All bits set, so checkLevel succeeds for any flag combined into it.
	 */
	public static final int LEVEL_ALL					= -1;
	
	// Formal parameters
	
	public FormalParameter levelFlag;
	public FormalParameter maxObjectTypeCount;
	
	private Hashtable<String, int[]> _objectTypeLimit;
	
	private ArrayList<Object> _selectedItems;
	private WebObjectInfo _selectedItem;

	public FormalParameter	folderImage;
	private String _imgFolder;
	public FormalParameter	graphImage;
	private String _imgGraph;	
	public FormalParameter	gridGraphImage;
	private String _imgGridGraph;	

	public FormalParameter	reportImage;
	private String _imgReport;
	
	public FormalParameter datamartImage;
	private String _imgDatamart;

	public FormalParameter	documentImage;
	private String _imgDocument;
	
	public FormalParameter	rwDocumentImage;
	private String _imgRWDocument;	
	
	public FormalParameter	filterImage;
	private String _imgFilter;
	
	public FormalParameter	templateImage;
	private String _imgTemplate;

	public FormalParameter imageWidth;
	protected int _imgWidth;
	
	public FormalParameter imageHeight;
	protected int _imgHeight;

	public FormalParameter tableId;
	
	public FormalParameter sortAscending; 
	public FormalParameter sortField; 
	
	public FormalParameter execTarget;
	
	public static final String FP_LEVEL_FLAG = "levelFlag"; 
	public static final String FP_MAX_OBJECT_TYPE_COUNT = "maxObjectTypeCount";
	public static final String FP_TABLE_ID = "tableId";
	public static final String FP_FOLDER_IMAGE = "folderImage";
	public static final String FP_GRAPH_IMAGE = "graphImage";
	public static final String FP_GRID_GRAPH_IMAGE = "gridGraphImage";
	public static final String FP_REPORT_IMAGE = "reportImage";
	public static final String FP_DATAMART_IMAGE = "datamartImage";
	public static final String FP_DOCUMENT_IMAGE = "documentImage";
	public static final String FP_RW_DOCUMENT_IMAGE = "rwDocumentImage";
	public static final String FP_FILTER_IMAGE = "filterImage";
	public static final String FP_TEMPLATE_IMAGE = "templateImage";
	public static final String FP_IMAGE_WIDTH = "imageWidth";
	public static final String FP_IMAGE_HEIGTH = "imageHeight";
	public static final String FP_SORT_ASCENDING = "sortAscending"; 
	public static final String FP_SORT_FIELD = "sortField";
	public static final String FP_CREATE_REPORT_DISPLAY_SECTION = "displaySection";
	public static final String FP_EXEC_TARGET = "execTarget";
	
    protected WebDisplayUnits _sortedChildUnits = null;
	
	protected int _bandingIndex = 0;

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractFolderTransform";
	
	private static final String PROMPT_SYSTEM_LOGIN = "93B9A8EB46D9C6A4ADA5FEBAB092A7CF";

	String _cssEmptyList;
	String _cssSelectedItemName;
	String _cssGlobal;
	String _cssGlobalItem;
	String _cssGlobalItemIcon;
	String _cssItemName;
	String _cssItemDescription;
	String _cssPropertyTitle;
	String _cssPropertyValue;

	/**
	 * Create a new instance.  
	 *
	 */	
	public AbstractFolderTransform() {
		
		// Default is every bit except LEVEL_FOLDER_INFORMATION. LEVEL_ALL is -1, so all bits are
		// set, and masking clears bit 17 only.
		levelFlag = addFormalParameter(FP_LEVEL_FLAG, 2, (AbstractFolderTransform.LEVEL_ALL & ~AbstractFolderTransform.LEVEL_FOLDER_INFORMATION), 
				"Indicates the level of information to use when displaying each folder item.");
		setAnnotation(levelFlag, FormalParameterAnnotation.USABLE);
		maxObjectTypeCount = addFormalParameter(FP_MAX_OBJECT_TYPE_COUNT, 1, "", 
		   		"Indicates any object count limit based on the object type.");
		setAnnotation(maxObjectTypeCount, FormalParameterAnnotation.USABLE);
		tableId = addFormalParameter(FP_TABLE_ID, 1, "", 
				"Indicates the identifier to use when building up the HTML table to be rendered with the contents of the folder.");	
		setAnnotation(tableId, FormalParameterAnnotation.USABLE);
		folderImage = addFormalParameter(FP_FOLDER_IMAGE, 1, "folder2.gif",
				 "Indicates the image to use when displaying a folder.");
		setAnnotation(folderImage, FormalParameterAnnotation.USABLE);
		graphImage = addFormalParameter(FP_GRAPH_IMAGE, 1, "graph.gif",
				 "Indicates the image to use when displaying a graph.");
		setAnnotation(graphImage, FormalParameterAnnotation.USABLE);
		gridGraphImage = addFormalParameter(FP_GRID_GRAPH_IMAGE, 1, "gridGraphIconForHelp.gif", 
				 "Indicates the image to use when displaying a grid-graph report.");
		setAnnotation(gridGraphImage, FormalParameterAnnotation.USABLE);
		reportImage = addFormalParameter(FP_REPORT_IMAGE, 1, "report2.gif", 
				"Indicates the image to use when displaying a report.");	
		setAnnotation(reportImage, FormalParameterAnnotation.USABLE);
		datamartImage = addFormalParameter(FP_DATAMART_IMAGE, 1, "datamart.gif", 
				"Indicates the image to use when displaying a datamart report.");
		setAnnotation(datamartImage, FormalParameterAnnotation.USABLE);
		documentImage = addFormalParameter(FP_DOCUMENT_IMAGE, 1, "document.gif",
				 "Indicates the image to use when displaying a document.");
		setAnnotation(documentImage, FormalParameterAnnotation.USABLE);
		rwDocumentImage = addFormalParameter(FP_RW_DOCUMENT_IMAGE, 1, "rwdocument.gif",
				 "Indicates the image to use when displaying a report writing document.");
		setAnnotation(rwDocumentImage, FormalParameterAnnotation.USABLE);
		filterImage = addFormalParameter(FP_FILTER_IMAGE, 1, "Filter.gif",
				"Indicates the image to use when displaying a filter.");
		setAnnotation(filterImage, FormalParameterAnnotation.USABLE);
		templateImage = addFormalParameter(FP_TEMPLATE_IMAGE, 1, "Template.gif", 
				"Indicates the image to use when displaying a template.");	
		setAnnotation(templateImage, FormalParameterAnnotation.USABLE);
		imageWidth = addFormalParameter(FP_IMAGE_WIDTH, 2, 16, 
				"Indicates the width of the images to be rendered next to the objects when displayed.");
		setAnnotation(imageWidth, FormalParameterAnnotation.USABLE);
		imageHeight = addFormalParameter(FP_IMAGE_HEIGTH, 2, 16, 
				"Indicates the height of the images to be rendered next to the objects when displayed.");
		setAnnotation(imageHeight, FormalParameterAnnotation.USABLE);
		sortAscending = addFormalParameter(FP_SORT_ASCENDING, 4, Boolean.TRUE, 
				"Indicates the order to use while sorting the folder contents.");
		setAnnotation(sortAscending, FormalParameterAnnotation.USABLE);
		sortField = addFormalParameter(FP_SORT_FIELD, 2, 6, 
				"Indicates the field to use while sorting the folder contents.");
		setAnnotation(sortField, FormalParameterAnnotation.USABLE);
		
		execTarget = addFormalParameter(FP_EXEC_TARGET, 1, "", "Determines how the user want's to execute the Report/Document object.");
		setAnnotation(execTarget, FormalParameterAnnotation.USABLE);
		
		// unused param
		setAnnotation(resizeLevel, FormalParameterAnnotation.NOT_USED);
	}

	/**
	 * Resets the cached state and initializes the folder objects counters
	 * and the selected items whenever a new bean is transformed.
	 * Calls the inherited method first.
	 */
	@Override
	public void initializeTransform(Transformable bean) {
		// Initializations.
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "initializeTransform", bean);
		
		// The parent must initialize first. The caches below are then cleared so that nothing from
		// a previous bean leaks into this render. The counters must be parsed after the parameter
		// values are available.
		super.initializeTransform(bean);
		_fb = (FolderBean)bean;
		
		_sortedList = null;
		_selectedItem = null;
		_selectedItems = null;
		_objectTypeLimit = null;
		// A fresh cache per bean, because feature availability can differ between beans or
		// sessions.
		_featuresCache = new Hashtable<String, Boolean>();
		_sortedChildUnits = null;
		
		initializeSelectedItemsList();
		initializeObjectTypeCounters();

		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
   }

	@Override
	public void initializeImages() {

		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "initializeImages");
		
		super.initializeImages();
		
		String path = getResourcesFolder("Image");
		
		_imgFolder = path + getStringValue(folderImage);
		_imgGraph = path	+ getStringValue(graphImage);
		_imgGridGraph = path + getStringValue(gridGraphImage);
		_imgReport = path	+ getStringValue(reportImage);
		_imgDatamart = path + getStringValue(datamartImage);
		_imgDocument = path	+ getStringValue(documentImage);
		_imgRWDocument = path + getStringValue(rwDocumentImage);
		_imgFilter = path + getStringValue(filterImage);
		_imgTemplate = path + getStringValue(templateImage);

		_imgWidth = getIntValue(imageWidth);
		_imgHeight = getIntValue(imageHeight);
		
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME, "initializeImages");
	}
	
	@Override
	public void initializeCss() {
		if( Log.logger.isLoggable( Level.FINE ) ) 
			Log.logger.entering( CLASS_NAME, "initializeCss" );
		
		super.initializeCss();
	
		_cssGlobal = _cssPrefix + "global";
		
		_cssEmptyList = "";
		_cssGlobalItem = " CLASS=\"" + _cssPrefix + "global-item\" ";
		_cssGlobalItemIcon = " CLASS=\"" + _cssPrefix + "global-item-icon\" ";
		_cssSelectedItemName = " CLASS=\"mstrStandardHighlighted\" ";
		_cssItemName = " CLASS=\"" + _cssPrefix + "item-name\" ";
		_cssItemDescription = " CLASS=\"" + _cssPrefix + "item-description\" ";
		_cssPropertyTitle = " CLASS=\"" + _cssPrefix + "property-title\" ";
		_cssPropertyValue = " CLASS=\"" + _cssPrefix + "property-value\" ";
	
		if( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME, "initializeCss" );
	}

	private Hashtable<String, Boolean> _featuresCache;
	
	/**
	 * check if a given feature is available on the current page.
	 * used cached values (based on initializeTransform). 
	 * @param featureName name of feature to check
	 */
	@Override
	public boolean isFeatureAvailable(String featureName) {
		// Caches the bean's answer so that repeated per row checks do not query the bean again.
		// Requires initializeTransform to have run, otherwise _featuresCache is null.
		boolean available;
		if (_featuresCache.containsKey(featureName))
			available = _featuresCache.get(featureName).booleanValue();
		else {
			available = _bean.isFeatureAvailable(featureName);
			_featuresCache.put(featureName, (available ? Boolean.TRUE : Boolean.FALSE));
		}
		return available;
	}
	
	/**
	 * This method renders the folder input map accordingly to the current
	 * folder's transform elements.
	 */
	@Override
	public void transformForRequestSuccessful(MarkupOutput output) {

		String pm = "transformForRequestSuccessful";
		
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, pm, output);

		// log timestamp in clientlog..
		ClientLog.logStartTime(getID() + "FolderTransform", output);

	    // A user defined layout replaces the default list and empty message rendering entirely.
	    boolean userDefinedLayout = false;
	    if (renderLayout(output))
	    	userDefinedLayout = true;
	    
	    if (userDefinedLayout == false) {
	    	if (isEmptyList()) {
	    		// The empty message is rendered only when LEVEL_EMPTY_FOLDER_MESSAGE is enabled.
	    		// Otherwise an empty folder produces no list markup at all.
	    		if (checkLevel(LEVEL_EMPTY_FOLDER_MESSAGE)) 
			  		renderEmptyList(output);
	    	} else
			  renderList(output);
	    }
	 	
		if (isDhtml()) {
			addScriptDependency("mstrFolderActions.js", "mstrFolderActionsScript");
			
			// Script dependencies must be registered before the bone is rendered so that the
			// client loads them first.
			renderJavaScript();
			
			getClientSideHelper().getBonePropertiesGenerator().setProperty("features", getFeatures());
			renderRegisterBone(output);
		}
		
		// log timestamp in clientlog..
		ClientLog.logEndTime(getID() + "FolderTransform", output);

		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME, pm);
	}

	protected JsonGenerator getFeatures() {
		JsonGenerator features = new JsonGenerator();
		// Only a disabled import feature is sent. The client treats a missing key as enabled.
		if (!_bean.isFeatureAvailable("web-import-data")) {
			features.setProperty("web-import-data", false);
		}
		return features;
	}

	private List<WebObjectInfo> _sortedList = null;

	@Override
	public List getSortedList() {
		// Built once per transform. initializeTransform resets it to null for each new bean. If
		// loading fails, the list stays empty rather than null, so the folder is reported as
		// empty.
		if (_sortedList == null) {			
			_sortedList = new java.util.ArrayList<WebObjectInfo>();
			try {
				// We need to discard any unwanted element from the folder, that is, those
				// elements the user wants to filter.
				WebDisplayUnits units = getSortedChildUnits();
				for (int i = 0; i < units.size(); i++) {
					WebObjectInfo elem = (WebObjectInfo) units.get(i);
					// isObjectVisible consumes the per type counters, so each child must be
					// checked exactly once and in sorted order. That way the limits keep the first
					// items in display order.
					if (isObjectVisible(elem)) {
						_sortedList.add(elem);
					}
				}
				
				// reset the object counters, the visibility checks above have used them
				initializeObjectTypeCounters();
				
			} catch (WebObjectsException wobjExc) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getSortedList", "Could not obtain list of children to display for this folder: " + wobjExc.getMessage(), wobjExc);
			} catch (WebBeanException wbExc) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getSortedList", "Could not obtain list of children to display for this folder: " + wbExc.getMessage(), wbExc);
			}
		}
		return _sortedList;
	}
	
	protected WebDisplayUnits getSortedChildUnits() throws WebBeanException, WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "getSortedChildUnits");
		

		// Cached because sorting mutates the folder's child units. A null folder or null child
		// units leaves this null, so callers must handle a null return.
		if (_sortedChildUnits == null) {
			WebFolder folder = getFolderBean().getFolderObject();
			if (folder != null){
				_sortedChildUnits = folder.getChildUnits();
				if (_sortedChildUnits != null) {
					Comparator comparator = getListComparator();
					_sortedChildUnits.sort(comparator);
				}
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME, "getSortedChildUnits", _sortedChildUnits);
	
		return _sortedChildUnits;
	}
	
	/**
	 * Get the correct Comparator for this map.
	 * Uses the sortField and sortAscending attributes.
	 */
	protected Comparator getListComparator() {
		WebIServerSession session = (WebIServerSession)getFolderBean().getSessionInfo();
		return WebTools.getObjectComparator(getIntValue(sortField), session, isTrue(sortAscending));
	}

	/**
	 * Return if the folder has any visible or accesible element, that is, if 
	 * the folder contains any element to be rendered. 
	 *  
	 * @return <code>True</code> if the folder contains no visible nor 
	 * accesible elements, <code>False</code> otherwise
	 * 
	 * @deprecated Same as this.isEmptyList()
	 * @see AbstractFolderTransform#isEmptyList()
	 */
	@Deprecated
	public boolean isFolderEmpty() {
		return isEmptyList();
	}
	
	@Override
	public boolean isEmptyList() {
		// Forces the sorted list to be built, which also applies the visibility and count limits.
		// An empty folder is therefore one with no visible children, not just one with no
		// children.
		return (getSortedList() == null) || (getSortedList().size() == 0) ;
	}
	
	/**
	 * Send HTML to display a message when the folder does not have any content 
	 * to be displayed.
	 * 
	 * @param output An instance of the WI Markup Output object to append HTML.
	 * @param folder The current folder object.
	 * @deprecated Use this.renderEmptyList(output) instead.
	 * @see AbstractFolderTransform#renderEmptyList(MarkupOutput)
	 */
	@Deprecated
	public void renderEmptyList(MarkupOutput output, WebFolder folder) {
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "renderEmptyList", new Object[]{output, folder});

		HTMLHelper.generateIndent(output, indent);
		renderSpanStart(output, _cssEmptyList);
		output.append(getDescriptor(70));
		renderSpanEnd(output, _cssEmptyList);
		output.append("\n");
		
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME, "renderEmptyList");
	}
	
	/**
	 * This method sends the necessary HTML to display a message when the 
	 * folder does not have any object to be displayed.
	 * @param output The output to append the HTML into.
	 */
	@Override
	public void renderEmptyList(MarkupOutput output) {
		try {
			renderEmptyList(output, getFolderBean().getFolderObject());	
		} catch (WebBeanException exc) {
			transformForRequestInError(output);
		}
	}

	/**
	 * Send the HTML to display the given image. Checks for the folder images.
	 * 
	 * @param src The image to be rendered. Can be an empty page image, a 
	 * folder image, a report image, a document image.
	 * @param output An instance of the WI Markup Output object to append HTML.
	 */	
	@Override
	public void renderImage(MarkupOutput output, String src) {
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "renderImage", new Object[]{output, src});

		// Only the configured folder item icons get the fixed width and height. Any other image is
		// delegated to the parent.
		if (src.equalsIgnoreCase(_imgFolder)
			|| src.equalsIgnoreCase(_imgReport)
			|| src.equalsIgnoreCase(_imgDatamart)
			|| src.equalsIgnoreCase(_imgDocument)
			|| src.equalsIgnoreCase(_imgRWDocument)
			|| src.equalsIgnoreCase(_imgGraph)
			|| src.equalsIgnoreCase(_imgGridGraph)
			|| src.equalsIgnoreCase(_imgFilter)
			|| src.equalsIgnoreCase(_imgTemplate)) {
			
			ImageTag tag = getTagsFactory().newImageTag();
			tag.setSrc(src);
			tag.setWidth(String.valueOf(_imgWidth));
			tag.setHeight(String.valueOf(_imgHeight));
			tag.render(output);

		}
		else {
			super.renderImage(output, src);
		}

		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME, "renderImage");
	}

	/**
	 * Get the Java type of the bean this transform supports.
	 * 
	 * @return The Java type of the bean this transform supports.
	 */
	@Override
	public Class getSupportedBeanType() {
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.logp(Level.FINE, AbstractFolderTransform.CLASS_NAME, "getSupportedBeanType", "Property value", FolderBean.class);
		return FolderBean.class;
	}

	/**
	 * Get the event to use while trying to navigate to a specific position on
	 * a folder.
	 * 
	 * @return The event to use while trying to navigate to a specific position 
	 * on a folder.
	 */
	@Override
	public WebEvent getGoToEvent() {
		WebEvent webEvent = getFolderBean().getWebEvent(2001);
		if (webEvent != null) {
			// Carries the current block size so navigation keeps the same page size.
			webEvent.setArgumentValue(2003, String.valueOf(getBlockSize()));
		}
		return webEvent;
	}

	/**
	 * Get the ID for the argument indicating a desired GoTo value.
	 * @return A Web event argument. 
	 */
	@Override
	public int getGoToArgument() {
		return 2002;
	}

	/**
	 * Get the initial index for an element on the chunk of elements currently
	 * displayed by the page.
	 * 
	 * @return The desired initial index.
	 */
	@Override
	protected int getBlockPosition() {
		return getFolderBean().getBlockBegin();
	}

	/**
	 * Get the size of the block of elements to display.
	 * 
	 * @return The desired block size.
	 */
	@Override
	protected int getBlockSize() {
		return getFolderBean().getBlockCount();
	}

	/**
	 * Get the total amount of items of the folder.
	 * 
	 * @return The folder's total amount of elements.
	 */
	@Override
	protected int getChildCount() {		
		try {
			// A missing bean, missing folder, or failure to load the folder counts as zero
			// children instead of propagating.
			return (getFolderBean() == null || getFolderBean().getFolderObject() == null) ? 0 : getFolderBean().getFolderObject().getChildCount();
		}
		catch(WebBeanException e){
			return 0;
		}
	}	

	protected int getOringalChildCount() {
		try {
			return (getFolderBean() == null || getFolderBean().getFolderObject() == null) ? 0 : getFolderBean().getFolderObject().getOriginalChildCount();
		}
		catch(WebBeanException e){
			return 0;		
		}
	}
	
	/**
	 * Renders the number of objects in the current folder.
	 */
	public void renderObjectCount(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderObjectCount", output);
		try {
			Tag tag;
			Tag row;
			Tag cell;
		
			tag = getTagsFactory().newTableTag();
			tag.setId(getBoneId() + "_oCount");
			tag.setAttribute("width", "100%");
			tag.setAttribute("cellspacing", "2");
			row = getTagsFactory().newRowTag();
			tag.addChild(row);
			cell = getTagsFactory().newCellTag();
			cell.setAttribute("align", "LEFT");
			row.addChild(cell);
			
			WebFolder f = getFolderBean().getFolderObject();
			int count = 0;
			if (f != null)
				count = getFolderChildCount(f);
            // "##" in the descriptor is replaced with the count. For example, a count of 12 turns
            // "## objects" into "12 objects".
            String description = StringUtils.replaceString(getDescriptor(2107), "##", String.valueOf(count));
			cell.addTextChild("&nbsp;" + description);
            
			tag.render(output);
		} catch (WebBeanException exc) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderObjectCount", "Error rendering object count.", exc);
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderObjectCount");		
	}
	
	protected int getFolderChildCount(WebFolder folder) {
		return folder.getChildCount();
	}
	
	@Override
	public void renderList(MarkupOutput output) {
		try {
			renderList(output, getSortedChildUnits());
		} catch (WebObjectsException exc) {
			transformForRequestInError(output);
		} catch (WebBeanException exc) {
			transformForRequestInError(output);
		}
	}

	/**
	 * <p>Sends the necessary HTML to display the list of folder elements.</p>
	 *
	 * @param output The rendering output. 
	 * @param units The units representing the current folder items.
	 * @deprecated Use this.renderList(output) instead.
	 * @see AbstractFolderTransform#renderList(MarkupOutput)
	 */	
	@Deprecated
	public abstract void renderList(MarkupOutput output, WebDisplayUnits units);

	/**
	 * Checks whether a subscription can be created for the given object.
	 * Only applies to executable reports and documents.
	 */
	public boolean canCreateSubscription(WebObjectInfo item) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "canCreateSubscription", "Property value");
		
		// It doesn't apply to empty objects.
		if (item == null 
			|| item.getSubType() == 779 
			|| item.getSubType() == 14082) {
			return false;
		}
		
		if (!canExecute(item)) {
			return false;
		}

		if (item.getType() == 3
			&& item.getSubType() == 779) {
			return false;
		}

		return isFeatureAvailable("any-subscriptions")
			&& (item.getType() == 3 || item.getType() == 55);
	}

	public boolean canExecute(WebObjectInfo item) {
		if (item == null || item.getSubType() == 14082) {
			return false;
		}

		// both access bits are required
		int access = item.getAccessGranted();
		// Both access bits 4 and 0x80 must be granted. Missing either one blocks execution and
		// every action that depends on it.
		if ((access & 4) <= 0) {
			return false;
		}
		
		if ((access & 0x80) <= 0) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Checks whether an object can be exported to other media such as 
	 * Excel file, CSV file, and so on, or not.
	 * 
	 * @param item The object info to check.
	 * @return <b>True</b> if the object can be exported, <b>False</b> otherwise.
	 */
	public boolean canExport(WebObjectInfo item) {		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "canExport", "Property value");
		
		if( item == null)
			return false;
		
		if (!canExecute(item)) {
			return false;
		}	

		switch(item.getType()) {
			case 3:
				// only viewable reports can be exported
				if(isViewableReport(item)){ 
					return checkExportFeatures();
				}
				return false;
			case 55:
				return checkExportFeatures();
			default:
				return false;
			}
		}
	
	private boolean checkExportFeatures() {
		return isFeatureAvailable("web-export-to-excel") 
				|| isFeatureAvailable("web-export-to-plaintext")
				|| isFeatureAvailable("web-export-to-csv")
				|| isFeatureAvailable("web-export-to-excelPlainText")
				|| isFeatureAvailable("web-export-to-html")
				|| isFeatureAvailable("export");
	}
	
	/**
	 * Checks whether an object is a report that can be exported to PDF. 
	 * 
	 * @param item The object info to check.
	 * @return <b>True</b> if the object is a report, <b>False</b> otherwise.
	 */
	public boolean canExportToPDF(WebObjectInfo item) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "canExportToPDF", "Property value");
		
		if( item == null)
			return false;
		
		if (!canExecute(item)) {
			return false;
		}

			switch(item.getType()) {
				case 3:
					
					if(isViewableReport(item)){
						return isFeatureAvailable("pdf");
					}
					return false;
				case 55:
					return (item.getSubType() == 14081 && isFeatureAvailable("print"));
				default:
                    return false;
			}
	}	
	
	public boolean canSendNow(WebObjectInfo item) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "canSendNow", "Property value");
		
		if( item == null)
			return false;
		
		if (!canExecute(item)) {
			return false;
		}

		if (item.getNonSchedulable()) {
			return false;
		}

		switch(item.getType()) {
			case 3:
				
				if(isViewableReport(item)){
					return isFeatureAvailable("use-immediate-delivery");
				}
				return false;
			case 55:
				return isFeatureAvailable("use-immediate-delivery");
			default:
                return false;
		}
	}
	
	public boolean canDelete(WebObjectInfo item) {
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.logp(Level.FINE, CLASS_NAME, "canDelete", "Property value");
		
		if (item == null) 
			return false;
		
		boolean delete = false;
		try {
			WebFolder folder = getFolderBean().getFolderObject();
			delete = item.isFeatureAvailable("object-delete") && folder.isFeatureAvailable("folder-remove-child");
			
			// Shortcuts and folders can still be deleted with the delete content access
			// when the corresponding create feature is available.
			int access = item.getAccessGranted();
			// The fallback is used only when the normal delete check fails but access bit 0x10 is
			// granted and the parent allows child removal. Type 18 also needs the shortcut create
			// feature, and type 8 needs "create-folder".
			if (!delete && (access & 0x10) > 0 && folder.isFeatureAvailable("folder-remove-child")) {
				if (item.getType() == 18 && item.isFeatureAvailable("object-create-shortcut")) {
					delete = true;
				} else if ((item.getType() == 8) && isFeatureAvailable("create-folder")) {
					delete = true;
				}
			}
		} catch (WebBeanException wbExc) {
			Log.logger.logp(Level.WARNING, AbstractFolderTransform.CLASS_NAME, "canDelete", "EXCEPTION", wbExc);
		}
		
		return delete;
	}

	protected boolean isObjectRunableinPauseMode(WebObjectInfo item) {
		
		// 1st : Documents only
		if (item == null || item.getType() != 55) {
			return false;
		}

		// 2nd: must have the required access
		int access = item.getAccessGranted();
		// Requires access bit 0x40. The view media check then requires at least one of the 0x2800
		// mode bits, which are 0x800 (2048) and 0x2000 (8192).
		if ((access & 0x40) <= 0) {
			return false;
		}
	
		// 3rd : Pause from application is enabled		
		WebViewMediaSettings viewMediaSettings = item.getViewMediaSettings();
		if(viewMediaSettings == null || (viewMediaSettings.getAvailableModes() & 0x2800) <= 0){
			return false;
		}
	
		// 4th : pause from application is enabled from Web
		return isFeatureAvailable("edit-ive");
	}
	
	/**
	 * Checks whether an object can be edited or not.
	 * Filters, reports, metrics, prompts and documents can be editable.
	 * 
	 * @param item 
	 * @return <b>True</b> if the object can be edited, <b>False</b> otherwise.
	 */
	public boolean canEdit(WebObjectInfo item) {
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.logp(Level.FINE, CLASS_NAME, "canEdit", "Property value");
		
		if( item == null)
			return false;

		//check the edit access as the first condition
		if ((item.getAccessGranted() & 2)  == 0) {
			return false;
		}
		
		switch (item.getType()) {
			
			case 1:
				//Check if the Filter editor is enabled
				return _bean.isFeatureAvailable("use-report-filter-editor")
					   && _bean.isFeatureAvailable("savetemplatefilter");
				
			case 3:
				//allow key reports click if design-mode is available
				if(isViewableReport(item)){
					return isFeatureAvailable("design-mode") && canExecute(item);
				}else if ((item.getSubType() == 776 || item.getSubType() == 779)
						&& (item.getExtendedType() & 0x100) > 0) {
						return isFeatureAvailable("web-execute-cube-report") && canExecute(item);
				}
				return false;
		
			case 55:
				// Documents design mode must be enabled and the default mode must not be a dashboard one
				 return (item.getSubType() == 14081 && isDhtml() && isFeatureAvailable("documents-design-mode") 
							&& item.getViewMediaSettings().getDefaultMode() != 2048 
							&& item.getViewMediaSettings().getDefaultMode() != 8192)
						|| isObjectRunableinPauseMode(item);
					
			case 10:
				if (!isDhtml())
					return false;

				switch (item.getSubType()) {
				case 2570:
				case 2560:
					return false;
				default:
					break;
				}

				// This specific prompt id is never offered for editing.
				if (PROMPT_SYSTEM_LOGIN.equals(item.getID()))
					return false;
				
				return _bean.isFeatureAvailable("use-prompt-editor");
				
			case 4:
				return _bean.isFeatureAvailable("create-metric");
				
			default:
				return false;
			
		}
		
		
	}
	
	/**
	 * Returns the event to use for obtaining the subscriptions for the given object.
	 * The returned event will be a call to the redirection page method. 
	 */
	public WebEvent getSubscriptionsEvent(WebObjectInfo item) {
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "getSubscriptionsEvent", item);
	
		WebEvent webEvent = null;
		switch (item.getType()) {
			case 3:
			case 55:
				webEvent = getFolderBean().getWebEvent(3032);
				if (webEvent != null) {
					webEvent.setArgumentValue(3001, item.getID());
					webEvent.setArgumentValue(3007, String.valueOf(item.getType()));
				}						
				break;
		}
		
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME, "getSubscriptionsEvent", webEvent);
		
		return webEvent;		
		
	}
	
	/**
	 * Returns the event to use for exporting the content of the given object.
	 * The returned event will be a call to the redirection page method.
	 * @deprecated Use of this.getExportEvent(WebObjectInfo) 
	 * @see AbstractFolderTransform#getExportEvent(WebObjectInfo)
	 */
	@Deprecated
	public WebEvent getExportEvent(WebObjectInfo item, boolean enabled) {
		return getExportEvent(item);
	}	

	/**
	 * Returns the event to use for exporting the content of the given object.
	 * The returned event will be a call to the redirection page method.
	 */
	public WebEvent getExportEvent(WebObjectInfo item) {
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "getExportEvent", new Object[]{item});
	
		WebEvent webEvent = null;
		switch (item.getType()) {
			case 3:
				// only viewable reports with an enabled export view media
				if (isViewableReport(item) && isViewMediaEnabled(item, getReportExportViewMedia())) {
					webEvent = getFolderBean().getWebEvent(3067);
					if (webEvent != null) {
						webEvent.setArgumentValue(3001, item.getID());
						webEvent.setArgumentValue(3005, String.valueOf(getReportViewMode(item)));
					}
				}
				break;
			case 55:
				switch (item.getSubType()) {
					case 14080:
						webEvent = getFolderBean().getWebEvent(3063);
						if (webEvent != null) {
							webEvent.setArgumentValue(3001 , item.getID());
							webEvent.setArgumentValue(3115, String.valueOf(4));
						}
						break;
					case 14081:
						if (isViewMediaEnabled(item, 16)) {
							webEvent = getRWExportEvent(item, 4);
						}
						break;
				}
				break;
			default:
				break;
		}
		
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME, "getExportEvent", webEvent);
		
		return webEvent;
	}
	
	private WebEvent getRWExportEvent(WebObjectInfo item, int exportMode)  {
		WebEvent webEvent = getFolderBean().getWebEvent(3069);
		if (webEvent != null) {
			webEvent.setArgumentValue(3001, item.getID());
			webEvent.setArgumentValue(3115, String.valueOf(exportMode));
		}
		return webEvent;
	}
	
	private int getReportExportViewMedia() {
		// 1872 is the bit mask 16|64|256|512|1024. The export event is allowed if any of those
		// export media is enabled.
		return 1872;
	}
	
	/**
	 * Get the event for executing a PDF based export of the given object.
	 * The returned event will be a call to the redirection page method.
	 */
	public WebEvent getPDFExportEvent(WebObjectInfo item) {
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "getPDFExportEvent", item);

		WebEvent webEvent = null;
		switch (item.getType()) {
			case 3:
				if (isViewableReport(item) && isViewMediaEnabled(item, 32)) {
					//report or datamart
					webEvent = getFolderBean().getWebEvent(3062);
					if (webEvent != null) {
						webEvent.setArgumentValue(3001, item.getID());
						webEvent.setArgumentValue(3005, String.valueOf(getReportViewMode(item)));
					}
				}
				break;
			case 55:
				if (item.getSubType() == 14081 && isViewMediaEnabled(item, 32)) {					
					webEvent = getRWExportEvent(item, 3);
				}
				break;
		}

		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME, "getPDFExportEvent", webEvent);
		
		return webEvent;
	}
	
	/**
	 * generate an event to export to flash (f3s)
	 */
	public WebEvent getFlashExportEvent(WebObjectInfo item) {
		return getRWExportEvent(item, 7);
	}	
	
	/**
	 * generate an event to export as an mstr document (MSD)
	 */
	public WebEvent getMstrExportEvent(WebObjectInfo item) {
		return getRWExportEvent(item, 18);
	}	
	
	/**
	 * generate an event to export to html
	 */
	public WebEvent getHtmlExportEvent(WebObjectInfo item) {
		WebEvent webEvent = getFolderBean().getWebEvent(3130);
		if (webEvent != null) {
			webEvent.setArgumentValue(2048001, item.getID());
		}
		return webEvent;
	}
	
	private boolean isViewMediaEnabled(WebObjectInfo item, int viewMediaFormat) {
		boolean retVal = true;
		WebViewMediaSettings viewMedia = item.getViewMediaSettings();
		// Default view media settings enable every format. Otherwise the requested format bit must
		// be among the available modes.
		if(!viewMedia.isDefault() && (viewMedia.getAvailableModes() & viewMediaFormat) == 0){
			retVal = false;
		}
		return retVal;
	}
	
	protected boolean isViewableReport(WebObjectInfo item) {
		return item.getSubType() != 772
				&& item.getSubType() != 775
				&& item.getSubType() != 776
				&& item.getSubType() != 777
				&& item.getSubType() != 779;
	}
	
	
	/**
	 * Returns the event to use for sending the given object immediately.
	 * The returned event will be a call to the redirection page method.
	 */	
	public WebEvent getSendNowEvent(WebObjectInfo item) {
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "getSendNowEvent", item);
	
		WebEvent webEvent = null;
		switch (item.getType()) {
			case 3:
				webEvent = getFolderBean().getWebEvent(3037);
				if (webEvent != null) {
					webEvent.setArgumentValue(3001, item.getID());
					webEvent.setArgumentValue(3007, String.valueOf(item.getType()));
					webEvent.setArgumentValue(3005, String.valueOf(getReportViewMode(item)));					
				}						
				break;
			case 55:
				webEvent = getFolderBean().getWebEvent(3037);
				if (webEvent != null) {
					webEvent.setArgumentValue(3001, item.getID());
					webEvent.setArgumentValue(3007, String.valueOf(item.getType()));
				}						
				break;
		}
		
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME, "getSendNowEvent", webEvent);
		
		return webEvent;
	}
	
	/**
	 * Returns the event to use for deleting the given object.
	 * The returned event will be a call to the redirection page method.
	 */	
	public WebEvent getDeleteEvent(WebObjectInfo item) {
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "getDeleteEvent", item);
		
		WebEvent deleteEvent = getDeleteEvent(item, checkLevel( AbstractFolderTransform.LEVEL_CONFIRM_DELETE));

		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME, "getDeleteEvent", deleteEvent);
		return deleteEvent;
	}

	/**
	 * Returns the event to use for deleting the given object.
	 * The returned event will be a call to the redirection page method.
	 */	
	public WebEvent getDeleteEvent(WebObjectInfo item, boolean confirm) {
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "getDeleteEvent", item);

		WebEvent webEvent = null;
		
		if (confirm) {
			webEvent = getFolderBean().getWebEvent(3015); 
			if (webEvent != null) {
				webEvent.setArgumentValue(3001, item.getID());
				webEvent.setArgumentValue(3007, String.valueOf(item.getType()));
			}		
		} else {
			webEvent = getFolderBean().getWebEvent(2004);
			if (webEvent != null) {
				webEvent.setArgumentValue(1001, item.getID());
				webEvent.setArgumentValue(1002, String.valueOf(item.getType()));
			}		
		}

		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME, "getDeleteEvent", webEvent);
		return webEvent;		
	}


	/**
	 * Get the edit event for the given object.
	 * 
	 * @param item
	 * @return Null if the object is empty or no edit event applies. The 
	 * proper event otherwise.
	 */
	public WebEvent getEditEvent(WebObjectInfo item) {
	    return getEditEvent(this, _bean, item);
	}

	
	static WebEvent getEditEvent(AbstractAppTransform transform, WebComponent bean, WebObjectInfo item) {
		WebEvent webEvent = null;
		if (item != null) {
			
			switch (item.getType()) {
				case 1:
					webEvent = bean.getWebEvent(3113);
					if (webEvent != null)
						webEvent.setArgumentValue(3001, item.getID());
					break;
				case 3:
					if(bean.isFeatureAvailable("design-mode")){
						//report or datamart
						webEvent = bean.getWebEvent(3005);
						if (webEvent != null) {
							webEvent.setArgumentValue(3001, item.getID());
							webEvent.setArgumentValue(3017, String.valueOf(1));
							webEvent.setArgumentValue(3005, String.valueOf(getReportViewMode(transform, bean, item)));
						}
					}
					break;
				case 55:
					// Check if we are in the document design mode
					if (transform.isDhtml()
							&& ((item.getSubType() == 14081 
									&& transform.isFeatureAvailable("documents-design-mode")) 
									|| transform.isFeatureAvailable("rw-ive-mode-available"))) {
						webEvent = bean.getWebEvent(3104);
						if (webEvent != null) {
							webEvent.setArgumentValue(3001, item.getID());
							webEvent.setArgumentValue(3017, String.valueOf(1));
							webEvent.setArgumentValue(3115, String.valueOf(2));
						}
					} 

					break;
				case 10:
					webEvent = bean.getWebEvent(3119);
					WebPrompt prompt = (WebPrompt)item;
					if (webEvent != null) {
						webEvent.setArgumentValue(3001, item.getID());
						webEvent.setArgumentValue(3007, String.valueOf(prompt.getPromptType()));
					}
					break;
				default:
					break;
			}			
		}
		return webEvent;
		
	}
	

	private WebEvent getReportEvent(WebObjectInfo item) {
		WebEvent webEvent = null;
	
		String id = item.getID();
		int type = item.getType();
		int subType = item.getSubType();
		int access = item.getAccessGranted();
		WebViewMediaSettings viewMediaSettings = item.getViewMediaSettings();

		if ((((access & 0x80) > 0) && ((access & 4)) > 0)) {
			
			if (subType == 775) {
				webEvent = getFolderBean().getWebEvent(3074);
				if (webEvent != null) {
					webEvent.setArgumentValue(3001, id);
					webEvent.setArgumentValue(3007, String.valueOf(type));
				}
			} else {
				int viewModeToUse;
				// Non default settings supply their own default mode. Otherwise mode 1 is
				// requested.
				if (!viewMediaSettings.isDefault()){
					viewModeToUse = viewMediaSettings.getDefaultMode(); 
				}else{
					viewModeToUse = 1;
				}
				
				webEvent = getAdjustedViewMediaReportEvent(item, viewModeToUse);
			}
		}
		
		return webEvent;
	}
	
	private WebEvent getRWEvent(WebObjectInfo item) {
		WebEvent webEvent = null;

		WebViewMediaSettings viewMediaSettings = item.getViewMediaSettings();
		int viewModeToUse = 0;
		
		if (!viewMediaSettings.isDefault()){
			viewModeToUse = viewMediaSettings.getDefaultMode();
		}
		
		// When HTML view is unavailable and the default mode is not a dashboard mode, the document
		// opens as a PDF export instead.
		if (isFeatureAvailable("document-html-view-mode") || isDashboard(viewModeToUse)) {
			webEvent = getAdjustedViewMediaRWEvent(item, viewModeToUse);
		} else {
			webEvent = getPDFExportEvent(item);
		}
		return webEvent;
	}
	
	private boolean isDashboard(int viewModeToUse){
		return (viewModeToUse == 2048
				|| viewModeToUse == 8192); 
	}
	
	/**
	 * This method adjust the view media when user gets into the generic
	 * "getViewMediaRWEvent" function but there is no explicit request.
	 */
	private WebEvent getAdjustedViewMediaRWEvent(WebObjectInfo item, int viewMediaFormat) {
		WebEvent webEvent = getViewMediaRWEvent(item, viewMediaFormat);
		if (webEvent == null) {

			boolean withAccess = (item.getAccessGranted() & 0x80) > 0;
			if (!withAccess) {
				return null;
			}

			WebViewMediaSettings viewMediaSettings = item.getViewMediaSettings();
			// If the settings restrict media and neither bit 2 nor bit 1 is available, no fallback
			// event is built. Mode 8192 also gets no fallback.
			if (isNotValidViewMedia(2, viewMediaSettings)
					&& isNotValidViewMedia(1, viewMediaSettings)) {
				// If drill from html and drill View are disabled, do not enable the new ones.
				return null;
			} 

			if (viewMediaFormat == 8192) {
				return null;
			}
			webEvent = getFolderBean().getWebEvent(2048001);
			if (webEvent != null) {
				webEvent.setArgumentValue(2048001 , item.getID());
				webEvent.setArgumentValue(2048109, String.valueOf(getVisualizationMode(item)));
			}			
		}
		return webEvent;
	}
	
	/**
	 * Returns the event to open the given document in the given view media.
	 */
	public WebEvent getViewMediaRWEvent(WebObjectInfo item, int viewMediaFormat) {
		WebEvent webEvent = null;
		int type = item.getType();
		int subType = item.getSubType();
		boolean withAccess = false;
		switch(type) {
			case 55:
				withAccess = (item.getAccessGranted() & 0x80) > 0;
				if (!withAccess) {
					break;
				}

				WebViewMediaSettings viewMediaSettings = item.getViewMediaSettings();
				if (isNotValidViewMedia(viewMediaFormat, viewMediaSettings)) {
					break;
				}

				if (subType == 14081) {
					switch (viewMediaFormat) {
						case 1:
						case 2:
						case 8:
							break;
						case 4:
							// fall back to another available view media when design mode is not available
							if (viewMediaFormat == 4 && !isFeatureAvailable("documents-design-mode")) {
								if ((item.getViewMediaSettings().getAvailableModes() & 2) > 0) {
									viewMediaFormat = 2;
								} else if ((item.getViewMediaSettings().getAvailableModes() & 1) > 0) {
									viewMediaFormat = 1;
								} else if ((item.getViewMediaSettings().getAvailableModes() & 8) > 0) {
									viewMediaFormat = 8;
								} else {
									return null;
								}
							}
							break;
						case 16:
							if (isFeatureAvailable("web-export-to-excel")) {
								webEvent = getExportEvent(item);
							}
							return webEvent;
						case 32:
							if (isFeatureAvailable("web-export-to-pdf")) {
								webEvent = getPDFExportEvent(item);
							}
							return webEvent;
						case 64:
							if (isFeatureAvailable("web-export-to-html")) {
								webEvent = getHtmlExportEvent(item);
							}
							return webEvent;
						case 2048:
							if (!isFeatureAvailable("ive-execution"))
								return null;
							else if (!isFeatureAvailable("flashvi"))
							{
								webEvent = getFolderBean().getWebEvent(3140);
								if (webEvent != null) {
									webEvent.setArgumentValue(2048001 , item.getID());
								}
							}
							return webEvent;
						case 8192:
							if (!isFeatureAvailable("ive-execution"))
								return null;
							webEvent = getFolderBean().getWebEvent(3140);
							if (webEvent != null) {
								webEvent.setArgumentValue(2048001 , item.getID());
							}
							return webEvent;
						default:
							return webEvent;
					}
					
					// Documents that have a 0x2800 mode available get no generic event from this
					// path.
					if ((item.getViewMediaSettings().getAvailableModes() & 0x2800) > 0) {
						break;
					}
					webEvent = getFolderBean().getWebEvent(2048001);
					
					if (webEvent != null) {
						webEvent.setArgumentValue(2048001 , item.getID());
						webEvent.setArgumentValue(2048174, String.valueOf(viewMediaFormat));
						webEvent.setArgumentValue(2048109, String.valueOf(getVisualizationMode(item)));
					}
				}
				break;
			default:
				break;
		}
		return webEvent;
	}
	
	private boolean isNotValidViewMedia(int viewMediaFormat, WebViewMediaSettings viewMediaSettings) {
		// Null settings, or settings with no available modes, never make a format invalid. Only an
		// explicit mode mask that lacks the bit does.
		return viewMediaSettings != null && viewMediaSettings.getAvailableModes() > 0
				&& (viewMediaSettings.getAvailableModes() & viewMediaFormat) == 0;
	}
	
	/**
	 * This method adjust the view media when user gets into the generic
	 * "getViewMediaReportEvent" function but there is no explicit request.
	 */
	private WebEvent getAdjustedViewMediaReportEvent(WebObjectInfo item, int viewMediaFormat) {
		WebEvent webEvent = getViewMediaReportEvent(item, viewMediaFormat);
		if (webEvent == null) {
			String id = item.getID();
			int subType = item.getSubType();
			int access = item.getAccessGranted();
			
			boolean withAccess = (((access & 0x80) > 0) 
			&& 	((access & 4)) > 0 );
	
			if (withAccess 
				&& subType != 775 
				&& (subType != 772 || isFeatureAvailable("datamart-execution"))) {
				webEvent = getFolderBean().getWebEvent(4001);
				if (webEvent != null) {
					webEvent.setArgumentValue(1001 , id);
					webEvent.setArgumentValue(4115, String.valueOf(getReportViewMode(item)));
					webEvent.setArgumentValue(4231, String.valueOf(getVisualizationMode(this, item)));
				}
			}
		}
		
		return webEvent;
	}
	
	/**
	 * This method generates the event for the report in the requested view media. 
	 */
	public WebEvent getViewMediaReportEvent(WebObjectInfo item, int viewMediaFormat) {
		WebEvent webEvent = null;
		
		switch(item.getType()) {
			case 3:
			
				String id = item.getID();
				int subType = item.getSubType();
				int access = item.getAccessGranted();
				
				WebViewMediaSettings viewMediaSettings = item.getViewMediaSettings();
				if(isNotValidViewMedia(viewMediaFormat, viewMediaSettings)){
					break;
				}
				
				boolean withAccess = (((access & 0x80) > 0) 
				&& 	((access & 4)) > 0 );

				if (withAccess && subType != 775) {
					// the report can be executed, so send the request with the correct view media.
			
					int viewMode = getReportViewMode(item);
					switch (viewMediaFormat) {
						case 1:
							webEvent = getFolderBean().getWebEvent(4001);
							if (webEvent != null) {
								webEvent.setArgumentValue(1001 , id);
								webEvent.setArgumentValue(4115, String.valueOf(getReportViewMode(item)));
								webEvent.setArgumentValue(4231, String.valueOf(getVisualizationMode(this, item)));
	
								if (subType == 777) {
									webEvent.setArgumentValue(1005, String.valueOf(subType));
								}
							}
							break;
						case 16:
							if (!isFeatureAvailable("web-export-to-excel")) {
								break;
							}
							
							String defaultFormat;
							if (viewMode != 1) {
								//not a grid
								defaultFormat = "excelFormattingGraphsIServer";
							} else {
								//a simple grid
								defaultFormat = "excelFormattingGridsIServer";
							}
							webEvent = getFastExportEvent(item, defaultFormat, viewMode);
							break;
						case 32:
							if (!isFeatureAvailable("web-export-to-pdf")) {
								break;
							}
							
							webEvent = getFolderBean().getWebEvent(3062);
							if (webEvent != null) {
								webEvent.setArgumentValue(3001, item.getID());
								webEvent.setArgumentValue(3005, String.valueOf(getReportViewMode(item)));
								webEvent.setTargetWindow(ExportBeanHelper.getExportAnchorTarget(_bean));
							}
							break;
						case 64:
							if (!isFeatureAvailable("web-export-to-html")) {
								break;
							}
							
							String htmlFormat;
							if (viewMode != 1) {
								//not a grid
								htmlFormat = "htmlGraphs";
							} else {
								//a simple grid
								htmlFormat = "htmlGrids";
							}
							webEvent = getFastExportEvent(item, htmlFormat, viewMode);
							
							break;
						case 256:
							// Excel plain text, CSV and plain text exports apply only to grid view
							// mode 1.
							if (viewMode != 1
								|| !isFeatureAvailable("web-export-to-excelPlainText")) {
								break;
							}
							webEvent = getFastExportEvent(item, "excelPlaintext", viewMode);
							break;
						case 512:
							if (viewMode != 1 || !isFeatureAvailable("web-export-to-csv")) {
								break;
							}
							webEvent = getFastExportEvent(item, "csv", viewMode);
							break;
						case 1024:
							if (viewMode != 1 || !isFeatureAvailable("web-export-to-plaintext")) {
								break;
							}
							webEvent = getFastExportEvent(item, "plaintext", viewMode);
							break;
						default:
							break;
					}
				}
				break;
			default:
				break;
		}
		
		return webEvent;
	}
	
	private WebEvent getFastExportEvent(WebObjectInfo item, String exportFormatId, int viewMode) {
		WebEvent webEvent;
		// Unlike the other builders, this one has no null check on the event, so event 3067 must
		// exist on the bean.
		webEvent = getFolderBean().getWebEvent(3067);
		webEvent.setArgumentValue(3001, item.getID());
		webEvent.setArgumentValue(3005, String.valueOf(viewMode));
		webEvent.setArgumentValue(3157, exportFormatId);
		webEvent.setTargetWindow(ExportBeanHelper.getExportAnchorTarget(_bean));
		return webEvent;
	}
	
	/**
	 * Returns the event that will be used to retrieve the contents of this
	 * object.
	 * 
	 * @param item The representation of the object that the user wants
	 * to retrieve.
	 * @return An event that will be sent to the Webtree if the user wants
	 * to browse the current object, and the object can be browsed. If the
	 * object is not browsable, it will return null.
	 */
	@Override
	public WebEvent getEvent(WebObjectInfo item) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getEvent", item);
		
		String id = item.getID();
		int type = item.getType();
		int subType = item.getSubType();
		int access = item.getAccessGranted();
		WebEvent webEvent = null;
		switch(type) {
			case 1:
				if (subType == 257) {
					webEvent = getFolderBean().getWebEvent(5005);					
				} else {
					// A preference value of "0" disables executing filters and templates from the
					// folder. Otherwise the item's current item is reset and its parent folder is
					// opened in a single combined event.
					boolean withAccess = ((access & 0x40) > 0) && ((access & 0x80) > 0) && !"0".equals(getPreferenceValue("executeFilterTemplate"));
					
					if (withAccess) {
						WebEvent resetCurrentItemEvent = getFolderBean().getWebEvent(3044);
						if (resetCurrentItemEvent != null) {
							resetCurrentItemEvent.setArgumentValue(3001, id);
						}
	 					WebEvent openItemEvent = getOpenParentEvent(item);
						webEvent = getFolderBean().getWebEvent(1024001);
						if (webEvent != null && webEvent instanceof GenericMultipleEvents) {
							if (resetCurrentItemEvent != null) ((GenericMultipleEvents)webEvent).addEvent(resetCurrentItemEvent);
							if (openItemEvent != null) ((GenericMultipleEvents)webEvent).addEvent(openItemEvent);
						}
					} else if (canEdit(item)){
						webEvent = getEditEvent(item);	
					}
				}
				break;
			case 2:
				boolean withAccess = ((access & 0x40) > 0) && ((access & 0x80) > 0);
				
				if (withAccess) {
					WebEvent resetCurrentItemEvent = getFolderBean().getWebEvent(3043);
					if (resetCurrentItemEvent != null) {
						resetCurrentItemEvent.setArgumentValue(3001, id);
					}

					// also open the parent folder of the item
					WebEvent openItemEvent = getOpenParentEvent(item);
					webEvent = getFolderBean().getWebEvent(1024001);
					if (webEvent != null && webEvent instanceof GenericMultipleEvents) {
						if (resetCurrentItemEvent != null) ((GenericMultipleEvents)webEvent).addEvent(resetCurrentItemEvent);
						if (openItemEvent != null) ((GenericMultipleEvents)webEvent).addEvent(openItemEvent);
						}
				}
				break;
			case 3:
				webEvent = getReportEvent(item);
				break;
			case 8:
				if ((access & 4) > 0) {
					webEvent = getFolderBean().getWebEvent(2001);
					if (webEvent != null) {
						webEvent.setArgumentValue(1001, id);
					}
				}
				break;
			case 10:
				if (canEdit(item)) {
					webEvent = getEditEvent(item);
				}
				break;
			case 18:
				// Shortcuts resolve to the event of their target, recursively. Execution target
				// settings are then applied to the result.
				WebObjectInfo shortcutTarget = ((WebShortcut)item).getTarget();
				webEvent = getEvent(shortcutTarget);
				break;
			case 55:
				if ((access & 0x80) > 0) {
					if (subType == 14081) {
						webEvent = getRWEvent(item);
						break;
					}
					webEvent = getFolderBean().getWebEvent(32001);
					if (webEvent != null) {
						webEvent.setArgumentValue(1001 , id);
					}
				}
				break;
			default:
				break;
		}
		
		String target = getStringValue(execTarget);
		// A non empty execTarget redirects every produced event to that window.
		if (webEvent != null  && StringUtils.isNotEmpty(target)) {
			webEvent.setTargetWindow(target);			
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getEvent", webEvent);
		
		return webEvent;
	}

	/*
	 * Builds the event that browses to the parent folder of the given item,
	 * marking the system folder the parent belongs to.
	 */
	private WebEvent getOpenParentEvent(WebObjectInfo item) {

		WebEvent webEvent;

		WebFolder folder = item.getParent();
		
        webEvent = getFolderBean().getRoot().getWebEvent(2001);
        		
        if ((folder != null)  && (webEvent != null)) {
    		try {
    			// Named folder 7 is checked before 20. A folder under both is tagged 7. Failures
    			// clear the argument rather than aborting.
    			if (folder.isAncestorNamedFolder(7) ||
    					folder.isNamedFolder(7)) { 
    				webEvent.setArgumentValue(2023, String.valueOf(7));
    			}
    			else if (folder.isAncestorNamedFolder(20) ||
    					folder.isNamedFolder(20)){ 
    				webEvent.setArgumentValue(2023, String.valueOf(20));
    			}else {
    				webEvent.setArgumentValue(2023, null);
    			}
    		} catch (WebObjectsException exc) {
    			webEvent.setArgumentValue(2023, null);
    		} catch (UnsupportedOperationException exc) {
    			webEvent.setArgumentValue(2023, null);		
    		}
    		webEvent.setArgumentValue(1001, folder.getID());
        }
		return webEvent;
	}
	
	/**
	 * Get the current Folder associated to this Transform 
	 * @return the {@link FolderBean} 
	 */
	protected FolderBean getFolderBean() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getFolderBean", "Property value", _fb );
		return _fb;
	}
	
	/**
	 * Check whether the given level is within the defined ones.
	 */
	protected boolean checkLevel(int level) {
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "checkLevel", String.valueOf(level));
		boolean ret = checkLevel(level, levelFlag);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "checkLevel", String.valueOf(ret));			
		return ret;
	}
	
	/**
	 * Get the image that corresponds to the given item.
	 */
	@Override
	protected String getImageName(WebObjectInfo item) {
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "getImageName", item);
		
		String retVal;
		switch (item.getType()) {
			case 1:
				retVal = _imgFilter;
				break;
			case 2:
				retVal = _imgTemplate;
				break;
			case 3:
				switch (getReportViewMode(item)) {
					case 2:
						retVal = _imgGraph;
						break;
					case 3:
						retVal = _imgGridGraph;
						break;
					default:
						retVal = (item.getSubType() == 772) ? _imgDatamart : _imgReport;
						break;
				}
				break;
			case 8:
				retVal = _imgFolder;
				break;
			case 18:
					String targetImage = getImageName(((WebShortcut)item).getTarget());
					int dotPos = targetImage.lastIndexOf(".");
					// Inserts "_sc" before the last extension. For example, "a/report2.gif"
					// becomes "a/report2_sc.gif". The target image must contain a dot.
					retVal = targetImage.substring(0, dotPos) + "_sc." + targetImage.substring(dotPos+1);
					break;
			case 55:
				retVal = (item.getSubType() == 14081) ? _imgRWDocument : _imgDocument;
				break;
			default:
				retVal = _imgBlank; 
				break;
		}
		
		if( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME, "getImageName", retVal );
		
		return retVal;
	}
	

	/**
	 * Get the image source that corresponds to the given item.
	 */
	protected String getImageSrc(WebObjectInfo item) {
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "getImageSrc", item);
		
		String src = "";
		String path = getResourcesFolder("Style") + "mstr/images/";
		switch (item.getType()) {
			case 2:
				src = path + "lsTemplate.gif";
				break;
			case 3:
					if(isVisualizationObject(item)) {
						if ("flash".equals(getVisualizationListName(item)))
							src = path + "lsGridFlash.gif";
						else 
							src = path + "lsGrid.gif";
					} else if (getReportViewMode(item) == 2)
						src = path + "lsGraph.gif";
					else if (getReportViewMode(item) == 3)
						src = path + "lsGraphGrid.gif";
					else if (item.getSubType() == 772)
						src = path + "lsDatamart.gif";
					else if (item.getSubType() == 775)
						src = path + "lsBulkExport.gif";
					else
						src = path + "lsGrid.gif";
				break;
			case 4:
				src = path + "liMetric.png";
				if (item.getSubType() == 1027)
					src = path + "liMetricDmx.gif";
				break;
			case 8:
				src = path + "lsFolder.gif";
				break;
			case 12:
				src = path + "liAttribute.png"; 
				break;
			case 14:
				src = path + "liHierarchy.png";
				break;
			case 18:
				String targetImage = getImageSrc(((WebShortcut)item).getTarget());
				// Unlike getImageName, this splits at the first dot and always ends in ".gif". A
				// path containing an earlier dot would be cut there.
				int dotPos = targetImage.indexOf('.');
				src = targetImage.substring(0, dotPos) + "_sc.gif";
				break;
			case 55:					
				
				if (item.getSubType() == 14081) {
					if(isVisualizationObject(item)) {
						if ("flash".equals(getVisualizationListName(item)))
							src = path + "lsRWDocumentFlash.gif";
						else 
							src = path + "lsRWDocument.gif";					
					} else
						src = path + "lsRWDocument.gif";
				} else
					src = path + "lsDocument.gif";
				break;
		}
		
		// if no icon has been found yet look for the default icon
		if (StringUtils.isEmpty(src)) {
			switch (item.getSubType()) {
				case 256:
					src = path + "lsFilter.gif";
					break;
				case 257:
					src = path + "liCustomGroup.png";
					break;
				case 5376:
					src = path + "liAttributeForm.gif";
					break;
				case 12032:
					src = path + "liConsolidation.png";
					break;
			}
		}
		
		if( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME, "getImageSrc", src );
		
		return src;
	}
	
	private String getVisualizationListName(WebObjectInfo item) {
		return (getVisualizations() != null) ? getVisualizations().getVisualizationListName(getVisualizationMode(item)) : "";
	}
	
	private Visualizations _visualizations;	
	private Visualizations getVisualizations() {
		if (_visualizations == null)
			_visualizations = getAppContext().getPageManager().getVisualizations();
		return _visualizations;
	}	
		
	/**
	 * check if item must be displayed
	 */
	protected boolean isObjectVisible(WebObjectInfo item) {
        boolean visible = true;
		// Shortcuts are judged by their target. The counter is charged to the target's type, not
		// to the shortcut type 18.
		if (item.getType() == 18) {
			visible = isObjectVisible(((WebShortcut)item).getTarget());
		} else {
			visible = checkObjectCount(item.getType(), item.getSubType());
			
			if (item.getType() == 55)
				if(item.getSubType() == 14081){
					// Documents whose default mode is 2048 or 8192 need "ive-execution". Other
					// documents of this sub type need "document-execution". The non short circuit
					// '&' keeps any earlier refusal.
					if(item.getViewMediaSettings().getDefaultMode() == 2048
						|| item.getViewMediaSettings().getDefaultMode() == 8192){
						visible = visible & _fb.isFeatureAvailable("ive-execution");							
					}else{
						visible = visible & _fb.isFeatureAvailable("document-execution");				
					}
				}
			if (item.getType() == 2) {
				visible &= (_fb.isFeatureAvailable("new-report"));
			}
			if (item.getSubType() == 256) {
				visible &= (_fb.isFeatureAvailable("new-report"));
			}
			if (item.getType() == 10) {
				visible &= (_fb.isFeatureAvailable("new-report"));	
			}
			if (item.getType() == 4) {
				visible &= true;	
			}

		}
		return visible;
	}
	
	/**
	 * Checks whether the given item is among the selected items.
	 */
	protected boolean isObjectSelected(WebObjectInfo item) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isObjectSelected", item);		
		
		boolean selected = false;
		if (_selectedItems != null) {
			// Access _selectedItem rather than getSelectedItem. This 
			// aviod two lookup of selected items.
			if (item != _selectedItem) {
				for (int i = 0; i < _selectedItems.size(); i++) {
					String id = (String) _selectedItems.get(i);
					if (item.getID().equals(id)) {
						selected = true;
						
						// Initialize _selectedItem whenever we have found only 
						// one item thats match. Only one can be found at a time.
						if (_selectedItems.size() == 1) {
							_selectedItem = item;
						}
						
						// break from loop and return true as an item was found for that id
						break;
					}
				}	
			} else {
				selected = true;
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "isObjectSelected", String.valueOf(selected));		
		
		return selected;
	}
	
	/**
	 * Reads selected items from the request keys and initializes a collection of selected items
	 */
	protected void initializeSelectedItemsList() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "initializeSelectedItemsList");
		String selItems = null;

		// The selected items are passed via the request key called objectID
		if (getRequestKeys() != null)
			selItems = getRequestKeys().getValue("objectID");
		
		// Ids come from the "objectID" request key, separated by ';'. Empty tokens are dropped by
		// StringTokenizer. If the key is missing or empty, _selectedItems stays null and nothing
		// is selected.
		if (selItems != null && selItems.length() > 0) {
			StringTokenizer st = new StringTokenizer(selItems, ";");
			_selectedItems = new ArrayList<Object>();
			while (st.hasMoreElements()) {
				_selectedItems.add((String) st.nextElement());
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "initializeSelectedItemsList");		
	}
	
    
	/*
	 * Draws the begining of a html span write. It is not mandatory, but nice for
	 * clients.
	 */
    void renderSpanStart( MarkupOutput output, String css )
    {
    	if( Log.logger.isLoggable( Level.FINE ) )
    		Log.logger.entering( CLASS_NAME, "renderSpanStart", new Object[]{output, css} );
        output.append( "<SPAN" );
        output.appendHtml( css );
        output.append( ">" );
    	if( Log.logger.isLoggable( Level.FINE ) )
    		Log.logger.exiting( CLASS_NAME, "renderSpanStart" );
    }
    

	/*
	 * Draws the end of a html span write. It is not mandatory, but nice for clients.
	 */
    void renderSpanEnd( MarkupOutput output, String css )
    {
    	if( Log.logger.isLoggable( Level.FINE ) )
    		Log.logger.entering( CLASS_NAME, "renderSpanEnd", new Object[]{output, css} );
        output.append( "</SPAN>" );
    	if( Log.logger.isLoggable( Level.FINE ) )
    		Log.logger.exiting( CLASS_NAME, "renderSpanEnd" );
    }
    
    /**
     * Gets a string description of the maxObjectTypeCount parameter and initialize
     * the counters for each type so that it is possible to limit the number of 
     * objects rendered for each one
     */
    void initializeObjectTypeCounters() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "initializeObjectTypeCounters");
    	
    	// Sentinel for an unparsable token. An entry is kept only when both its type and its count
    	// parse. A pair such as "3:-9999" is therefore dropped as well.
    	final int INVALID_ENTRY = -9999;
    	String limit = getStringValue(maxObjectTypeCount);
    	// The parameter format is "type:count" pairs separated by ';'. Any token that does not
    	// split into exactly two parts is ignored. An empty value leaves _objectTypeLimit null,
    	// which means no limits apply.
    	if (limit != null && limit.length() > 0) {
    		_objectTypeLimit = new Hashtable<String, int[]>();
    		StringTokenizer items = new StringTokenizer(limit, ";");
    		while (items.hasMoreTokens()) {
    			String item = items.nextToken();
    			StringTokenizer map = new StringTokenizer(item, ":");
    			if (map.countTokens() == 2) {
    				int type = HTTPHelper.fixInt(map.nextToken(), INVALID_ENTRY);
    				int count = HTTPHelper.fixInt(map.nextToken(), INVALID_ENTRY);
    				if (type != INVALID_ENTRY && count != INVALID_ENTRY) {
    					// Index 0 holds the configured maximum and index 1 holds the running count
    					// for the current pass.
    					int[] limitAndCurrent = new int[] { count, 0 };
    					_objectTypeLimit.put(String.valueOf(type), limitAndCurrent);
    				}
    			}
    		}
    	}
    	
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "initializeObjectTypeCounters");
    }
    
	private static int getReportViewMode(AbstractAppTransform defined, WebComponent item, WebObjectInfo report) {
		int viewMode;
		viewMode = 1;
		// Sub type 769 is graph view 2, or grid and graph view 3 when "graph-show-grid-graph" is
		// available. Sub type 774 is always 3. Anything else is grid view 1.
		if ((report.getSubType() == 769)) {
			if (item.isFeatureAvailable("graph-show-grid-graph")) {
				viewMode = 3;

			} else {
				viewMode = 2;
			}
		} else if ((report.getSubType() == 774)) {
			viewMode = 3;
		}
		return viewMode;
	}
		
	private int getReportViewMode(WebObjectInfo item) {
		return getReportViewMode(this, _bean, item);
	}
    
	/**
	 * Increases the count for the number of objects of the given type and tells
	 * whether the maximum has been reached or not.
	 */
	private boolean checkObjectCount(int type, int subType) {
		// Counts one more object against the limits and reports whether it may still be shown. The
		// "-1" entry is a global cap across all types. A sub type entry takes precedence over a
		// type entry. A negative max means unlimited and a zero max hides everything. Counters
		// only grow while under the limit. For example, "-1:5;3:2" shows at most five objects in
		// total and at most two of type 3.
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.entering(CLASS_NAME, "checkObjectCount", String.valueOf(type));
		
		boolean ret = true;
		if (_objectTypeLimit != null && _objectTypeLimit.size() > 0) {
			// Set when the global cap is zero, so a matching type or sub type entry can still
			// override the refusal.
			boolean allNonZero = false;
			int[] limitAll = _objectTypeLimit.get("-1");
			int[] limitSelected = _objectTypeLimit.get(String.valueOf(subType));
			if (limitSelected == null)
				limitSelected = _objectTypeLimit.get(String.valueOf(type));
			if (limitAll != null) {
				int max = limitAll[0];
				int current = limitAll[1];
				if (max < 0) {
					ret = true;
				} else if (max == 0) {
					allNonZero = true;
					ret = false;
				} else if (current < max) {
					limitAll[1]++;
					ret = true;
				} else {
					ret = false;
				}
			}
			// A type specific limit is only consulted if the global cap allowed the object or was
			// zero. Once the global cap is exhausted, the type entry cannot bring the object back.
			if (limitSelected != null
				&& (ret || allNonZero)) {
				int max = limitSelected[0];
				int current = limitSelected[1];
				if (max < 0) {
					ret = true;
				} else if (max == 0) {
					ret = false;
				} else if (current < max) {
					limitSelected[1]++;
					ret = true;
				} else {
					ret = false;
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.exiting(CLASS_NAME, "checkObjectCount", String.valueOf(ret));

		return ret;
	}
   
	private FolderBean _fb;
	
	@Override
	protected void setBoneProperties(JsonGenerator generator) {
		try {
			generator.setProperty("folderId", _fb.getObjectID()); 
			String folderName = FolderNameHelper.getSpecialFolderNameDescription(_fb.getFolderObject(), _fb);
			if (StringUtils.isEmpty(folderName)) {
				folderName = _fb.getObjectName();
			}
			generator.setProperty("folderName", folderName);
			
			int sysFolder = _fb.getSysFolder();
			try{
				// A zero system folder is resolved from the folder itself, checking 20 before 7.
				// Lookup failures leave it at 0.
				if (sysFolder == 0) {				
					if (_fb.getFolderObject().isNamedFolder(20)) {
						sysFolder = 20;
					} else if (_fb.getFolderObject().isNamedFolder(7)) {
						sysFolder = 7; 
					}
				}
			}
			catch (WebObjectsException e) {
				//do nothing
			}
			generator.setProperty("sysFolder", sysFolder);

			if (_fb.getRoot() instanceof ServletWebComponent) {
				ServletWebComponent root = (ServletWebComponent)_fb.getRoot();
				generator.setProperty("serverName", getEncodedStr(root.getCurrentServer()));
				generator.setProperty("projectName", getEncodedStr(root.getCurrentProject()));
				generator.setProperty("portNum", root.getCurrentPort());
			}

		} catch (WebBeanException e) {
			Log.logger.logp(
					Level.WARNING,
					CLASS_NAME,
					"setBoneProperties",
					e.getLocalizedMessage(),
					e);
		}

		super.setBoneProperties(generator);
	}
	

	
	// cached instance of current context menu based on current item.
	private WebObjectInfo _currentMenuObject;
	private ContextMenu _currentMenu;
	
	
	/**
	 * generate a markup-fragment added to a HTML-tag in order to use the
	 * context menu for the given object. This method uses a cached ContextMenu
	 * object in case multiple menus need to be generated.
	 * @param objectInfo object displayed in a row (element).
	 */
	public Map getContextMenuAttributes(WebObjectInfo objectInfo) {
		Map attributes = null;
		// When context menus are disabled, an empty map is returned rather than null. A null
		// return means no menu could be built.
		if (!isContextMenusEnabled())
			attributes = new HashMap();
		else {
			ContextMenu menu = getContextMenu(objectInfo);
			if (menu != null) {
				attributes = menu.getTagAttributes();
			}
		}
		return attributes;
	}
	
	
	
	/**
	 * a new menu is only instantiated in case the object changes. For all
	 * practical purposes li and tr tags are contained in their parent
	 * container so we can safely reuse the same context menu object for all
	 * objects of the same type (ie. for folder (tr) and icon (li))
	 */
	protected ContextMenu getContextMenu(WebObjectInfo objectInfo) {
		// Compared by reference. A new menu is created only when the object changes, and
		// getContext picks up _currentMenuObject for it.
		if (objectInfo != _currentMenuObject) {
			_currentMenuObject = objectInfo;			
			_currentMenu = getContextMenu("object");
		}
		return _currentMenu;
	}
	
	// adds the current menu object to the context
	@Override
	protected TransformContext getContext() {
		Context context = (Context)super.getContext();
		context.setWebObjectInfo(_currentMenuObject);
		return context;
	}
	@Override
	protected TransformContext newContext() {
		return new Context();
	}
	
	
	// ListInformation for Context menu..
	
	public class Context extends AbstractAppTransform.Context {
		private WebObjectInfo _objectInfo = null;
		
		public Context() 
		{
			super();
		}
		
		public void setWebObjectInfo( WebObjectInfo objectInfo ) 
		{
			_objectInfo = objectInfo;
		}
	
		public WebObjectInfo getWebObjectInfo() 
		{
			return _objectInfo;
		}
	}
	
	
	
	private HashList<String, String> _scripts;
	
	public void addScriptDependency(String name, String path) {
		getScripts().put(name, path);
	}
	
	public void renderJavaScript() {
		HashList scripts = getScripts();

		// Scripts are registered in insertion order, and re-adding a name overwrites its path.
		for (String name : (List<String>) (List) scripts.keys()) {
			String path = (String) scripts.get(name);

			getClientSideHelper().addScriptDependency(name, path);
		}		
	}
	
	private HashList<String, String> getScripts()
	{
		if (_scripts == null) {
			_scripts = new HashList<String, String>();			
		}
		return _scripts;
	}
	
	
	private String getEncodedStr(String s) {
		if (StringUtils.isEmpty(s)){
			return s;
		}
		try {
			// Server and project names are URL encoded as UTF-8 for the client. Empty or null
			// values are passed through unchanged.
			s = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// keep the original value
		}
		return s;
    }
}
