/*
 * Renders a project browser tab bean's folder contents, either as a DHTML layout of div, anchor
 * and select tags or as a plain HTML layout of tables and forms. transformForRequestSuccessful
 * wraps the output in a div that is hidden unless its tab is current, and renderEditorContents
 * picks the layout; both layouts test bits of levelFlag to choose their sections. Folder path
 * state (current folder, ancestors, root, origin, shared and profile folders) is filled once per
 * instance by initAncestorListData and shared by the ancestor list and the up button.
 * initializeTransform must set the bean before any rendering, and bean events become anchors,
 * image inputs or hidden inputs.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.FolderLink;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.ObjectBrowserManagerBean;
import com.ralrerix.web.app.beans.ObjectManipulationDialogBean;
import com.ralrerix.web.app.beans.RWProjectBrowserTabBean;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.beans.TabManagerBean;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * This transform renders the contents of the ObjectBrowserTab bean, as a project browser.
 */
@Deprecated
public class ObjectBrowserTabOMDTransform extends AbstractObjectBrowserTabTransform {
	//Display level flags
	public static final int DISPLAY_LEVEL_CONTENTS_BODY_LIST = 0x01;
	/**
	 * The body flags are distinct powers of two, so several can be combined into one levelFlag
	 * value; for example 0x01 | 0x08 = 9 names the list and incremental fetch sections.
	 */
	public static final int DISPLAY_LEVEL_CONTENTS_BODY_ANCESTORS = 0x02;
	public static final int DISPLAY_LEVEL_CONTENTS_BODY_SEARCH = 0x04;
	public static final int DISPLAY_LEVEL_CONTENTS_BODY_INCREMENTAL_FETCH = 0x08;
	public static final int DISPLAY_LEVEL_CONTENTS_BODY_UP_BUTTON = 0x10;
	public static final int DISPLAY_LEVEL_CONTENTS_BODY_NEW_FOLDER_BUTTON = 0x20;
	/**
	 * -1 has every bit set, so it contains each flag above; it is the default value of levelFlag.
	 */
	public static final int DISPLAY_LEVEL_CONTENTS_BODY_ALL = -1;

	// images
	/**
     * The image to use for the "First Page" incremental fetch.
     */
    public FormalParameter imgFirstPage;

    /**
     * The image to use for the "First Page" incremental fetch when disabled.
     */
    public FormalParameter imgFirstPageDisabled;

    /**
     * The image to use for the "Previous Page" incremental fetch.
     */
    public FormalParameter imgPreviousPage;

    /**
     * The image to use for the "Previous Page" incremental fetch when disabled.
     */
    public FormalParameter imgPreviousPageDisabled;

    /**
     * The image to use for the "Next Page" incremental fetch.
     */
    public FormalParameter imgNextPage;

    /**
     * The image to use for the "Next Page" incremental fetch when disabled.
     */
    public FormalParameter imgNextPageDisabled;

    /**
     * The image to use for the "Last Page" incremental fetch.
     */
    public FormalParameter imgLastPage;

    /**
     * The image to use for the "Last Page" incremental fetch when disabled.
     */
    public FormalParameter imgLastPageDisabled;

    /**
     * Display level flags used when rendering the body contents.
     */
    public FormalParameter levelFlag;

    /**
     * Flag indicating whether the transform renders a form.
     */
    public FormalParameter createForm;

    /**
     * Script to apply to folder anchors.
     */
    public FormalParameter folderJS;

    /**
	 * Script to apply to incremental fetch anchors.
	 */
	public FormalParameter incrementalFetchJS;
	/**
	 * Script to apply to level change selection, level list select.
	 */
	public FormalParameter levelChangeJS;


    /**
     * Names under which the constructor registers the formal parameters, one for each public
     * FormalParameter field above.
     */
    public static final String FP_IMAGE_LAST_PAGE_DISABLED = "imgLastPageDisabled";
    public static final String FP_IMAGE_LAST_PAGE = "imgLastPage";
    public static final String FP_IMAGE_NEXT_PAGE_DISABLED = "imgNextPageDisabled";
    public static final String FP_IMAGE_NEXT_PAGE = "imgNextPage";
    public static final String FP_IMAGE_PREVIOUS_PAGE_DISABLED = "imgPreviousPageDisabled";
    public static final String FP_IMAGE_PREVIOUS_PAGE = "imgPreviousPage";
    public static final String FP_IMAGE_FIRST_PAGE_DISABLED = "imgFirstPageDisabled";
    public static final String FP_IMAGE_FIRST_PAGE = "imgFirstPage";
    public static final String FP_LEVEL_FLAG = "levelFlag";
    public static final String FP_CREATE_FORM = "createForm";
    public static final String FP_FOLDER_JS = "folderJS";
    public static final String FP_INCREMENTAL_FETCH_JS = "incrementalFetchJS";
    public static final String FP_LEVEL_CHANGE_JS = "levelChangeJS";
    /**
     * Source class name passed to the FINE-level entering, exiting and logp calls.
     */
    private static final String CLASS_NAME = ObjectBrowserTabOMDTransform.class.getName();

    /**
     * Full image URLs that initializeImages builds from the image resources folder and the
     * matching formal parameter values; only the HTML incremental fetch arrows read them, and they
     * stay null until initializeImages runs.
     */
    private String _imgFirstPage;
    private String _imgFirstPageDisabled;
    private String _imgPreviousPage;
    private String _imgPreviousPageDisabled;
    private String _imgNextPage;
    private String _imgNextPageDisabled;
    private String _imgLastPage;
    private String _imgLastPageDisabled;
    /**
     * Folder path state, set by initAncestorListData and read by the ancestor list, the up button
     * and the origin search; _root, _sharedReports and _myReports stay null until that method
     * runs.
     */
    private WebFolder _currentFolder;
    private WebFolder _root = null;
    private WebFolder _sharedReports = null;
    private WebFolder _myReports = null;
    private WebFolder _origin;
    private SimpleList _ancestors;
	/**
	 * Guard for initAncestorListData. It is set before any folder is loaded, so if loading throws,
	 * later calls on this instance return early rather than loading again.
	 */
	private boolean ancestorDataInitialized;
    
    

	protected String cssShortcut;
	protected String cssFileSearch;

    /**
     * Set by initializeCss to the CSS prefix plus the browser body class, and applied to the body
     * div in renderEditorContents.
     */
    protected String cssBody;
	protected String cssTreeTable;

	protected String styFolderList;
	protected String styShortcut;
	protected String styTreeTable;

	protected String tyFolderList;
	protected String tyShortcut;
	protected String tyTreeTable;

	protected String scriptClassFolderList;
	protected String scriptClassShortcut;
	protected String scriptClassTreeTable;
	
	/**
	 * Bean being rendered, cast from the transformable in initializeTransform; most methods use it
	 * without a null check, so initializeTransform must have received a non-null bean first.
	 */
	protected RWProjectBrowserTabBean _projectBrowserBean;
	/**
	 * Set only when the bean's parent is an ObjectBrowserManagerBean; otherwise null, which the
	 * HTML form code checks before it reads design mode.
	 */
	private ObjectBrowserManagerBean _obMgrBean;

	/**
	 * Feature availability read once in initializeTransform and combined in
	 * displayFolderContentsHTML to decide whether the modify button and the object option values
	 * are written.
	 */
	private boolean _pModifyReportList;
	private boolean _pPivot;
	private boolean _pReportFilterEditor;
    
