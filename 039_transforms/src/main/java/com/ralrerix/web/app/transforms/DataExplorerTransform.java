/*
 * Renders a DataExplorerBean's display units as HTML, either as a tree when the request key
 * isTreeRequest is "true" or as a browser panel with an ancestor selector, up link, format toggle,
 * search box, unit list, paging control and object count. Links are built from web events on the
 * bean's parent, with argument values such as "ID~Name" or "type__ID" that name the unit to browse
 * to. initializeTransform must run before any rendering, because it sets _deb, creates the tree
 * and sets the block count. Rendering shares state through _currentUnit (read by getContext), the
 * cached _canDrill flag, the lazily built _folderLinkList and an indent buffer that grows as
 * selector options are added.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.FolderLink;
import com.ralrerix.web.app.beans.ProjectBrowser;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.IncrementalFetch;
import com.ralrerix.web.app.gui.TreeNode;
import com.ralrerix.web.app.gui.TreeView;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.ComponentBlock;
import com.ralrerix.web.beans.DataExplorerBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebBrowseHierarchyItem;
import com.ralrerix.web.objects.WebBrowsePath;
import com.ralrerix.web.objects.WebDimension;
import com.ralrerix.web.objects.WebDimensionAttribute;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The constructor gives this transform the type "obde" and the script class mstrDataExplorerImpl,
 * and getSupportedBeanType limits it to DataExplorerBean.
 */
public class DataExplorerTransform extends AbstractAppTransform
{	
	private static final String CLASSNAME = "com.ralrerix.web.app.transforms.DataExplorerTransform";
	
	/**
	 * Holds the bean cast once in initializeTransform and stays null until then. Several methods
	 * read the same bean through getDEBean(), which casts the inherited _bean instead.
	 */
	private DataExplorerBean _deb = null;
	
	/**
	 * Value for nodePosition in generateIncrementalFetchNode. It moves the block start back by one
	 * block, while INCREMENTAL_FETCH_NEXT moves it forward.
	 */
	protected static final int INCREMENTAL_FETCH_PREVIOUS = 0;
	protected static final int INCREMENTAL_FETCH_NEXT = 1;
	/**
	 * One copy is appended to the shared indent buffer after each selector option, so every later
	 * option is indented two more non-breaking spaces than the one before it.
	 */
	private static final String DOUBLE_SPACE = "&nbsp;&nbsp;";
	
	/**
	 * Created and configured in initializeTransform, but filled with nodes only when the request
	 * asks for the tree rendering.
	 */
	protected TreeView tree;
	
	// Formal parameters
	public FormalParameter renderForm;
	public FormalParameter checkImage;
	public FormalParameter levelChangeJS;
	public static final String FP_CHECK_IMAGE = "checkImage";
	public FormalParameter contextID;
	public static final String FP_CONTEXT_ID = "contextID";
	
	public static final String FP_LEVEL_CHANGE_JS = "levelChangeJS";
	
	/**
	 * Caches the answer of hasChildAttibutes. It starts as MAYBE and is resolved on the first
	 * call, so the dimension lookup runs at most once per transform instance.
	 */
	private EnumTriStateIndicator _canDrill;
	
	/** Images. */
	private String _imgElement;
	private String _imgAttribute;
	private String _imgCheck;

	/** The style class name for the body element. */
	private String cssBody;

    /** The style class name for the file search input .*/
	private String cssFileSearch;
	
	protected FormalParameter incrementalFetchNavigationType;
	public FormalParameter incrementalFetchPageBlock;
	public static final String FP_INCREMENTAL_FETCH_NAV_TYPE = "incrementalFetchNavigationType";
	public static final String FP_INCREMENTAL_FETCH_PAGE_BLOCK = "incrementalFetchPageBlock";
	
	
	public static final String FP_RENDER_FORM = "renderForm";
	
	/**
	 * Set by renderUnit just before each unit is rendered, so that getContext wraps the unit
	 * currently being drawn. It stays null in tree mode, because renderUnit is not called there.
	 */
	WebDisplayUnit _currentUnit;

	/**
	 * Built on the first call to getFolderLinkList and reused after that. It becomes an empty
	 * list, not null, when the page manager returns no links.
	 */
	private ArrayList _folderLinkList = null;

	
	/**
	 * Registers each formal parameter with its default value and then marks it USABLE. The integer
	 * passed as the second argument of addFormalParameter is left exactly as given.
	 */
	public DataExplorerTransform()
	{
		_canDrill = EnumTriStateIndicator.MAYBE;
		contextID = addFormalParameter(DataExplorerTransform.FP_CONTEXT_ID,
				2, 4, "The context for the object browser fodler links");
		renderForm = addFormalParameter(FP_RENDER_FORM, 4,
                Boolean.FALSE, "Indicates whether the editor will create its own form.");
        setAnnotation(renderForm, FormalParameterAnnotation.USABLE);
        checkImage = addFormalParameter(FP_CHECK_IMAGE, 1, "IconCheck_colored.gif",
                "The icon to use to submit the parent folders select box in HTML mode. " +
                "Used only in HTML mode. For DHTML mode, the CSS contains the image");
        setAnnotation(checkImage, FormalParameterAnnotation.USABLE);
        levelChangeJS  = addFormalParameter(FP_LEVEL_CHANGE_JS, 1, "processSelect(this)", "The javascript function to execute when you change the folder level");
        setAnnotation(levelChangeJS, FormalParameterAnnotation.USABLE);
        incrementalFetchNavigationType = addFormalParameter(FP_INCREMENTAL_FETCH_NAV_TYPE,	2, 5, "Formal parameter that specifies which type of incremental fetch navigation " + "will be enabled.");
        setAnnotation(incrementalFetchNavigationType, FormalParameterAnnotation.USABLE);
        incrementalFetchPageBlock =addFormalParameter(FP_INCREMENTAL_FETCH_PAGE_BLOCK, 2, 5, 
        	"Indicates the number of pages to show per block for incremental fetch.");
        setAnnotation(incrementalFetchPageBlock, FormalParameterAnnotation.USABLE); 

        type.setValue("obde");
        scriptClass.setValue("mstrDataExplorerImpl");
}	
	
	
	/**
     * Initializes this transform with the specified bean.
     * 
     * @see com.ralrerix.web.beans.Transform#initializeTransform(com.ralrerix.web.beans.Transformable)
     */
	@Override
    public void initializeTransform(Transformable bean)
    {
        // The superclass runs first so that inherited setup is done before the bean is cast and
        // the tree is built.
        super.initializeTransform(bean);
        
        _deb = (DataExplorerBean)bean;
        // The tree skips rendering its root node but renders its shell, so only the children that
        // populateTreeNodes adds become visible.
        tree = GuiElementFactory.getInstance().newTreeView(getAppContext());
        tree.setScriptClass("mstrTreeViewImpl");
        tree.setSubObjectType("treeView");
        tree.setRenderEntireTreeIframeReqNotWithstanding(false);
        tree.setRenderRoot(false);
        tree.setRenderShell(true);
        
        // Add any dynamic scripts
        addDynamicScriptFile("mstrObjectBrowserImpl.js", "mstrObjectBrowserImplScript");
        addDynamicScriptFile("mstrReportObjectsImpl.js", "mstrReportObjectsImplScript");
        
        addDynamicScriptFile("mstrDataExplorerImpl.js", "mstrDataExplorerImplScript");
        addDynamicScriptFile("objectBrowser.js", "objectBrowserScript");
        addDynamicScriptFile("mstrReportAllObjectsImpl.js", "mstrReportAllObjectsImplScript");
        // This is false unless the parent component is a ProjectBrowser that reports it is
        // targeting a filter.
        getClientSideHelper().getBonePropertiesGenerator().setProperty("isTargetingFilter", isTargetingFilter());
    
        // Initialize _deb block count with the elementsBlockCount preference
        int blockCount = Integer.valueOf(getAppContext().getPreferences().getValue("elementsBlockCount")); 
    	_deb.setBlockCount(blockCount);
    }

    
    @Override
    public void initializeCss()
    {
        super.initializeCss();
        // The inherited CSS prefix is prepended, so a prefix "x" gives the classes "xmstrBrowser"
        // and "xmstrInputText".
        cssBody = _cssPrefix + "mstrBrowser";
        cssFileSearch = _cssPrefix + "mstrInputText";
    }
    
