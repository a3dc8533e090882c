/*
 * Renders the messages held by an inbox bean as an HTML list table wrapped in a form.
 * transformForRequestSuccessful opens the form, then adds a column group, an optional header row,
 * and one row per message followed by the child rows of an expanded document, then an optional
 * footer, and finally closes the form with hidden inputs for the remove and rename events. The
 * bits of the levelFlag parameter decide which columns exist, and the export, PDF and details
 * cells also depend on bean features. For each message, the request type, the default view media
 * mode and the execution flags select the event that its icon and name link to, and generateAnchor
 * turns that event into a link. initializeTransform must run first because it sets the bean and
 * the message list that every other method reads, and rows must be built in list order because
 * _bandingNdx drives alternate shading and _msgIndex numbers each message for context menus and
 * the DHTML rename element ids.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.JsonEncoder;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.InboxBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.config.Visualizations;
import com.ralrerix.web.objects.WebDocumentMessage;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebMessages;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.objects.rw.RWMessage;
import com.ralrerix.web.platform.NamespaceEncoder;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An <code>InboxListXHTMLTransform</code> object renders the messages of an
 * Inbox bean as a history list table.
 */
@SuppressWarnings({"rawtypes"})
public class InboxListXHTMLTransform extends AbstractAppTransform implements LayoutTransform
{

	// class name used for logging
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.InboxListXHTMLTransform";


	// the working inbox bean
	private InboxBean _inboxBean;


	// the working list of inbox messages
	private WebMessages _messages;

	// for context menus
	private WebMessage _currentMenuObject;
	// Menu built for _currentMenuObject; getContextMenu rebuilds it only when handed a different
	// message object, so the icon and name cells of one row share a single menu.
	private ContextMenu _currentMenu;

	// Hash map that will contain anchor link attributes to write out on the anchor link.
	private HashList _anchorLinkInformation = null;


	// icon rendering level to show the message icon
	public static final int LEVEL_ICON = 1;

	// name rendering level to show the message name
	public static final int LEVEL_NAME = 2;

	// status rendering level to show the current status of the message
	public static final int LEVEL_STATUS = 4;

	// start time rendering level
	public static final int LEVEL_START_TIME = 8;

	// details rendering level to show the details icon
	public static final int LEVEL_DETAILS = 16;

	//remove rendering level to show the checkbox in the removal column
	public static final int LEVEL_REMOVE = 32;

	// sort icons rendering level to show the sort icons
	public static final int LEVEL_SORT_ICONS = 64;

	//header rendering level to show the headers
	public static final int LEVEL_HEADER = 128;

	// footer rendering level
	public static final int LEVEL_FOOTER = 256;

    //unread link rendering level
    public static final int LEVEL_UNREAD_LINK = 512;

    // export to excel rendering level
	public static final int LEVEL_EXPORT_EXCEL = 1024;

    // export to PDF rendering level
	public static final int LEVEL_EXPORT_PDF = 2048;

    // creation time rendering level to show when the message was created
	public static final int LEVEL_CREATION_TIME = 4096;

    // modification time rendering level to show when the message was modified
    public static final int LEVEL_MODIFICATION_TIME = 8192;

    // all rendering levels
	public static final int LEVEL_ALL = 65535;

	// transform parameters
	public FormalParameter levelFlag;
	// Both execution flags default to true and are marked IGNORED, yet getDetailsEvent still reads
	// them and passes "1" or "0" as argument 3016 of the details event.
	public FormalParameter allowReportExecutionOnDetails ;
	public FormalParameter allowDocumentExecutionOnDetails ;

	// Upper bound applied by the private getMessages helper, where -1 means no bound.
	// generateItems walks _messages directly, so this bound reaches only the child rows gathered
	// through getChildMessages and the list returned by the public getMessages.
	public FormalParameter maxItemCount;
	// When its string value is non-empty, getExecuteEvent sets it as the target window of each
	// non-null event it returns.
	public FormalParameter execTarget;

	// NOTE that some of these are no longer used.

	// icon for graph messages with an error
	@Deprecated
    public static final String CSS_MESSAGE_GRAPH_ERROR = "gpErr";

	// icon for watched graph messages
	@Deprecated
    public static final String CSS_MESSAGE_GRAPH_ARCHIVED = "gpSnp";

	// icon for scheduled graph messages
	@Deprecated
    public static final String CSS_MESSAGE_GRAPH_SCHEDULED = "gpSch";

	// icon for graph messages
	@Deprecated
    public static final String CSS_MESSAGE_GRAPH = "gp";

	// icon for waiting graph message
	@Deprecated
    public static final String CSS_MESSAGE_GRAPH_EXECUTING = "gpWai";

	// icon for grid/graph messages
	@Deprecated
    public static final String CSS_MESSAGE_GRID_GRAPH = "gpgs";

	// icon for data mart message with an error
	@Deprecated
    public static final String CSS_MESSAGE_DATAMART_ERROR = "dmErr";

    // icon for cube message with an error
	@Deprecated
    public static final String CSS_MESSAGE_CUBE_ERROR = "cbErr";

	// icon for grid messages with an error
	@Deprecated
    public static final String CSS_MESSAGE_GRID_ERROR = "gErr";

	// icon for scheduled data mart messages
	@Deprecated
    public static final String CSS_MESSAGE_DATAMART_SCHEDULED = "dmSch";

	// icon for scheduled cube messages
	@Deprecated
    public static final String CSS_MESSAGE_CUBE_SCHEDULED = "cbSch";

	// icon for data mart messages
	@Deprecated
    public static final String CSS_MESSAGE_DATAMART = "dm";

	// icon for cube messages
	@Deprecated
    public static final String CSS_MESSAGE_CUBE = "cb";

	// icon for watched grid messages
	@Deprecated
    public static final String CSS_MESSAGE_GRID_ARCHIVED = "gSnp";

	// icon for scheduled grid messages
	@Deprecated
    public static final String CSS_MESSAGE_GRID_SCHEDULED = "gSch";

	// icon for grid messages
	@Deprecated
    public static final String CSS_MESSAGE_GRID = "g";

	// icon for executing the data mart message
	@Deprecated
    public static final String CSS_MESSAGE_DATAMART_EXECUTING = "dmWai";

	// icon for executing the cube message
	@Deprecated
    public static final String CSS_MESSAGE_CUBE_EXECUTING = "cbWai";

	// icon for executing the grid message
	@Deprecated
    public static final String CSS_MESSAGE_GRID_EXECUTING = "gWai";


	// for document and report writing documents
	// icon for document message with an error
	@Deprecated
    public static final String CSS_MESSAGE_DOCUMENT_ERROR = "dErr";

	// icon for scheduled document messages
	@Deprecated
    public static final String CSS_MESSAGE_DOCUMENT_SCHEDULED = "dSch";

	// icon for document messages
	@Deprecated
    public static final String CSS_MESSAGE_DOCUMENT = "d";

	// icon for waiting document message
	@Deprecated
    public static final String CSS_MESSAGE_DOCUMENT_WAIT = "dWai";

	// icon for report writing document message with an error
	@Deprecated
    public static final String CSS_MESSAGE_RW_ERROR = "rwErr";

	// icon for scheduled report writing document messages
	@Deprecated
    public static final String CSS_MESSAGE_RW_SCHEDULED = "rwSch";

	// icon for report writing document messages
	@Deprecated
    public static final String CSS_MESSAGE_RW = "rw";

	// icon for waiting report writing document message
	@Deprecated
    public static final String CSS_MESSAGE_RW_WAIT = "rwWai";

	// Name under which the execTarget parameter is registered in the constructor.
	public static final String EXEC_TARGET ="execTarget";

    // Cache filled on first use by getVisualizations from the page manager; it stays null until a
    // visualization list name is looked up.
    private Visualizations _visualizations;

    // index of the message whose context menu was generated last
    private int _msgIndex;

	/**
	 * Create an <code>InboxListXHTMLTransform</code> object.
	 */
	public InboxListXHTMLTransform()
	{
		// The base constructor runs first so that inherited parameters such as cssPrefix,
		// resizeLevel and scriptClass exist before they are overridden below.
		super();
		// The inherited prefix parameter starts empty here and is then marked usable, so a
		// configuration can still set it.
		cssPrefix.setValue("");
		setAnnotation(cssPrefix, FormalParameterAnnotation.USABLE);

		// The default mask is the OR of the first twelve level constants: 1+2+4+...+2048 = 4095.
		// The creation time (4096) and modification time (8192) columns are therefore off unless
		// the parameter is set, for example to 4095 | 4096 = 8191, or to LEVEL_ALL, which is
		// 65535.
		levelFlag = addFormalParameter("levelFlag", 
				2, 
				LEVEL_ICON | LEVEL_NAME | LEVEL_STATUS | LEVEL_START_TIME | LEVEL_DETAILS | LEVEL_REMOVE | LEVEL_SORT_ICONS | LEVEL_HEADER | LEVEL_FOOTER | LEVEL_UNREAD_LINK | LEVEL_EXPORT_EXCEL | LEVEL_EXPORT_PDF, 
				"Specifies whether the user will be able to execute " +
				"reports from the report details page.");
		setAnnotation(levelFlag, FormalParameterAnnotation.USABLE);


		// The default of -1 makes getMessages return every message; any value from 0 up truncates
		// the list that it builds.
		maxItemCount = addFormalParameter("maxItemCount", 
				2,
				-1, // all
				"Specifies the maximum number of objects to be displayed in the history list.");

		setAnnotation(maxItemCount, FormalParameterAnnotation.USABLE);

		// Defaults to true; getDetailsEvent turns it into "1" for the details events of request
		// types 3 and 8.
		allowDocumentExecutionOnDetails = addFormalParameter("allowDocumentExecutionOnDetails", 
				4,
				Boolean.TRUE,
				"Specifies whether the user will be able to execute " +
				"documents from the document details page.");	
		setAnnotation(allowDocumentExecutionOnDetails, FormalParameterAnnotation.IGNORED);

		// Same as the flag above, but getDetailsEvent reads this one for report-like request types
		// when it builds its 3021 event.
		allowReportExecutionOnDetails = addFormalParameter("allowReportExecutionOnDetails", 
				4,
				Boolean.TRUE,
				"Specifies whether the user will be able to execute " +
				"reports from the report details page.");		 
		setAnnotation(allowReportExecutionOnDetails, FormalParameterAnnotation.IGNORED);

		// Empty by default, and getExecuteEvent applies it only when it is non-empty, so by
		// default each event keeps its own target window.
		execTarget = addFormalParameter(
				InboxListXHTMLTransform.EXEC_TARGET,
				1,
				"",
				"Determines how the user want's to execute the Report/Document object.");
		setAnnotation(execTarget, FormalParameterAnnotation.USABLE);


		// The inherited resize level parameter is marked NOT_USED; nothing in this class reads it.
		setAnnotation(resizeLevel, FormalParameterAnnotation.NOT_USED);


		// set the client-side script class
		scriptClass.setValue( "mstrInboxImpl" );
	}