	/**
	 * Creates a new ObjectBrowserTabOMDTransform transform.
	 */
	public ObjectBrowserTabOMDTransform() {
		// The base constructor runs first; iframeEnabled and includeDynamicScript, annotated
		// below, are inherited fields that are not created here.
		super();
		
	    // images
	    imgFirstPage = addFormalParameter(FP_IMAGE_FIRST_PAGE, 1, "arrow_first_inc_fetch.gif", "");
	    // Image defaults are bare file names; initializeImages later prefixes each one with the
	    // image resources folder to build the matching _img field.
	    imgFirstPageDisabled = addFormalParameter(FP_IMAGE_FIRST_PAGE_DISABLED, 1, "arrow_first_inc_fetch_disabled.gif", "");
	    imgPreviousPage = addFormalParameter(FP_IMAGE_PREVIOUS_PAGE, 1, "arrow_left_inc_fetch.gif", "");
	    imgPreviousPageDisabled = addFormalParameter(FP_IMAGE_PREVIOUS_PAGE_DISABLED, 1, "arrow_left_inc_fetch_disabled.gif", "");
	    imgNextPage = addFormalParameter(FP_IMAGE_NEXT_PAGE, 1, "arrow_right_inc_fetch.gif", "");
	    imgNextPageDisabled = addFormalParameter(FP_IMAGE_NEXT_PAGE_DISABLED, 1, "arrow_right_inc_fetch_disabled.gif", "");
	    imgLastPage = addFormalParameter(FP_IMAGE_LAST_PAGE, 1, "arrow_end_inc_fetch.gif", "");
	    imgLastPageDisabled = addFormalParameter(FP_IMAGE_LAST_PAGE_DISABLED, 1, "arrow_end_inc_fetch_disabled.gif", "");
	    
	    // levelFlag defaults to DISPLAY_LEVEL_CONTENTS_BODY_ALL, so every body section is
	    // considered unless a configuration narrows it.
	    levelFlag = addFormalParameter(FP_LEVEL_FLAG, 2, DISPLAY_LEVEL_CONTENTS_BODY_ALL, "Indicates the display level of information to use when rendering the body contents of this transform.");
	    createForm = addFormalParameter(FP_CREATE_FORM, 4, Boolean.TRUE, "Indicates if the HTML output to generate by this transform should be inside a FORM created here or not.");
	    // The three script parameters become attribute values: folderJS and incrementalFetchJS as
	    // onclick through generateAnchor, and levelChangeJS as onchange on the ancestor select in
	    // renderAncestorList.
	    folderJS = addFormalParameter(FP_FOLDER_JS, 1, "return omd.anchorToForm(this)", "The javascript function to execute when you click on the folder links");
	    incrementalFetchJS = addFormalParameter(FP_INCREMENTAL_FETCH_JS, 1, "return omd.anchorToForm(this)", "The javascript function to execute when you click on the incremental folder links");
	    levelChangeJS = addFormalParameter(FP_LEVEL_CHANGE_JS, 1, "processSelect(this)", "The javascript function to execute when you change the folder level");
	    
	    // set usable formal parameters
	    setAnnotation(imgFirstPage, FormalParameterAnnotation.USABLE);
	    // Each parameter added above, plus the two inherited ones, is marked USABLE.
	    setAnnotation(imgFirstPageDisabled, FormalParameterAnnotation.USABLE);
	    setAnnotation(imgPreviousPage, FormalParameterAnnotation.USABLE);
	    setAnnotation(imgPreviousPageDisabled, FormalParameterAnnotation.USABLE);
	    setAnnotation(imgNextPage, FormalParameterAnnotation.USABLE);
	    setAnnotation(imgNextPageDisabled, FormalParameterAnnotation.USABLE);
	    setAnnotation(imgLastPage, FormalParameterAnnotation.USABLE);
	    setAnnotation(imgLastPageDisabled, FormalParameterAnnotation.USABLE);
	    setAnnotation(levelFlag, FormalParameterAnnotation.USABLE);
	    setAnnotation(createForm, FormalParameterAnnotation.USABLE);
	    setAnnotation(folderJS, FormalParameterAnnotation.USABLE);
	    setAnnotation(incrementalFetchJS, FormalParameterAnnotation.USABLE);
	    setAnnotation(levelChangeJS, FormalParameterAnnotation.USABLE);
	    setAnnotation(iframeEnabled, FormalParameterAnnotation.USABLE);
	    setAnnotation(includeDynamicScript, FormalParameterAnnotation.USABLE);
	    
	}

	/** 
	 * Renders the transform body in a div.
	 * 
	 * @param output The output markup
	 * 
	 * @see com.ralrerix.web.beans.Transformable
	 */
	@Override
	public void transformForRequestSuccessful(MarkupOutput output) {
		// The level check avoids building the logger arguments when FINE logging is off; the same
		// pattern guards every entering and exiting call in this class.
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
	        Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", output);
		}
		// The outer div takes the bean's name as its id, so each tab's browser gets its own
		// element.
		Tag tag = getTagsFactory().newDivTag();
		tag.setId(_projectBrowserBean.getName());
		
		// Make hidy per tab
		if (_projectBrowserBean.getParent() instanceof TabManagerBean) {
			// Inside a TabManagerBean the div is shown only when the manager's current tab is, by
			// reference, the one this bean represents; with two browser tabs, one gets display:
			// block and the other display: none. The cast requires the bean to be a TabBean.
			// Outside a tab manager no style is set.
			boolean tabIsSelected = (((TabManagerBean)_projectBrowserBean.getParent()).getCurrentTab() == ((TabBean)_projectBrowserBean).getTabRepresented());
			tag.setAttribute("style", tabIsSelected ? "display: block" : "display: none");
		}
		