    /** Initializes the image files that will be used in the transform. */
    @Override
    public void initializeImages()
    {
        super.initializeImages();
        String img = getResourcesFolder("Image");
        _imgAttribute = img + "treeAttribute.gif";
        _imgElement = img + "treeAttributeElement.gif";
        // Joins the image folder with the checkImage parameter value. The result is used only by
        // the non-DHTML ancestor selector's submit image.
        _imgCheck = img + getStringValue(checkImage);        
    }

	/**
	 * In tree mode the nodes are added before the tree is rendered. In block mode the rendered
	 * tree is appended to the divTreeWait block's markup, and after the branch it is also appended
	 * to output directly. Bean and object exceptions are turned into error markup, and the bone is
	 * still registered in DHTML after an error.
	 */
	@Override
	public void transformForRequestSuccessful(MarkupOutput output)
	{
		try
		{
			if (isRenderAsTree())
			{
				if (isBlockMode())
				{
					MarkupOutput mo = WebBeanFactory.getInstance().newMarkupOutput();
					ComponentBlock block = new ComponentBlock("divTreeWait", mo);
					
					output.append(block);
					
					populateTreeNodes(_deb.elements(), tree.getRootTreeNode());
					
					if ( isSearchDefined() )
					{
						getClientSideHelper().getBonePropertiesGenerator().setProperty("shouldScrollToSearchNode", true);
					}
					
					mo.append(tree.renderElement());
				}
				else
				{
					populateTreeNodes(_deb.elements(), tree.getRootTreeNode());
					
					if ( isSearchDefined() )
					{
						getClientSideHelper().getBonePropertiesGenerator().setProperty("shouldScrollToSearchNode", true);
					}
				}
				output.append(tree.renderElement());
			}
			else
			{
				renderBrowser(output);
			}
		}
		catch (WebObjectsException e)
		{
			displayError(output, CLASSNAME, "transformForRequestSuccessful", e);
		}
		catch (WebBeanException e)
		{
			displayError(output, CLASSNAME, "transformForRequestSuccessful", e);
		}
		
		if (isDhtml())
			renderRegisterBone(output);
	}

	public String getDescription()
	{
		return "Data Explorer Transform";
	}

	/**
	 * In DHTML, renderLayout is tried first and renderBrowserContent runs only when it returns
	 * false; outside DHTML the content is always rendered directly. Hidden inputs go into the div
	 * only when renderForm is off, because with renderForm on getForm adds them to the generated
	 * form instead.
	 */
	public void renderBrowser(MarkupOutput output) throws WebBeanException, WebObjectsException
	{
		// sets the main div
		Tag divTag = getTagsFactory().newDivTag();
		divTag.setAttribute("sty", "body");
		divTag.setCssClass(getBodyCssClassName());
		
		Tag contentDiv = divTag.addChild("div");
		
		// If we are in DHTML mode and we render using the layout.		
		if (!isDhtml() || !(renderLayout(contentDiv.getContent())))
		{
			renderBrowserContent(contentDiv.getContent());
		}
	
	
		if ( !isRenderFormSet() )
			renderHiddenInputs(divTag.getContent());
		
		if ( isDhtml() )
			getForm(divTag).render(output);
		else
			divTag.render(output);
	}
	
	@Override
	public Class getSupportedBeanType()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getSupportedBeanType", "Property value", DataExplorerBean.class);