	// Returns a fixed text; the FINE-level guards only add entry and exit log records.
	public String getDescription()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDescription");
		}
		String s = "This implements the transform for an Inbox Bean";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDescription", s);
		}
		return s;
	}


	/**
	 * Initialize the transform with the bean that will be transformed.
	 */ 
	public void initializeTransform(Transformable transformable)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeTransform");
		}
		// The base class is initialized before the cast so that its own state is ready for the
		// calls below.
		super.initializeTransform(transformable);
		// The cast throws ClassCastException for any bean that is not an InboxBean, which is the
		// type getSupportedBeanType reports.
		_inboxBean = (InboxBean) transformable;
		// Resets the shading counter so each render starts with an unbanded first row, since
		// getMessageRowCssName increments it for every row.
		_bandingNdx = 0;

		try {
			// If the bean throws, only a warning is logged and _messages keeps whatever value it
			// had before, which is null on a fresh instance.
			_messages = _inboxBean.getWebMessages();
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeTransform",
					"Could not obtain web messages: " +e.getMessage(), e);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}
	}


    /**
     * Generate the main table of the history list.
     */
	protected TableTag generateTable()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateTable");
		}
		// Builds the bare table element with no border or padding attribute, zero cell spacing,
		// the fixed id "HistoryList" and the list view class; the caller adds the rows.
		TableTag table = getTagsFactory().newTableTag();
		table.setBorder(null);
		table.setCellPadding(null);
		table.setCellSpacing("0");

		table.setId("HistoryList");

		table.setCssClass("mstrListView"); // the css for the table

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateTable", table);
		}
		return table;
	}

	/**
	 * Generate the column information.
	 */
	protected Tag generateColumnGroup() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateColumnGroup");
		}
		// Emits one col element per visible column, in the same order that generateItem adds
		// cells, so the column classes line up with the row cells.
		Tag columnGroup = getTagsFactory().newTag("colgroup");
		Tag column = null;

		if (checkLevel(LEVEL_ICON, levelFlag)) {
			column = columnGroup.addChild("col");
			column.setCssClass(_cssPrefix + "typ");
		}
		if (checkLevel(LEVEL_NAME, levelFlag)) {
			column = columnGroup.addChild("col");
			column.setCssClass(_cssPrefix + "nam");
		}
		if (checkLevel(LEVEL_STATUS, levelFlag)) {
			column = columnGroup.addChild("col");
			column.setCssClass(_cssPrefix + "sta");
		}
		if (checkLevel(LEVEL_START_TIME, levelFlag)) {
			column = columnGroup.addChild("col");
			column.setCssClass(_cssPrefix + "mct");
		}
		if (checkLevel(LEVEL_CREATION_TIME, levelFlag)) {
			column = columnGroup.addChild("col");
			column.setCssClass(_cssPrefix + "mct");
		}
		if (checkLevel(LEVEL_MODIFICATION_TIME, levelFlag)) {
			column = columnGroup.addChild("col");
			column.setCssClass(_cssPrefix + "mct");
		}

		// The export, PDF and details columns need both their level bit and the bean feature. For
		// example, with the default 4095 mask and only "pdf" missing, the group holds typ, nam,
		// sta, mct, exp, det and rem.
		if (checkLevel(LEVEL_EXPORT_EXCEL, levelFlag) && _inboxBean.isFeatureAvailable("export"))
		{
			column = columnGroup.addChild("col");
			column.setCssClass(_cssPrefix + "exp");
		}
		if (checkLevel(LEVEL_EXPORT_PDF, levelFlag) && _inboxBean.isFeatureAvailable("pdf"))
		{
			column = columnGroup.addChild("col");
			column.setCssClass(_cssPrefix + "pdf");
		}
		if (checkLevel(LEVEL_DETAILS, levelFlag) && _inboxBean.isFeatureAvailable("report-details"))
		{
			column = columnGroup.addChild("col");
			column.setCssClass(_cssPrefix + "det");
		}
		if (checkLevel(LEVEL_REMOVE, levelFlag))
		{
			column = columnGroup.addChild("col");
			column.setCssClass(_cssPrefix + "rem");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateColumnGroup", columnGroup);
		}
		return columnGroup;
	}


	/**
	 * Check to see if the user can export to Excel
	 * @param message the message
	 * @return true if the feature is available, false otherwise.
	 */
	public boolean canExport(WebMessage message)
	{
	    // Returns false for null; otherwise the answer depends only on the bean's "export"
	    // feature, not on anything in the message.
	    if (message == null)
        {
            return false;
        } else
        {
        	return (_inboxBean.isFeatureAvailable("export"));
        }
    }

	/**
	 * Check to see if the user can export to PDF
	 * @param message the message
	 * @return true if the feature is available, false otherwise.
	 */
	public boolean canPDF(WebMessage message)
	{
	    // Returns false for null; otherwise it depends only on the bean's "pdf" feature.
	    if (message == null)
        {
            return false;
        } else
        {
        	return (_inboxBean.isFeatureAvailable("pdf"));
        }
    }

	/**
	 * Check to see if the user can see the report details page
	 * @param message the message
	 * @return true if the feature is available, false otherwise.
	 */
	public boolean canShowDetails(WebMessage message)
	{
	    // Returns false for null; otherwise it depends only on the bean's "report-details"
	    // feature.
	    if (message == null)
        {
            return false;
        } else
        {
        	return (_inboxBean.isFeatureAvailable("report-details"));
        }
    }


	/**
	 * Render the sort controls for the specified column.
	 * @param output  The output to render to
	 * @param sortColumn The index of the column
	 */
    @Deprecated
	public void renderSort(MarkupOutput output, int sortColumn)
	{
		// Sort event argument 16209 receives the column number, and 16210 receives a flag that
		// flips with the current state: "false" when this column is already sorted ascending,
		// "true" otherwise. For example, with the list sorted ascending by column 12,
		// renderSort(output, 12) sets "false" and uses the ascending-selected icon, while any
		// other column gets the plain ascending icon and sets "true". Nothing is rendered when the
		// bean has no sort event.
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderSort", new Object[]{output, String.valueOf(sortColumn)});
		}
		WebEvent sortEvent = getSortEvent();
		if (sortEvent != null) {
			sortEvent.setArgumentValue(16209, String.valueOf(sortColumn));
			String imgAction = "";
			String nextSortOrder = "mstrIcon-btnSortAsc";
			String altText = "";
			// check if the column is currently sorted
			if (_messages.getSortBy() == sortColumn) {
				if (_messages.isSortAsc()) {
					sortEvent.setArgumentValue(16210, "false");
					nextSortOrder = "mstrIcon-btnSortAscSelected";
					altText = getDescriptor(192);
				} else {
					sortEvent.setArgumentValue(16210, "true");
					nextSortOrder = "mstrIcon-btnSortDscSelected";
					altText = getDescriptor(191);
				}
			} else {
				sortEvent.setArgumentValue(16210, "true");
				nextSortOrder = "mstrIcon-btnSortAsc";
				altText = getDescriptor(191);

			}
			imgAction = "mstrIcon-btn "+nextSortOrder;

			// The anchor is built right after the arguments are set, so the link carries this
			// column's values before the next header cell sets them again.
			Tag anchorTag = generateAnchor(sortEvent);

			ImageTag image = getTagsFactory().newImageTag();
			anchorTag.addChild(image);
			image.setSrc(_imgBlank);
			image.setCssClass(_cssPrefix+imgAction);

			image.setAttribute("alt",altText);
			image.setAttribute("title",altText);
			// Alt and title share the same text, so the icon has both alternative text and a
			// tooltip.
			anchorTag.render(output);
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderSort");
		}
	}


	/**
	 * Render the sort controls for the specified column.
	 * @param output  The output to render to
	 * @param titleIndex The index for the title
	 * @param sortColumn The index of the column
	 */
	public void renderSortingTitle(MarkupOutput output, int titleIndex,  int sortColumn)
	{
		// Works like renderSort, but the anchor also holds the column title, looked up as
		// descriptor "mstrWeb." plus titleIndex, and it carries the sorting link class so the
		// whole title is clickable.
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderSortingTitle", new Object[]{output, Integer.valueOf(titleIndex), Integer.valueOf(sortColumn)});
		}
		WebEvent sortEvent = getSortEvent();
		if (sortEvent != null) {
			sortEvent.setArgumentValue(16209, String.valueOf(sortColumn));
			String imgAction = "";
			String nextSortOrder = "mstrIcon-btnSortAsc";
			String altText = "";
			// check if the column is currently sorted
			if (_messages.getSortBy() == sortColumn) {
				if (_messages.isSortAsc()) {
					sortEvent.setArgumentValue(16210, "false");
					nextSortOrder = "mstrIcon-btnSortAscSelected";
					altText = getDescriptor(192);
				} else {
					sortEvent.setArgumentValue(16210, "true");
					nextSortOrder = "mstrIcon-btnSortDscSelected";
					altText = getDescriptor(191);
				}
			} else {
				sortEvent.setArgumentValue(16210, "true");
				nextSortOrder = "mstrIcon-btnSortAsc";
				altText = getDescriptor(191);

			}
			imgAction = "mstrIcon-btn "+nextSortOrder;

			Tag anchorTag = generateAnchor(sortEvent);
			anchorTag.setCssClass("mstrLink-sorting");
			anchorTag.addTextChild(getDescriptor("mstrWeb."+titleIndex));

			ImageTag image = getTagsFactory().newImageTag();

			anchorTag.addChild(image);
			image.setSrc(_imgBlank);
			image.setCssClass(_cssPrefix+imgAction);
			image.setAttribute("alt",altText);
			image.setAttribute("title",altText);
			anchorTag.render(output);
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderSortingTitle");
		}
	}

	// With context menus off it returns an empty map rather than null, so cell.setAttributes
	// receives a map. With menus on it returns null when no menu exists for the message.
	public Map getContextMenuAttributes(WebMessage message){
		Map out=null;
		if(isContextMenusEnabled()){
			ContextMenu ctxMenu = getContextMenu(message);

			if(ctxMenu==null) return null;

			out= ctxMenu.getTagAttributes();
		}else{
			out=new HashMap();
		}
		return out;
	}
	// Compares by identity, not equals. Each new message object advances _msgIndex and builds a
	// fresh menu, while repeated calls for the same object, such as those from the icon and name
	// cells of one row, reuse the cached menu. _msgIndex is not reset in initializeTransform, so
	// on a fresh instance the first message gets 1.
	protected ContextMenu getContextMenu(WebMessage message){


		if(message!=_currentMenuObject){
			_currentMenuObject= message;
			_msgIndex++;
			_currentMenu = getContextMenu("mesg");
		}

		return _currentMenu;
	}


	/**
	 * Returns the context for the message whose context menu was generated last.
	 */
	protected TransformContext getContext() {
		// The cast relies on newContext creating this class's Context. When no menu has been built
		// yet, the message, event and index are left unset here.
		InboxListXHTMLTransform.Context ctxt = (InboxListXHTMLTransform.Context)super.getContext();

		if(_currentMenuObject!=null){
			ctxt.setWebMessage(_currentMenuObject);
			ctxt.setWebEvent(getExecuteEvent(_currentMenuObject));
			ctxt.setWebMessageIndex(_msgIndex);
		}

		return ctxt;
	}

	// Overridden so that the context created for this transform is the inner Context that
	// getContext casts to.
	protected TransformContext newContext() {
		return new InboxListXHTMLTransform.Context();
	}
	// Holds the message whose context menu is being built, its execute event and its _msgIndex
	// number, so menu code can reach them through the transform context.
	public class Context extends AbstractAppTransform.Context {
		private WebMessage _webMessage=null;
		private WebEvent _webEvent = null;
		private int _webMessageIndex;

		public void setWebMessage(WebMessage webMessage){
			_webMessage=webMessage;
		}


		public void setWebMessageIndex(int i){
			_webMessageIndex=i;
		}

		public void setWebEvent(WebEvent e){
			_webEvent =e;
		}

		public WebMessage getWebMessage(){
			return _webMessage;
		}

		public int getWebMessageIndex(){
			return _webMessageIndex;
		}

		public WebEvent getWebEvent(){
			return _webEvent;
		}
	}

	/**
	 * generate the headers of the table.
	 */
	protected RowTag generateHeadersRow()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "generateHeadersRow");
		}
		// Adds header cells in the same order that generateItem adds row cells. When
		// LEVEL_SORT_ICONS is set, each sortable column gets sort controls using the fixed column
		// numbers 12, 8, 7, 1 and 3.
		RowTag row = getTagsFactory().newRowTag();
		CellTag cell;


		if ( checkLevel(LEVEL_ICON, levelFlag) ) {
			cell = row.addCell();
			cell.setAttribute("scope", "col");
			Tag div = cell.addChild("div");
			div.setCssClass(_cssPrefix + "typ");
		}


		if (checkLevel(LEVEL_NAME, levelFlag) )
		{
			cell = row.addCell();
			cell.setAttribute("scope", "col");
			cell.getContent().append(getDescriptor(945));
			if (checkLevel(LEVEL_SORT_ICONS, levelFlag))
			{
				renderSort(cell.getContent(), 12);
			}
		}

		if (checkLevel(LEVEL_STATUS, levelFlag) )
		{
			cell = row.addCell();
			cell.setAttribute("scope", "col");
			cell.getContent().append(getDescriptor(187));

			if (checkLevel(LEVEL_SORT_ICONS, levelFlag))
			{
				renderSort(cell.getContent(), 8);
			}
		}

		if (checkLevel(LEVEL_START_TIME, levelFlag) )
		{
			cell = row.addCell();
			cell.setAttribute("scope", "col");
			// When the creation time column is also on, the start time header switches to
			// descriptor 3778, and the creation column takes descriptor 2546, the label the start
			// column uses otherwise.
			if (checkLevel(LEVEL_CREATION_TIME, levelFlag))
			{
				cell.getContent().append(getDescriptor(3778));
			} else
			{
				cell.getContent().append(getDescriptor(2546));
			}

			if (checkLevel(LEVEL_SORT_ICONS, levelFlag))
			{
				renderSort(cell.getContent(), 7);
			}
		}
		if (checkLevel(LEVEL_CREATION_TIME, levelFlag) )
		{
			cell = row.addCell();
			cell.setAttribute("scope", "col");
			cell.getContent().append(getDescriptor(2546));
			if (checkLevel(LEVEL_SORT_ICONS, levelFlag))
			{
				renderSort(cell.getContent(), 1);
			}
		}

		if (checkLevel(LEVEL_MODIFICATION_TIME, levelFlag))
		{
			cell = row.addCell();
			cell.setAttribute("scope", "col");
			cell.addTextChild(getDescriptor(3281));
			if (checkLevel(LEVEL_SORT_ICONS, levelFlag))
			{
				renderSort(cell.getContent(), 3);
			}
		}

		// the export, PDF and details columns share one spanning header
		int spanCount = 0;

		// Export, PDF and details share one header cell whose span counts the visible ones. For
		// example, with "export" and "pdf" available but "report-details" missing, spanCount is 2
		// and a single cell gets colspan "2"; no cell is added when the count is 0.
		if (checkLevel(LEVEL_EXPORT_EXCEL, levelFlag) && _inboxBean.isFeatureAvailable("export"))
		{
			spanCount++;
		}
		if (checkLevel(LEVEL_EXPORT_PDF, levelFlag) && _inboxBean.isFeatureAvailable("pdf"))
		{
			spanCount++;
		}
		if (checkLevel(LEVEL_DETAILS, levelFlag) && _inboxBean.isFeatureAvailable("report-details"))
		{
			spanCount++;
		}

		if ( spanCount > 0)
		{
			cell = row.addCell();
			cell.setAttribute("scope", "col");
			cell.setColSpan(String.valueOf(spanCount));
			cell.addTextChild("&nbsp;");
		}

		if (checkLevel(LEVEL_REMOVE, levelFlag))
		{
			cell = row.addCell();

			cell.setAttribute("scope", "col");

			// The header of the remove column holds the submit button for the remove event.
			renderRemoveButton(cell.getContent());
		}


		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "generateHeadersRow", row);
		}
		return row;
	}

	/**
	 * Get the sort event
	 */
	protected WebEvent getSortEvent()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getSortEvent");
		}
		// Returns null when the bean has no such event, in which case renderSort and
		// renderSortingTitle output nothing.
		WebEvent webEvent = _inboxBean.getWebEvent(16008);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getSortEvent", webEvent);
		}
		return webEvent;
	}

	/**
	 * Return the remove event.
	 */
	protected WebEvent getRemoveEvent( )
	{
		// Bare remove event; the overload that takes a message also sets the message id argument.
		return _inboxBean.getWebEvent(16002);
	}

	/**
	 * Generate all of the messages rows
	 */
	protected RowTag[] generateItems()
	{
		// An empty list yields a single row that spans getFieldCount() columns and holds the
		// empty-list text; otherwise each message row is followed at once by its child rows. Both
		// branches add at least one row, so the array below is always built.
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "generateItems");
		}
		RowTag[] rows = null;

		ArrayList rowObjs = new ArrayList();
		RowTag row = null;
		CellTag cell = null;
		if (_messages.size() == 0) {
			row = getTagsFactory().newRowTag();
			cell = row.addCell();
			cell.setColSpan(String.valueOf(getFieldCount()));
			renderEmptyList(cell.getContent());
			rowObjs.add(row);
		}
		else {
			WebMessage message;
			for (int index = 0; index < _messages.size(); index++) {
				message = _messages.get(index);
				// Top-level rows are generated with parent set to true so that only they can get
				// the mark-unread link; child rows pass false.
				row = generateItem(message, true);
				rowObjs.add(row);

				// generate children
				ArrayList children = getChildMessages(message);
				// Children come back only for a document message that the request selects, or when
				// "all" is selected, and their count is bounded by maxItemCount.
				for ( int childNdx = 0; childNdx < children.size(); childNdx++) {
					message = (WebMessage)children.get(childNdx);
					row = generateItem(message, false);
					rowObjs.add(row);
				}

			}
		}
		if (rowObjs.size() > 0) {
			rows = (RowTag[]) rowObjs.toArray(new RowTag[rowObjs.size()]);
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "generateItems", rows);
		}
		return rows;
	}


	/**
	 * render the empty list
	 */
	public void renderEmptyList(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering( CLASS_NAME, "renderEmptyList", new Object[]{output});
		}
		Tag div = getTagsFactory().newDivTag();
		div.setCssClass(_cssPrefix + "emptyList");
		div.addTextChild(getDescriptor(412));
		div.render(output);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderEmptyList");
		}
	}

	/**
	 * Generate one row for the message
	 */
	protected RowTag generateItem(WebMessage message, boolean parent)
	{
		// Each visible column gets a cell in fixed order. The name cell sets its context menu
		// attributes before rendering the name, so _msgIndex already refers to this message when
		// renderNameInfo uses it. The export, PDF and details cells are added on the level bit
		// alone, and their render methods leave the cell empty when the bean feature is off.
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "generateItem", message);
		}
		RowTag row = getTagsFactory().newRowTag();
		// getMessageRowCssName also advances the shading counter, so calling it twice for one row
		// would shift the banding of every later row.
		row.setCssClass(_cssPrefix + getMessageRowCssName(message));
		CellTag cell;

		if ( checkLevel(LEVEL_ICON, levelFlag))
		{
			cell = row.addCell();
			cell.setAttributes(getContextMenuAttributes(message));
			renderIconInfo(cell.getContent(), message);
		}

		if (checkLevel(LEVEL_NAME, levelFlag))
		{
			cell = row.addCell();
			cell.setAttributes(getContextMenuAttributes(message));
			renderNameInfo(cell.getContent(), message);
		}

		if (checkLevel(LEVEL_STATUS, levelFlag))
		{
			cell = row.addCell();
			renderStatusInfo(cell.getContent(), message);
			// Only top-level rows get the mark-unread link, appended after the status text in the
			// same cell.
			if (checkLevel(LEVEL_UNREAD_LINK, levelFlag) && parent)
			{
				renderMarkUnread(cell.getContent(), message);
			}
		}

		if (checkLevel(LEVEL_START_TIME, levelFlag) )
		{
			cell = row.addCell();
			renderStartTimeInfo(cell.getContent(), message);
		}
		if (checkLevel(LEVEL_CREATION_TIME, levelFlag))
		{
			cell = row.addCell();
			renderCreateTimeInfo(cell.getContent(), message);
		}
		if (checkLevel(LEVEL_MODIFICATION_TIME, levelFlag) )
		{
			cell = row.addCell();
			renderModificationTimeInfo(cell.getContent(), message);
		}
		if (checkLevel(LEVEL_EXPORT_EXCEL, levelFlag))
		{
			cell = row.addCell();
			renderExportInfo(cell.getContent(), message);
		}
		if (checkLevel(LEVEL_EXPORT_PDF, levelFlag))
		{
			cell =  row.addCell();
			renderPDFExportInfo(cell.getContent(), message);
		}
		if (checkLevel(LEVEL_DETAILS, levelFlag))
		{
			cell = row.addCell();
			renderDetailsInfo(cell.getContent(), message);
		}
		if (checkLevel(LEVEL_REMOVE, levelFlag) )
		{
			cell = row.addCell();
			renderRemoveInfo(cell.getContent(), message);
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "generateItem", row);
		}
		return row;
	}


	/**
	 * Render the start of the form
	 */
	public void renderFormStart(MarkupOutput output)
	{
		// Opens a form for the remove event, so the checkboxes from renderRemoveInfo and the
		// remove button post to it. In DHTML mode it also writes two empty hidden inputs named
		// after rename event arguments 16226 and 16227; the client-side submitRename call built in
		// renderRenameWidgets passes those same names along with the message id and index.
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderFormStart", output);
		}
		getEventManager().generateOpenFormForEvent(output,
				0,
				getRemoveEvent());
		output.append("\n");

		if (isDhtml()) {

			NamespaceEncoder nsEncoder = newNamespaceEncoder();

			// hidden inputs for the message id and the new name
			InputTag scriptHiddenInput = HTMLHelper.newInputHidden(getRenameEvent().
					getArgumentName(16226), null, nsEncoder);

			InputTag nameHiddenInput = HTMLHelper.newInputHidden(getRenameEvent()
					.getArgumentName(16227), null, nsEncoder);
			scriptHiddenInput.render(output);
			nameHiddenInput.render(output);
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderFormStart");
		}
	}

	/**
	 * Render the end of the form
	 */
	public void renderFormEnd(MarkupOutput output)
	{
		// Gathers whichever of the remove, edit rename, rename and cancel rename events exist.
		// Only if at least one does, it writes their hidden inputs plus the selected message id,
		// so an expanded document stays expanded after the form posts. The closing form tag is
		// written in either case, to match renderFormStart.
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderFormEnd", output);
		}
		ArrayList events = new ArrayList();
		if (getRemoveEvent() != null)
		{
			events.add(getRemoveEvent());
		}
		if (getEditRenameEvent() != null)
		{
			events.add(getEditRenameEvent());
		}
		if (getRenameEvent() != null)
		{
			events.add(getRenameEvent());
		}
		if (getCancelRenameEvent() != null )
		{
			events.add(getCancelRenameEvent());
		}
		// only when there are events
		if(!events.isEmpty()){
			HTMLHelper.generateHiddenInputsForEventList(output,
					getContainerServices(),
					0,
					events,
					false,
					1,
					newNamespaceEncoder()
					);

			String msgId = getSelectedMessageIDFromRequest();
			// selectedMsg is written only when the request carried one;
			// getSelectedMessageIDFromRequest returns "" otherwise.
			if (msgId.length() > 0)
			{
				HTMLHelper.newInputHidden("selectedMsg",
						msgId,
						newNamespaceEncoder()).render(output);
			}
			// reset the default state level of the remove event's source
			if (getRemoveEvent() != null) {
				getRemoveEvent().getSource().setDefaultStateLevel(1);
			}
		}
		output.append("</form>\n");
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderFormEnd");
		}
	}

	// render a blank to take up a cell area
	public void renderEmptySpaceIcon(MarkupOutput output) {
		// A blank image with the "default" class fills an icon slot where no icon applies, so the
		// cell is not left empty.
		ImageTag image = getTagsFactory().newImageTag();
		image.setCssClass("default");
		image.setSrc(_imgBlank);
		image.render(output);

	}


	/**
	 * Render the expand/contract image for a document message.
	 *
	 * A message that is not the selected one gets a link carrying its
	 * message id so it can be expanded; the selected message gets the
	 * contract icon.
	 */
	public void renderExpandMessageIcon(MarkupOutput output, WebMessage message)
	{
		// Uses event 5005 and getDerivedCssName; when either is missing, or the message has no
		// children so the class is empty, a blank spacer is drawn instead. For a message other
		// than the selected one, and when "all" is not selected, the link carries selectedMsg set
		// to this message's id. For example, request selectedMsg "A" and message "B" with children
		// give class "expand" and a link with selectedMsg=B.
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderExpandMessageIcon", new Object[] {output, message});
		}
		WebEvent e = _inboxBean.getWebEvent(5005);
		String cssName = getDerivedCssName(message);
		if (e != null && cssName != null && cssName.length() > 0) {
			cssName = _cssPrefix + cssName;

			String selectedMsgId = getSelectedMessageIDFromRequest();

			ImageTag img = getTagsFactory().newImageTag();
			img.setSrc(_imgBlank); // starts as dummy
			img.setCssClass(cssName);

			if (!selectedMsgId.equals(message.getID()) && !selectedMsgId.equals("all") )
		    {
		    	// _anchorLinkInformation is set just before generateAnchor reads it and cleared
		    	// right after, so the parameter reaches only this anchor.
		    	_anchorLinkInformation = new HashList();
		    	_anchorLinkInformation.add("selectedMsg", message.getID());
		    	img.setAttribute("alt", getDescriptor(827));
		    } else
		    {
		    	img.setAttribute("alt", getDescriptor(828));
		    }
		    AnchorTag anchor = generateAnchor(e);
		    _anchorLinkInformation = null;
		    anchor.addChild(img);
		    anchor.render(output);
		} else  {
		    renderEmptySpaceIcon(output);
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderExpandMessageIcon");
		}
	}

	/**
	 * Get the total number of fields to be included in the inbox.
	 */
	protected int getFieldCount()
	{
		// Counts the columns that the level bits turn on, for use as the colspan of the empty-list
		// row; bean features are not consulted. For example, the default mask 4095 turns on icon,
		// name, status, start time, export, PDF, details and remove, giving 8.
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getFieldCount");
		}
		int fieldCount = 0;
		if (checkLevel(LEVEL_ICON, levelFlag))
		{
			fieldCount++;
		}
		if (checkLevel(LEVEL_NAME, levelFlag))
		{
			fieldCount++;
		}
		if (checkLevel(LEVEL_START_TIME, levelFlag))
		{
			fieldCount++;
		}

        if (checkLevel(LEVEL_CREATION_TIME, levelFlag))
		{
			fieldCount++;
		}
        if (checkLevel(LEVEL_MODIFICATION_TIME, levelFlag))
		{
			fieldCount++;
		}
		if (checkLevel(LEVEL_DETAILS, levelFlag))
		{
			fieldCount++;
		}
        if (checkLevel(LEVEL_EXPORT_EXCEL, levelFlag))
        {
            fieldCount++;
        }
        if (checkLevel(LEVEL_EXPORT_PDF, levelFlag))
        {
            fieldCount++;
        }
		if (checkLevel(LEVEL_REMOVE, levelFlag))
		{
			fieldCount++;
		}
		if (checkLevel(LEVEL_STATUS, levelFlag))
		{
			fieldCount++;
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getFieldCount", String.valueOf(fieldCount));
		}
		return fieldCount;
	}

	/**
	 * The request was successful, so render the inbox table
	 */
	public void transformForRequestSuccessful(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", output);
		}
		// The form wraps both a custom layout and the default table, so renderFormEnd is reached
		// on both paths.
		renderFormStart(output); // render the form start tag
		// A true result from renderLayout means a layout has already rendered the content, and the
		// default table is skipped. Otherwise the column group is added only when there are
		// messages, the header row is built before the body rows, and the rows go straight under
		// the table element.
		if (!renderLayout(output)) {
			TableTag table = generateTable();
			table.setAttributes(getMainTableAttributes());

			if(_messages.size() != 0) table.addChild(generateColumnGroup());

			if ( checkLevel(LEVEL_HEADER, levelFlag ))
			{
				Tag thead = table.addChild("thead");
				thead.addChild(generateHeadersRow());
			}

			// the message rows
			RowTag[] rows = generateItems();
			if ( rows != null) {
				for (int i = 0; i < rows.length; i++)
				{
					table.addChild(rows[i]);
				}
			}
			table.render(output);

			if ( checkLevel(LEVEL_FOOTER, levelFlag ))
			{
				renderFooter(output);
			}
		}
		renderFormEnd(output);


		// for dhtml processing
		if (isDhtml()) {
		// Only DHTML output registers the client-side script object, and it does so after the form
		// is closed.
		renderRegisterBone(output);
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
		}
	}

	/**
	 * Render the layered icon for the specified message
	 */
	public void renderLayeredIconInfo(MarkupOutput output, WebMessage message)
	{
		// generateIconInformation first renders the leading icon (spacer, expand control or child
		// marker) and also returns the description used as the layered icon's title.
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderLayeredIconInfo", new Object[]{output, message});
		}

		String desc = generateIconInformation(output, message);

		WebEvent e = getEventForMessage(message);
		Tag layeredIconTag = generateLayeredIconTag(e, desc, message);

		layeredIconTag.render(output);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderLayeredIconInfo");
		}
	}

	// Builds a span whose class is "mstrIcon-lv mstrIcon-lv-" plus the object type class. It gets
	// at most one overlay span, where a visualization name wins over the run-mode class, and a
	// status span marked " secondTopIcon" when an overlay exists. For example, a type 1 message
	// without result flag 0x400, default mode 64, status 3 and no visualization gives "mstrIcon-lv
	// mstrIcon-lv-g" with children "xhtml" and "Err secondTopIcon"; when there is an event, the
	// span is wrapped in its anchor.
	private Tag generateLayeredIconTag(WebEvent e, String desc, WebMessage message){

		Tag layeredIconAnnotation = null;
		Tag iconTag = null;

		if(e!=null){
			iconTag=generateAnchor(e);
			// The anchor's title is set only for output format 4, whereas the span carries the
			// title in every format.
			if (getAppContext().getCurrentPage().getOutputFormat() == 4) {
				iconTag.setAttribute("title", desc);
			}
			addCurrentViewMediaParameter((AnchorTag) iconTag, message);
		}

		String reportCss	 = resolveCSSByObjectType(message);
		String viewMediaCss  = resolveCSSByRunMode(message);
		String visualizationsCss = resolveCSSByVisualization(message);
		String statusCss     = resolveCSSByStatus(message);

		int cnt=0; // this is used to determine whether second icon has already been show and re-ajust the icon to look fine
		layeredIconAnnotation = getTagsFactory().newSpanTag();
		layeredIconAnnotation.setAttribute("title", desc);
		layeredIconAnnotation.setCssClass("mstrIcon-lv mstrIcon-lv-"+reportCss);
		// if visualization top icon is present ignore runAsMode icon
		if (!StringUtils.isEmpty(visualizationsCss)){
			layeredIconAnnotation.addChild("span").setCssClass(visualizationsCss);
			cnt=1;
		}else if (!StringUtils.isEmpty(viewMediaCss)) {
			layeredIconAnnotation.addChild("span").setCssClass(viewMediaCss);
			cnt=1;
		}

		if(!StringUtils.isEmpty(statusCss)) layeredIconAnnotation.addChild("span").setCssClass(statusCss+(cnt!=0?" secondTopIcon":""));

		if(iconTag!=null){
			((AnchorTag)iconTag).addChild(layeredIconAnnotation);
			return iconTag;
		}

		return layeredIconAnnotation;
	}

	// Uses the same wrapping as the layered icon, but the icon is a single blank image whose class
	// carries the whole css name and whose title is the description.
	private Tag generateIconTag(WebEvent e, String cssName, String desc, WebMessage message){

		Tag iconTag = null;

		if(e!=null){
			iconTag=generateAnchor(e);
			addCurrentViewMediaParameter((AnchorTag) iconTag, message);
		}

		Tag imageTag = getTagsFactory().newImageTag();
		imageTag.setCssClass(_cssPrefix+cssName);
		((ImageTag)imageTag).setSrc(_imgBlank);
		imageTag.setAttribute("title", desc);

		if(iconTag!=null){
			iconTag.addChild(imageTag);
			return iconTag;
		}

		return imageTag;
	}

    // Only request type 8 messages get the parameter, and only when the default view mode is 1, 2,
    // 4 or 8; any other mode leaves the link unchanged.
    private void addCurrentViewMediaParameter(AnchorTag iconTag, WebMessage message) {
        if (message.getRequestType() != 8)  return;

        int currentViewMedia = message.getViewMediaSettings().getDefaultMode();

        switch (currentViewMedia){
            case 1 :
			case 2 :
			case 4 :
			case 8 :
                iconTag.getParameterBuilder().addParameter("currentViewMedia", String.valueOf(currentViewMedia));
                break;
        }
    }
    /**
	 * Render the leading icon for the specified message and return its description
	 */
	private String generateIconInformation(MarkupOutput output, WebMessage message)
	{
		// Renders the leading icon into output as a side effect and returns the description for
		// the main icon. Types 1, 2, 7 and 11 get a spacer and descriptor 2560. Types 3 and 8 get
		// the expand control and 2562, or 15451 when the default mode is 2048 or 8192. Type 5 gets
		// the child icon and an empty description, and any other type gets a spacer and an empty
		// description.
		String desc ="";
		switch (message.getRequestType())
		{
		case 1 :
		case 2 :
		case 7 :
		case 11 :
			desc = getDescriptor(2560);
			renderEmptySpaceIcon(output);
			break;
		case 3 :
		case 8 :{
			desc = getDescriptor(2562);
			if(message.getViewMediaSettings().getDefaultMode() == 2048 ||
			   message.getViewMediaSettings().getDefaultMode() == 8192 )  desc = getDescriptor(15451);

			renderExpandMessageIcon(output, message);
		}
		break;
		case 5:
				String cssName = getDerivedCssName(message);
				if (cssName != null && cssName.length() > 0) {
					ImageTag img = getTagsFactory().newImageTag();
					img.setSrc(_imgBlank); // starts as dummy
					img.setCssClass(_cssPrefix + cssName);
					img.render(output);
				}
				break;
		default:
			renderEmptySpaceIcon(output);
			break;

		}

		return desc;
	}

	/**
	 * Render the icon for the specified message
	 */
	public void renderIconInfo(MarkupOutput output, WebMessage message)
	{
		// The class comes from getCssName, cut by the regex to its leading run of lowercase
		// letters. "gpgsErr" becomes "gpgs" and "rw avmSch" becomes "rw", giving for example
		// "mstrIcon-ls mstrIcon-ls-gpgs". A name starting with an uppercase letter, such as "Wai"
		// for an unlisted request type, leaves an empty suffix.
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderIconInfo", new Object[]{output, message});
		}
		String desc ="";

		String tbImageMarker = "mstrIcon-ls ";
		String cssName="";
		cssName=getCssName(message);
		Tag iconTag = null;

		cssName=tbImageMarker+"mstrIcon-ls-"+cssName.replaceFirst("([a-z]*).*", "$1");

		// The leading icon is written before the main icon tag is rendered, so the spacer or
		// expand control sits in front of it in the cell.
		desc = generateIconInformation(output, message);

		WebEvent e = getEventForMessage(message);
		iconTag = generateIconTag(e, cssName, desc, message);

		iconTag.render(output);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderIconInfo");
		}
	}


	/**
	 * Render the name information for the specified message
	 */
	public void renderNameInfo(MarkupOutput output, WebMessage message)
	{
		// The name goes inside the link content when getEventForMessage returns an event, and
		// straight into the output otherwise. A watched indicator is prefixed for archived
		// messages of any type but 3, and a failure while reading that state only logs a warning,
		// so the name is still shown.
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderNameInfo", new Object[]{output, message});
		}
		try{
			WebEvent e = getEventForMessage(message);
			AnchorTag link = null;
			MarkupOutput eventOutput = output;
			if ( e != null) {
				link = generateAnchor(e);
				addCurrentViewMediaParameter((AnchorTag) link, message);
				eventOutput = link.getContent();
			}

			try {
				if(message.isArchivedMessage())
					if(message.getRequestType() != 3) {
						eventOutput.append(getDescriptor(2657)); // add the watched indicator
						eventOutput.append(" "); // a blank for spacing
				}
			} catch (IllegalStateException ise) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderNameInfo",
						"Could not obtain archived message information ("+ise+"): "+ise.getMessage());
			} catch (IllegalArgumentException iae) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderNameInfo",
						"Could not obtain archived message information ("+iae+"): "+iae.getMessage());
			} catch (WebObjectsException woe) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderNameInfo",
						"Could not obtain archived message information ("+woe+"): "+woe.getMessage());
			}
			// In DHTML mode, both the visible name div and a hidden div with the rename widgets
			// are written, with ids suffixed by _msgIndex, so client script can switch between
			// them. Without DHTML, the rename widgets replace the name only for the message whose
			// id equals the bean's rename-editable id.
			if (isDhtml()) {
				output.append("<div id='msgName"+_msgIndex+"'>");
				// we generate name even in non editable state...
				eventOutput.appendHtml(message.getDisplayName());
				if(link!=null) {
					link.setAttribute("title", message.getDisplayName());
					// The longDesc attribute carries the message title only when the
					// "accessibility" feature is on.
					if(isFeatureAvailable("accessibility")) link.setAttribute("longDesc", message.getTitle());
					link.render(output); // only if link present.
				}
				output.append("</div>");

				// hidden container with the rename widgets
				output.append("<div id='msgEditName"+_msgIndex+"' style='display:none'>");

				renderRenameWidgets(output,message);

				output.append("</div>");

			} else {
				// rendering do inline ...
				if(StringUtils.isEqual(message.getID(), _inboxBean.getRenameEditable())){
					renderRenameWidgets(output,message);
				}else{
					// render name only and link if there is an event present...
					eventOutput.appendHtml(message.getDisplayName());
					if(link!=null) {
						link.setAttribute("title", message.getDisplayName());
						if(isFeatureAvailable("accessibility")) link.setAttribute("longDesc", message.getTitle());
						link.render(output);
					}
				}

			}

		} finally{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.exiting(CLASS_NAME, "renderNameInfo");
			}
		}
	}


	// Writes a text box, an apply button and a cancel control. In DHTML mode the box has an id
	// suffixed with _msgIndex, starts empty and disabled, and passes key presses to
	// checkForFormSubmit with the rename event id; the apply and cancel controls call client
	// functions with the index, the argument names and the message id. Otherwise the box is filled
	// with the encoded display name, and cancel is an image input for the cancel rename event. The
	// box size is computed from the name and 64, and input is capped at 255 characters.
	public void renderRenameWidgets(MarkupOutput output, WebMessage message) {
		NamespaceEncoder nsEncoder = newNamespaceEncoder();

		String eventName = getRenameEvent().getArgumentName(16227);
		InputTag nameText;
		Tag nameButton = HTMLHelper.newInputImage(String.valueOf(getRenameEvent().getID()),
				_imgBlank,
				"",
				"",
				getDescriptor(2164),
				newNamespaceEncoder());
		nameButton.setCssClass("mstrIcon-ls mstrIconApply");
		Tag cancelButton;
		if ( isDhtml() ) {
			nameText = HTMLHelper.newInputText(eventName+_msgIndex,
					"",
					HTMLHelper.computeTextboxSize(message.getDisplayName(), 64),
					"255",
					nsEncoder);

			nameText.setAttribute("onkeydown", "return checkForFormSubmit(this,'"+getRenameEvent().getID()+"');");
			nameText.setAttribute("disabled", "true");

			nameButton.setAttribute("onclick", "ralrerix.bone('"+getBoneId()+"').submitRename('"+_msgIndex+"','"+getRenameEvent().getArgumentName(16226)+"','"+message.getID()+"','"+getRenameEvent().getArgumentName(16227)+"')");

			cancelButton = getTagsFactory().newImageTag();
			cancelButton.setAttribute("src", _imgBlank);
			cancelButton.setAttribute("alt", getDescriptor(221));
			cancelButton.setCssClass("mstrIcon-ls mstrIconCancel");
			cancelButton.setAttribute("onclick", "ralrerix.bone('"+getBoneId()+"').makeNonEditable('"+_msgIndex+"','"+getRenameEvent().getArgumentName(16227)+"')");
		}else{
			nameText = HTMLHelper.newInputText(eventName,
					HTMLHelper.encode(message.getDisplayName()),
					HTMLHelper.computeTextboxSize(message.getDisplayName(), 64),
					"255",
					nsEncoder);
			cancelButton = HTMLHelper.newInputImage(String.valueOf(getCancelRenameEvent().getID()),
					_imgBlank,
					"",
					"",
					getDescriptor(221),
					newNamespaceEncoder());
			cancelButton.setCssClass("mstrIcon-ls mstrIconCancel");
		}
		nameText.setAttribute("autocomplete", "off");
		nameText.setCssClass("mstrInputTextRename");
		nameText.render(output);
		nameButton.render(output);
		cancelButton.render(output);

		if ( isDhtml() ) {
			renderJavascriptSelect(output, eventName);
		}

	}
	/**
	 * Select the contents of the textbox so the user would not have to type.
	 * 
	 * Invokes a function that takes an id of a textbox and selects text.
	 */
	private void renderJavascriptSelect(MarkupOutput output, String eventName)
	{
		// Writes an inline script that defines selectContents and calls it with the given id; when
		// no element has that id, the script does nothing.
		StringBuilder strBuff = new StringBuilder();
		strBuff.append("function selectContents(targetObject) {");

		strBuff.append("var obj = document.getElementById(targetObject);");
		strBuff.append("if (obj) {");
		strBuff.append("obj.select();");
		strBuff.append("}");
		strBuff.append("}");
		strBuff.append("selectContents('"+eventName+"');");

		ClientSideHelper.addInlineScript(output, getAppContext(), strBuff);
	}


	// A static PDF or Excel message links to its export only when the matching bean feature is on,
	// and gets null otherwise. Any other message, including a static one with neither flag, links
	// to its execute event.
	protected WebEvent getEventForMessage(WebMessage message){
		WebEvent e = null;
		if(isStaticPDFMessage(message)) {
			if(canPDF(message))
				e = getPDFExportEvent(message);
		} else if(isStaticExcelMessage(message)) {
			if(canExport(message))
				e = getExportEvent(message);
		} else {
			e = getExecuteEvent(message);
		}
		return e;
	}


	// A static message is a request type 8 message from client type 7 whose execution flags have
	// bit 0x800 set; bit 0x10000000 then marks PDF and bit 0x20000000 marks Excel. For example,
	// flags 0x10000800 on such a message make isStaticPDFMessage true and isStaticExcelMessage
	// false.
	private static boolean isStaticPDFMessage(WebMessage message) {
		return isStaticMessage(message) && (message.getExecutionFlags() & 0x10000000) != 0;
	}

	private static boolean isStaticExcelMessage(WebMessage message) {
		return isStaticMessage(message) && (message.getExecutionFlags() & 0x20000000) != 0;
	}

	private static boolean isStaticMessage(WebMessage message) {
		return message.getRequestType() == 8 &&
		isScheduledMessage(message) && isBinaryExportMessage(message);
	}

	private static boolean isScheduledMessage(WebMessage message) {
		return message.getClientType() == 7;
	}

	private static boolean isBinaryExportMessage(WebMessage message) {
		return (message.getExecutionFlags() & 0x800) != 0;
	}

	/**
	 * Render the status information for The specified message
	 */
	public void renderStatusInfo(MarkupOutput output, WebMessage message)
	{
		// Each listed request status maps to one descriptor text inside a span. Status 3 is also
		// colored red, 19 and 21 share a text, and 16 picks its text by whether the request type
		// is 8. Any other status, such as 11, 12 or 18, gets emptyCell().
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderStatusInfo", new Object[]{output, message});
		}
		boolean isRwRequest = (message.getRequestType() == 8);
		// default string to black text
		Tag text = getTagsFactory().newSpanTag();
		switch (message.getRequestStatus())
		{
		case 0 :
			text.addTextChild(getDescriptor(989));
			break;
		case 1:
			text.addTextChild(getDescriptor(196));
			break;
		case 2:
			text.addTextChild(getDescriptor(197));
			break;
		case 3:
			text.addTextChild(getDescriptor(96));
			text.setAttribute("style", "color:red");
			break;
		case 4:
			text.addTextChild(getDescriptor(95));
			break;
		case 5:
			text.addTextChild(getDescriptor(3681));
			break;
		case 6:
			text.addTextChild(getDescriptor(3682));
			break;
		case 7:
			text.addTextChild(getDescriptor(201));
			break;
		case 8:
			text.addTextChild(getDescriptor(93));
			break;
		case 9:
			text.addTextChild(getDescriptor(202));
			break;
		case 10:
			text.addTextChild(getDescriptor(203));
			break;
		case 13:
			text.addTextChild(getDescriptor(204));
			break;
		case 14:
			text.addTextChild(getDescriptor(205));
			break;
		case 15:
			text.addTextChild(getDescriptor(206));
			break;
		case 16:
			if (isRwRequest)
			{
				text.addTextChild(getDescriptor(2904));
	    	}
	    	else
	    	{
				text.addTextChild(getDescriptor(3754));
	    	}
			break;
		case 17:
			text.addTextChild(getDescriptor(208));
			break;
		case 19:
		case 21:
			text.addTextChild(getDescriptor(2372));
			break;
		case 20:
			text.addTextChild(getDescriptor(2373));
			break;
		case 22:
			text.addTextChild(getDescriptor(2374));
			break;
		case 24:
			text.addTextChild(getDescriptor(8318));
			break;
		case 28:
			text.addTextChild(getDescriptor(1427));
			break;
		default:
			text.addTextChild(emptyCell());
			break;
		}
		text.render(output);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderStatusInfo");
		}
	}

	/**
	 * Check whether the message can be marked as unread.
	 * @param message the message
	 * @return true if the message is read and not a child report message, false otherwise.
     */
	public boolean canMarkUnread(WebMessage message)
	{
		// Status 2 is the same status for which getMessageRowCssName picks a read class; child
		// messages of request type 5 are excluded, and null gives false.
		if (message == null)
		{
			return false;
		} else
		{
			return ( (message.getRequestType() != 5) &&
			(message.getStatus() == 2) );
		}
	}

	/**
	 * Render the mark unread information for the specified message
	 */
	public void renderMarkUnread(MarkupOutput output, WebMessage message)
	{
		// The link reuses the current selectedMsg value so an expanded document stays expanded
		// after the request; _anchorLinkInformation is filled only when that value exists and is
		// cleared once the anchor is built. Nothing is rendered when the message cannot be marked
		// or the bean lacks the event.
		if (canMarkUnread(message))
		{

			WebEvent event = getMarkUnreadEvent(message);
			if (event != null)
			{
				Tag ref = getTagsFactory().newSpanTag();
				String msgId = getSelectedMessageIDFromRequest();
				if (msgId.length() > 0)
				{
					_anchorLinkInformation = new HashList();
					_anchorLinkInformation.add("selectedMsg", msgId);
				}
				AnchorTag anchor = generateAnchor(event);
				anchor.addTextChild(" [");
				anchor.addTextChild(getDescriptor(194));
				anchor.addTextChild("]");
				ref.addChild(anchor);
				_anchorLinkInformation = null;
				ref.render(output);
			}
		}
	}

	/**
	 * Get the mark unread event for the specified message.
	 */
	public WebEvent getMarkUnreadEvent(WebMessage message)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getMarkUnreadEvent", new Object[]{message});
		}
		// Argument 16205 receives the message id and 16208 receives "1"; when the event is
		// missing, null is returned with nothing set.
		WebEvent event = _inboxBean.getWebEvent(16004);
	    if (event != null)
	    {
	    	event.setArgumentValue(16205, message.getID());
	    	event.setArgumentValue(16208, String.valueOf(1));
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getMarkUnreadEvent", event);
		}
	    return event;
	}

	/**
	 * Render the start time for the specified message
	 */
	public void renderStartTimeInfo(MarkupOutput output, WebMessage message)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderStartTimeInfo", new Object[]{output, message});
		}
		// The time string comes from the message as already formatted text and is written with
		// appendHtml; the two methods below do the same for creation and modification time.
		output.appendHtml(message.getRequestStartTime());
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderStartTimeInfo");
		}
	}


	/**
	 * Render the creation time for the specified message
	 */
	public void renderCreateTimeInfo(MarkupOutput output, WebMessage message)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderCreateTimeInfo", new Object[]{output, message});
		}
		output.appendHtml(message.getCreationTime());
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderCreateTimeInfo");
		}
	}

	/**
	 * Render the modification time for the specified message
	 */
	public void renderModificationTimeInfo(MarkupOutput output, WebMessage message)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderModificationTimeInfo", new Object[]{output, message});
		}
		output.appendHtml(message.getModificationTime());
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderModificationTimeInfo");
		}
	}

	/**
	 * Render the export icon for the specified message
	 */
	public void renderExportInfo(MarkupOutput output, WebMessage message)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderExportInfo", new Object[]{output, message});
		}
		// When the bean's "export" feature is off, nothing is written and the cell stays empty.
		// When it is on but getExportEvent gives null, a blank span fills the slot. The link title
		// is added only for output format 4, where createImage also returns an image instead of a
		// span.
		if (_inboxBean.isFeatureAvailable("export"))
		{
			WebEvent event = getExportEvent(message);
			if (event != null)
			{
				Tag anchor = generateAnchor(event);
				anchor.addChild(createImage("tbExport", getDescriptor(246)));
				if (getAppContext().getCurrentPage().getOutputFormat() == 4) {
					anchor.setAttribute("title", getDescriptor(246));
				}
				anchor.render(output);
			} else {
				renderEmptyIcon(output);
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderExportInfo");
		}
	}

	/**
	 * Render the PDF export icon for the specified message
	 */
	public void renderPDFExportInfo(MarkupOutput output, WebMessage message)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderPDFExportInfo", new Object[]{output, message});
		}
		// Same layout as the export cell, using the "pdf" feature, getPDFExportEvent and the
		// "tbPdf" icon.
		if (_inboxBean.isFeatureAvailable("pdf"))
		{
			WebEvent event = getPDFExportEvent(message);
			if (event != null)
			{
				Tag anchor = generateAnchor(event);
				anchor.addChild(createImage("tbPdf", getDescriptor(1877)));
				if (getAppContext().getCurrentPage().getOutputFormat() == 4) {
					anchor.setAttribute("title", getDescriptor(1877));
				}
				anchor.render(output);
			} else {
				renderEmptyIcon(output);
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderPDFExportInfo");
		}
	}

	/**
	 * Render the details icon for the specified message
	 */
	public void renderDetailsInfo(MarkupOutput output, WebMessage message)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderDetailsInfo", new Object[]{output, message});
		}
		// Same layout again, using the "report-details" feature and getDetailsEvent; static
		// messages have no details event and get the blank span.
		if (_inboxBean.isFeatureAvailable("report-details") && _inboxBean.isFeatureAvailable("report-details") ) {
			WebEvent event = getDetailsEvent(message);
				if (event != null){
					Tag anchor = generateAnchor(event);
					anchor.addChild(createImage("tbDetails", getDescriptor(189)));
					if (getAppContext().getCurrentPage().getOutputFormat() == 4) {
						anchor.setAttribute("title", getDescriptor(189));
					}
					anchor.render(output);
				} else {
					renderEmptyIcon(output);
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderDetailsInfo");
		}
	}

	// A client-side event becomes a link with href "#" and its script as onclick; any other event
	// goes through the base class. Every key and value pair in _anchorLinkInformation is then
	// added as a link parameter in list order, which is why callers set that field just before the
	// call and clear it just after.
	protected  AnchorTag generateAnchor(WebEvent event) {
		AnchorTag tag = null;
		if ((event instanceof FolderViewTransform.ClientEvent)){
			AnchorTag anc = TagsFactory.getInstance().newAnchorTag();
			anc.setAttribute("href", "#");
			anc.setAttribute("onclick", ((FolderViewTransform.ClientEvent)event).getUrl());
			anc.setCssClass("mstrLink");
			tag = anc;
		}else tag = super.generateAnchor(event);

		if (_anchorLinkInformation != null)
		{
			int nbKeysPairs = _anchorLinkInformation.size();
		    for (int index = 0; index < nbKeysPairs; index++)
		    {
		    	String key = (String)_anchorLinkInformation.getKey(index);
		        String value = (String)_anchorLinkInformation.get(index);
		        tag.getParameterBuilder().addParameter(key, value);
	    	}
		}
		return tag;
	}

	/**
	 * Get the details event for the specified message
	 */
	public WebEvent getDetailsEvent(WebMessage message)
	{
		// Static messages get null. Type 3 uses event 3020 and type 8 uses 3105 (with 3115 set to
		// "5"), both with the document flag. Types 1, 2, 5, 7, 11 and 12 use 3021 with the state
		// id, the folder id and the report flag, and any other type gets null. For example, with
		// allowReportExecutionOnDetails false, a type 1 message gets 3016 set to "0".
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getDetailsEvent", new Object[]{message});
		}
		WebEvent event = null;

		if(isStaticMessage(message)) {
			return event;
		}

		String allowDocumentModeStr = "0";
		String allowReportModeStr = "0";
		if (isTrue(allowDocumentExecutionOnDetails))
		{
			allowDocumentModeStr = "1";
		}
		if (isTrue(allowReportExecutionOnDetails))
		{
			allowReportModeStr = "1";
		}

		if (message.getRequestType() == 3) {
			event = _inboxBean.getWebEvent(3020);
			if (event != null) {
				event.setArgumentValue(3001, message.getObjectID());
				event.setArgumentValue(3010, message.getID());
				event.setArgumentValue(3016, allowDocumentModeStr);
			}
		}
        else if (message.getRequestType() == 8)
		{
			event = _inboxBean.getWebEvent(3105);
			if (event != null)
			{
				event.setArgumentValue(3001, message.getObjectID());
				event.setArgumentValue(3010, message.getID());
				event.setArgumentValue(3016, allowDocumentModeStr);
				event.setArgumentValue(3115, String.valueOf(5));
			}
		} else if (message.getRequestType() == 2 || message.getRequestType() == 1 ||
				message.getRequestType() == 5
				|| message.getRequestType() == 7 || message.getRequestType() == 11 || message.getRequestType() == 12 ) {
			event = _inboxBean.getWebEvent(3021);
			if (event != null)
			{
				event.setArgumentValue(3001, message.getObjectID());
				event.setArgumentValue(3010, message.getID());
				event.setArgumentValue(3015, String.valueOf(message.getStateID()));
				event.setArgumentValue(3014, String.valueOf(message.getFolderID()));
				event.setArgumentValue(3016, allowReportModeStr);
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getDetailsEvent", event);
		}
		return event;
	}


	/**
	 * Gets the event to edit the rename of the message
	 */
	public WebEvent getEditRenameEvent(WebMessage message)
	{
		// Sets argument 16226 to the message id on the bean's edit rename event; the overload
		// without arguments returns the same event without setting it.
		WebEvent event = _inboxBean.getWebEvent(16014);
 		event.setArgumentValue(16226, message.getID());
 		return event;
	}

	/**
	 * Gets the event to rename the message
	 */
	public WebEvent getRenameEvent()
	{
		// The rename event supplies argument names 16226 and 16227 for the hidden inputs and the
		// rename widgets.
		return _inboxBean.getWebEvent(16015);
	}

	/**
	 * Return the edit rename event.
	 */
	protected WebEvent getEditRenameEvent( )
	{
		return _inboxBean.getWebEvent(16014);
	}

	/**
	 * Return the cancel rename event.
	 */
	protected WebEvent getCancelRenameEvent( )
	{
		return _inboxBean.getWebEvent(16016);
	}

	/**
	* Can message be removed?  Messages of request types 5 and 9 will return false.
	* @param message the message
	* @return true if the message can be removed, false otherwise.
	*/
	public boolean canRemove(WebMessage message)
	{
		// Null gives false; child messages of type 5 and messages of type 9 get no checkbox.
		if(message == null) {
			return false;
		} else {
			return (  (message.getRequestType() != 5) &&
					(message.getRequestType() != 9) );

		}
	}

	/**
	* Render the remove information for The specified message
	*/
	public void renderRemoveInfo(MarkupOutput output, WebMessage message)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderRemoveInfo", new Object[]{output, message});
		}
		// The checkbox is named after remove event argument 16205, valued with the message id and
		// left unchecked, so submitting the form posts the ids of the checked rows. A message that
		// cannot be removed gets a blank span only when the browser type and version value equals
		// 368; otherwise its cell stays empty.
		if ( canRemove(message) ) {
			WebEvent event = _inboxBean.getWebEvent(16002);
			if (event != null) {
				InputTag input = HTMLHelper.newInputCheck(event.getArgumentName(16205),
														message.getID(),
														false,
														newNamespaceEncoder());
				input.render(output);
			}
		} else {
			// render an empty icon in the cell for browser type 368
			if (getAppContext().getBrowserSettings().getBrowserTypeAndVersion() == 368)
			{
				renderEmptyIcon(output);
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderRemoveInfo");
		}
	}

	/**
	 * Create the remove event for the specified message.
	 */
	public WebEvent getRemoveEvent(WebMessage message) {
		// Same event as the bare getter, with argument 16205 set to the message id, the argument
		// that the checkboxes are named after.
		WebEvent event = _inboxBean.getWebEvent(16002);
 		event.setArgumentValue(16205, message.getID());
 		return event;
	}

	/**
	 * Render a footer showing the time zone of the history list
	 */
	public void renderFooter(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderFooter", output);
		}
		// The footer text is descriptor 46 with its "##" marker replaced by the time zone that the
		// message list reports.
		Tag div = getTagsFactory().newDivTag();
 		div.setCssClass("mstrListViewFooter");
		div.addTextChild(StringUtils.replaceString(getDescriptor(46), "##", _messages.
				getTimeZone()));
		div.render(output);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderFooter");
		}
	}

    // Row counter for band shading; getMessageRowCssName reads it and then increments it, so rows
    // 0, 2 and 4 stay plain while rows 1, 3 and 5 get " band". initializeTransform sets it back to
    // 0.
    private int _bandingNdx = 0;

	/**
	 * Get the css name to associate with this message
	 */
	protected String getMessageRowCssName(WebMessage message)
	{
		// Status 2 picks "read", or "childRead" for type 5 children; any other status picks
		// "mstrHighlighted", or "child" for type 5. For example, the fourth row built (counter 3),
		// a read type 1 message with request status 28, gets "read band deleted_disabled". Calling
		// this outside row generation, as getMessageAttributes does, also moves the counter.
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getMessageRowCssName", message);
		}

		String rowCssName = "";

		if (message.getStatus() == 2)
		{
			if ( message.getRequestType() == 5 ) {
				rowCssName = "childRead" ;
			} else  {
				rowCssName = "read" ;
			}
		}else
		{
			if ( message.getRequestType() == 5 ) {
				rowCssName = "child" ;
			} else {
				rowCssName = "mstrHighlighted" ;
			}
		}

		// add the band shading name.  if _bandingNdx is even, do not add banding
		// as that will be default.
		if (_bandingNdx++ % 2 != 0)
		{
			rowCssName += " band";
		}

		// messages with request status 28 get the 'deleted_disabled' class
		if (message.getRequestStatus() == 28)
		{
			rowCssName += " deleted_disabled";
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getMessageRowCssName", rowCssName);
		}
		return rowCssName;
	}

	// Report-like types map to "gp" or "gpgs" when result flag 0x400 is set, and otherwise to
	// "dm", "cb", "ir" or "g" by type. Types 8 and 10 give "rw", type 3 gives "d", type 9 gives
	// "g", and any other type gives "".
	private String resolveCSSByObjectType(WebMessage message) {
		String reportCss=""; boolean statReport=false;
		switch (message.getRequestType())
		{
		case 1 :
		case 2 :
		case 5 :
		case 7 :
		case 11 :
		case 12 : {
			statReport = (message.getResultFlags() & 0x400) > 0;

			if(statReport) {
                // "gpgs" is chosen exactly when getMessageViewMode returns 3 for the same message,
                // that is, when the "graph-show-grid-graph" feature is on or the grid max rows
                // value is -1.
                if (!_inboxBean.isFeatureAvailable("graph-show-grid-graph") && message.getResultWindow().getGridMaxRows()!=-1) {
                    reportCss = "gp";
                } else {
                    reportCss = "gpgs";
                }
            } else {
                if (message.getRequestType() == 7) {
                    reportCss = "dm";
                } else if (message.getRequestType() == 11) {
                    reportCss = "cb";
                } else if (message.getRequestType() == 12) {
                    reportCss = "ir";
                } else {
                    reportCss = "g";
                }
            }
		}break;
		case 8 :
		case 10 :
			reportCss = "rw";
			WebViewMediaSettings vms = message.getViewMediaSettings();

			// " avm" is appended only when the settings are not the default and the default mode
			// is 2048 or 8192, so the class then contains a space, as in "rw avm".
			if(!vms.isDefault()
					&& (vms.getDefaultMode() == 2048 || vms.getDefaultMode() == 8192)
			) reportCss += " avm";
			break;
		case 3 :
			reportCss = "d";
			break;
		case 9 :
			reportCss = "g";
			break;

		default:
			break;
		}
		return reportCss;
	}


	/**
	 * Generate the runMode icon
	 * @param message the message
	 * @return the css name for the default view media mode, or an empty string
     */
	private String resolveCSSByRunMode(WebMessage message) {
		// Maps a single default view mode to a run-mode overlay class; 0 and any unlisted mode
		// give "", so no overlay is drawn.
		String viewMediaCss="";
		// check if we have runAsMode icon to show 2nd level
		switch (message.getViewMediaSettings().getDefaultMode()){
		case 128:
			viewMediaCss="xflash";
			break;
		case 64:
			viewMediaCss="xhtml";
			break;
		case 32:
			viewMediaCss="xpdf";
			break;
		case 256:
			viewMediaCss="xxlsp";
			break;
		case 1024:
			viewMediaCss="xpl";
			break;
		case 16:
			viewMediaCss="xxls";
			break;
		case 512:
			viewMediaCss="xcsv";
			break;
		}

		return viewMediaCss;
	}

	/**
	 * Generate the the status css
	 * @param message the message
	 * @return the css suffix for the request status
     */
	private String resolveCSSByStatus(WebMessage message){
		// Status 1 yields "Sch" for client type 7, otherwise "Snp" for an archived message,
		// otherwise ""; the break inside the try leaves the whole switch. Status 3 yields "Err"
		// and every other status yields "Wai". A failed archive check logs a warning and yields
		// "".
		String cs ="";
		switch (message.getRequestStatus())
		{
		case 1:
			try {
				if(message.getClientType()==7) { // scheduled message
					cs+="Sch";break;
				}
				if(message.isArchivedMessage())cs+="Snp";
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveCSSByStatus", "Could not obtain the value of the isArchivedMessage() method: "+e.getMessage(), e);
			}
			break;
		case 3:
			cs="Err";
			break;
		default:
			cs+="Wai";
		}
		return cs;
	}

	// Type 1 shows the visualization icon only in default mode 0, and type 8 only in modes 1, 2
	// and 8. Every other type keeps the default of true, though isVisualizationObject already
	// limits visualization to types 1 and 8.
	private boolean shouldShowVisualizationIcon(WebMessage message) {
		boolean showVisualizationIconInLegend = true;
		switch (message.getRequestType()) {
			case 1:
				switch(message.getViewMediaSettings().getDefaultMode()) {
					case 0:
					break; //Display visualization icon only for the default view mode.
					default:
						showVisualizationIconInLegend = false;
						break;
				}
				break;
			case 8:
				switch(message.getViewMediaSettings().getDefaultMode()) {
					case 1:
					case 2:
					case 8:
						break; //Display visualization icon for view modes 1, 2 and 8.
					default:
						showVisualizationIconInLegend = false;
						break;
				}
				break;
			default:
				break;
		}
		return showVisualizationIconInLegend;
	}

	/**
	 * Generate the top level visualization icon
	 *
	 * @param message the message
	 * @return the visualization list name, or an empty string
	 */
	private String resolveCSSByVisualization(WebMessage message) {
		// Returns the visualization list name only when the message is in visualization mode and
		// the icon should be shown for its view mode; otherwise it returns "".
		String cs = "";
		if(isVisualizationObject(message) && shouldShowVisualizationIcon(message) ) {
			cs = getVisualizationListName(message);
		}
		return cs;
	}

	/**
	 * Get the css name for this message
	 */
	protected String getCssName(WebMessage message)
	{
		// Joins the object type, run mode and status classes, then appends the visualization list
		// name when the message is in visualization mode. For example, a type 3 message from
		// client type 7 with status 1 and mode 0 gives "d" + "" + "Sch" = "dSch". A type 1 message
		// with flag 0x400, the "graph-show-grid-graph" feature, mode 32 and status 3 gives
		// "gpgsxpdfErr".
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getCssName", message);
		}
		String cssName = "";
		String reportCss="", statusCss="", runModeCss="";

		reportCss	 = resolveCSSByObjectType(message);
		runModeCss  = resolveCSSByRunMode(message);
		statusCss     = resolveCSSByStatus(message);

		cssName = reportCss + runModeCss + statusCss;
		if (isVisualizationObject(message)) {
			cssName = cssName + getVisualizationListName(message);
		}

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getCssName", cssName);
		}
		return cssName;
	}


	/**
	 * Returns boolean value stating whether this object is in visualization view or not based on passed web message.
	 * @param message web message object - includes all info about object - type, visualization mode etc...
	 * @return true if visualization features are enabled, visualizations are available for the object and the object is actually in visualization mode
	 */
	private boolean isVisualizationObject(WebMessage message){

		// All three checks must pass, and areVisualizationsAvailable returns false for any type
		// but 1 and 8, so no other type counts as a visualization object.
		return isFeatureAvailable("visualizations-supported")
				&& areVisualizationsAvailable(message)
				&& Visualization.isObjectInVisualizationMode(message.getVisualizationViewMode());
	}

	private boolean areVisualizationsAvailable(WebMessage message){

		switch (message.getRequestType())
		{
			case 1 :
				return isFeatureAvailable("visualizations-available-for-reports");
			case 8:
				return isFeatureAvailable("visualizations-available-for-rw");
			default:
				return false;
		}
	}

	// 0 is passed along when the message is not a visualization object, for example as argument
	// 2048109 of the document run event.
	private int getVisualizationMode(WebMessage message){
		int mode = 0;
		if(isVisualizationObject(message)) {
			mode = message.getVisualizationViewMode();
		}

		return mode;
	}

	// Returns "" when no Visualizations object is available from the page manager.
	private String getVisualizationListName(WebMessage message){
		String visualization = "";
		if(getVisualizations() != null) {
			visualization = getVisualizations().getVisualizationListName(message.getVisualizationViewMode());
		}

		return visualization;
	}

	// Fetched once per transform instance and kept; a null result is fetched again on the next
	// call.
	private Visualizations getVisualizations(){
		if(_visualizations == null){
			_visualizations = getAppContext().getPageManager().getVisualizations();
		}

		return _visualizations;
	}

	/**
	 * Get the css name of the expand/contract or child icon
	 */
	protected String getDerivedCssName(WebMessage message)
	{
		// Types 3 and 8 are cast to their document message types so their child messages can be
		// counted. With children, the result is "contract" when the request selects this message
		// or "all", and "expand" otherwise; with no children or a failed lookup it is "". Type 5
		// returns the child report class, and any other type returns "".
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getDerivedCssName", message);
		}
		String cssName = "";
		if (message.getRequestType() == 3)
		{
			WebDocumentMessage document = (WebDocumentMessage)message;
			try {
				int childCount = document.getChildMessages().size();
				if (childCount > 0) {
					// get the request of the message to expand
					String selectedMsgId = getSelectedMessageIDFromRequest();
					// expand/contract option
					if (selectedMsgId.equals(message.getID()) || selectedMsgId.equals("all") ) {
						cssName = "contract";
					} else {
						cssName = "expand";
					}
				}
			} catch (WebObjectsException woe) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getDerivedCssName",
						"Could not obtain child messages for document ("+woe+"): "+woe.getMessage());
			}
		} else if (message.getRequestType() == 8)
		{
			RWMessage document = (RWMessage)message;

			try {
				int childCount = document.getChildMessages().size();
				if (childCount > 0) {
					// get the request of the message to expand
					String selectedMsgId = getSelectedMessageIDFromRequest();
					// expand/contract option
					if (selectedMsgId.equals(message.getID()) || selectedMsgId.equals("all") ) {
						cssName = "contract";
						} else {
						cssName = "expand";
					}
				}
			} catch (WebObjectsException woe) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getDerivedCssName",
						"Could not obtain child messages for Report Writing document ("+woe+"): "+woe.getMessage());
			}
		}else if( message.getRequestType() == 5 ) {
            cssName = "mstrIconChildReport";
        }
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getDerivedCssName", cssName);
		}
		return cssName;
	}


	/**
	 * Get the event for being able to execute on the specified message.
	 */
	protected WebEvent getExecuteEvent(WebMessage message)
	{
		// Report-like types take the run event chosen by their default view mode, and type 3 takes
		// event 32001 with the object and message ids. Types 8 and 10 take the document run event,
		// or the PDF export event when "document-html-view-mode" is off. Other types, including 5
		// and 9, get null.
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getExecuteEvent", message);

		}

		WebEvent event = null;
		switch (message.getRequestType()) {

		case 1 :
		case 2 :
		case 7 :
		case 11 :
		case 12 :{
			event = getDefaultRunEventForReports(message);
		}break;
		case 3 :
			event = _inboxBean.getWebEvent(32001);
			if (event != null)
			{
	    		event.setArgumentValue(1001, message.getObjectID());
	    		event.setArgumentValue(32202, message.getID());
			}
        break;
      case 8 :
      case 10 :
		  {
			  // When the "document-html-view-mode" feature is off, the document link falls back to
			  // the PDF export event.
			  if(isFeatureAvailable("document-html-view-mode")) {
				  event = getDefaultRunEventForRWDocs(message);
			  } else  event = getPDFExportEvent(message);// fallback to compatible mode
		  }
		  break;
		}
		String target = getStringValue(execTarget);
		// The target is applied only to a non-null event, and only when execTarget holds text.
		if(event!=null && StringUtils.isNotEmpty(target)) event.setTargetWindow(target);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getExecuteEvent", event);
		}
		return event;
	}

	// Modes 2048 and 8192 need "ive-execution". Without "flashvi" or "IE9Pre" they use event 3140,
	// some feature combinations give a client event that only shows an error box, and the rest
	// fall through to the shared run event. Mode 4 needs "documents-design-mode". Modes 0, 1, 2, 4
	// and 8, plus those fall-throughs, use event 2048001 unless the message is static. Modes 128,
	// 64, 32 and 16 map to export events behind their features, and any other mode gives null.
	private WebEvent getDefaultRunEventForRWDocs(WebMessage message) {
		WebEvent e = null;
		int mode = message.getViewMediaSettings().getDefaultMode();
		switch (mode) {
			case 2048:
			case 8192:
				// For example, mode 2048 with "ive-execution" and "flashvi" on and "IE9Pre" off
				// skips every branch of this case and falls through to event 2048001.
				if (!isFeatureAvailable("ive-execution")) return null;
				else if(!(isFeatureAvailable("flashvi") || isFeatureAvailable("IE9Pre"))) {
					e = _inboxBean.getWebEvent(3140);
					if (e != null) {
						e.setArgumentValue(2048001, message.getObjectID());
						e.setArgumentValue(2048002, message.getID());
					}
					break;
				}else if(isFeatureAvailable("run-vi-flash") && mode == 8192) {
					// A client event carries only a script that shows a message box and returns
					// false, so the link opens no page; both such branches return at once instead
					// of falling through.
					e = new FolderViewTransform.ClientEvent();
					((FolderViewTransform.ClientEvent) e).setUrl("showMessage({contents:'"+new JsonEncoder().encode(getDescriptor(15497))+"', elements:ralrerix.OK_BUTTON, type:mstrMsgBoxImpl.MSG_ERROR});return false;");
					return e;
				} else if((isFeatureAvailable("run-vi-html") && isFeatureAvailable("IE9Pre"))
				|| (mode == 8192 && isFeatureAvailable("IE9Pre"))) {
					e = new FolderViewTransform.ClientEvent();
					((FolderViewTransform.ClientEvent) e).setUrl("showMessage({contents:'"+getDescriptor(15474)+"', elements:ralrerix.OK_BUTTON, type:mstrMsgBoxImpl.MSG_ERROR});return false;");
					return e;
				}
				// fall through
			case 4:
			case 8:
				// In the fall-through, only mode 4 is checked here, so modes 8, 2048 and 8192
				// continue to the run event without the design-mode feature.
				if (mode == 4 && !isFeatureAvailable("documents-design-mode")) return null;
				// fall through
			case 0:
			case 1:
			case 2:
				// Static messages get no run event; their links come from the export checks in
				// getEventForMessage instead.
				if(isStaticMessage(message)) {
					return null;
				}

				e = _inboxBean.getWebEvent(2048001);
				if (e != null) {
					e.setArgumentValue(2048001, message.getObjectID());
					e.setArgumentValue(2048002, message.getID());
					// The visualization mode is 0 unless the message is a visualization object.
					e.setArgumentValue(2048109, String.valueOf(getVisualizationMode(message)));
				}
				break;
			// Each export branch leaves e null when its feature is off, so the icon and name are
			// then rendered without a link.
			case 128:{
				if(!isFeatureAvailable("web-export-to-flash")) break;
				e=getFlashExportEvent(message);
			}break;
			case 64:{
				if(!isFeatureAvailable("web-export-to-html")) break;
				e=getHtmlExportEvent(message);
			}break;
			case 32:{
				if(!isFeatureAvailable("web-export-to-pdf")) break;
				e = getPDFExportEvent(message);
			}break;
			case 16:
				if(!isFeatureAvailable("web-export-to-excel")) break;
				e = getExportEvent(message);
				break;
		}
		return e;
	}

	// Modes 0 and 1 use run event 4001 with the object, message and state ids plus the view and
	// visualization modes. Modes 16 and 64 use the export event with a graph or grid format in
	// argument 3157. Modes 1024, 512 and 256 work only for grid view (view mode 1) and give null
	// otherwise, mode 32 uses the PDF export event, and any other mode gives null. For example, a
	// message with view mode 2 and mode 16 gets "excelFormattingGraphsIServer".
	private WebEvent getDefaultRunEventForReports(WebMessage message) {
		WebEvent event = null;
		String graphMode = "";
		int viewMode = getMessageViewMode(message);
		switch (message.getViewMediaSettings().getDefaultMode()) {
			case 0:
			case 1:
				event = _inboxBean.getWebEvent(4001);
				if (event != null) {
					event.setArgumentValue(1001, message.getObjectID());
					event.setArgumentValue(4117, message.getID());
					event.setArgumentValue(4118, String
							.valueOf(message.getStateID()));
					event.setArgumentValue(4115, String
							.valueOf(getMessageViewMode(message)));
					event.setArgumentValue(4231, String
							.valueOf(message.getVisualizationViewMode()));
				}
				break;
			case 16:
				graphMode = "";
				if (viewMode != 1) {
					graphMode = "excelFormattingGraphsIServer";
				} else {
					graphMode = "excelFormattingGridsIServer";
				}
				// getExportEvent handles only types 1, 2 and 8, so for types 7, 11 and 12 the
				// export modes yield null.
				event = getExportEvent(message);
				if (event != null) {
 					event.setArgumentValue(3157,
 								graphMode);
				}
 				break;
			case 64:
				graphMode = "";
				if (viewMode != 1) {
					graphMode = "htmlGraphs";
				} else {
					graphMode = "htmlGrids";
				}
				event = getExportEvent(message);
				if (event != null) {
					event.setArgumentValue(3157, graphMode);
				}
 				break;
			case 1024:
				if (viewMode != 1) {
					break; //can't support graph modes here
				}
				event = getExportEvent(message);
				if (event != null) {
 					event.setArgumentValue(3157, "plaintext");
				}
 				break;
			case 512:
				if (viewMode != 1) {
					break; //can't support graph modes here
				}
				event = getExportEvent(message);
				if (event != null) {
 					event.setArgumentValue(3157, "csv");
				}
 				break;
			case 256:
				if (viewMode != 1) {
					break; //can't support graph modes here
				}
				event = getExportEvent(message);
				if (event != null) {
 					event.setArgumentValue(3157, "excelPlaintext");
				}
 				break;
			case 32:
				event = getPDFExportEvent(message);
				break;
		}
		return event;
	}


	/**
	 * Return the view mode, either grid or graph.  This can be used by the folder bean
	 * when executing and checking for permissions.
	 *
	 * @return 1 for grid, 2 for graph, 3 for graph and grid
 	 */
	private int getMessageViewMode(WebMessage msg)
	{
		// Result flag 0x400 switches from grid (1) to graph (2), which becomes graph and grid (3)
		// when the "graph-show-grid-graph" feature is on or the grid max rows value is -1. For
		// example, flag set, feature off and max rows 100 give 2.
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getMessageViewMode", msg);
		}
		int viewMode = 1;
		if ( (msg.getResultFlags() & 0x400) > 0 ) {
			viewMode = 2;
			// graph and grid when the feature is available or the grid has no row limit
			if (_inboxBean.isFeatureAvailable("graph-show-grid-graph") ||
					(msg.getResultWindow().getGridMaxRows() == -1)) {
				viewMode = 3;
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getMessageViewMode", String.valueOf(viewMode));
		}
		return viewMode;
	}

    /**
     * Get the export event for the specified message
     */
	public WebEvent getExportEvent(WebMessage message)
	{
		// Types 1 and 2 need one of the report export modes to be available, and use event 3067
		// with the view mode in 3005. Type 8 uses event 3069 with 3115 set to "4" when mode 16 is
		// available, but a static message without the Excel bit gets none. Other types get null,
		// and any non-null event targets the export frame from ExportBeanHelper.
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getExportEvent", message);
		}
		WebEvent event = null;
		WebViewMediaSettings vm = message.getViewMediaSettings();
		switch (message.getRequestType())
		{
		case 1 :
		case 2 :
				if(isModeAvailableInViewMedia(getExportModesForReport(),vm)){
					event = _inboxBean.getWebEvent(3067);
					if (event != null)
					{
						event.setArgumentValue(3001, message.getObjectID());
						event.setArgumentValue(3010, message.getID());
						event.setArgumentValue(3005, String
								.valueOf(getMessageViewMode(message)));
			    	}
				}
				break;
			case 8:
				if (isStaticMessage(message))
				{
					if ((message.getExecutionFlags() & 0x20000000) == 0)
						break;
				}
					if (isModeAvailableInViewMedia(16, vm)) {
						event = _inboxBean.getWebEvent(3069);
						if (event != null) {
							event.setArgumentValue(3001, message.getObjectID());
							event.setArgumentValue(3010, message.getID());
							event.setArgumentValue(3115,
									String.valueOf(4));
						}
					}
			break;
		}
		if (event != null)
		{
			// Set the target to the export frame.
			event.setTargetWindow(ExportBeanHelper.getExportAnchorTarget(_bean));
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getExportEvent", event);
		}
		return event;
	}

	// 1872 = 16 + 64 + 256 + 512 + 1024, the five view modes that getDefaultRunEventForReports
	// turns into export events.
	private int getExportModesForReport() {
		// excel, html, excel plain text, csv and plain text modes
		return 1872;
	}

	// Default view media settings count as offering every mode; otherwise a bitwise AND with the
	// available modes decides. For example, available modes 32 tested against 1872 give 0, so
	// there is no export.
	private boolean isModeAvailableInViewMedia(int mode, WebViewMediaSettings vms) {
		return (vms.isDefault()?true:(vms.getAvailableModes() & mode)!=0);
	}



	// Uses event 3130 with only the object id set.
	private WebEvent getHtmlExportEvent(WebMessage message) {
		WebEvent e = _inboxBean.getWebEvent(3130);
		if (e != null)
		{
			e.setArgumentValue(2048001, message.getObjectID());
		}
		return e;
	}

	// Only type 8 messages get this export, using event 3069 with 3115 set to "7" and the export
	// frame as target; getExportEvent and getPDFExportEvent use the same event with "4" and "3".
	private WebEvent getFlashExportEvent(WebMessage message) {
		WebEvent e = null;
		if(message.getRequestType()==8){
			e = _inboxBean.getWebEvent(3069);
			if (e != null)
			{
				e.setArgumentValue(3001, message.getObjectID());
				e.setArgumentValue(3010, message.getID());
				e.setArgumentValue(3115, String.valueOf(7));
			}

			if (e != null)
			{
				e.setTargetWindow(ExportBeanHelper.getExportAnchorTarget(_bean));
			}
		}
		return e;
	}



    /**
     * Get the pdf export event for the specified message.
     */
    public WebEvent getPDFExportEvent(WebMessage message)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getPDFExportEvent", message);
        }
        WebEvent event = null;

        // PDF mode 32 must be available in the message's view media settings before any event is
        // looked up; otherwise null is returned straight away.
        if(!isModeAvailableInViewMedia(32,message.getViewMediaSettings())) return event;
        // Types 1 and 2 use event 3062 with the view mode in 3005. Type 8 uses 3069 with 3115 set
        // to "3", unless the message is static without the PDF bit, and any other type gets null.
        switch (message.getRequestType())
        {
	        case 1 :
	        case 2 :

		        event = _inboxBean.getWebEvent(3062);
		        if (event != null)
		        {
		        	event.setArgumentValue(3001, message.getObjectID());
		            event.setArgumentValue(3010, message.getID());
					event.setArgumentValue(3005, String
					                .valueOf(getMessageViewMode(message)));
		        }
	        	break;
	        case 8:
				if (isStaticMessage(message))
				{
					if ((message.getExecutionFlags() & 0x10000000) == 0)
						break;
				}
				event = _inboxBean.getWebEvent(3069);
		        if (event != null)
		        {
		        	event.setArgumentValue(3001, message.getObjectID());
		            event.setArgumentValue(3010, message.getID());
					event.setArgumentValue(3115, String
					                .valueOf(3));
		        }
		        break;
        }
        if (event != null)
		{
			// Set the target to the export frame.
			event.setTargetWindow(ExportBeanHelper.getExportAnchorTarget(_bean));
		}
        if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getPDFExportEvent", event);
		}
        return event;
    }


	/**
	 * Gets the bean type supported by this transform.
	 */
	public Class getSupportedBeanType()
	{
		// Reports InboxBean, the type that initializeTransform casts its argument to.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType",
					"Property value", InboxBean.class);
		}
		return InboxBean.class;
	}


	/**
	 * Get the selected message from the request
	 */
	final private String getSelectedMessageIDFromRequest()
	{
		// Never returns null: a missing value becomes "", so callers can call equals and length
		// directly. The special value "all" expands every document message.
		String msgId = getRequestValue("selectedMsg");
		return (msgId != null ? msgId : "");
	}

	/**
	 * Return the request value associated to the key keyname
	 */
	final private String getRequestValue(String keyName)
	{
		// Returns null when the bean context is missing, is not an AppContext, or has no request
		// keys.
		BeanContext ctx = _inboxBean.getBeanContext();
	    if (ctx != null && ctx instanceof AppContext
	    		&& ((AppContext)ctx).getRequestKeys() != null)
	    {
	        return ((AppContext)ctx).getRequestKeys().getValue(keyName);
	    }
	    return null;
	}

	/**
	 * Get the map for the main table attributes
	 */
	public Map getMainTableAttributes()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getMainTableAttributes");
		}
		// The summary attribute is always present; its text is descriptor 3760 for output format 4
		// and "" otherwise.
		Map attrs = new HashMap();
		String value = "";
		if (_inboxBean.getOutputFormat() == 4)
		{
			value = getDescriptor(3760);
		}
		attrs.put("summary", value);

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getMainTableAttributes", value);
		}
		return attrs;
	}

	/**
	 * Get the messages attributes to write out the css
	 */
	public Map getMessageAttributes(WebMessage webMessage)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getMessageAttributes");
		}
		// Going through getMessageRowCssName advances the banding counter, so the class in this
		// map depends on how many rows were styled before.
		Map attrs = new HashMap();
		String value = getMessageRowCssName(webMessage);
		attrs.put("class", value);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getMessageAttributes", value);
		}
		return attrs;
	}

	/**
	 * render the css remove button
	 */
	public void renderRemoveButton(MarkupOutput output)
	{
		// The submit button is named with the remove event id and appears only when that event
		// exists and the list reports messages; otherwise a blank span fills the slot.
		if ( getRemoveEvent() != null && (_messages.getMessageCount() != 0 )) {

			InputTag remove = HTMLHelper.newInputSubmit(String.valueOf(getRemoveEvent().getID()),
															getDescriptor(190),
															newNamespaceEncoder());
			remove.setCssClass("mstrButton");
			remove.render(output);
		} else {
			renderEmptyIcon(output);
		}
	}

	/**
	 * Get the list of messages
	 */
	public ArrayList getMessages()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getMessages");
		}
		ArrayList messages = getMessages(_messages);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getMessages", messages);
		}
		return messages;
	}


	/**
	 * Helper method to get the array of messages from the web messages id (Guarenteed to return an array,
	 * not null).  At most maxItemCount messages are returned when that parameter is set.
	 */
	private ArrayList getMessages(WebMessages wms)
	{
		// Never returns null, and a null list gives an empty one. For example, with 12 messages,
		// maxItemCount 5 returns the first 5, -1 or 20 returns all 12, and 0 returns none.
		ArrayList messages = new ArrayList();
		if (wms != null)
		{
			// set the max number of messages to interrogate to the max set by the user
			int maxCount = wms.size(), index;
			if (getIntValue(maxItemCount) > -1 && getIntValue(maxItemCount) < maxCount)
			{
				maxCount = getIntValue(maxItemCount);
			}
			for (index = 0; index < maxCount; index++)
			{
				messages.add(wms.get(index));
			}
		}
		return messages;
	}


	/**
	 * Get the list of the message's children
	 */
	public ArrayList getChildMessages(WebMessage parent)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getChildMessages");
		}
		WebMessages webMessages = null;
		// Children are read only for a WebDocumentMessage or RWMessage whose id is the selected
		// one, or when "all" is selected; otherwise, or when reading fails, getMessages(null)
		// gives an empty list.
		if ( parent instanceof WebDocumentMessage || parent instanceof RWMessage) {
			// get the request of the message to expand
			String selectedMsgId = getSelectedMessageIDFromRequest();
			// expand/contract option
			if ( selectedMsgId.equals(parent.getID()) || selectedMsgId.equals("all") ) {
				try {
					if (parent instanceof WebDocumentMessage) {
					WebDocumentMessage webmsg = (WebDocumentMessage)parent;
					webMessages = webmsg.getChildMessages();
					}
					else {
						RWMessage webmsg = (RWMessage)parent;
						webMessages = webmsg.getChildMessages();
					}
				} catch (WebObjectsException woe){
					Log.logger.logp(Level.WARNING, CLASS_NAME, "getChildMessages", "Could not read children of message, id:"+parent.getID());
				}
			}
		}
		ArrayList messages = getMessages(webMessages);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getChildMessages", messages);
		}
		return messages;
	}

	/**
	 * Is the inbox empty
	 */
	public boolean isInboxEmpty()
	{
    	// True only when _messages exists and holds no messages; a null list, as after a failed
    	// initializeTransform, reports false. With visibleMessageCount at 0, the test reduces to
    	// size() <= 0.
    	int visibleMessageCount = 0;

        boolean isInboxEmpty = ( _messages != null &&
        		( _messages.size() - visibleMessageCount ) <= 0 );

		Log.logger.logp(Level.FINE, CLASS_NAME, "isInboxEmpty",
				String.valueOf(isInboxEmpty));
		return isInboxEmpty;
    }

	/**
	 * Should the rename column be rendered for this message.
	 */
	public boolean canRename(WebMessage message)
	{
		// Any non-null message counts as renamable.
		return (message != null );
	}

	// In DHTML mode, the icon itself gets an onclick that switches the row with index _msgIndex to
	// its edit state on the client. Otherwise the icon is wrapped in a link to the edit rename
	// event, titled only for output format 4. A blank span is written when there is no event or
	// the message cannot be renamed.
	public void renderRenameIcon(MarkupOutput output, WebMessage message) {

		boolean renderEmpty = true;

		WebEvent event = getEditRenameEvent(message);

		if ( event != null && canRename(message) ) {

            Tag tag=createImage("tbControlText",getDescriptor(1388));
            if(isDhtml()){
                tag.setAttribute("onclick","ralrerix.bone('"+getBoneId()+"').makeEditable('"+_msgIndex+"','"+getRenameEvent().getArgumentName(16227)+"')");
                tag.render(output);
            }else{
                Tag anchor = generateAnchor(event);
                anchor.addChild(tag);
				if (getAppContext().getCurrentPage().getOutputFormat() == 4) {
					anchor.setAttribute("title", getDescriptor(1388));
				}
                anchor.render(output);
			}

			renderEmpty = false;
		}

		if ( renderEmpty)
			renderEmptyIcon(output);
	}

    // A span with the toolbar icon class and the id "tbBlank" fills empty icon slots.
    private void renderEmptyIcon(MarkupOutput output){
		Tag tag = getTagsFactory().newSpanTag();

        tag.setCssClass("mstrIcon-tb");
        tag.setId("tbBlank");
        tag.render(output);
    }

    // For output format 4, returns an image with alt text whose source is the gif in the image
    // resources folder chosen by id; an unlisted id leaves only the folder path. Other formats get
    // a span titled with the text. Both get the toolbar icon class and the given id.
    private Tag createImage(String id,String altMsg){
		Tag tag;
		if(getAppContext().getCurrentPage().getOutputFormat() == 4){
			tag = getTagsFactory().newImageTag();
			String iconPath = getResourcesFolder("Image");
			if(id.equals("tbExport"))
				iconPath = iconPath + "tbExportAcc.gif";
			else if(id.equals("tbPdf"))
				iconPath = iconPath + "tbPDFAcc.gif";
			else if(id.equals("tbDetails"))
				iconPath = iconPath + "tbDetailsAcc.gif";
			else if(id.equals("tbControlText"))
				iconPath = iconPath + "tbControlTextAcc.gif";
			((ImageTag) tag).setSrc(iconPath);
			((ImageTag) tag).setAlt(altMsg);
		}else{
			tag = getTagsFactory().newSpanTag();
			tag.setAttribute("title", altMsg);
		}

		tag.setCssClass("mstrIcon-tb");
		tag.setId(id);

		return tag;
	}
}