		// Body contents are rendered only when bit 64 passes checkLevel against the inherited
		// editorElements parameter; otherwise the div carries only its id and style.
		if (checkLevel(64, editorElements)) {
			renderEditorContents(tag.getContent());
		}
		// The div is rendered after its content buffer has been filled, because the body was
		// written into the tag's own content and not into output.
		tag.render(output);
		
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
	        Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
		}
	}
	
	/**
	 * Render just the contents of body.
	 * 
	 * @param output - the fragment
	 */
	@Override
	public void renderEditorContents(MarkupOutput output) {
		// Body div with the sty attribute 'body' and the cssBody class; the chosen layout writes
		// into its content, not straight into output.
		Tag tag = getTagsFactory().newDivTag();
		tag.setAttribute("sty", "body");
		tag.setCssClass(cssBody);
		if (isDhtml()) {
			// The script include goes to output ahead of the body div, not inside it; its id
			// 'objectBrowserScript' is the one renderJSForAncestorComboBox later passes to
			// loadInit. The Boolean cast unboxes the parameter value, so that value must not be
			// null.
			if ((Boolean) includeDynamicScript.getValue()) {
				//External script to provide functions
				HTMLHelper.generateDynamicScript(output, _projectBrowserBean.getAppContext(), "objectBrowser.js", "objectBrowserScript");
			}
			// isDhtml decides the layout; the HTML layout writes the incremental fetch inside its
			// folder list, while the DHTML layout renders it as a separate section.
			renderContentsBodyDHTML(tag.getContent());
		}
		else {
			renderContentsBodyHTML(tag.getContent());
		}
		tag.render(output);
	}

	/**
	 * Writes nothing in this class; subclasses may override it.
	 */
	public void renderContextMenu(MarkupOutput output) {
	}

	// ===================== DynaHTML methods ==================================
	/**
	 * Renders the body contents. This method checks the display level and calls the
	 * appropriate methods to generate the corresponding HTML, using DynaHTML.
	 * 
	 * @param output The <code>MarkupOutput</code> to which the method appends its contents.
	 */
	public void renderContentsBodyDHTML(MarkupOutput output) {
		// Sections are written in a fixed order: ancestor select and buttons, object list, fetch
		// bar, object count, then the hidden event inputs. Reordering these calls changes the page
		// layout.
		if (checkLevel(DISPLAY_LEVEL_CONTENTS_BODY_ANCESTORS, levelFlag)) {
		    renderAncestorInformation(output);
		}
		
		if (checkLevel(DISPLAY_LEVEL_CONTENTS_BODY_LIST, levelFlag)) {
			renderTreeTable(output);
		}
		
		if (checkLevel(DISPLAY_LEVEL_CONTENTS_BODY_INCREMENTAL_FETCH, levelFlag)) {
		    renderIncrementalFetch(output);
		}

		// Called whatever levelFlag holds; in this class it writes nothing.
		this.renderObjectCount(output);

		// Hidden inputs are generated for the folder navigate event, or for the search event when
		// the bean offers no navigate event; with neither event, no hidden inputs are written.
		WebEvent fne = this.getFolderNavigateEvent();
		if ( fne == null ) {
		    fne = this.getSearchEvent();
		}
		if ( fne != null ) {
			HTMLHelper.generateHiddenInputsForEvent(output, this.newHiddenInputBuilder(), 0, fne, isTrue(iframeEnabled));
		}
	}

	/**
	 * Hook that writes nothing here, so a subclass can add a count after the fetch bar.
	 */
	public void renderObjectCount(MarkupOutput output) {
		// No Count Information by default
	}



	/**
	 * Displays the contents of the folder.
	 * 
	 * @param output The <code>MarkupOutput</code> to which the method appends its contents.
	 */
	public void renderTreeTable(MarkupOutput output) {
		// Wraps the list in a div marked with sty 'fileList' and the prefixed small-icon class.
		Tag tag = getTagsFactory().newDivTag();
		tag.setCssClass(_cssPrefix + "mstrSmallIconView");
		tag.setAttribute("sty", "fileList");
		renderObjectList(tag.getContent());
		tag.render(output);
	}

	/**
	 * Displays the list of objects, folders first, using DynaHTML.
	 *
	 * @param output The <code>MarkupOutput</code> to which the method appends its contents.
	 */
	public void renderObjectList(MarkupOutput output) {
		// The cast requires the bean's contents to be a WebFolder, and null contents leave the
		// wrapper div empty. Two passes over the same children put every folder before every other
		// object, whatever their order in the folder.
		WebFolder folder = (WebFolder) _projectBrowserBean.getContents();
		if (folder != null) {
			renderFolders(output, folder);
			renderNonFolderObjects(output, folder);
		}
	}

	private void renderNonFolderObjects(MarkupOutput output,
			WebFolder folder) throws UnmodifiableException,
			IndexOutOfBoundsException {
		// This test is the exact negation of the one in renderFolders, so each child is rendered
		// by one pass only; a shortcut whose target is type 8 goes with the folders, and a
		// shortcut to any other type stays here.
		for (int i = 0; i < folder.size(); i++) {
			WebObjectInfo childObject = folder.get(i);
			if (childObject.getType() != 8 && !isFolderShortcut(childObject)) {
				renderSingleObject(output, childObject);
			}
		}
	}

	private void renderFolders(MarkupOutput output, WebFolder folder) throws UnmodifiableException, IndexOutOfBoundsException {
		for (int i = 0; i < folder.size(); i++) {
			WebObjectInfo childObject = folder.get(i);
			if (childObject.getType() == 8 || isFolderShortcut(childObject)) {
				renderFolderObject(output, childObject, false);
			}
		}
	}

	
	/**
	 * Evaluation order matters: the type 18 test guards the cast to WebShortcut, and the null test
	 * guards the target's getType call, so a shortcut with no target does not count as a folder
	 * shortcut.
	 */
	private boolean isFolderShortcut(WebObjectInfo wObject) {
	    return ((wObject.getType() == 18)
             &&
	        ((WebShortcut) wObject).getTarget() != null
             && 
	        ((WebShortcut) wObject).getTarget().getType() == 8); 
	    
	}

	/**
	 * Displays a folder as an entry in the list.
	 * 
	 * @param output The output markup.
	 * @param wObj Folder or folder shortcut to render.
	 * @param currentFolder Flag that indicates if the folder is the current folder.
	 */
	protected void renderFolderObject(MarkupOutput output, WebObjectInfo wObj, boolean currentFolder) {
		// The CSS class is taken from the original object, so a folder shortcut keeps the '_sc'
		// suffix from getCssName, while the access check, the event and the name below come from
		// the shortcut's target.
		String name = null;
		String cssName = getCssName(wObj);
		WebObjectInfo folder = wObj;
		
	    if(isFolderShortcut(wObj)) {
	    	folder = ((WebShortcut) wObj).getTarget();
	    }
	    
		// Entries whose folder lacks access bit 4 (the bit isReadable tests) are dropped entirely
		// instead of being shown disabled.
		if ((folder.getAccessGranted() & 4) == 0) {
			return;
		}
	    	

		Tag tag = getTagsFactory().newDivTag();
		if (cssName != null && cssName.length() > 0) {
			tag.setCssClass(_cssPrefix + cssName);
		}
		//If folder creates an event "navigate to folder"
		WebEvent event = getFolderNavigateEvent(folder);
		// getFolderNavigateEvent puts the folder ID on the event only for subtype 2048 objects;
		// when the bean has no navigate event, the name is written as plain text with no link.
		if (event != null) { 
			String ty = null;
			ty = getJavascriptTyAttribute(folder);
			// generateAnchor also sets the iframe flag and, for event 51001, the folderJS onclick;
			// the ty attribute is added only when getJavascriptTyAttribute returns a value.
			Tag anchor = generateAnchor(event);
			if (ty != null) {
				anchor.setAttribute("ty", ty);
			}
			tag.addChild(anchor);
			
			// The display name is added as the anchor's text after the anchor has been attached to
			// the div, so the name ends up inside the link.
			name = folder.getDisplayName();
			anchor.addTextChild(name, true);
		}
		else {
			//If folder does not create an event, just render the folder name (with no link)
			name = folder.getDisplayName();
			tag.addTextChild(name, true);
		}

		
		tag.render(output);
	}
	
	/* @see com.ralrerix.web.app.transforms.AbstractObjectBrowserTabTransform#generateAnchor(com.ralrerix.web.beans.WebEvent)
	 */
	@Override
	protected AnchorTag generateAnchor(WebEvent event) {
		// The base anchor comes first, then this class adds the iframe posting flag and an onclick
		// chosen by event ID.
		AnchorTag anchor = super.generateAnchor(event);
		// IFRAME posting ?
		anchor.setUseIFrame(isIFrameEnabled());
		if (event != null) {
			// 51001 is the ID getFolderNavigateEvent requests and 51002 the ID
			// getIncrementalFetchEvent requests; any other event gets no onclick from this method,
			// and a null event skips the switch.
			switch (event.getID()) {
				case 51001:
					anchor.setAttribute("onclick", getStringValue(folderJS));
					break;
				case 51002:{
					anchor.setAttribute("onclick", getStringValue(incrementalFetchJS));
					break;
				}
				default:
					break;
			}
		}
		return anchor;
	}
	
	
	
	protected void renderSingleObject(MarkupOutput output, WebObjectInfo wObj) {

		// Non-folder objects are plain divs with no link, and their name comes from getObjectName
		// rather than from a target's display name.
		Tag tag = getTagsFactory().newDivTag();
		String cssName = getCssName(wObj);
		if (cssName != null && cssName.length() > 0) {
			tag.setCssClass(_cssPrefix + cssName);
		}
		String name = getObjectName(wObj);
		tag.addTextChild(name, true);
		tag.render(output);
	}
	
	protected String getObjectName(WebObjectInfo wObj) {
		// Name resolution is passed to ShortcutHelper together with the app context; subclasses
		// can override this to change how names appear.
		return ShortcutHelper.getEffectiveName(getAppContext(), wObj);
	}


	/**
	 * Renders the incremental fetch buttons.
	 */
	public void renderIncrementalFetch(MarkupOutput output) {
		// The cast requires folder contents, since a null folder would fail on getChildCount. The
		// event built with page 0 is used only to check that the bean supports incremental fetch.
		WebFolder folder = (WebFolder) _projectBrowserBean.getContents();
		WebEvent fetchEvent = getIncrementalFetchEvent(0);
		// getChildCount gives the total used for the page maths; the current page comes from the
		// bean and is treated as 1-based by the tests below.
		int iCount = folder.getChildCount();
		int iPage = _projectBrowserBean.getCurrentPage();
		Tag tag = getTagsFactory().newDivTag();
		tag.setAttribute("ty", "incf");
		Tag span = tag.addChild("span");
		span.setCssClass(_cssPrefix + "fetch");
		// The arrows are drawn only when the user is past page 1 or the count reaches a full page,
		// and the fetch event exists; otherwise the div with ty 'incf' is still rendered, holding
		// only an empty span.
		if ((_projectBrowserBean.getCurrentPage() > 1 || iCount >= _projectBrowserBean
				.getPageSize())
				&& fetchEvent != null) {
			MarkupOutput out = span.getContent();
			
			// The page count is the ceiling of count over page size, so the page size must be
			// positive. For example, 45 children with size 20 give 45 / 20 = 2, plus 1 for the
			// remainder 5, which makes 3 pages.
			int size = _projectBrowserBean.getPageSize();
			int pageCount = iCount / size;
			if (iCount % size > 0) {
				pageCount++;
			}

			// Before page 2 the first and previous arrows are disabled. The first arrow requests
			// page 0 while previous requests iPage - 1, the same values the HTML layout submits.
			if (iPage > 1) {
				displayIncrementalFetchArrow(out, 0, "fetchFirst", _projectBrowserBean.getDescriptor(162));
			} else {
				// Passing -1 makes displayIncrementalFetchArrow build a bare anchor with no event,
				// so only the disabled image class shows.
				displayIncrementalFetchArrow(out, -1, "mstrFetchFirstDisabled", "");
			}

			if (iPage > 1) {
				displayIncrementalFetchArrow(out, iPage - 1, "fetchPrevious", getDescriptor(2916));
			} else {
				displayIncrementalFetchArrow(out, -1, "mstrFetchPreviousDisabled", "");
			}
			// '###' is replaced before '##', because replacing '##' first would also hit the first
			// two characters of '###'. For a template such as 'Page ## of ###' on page 2 of 3, the
			// result is 'Page 2 of 3'.
			span.addChild("span").addTextChild(StringUtils.replaceString(
				StringUtils.replaceString(getDescriptor(58), "###", String
						.valueOf(pageCount)), "##", String.valueOf(iPage)));
			
			out = span.getContent();
			// Next and last are enabled only while iPage < pageCount; on page 3 of 3 both are
			// disabled, and when enabled the last arrow requests pageCount itself.
			if (iPage < pageCount) {
				displayIncrementalFetchArrow(out, iPage + 1, "fetchNext", getDescriptor(2917));
			} else {
				displayIncrementalFetchArrow(out, -1, "mstrFetchNextDisabled", "");
			}

			if (iPage < pageCount) {
				displayIncrementalFetchArrow(out, pageCount, "fetchLast", getDescriptor(163));
			} else {
				displayIncrementalFetchArrow(out, -1, "mstrFetchLastDisabled", "");
			}
		}
		tag.render(output);
	}

	protected void displayIncrementalFetchArrow(MarkupOutput output, int nPage, String cssName, String text) {
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
		    Log.logger.entering(CLASS_NAME, "displayIncrementalFetchArrow", new Object[] { output, String.valueOf(nPage), cssName, String.valueOf(this.width), text });
		}
		// Starts from a plain anchor; only a non-negative page with an available fetch event
		// replaces it with an event anchor from generateAnchor, which also adds the
		// incrementalFetchJS onclick.
		Tag anchor = getTagsFactory().newAnchorTag();
		if (nPage >= 0) {
			WebEvent incrementalFetchEvent = getIncrementalFetchEvent(nPage); 
			if (incrementalFetchEvent != null) {
				anchor = generateAnchor(incrementalFetchEvent);
			}
		}
		//<img scr class="mstrFetchFirstDisabled/fetchFirst/fetchLast/fetchNext" >
		ImageTag image = getTagsFactory().newImageTag();
		// The image source is the blank image; the visible arrow comes from the prefixed CSS
		// class, and the text becomes the alt attribute, which is empty for disabled arrows.
		image.setSrc(this._imgBlank);
		image.setCssClass(this._cssPrefix + cssName);
		image.setAttribute("alt", text);
		anchor.addChild(image);
		anchor.render(output);
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
		    Log.logger.exiting(CLASS_NAME, "displayIncrementalFetchArrow");
		}
	}	
	
	
	/**
	 * Script to apply on the dropdown onchange event.
	 */
	private void renderJSForAncestorComboBox(MarkupOutput output) {
		// Builds a one-line script that, when the ralrerix object exists on the page, calls
		// loadInit with the 'objectBrowserScript' id and a statement that assigns the folder
		// navigate event ID to objectBrowserTempEventName.
		StringBuilder scriptBuff = new StringBuilder();
		String objectBrowserScriptId = "objectBrowserScript";
		scriptBuff.append("if (typeof(ralrerix) != 'undefined') ");
		scriptBuff.append("loadInit(");
		scriptBuff.append("'" + objectBrowserScriptId + "'");
		scriptBuff.append(", '");
		scriptBuff.append("objectBrowserTempEventName = ");
		scriptBuff.append("\"");
		// This ID must match the event ID used by getFolderNavigateEvent and by the folderJS case
		// in generateAnchor.
		scriptBuff.append("51001");
		scriptBuff.append("\";'");
		scriptBuff.append(");");
		
		ClientSideHelper.addInlineScript(output, getAppContext(), scriptBuff);
	}
	
	// ===================== HTML methods ==================================
    /**
     * Renders the body contents. This method checks the display level
     * and calls the appropriate methods to generate the corresponding HTML.
     */
    public void renderContentsBodyHTML(MarkupOutput output) {
    	// Unlike the DHTML layout, there is no separate fetch section here;
    	// displayFolderContentsHTML writes the incremental fetch table itself.
    	if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
	        Log.logger.entering(CLASS_NAME, "renderContentsBodyHTML");
		}    	
		if (checkLevel(DISPLAY_LEVEL_CONTENTS_BODY_ANCESTORS, levelFlag)) {
			displayAncestorsInformationHTML(output);
		}
		
		// The search bit 0x04 is tested only in this HTML layout.
		if (checkLevel(DISPLAY_LEVEL_CONTENTS_BODY_SEARCH, levelFlag)) {
			displayFindBoxHTML(output);
		}
		
		if (checkLevel(DISPLAY_LEVEL_CONTENTS_BODY_LIST, levelFlag)) {
			displayFolderContentsHTML(output);
		}
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
	        Log.logger.exiting(CLASS_NAME, "renderContentsBodyHTML");
		}    	
    }

	private void displayAncestorsInformationHTML(MarkupOutput output) {
	}
	
    private void displayFindBoxHTML(MarkupOutput output) {
    }

	/**
	 * Writes the contents of the folder to the MarkupOutput passed in as a parameter.
	 * 
	 * @param output MarkupOutput to which the method will write the HTML 
	 */
	private void displayFolderContentsHTML(MarkupOutput output) {
    	if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
	        Log.logger.entering(CLASS_NAME, "displayFolderContentsHTML", output);
		}    	
		// Relies on the folder listing its subtype 2048 children first: they fill the folder list,
		// and the index j left after that loop is where the target list starts.
		WebFolder folder = (WebFolder) _projectBrowserBean.getContents();
		WebObjectInfo wObj;
		int j = 0;
		// size() bounds both list loops, whereas the paging and the count message below use
		// getChildCount.
		int iCount = folder.size();
		// The outer table is opened here, and its closing tag is written inside the navigate-event
		// branch below.
		output.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");
			//add folder list box at top
		WebEvent event = getFolderNavigateEvent();
		if (event != null) {
			// Opens a POST form named 'folderList' for the navigate event; the matching '</FORM>'
			// is appended as literal text after the select.
			getEventManager().generateIframeOpenFormForEvent(output, 0, event, "folderList", "POST");
			// In design mode the hidden inputs use state 2, and the manager bean's default state
			// level is set to 2 as a side effect; otherwise the state is 0.
			int state = 0;
			if (_obMgrBean != null && _obMgrBean.isDesignMode()) {
				state = 2;
				_obMgrBean.setDefaultStateLevel(2);
			}
			HTMLHelper.generateHiddenInputsForEvent(output, this.newHiddenInputBuilder(), 0, event, this.isDhtml(), state);
			output.append("<TR>");
			output.append("<TD>");
			output.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");
			output.append("<TR>");
			output.append("<TD ALIGN=LEFT WIDTH=1% NOWRAP>");
			output.append(getDescriptor(2025));
			output.append("</TD>");
			output.append("<TD ALIGN=RIGHT>");
			// The submit button named 'OBSubmit_7' posts the folder form, with descriptor 2309 as
			// its label.
			InputTag folderSubmit = HTMLHelper.newInputSubmit("OBSubmit_7", getDescriptor(2309), this.newNamespaceEncoder());
			folderSubmit.render(output);
			output.append("</TD>");
			output.append("</TR>");
			output.append("</TABLE>");
			//Add folder select list
			output.append("<SELECT NAME=\"");
			output.append(event.getArgumentName(51001));
			output.append("\" SIZE=6 WIDTH=168>");
			boolean hasAnyOptions = false;
			// Reads children until the first one whose subtype is not 2048, then steps j back so
			// that child is not skipped. With children [F1, F2, R], where F1 and F2 have subtype
			// 2048, the list shows F1 and F2 and leaves j = 2, pointing at R.
			while (j < iCount) {
				wObj = folder.get(j++);
				int iSubType = wObj.getSubType();
				if (iSubType != 2048) {
					j--;
					break;
				}
				output.append("<OPTION VALUE=\"");
				// An entry lacking access bit 4 is still listed, but with an empty value, so
				// choosing it posts no folder ID.
				if ((wObj.getAccessGranted() & 4) > 0) {
				    output.append(wObj.getID());
				}
				output.append("\">");
				output.appendHtml(ShortcutHelper.getEffectiveName(getAppContext(), wObj));
				output.append("</OPTION>");
				hasAnyOptions = true;
			}
			//Add root shared objects
			SimpleList fList = _projectBrowserBean.getFolderLinks();
			// Folder links are appended only at the root folder with no active search; each link
			// object must be non-null and pass both visibility checks.
			if (_projectBrowserBean.isCurrentEqualRootFolder()
				&& _projectBrowserBean.getSearchString() == null
				&& fList != null) {
				Messages messages = _projectBrowserBean.getBeanContext()  != null ? _projectBrowserBean.getBeanContext().getMessages() : null;
				for ( int i = 0; i < fList.size(); i++) {
				FolderLink fl = (FolderLink) fList.item(i);
				if (fl != null) {
					WebObjectInfo wObjInfo = _projectBrowserBean.getFolderLinkObject(fl);
						if (wObjInfo != null) {
							// verify we need to show this object
							if (isObjectTypeVisible(wObjInfo) && isObjectSubtypeVisible(wObjInfo)) {
								output.append("<OPTION VALUE=\"");
								if ((wObjInfo.getAccessGranted() & 4) > 0) {
								output.append(wObjInfo.getID());
								}
								output.append("\">");
								output.appendHtml(wObjInfo.getDisplayName());
								output.append("</OPTION>");
								hasAnyOptions = true;
								}
							}
						}
					}
				}
			//If no subfolders msg
			if (!hasAnyOptions) {
				//No subfolders value
				output.append("<OPTION VALUE=\"\">");
				// The placeholder option with descriptor 2023 appears only when neither subfolders
				// nor folder links were listed.
				output.append(getDescriptor(2023));
				output.append("</OPTION>");
			}
			// dummy for margining
			output.append("<OPTION VALUE=\"\">");
			// A trailing empty option of 36 non-breaking spaces is always added, widening the
			// select.
			output.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			output.append("</OPTION>");
			
			output.append("</SELECT>");
			output.append("</TD></TR>");
			// Closes the folder form before the target form begins.
			output.append("</FORM>");
			output.append("<TR>");
			output.append("<TD>");
			ImageTag imgTag = getTagsFactory().newImageTag();
			imgTag.setSrc(this._imgBlank);
			imgTag.setWidth("1");
			imgTag.setHeight("1");
			//<img src class="image/imgBlank" width="1" height="1">
			imgTag.render(output);
			output.append("</TD>");
			output.append("</TR>");
			output.append("</TABLE>");
			//Choose Target list
			event = null;
			// The target list posts either the filter-targeting event 6004 with argument 6006, or
			// event 51005 with its own ID as the argument; the argument ID is kept as a string and
			// parsed back with Integer.parseInt.
			String targetArgName = null;
			if (_projectBrowserBean.isTargetingFilter()) {
				event = (GenericWebEvent) _projectBrowserBean.getWebEvent(6004);
				targetArgName = 6006 + "";
			}else {
				event = (GenericWebEvent) _projectBrowserBean.getWebEvent(51005);
				targetArgName = 51005 + "";
			}
			//Add the target list
			if ( event != null ) {
				String targetEventArgName = ((GenericWebEvent)event).getArgumentName(Integer.parseInt(targetArgName));
				// Second POST form, named 'elemList', reusing the state value chosen for the
				// folder form.
				getEventManager().generateIframeOpenFormForEvent(output, 0, event, "elemList", "POST");
				HTMLHelper.generateHiddenInputsForEvent(output, this.newHiddenInputBuilder(), 0, event, this.isDhtml(), state);
				output.append("<TR>");
				output.append("<TD>");
				output.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0>");
				output.append("<TR>");
				output.append("<TD ALIGN=LEFT WIDTH=1% NOWRAP>");
				
				//select report or folder
				output.append(getDescriptor(2024));
				output.append("</TD>");
				output.append("<TD ALIGN=RIGHT>");
				// Modify is allowed when not targeting a filter and both web-pivot and
				// modify-report-list are available, or when targeting a filter and the report
				// filter editor is available; the same flag gates the option values below.
				boolean modifyEnabled = (!_projectBrowserBean.isTargetingFilter() && _pPivot && _pModifyReportList) ||
										(_projectBrowserBean.isTargetingFilter() && _pReportFilterEditor);
				// Display modify button. Only enable it if the appropriate features are enabled.
				if (modifyEnabled) {
					InputTag listSubmit = HTMLHelper.newInputSubmit("modify_1", getDescriptor(2218), this.newNamespaceEncoder());
					listSubmit.render(output);
				} else {
					output.append("&nbsp;");
				}
				output.append("</TD>");
				output.append("</TR>");
				output.append("</TABLE>");
							
				output.append("<SELECT NAME=\"");
				output.append(targetEventArgName);
				output.append("\" SIZE=10 WIDTH=168>");
				boolean hasList = false;
				// When the folder list consumed every child of a non-empty folder, hasList is set,
				// so the placeholder is skipped even though this list is empty; the placeholder
				// therefore appears only when the folder has no children at all.
				if (j >= iCount && iCount > 0) {
					hasList = true; 
					}
				while (j < iCount) {
					wObj = folder.get(j++);
					int iType = wObj.getType();
					int iSubType = wObj.getSubType();
					hasList = true; 
					output.append("<OPTION VALUE=\"");
					// An option carries formatted object information only when modify is enabled
					// and both access bits 0x80 and 0x40 are granted; otherwise its value is
					// empty.
					boolean privilegesValid = (wObj.getAccessGranted() & 0x80) > 0
								&& (wObj.getAccessGranted() & 0x40) > 0;
					if (modifyEnabled && privilegesValid) {
						output.append(formatObjectInfoParameter(wObj.getID(), String.valueOf(iType), String.valueOf(iSubType), wObj.getName(), wObj.getName()));
					}
					output.append("\">");
					output.appendHtml(ShortcutHelper.getEffectiveName(getAppContext(), wObj));
					output.append("</OPTION>");
				}
				//If no objects msg
				if (!hasList) {
					output.append("<OPTION VALUE=\"\">");
					output.append(getDescriptor(2023));
					output.append("</OPTION>");
				}
				// dummy for margining
				output.append("<OPTION VALUE=\"\">");
				output.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
				output.append("</OPTION>");
		
				output.append("</SELECT>");
				output.append("</TD>");
				output.append("</TR>");
				output.append("</FORM>");
				output.append("</TABLE>");
				// The third table, named 'incFetch', holds the HTML fetch controls when bit 0x08
				// is set, followed by the object count line.
				output.append("<TABLE CLASS=objBrowser-global-table-style CELLPADDING=0 CELLSPACING=0 NAME=incFetch>");
				if ( this.checkLevel(DISPLAY_LEVEL_CONTENTS_BODY_INCREMENTAL_FETCH, this.levelFlag) ) {
					displayIncrementalFetchHTML(output, folder.getChildCount());
				}
				output.append("<TR>");
				output.append("<TD WIDTH=100% VALIGN=TOP ALIGN=LEFT>");
		
				// Descriptor 2107 has '##' replaced by the folder's child count, the same total
				// the fetch controls page over.
				String msg = StringUtils.replaceString(getDescriptor(2107), "##", String.valueOf(folder.getChildCount()));
				output.append(msg);
				output.append("</TD>");
				output.append("</TR>");
				output.append("</TABLE>");
			}
		}
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
	        Log.logger.exiting(CLASS_NAME, "displayFolderContentsHTML");
		}    	
	}

	/**
	 * Builds a table with multi-page incremental fetch information for the transform.
	 *  
	 * @param output MarkupOutput to which the method will write the HTML
	 * @param iCount Number of objects in the folder
	 */
	private void displayIncrementalFetchHTML(MarkupOutput output, int iCount) {
    	if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
	        Log.logger.entering(CLASS_NAME, "displayIncrementalFetchHTML", new Object[] { output, String.valueOf(iCount) });
		}    	
		int pageCount;
		String cssName;
				
		// Reads event 51002 straight from the bean and uses the same ceiling page count as
		// renderIncrementalFetch; the controls are left out on page 1 of a folder smaller than one
		// page, or when the event is missing.
		WebEvent fetchEvent = _projectBrowserBean.getWebEvent(51002);
		final String imgBlankSpace = "&nbsp;";
		if ((_projectBrowserBean.getCurrentPage() > 1 || iCount >= _projectBrowserBean
				.getPageSize())
				&& fetchEvent != null) {
			int size = _projectBrowserBean.getPageSize();
			pageCount = iCount / size;
			if (iCount % size > 0) {
				pageCount++;
			}
			// Opens a POST form named 'incFetch', whose closing tag is appended at the end of this
			// block.
			getEventManager().generateIframeOpenFormForEvent(output, 0, fetchEvent, "incFetch", "POST");
			int state = 0;
			// The same design-mode state rule as for the folder form applies here, including the
			// side effect on the manager bean.
			if (_obMgrBean != null && _obMgrBean.isDesignMode()) {
				state = 2;
				_obMgrBean.setDefaultStateLevel(2);
			}
			HTMLHelper.generateHiddenInputsForEvent(output, this.newHiddenInputBuilder(), 0, fetchEvent, this.isDhtml(), state);

			output.append("<TR><TD CLASS=objBrowser-global-cell-style>");
			// A blank image 1 wide and 2 high fills a spacer row above the arrows.
			ImageTag imgTag = getTagsFactory().newImageTag();
			imgTag.setSrc(this._imgBlank);
			imgTag.setWidth("1");
			imgTag.setHeight("2");
			imgTag.render(output);
			output.append("</TD></TR>");
			output.append("<TR>");
			output.append("<TD CLASS=objBrowser-global-cell-style>");
			// Each enabled arrow's input name is the argument name for 27003 with the target page
			// number appended, so page 3 gives that name followed by '3'; disabled arrows get an
			// empty name.
			String pageArgName = fetchEvent.getArgumentName(27003);

			if (_projectBrowserBean.getCurrentPage() > 1) {
				// First and last arrows are 6 pixels wide and previous and next are 5, all 10
				// pixels high.
				displayIncrementalFetchArrowHTML(output, pageArgName + "0", _imgFirstPage, 6, getDescriptor(162), true);
			} else {
				displayIncrementalFetchArrowHTML(output, "", this._imgFirstPageDisabled, 6, "", false);
			}

			output.append(imgBlankSpace);

			if (_projectBrowserBean.getCurrentPage() > 1) {
				displayIncrementalFetchArrowHTML(output, pageArgName + String.valueOf((_projectBrowserBean.getCurrentPage() - 1)), _imgPreviousPage, 5, getDescriptor(2916), true);
			} else {
				displayIncrementalFetchArrowHTML(output, "", _imgPreviousPageDisabled, 5, "", false);
			}

			output.append(imgBlankSpace);
			// The page text uses the same '###' before '##' replacement order as the DHTML fetch
			// bar, inside a span with class 'highlighted'.
			cssName = "highlighted"; //$NON-NLS-1$
			output.append("<SPAN CLASS=\"" + cssName + "\">");
			output.append(StringUtils.replaceString(StringUtils
				.replaceString(getDescriptor(58), "###", String
						.valueOf(pageCount)), "##", String
				.valueOf(_projectBrowserBean.getCurrentPage())));
			output.append("</SPAN>");

			output.append(imgBlankSpace);
			
			if (_projectBrowserBean.getCurrentPage() < pageCount) {
				displayIncrementalFetchArrowHTML(output, pageArgName + String.valueOf((_projectBrowserBean.getCurrentPage() + 1)), this._imgNextPage, 5, getDescriptor(2917), true);
			} else {
				displayIncrementalFetchArrowHTML(output, "", this._imgNextPageDisabled, 5, "", false);
			}

			output.append(imgBlankSpace);

			if (_projectBrowserBean.getCurrentPage() < pageCount) {
				displayIncrementalFetchArrowHTML(output, pageArgName + String.valueOf(pageCount), this._imgLastPage, 6, getDescriptor(163), true);
			} else {
				displayIncrementalFetchArrowHTML(output, "", this._imgLastPageDisabled, 6, "", false);
			}

			output.append("</TD>");
			output.append("</TR>");
			output.append("</FORM>");
		}
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
	        Log.logger.exiting(CLASS_NAME, "displayIncrementalFetchHTML");
		}    	
	}
	
	/**
	 * Renders an incremental fetch navigation image: an image input when enabled,
	 * a plain image otherwise.
	 * 
	 * @param output Destination output markup.
	 * @param argValue Argument value submitted when the image is clicked.
	 * @param img Image to use for the navigation image.
	 * @param imgWidth Width of the image.
	 * @param altText Simple text used for the "ALT" attribute.
	 * @param isEnabled Flag that determines if the buttons are active.
	 */
	private void displayIncrementalFetchArrowHTML(MarkupOutput output, String argValue, String img, int imgWidth, String altText, boolean isEnabled) {
    	if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
	        Log.logger.entering(CLASS_NAME, "displayIncrementalFetchArrowHTML", new Object[] { output, argValue, img, String.valueOf(imgWidth), altText, String.valueOf(isEnabled) });
		}    	
		// Enabled arrows are image inputs that submit the fetch form under the built name;
		// disabled ones are plain images that cannot submit.
		if (isEnabled) {
			InputTag btnMstrFetch = HTMLHelper.newInputImage(argValue, img, String.valueOf(imgWidth), "10", altText, this.newNamespaceEncoder());
			btnMstrFetch.render(output);
		} else {
			ImageTag imgFetch = getTagsFactory().newImageTag();
			imgFetch.setSrc(img);
			imgFetch.setWidth(String.valueOf(imgWidth));
			imgFetch.setHeight("10");
			imgFetch.setAlt(altText);
			imgFetch.render(output);
		}
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
	        Log.logger.exiting(CLASS_NAME, "displayIncrementalFetchArrowHTML");
		}    	
	}
	

	/**
	 * Renders global transform information that is needed for request processing.
	 *  
	 * @param output MarkupOutput to which the method will write the HTML
	 */
	public void renderGlobalEventsInformation(MarkupOutput output) {
		// Asks getEvent for the breadcrumb case 3 with no object; it returns null unless the
		// target bean is an RWBean, and then nothing is written.
		WebEvent event = this.getEvent(null, 3);
		if (event != null) {
			HTMLHelper.generateHiddenInputsForEvent(output, this.newHiddenInputBuilder(), 0, event, true);
			// Besides the event's own hidden inputs, a hidden input under the event-order name
			// carries the event ID.
			HTMLHelper.newInputHidden(GenericWebEvent.URL_EVENT_ORDER_NAME, String.valueOf(event.getID()), this.newNamespaceEncoder()).render(output);
		}
	}

	/**
	 * Renders the ancestors list plus some buttons above
	 * 
	 * @param output output markup
	 */
    public void renderAncestorInformation(MarkupOutput output) {
			// The whole ancestor section needs the folder navigate event; a WebObjectsException
			// while loading folder data is caught, and the section is then left out.
			WebEvent event = this.getFolderNavigateEvent();
			if (event != null) {
				try {
					// Folder data is loaded first because the select and the up button both read
					// _currentFolder, _root and _origin.
					initAncestorListData();
					//init the ancestor ComboBox (FolderList) js
					renderJSForAncestorComboBox(output);
					HTMLHelper.generateHiddenInputsForEvent(output, this.newHiddenInputBuilder(), 0, event, true);
					Tag tag = getTagsFactory().newDivTag();
					// List and buttons are written into one div, select first, so the buttons
					// follow the folder select.
					renderAncestorList(tag.getContent());
					renderAncestorButtons(tag.getContent());
					tag.render(output);
				} catch (WebObjectsException e) {
				}
			}
	}

	/**
	 * Renders the buttons for folder-up navigation, etc.
	 * @param output output markup
	 * @throws UnmodifiableException
	 */
	public void renderAncestorButtons(MarkupOutput output) throws UnmodifiableException {
		//Check the options ("up to parent folder" and "create folder")
			if (isDhtml()) {
				// Buttons are rendered only in DHTML mode, gated by bits 0x10 and 0x20 of
				// levelFlag.
				if (checkLevel(DISPLAY_LEVEL_CONTENTS_BODY_UP_BUTTON, levelFlag)) {
					renderFolderUpButton(output);
				}
				if (checkLevel(DISPLAY_LEVEL_CONTENTS_BODY_NEW_FOLDER_BUTTON, levelFlag)) {
					renderCreateFolderButton(output);
				}
			}
	}
	/**
	 * Renders the "create-folder" button.
	 *  
	 * @param output output markup
	 * @throws UnmodifiableException
	 */
    public void renderCreateFolderButton(MarkupOutput output) throws UnmodifiableException {
		// Needs the 'create-folder' feature and a create-folder event, which exists only when the
		// bean's parent is an ObjectManipulationDialogBean.
		if (_bean.isFeatureAvailable("create-folder")) {
			WebEvent event = getOpenCreateFolderEvent();
			if (event != null ) {
				// The image input is named by the event ID and shows the blank image styled by the
				// btnCreateFolder class; the event's hidden inputs follow it.
				InputTag uFolder = HTMLHelper.newInputImage(String.valueOf(event.getID()), _imgBlank, "", "", getDescriptor(3245), this.newNamespaceEncoder());
				uFolder.setCssClass(_cssPrefix + "btnCreateFolder");
				uFolder.render(output);
				HTMLHelper.generateHiddenInputsForEvent(output, this.newHiddenInputBuilder(), 0, event, true);
			}
		}
	}
    
	/**
	 * Renders the "up-to-parent-folder" button.
	 *  
	 * @param output output markup
	 * @throws UnmodifiableException
	 * @throws IndexOutOfBoundsException
	 * @throws UnsupportedOperationException
	 */
    public void renderFolderUpButton(MarkupOutput output) throws UnmodifiableException, IndexOutOfBoundsException, UnsupportedOperationException {
    	// Any WebObjectsException is rethrown as IllegalStateException with its message, whereas
    	// renderAncestorList catches it and writes nothing.
    	try {
			initAncestorListData();
			// No up button is shown at the root itself.
			if (_currentFolder.equals(_root)) {
				return;
			}
			// No button is shown when findToFolder finds no readable target.
			WebFolder toFolder = findToFolder();
			if (toFolder != null ) {
				WebEvent event = getGoToParentEvent(toFolder.getID()); 
				if (event != null) {
					InputTag uFolder = HTMLHelper.newInputImage(String.valueOf(event.getID()), _imgBlank, "", "", getDescriptor(2304), this.newNamespaceEncoder());
					uFolder.setCssClass(_cssPrefix + "btnUpFolder");
					// The target folder ID also goes into a pid attribute on the input, alongside
					// the go-to-parent event that carries it as an argument.
					uFolder.setAttribute("pid", toFolder.getID());
					uFolder.render(output);
					HTMLHelper.generateHiddenInputsForEvent(output, this.newHiddenInputBuilder(), 0, event, true);
				}
			}
		} catch (WebObjectsException e) {
			throw new IllegalStateException("Error in Web Objects Layer. "
					+ e.getMessage());
		}
	}
    
    /**
     * Finds the folder to go to on 'go to parent (up)': the nearest readable
     * ancestor, or the root folder.
     * @return the target folder, or null if none is readable
     * @throws IndexOutOfBoundsException
     */
    private WebFolder findToFolder() throws IndexOutOfBoundsException {
		// When the current folder lies below its origin, or the root cannot be read, the nearest
		// readable ancestor is chosen; if none is readable, the root is used when readable, else
		// null. When the current folder is itself the origin and the root is readable, the up
		// target is the root.
		WebFolder toFolder = null;
		if (!_currentFolder.equals(_origin) || !isReadable(_root)) {
			//Accessible ancestor (not just ROOT) 
			for (int i = (_ancestors.size() - 1); i >= 0; i--) {
				// Walks from the last ancestor, the parent, toward the root; with ancestors [root,
				// Shared, A] and current folder B under origin Shared, A is returned if readable,
				// else Shared, else root.
				WebFolder f = (WebFolder) _ancestors.item(i);
				if (isReadable(f)) {
					toFolder = f;
					break;
				}
			}
			if (toFolder == null && isReadable(_root)) {
				//Use root folder as last Valid Ancestor if all ancestors are hidden
				toFolder = _root;
			}
		}
		else {
			toFolder = _root;
		}
		return toFolder;
	}

	/**
	 * Renders the contents of the ancestor list box
	 * 
	 * @throws UnmodifiableException
	 * @throws IndexOutOfBoundsException
	 * @throws UnsupportedOperationException
	 */
	public void renderAncestorList(MarkupOutput output) throws UnmodifiableException, IndexOutOfBoundsException, UnsupportedOperationException {
		try {
			initAncestorListData();
			
			// Builds one select for the whole path; its id and class both equal the 51001 argument
			// name, and its onchange runs levelChangeJS.
			WebEvent event = getFolderNavigateEvent(); 
			Tag asl = getTagsFactory().newTag("select");
			asl.setAttribute("sty", "folderList");
			asl.setId(getArgumentName(event, 51001));
			asl.setCssClass(getArgumentName(event, 51001));
			asl.setAttribute("onchange", getStringValue(levelChangeJS));

			// path to current
			if (_origin == _root) {
				// The == test works because _origin and _root both come from the ancestor list or
				// the current folder. When the origin is the root, the full path down to the
				// current folder is listed; otherwise the root appears as a single entry at depth
				// 0.
				renderPathToCurrentFolder(asl.getContent(), _root, 0);
			}
			else {
				renderSingleAncestor(asl.getContent(), _root, 0, false);
			}
			//Add shared reports
			if (_projectBrowserBean.isFeatureAvailable("publish")) {
				if (_origin == _sharedReports) {
						renderPathToCurrentFolder(asl.getContent(), _sharedReports, 1);
				}
				else if (_projectBrowserBean.isFeatureAvailable("publish")) {
					renderSingleAncestor(asl.getContent(), _sharedReports, 1, false);
				}
			}
			if (_projectBrowserBean.isFeatureAvailable("save-report-privilege")) {
				if (_origin == _myReports) {
					renderPathToCurrentFolder(asl.getContent(), _myReports, 1);
				}
				else if (_projectBrowserBean.isFeatureAvailable("save-report-privilege")) {
				    renderSingleAncestor(asl.getContent(), _myReports, 1, false);
				}
			}
			
			asl.render(output);
		}catch(WebObjectsException e) {
		}
	}

	/**
	 * Reads the 'sharedReportsFolderID' preference; returns null when there is no app context, no
	 * preferences or no value.
	 */
	private String getSharedReportsFolderID() {
		AppContext appContext = getAppContext();
		if (appContext != null) {
            String currentShortcut = null;
            Preferences prefs = appContext.getPreferences();
            if(null != prefs) {
                currentShortcut = prefs.getValue("sharedReportsFolderID");
            }
            return currentShortcut;
		}
		return null;
	}

	/**
	 * @throws WebObjectsException
	 */
	private void initAncestorListData() throws WebObjectsException {
		// Runs once per transform instance; later calls reuse the stored folders.
		if (ancestorDataInitialized) {
			return;
		}
		ancestorDataInitialized = true;
		WebObjectSource wos = _projectBrowserBean.getObjectSource();
		// An empty or missing preference falls back to the object source's folder ID for 7; the
		// profile folder always comes from folder ID 20.
		String shortcutFolderID = getSharedReportsFolderID();
		if (StringUtils.isEmpty(shortcutFolderID)) {
			shortcutFolderID = wos.getFolderID(7);
		}
		String profilesFolderId = wos.getFolderID(20);
		
		_currentFolder = _projectBrowserBean.getCurrentFolder();
		// The code treats the ancestor list as ordered from the root down to the parent: item 0
		// becomes _root, and an empty list means the current folder is the root.
		_ancestors = _currentFolder.getAncestors();

		//ROOT FOLDER
		if (_ancestors.size() > 0) {
			_root = (WebFolder) _ancestors.item(0);
		}
		else {
			//we're browsing ROOT FOLDER NOW
			_root = _currentFolder;
		}

		// The origin must be found before initSpecialFolders, which compares folder IDs against
		// it.
		_origin = findObjectOrigin(shortcutFolderID, profilesFolderId);
		initSpecialFolders(wos, shortcutFolderID, profilesFolderId);
	}

	/**
	 * @param wos
	 * @param shortcutFolderID
	 * @param profilesFolderId
	 * @throws WebObjectsException
	 * @throws IllegalArgumentException
	 */
	private void initSpecialFolders(WebObjectSource wos,
			String shortcutFolderID, String profilesFolderId)
			throws WebObjectsException, IllegalArgumentException {
		// When the origin is the shared folder, the same instance is reused so that the == tests
		// in renderAncestorList match; otherwise a separate folder object is loaded for the list.
		if (_origin.getID().equals(shortcutFolderID)) {
			_sharedReports = _origin;
		}
		else {
			//user is NOT in shortcutFolderID folder - but we need it to render the folder list
			_sharedReports = loadFolder(wos, shortcutFolderID);
		}
		if (_origin.getID().equals(profilesFolderId)) {
			_myReports = _origin;
		}
		else {
			_myReports = loadFolder(wos, profilesFolderId);
		}
	}

	/**
	 * @param wos
	 * @param profilesFolderId
	 * @return
	 * @throws IllegalArgumentException
	 * @throws WebObjectsException
	 */
	private WebFolder loadFolder(WebObjectSource wos, String profilesFolderId) throws IllegalArgumentException, WebObjectsException {
		// Loads the folder by ID as type 8 and casts it to WebFolder; the flags are applied before
		// populate is called.
		WebFolder loadedFolder = (WebFolder) wos.getObject(profilesFolderId, 8, false);
		loadedFolder.setFlags(66);
		loadedFolder.populate();
		return loadedFolder;
	}

	/**
	 * Detects the origin of the _current folder_.
	 * 
	 * @param sharedReportsFolderID
	 * @param profilesFolderId
	 * @return
	 * @throws WebObjectsException
	 */
	private WebFolder findObjectOrigin(String sharedReportsFolderID, String profilesFolderId) throws WebObjectsException {
		// Walks upward from the current folder (i = lastIndex) through the ancestors and stops at
		// the first folder whose ID is the root, shared or profile folder; item 0 is the root, so
		// the walk ends there at the latest. With ancestors [root, Shared, A] and current B, it
		// checks B, then A, then matches Shared.
		WebFolder pathMember = _root;
		int lastIndex = _ancestors.size();
		for (int i = lastIndex; i >= 0 ; i--) {
			if (i == lastIndex) {
				pathMember = _currentFolder;
			}
			else {
				pathMember = (WebFolder) _ancestors.item(i);
			}
			if (pathMember.getID().equals(_root.getID()) 
					|| pathMember.getID().equals(sharedReportsFolderID)
					|| pathMember.getID().equals(profilesFolderId)) {
				break;
			}
		}
		return pathMember;
	}

	/**
	 * @param output Tag mkup where the HTML will be rendered.
	 * @param labelFolder Ancestor from which the path is rendered
	 * @param firstIndex Indentation depth of the first rendered folder
	 * @throws UnmodifiableException
	 * @throws IndexOutOfBoundsException
	 */
	private void renderPathToCurrentFolder(MarkupOutput output, WebFolder labelFolder, int firstIndex) throws UnmodifiableException, IndexOutOfBoundsException {
		// Skips ancestors until labelFolder is found by reference, renders it and every deeper
		// ancestor at depths rising from firstIndex, then renders the current folder last. With
		// ancestors [root, Shared, A], label Shared and firstIndex 1: Shared at 1, A at 2, current
		// at 3. If the label is the current folder itself, only that folder is rendered, at
		// firstIndex.
		boolean beforeHiddenIgnored = false;
		int lastIndex = _ancestors.size();
		WebFolder ancestor;
		int currIndex = firstIndex;
		boolean renderNow = false;
		for (int i = 0; i < lastIndex; i++) {
			ancestor = (WebFolder) _ancestors.item(i);
			if (!renderNow) {
				if (ancestor == labelFolder) {
					renderNow = true;
				}
				else {
					continue;
				}
			}
			// The hidden flag is passed from call to call, so consecutive hidden folders collapse
			// into one '[ ... ]' entry.
			beforeHiddenIgnored = renderSingleAncestor(output, ancestor, currIndex++, beforeHiddenIgnored);
		}
		renderSingleAncestor(output, _currentFolder, currIndex, beforeHiddenIgnored);
	}

	/**
	 * @param ancestor
	 * @return
	 */
	private String getSpecialFolderName(WebFolder ancestor) {
		// Checks in order: the shared folder preference ID (ignoring case), the project alias from
		// the active session for the root, then the named folder checks; null makes the caller
		// fall back to the display name.
		String specialFolderName = null;
		//Check for shortcut folder
		String shortcutID = getSharedReportsFolderID();
		// With no preference set this comparison is false, because equalsIgnoreCase returns false
		// for a null argument.
		if (ancestor.getID().equalsIgnoreCase(shortcutID)) {
			return getDescriptor(2);
		}
		//Use project alias for ROOT FOLDER
		if (ancestor == _root) {
			WebAppSessionManager sessionManager = getAppContext().getAppSessionManager();
			if (sessionManager != null) {
				WebIServerSession rootFolderSession = sessionManager.getActiveSession();
				if (rootFolderSession != null) {
					return HTTPHelper.getProjectAlias(rootFolderSession);
				}
			}
		}

    	//Check for named folders
		try {
	    	// A named folder 7 gets descriptor 2 only when no preference is set or its ID equals
	    	// the preference; otherwise the else-if chain ends and null is returned. A
	    	// WebObjectsException from these checks also gives null.
	    	if (ancestor.isNamedFolder(7)) {
	    		if (StringUtils.isEmpty(shortcutID) || ancestor.getID().equals(shortcutID)) {
	    			return getDescriptor(2);//Shared Folder
	    		}
	    	}
	    	else if (ancestor.isNamedFolder(16)) {
	    		return getDescriptor(5);
	    	}
	    	else if (ancestor.isNamedFolder(60)) {
	    		return getDescriptor(2918);
	    	}
	    	else if (ancestor.isNamedFolder(20)) {
	    		return getDescriptor(3);
	    	}
		}catch (WebObjectsException e) {
		}
		return specialFolderName;
	}

	/**
	 * @param output the destination markup tag
	 * @param ancestor
	 * @param nAncDepth
	 * @param beforeHiddenIgnored 
	 */
	private boolean renderSingleAncestor(MarkupOutput output, WebFolder ancestor, int nAncDepth, boolean beforeHiddenIgnored) {
		// Returns whether this entry was hidden, so the next call can receive it as
		// beforeHiddenIgnored.
		boolean hiddenIgnored = false;
		boolean isReadable = isReadable(ancestor);
		// Access bit 1 decides whether the folder's name may be shown; without it the label
		// becomes '[ ... ]'.
		boolean isPropVisible = (ancestor.getAccessGranted() & 1) > 0;

		String folderName = getSpecialFolderName(ancestor);
		if (StringUtils.isEmpty(folderName)) {
			folderName = ancestor.getDisplayName();
		}
		
		//Prepare the option values
		String ancChooseValue = _currentFolder.getID();
		// The option value defaults to the current folder's ID, so choosing a hidden or unreadable
		// entry keeps the current folder; only a readable and visible ancestor posts its own ID.
		if (!isPropVisible) {
			folderName = "[ ... ]";
			hiddenIgnored = true;
		}
		if (isReadable && isPropVisible) {
			ancChooseValue = ancestor.getID();
		}
		
		// A hidden entry right after another hidden entry is skipped, so two hidden ancestors in a
		// row produce a single '[ ... ]' option.
		if (beforeHiddenIgnored && hiddenIgnored) {
			return hiddenIgnored;//previous hidden folder is the same
		}

		//Render HTML
		Tag option = getTagsFactory().newTag("option");
		// The option id equals its value, so several entries that fall back to the current
		// folder's ID share that id.
		option.setId(ancChooseValue);
		option.setAttribute("value", ancChooseValue);
		
		// Only the entry for the current folder instance is preselected.
		if (ancestor == _currentFolder) {
			option.setAttribute("selected", "1");
		}

		// Depth is shown as one non-breaking space per level before the name.
		for (int i = 0; i < nAncDepth; i++) {
			option.getContent().append("&nbsp;");
		}
		option.getContent().appendHtml(folderName);
		option.render(output);
		return hiddenIgnored;
	}

	/**
	 * @param ancestor
	 * @return
	 */
	private boolean isReadable(WebFolder ancestor) {
		// Bit 4 of the granted access mask; the same test guards folder entries and option values
		// elsewhere in this class.
		return (ancestor.getAccessGranted() & 4) > 0;
	}

	/**
	 * This method implements the Transform interface method and is overriden
	 * from AbstractTransform.
	 * 
	 * @return whether the transform is enabled for the current bean.
	 * @see com.ralrerix.web.beans.Transform
	 * @see com.ralrerix.web.beans.AbstractTransform
	 */
	@Override
	public boolean isTransformEnabled() {
		// Enabled only in DHTML mode and when the bean's contents type is 1.
		return isDhtml() && _projectBrowserBean.getContentsType() == 1;
	}

    /**
     * This method implements the Transform interface method and is overriden
     * from AbstractTransform.
     * 
     * @return The class that this Transform uses
     * @see com.ralrerix.web.beans.Transform
     * @see com.ralrerix.web.beans.AbstractTransform
     */
    @Override
	public Class getSupportedBeanType() {
    	if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
	        Log.logger.entering(CLASS_NAME, "getSupportedBeanType");
		}    	
        Class retVal = RWProjectBrowserTabBean.class;
    	if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
	        Log.logger.exiting(CLASS_NAME, "getSupportedBeanType", retVal);
		}    	
        return retVal;
    }

    /**
     * Gets a brief transform description, which is the object type this
     * transform supports.
     * 
     * @return This transform description.
     * @see com.ralrerix.web.beans.Transform
     * @see com.ralrerix.web.beans.AbstractTransform
     */
    public String getDescription() {
        String desc = "This transform renders the content of the ObjectBrowserTab bean, as a project browser.";
    	if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
	        Log.logger.logp(com.ralrerix.utils.log.Level.FINE, CLASS_NAME, "getDescription", "Property value", desc);
		}    	
        return desc;
    }
    
    @Override
	public void initializeCss() {
    	if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
	        Log.logger.entering(CLASS_NAME, "initializeCss");
		}    	
    	super.initializeCss();

        // Class names are the CSS prefix plus fixed names, computed after the base class has set
        // up its own CSS values.
        cssBody = _cssPrefix + "mstrBrowser";
		cssTreeTable = _cssPrefix + "fileList";
		cssShortcut = _cssPrefix + "mstrShortCut";
		cssFileSearch = _cssPrefix + "mstrInputText";

    	if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
	        Log.logger.exiting(CLASS_NAME, "initializeCss");
		}    	
	}
    

	@Override
	public void initializeTransform(Transformable transformable) {
	    // The base initialization runs before the cast, and a bean of another type throws
	    // ClassCastException. A null transformable leaves the feature flags false and _obMgrBean
	    // null.
	    super.initializeTransform(transformable);
	    _projectBrowserBean = (RWProjectBrowserTabBean) transformable;
	    if (_projectBrowserBean != null) {
            if(_projectBrowserBean.getParent() instanceof ObjectBrowserManagerBean) {
                _obMgrBean = (ObjectBrowserManagerBean) _projectBrowserBean.getParent();
            }

			// Read once here and stored for displayFolderContentsHTML.
			_pModifyReportList = _projectBrowserBean.isFeatureAvailable("modify-report-list");
			_pPivot = _projectBrowserBean.isFeatureAvailable("web-pivot");
			_pReportFilterEditor = _projectBrowserBean.isFeatureAvailable("use-report-filter-editor");
		}
	}
	
    /**
     * This method is used to translate into URLs, as necessary, the data stored in the formal parameter objects.
     */
    @Override
	public void initializeImages() {
    	if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
	        Log.logger.entering(CLASS_NAME, "initializeImages");
		}    	
    	super.initializeImages();
    	
		// Each _img field is the resources folder string joined directly to the parameter's value.
		String imgFolder = getResourcesFolder("Image");

        _imgFirstPage = imgFolder + getStringValue(imgFirstPage);
        _imgFirstPageDisabled = imgFolder + getStringValue(imgFirstPageDisabled);
        _imgPreviousPage = imgFolder + getStringValue(imgPreviousPage);
        _imgPreviousPageDisabled = imgFolder + getStringValue(imgPreviousPageDisabled);
        _imgNextPage = imgFolder + getStringValue(imgNextPage);
        _imgNextPageDisabled = imgFolder + getStringValue(imgNextPageDisabled);
        _imgLastPage = imgFolder + getStringValue(imgLastPage);
        _imgLastPageDisabled = imgFolder + getStringValue(imgLastPageDisabled);
    }
    
    
	/**
	 * Null unless the parent is an ObjectManipulationDialogBean, and a null result keeps the
	 * create-folder button from being drawn.
	 */
	public WebEvent getOpenCreateFolderEvent() {
		WebEvent ev = null;
		if (_projectBrowserBean.getParent() instanceof ObjectManipulationDialogBean) {
			ev = ((ObjectManipulationDialogBean) _projectBrowserBean.getParent()).getOpenCreateFolderDialogEvent();
		}
		return ev;
	}
	/**
	 * Event 51003 serves as the fallback for hidden inputs in the DHTML body.
	 */
	protected WebEvent getSearchEvent() {
		return _projectBrowserBean.getWebEvent(51003);
	}

	protected WebEvent getFolderNavigateEvent() {
		return getFolderNavigateEvent(null);
	}
	/**
	 * Gets the event for the given object type, or for the given type when no object is passed.
	 * @param wObj
	 * @param rootBreadCrumbType
	 * @return
	 */
	protected WebEvent getEvent(WebObjectInfo wObj, int rootBreadCrumbType) {
		// Only case 3 produces an event: for an RWBean target it requests event 2048007, clears
		// argument 2048032 and sets 2048033 to '3'. Any other type, or any other target bean,
		// gives null.
		WebComponent targetBean = _projectBrowserBean.getTargetBean();
		int wObjType = (wObj != null ? wObj.getType() : rootBreadCrumbType);
		WebEvent ev = null;
		switch (wObjType) {
		case 3:
			//Back to document BreadCrumb
			if (targetBean instanceof RWBean) {
				ev = ((RWBean) targetBean).getWebEvent(2048007);
				ev.setArgumentValue(2048032, ""); //select nothing
				ev.setArgumentValue(2048033, String.valueOf(3));
			}
			break;
		default:
			break;
		}
		return ev;
	}
		
	protected WebEvent getFolderNavigateEvent(WebObjectInfo wObj) {
		// Sets the 51001 argument to the object's ID only for subtype 2048 objects; for a null or
		// other object, this method leaves that argument as the bean supplied it.
		WebEvent ev = _projectBrowserBean.getWebEvent(51001);
		if (ev != null) {
			if (wObj != null && wObj.getSubType() == 2048) {
				ev.setArgumentValue(51001, wObj.getID());
			}
		}
		return ev;
	}

	protected WebEvent getGoToParentEvent(String parentID) {
		// Returns null when the bean has no 51004 event; otherwise the parent ID is stored as its
		// 51004 argument.
		WebEvent ev = _projectBrowserBean.getWebEvent(51004);
		if (ev != null) {
			ev.setArgumentValue(51004, parentID);
		}
		return ev;
	}
	
	protected WebEvent getIncrementalFetchEvent(int index) {
		// The page index is stored as a string argument of event 51002; callers pass 0 for the
		// first page and pageCount for the last.
		WebEvent ev = _projectBrowserBean.getWebEvent(51002);
		if (ev != null) {
			ev.setArgumentValue(51002, String.valueOf(index));
		}
		return ev;
	}

    /**
	 * @param wObj
	 * @return
	 */
	protected String getCssName(WebObjectInfo wObj) {
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
	        Log.logger.entering(CLASS_NAME, "getCssName", wObj);
		}    	
		// Types not matched below return the empty string, and callers skip setting a class for
		// it.
		String ret = "";
		switch (wObj.getType()) {
		case 1: ret = "fi";
				break;
		case 2: ret = "t";
				break;
		// Names for type 3 depend first on getReportViewMode (2 gives 'gp', 3 gives 'gpgs') and
		// otherwise on the subtype, defaulting to 'g'.
		case 3: 
			int gridView = getReportViewMode(wObj);
			switch (gridView) {
				case 2 : ret = "gp";
						break;
				case 3 : ret = "gpgs";
						break;
				default: if (wObj.getSubType() == 772) {
							ret = "dm";
						}
						else if (wObj.getSubType() == 776 || wObj.getSubType() == 779) {
							ret = "cb";
						}
						else if (wObj.getSubType() == 775) {
							ret = "b";
						}
						else if (wObj.getSubType() == 777) {
							ret = "ir";
						}
						else {
							ret = "g";
						}
						break;
			}
			break;
		case 8: ret = "f";
				break;
		case 55:
		    if (wObj.getSubType() == 14081) {
		        ret = "rw";
		    }
		    else {
		        ret = "d";
		    }
		    break;
		// Shortcuts take the target's name plus '_sc', so a shortcut to a type 8 object becomes
		// 'f_sc'. The target must be non-null, because the recursive call reads its type.
		case 18: //Send the target type instead
			ret = getCssName( ((WebShortcut) wObj).getTarget() ) + "_sc";
			break;
		}
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
	        Log.logger.exiting(CLASS_NAME, "getCssName", ret);
		}    	
		return ret;
	}
	
	/**
	 * Returns 1 by default; subtype 769 gives 3 with the graph-show-grid-graph feature or 2
	 * without it, and subtype 774 gives 3. For subtype 769 without the feature, getCssName
	 * therefore returns 'gp'.
	 */
	private int getReportViewMode(WebObjectInfo wObj) {
		int gridView = 1;
		if (wObj.getSubType() == 769) {
			if (_projectBrowserBean.isFeatureAvailable("graph-show-grid-graph")) {
				gridView = 3;
			}
			else {
				gridView = 2;
			}
		}
		else if (wObj.getSubType() == 774) {
			gridView = 3;
		}
		return gridView;
	}

}