		return DataExplorerBean.class;
	}
	
	/**
	 * renderForm defaults to FALSE, so the transform creates no form of its own unless the
	 * parameter is set.
	 */
	private boolean isRenderFormSet() {
		return isTrue(renderForm);
	}

	private String getBodyCssClassName()
	{
		return cssBody;
	}
	
	
	/**
	 * Generates the hidden inputs pointing to the IDs of the browse and search events.
	 * 
	 * @param output where the markup will be added.
	 */
	public void renderHiddenInputs(MarkupOutput output)
	{
		// Writes one hidden input for each event that getHiddenInputsEventList returns, which can
		// be none, one or two.
		HTMLHelper.generateHiddenInputsForEventList(output, getAppContext()
                .getContainerServices(), 0, getHiddenInputsEventList(),
                isDhtml(), _bean.getRoot().getMaximumStateLevel(), newNamespaceEncoder());
	}
	
	/**
	 * Returns contentTag unchanged when renderForm is off, so callers can always render the
	 * result. When renderForm is on, it returns a new form that holds the hidden inputs first and
	 * contentTag after them.
	 */
	protected Tag getForm(Tag contentTag)
	{
		Tag result = contentTag;

		if (isRenderFormSet())
		{
			// Adds the forms code
		    result = getEventManager().generateForm(_bean, isIFrameEnabled());

		    // Adds the hidden inputs
		    renderHiddenInputs(result.getContent());
		    
			// Adds the content tag to the other div
		    result.addChild(contentTag);
		}
		
		
		return result;
	}
	
	/**
	 * Adds the browse event and then the search event, skipping whichever is null. The list is
	 * empty when neither event is available.
	 */
	protected ArrayList getHiddenInputsEventList()
	{
		ArrayList eventList = new ArrayList();
		if (getBrowseEvent() != null) {
			eventList.add(getBrowseEvent());
		}
		if (getSearchEvent() != null) {
			eventList.add(getSearchEvent());
		}
		return eventList;
	}
	
	/**
	 * Builds a single-row table whose cells hold the ancestor selector, the up link and the format
	 * toggle. Then it renders the search section, the unit list, the paging control and the object
	 * count, in that order.
	 */
	public void renderBrowserContent(MarkupOutput output) throws WebObjectsException, WebBeanException
	{
		TableTag table = getTagsFactory().newTableTag();
		RowTag tr = table.addRow();
		
		renderAncestorsSelector(tr.addCell().getContent());
		renderOpenParentLink(tr.addCell().getContent());
		renderDisplayFormatIcon(tr.addCell().getContent());
		
		table.render(output);
		
		renderSearchSection(output);
		renderList(output);
		renderIncrementalFetch(output);
		renderObjectCount(output);
	}

	public void renderDisplayFormatIcon(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASSNAME, "renderDisplayFormatIcon", output);
		
		try 
		{	
			AnchorTag anchor = generateAnchor(getChangeDisplayFormatEvent());
			anchor.setUseIFrame(isIFrameEnabled());
					
			ImageTag img = (ImageTag) anchor.addChild("img");			
			// The CSS suffix names the format that a click switches to: "List" while rendering as
			// a tree, "Tree" otherwise. The alt text is descriptor 5292 or 5268 on the same
			// condition.
			img.setCssClass("mstrIcon-btn mstrIcon-btnChangeDisplayFormat" + (isRenderAsTree()? "List" : "Tree"));
			img.setAlt(isRenderAsTree()?getDescriptor(5292):getDescriptor(5268));
			img.setSrc(this._imgBlank);
			img.setId("changeFormat");

			anchor.render(output);				
		}
		finally 
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "renderDisplayFormatIcon");
		}	
	}
	
	
	public WebEvent getGoToEvent()
	{
		
		return getBrowseEvent();
	}
	
	/**
	 * This argument ID receives the new block start: generateIncrementalFetchNode passes it to
	 * setArgumentValue, and the list paging control gets it as goToArgId.
	 */
	public int getGoToArgument()
	{
		return 4104001;
	}
	
	
	/**
	 * List-mode links use parent event 83002, and tree nodes use 83004 through
	 * getBrowseWithPathEvent's ID in getTreeNodeEvent.
	 */
	protected WebEvent getBrowseEvent()
	{
		return _deb.getParent().getWebEvent(83002);
	}
	
	protected WebEvent getBrowseWithPathEvent()
	{
		return _deb.getParent().getWebEvent(83004);
	}
	
	/**
	 * Searching is offered only when the first loaded unit has type 1048576. An empty unit list,
	 * any other first unit type, or a WebBeanException while reading the units all make this
	 * return null, and then the search section and its hidden input are left out.
	 */
	protected WebEvent getSearchEvent()
	{
		try {
			WebDisplayUnit unit = _deb.elements().isEmpty()?null:(WebDisplayUnit) _deb.elements().get(0);
			if (unit != null && unit.getDisplayUnitType() == 1048576)
			{
				return ((ProjectBrowser) _deb.getParent()).getWebEvent(83003);
			}
		} catch (WebBeanException e){
			;
		}
		return null;
	}
	
	/**
	 * When the parent event exists, argument 83004 is set to "1" before the event is returned; a
	 * null event is passed through unchanged.
	 */
	protected WebEvent getChangeDisplayFormatEvent()
	{
		ProjectBrowser pb = ((ProjectBrowser) _deb.getParent());
		WebEvent e = pb.getWebEvent(83005);
		if(e != null) {
			e.setArgumentValue(83004, "1");
		}
		return e;
	}
	

	
	/**
	 * Builds the list-mode link for a unit. Type 1048576 gets argument 4104004 set to ID, "~" and
	 * display name (ID "A1" with name "North" gives "A1~North"), but only when the current
	 * attribute has child attributes. Type 1048577 gets 4104003 set to its ID unless it is locked.
	 * Every other case returns null, and renderNameInfo then shows plain text.
	 */
	public WebEvent getEvent(WebDisplayUnit displayUnit)
	{
		WebEvent event = null;

		switch (displayUnit.getDisplayUnitType())
		{
			case 1048576:
				if (hasChildAttibutes())
				{
					event = _deb.getParent().getWebEvent(83002);
					event.setArgumentValue(
							4104004,
							displayUnit.getID() + "~" + displayUnit.getDisplayName());
				}
				break;

			case 1048577:
				if (!isLocked(displayUnit))
				{
					event = _deb.getParent().getWebEvent(83002);
					event.setArgumentValue(
							4104003,
							displayUnit.getID());
				}
				break;
		}

		return event;
	}
	
	/**
	 * Same rules as getEvent, but it uses event 83004 and also links type 1, which always gets an
	 * event with "ID~Name". A null unit or an unlinked case returns null, and newTreeNode then
	 * makes a leaf.
	 */
	public WebEvent getTreeNodeEvent(WebDisplayUnit displayUnit, boolean formatID)
	{
		WebEvent event = null;

		if (displayUnit != null)
		{
			switch (displayUnit.getDisplayUnitType())
			{
				case 1:
					// Create an event that contains a second path go to, for the tree.
					event = _deb.getParent().getWebEvent(
							83004);
					event.setArgumentValue(
							4104004,
							displayUnit.getID() + "~" + displayUnit.getDisplayName());
					break;
					
				case 1048576:
					if (hasChildAttibutes())
					{
						event = _deb.getParent().getWebEvent(
										83004);
						event.setArgumentValue(
								4104004,
								displayUnit.getID() + "~" + displayUnit.getDisplayName());
					}
					break;
	
				case 1048577:
					if (!isLocked(displayUnit))
					{
						event = _deb.getParent().getWebEvent(
								83004);
						event.setArgumentValue(
								4104003,
								displayUnit.getID());
					}
					break;
			}
		}

		return event;
	}
	
	/**
	 * NO is stored before the lookup, so a missing dimension, a missing attribute or any exception
	 * all leave the answer at NO. YES is stored only when the bean's current attribute has at
	 * least one child. The same cached answer then applies to every unit in the render.
	 */
	private boolean hasChildAttibutes() {
		if (_canDrill == EnumTriStateIndicator.MAYBE) {
			_canDrill = EnumTriStateIndicator.NO;
			try {
				WebDimension dim = (WebDimension) getDEBean().getObjectInfo();
				if (dim != null) {
					WebDimensionAttribute attr = dim.itemByID(getDEBean().getAttributeID());
					if (attr != null) {
						_canDrill = EnumTriStateIndicator.mapFromBoolean(attr.getChildren().size() > 0);
					}
				}
			} catch(Exception e) {
				_canDrill = EnumTriStateIndicator.NO;
			}
		}
		return _canDrill.mapToBoolean();
	}
	
	/**
	 * True only for a type 1048577 unit whose lock type is 2. A unit that is not a
	 * WebDimensionAttribute falls into the ClassCastException handler and counts as unlocked.
	 */
	private boolean isLocked(WebDisplayUnit displayUnit)
	{
		try {
			if (displayUnit != null && displayUnit.getDisplayUnitType() == 1048577)
				return ((WebDimensionAttribute) displayUnit).getLockType() == 2;

		} catch (ClassCastException e) {
			;
		}
		
		return false;
	}
	
	/**
	 * The markup nests as mainDiv, then the fileList div, then the small-icon div, then one block
	 * for each unit in bean order. mainDiv is written to output only at the end, so a
	 * MSTRCheckedException raised before that is logged and adds nothing to output.
	 */
	public void renderList(MarkupOutput output)
	{
		try
		{
			// The main div contains the file list div.
			Tag mainDiv = getTagsFactory().newDivTag();
			if (isDhtml())
				mainDiv.setStyle("position: relative;");
			Tag content = getTagsFactory().newDivTag();
			content.setAttribute("sty", "fileList");
			
			// Adds the small icon CSS class.
			Tag smallIconView = getTagsFactory().newDivTag();
			smallIconView.setCssClass(_cssPrefix + "mstrSmallIconView");
			

			WebDisplayUnits units = this._deb.elements();
			for (int i = 0; i < units.size(); i++)
			{
				WebDisplayUnit displayUnit= units.get(i);
				renderUnit(smallIconView.getContent(), displayUnit);
			}	
			
			smallIconView.render(content.getContent());
			
			// Added the final div tag to the container and sent it to output.				
			
			content.render(mainDiv.getContent());	
			mainDiv.render(output);
			
			
		} catch (MSTRCheckedException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "renderList", "EXCEPTION", e);
		}
	}

	/**
	 * _currentUnit is set before anything else, so getContext reflects this unit while its
	 * context-menu attributes and inner spans are built. The outer div gets the ty and title
	 * attributes and the object context-menu attributes, then the icon span, then the name span.
	 */
	public void renderUnit(MarkupOutput output, WebDisplayUnit displayUnit)
	{
		
		// Display unit currently rendered.
		_currentUnit = displayUnit;
		
		Tag spanTag = getTagsFactory().newDivTag();
		spanTag.setAttributes(getUnitAttributes(displayUnit));
		spanTag.setAttributes(getContextMenu("object").getTagAttributes());
		
		renderLayeredIconInfo(spanTag.getContent(), displayUnit);
		
		// Renders the item name
		renderNameInfo(spanTag.getContent(), displayUnit);
		spanTag.render(output);
	}
	
	
	public void renderLayeredIconInfo(MarkupOutput output, WebDisplayUnit displayUnit)
	{
		Tag spanTag = createSpan(displayUnit);
		//	You should use the new Icon namespace (mstrIcon-lv-). 
		String[] splittedCss = getCssName(displayUnit).split("_", 2);
		String namespace = "mstrIcon-lv";
		spanTag.setCssClass(
				namespace + "-" + splittedCss[0] + " " + namespace);
		
		if(splittedCss.length > 1) {
			Tag changeStateIcon = getTagsFactory().newSpanTag();
			changeStateIcon.setCssClass(splittedCss[1]);
			spanTag.addChild(changeStateIcon);
		}
		spanTag.render(output);
	}
	
	/**
	 * ty is "e" only for type 1048576 and "a" for every other type. The title is the type's
	 * tooltip, which is empty for unknown types.
	 */
	public Map getUnitAttributes(WebDisplayUnit unit)
	{
		Map attributes = new HashMap();

		if ( unit.getDisplayUnitType() == 1048576 )
			attributes.put("ty", "e");
		else
			attributes.put("ty", "a");
		
		attributes.put("title", getImageTooltip(unit) );
		
		return attributes;
	}

	/**
	 * The returned name drives both the layered icon classes and the tree node class. Types other
	 * than 1048576 and 1048577 get an empty string.
	 */
	protected String getCssName(WebDisplayUnit displayUnit)
	{
		switch (displayUnit.getDisplayUnitType())
		{
			case 1048576:
				// element
				return "ae";
				
			case 1048577:
				// attribute
				if (isLocked(displayUnit))
					return "a_locked";
				else
					return "a";
		}

		return "";
	}
	
	/** Returns the image associated with a display unit. */
	protected String getImageName(WebDisplayUnit displayUnit)
	{
		// Falls back to the blank image for any type other than 1048576 and 1048577.
		String imgName;

		// Chooses the image that will represent the unit
		switch (displayUnit.getDisplayUnitType())
		{
			case 1048576:
				imgName = _imgElement;
				break;

			case 1048577:
				imgName = _imgAttribute;
				break;

			default:
				imgName = _imgBlank;
		}

		return imgName;
	}

	/** Returns the text that is displayed as tool tip for the image associated with a display unit. */
	protected String getImageTooltip(WebDisplayUnit displayUnit)
	{
		// Starts as an empty string, so types that match no case get an empty tooltip.
		String imgTooltip = "";

		// Chooses the tool tip that will represent the unit
		switch (displayUnit.getDisplayUnitType())
		{
			case 1048576:
				imgTooltip = getDescriptor(4016);
				break;

			case 1048577:
				imgTooltip = getDescriptor(4015);
				break;

			default: 	
		}

		return imgTooltip;
	}


		/**
		 * When getEvent returns an event, the name is wrapped in a span inside an anchor; in DHTML
		 * the anchor's onclick hands the click to this bone's selectOrExecute. When there is no
		 * event, the encoded name is appended as bare content of the span, so the unit cannot be
		 * clicked.
		 */
		public void renderNameInfo(MarkupOutput output, WebDisplayUnit displayUnit)
		{
			
			// Gets the event and generates the anchor (link)
	    	WebEvent event = getEvent(displayUnit);
		
			String displayUnitName = getDisplayUnitName(displayUnit) ;
			
			AnchorTag anchorHtml = null ;
			
	    	if (event != null)
	    	{
				anchorHtml = generateAnchor(event);
				if (isDhtml())
				{	
					anchorHtml.setAttribute("onclick", "return ralrerix.bone('"+ this.getID() +"').selectOrExecute(arguments[0]);");
				}
				anchorHtml.setUseIFrame(isIFrameEnabled());
				anchorHtml.setAttribute("title", displayUnit.getDisplayName());
				
				Tag innerSpan = getTagsFactory().newSpanTag();
				innerSpan.addTextChild(displayUnitName);
				innerSpan.setAttribute("innerSpan", "-1");
				innerSpan.setAttribute("dg", "-1");
				innerSpan.render(anchorHtml.getContent());
			}
	    	
			Tag smallIconTag = createSpan(displayUnit);
			
			// Adds the anchor
			if (anchorHtml != null)
				smallIconTag.addChild(anchorHtml);
			else
				smallIconTag.getContent().append(displayUnitName);
			
			
			// Sends everything to output
			smallIconTag.render(output);
	
			
		}

	
		/** Gets the HTML-encoded display name of the displayUnit. */
		public String getDisplayUnitName(WebDisplayUnit displayUnit)
		{
			// A fresh markup buffer is used for each call, so nothing from earlier names carries
			// over into the returned string.
			MarkupOutput objectName = WebBeanFactory.getInstance().newMarkupOutput();

		    objectName.appendHtml(displayUnit.getDisplayName());
		    
			return objectName.getCopyAsString();
		}
	
	
	/**
	 * The three generators share one select and one indent buffer, and their order sets the
	 * nesting shown: folder ancestors first, then the dimension, then the browse path. The last
	 * browse-path option is marked selected, or the dimension option when the path adds none.
	 * Folder-link options follow with no indent.
	 */
	public void renderAncestorsSelector(MarkupOutput output)
	{
    	SelectTag select = getTagsFactory().newSelectTag();
		
		StringBuffer indent = new StringBuffer("");

		renderDimensionAncestorSelector(output, select, indent);
		Tag dimOption = generateDimensionSelector(select, indent);
		Tag currOption = generateBrowsePathElementsSelector(select, indent);
		
		if (currOption != null) {
			currOption.setAttribute("selected", "1");
		} else if (dimOption != null) {
			dimOption.setAttribute("selected", "1");
		}
		
		renderFolderLinkOptions(select.getContent());
		
		if (isDhtml())
		{			
			// On Change action
			String onChangeJS = getStringValue(levelChangeJS);
			// No onchange handler is set when the levelChangeJS parameter is empty.
			if (StringUtils.isNotEmpty(onChangeJS)) {
				select.setAttribute("onchange", onChangeJS);
			} 
		
			// Render the select
			select.render(output);

			// Now render the init code
		    Tag scriptTag = getTagsFactory().newScriptTag();

			// The browse event ID is passed to the client script as a quoted string, and only when
			// the ralrerix object exists.
			final String scriptInit = "if (typeof(ralrerix) != 'undefined')loadInit('objectBrowserScript', 'objectBrowserTempEventName = \"" + String.valueOf(83002) 
				+ "\";');";
		    
			scriptTag.addTextChild(scriptInit);
			
		    scriptTag.render(output);
		}
		else
		{
			// The image input is named with the browse event ID, or with an empty string when
			// there is no browse event. With renderForm on, getForm wraps the select and the image
			// is added after it inside the same form.
			String eventStr = "";
			if (getBrowseEvent() != null)
				eventStr = String.valueOf(getBrowseEvent().getID());
			
			InputTag tag = HTMLHelper.newInputImage(eventStr, _imgCheck, "22", "21",
                     getDescriptor(2104), newNamespaceEncoder());
			tag.setAttribute("align", "absmiddle");
			
			// Adds the select box
			if (isRenderFormSet())
			{				
				Tag form = getForm(select);
				form.addChild(tag);
				form.render(output);
			}
			else
			{
				// Renders select
				select.render(output);
				// Renders the input image
				tag.render(output);
			}
		}
	}
	
	
	/**
	 * For type 1048577, oty is written as 12 and acl comes from the underlying attribute's granted
	 * access; other types report their own display unit type as oty. Only type 1048576 gets a pid,
	 * set to the bean's attribute ID.
	 */
	private Tag createSpan(WebDisplayUnit displayUnit)
	{
		Tag smallIconTag = getTagsFactory().newSpanTag();
		smallIconTag.setAttribute("oid", displayUnit.getID());
		smallIconTag.setAttribute("id", displayUnit.getID());
		smallIconTag.setAttribute("ds", displayUnit.getDisplayName());
		if ( displayUnit.getDisplayUnitType() == 1048577 )
		{
			smallIconTag.setAttribute("oty",
					String.valueOf(12)); //Let's pretend it is an attribute
			smallIconTag.setAttribute("acl",
					String.valueOf(((WebDimensionAttribute)displayUnit).getAttribute().getAccessGranted())); //Access granted on the attribute
		}
		else
		{
			smallIconTag.setAttribute("oty", String.valueOf(displayUnit.getDisplayUnitType()));
		}
		smallIconTag.setAttribute("dty", String.valueOf(displayUnit.getDisplayUnitType()));
		smallIconTag.setAttribute("ost", "-1");
		
		if (displayUnit.getDisplayUnitType() == 1048576)
		{
			smallIconTag.setAttribute("ty", "e");
			smallIconTag.setAttribute("pid", ((DataExplorerBean) _bean).getAttributeID());
		}
		else
		{
			smallIconTag.setAttribute("ty", "a");
		}
			
		return smallIconTag;
	}
	
	

	/**
	 * Apart from adding options, this sets the select's sty and id, using the name of the browse
	 * event's argument 83003. That is why it runs first even though its return value is ignored.
	 * An ancestor folder is listed only if a folder link has the same ID and the folder is not
	 * hidden. A WebBeanException leaves no ancestor options.
	 */
	private Tag renderDimensionAncestorSelector(MarkupOutput output, SelectTag select, StringBuffer indent)
	{
		SimpleList ancestorsList = null;
		
		Tag result = null;

		try
		{
			ancestorsList = this._deb.getObjectInfo().getAncestors();
		}
		catch (WebBeanException e)
		{
			ancestorsList = null;
		}
		
		select.setAttribute("sty", "folderList");
		WebEvent browseEvent = getBrowseEvent();
		if(browseEvent != null) {
			select.setId(getArgumentName(browseEvent, 83003));
		}
		int index = 0;
		
		if (ancestorsList != null)
		{
			for (index = 0; index < ancestorsList.size(); index++)
			{
				WebFolder folder = (WebFolder) ancestorsList.item(index);
				
				// The current folder is listed only if its ID matches one of the
				// folder links passed to the Data Explorer.
				if ( isFolderLink(folder) && !folder.isHidden() )
				{
					result = select.addOption();
					setOptionProperties(8, folder.getID(),folder.getDisplayName(), indent, result);
	
					indent.append(DOUBLE_SPACE);
				}
			}
		}

		return result;
	}

	/**
	 * Linear scan by ID over the cached folder links. It returns false when the list is empty.
	 */
	private boolean isFolderLink(WebObjectInfo folder)
	{
		boolean isPresent = false;
		if ( getFolderLinkList() != null )
		{
			for ( int i=0; i < getFolderLinkList().size(); i++ )
			{
				WebObjectInfo objInfo = (WebObjectInfo) getFolderLinkList().get(i);
				if ( objInfo.getID().equals(folder.getID()) )
				{
					isPresent = true;
					break;
				}
			}
		}
		return isPresent;
	}
	
	/**
	 * The folder's display name is replaced by the descriptor named by DescId when that is set,
	 * otherwise by Desc when that is set, otherwise left as it is. Null links and links whose
	 * lookup throws IllegalArgumentException are skipped.
	 */
	public ArrayList getFolderLinkList()
	{
		if (_folderLinkList == null)
		{
			_folderLinkList = new ArrayList();
			SimpleList objectInfoList = getAppContext().getPageManager().getFolderLinkList().getFolderLinks(_deb, 4, getProjectID());
			
			if (objectInfoList != null)
			{	
				// Adds the folder links to the folder list
				FolderLink folderLink = null;
				WebFolder folderObj;
		
				for (int i=0; i < objectInfoList.size(); i++)
				{
					folderLink = (FolderLink)objectInfoList.item(i);
					if (folderLink != null)
					{
						try
						{
							folderObj = (WebFolder)folderLink.getWebFolderObject(getAppContext());
							if (folderObj != null)
							{
								if (StringUtils.isNotEmpty(folderLink.getDescId()))
								{
									folderObj.setDisplayName(getDescriptor(folderLink.getDescId()));
								}
								else if (StringUtils.isNotEmpty(folderLink.getDesc()))
								{
									folderObj.setDisplayName(folderLink.getDesc());
								}
								_folderLinkList.add(folderObj);
							}
						}
						catch (IllegalArgumentException e) 
						{
							;
						}
					}				
				}
			}
		}
		
		return _folderLinkList;
	}
	
	/**
	 * Each folder link becomes an option with value "8__" plus its ID, labelled with its effective
	 * shortcut name. Folders for which isNamedFolder(28) is true are left out. If that check
	 * throws, the folder counts as not named and is listed.
	 */
	public void renderFolderLinkOptions(MarkupOutput output)
	{
		WebFolder thisFolder = null;

		ArrayList folderList = getFolderLinkList();
		if (folderList != null)
		{
			for (int i=0; i < folderList.size(); i++)
			{
				thisFolder = (WebFolder)folderList.get(i);
				if (thisFolder != null)
				{
					boolean isNamedFolder = false;
					try {
						isNamedFolder = thisFolder.isNamedFolder(28);
					} catch (WebObjectsException e) {
						isNamedFolder = false;
					}
					if (!isNamedFolder)
					{
						Tag optionTag = getTagsFactory().newTag("option");
						optionTag.setAttribute("value", "8__" + thisFolder.getID());
						optionTag.addTextChild(ShortcutHelper.getEffectiveName(getAppContext(), thisFolder), true);
						optionTag.render(output);
					}
				}
			}
		}
	}
	
	
	/**
	 * Each path item adds an attribute option "1048577__ID" followed by at most one
	 * selected-element option "1048576__ID"; the break keeps only the first value the map yields.
	 * If the path does not end at the bean's current attribute, that attribute is added last. For
	 * example, path [Region with North selected] and current attribute City give Region, North,
	 * City with growing indents, and City is returned. A null or empty path adds nothing and
	 * returns null.
	 */
	private Tag generateBrowsePathElementsSelector(SelectTag select, StringBuffer indent)
	{
		Tag result = null;
		
		try {
			WebBrowsePath browsePath = getDEBean().getBrowsePath();
			
			if (browsePath != null && !browsePath.getBrowseHierarchyItems().isEmpty()) 
			{
				List itemsList = browsePath.getBrowseHierarchyItems();
	
				for (int i = 0; i < itemsList.size(); i++)
				{
					WebBrowseHierarchyItem bhi = (WebBrowseHierarchyItem) itemsList.get(i);
					
					result = select.addOption();
					setOptionProperties(1048577, bhi.getID(), bhi.getDisplayName(), indent, result);
					indent.append(DOUBLE_SPACE);

					Collection selectionValues = bhi.getSelectedWebElements().values();
					for(Iterator it = selectionValues.iterator(); it.hasNext(); ) {
						WebElement selection = (WebElement) it.next();
						
						result = select.addOption();
						setOptionProperties(1048576, selection.getID(), selection.getDisplayName(), indent, result);
						
						indent.append(DOUBLE_SPACE);
						
						// Only single value 
						break;
					}
					
				}
				
				// If the selected attribute is not the last item of the browse path,
				// it is added manually.
				//
				WebBrowseHierarchyItem lastItem = findCurrentAttributeInBrowsePath(itemsList);
				if ( lastItem == null)
				{
					WebDimension dim = (WebDimension) getDEBean().getObjectInfo();
					WebDimensionAttribute attribute = dim.itemByID(getDEBean().getAttributeID());
					WebObjectInfo selectedObjectInfo = attribute.getAttribute();
					
					result = select.addOption();
					setOptionProperties(1048577, selectedObjectInfo.getID(), selectedObjectInfo.getDisplayName(), indent, result);
					
					indent.append(DOUBLE_SPACE);
				}
			}
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "generateBrowsePathElementsSelector", "Could not render Data explorer ancestor path", e);
		}
		
		
		return result;
	}
	
	/**
	 * Adds one option with value "14__" plus the dimension ID and returns it. It returns null when
	 * there is no object info or the bean throws.
	 */
	private Tag generateDimensionSelector(SelectTag select, StringBuffer indent)
	{
		Tag result = null;
		
		try {
			WebObjectInfo dim = getDEBean().getObjectInfo();
			if ( dim != null )
			{
				result = select.addOption();
				setOptionProperties(14, dim.getID(), dim.getDisplayName(), indent, result);
				
				indent.append(DOUBLE_SPACE);
			}
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "generateDimensionSelector", "Could not render Data explorer Dimension", e);
		}
		
		return result;
	}
	


	/**
	 * The value is the type, then "__", then the ID: type 8 and ID "F1" give "8__F1". The label is
	 * the current indent followed by the display name added as HTML.
	 */
	private void setOptionProperties(int objectType, String id, String displayName,
			StringBuffer indent, Tag option) {
		
		//Append the object type id.
		StringBuffer buffer = new StringBuffer();
		buffer.append(String.valueOf(objectType)).append("__").append(id);
		
		// Adds the indenting
		option.addTextChild(indent.toString());
		
		
		//Retrieves the markup.
		option.getContent().appendHtml(displayName);

		option.setAttribute("value", buffer.toString());
	}
	
	/**
	 * Returns null for an empty path, and renderOpenParentLink treats that as project level.
	 */
	private static WebBrowseHierarchyItem getLast(WebBrowsePath browsePath) {
		List items = browsePath.getBrowseHierarchyItems();
		return (WebBrowseHierarchyItem) (items.isEmpty() ? null : items.get(items.size() - 1));
	}
	
	/**
	 * renderOpenParentLink calls this only when the path has at least two items, so index size - 2
	 * points at the item before the last.
	 */
	private static WebBrowseHierarchyItem getSecondLast(WebBrowsePath browsePath) {
	    List items = browsePath.getBrowseHierarchyItems();
	    return (WebBrowseHierarchyItem) (items.isEmpty() ? null : items.get(items.size() - 2));
	}



	/**
	 * Picks the up target from the browse path. An empty path sets 83003 to "8__" plus the parent
	 * ID. A last item with no selection sets "14__" plus the dimension ID when it is the only
	 * item, and otherwise the first selected element of the item before it as "1048576__ID". A
	 * last item with a selection sets "1048577__" plus its ID. Example: path [Region with North
	 * selected, City] sets "1048576__" plus North's ID.
	 */
	public void renderOpenParentLink(MarkupOutput output) {
		
		try {
	    	WebBrowsePath path = getDEBean().getBrowsePath();
	    	WebBrowseHierarchyItem lastItem = getLast(path);
			WebEvent event;
		    if (lastItem == null) { // they're at the Project level
		    	event = getBrowseEvent();
		    	String objectID = null;
		    	try {
					objectID = _deb.getParentID();
				} catch (WebBeanException e) { // Means we can't set up the event
					// Without a parent ID there is no target, so event becomes null and
					// showBrowseUpAnchor renders nothing.
					event = null;
				}
		    	if (objectID != null)
		    		event.setArgumentValue(83003, "8__" + objectID);
				
		    } else {
		        event = getBrowseEvent();
		        if (lastItem.getSelectedWebElements().isEmpty()) { 
		            // last item in browse path is an attribute
		            if (path.getBrowseHierarchyItems().size() == 1) {
		                // this was the first attribute that was selected: send along the oid of the parent.
		                event.setArgumentValue(83003, "14__" + getDEBean().getObjectID());
		            } else {
		                WebBrowseHierarchyItem bhi = getSecondLast(path);
		                if (bhi != null) {
		                    // in order to retreive elements of a previous attribute
		                    // we must treat it as an element and supply the element's OID
		                    WebElement element = (WebElement) bhi.getSelectedWebElements().values().iterator().next();
		                    event.setArgumentValue(83003, "1048576__" + element.getID());
		                }
		            }
		        } else {
		            event.setArgumentValue(83003, "1048577__" + lastItem.getID());
		        }
		    }
			showBrowseUpAnchor(output, event);
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "renderOpenParentLink",
					"Could not render Data explorer ancestor path", e);
		}
	}


	/**
	 * Nothing is rendered when event is null. DHTML gets an anchor around a blank image styled as
	 * the up-folder button. HTML mode gets an image input named by the event ID, wrapped by
	 * getForm.
	 */
	private void showBrowseUpAnchor(MarkupOutput output, WebEvent event) {
		if (event != null)
		{
		if(isDhtml())
		{
			AnchorTag anchor = generateAnchor(event);
			anchor.setUseIFrame(isIFrameEnabled());
					
			ImageTag img = (ImageTag) anchor.addChild("img");
			img.setCssClass("mstrIcon-btn mstrIcon-btnUpFolder");
			img.setAlt(getDescriptor(2304));
			img.setSrc(this._imgBlank);
			img.setId("upFolder");
			anchor.render(output);
		} else {
			InputTag inputTag = HTMLHelper.newInputImage(String.valueOf(event.getID()), _imgBlank, "", "", getDescriptor(2304), newNamespaceEncoder());			
			inputTag.setCssClass("btnUpFolder");		
			this.getForm(inputTag).render(output);		
			}
		}
	}

	private DataExplorerBean getDEBean() {
		return (DataExplorerBean) _bean;
	}
	

	/**
	 * Returns the last path item only when its ID equals the bean's current attribute ID.
	 * Otherwise, or for an empty list, it returns null, and the caller then appends the current
	 * attribute itself.
	 */
	private WebBrowseHierarchyItem findCurrentAttributeInBrowsePath(List itemsList)
	{
		WebBrowseHierarchyItem bhi = null;
		
		if (itemsList.size() > 0)
		{
			WebBrowseHierarchyItem lastItem = (WebBrowseHierarchyItem)itemsList.get(itemsList.size()-1);
			
			if ( lastItem.getID().equals(getDEBean().getAttributeID()) )
			{
				bhi = lastItem;
			}

		}
		return bhi;
	}
	
	
	/**
	 * The whole section is left out when getSearchEvent returns null. Outside DHTML it is wrapped
	 * by getForm so that it can submit by itself when renderForm is on.
	 */
	public void renderSearchSection(MarkupOutput output)
	{
		if (getSearchEvent() != null)
		{
			Tag mainDiv = getTagsFactory().newDivTag();
			mainDiv.setCssClass("mstrSearchDiv");
		
			// Adds the search label
			Tag spanTag = getTagsFactory().newSpanTag();
			spanTag.setAttribute("id", "name_label");
			spanTag.addTextChild(getDescriptor(
					538));
			
			mainDiv.addChild(spanTag);
		
			renderSearchBox(mainDiv.getContent());
			renderSearchButton(mainDiv.getContent());
		
			// Send the markup to output
			if (isDhtml())
			{
				mainDiv.render(output);
			}
			else
				this.getForm(mainDiv).render(output);
		}
	}
	
	public void renderSearchButton(MarkupOutput output)
	{	
		WebEvent event = getSearchEvent();
		String eventStr = "";
		
		if (event != null)
		{
			// The image input is named by the search event ID. In DHTML its onclick is set to the
			// text that getSearchJavaScript returns.
			InputTag inputTag = HTMLHelper.newInputImage(String.valueOf(event.getID()), _imgBlank, "", "", getDescriptor(10), newNamespaceEncoder());
			inputTag.setCssClass("mstrIcon-btn mstrIcon-btnFind");
				
			if (isDhtml())
				
				inputTag.setAttribute("onclick", getSearchJavaScript());
			
			inputTag.setAttribute("id", "search");
			
			inputTag.render(output);
		}
	}
	private String getSearchJavaScript() {
	   return "";
	}

	/**
	 * The box starts with the search object's name when isSearchDefined is true, but setValue then
	 * replaces that with the bean's current search pattern. The input is named by the search
	 * event's argument name for 4104005.
	 */
	public void renderSearchBox(MarkupOutput output)
	{
		String defaultValue = null;
		if (isSearchDefined())
		{
			WebSearch trueObjInfo = getSearchObject();
			defaultValue = trueObjInfo.getDisplayName();			
		}
						
		WebEvent searchEvent = getSearchEvent();
		String argumentName = "";
		
		if (searchEvent != null)
		{
			InputTag textBox = HTMLHelper.newInputText(getSearchPatternArgument(searchEvent), defaultValue != null  ? defaultValue : "", "", "", newNamespaceEncoder());
			textBox.setCssClass(getSearchCSSClassName());
			String currentSearchPattern = _deb.getSearchPattern();

		
			textBox.setValue(currentSearchPattern);
			
			if (isDhtml())
			{
				textBox.setAttribute("onkeydown", "return checkForFormSubmit(this,'" + String.valueOf(searchEvent.getID()) + "');");
			}			
			textBox.render(output);
		}
	}


	/**
	 * This returns false here, so renderSearchBox skips getSearchObject and the tree never sets
	 * shouldScrollToSearchNode. Being protected, it can be overridden.
	 */
	protected boolean isSearchDefined() {
		return false;
	}


	protected WebSearch getSearchObject() {
		return null;
	}
	
	protected String getSearchPatternArgument(WebEvent searchEvent) {
		return searchEvent.getArgumentName(4104005);
	}
	
	protected String getSearchCSSClassName()
	{
		return cssFileSearch;
	}


	/**
	 * The caller must make sure getGoToEvent is not null, because the event is used here without a
	 * check. The fetch event carries the current search pattern in argument 4104005, so paging
	 * keeps the same filter, and goToArgId tells the control which argument receives the new block
	 * start. The page-block and navigation-type parameter values are read as Integer.
	 */
	protected IncrementalFetch getIncrementalFetchComponent()
	{
		IncrementalFetch incrementalFetch = GuiElementFactory.getInstance().
		newIncrementalFetch(getAppContext());
		
		// Initialize the gif names
		incrementalFetch.initializeIncrementalFetch();
		
		// Set the webComponent
		incrementalFetch.setWebComponent(_bean);
		
		incrementalFetch.setUseIFrame(this.isIFrameEnabled());


		incrementalFetch.setProperty("blockBegin", getBlockPosition());
		incrementalFetch.setProperty("blockCount", getBlockSize());
		incrementalFetch.setProperty("totalCount", this.getChildCount());
		incrementalFetch.setProperty("listSize", (Integer)incrementalFetchPageBlock.getValue());
		incrementalFetch.setProperty("navButtons", (Integer)incrementalFetchNavigationType.getValue());
		
		incrementalFetch.setProperty("useForm", Boolean.FALSE);
		incrementalFetch.setProperty("elemDisplay", Boolean.FALSE);
		incrementalFetch.setProperty("showDisabled", Boolean.TRUE);
		
		WebEvent btnEvent = this.getGoToEvent();
		btnEvent.setArgumentValue(4104005,_deb.getSearchPattern());
		incrementalFetch.setProperty("fetchEvent", btnEvent);
		
		incrementalFetch.setProperty("goToArgId",this.getGoToArgument());
		
		
		return incrementalFetch;
	}
	
	/**
	 * The paging control is rendered only when a browse event exists to carry the page requests.
	 */
	public void renderIncrementalFetch(MarkupOutput output)
	{
		if (getGoToEvent() != null)
		{	
			IncrementalFetch incrementalFetch = getIncrementalFetchComponent();
			incrementalFetch.renderElement(output);
			
		}
	}
	
	protected int getBlockPosition()
	{
		return _deb.getBlockBegin();
	}
	
	/**
	 * Starts from the bean's block count, which initializeTransform took from the
	 * elementsBlockCount preference. It is replaced by the current attribute's element source
	 * block count whenever the attribute and its underlying object are found. A WebBeanException
	 * is logged and the bean value is kept.
	 */
	protected int getBlockSize()
	{
		int blockSize = _deb.getBlockCount();
		try {
			
			WebDimension dim = (WebDimension) _deb.getObjectInfo();
			WebDimensionAttribute attr = dim.itemByID(_deb.getAttributeID());
			
			if(attr != null && attr.getAttribute() != null) {
				blockSize = attr.getAttribute().getElementSource().getBlockCount();
			}
				
						
		} catch(WebBeanException e)	{
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getBlockSize", e.getMessage(), e);		
		}
		
		return blockSize;
		
	}

	
	/**
	 * Returns 0 on a WebBeanException, which generateIncrementalFetchNode treats as having nothing
	 * to page.
	 */
	protected int getChildCount()
	{
		try
		{
			return _deb.elements().getChildCount();
		}
		catch (WebBeanException e)
		{
			return 0;
		}
	}
	
    /**
     * Descriptor 2107 has "##" replaced by the element count: 250 elements turn "##" into "250".
     * The table's id is the bone ID plus "_oCount". A WebBeanException is logged and nothing is
     * written.
     */
    public void renderObjectCount(MarkupOutput output)
    {
        try
        {
            Tag mainTableTag = getTagsFactory().newTableTag();
            mainTableTag.setId(getBoneId() + "_oCount");
            mainTableTag.setAttribute("width", "100%");
			mainTableTag.setAttribute("cellspacing", "2");
            Tag mainTableTrTag = getTagsFactory().newRowTag();
            mainTableTag.addChild(mainTableTrTag);

            Tag mainTableTdTag = getTagsFactory().newCellTag();
            mainTableTdTag.setAttribute("align", "LEFT");
            mainTableTrTag.addChild(mainTableTdTag);

			int elemCount = _deb.elements().getChildCount();
			String objectCountText = StringUtils.replaceString(
					getDescriptor(2107), "##",
					String.valueOf(elemCount));
			mainTableTdTag.addTextChild("&nbsp;" + objectCountText);
            
            mainTableTag.render(output);
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "renderObjectCount", "Error rendering object count.", e);
        }
    }


	/**
	 * Only the exact request value "true" selects the tree; a missing key or any other value
	 * selects the list browser.
	 */
	protected boolean isRenderAsTree() {
		RequestKeys keys = getAppContext().getRequestKeys();
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASSNAME, "isRenderAsTree");
		
        return "true".equals((String) keys.getValue("isTreeRequest"));
	}
	
    // Adds the data in WebDisplayUnits to the tree
    protected void populateTreeNodes(WebDisplayUnits collection, TreeNode parent)
    {
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASSNAME, "populateTreeNodes");

        // Adds the previous incremental anchor
        parent.addChild(generateIncrementalFetchNode(INCREMENTAL_FETCH_PREVIOUS));
        
        // For each unit, creates a node and adds it to the tree.
        for (int i = 0; i < collection.size(); i++)
        {
            parent.addChild(createNewNode(collection.get(i), false));
        }
        
        // Adds the following incremental anchor
        parent.addChild(generateIncrementalFetchNode(INCREMENTAL_FETCH_NEXT));
        
        if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASSNAME, "populateTreeNodes");
    }
    
    
    /**
     * pageCount rounds up, and the block start is 1-based. With 250 elements and a block size of
     * 100, pageCount is (249/100)+1 = 3. A block start of 101 gives currentPageIndex 100/100 = 1,
     * so the previous node targets 1 and the next node targets 201. No node is made when the count
     * is 0 or less, the block size is -1, there is only one page, the current unit has no tree
     * event, or the page is the first (for previous) or last (for next).
     */
    protected TreeNode generateIncrementalFetchNode(int nodePosition)
    {
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASSNAME, "generateIncrementalFetchNode");

    	final String cssPrevious = "fetchPrevious";
    	final String cssNext = "fetchMore";
    	
    	final String incrementalFetchID = "incrementalFetch";

        WebEvent userEvent =  null;
        
        int pageBlockSize = getBlockSize();
    	int elemBlockBegin = _deb.getBlockBegin();	
    	int totalElemCount = this.getChildCount();
    	   	
    	if ((totalElemCount <= 0) || (pageBlockSize == -1))  
    		return null;
    	
        int elemCount = totalElemCount;
    	int pageCount = (elemCount - 1) / pageBlockSize + 1;
    	
    	if (pageCount <= 1) 
    		return null;
        
    	boolean show = false;
    	
    	// The event targets the unit the browse path ends at, which getCurrentUnit returns. At
    	// project level that unit is null, so no paging nodes appear.
    	userEvent =  getTreeNodeEvent(this.getCurrentUnit(), false); 
    	    			
    	if (userEvent != null)
    	{
    		int currentPageIndex = (elemBlockBegin - 1) / pageBlockSize;
    		
    		if (nodePosition == INCREMENTAL_FETCH_PREVIOUS && currentPageIndex > 0)
    		{
    			show = true;
    			elemBlockBegin -= pageBlockSize;
    			userEvent.setArgumentValue(this.getGoToArgument(), String.valueOf(elemBlockBegin));
    		}
    		else if (nodePosition == INCREMENTAL_FETCH_NEXT && currentPageIndex < pageCount-1)
    		{
    			show = true;
    			elemBlockBegin += pageBlockSize;
        		userEvent.setArgumentValue(this.getGoToArgument(), String.valueOf(elemBlockBegin));
    		}
    	}
    	
    	if (!show)
    	{
    		if (Log.logger.isLoggable(Level.FINE))
    			Log.logger.exiting(CLASSNAME, "generateIncrementalFetchNode");

    		return null;
    	}
    	
    	TreeNode newNode = new TreeNode();
    	// Descriptor 4508 labels the previous node and 4507 the next node, with "##" replaced by
    	// the block size.
    	newNode.setDisplayName(StringUtils.replaceString((nodePosition == INCREMENTAL_FETCH_PREVIOUS ? getDescriptor(4508) : getDescriptor(4507)), "##", String.valueOf(pageBlockSize)));
    	newNode.setID(incrementalFetchID);
    	newNode.setWebEvent(userEvent);

    	newNode.setCssClass(nodePosition == INCREMENTAL_FETCH_PREVIOUS ? cssPrevious : cssNext);
    	newNode.setLeaf(true);
    	newNode.setUseIFrame(isIFrameEnabled());
        
    	return newNode;        
    }
    
    // Creates a new node in the tree
    protected TreeNode createNewNode(Object element, boolean expanded)
    {
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASSNAME, "createNewNode");
		
    	TreeNode node = newTreeNode((WebDisplayUnit) element);
    	node.setExpanded(expanded);
    	
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASSNAME, "createNewNode");
		
    	return node;
    }  
    

    // Creates and populates the treenode with data from the object
    protected TreeNode newTreeNode(WebDisplayUnit info)
    {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASSNAME, "newTreeNode"); 
		
    	TreeNode tn = new TreeNode();
    	tn.setDisplayName(info.getDisplayName());
    	tn.setID(info.getID());
    	
    	WebEvent expandFolderEvent = getTreeNodeEvent(info, true);
    	
    	if (expandFolderEvent != null)
    	{
    		tn.setWebEvent(expandFolderEvent);
    		tn.setLeaf(false);
    	}
    	else
    	{
    		tn.setLeaf(true);
    	}
    	
		tn.setCssClass(getCssName(info));
		tn.addExtraArgument("id", info.getID());
		tn.addExtraArgument("oid", info.getID());
		tn.addExtraArgument("ds", getDisplayUnitName(info));
		tn.addExtraArgument("title", getDisplayUnitName(info));
		if ( info.getDisplayUnitType() == 1048577 )
		{
			tn.addExtraArgument("oty",
					String.valueOf(12)); //Let's pretend it is an attribute
			tn.addExtraArgument("acl",
					String.valueOf(((WebDimensionAttribute)info).getAttribute().getAccessGranted())); //Access granted on the attribute
		}
		else
		{
			tn.addExtraArgument("oty", String.valueOf(info.getDisplayUnitType()));
		}
		tn.addExtraArgument("dty", String.valueOf(info.getDisplayUnitType()));
		tn.addExtraArgument("ost", "-1");

		if (info.getDisplayUnitType() == 1048576) {
			tn.addExtraArgument("ty", "e");
			tn.addExtraArgument("pid", ((DataExplorerBean) _bean).getAttributeID());
		} else if(info.getDisplayUnitType() == 1) {
			tn.addExtraArgument("ty", "f");
		} else {
			tn.addExtraArgument("ty", "a");
		}
		
		// Context menu custom attributes
		Map cm = getContextMenu("object").getTagAttributes();
		Iterator itr = cm.entrySet().iterator();

		while(itr.hasNext()) {
			Map.Entry e = (Map.Entry)itr.next();
			tn.addExtraArgument(e.getKey().toString(), e.getValue().toString());
		}

    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASSNAME, "newTreeNode");
		
    	return tn;
   }
    
	/**
	 * Returns null at project level, when the path is null or empty, or when the bean throws. A
	 * last item with no selection resolves to the dimension item with that ID; otherwise it
	 * returns the item's first selected element.
	 */
	private WebDisplayUnit getCurrentUnit() {
		
		try	{
			WebBrowsePath path = getDEBean().getBrowsePath();
			if (path == null || path.getBrowseHierarchyItems().isEmpty()) { // project-level
	    		return null;
	    	}

			WebBrowseHierarchyItem lastItem = (WebBrowseHierarchyItem) path.getBrowseHierarchyItems().get(
					path.getBrowseHierarchyItems().size() - 1);
			
			if (lastItem.getSelectedWebElements().isEmpty()) {
				WebDimension dim = (WebDimension) getDEBean().getObjectInfo();
				return dim.itemByID(lastItem.getID());
			} else {
				return (WebDisplayUnit) lastItem.getSelectedWebElements().values().iterator().next();
			}
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "getCurrentUnit",
					"Could not retrieve the currently opened unit on the data explorer", e);
		}
		return null;
	}
	

	/**
	 * @see com.ralrerix.web.app.transforms.AbstractAppTransform#getContext()
	 */
	@Override
	protected TransformContext getContext() {
		return new DisplayUnitContext(_currentUnit);
	}
	
	/**
	 * Holds the display unit passed to the constructor or set later. Being an inner class, each
	 * instance is bound to its enclosing transform.
	 */
	public class DisplayUnitContext extends AbstractAppTransform.Context {
		
		private WebDisplayUnit displayUnit = null;
		
		public DisplayUnitContext(WebDisplayUnit unit) {
			super();
			this.displayUnit = unit;
		}
		
		public void setDisplayUnit(WebDisplayUnit unit) {
			displayUnit = unit;
		}
		
		public WebDisplayUnit getDisplayUnit() {
			return displayUnit;
		}
	}
	
	private boolean isTargetingFilter() {
		WebComponent parent = _deb.getParent();
		// The instanceof test is false for null, so a missing parent also gives false.
		if (parent != null && parent instanceof ProjectBrowser) {
			return ((ProjectBrowser)parent).isTargetingFilter();
		}
		return false;
	}
}
