/*
 * Builds a hierarchical prompt with three panes: a folder dropdown, a list of available units, and
 * either the elements of the chosen attribute or a qualification editor. `processAvailableItems`
 * resolves a chain of highlighted items into shared fields: `_hierarchyList`, then `_hierarchy`,
 * then `_attributeList`, then `_attribute`, then `_elementList` and `_drillList`.
 * `initializePromptContent` runs the parent's setup and then `processHierarchicalSubFolders`,
 * which reads `_hierarchyList`; it then restores the select or qualify pane from request keys.
 * `initializeCart` stores the `CartExpression` helper that every render method reuses, and each
 * list rewrites the helper's properties just before it is drawn. The render methods emit HTML
 * tables plus hidden inputs, such as the pane status and root folder, that the next request reads
 * back.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.WebAppBeanErrorImpl;
import com.ralrerix.web.app.gui.CartElementFolder;
import com.ralrerix.web.app.gui.CartExpression;
import com.ralrerix.web.app.gui.IncrementalFetchImpl;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.DisplayUnitsVisitor;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDefaultDisplaySettings;
import com.ralrerix.web.objects.WebDimension;
import com.ralrerix.web.objects.WebDimensionAttribute;
import com.ralrerix.web.objects.WebDisplayHelper;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Supports the logic of a prompt with hierarchy-based attribute qualification.
 * Involves three panes:
 * Folders (Hierarchy folders)
 * Hierarchy
 * Attributes list -or- qualification
 * Includes the following cases:
 * Case 1: HI   -->  ATTRIBUTE  --->  ELEMENTS
 * Case 2: HI   -->  ATTRIBUTE  --->  [qualif =  ATTRIBUTE  --->  ELEMENTS]
 * Case 3: ENTRY-POINT  --->  ATTRIBUTE  --->  ELEMENTS
 * (plain attribute prompt if no HI specified)
 *
 */
@Deprecated
public class PromptHierarchicalCartTransform extends PromptExpressionCartTransform
{
	/**
	 * Source class name passed to every entering, exiting and warning log call in the outer class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptHierarchicalCartTransform";


	// All the data coming from the developer interface
	protected WebObjectInfo _origin = null;
	/**
	 * Unit picked from `_hierarchyList` by `processAvailableItems`: the first unit when the origin
	 * is type 14, otherwise the first highlighted one. Its child units become `_attributeList`,
	 * and it is written back as hidden inputs by `renderHierarchiesPane`.
	 */
	protected WebDisplayUnit _hierarchy = null;
	/**
	 * Attribute taken from `_attributeList` in this order: first highlighted, then first
	 * non-highlighted accessible entry point, then first non-highlighted unlocked accessible unit.
	 * Its element source, children and drill relations feed `_elementList`, `_drillList` and the
	 * incremental fetch settings.
	 */
	protected WebDisplayUnit _attribute = null;
	/**
	 * Units returned by the display helper. `processHierarchicalSubFolders` can replace it with
	 * the children of a folder it browsed into, so later rendering sees that lower level instead.
	 */
	protected WebDisplayUnits _hierarchyList = null;
	/**
	 * Child units of `_hierarchy`; null means no hierarchy was resolved, and the attributes pane
	 * then renders as disabled and the step 2 image as gray.
	 */
	protected WebDisplayUnits _attributeList = null;
	/**
	 * Stays null until elements are actually fetched. `renderElementList` and `renderAdd` switch
	 * on null, so a locked or search-pending attribute shows hints and a plain add image instead
	 * of the element list.
	 */
	protected WebDisplayUnits _elementList = null;
	/**
	 * Enumeration built once by `initializeDrillList`; a `Vector` enumeration can be walked only
	 * once, so rendering the drill list consumes it for this request.
	 */
	protected Enumeration _drillList = null;

	protected Enumeration _answers = null;

	// And here's stuff for the qualify/select capability
	// Panes of the two steps third column
	protected static final int PANE_SELECT = 0;
	/**
	 * Pane value meaning the qualification editor replaces the element list in the third column.
	 */
	protected static final int PANE_QUALIFY = 1;
	/**
	 * Starts at the select pane; `initializePromptContent` may overwrite it from request keys, and
	 * the content, add, remove and selected renderers all branch on it.
	 */
	protected int _selectedPane = PANE_SELECT;

	// Arguments specific to the hierarchical prompt
	protected static final int ARGUMENT_PANE_STATUS = -4; // the selected pane (select or qualify)
	/**
	 * These negative keys are resolved locally by `getArgumentName` before it falls back to the
	 * parent, so a parent key with the same value would be shadowed here.
	 */
	protected static final int ARGUMENT_PANE_SELECT = -3;
	/**
	 * Prefix key of the qualify-pane image button; any posted key with this prefix switches the
	 * pane to qualify.
	 */
	protected static final int ARGUMENT_PANE_QUALIFY = -2;
	/**
	 * Carries the folder the user browsed into; read back in `processHierarchicalSubFolders` and
	 * `renderPromptSummary`, and written as a hidden input.
	 */
	protected static final int ARGUMENT_ROOT_FOLDER_BROWSE_ID = -5; // user browse on folder for use as root folder


	protected final static String NONE_VALUE = "-none-";

	//Variables used for showing new hierarchy browse parts
	protected boolean _showHierarchicalSubFolders;
	/**
	 * Ordered folder options for the dropdown; the order of insertion is the order in which
	 * `renderFoldersPaneContent` emits them.
	 */
	protected Vector _hierarchicalSubFolders;
	/**
	 * Root folder for the dropdown: the posted browse value, else the prompt's original search
	 * root when folders exist. It stays null when neither is known, and then no root option or
	 * hidden input is written.
	 */
	protected String _rootFolderId;

	/**
	 * Class to store the folder elements that are parts of a hierarchical prompt.
	 */
	private static class CartFolderElement {
		/**
		 * Both strings default to empty, so `getValue` and `getDisplayName` produce text even when
		 * only one of name or id was set.
		 */
		private String _name = "";
		private String _id = "";
		private boolean _isSelected;
		/**
		 * Number of two-space prefixes `getDisplayName` adds in front of the name.
		 */
		private int _indent = 0;

		public CartFolderElement() {
			_isSelected = false;
		}

		public void parseFolder(WebFolder folder)
		{
			_name = folder.getDisplayName();
			_id = folder.getID();
		}

		public String getName(){
			return _name;
		}

		public void setName(String name){
			this._name = name;
		}

		public void setId(String id){
			this._id = id;
		}

		public void setIndent(int indent) { 
			_indent = indent;
		}

		public void setIsSelected(boolean selected) {
			_isSelected = selected;
		}

		/**
		 * @return name with indentation
		 */
		public String getDisplayName() {
			// Prepends two spaces per indent level; for example, indent 2 and name "Sales" yield "
			// Sales" with four leading spaces.
			String name = _name;
			for (int i = 0; i < _indent; i++) {
				name = "  " + name;
			}
			return name;
		} 

		/**
		 * 
		 * @return id~type~name
		 */
		public String getValue() {			
			// Joins the id, a fixed middle segment 8 and the name with tildes; id "A1" and name
			// "Sales" give "A1~8~Sales".
			return _id + "~8~" + _name;
		}

		public int getIndent() {
			return _indent;
		}

		public boolean isSelected() {
			return _isSelected;
		}

	} //end class CartFolderElement

	/**
	 * Display unit that wraps another unit so it can carry its own label and highlight flag while
	 * taking ID, type, children, details and visitors from the wrapped unit. `initializeDrillList`
	 * uses it both for header rows, which have an explicit name, and for item rows, which have a
	 * null name and so show the wrapped unit's name. Selection is always false and `addDetails`
	 * does nothing.
	 */
	private static class DrillHeaderDisplayUnit implements WebDisplayUnit
	{	private static final String INNER_CLASS_NAME = "com.ralrerix.web.app.transforms.PromptHierarchicalCartTransform$DrillHeaderDisplayUnit";
	/**
	 * Wrapped unit; every identity and structure call is forwarded to it, so it must be non-null.
	 */
	private WebDisplayUnit _link;
	/**
	 * Explicit label; null means the wrapped unit's display name is used.
	 */
	private String _name;
	/**
	 * Local highlight flag, independent of the wrapped unit's own highlight state.
	 */
	private boolean _highlighted;

	DrillHeaderDisplayUnit( WebDisplayUnit link, String name)
	{
		_link = link;
		_name = name;
		_highlighted = false;
	}

	/**
	 * Keys the wrapper by the wrapped ID. A header row and the first item under it wrap the same
	 * unit, so they share this key.
	 */
	public java.lang.Object _getObKey() {
		return getID();
	}


	public int getDisplayUnitType()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(INNER_CLASS_NAME, "getDisplayUnitType");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(INNER_CLASS_NAME, "getDisplayUnitType", String.valueOf(_link.getDisplayUnitType()));
		}
		// Reports the wrapped unit's type, so list renderers treat header rows like the unit they
		// wrap.
		return _link.getDisplayUnitType();
	}

	public String getID()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(INNER_CLASS_NAME, "getID");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(INNER_CLASS_NAME, "getID", _link.getID());
		}
		return _link.getID();
	}

	public boolean hasDetails()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(INNER_CLASS_NAME, "hasDetails");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(INNER_CLASS_NAME, "hasDetails", String.valueOf(_link.hasDetails()));
		}
		return _link.hasDetails();
	}

	public void addDetails( boolean b) throws WebObjectsException
	{}

	public boolean isHighlighted()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(INNER_CLASS_NAME, "isHighlighted");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(INNER_CLASS_NAME, "isHighlighted", String.valueOf(_highlighted));
		}
		// Returns only the local flag set by `highlightUnit`, never the wrapped unit's state.
		return _highlighted;
	}

	public boolean canHighlight()
	{
		// Any drill row may be highlighted, header rows included.
		return true;
	}

	public void highlightUnit()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(INNER_CLASS_NAME, "highlightUnit");
		}
		// Marks only this wrapper, leaving the wrapped unit's highlight untouched, so highlighting
		// a drill row does not alter the attribute tree.
		_highlighted = true;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(INNER_CLASS_NAME, "highlightUnit");
		}
	}

	public void highlightUnit( boolean b) throws WebObjectsException
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(INNER_CLASS_NAME, "highlightUnit", new Object[]{String.valueOf(b)});
		}
		// The boolean argument is not read; both overloads set the flag to true.
		_highlighted = true;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(INNER_CLASS_NAME, "highlightUnit");
		}
	}

	public boolean isSelected()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(INNER_CLASS_NAME, "isSelected");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(INNER_CLASS_NAME, "isSelected", String.valueOf(false));
		}
		// Drill rows never report selection, so list renderers never preselect them through this
		// path.
		return false;
	}

	/**
	 * Left empty, so `isSelected` keeps returning false after any call.
	 */
	public void setSelected( boolean b)
	{
	}

	public String getDisplayXML() throws WebObjectsException
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(INNER_CLASS_NAME, "getDisplayXML");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(INNER_CLASS_NAME, "getDisplayXML", "");
		}
		// Wrappers contribute no display XML of their own.
		return "";
	}

	public String getDisplayName()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(INNER_CLASS_NAME, "getDisplayName");
		}
		// Header rows pass a label such as "<descriptor>:", while item rows pass null and fall
		// through to the wrapped unit's name.
		if (_name == null)
		{
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(INNER_CLASS_NAME, "getDisplayName", _link.getDisplayName());
			}
			return _link.getDisplayName();
		}
		else
		{
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(INNER_CLASS_NAME, "getDisplayName", _name);
			}
			return _name;
		}
	}

	public void setDisplayName( String s)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(INNER_CLASS_NAME, "setDisplayName", new Object[]{s});
		}
		_name = s;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(INNER_CLASS_NAME, "setDisplayName");
		}
	}

	public WebDisplayUnits getChildUnits() throws WebObjectsException
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(INNER_CLASS_NAME, "getChildUnits");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(INNER_CLASS_NAME, "getChildUnits", _link.getChildUnits());
		}
		// Child units come straight from the wrapped unit, so expanding a drill row shows the real
		// unit's children.
		return _link.getChildUnits();
	}

	public boolean isObjectInfo()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(INNER_CLASS_NAME, "isObjectInfo");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(INNER_CLASS_NAME, "isObjectInfo", String.valueOf(_link.isObjectInfo()));
		}
		return _link.isObjectInfo();
	}

	public void applyVisitor( DisplayUnitsVisitor displayUnitsVisitor, boolean b) throws WebObjectsException
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(INNER_CLASS_NAME, "applyVisitor", new Object[]{displayUnitsVisitor, String.valueOf(b)});
		}
		// Visitors walk the wrapped unit, never the wrapper itself.
		_link.applyVisitor(displayUnitsVisitor, b);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(INNER_CLASS_NAME, "applyVisitor");
		}
	}
	}

	// Images and options
	public FormalParameter step1Image = addFormalParameter("step1Image", 1, "step1_red.gif", "Image to indicate the first step for hierarchical prompts");
	/**
	 * Full path built in `initializeImages` as the images folder plus the `step1Image` value;
	 * `renderAvailable` draws it before the hierarchies pane.
	 */
	protected String _step1Image;
	public FormalParameter step2Image = addFormalParameter("step2Image", 1, "step2_red.gif", "Image to indicate the second step for hierarchical prompts");
	/**
	 * Step 2 image used when `_attributeList` exists; otherwise `_step2disabledImage` is drawn.
	 */
	protected String _step2Image;
	public FormalParameter step2disabledImage = addFormalParameter("step2disabledImage", 1, "step2_gray.gif", "Image to indicate the second step for hierarchical prompts disabled");
	protected String _step2disabledImage;
	public FormalParameter selectedPaneImage = addFormalParameter("selectedPaneImage", 1, "arrow_down.gif", "Image of the selected pane of the attribute qualification");
	/**
	 * Image marking the currently active pane title in the attributes pane header.
	 */
	protected String _selectedPaneImage;
	public FormalParameter unselectedPaneImage = addFormalParameter("unselectedPaneImage", 1, "arrow_right.gif", "Image of the unselected pane of the attribute qualification");
	/**
	 * Image of the inactive pane title; it is rendered as an image submit button so a click
	 * switches the pane.
	 */
	protected String _unselectedPaneImage;
	/**
	 * When true, the pane header shows a qualification title, `initializePromptContent` honors the
	 * pane request keys, and `isNodeComplex` defers to the parent for non-type-5 nodes.
	 */
	public FormalParameter isQualifyAvailable = addFormalParameter("isQualifyAvailable", 4, Boolean.FALSE, "Whether to use qualification or not.");

	/**
	 * @deprecated FP not necessary, intead use searchAvailable.
	 */
	@Deprecated
	public FormalParameter isSearchRequired = addFormalParameter("isSearchRequired", 4, Boolean.FALSE, "Specifies whether a search is required to display the elements of the selected attribute.");

	/**
	 * How to show attribute selection
	 */
	public FormalParameter showAttributeSelection = addFormalParameter("showAttributeSelection", 4, Boolean.TRUE, "Specifies whether or not to show or hide the Attribute Selection dropdown for hierarchical prompts."); 

	/**
	 * Spacer image path used to size padding cells and separator columns.
	 */
	protected String _1ptransImage;

	/**
	 * Marks which formal parameters are usable, flags `inputFromTextFile` as not used, and records
	 * a deprecation message for `isSearchRequired`, which `processAvailableItems` still consults
	 * for locked attributes.
	 */
	public PromptHierarchicalCartTransform() {
		setAnnotation(step1Image, FormalParameterAnnotation.USABLE);
		setAnnotation(step2Image, FormalParameterAnnotation.USABLE);
		setAnnotation(step2disabledImage, FormalParameterAnnotation.USABLE);
		setAnnotation(selectedPaneImage, FormalParameterAnnotation.USABLE);
		setAnnotation(unselectedPaneImage, FormalParameterAnnotation.USABLE);
		setAnnotation(isQualifyAvailable, FormalParameterAnnotation.USABLE);
		setDeprecated(isSearchRequired, "FP not necessary, intead use searchAvailable.");
		setAnnotation(showAttributeSelection, FormalParameterAnnotation.USABLE);
		setAnnotation(inputFromTextFile, FormalParameterAnnotation.NOT_USED);
		setAnnotation(logicalOperatorAvailableUserDefined, FormalParameterAnnotation.USABLE);
	}

	/**
	 * This method sets the internal variables for the browse panes (folder, hierarchies)
	 * @throws WebObjectsException
	 */
	protected void processHierarchicalSubFolders() throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "processHierarchicalSubFolders");
		}

		// Reset on each call so the folder pane appears only when this request has folders in
		// `_hierarchyList` or a posted root folder id.
		_showHierarchicalSubFolders = false;
		// Reads the request value named "rootFolderBrowse_" plus the prompt position, which
		// `renderPromptHiddenInputs` wrote on the previous render.
		_rootFolderId = getPromptsAppContext().getRequestKeys().getValue(getArgumentName(ARGUMENT_ROOT_FOLDER_BROWSE_ID));

		// The folder pane is built if the list holds folders or a non-empty root id was posted;
		// otherwise `_hierarchicalSubFolders` keeps its previous value but is not rendered.
		if ( (_hierarchyList != null && _hierarchyList.getFolderCount() > 0) || (_rootFolderId != null && _rootFolderId.length() > 0) ){
			_showHierarchicalSubFolders = true;
			_hierarchicalSubFolders = new Vector();

			// With no posted root, the prompt's original search root becomes the dropdown root.
			if(_rootFolderId == null) {
				// The following block runs only when the current level holds no type-14 units but
				// does have children; it steps one level down into a folder.
				_rootFolderId = getPrompt().getOriginalSearchRoot();

				// No hierarchies at this level: browse into the initially selected folder
				if(_hierarchyList.getObjectCount(14) == 0 && _hierarchyList.getChildCount() > 0)
				{
					// Prefers the highlighted child; when none is highlighted, it falls back to
					// the first usable one, which can be the first child even if locked or
					// inaccessible.
					WebDisplayUnit initialSelectedFolder = getFirstHighlightedItem(_hierarchyList);

					if(initialSelectedFolder == null){
						initialSelectedFolder = getFirstNonHighlightedItem(_hierarchyList);
					}

					// Only a type-8 unit is treated as a folder here. `addDetails(true)` loads its
					// contents before `getChildUnits` is read.
					if(initialSelectedFolder != null && initialSelectedFolder.getDisplayUnitType() == 8) {
						WebFolder folder = (WebFolder)initialSelectedFolder;
						folder.addDetails(true);

						// If the bean offers event 8018, the event is filled with this folder's
						// value for this prompt position and the position itself. Its URL
						// parameters are then fed back to `handleRequest`; a failure is only
						// logged.
						WebEvent FindEvent = getPromptsBean().getWebEvent(8018);
						if (FindEvent!= null)
						{
							// `CartElementFolder.getValue` supplies the folder argument value for
							// the event.
							CartElementFolder selectedFolder = new CartElementFolder();
							selectedFolder.parseFolder(folder);
							int promptIndex = getPrompt().getPromptPosition();
							FindEvent.setArgumentValue(8225, promptIndex, selectedFolder.getValue());
							FindEvent.setArgumentValue(8201, String.valueOf(promptIndex));
							try {
								getPromptsBean().handleRequest(new StringRequestKeys(FindEvent.getURLParameters()));
							}
							catch (WebException ex){
								if (Log.logger.isLoggable(Level.WARNING)) {
									String methodName = "processHierarchicalSubFolders";
									Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "("+ex.getErrorCode()+") Error handling request on the PromptsBean: " + ex.getMessage());								
								}
							}
						}
						// Runs whether or not the event existed or succeeded. The folder's
						// children replace `_hierarchyList`, so the dropdown and the hierarchies
						// pane work one level lower.
						_hierarchyList = folder.getChildUnits();
					}
				}
			}

			// The root option goes first, selected and at indent 0, labelled by
			// `getLabelForFolderFirstOption` rather than the folder's own name.
			if(_rootFolderId != null){
				CartElementFolder rootFolderElement = new CartElementFolder();
				rootFolderElement.setId(_rootFolderId);
				rootFolderElement.setIsSelected(true);
				rootFolderElement.setIndent(0);
				rootFolderElement.setName(getLabelForFolderFirstOption());

				_hierarchicalSubFolders.add(rootFolderElement);
			}

			try {
				// Starts subfolders at indent 1, beneath the root option. On failure the warning
				// is logged and the options added before the error are kept.
				parserHierarchicalSubFolderCollection(_hierarchyList, 1);
			} catch(WebObjectsException ex) {	
				if (Log.logger.isLoggable(Level.WARNING)) {
					String methodName = "processHierarchicalSubFolders";
					Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "("+ex.getErrorCode()+") Error while processing collection of hierarchies: " + ex.getMessage());								
				}
			}
		}

		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "processHierarchicalSubFolders");
		}
	} //end void processHierarchicalSubFolders(). 

	/**
	 * Hook for the label of the dropdown's root option; by default it returns localized descriptor
	 * 3152.
	 */
	protected String getLabelForFolderFirstOption()
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getLabelForFolderFirstOption");
		}
		String label = getDescriptor(3152);
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getLabelForFolderFirstOption", label);
		}
		return label;
	}

	/**
	 * Method to parse the given hierarchical collection to be added as parts of the available combo box
	 * for the folder browsing. Only the display units of the given collection that are folders are taken.
	 * The content of the hierarchy folders collection build will include the branch for the folder
	 *
	 * @param hierarchicalFolderCollection the units to parse
	 * @param indent the indentation of the first added level
	 * @throws WebObjectsException
	 *
	 */
	public void parserHierarchicalSubFolderCollection(WebDisplayUnits hierarchicalFolderCollection, int indent) throws WebObjectsException{
		// Fills `_hierarchicalSubFolders` with a breadcrumb dropdown. It collects the collection's
		// type-8 units as child options and finds their parent, loading the search root when none
		// has one. It then walks the parent's ancestors that lie below `_rootFolderId`, indenting
		// each level further, and adds the parent itself as the selected option. The root folder's
		// own children are finally listed at indent 1, with the whole breadcrumb and children
		// spliced in place of the child that lies on the current path.
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "parserHierarchicalSubFolderCollection");
		}

		// Getting the folders directly in the collection
		Vector sortedChilds = new Vector();
		// Parent of the first folder that reports one; all folders in the collection are taken to
		// share it.
		WebFolder parentFolder = null;
		// Becomes the folder whose ID equals `_rootFolderId` when found among the ancestors,
		// otherwise the parent itself.
		WebFolder rootFolder = null;
		// Non-folder units are skipped here and appear only in the hierarchies pane.
		for(int i = 0; i < hierarchicalFolderCollection.size(); i++) {
			WebDisplayUnit hierarchicalUnit =  hierarchicalFolderCollection.get(i);
			if(hierarchicalUnit.getDisplayUnitType() == 8) {
				WebFolder folder = (WebFolder) hierarchicalUnit;
				CartElementFolder nwfoder = new CartElementFolder();
				nwfoder.parseFolder(folder);
				sortedChilds.add(nwfoder);
				if(parentFolder == null){
					WebFolder firstSubFolder = folder;
					if(firstSubFolder.getParent() != null) {
						parentFolder = firstSubFolder.getParent();
					}
				}
			}
		}

		// No parent found from the children: load the search root folder
		if(parentFolder == null){
			// Fallback when no collected folder has a parent, for example when the collection
			// holds no folders. The search root of `_origin` is loaded by ID from the session's
			// object source.
			WebObjectSource objectSource = getPromptsBean().getSessionInfo().getFactory().getObjectSource();					
			if(objectSource != null){
				String rootFolderID = ((WebSearch) _origin).getSearchRoot();
				if(rootFolderID != null && rootFolderID.length() > 0) {
					// Block count 0 and the fixed flag value are set on the source before the
					// load; the loaded folder then gets block count 0 and full details.
					objectSource.setBlockCount(0);
					objectSource.setFlags(268435458);	
					parentFolder = (WebFolder) objectSource.getObject(rootFolderID, 8);	
					parentFolder.setBlockCount(0);
					parentFolder.addDetails(true);
				}
			}
		}

		// Getting the ancestor folders below the root folder
		WebFolder currentPathFolder = null;
		// Breadcrumb options: ancestors below the root, then the parent, then the collected
		// children, with each level one indent deeper.
		Vector ancestorsFolders = new Vector();
		if(parentFolder != null && parentFolder.getAncestors() != null) {
			SimpleList ancestorsList = parentFolder.getAncestors();	
			// Turns true once the ancestor matching `_rootFolderId` is passed; only later
			// ancestors are added.
			boolean foundUserHighLightedFolder = false;
			rootFolder = parentFolder;

			// Trace with ancestors [A, R, B, C], R equal to `_rootFolderId` and indent 1. A is
			// skipped and R sets the flag without being added. B is added at indent 1 and becomes
			// `currentPathFolder`, C is added at indent 2, and indent ends at 3.
			for(int j=0; j < ancestorsList.size(); j++) {							
				WebFolder folderAncestor = (WebFolder) ancestorsList.item(j);
				if(foundUserHighLightedFolder){
					if(currentPathFolder == null) {
						currentPathFolder = folderAncestor;
					}

					CartElementFolder ancesterFolder = new CartElementFolder();
					ancesterFolder.parseFolder(folderAncestor);
					ancesterFolder.setIndent(indent);
					indent++;
					ancestorsFolders.add(ancesterFolder);
				}

				// The match test runs after the add step for the same ancestor, so the root folder
				// itself never enters the breadcrumb.
				if(folderAncestor.getID().equals(_rootFolderId)) {
					rootFolder = folderAncestor;
					foundUserHighLightedFolder = true;
				}

			}

			// With no ancestor after the root, for example when the root is the last ancestor or
			// absent, the parent itself is the folder on the current path.
			if(currentPathFolder == null){
				currentPathFolder = parentFolder;
			}
		}

		// Continuing the trace, parent P (not the root) is added selected at indent 3 and indent
		// becomes 4. When P is the root, it is omitted because the root option already exists.
		if(parentFolder != null && !parentFolder.getID().equals(_rootFolderId)) {
			CartElementFolder currentFolder =  new CartElementFolder();
			currentFolder.parseFolder(parentFolder);
			currentFolder.setIndent(indent);
			currentFolder.setIsSelected(true);
			indent++;
			ancestorsFolders.add(currentFolder);
		}

		// Now we put the elements in the _hierarchicalSubFolders vector
		for(int i=0; i < sortedChilds.size(); i++) {
			CartElementFolder temp = (CartElementFolder) sortedChilds.get(i);
			temp.setIndent(indent);
			ancestorsFolders.add(temp);
		}

		WebDisplayUnits selectedChildFolders = null;
		// Children of the root are fetched only when the root was not already highlighted. If it
		// was, `selectedChildFolders` stays null and nothing beyond the root option is added.
		if(rootFolder != null) {
			if(!rootFolder.isHighlighted()){
				rootFolder.highlightUnit(true);
				selectedChildFolders = rootFolder.getChildUnits();
			}
		}

		if(selectedChildFolders != null){						
			// Each folder child of the root becomes an indent-1 option, except the one on the
			// current path, which is replaced in place by the whole breadcrumb. If no child
			// matches the path folder, the breadcrumb is never added.
			for(int i=0; i < selectedChildFolders.getChildCount(); i++) {
				WebDisplayUnit tempForSelected = selectedChildFolders.get(i);
				if(tempForSelected.getDisplayUnitType() == 8) {
					// `currentPathFolder` is set whenever `rootFolder` is, because both are
					// assigned only inside the ancestors block.
					if(!(((WebFolder)tempForSelected).getID().equals(currentPathFolder.getID()))) {
						CartElementFolder childFolder = new CartElementFolder();
						childFolder.parseFolder((WebFolder)tempForSelected);
						childFolder.setIndent(1);
						_hierarchicalSubFolders.add(childFolder); // now we put everything in the vector
					} else {
						for(int j=0; j < ancestorsFolders.size(); j++)
						{
							_hierarchicalSubFolders.add((CartElementFolder)ancestorsFolders.get(j));
						}
					}
				}
			}
		}	

		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "parserHierarchicalSubFolderCollection");
		}
	}


	//////
	// Prepares the prompt state based on what is used for the Web bean and what is saved
	//
	// Process the following scenarios:
	// (1) Hierarchy and no attribute have been given: just show hierarchies listbox
	// (2) The user chose a hierarchy: show the hierarchies listbox AND the attributes listbox
	// (3) Same plus an attribute has been selected AND the incremental fetch NEXT/PREV has been clicked:
	// 	   show the hierarchies listbox AND the attributes listbox AND the qualification list box AND populated with elements data
	//
	protected void processAvailableItems() throws WebObjectsException
	{
		// Resolves the highlighted chain, from hierarchy to attribute to elements, and any fetch
		// errors become validation info on the prompt.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "processAvailableItems");
		}
		WebExpressionPrompt thePrompt = (WebExpressionPrompt)getPrompt().getWebPrompt();
		WebDisplayHelper helper = getDisplayHelper();
		WebDefaultDisplaySettings defaultSettings = helper.getDefaultDisplaySettings();
		// Default selection stays on while default and detailed highlighting are turned off, so
		// only the explicit `highlightUnit` calls below mark items. `applyDefaultDisplaySettings`
		// at the end applies these settings.
		defaultSettings.setUseDefaultSelection(true);
		defaultSettings.setUseDefaultHighlighting(false);
		defaultSettings.setUseDetailedHighlighting(false);

		_hierarchyList = helper.getAvailableDisplayUnits();

		// Take the first item from the available items as the default value
		_origin = thePrompt.getOrigin();
		// For an origin of type 14 the first available unit is taken directly; otherwise the
		// user's highlighted unit is used.
		if (_origin.getDisplayUnitType() == 14){
			_hierarchy = (WebDisplayUnit)_hierarchyList.get(0);
		} else {
			_hierarchy = getFirstHighlightedItem(_hierarchyList);
		}
		// Nothing highlighted: a fallback unit is highlighted for display, but `_hierarchy` stays
		// null, so no attribute list is built on this pass.
		if (_hierarchy == null)
		{
			WebDisplayUnit defaultItem = getFirstNonHighlightedItem(_hierarchyList);
			if (defaultItem != null)
				defaultItem.highlightUnit(false);
		}
		else
		{
			// Highlighting the hierarchy before reading its children marks it as the expanded one,
			// which the child read then reflects.
			_hierarchy.highlightUnit(true);
			_attributeList = (_hierarchy).getChildUnits();
			if (_attributeList != null && _attributeList.size() > 0)
			{
				// Entry points come before any other unit, and locked or inaccessible units are
				// avoided unless they are the only option in the final fallback.
				_attribute = getFirstHighlightedItem(_attributeList);
				if (_attribute == null)
					_attribute = getFirstNonHighlightedEntryPoint(_attributeList);
				if (_attribute == null)
					_attribute = getFirstNonHighlightedItem( _attributeList);

				if (_attribute != null)
				{
					// A dimension attribute reaches its element source through its underlying
					// attribute; other unit kinds leave the source null, and then no block limit
					// is applied.
					WebElementSource elementSource = null;
					if (_attribute instanceof WebAttribute)
						elementSource = ((WebAttribute)_attribute).getElementSource();
					else if (_attribute instanceof WebDimensionAttribute)
						elementSource = ((WebDimensionAttribute)_attribute).getAttribute().getElementSource();

					// Consider block count
					if (elementSource != null)
						elementSource.setBlockCount(_blockCount);

					// The drill list is built for any dimension attribute, whether or not elements
					// are fetched below.
					initializeDrillList();

					// Unlocked attributes either wait for a search pattern (search mode) or fetch
					// their elements at once.
					if( !isLocked(_attribute)) {
						if(isTrue(searchAvailable)){
							initializeElementsForRequiredSearch();
						} else {
							try
							{
								_attribute.highlightUnit(true);
								_elementList = (_attribute).getChildUnits();
							}
							catch (WebObjectsException e)
							{
								// The fetch failure is logged, stored as validation info on the
								// prompt, and rethrown, so the caller sees the error and the
								// prompt can show it.
								if (Log.logger.isLoggable(Level.WARNING)) {
									String methodName = "processAvailableItems";
									Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "("+e.getErrorCode()+") Error while retrieving the list of available items: " + e.getMessage());								
								}
								WebAppBeanErrorImpl error = new WebAppBeanErrorImpl(e);
								getPrompt().setValidationInfo(error);
								throw e;
							}
						}
					} else if(isTrue(isSearchRequired)){
						// Locked attribute with the deprecated `isSearchRequired` flag on:
						// elements load only when a pattern exists.
						initializeElementsForRequiredSearch();
					} else {
						// Otherwise, only lock type 3 loads elements, capped at the lock limit;
						// lock type 2 leaves `_elementList` null, which makes `renderElementList`
						// show the lock hints.
						WebDimensionAttribute dimAtt = getDimensionAttribute(_attribute);
						if(dimAtt != null && dimAtt.getLockType() == 3){	
							int lockLimit = dimAtt.getLockLimit();

							// Clamps the page size; for example, `_blockCount` 50 with lock limit
							// 20 sets both the source and `_blockCount` to 20, while a limit of 80
							// leaves 50.
							if(elementSource != null && lockLimit < _blockCount) {
								elementSource.setBlockCount(lockLimit);
								_blockCount = lockLimit;
							}

							_attribute.highlightUnit(true);
							_elementList = (_attribute).getChildUnits();
						}
					}

					// Highlight the first item by default
					if (_elementList != null && _elementList.size() > 0) {
						// Highlights the first fetched element so the list opens with a default
						// choice; an empty or missing list is skipped.
						_elementList.get(0).highlightUnit(false);
					}
				}
			}	
		}
		// Applies the settings chosen at the top of the method after all explicit highlighting is
		// done.
		helper.applyDefaultDisplaySettings();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "processAvailableItems");
		}
	}

	/**
	 * Get the elements for the attribute when search is required
	 *
	 */	
	protected void initializeElementsForRequiredSearch() throws WebObjectsException {
		// Fetches elements only when a pattern exists. A filtered dimension attribute uses "*" so
		// its elements load without user input; otherwise the posted pattern is used.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeElementsForRequiredSearch");
		}
		if(_attribute != null){	
			String lastSearchPattern = "";
			if(_attribute instanceof WebDimensionAttribute && isDimensionAttributeFiltered((WebDimensionAttribute)_attribute)){
				lastSearchPattern = "*";
			} else {
				lastSearchPattern = getSearchPattern();
			}

			if(lastSearchPattern.length()>0){
				_attribute.highlightUnit(true);
				_elementList = (_attribute).getChildUnits();
			} else {
				// Empty pattern: the attribute is still marked, but `_elementList` is not touched
				// and stays as before, null on a fresh build.
				_attribute.highlightUnit(false);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeElementsForRequiredSearch");
		}
	}

	/**
	 * Checks if the given Dimension Attribute is filtered
	 * @param dimAtt
	 * @return true if the given Dimension Attribute is filtered, false otherwise
	 */
	protected boolean isDimensionAttributeFiltered(WebDimensionAttribute dimAtt) {
		// True only when the filter, its expression and at least one subexpression all exist; a
		// null argument or any missing link yields false.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isDimensionAttributeFiltered", new Object[]{dimAtt});
		}
		boolean returnValue = false;
		if(dimAtt != null && dimAtt.getFilter() != null && dimAtt.getFilter().getExpression() != null && dimAtt.getFilter().getExpression().getSubExpressionCount() > 0){
			returnValue = true;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isDimensionAttributeFiltered", String.valueOf(returnValue));
		}
		return returnValue;
	}

	/**
	 * Removes every non-null unit whose type is not 14. After each removal the index steps back so
	 * the unit that shifted into that slot is checked next. For example, [14, 8, 8, 14] becomes
	 * [14, 14].
	 */
	protected void cleanHierarchyList(){
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "cleanHierarchyList");
		}
		if(_hierarchyList != null){
			for(int i = 0; i < _hierarchyList.size(); i++){
				WebDisplayUnit tempUnit = _hierarchyList.get(i);
				if(tempUnit != null && tempUnit.getDisplayUnitType() != 14){
					_hierarchyList.remove(i);
					if(i >= 0){
						i--;
					}	
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "cleanHierarchyList");
		}
	}

	/**
	 * Checks if the user has access to access the given display unit
	 * @param dui - the display unit
	 * @return true if the use right is granted
	 */
	protected boolean hasAccessGranted(WebDisplayUnit dui){
		// Starts from 4 so that a null unit, an unrecognized unit kind, or a dimension attribute
		// without an attribute counts as granted. Access holds only when bit value 4 is set: 5
		// (binary 101) passes and 3 (binary 011) fails.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "hasAccessGranted");
		}
		Boolean hasAccess = Boolean.TRUE;
		if(dui != null){
			int accessGranted = 4;
			if(dui instanceof WebDimensionAttribute){
				WebDimensionAttribute dimAtt = (WebDimensionAttribute) dui;
				if(dimAtt.getAttribute() != null){
					accessGranted = dimAtt.getAttribute().getAccessGranted(); 
				}
			} else if(dui instanceof WebAttribute){
				accessGranted = ((WebAttribute)dui).getAccessGranted();
			} else if(dui instanceof WebMetric){ 
				accessGranted = ((WebMetric)dui).getAccessGranted();
			} else if(dui instanceof WebDimension){
				accessGranted = ((WebDimension)dui).getAccessGranted();
			}

			if((accessGranted & 4) == 0){
				hasAccess = Boolean.FALSE;
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "hasAccessGranted", hasAccess);
		}
		return hasAccess.booleanValue();
	}

	/**
	 * Node type 5 is never complex; other nodes are complex unless qualification is available,
	 * in which case the parent decides.
	 */
	protected boolean isNodeComplex(WebNode node)
	{
		// Type 5 nodes are never complex. Other nodes are complex unless qualification is
		// available, in which case the parent's rule decides.
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASS_NAME, "isNodeComplex", new Object[]{node});
		}
		boolean isComplex = true; // by default we show something a bit more complex
		switch (node.getExpressionType())
		{
		case 5:
			isComplex = false;
			break;
		default:
			if (isTrue(isQualifyAvailable))
				isComplex = super.isNodeComplex(node);
		}
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.exiting(CLASS_NAME, "isNodeComplex", String.valueOf(isComplex));
		}
		return isComplex;
	}

	/**
	 * Returns true if the dimension attribute of the unit has lock type 2 or 3.
	 */
	public boolean isLocked(WebDisplayUnit unit)
	{
		// Lock types 2 and 3 both count as locked; a unit with no dimension attribute is never
		// locked.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isLocked", new Object[]{unit});
		}
		boolean result = false;
		WebDimensionAttribute att = getDimensionAttribute(unit);
		if (att != null)
		{
			int lockType = att.getLockType();
			if (lockType == 2 || lockType == 3)
			{
				result = true;
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isLocked", String.valueOf(result));
		}
		return result;
	}


	/**
	 * Returns true if the passed attribute has a lock constraint to be searched in.
	 */
	public boolean isLockedForSearch(WebDisplayUnit unit){
		// Only lock type 2 blocks search, so a type-3 attribute is locked yet still searchable
		// and, per `processAvailableItems`, still lists elements up to its lock limit.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isLockedForSearch", new Object[]{unit});
		}
		boolean result = false;
		WebDimensionAttribute att = getDimensionAttribute(unit);
		if (att != null && att.getLockType()== 2)
		{
			result = true;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isLockedForSearch", String.valueOf(result));
		}
		return result;
	}

	/**
	 * Gets the locale message for the error message
	 * @param e the bean error
	 * @return the error message
	 */
	protected String getErrorMessage(WebBeanError e)
	{
		// When the request holds the find button's ".x" key, which a browser posts for a clicked
		// image input, the method returns localized descriptor 716 and clears `_elementList`.
		// Otherwise the parent's message is returned. The finally block logs `msg`, which stays
		// empty on the parent path.
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASS_NAME, "getErrorMessage", e);
		}
		String msg = "";
		try
		{
			AppContext appContext = getPromptsAppContext();
			String findArgName = getArgumentName(8213);
			if(appContext != null && appContext.getRequestKeys() != null && findArgName != null && findArgName.length() > 0){
				if (appContext.getRequestKeys().getValue(findArgName + ".x") != null){
					msg = getDescriptor(716);
					if (_elementList != null) {
						_elementList.clear();
					}
					return msg;
				}
			} 
			return super.getErrorMessage(e);
		}
		finally
		{ 
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.exiting(CLASS_NAME, "getErrorMessage", msg);
			}
		}
	}

	/**
	 * Utility method that will give the real WebDimensionAttribute from the unit (being itself a dimension
	 * attribute or an attribute). null if original unit is neither.
	 */
	public WebDimensionAttribute getDimensionAttribute(WebDisplayUnit unit){
		// A dimension attribute is returned as is, and a plain attribute is asked for its
		// dimension attribute. A lookup failure is logged and yields null, as does any other unit
		// kind.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDimensionAttribute", new Object[]{unit});
		}
		WebDimensionAttribute result = null;
		if (unit instanceof WebDimensionAttribute)
			result = (WebDimensionAttribute)unit;
		else if (unit instanceof WebAttribute)
		{
			try
			{
				WebDimensionAttribute att = ((WebAttribute)unit).getDimensionAttribute();
				result = att;
			}
			catch (WebObjectsException e)
			{
				if (Log.logger.isLoggable(Level.WARNING)) {
					String methodName = "getDimensionAttribute";
					Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "Couldn't retrieve dimention attribute.", e);								
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDimensionAttribute", String.valueOf(result));
		}
		return result;
	}

	/**
	 * Renders the hidden inputs, including the root folder and the selected pane
	 */
	public void renderPromptHiddenInputs(MarkupOutput output)
	{
		// The root folder is written only when known, but the pane status always is, so
		// `initializePromptContent` can restore the pane on the next request.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderPromptHiddenInputs", output);
		}
		super.renderPromptHiddenInputs(output);
		if(_rootFolderId != null) {
			HTMLHelper.newInputHidden(getArgumentName(ARGUMENT_ROOT_FOLDER_BROWSE_ID), String.valueOf(_rootFolderId), newNamespaceEncoder()).render(output);
		}
		HTMLHelper.newInputHidden(getArgumentName(ARGUMENT_PANE_STATUS), String.valueOf(_selectedPane), newNamespaceEncoder()).render(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderPromptHiddenInputs");
		}
	}
	/**
	 * Renders the prompt summary and reads the root folder id from the request if not set
	 */
	public void renderPromptSummary(MarkupOutput output) 
	{
		// Renders the parent's summary first, then fills `_rootFolderId` from the request only if
		// it is still unset.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderPromptSummary", output);
		}
		super.renderPromptSummary(output);

		// After the render of base class, process the new folder values
		if(_rootFolderId == null) {			
			_rootFolderId = getPromptsAppContext().getRequestKeys().getValue(getArgumentName(ARGUMENT_ROOT_FOLDER_BROWSE_ID));
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderPromptSummary");
		}
	}

	/**
	 * Initializes the prompt content, the folder browsing and the selected pane
	 */
	public void initializePromptContent() throws WebObjectsException {
		// The order matters: the parent's setup runs before `processHierarchicalSubFolders`, which
		// reads `_hierarchyList`. Pane state is restored only when qualification is available.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializePromptContent");
		}
		super.initializePromptContent();
		processHierarchicalSubFolders();

		if (isTrue(isQualifyAvailable)) // if we have qualification, check out which pane has been favorized
		{
			AppContext context = getPromptsAppContext();
			if (context != null)
			{
				RequestKeys keys = context.getRequestKeys();
				if (keys != null)
				{
					String selectedPane = keys.getValue(getArgumentName(ARGUMENT_PANE_STATUS));
					if (selectedPane != null)
					{
						try
						{
							// A non-numeric status is ignored and the pane stays at its current
							// value.
							_selectedPane = Integer.parseInt(selectedPane);
						} // otherwise use default selected pane
						catch (NumberFormatException e)
						{
						}
					}
					// Clicked pane buttons override the posted status. The qualify prefix is
					// checked first and the select prefix last, so select wins if both are
					// present.
					Enumeration e = keys.getKeyListByPrefix(getArgumentName(ARGUMENT_PANE_QUALIFY));
					if (e != null && e.hasMoreElements())
					{
						_selectedPane = PANE_QUALIFY;
					}
					e = keys.getKeyListByPrefix(getArgumentName(ARGUMENT_PANE_SELECT));
					if (e != null && e.hasMoreElements())
					{
						_selectedPane = PANE_SELECT;
					}
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializePromptContent");
		}
	}

	/**
	 * Implementation of the processIncrementalFetch
	 */
	protected void processIncrementalFetch() throws WebObjectsException
	{
		// Only prompt type 3 refreshes `_blockCount` from `getAttrElemBlockCount`; other types
		// keep the current page size.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "processIncrementalFetch");
		}
		if(getPrompt().getWebPrompt().getPromptType() == 3){
			_blockCount = getAttrElemBlockCount();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "processIncrementalFetch");
		}
	}


	//**************************************************
	// Configuration for the extended part
	//**************************************************
	/**
	 * Builds the drill list from the models
	 */
	public void initializeDrillList() throws WebObjectsException {
		// Builds drill rows only for a dimension attribute; any other attribute leaves
		// `_drillList` as it was. For children [X, Y] and parents [P] the list is [header(X), X,
		// Y, header(P), P], and X is highlighted. With no children and no parents the enumeration
		// is empty but not null.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeDrillList");
		}
		if (_attribute instanceof WebDimensionAttribute)
		{
			Vector drillList = new Vector();
			WebDisplayUnit item = null;

			WebDimensionAttribute attribute = (WebDimensionAttribute)_attribute;

			// Adds a header and the children of the attribute
			SimpleList defItems = attribute.getChildren();
			if (defItems.size() > 0)
			{
				// The header wraps the first child so it has a real ID and type, and its label
				// comes from descriptor 153 plus a colon.
				drillList.add(new DrillHeaderDisplayUnit((WebDisplayUnit)defItems.item(0), getDescriptor(153)+":"));
				for (int i = 0; i < defItems.size(); i++)
				{
					DrillHeaderDisplayUnit newItem = new DrillHeaderDisplayUnit((WebDisplayUnit)defItems.item(i), null);
					drillList.add(newItem);
					// Remembers the first item row, never a header, as the default highlight.
					if (item == null)
					{
						item = newItem;
					}
				}
			}

			// Adds a header and the parents of the attribute
			SimpleList drillItems = attribute.getParents();
			if (drillItems.size() > 0)
			{
				// Parent rows get their own header, labelled from descriptor 152, using the first
				// parent as the wrapped unit.
				drillList.add(new DrillHeaderDisplayUnit((WebDisplayUnit)drillItems.item(0), getDescriptor(152)+":" ));
				for (int i = 0; i < drillItems.size(); i++)
				{
					DrillHeaderDisplayUnit newItem = new DrillHeaderDisplayUnit((WebDisplayUnit)drillItems.item(i), null);
					drillList.add(newItem);
					if (item == null)
					{
						item = newItem;
					}
				}
			}

			// Highlight the first item by default
			if (item != null)
			{
				item.highlightUnit(false);
			}
			_drillList = drillList.elements();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeDrillList");
		}
	}

	/**
	 * Inherited from PromptExpressionCartTransform. It is used to get the available items which in this case are the
	 * array of hierarchies.
	 */
	protected Enumeration getAvailableItems() 
	{
		// Enumerates `_hierarchyList` through `getAvailableDisplayUnits`, or returns null when
		// that list is null.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getAvailableItems");
		}
		Enumeration availableItems = null;

		WebDisplayUnits displayItems = getAvailableDisplayUnits();
		if (displayItems != null)
		{
			availableItems = displayItems.elements();
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getAvailableItems", availableItems);
		}
		return availableItems;
	}

	/**
	 * Returns the list of available hierarchies.
	 */
	public WebDisplayUnits getAvailableDisplayUnits() 
	{	
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getAvailableDisplayUnits");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getAvailableDisplayUnits", _hierarchyList);
		}
		return _hierarchyList;
	}

	/**
	 * Builds all the information needed for building the shopping cart
	 */
	public void initializeCart()
	{
		// Must run before any render method, because they all use `_cartHelper`. It sets the
		// search and find argument names, the current pattern and the incremental fetch state.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeCart");
		}
		super.initializeCart();

		_cartHelper = getCartExpression();

		_cartHelper.setProperty("searchArgumentName", getArgumentName(8203));
		_cartHelper.setProperty("findArgumentName", getArgumentName(8213));
		_cartHelper.setProperty("searchValue", getSearchPattern());

		// Configure the incremental fetch
		IncrementalFetchImpl incrementalFetch = (IncrementalFetchImpl)_cartHelper.getProperty("incrementalFetch");
		// Defaults apply when no element source or list exists: block begin 1 and total count -1.
		int blockBegin = 1;
		int totalCount = -1;

		WebElementSource elementSource = null;
		if (_attribute instanceof WebAttribute){
			elementSource = ((WebAttribute)_attribute).getElementSource();
		} else if (_attribute instanceof WebDimensionAttribute){
			elementSource = ((WebDimensionAttribute)_attribute).getAttribute().getElementSource();
		}

		if (elementSource != null){
			blockBegin = elementSource.getBlockBegin();
		}
		// The total is the number of fetched children, so a page of 20 elements yields 20, not the
		// size of the full domain.
		if(_elementList != null){
			totalCount = _elementList.getChildCount();
		}

		if (incrementalFetch != null){
			incrementalFetch.setProperty("blockCount", _blockCount);
			incrementalFetch.setProperty("blockBegin", blockBegin);
			incrementalFetch.setProperty("totalCount", totalCount);
			incrementalFetch.setProperty("blockBeginArg", getArgumentName(8204));
			incrementalFetch.setProperty("blockCountArg", getArgumentName(8205));
		}

		// Double-click adding is off by default; `renderElementList` installs its own list before
		// drawing elements.
		String[] addDblClickArgumentList = new String[0]; // no double-click arguments by default
		_cartHelper.setProperty("addDblClickArgumentList", addDblClickArgumentList);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeCart");
		}
	}

	/**
	 * Always true, so the cart is shown even when no lists were resolved.
	 */
	public boolean areThereAvailableSelections()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "areThereAvailableSelections");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "areThereAvailableSelections", Boolean.TRUE);
		}
		return true;
	}

	/**
	 * Returns the first highlighted unit in list order, or null when none is highlighted.
	 */
	public WebDisplayUnit getFirstHighlightedItem(WebDisplayUnits units)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getFirstHighlightedItem", new Object[]{units});
		}
		WebDisplayUnit item = null;

		Enumeration units_elems = units.elements();
		while (units_elems.hasMoreElements())
		{
			WebDisplayUnit curitem = (WebDisplayUnit)units_elems.nextElement();
			if (curitem.isHighlighted())
			{
				item = curitem;
				break;
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getFirstHighlightedItem", item);
		}
		return item;
	}

	/**
	 * Considers only dimension attributes, taking the first that is not highlighted, is an entry
	 * point and grants access; returns null when none qualifies.
	 */
	public WebDisplayUnit getFirstNonHighlightedEntryPoint(WebDisplayUnits units)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getFirstNonHighlightedEntryPoint", new Object[]{units});
		}
		WebDisplayUnit item = null;

		WebDimensionAttribute curitem = null;
		Enumeration units_elems = units.elements();
		while (units_elems.hasMoreElements())
		{
			curitem = null;
			WebDisplayUnit curUnit = (WebDisplayUnit)units_elems.nextElement();
			if(curUnit instanceof WebDimensionAttribute){
				curitem = (WebDimensionAttribute)curUnit;
			}
			if (curitem == null){
				continue;
			}

			if (!curitem.isHighlighted() && curitem.isEntryPoint() && hasAccessGranted(curitem))
			{
				item = curUnit;
				break;
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getFirstNonHighlightedEntryPoint", item);
		}
		return item;
	}

	/**
	 * Returns the first unit that is not highlighted, not locked and accessible. Failing that, it
	 * returns the first unit regardless of state, so the result is null only for an empty list.
	 */
	public WebDisplayUnit getFirstNonHighlightedItem(WebDisplayUnits units)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getFirstNonHighlightedItem", new Object[]{units});
		}
		WebDisplayUnit item = null;

		Enumeration units_elems = units.elements();
		while (units_elems.hasMoreElements()){
			WebDisplayUnit curitem = (WebDisplayUnit)units_elems.nextElement();
			if (!curitem.isHighlighted() && !isLocked(curitem) && hasAccessGranted(curitem) )
			{
				item = (WebDisplayUnit)curitem;
				break;
			}
		}

		if (item == null && units.size() > 0 && units.get(0) != null){
			item = units.get(0);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getFirstNonHighlightedItem", item);
		}
		return item;
	}

	/**
	 * Set by `initializeCart`; each renderer overwrites its properties before drawing, so values
	 * set for one list carry over to the next unless replaced.
	 */
	protected CartExpression _cartHelper;

	/**
	 * @return the current cart expression helper.
	 */
	public CartExpression getCartHelper()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getCartHelper");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getCartHelper", _cartHelper);
		}
		return _cartHelper;
	}

	public WebDisplayUnits getHierarchyAttributeList()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getHierarchyAttributeList");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getHierarchyAttributeList", _attributeList);
		}
		return _attributeList;
	}

	public WebDisplayUnit getSelectedAttribute()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getSelectedAttribute");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getSelectedAttribute", _attribute);
		}
		return _attribute;
	}

	public WebDisplayUnits getAttributeElementList()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getAttributeElementList");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getAttributeElementList", _elementList);
		}
		return _elementList;
	}

	/**
	 * Returns the shared enumeration itself, so a caller that walks it leaves it exhausted for
	 * `renderElementList`.
	 */
	public java.util.Enumeration getDrillList()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDrillList");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDrillList", _drillList);
		}
		return _drillList;
	}

	//*************************************************
	// Rendering routines
	//*************************************************
	public void renderCart(MarkupOutput output){
		// Lays out four cells in one row: the available panes, the add and remove buttons stacked,
		// the selected list under its label, and the match box.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderCart", new Object[]{output});
		}
		output.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>\n");
		output.append("<TR>\n");
		output.append("<TD VALIGN=TOP>");
		renderAvailable(output);
		output.append("</TD>\n");
		output.append("<TD VALIGN=CENTER ALIGN=CENTER>");
		renderAdd(output);
		output.append("\n<BR />\n");
		renderRemove(output);
		output.append("</TD>\n");
		output.append("<TD VALIGN=CENTER>");
		output.append(getDescriptor(536));
		output.append(":<BR>");
		renderSelected(output);
		output.append("</TD>\n");
		output.append("<TD VALIGN=CENTER>");
		renderMatch(output);
		output.append("</TD>\n");
		output.append("</TR>\n");
		output.append("</TABLE>\n");
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderCart");
		}
	}

	public void renderAvailable(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderAvailable", new Object[]{output});
		}
		//Table for the whole "Available" panel (i.e. the three panes)
		output.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>\n  <TR>\n");
		// Step images appear only when the origin is not type 14, because in that case the
		// hierarchies pane is visible as a separate step.
		if (_origin.getDisplayUnitType() != 14)
		{
			output.append("    <TD VALIGN=TOP>");
			ImageTag image = getTagsFactory().newImageTag();
			image.setSrc(_step1Image);
			image.setWidth("18");
			image.setHeight("18");
			image.render(output);
			output.append("</TD>\n");
		}
		output.append("    <TD VALIGN=TOP>");
		renderHierarchiesPane(output);
		output.append("</TD>\n");
		if (_origin.getDisplayUnitType() != 14)
		{
			// Step 2 uses the gray image until an attribute list exists.
			String stepImage = (_attributeList != null ? _step2Image : _step2disabledImage);
			output.append("    <TD VALIGN=TOP>");
			ImageTag image = getTagsFactory().newImageTag();
			// One image tag is reused: first as an 18x1 spacer, then with a new source and size as
			// the step 2 image.
			image.setSrc(_1ptransImage);
			image.setWidth("18");
			image.setHeight("1");
			image.render(output);
			output.append("</TD>\n");
			output.append("    <TD VALIGN=TOP>");
			image.setSrc(stepImage);
			image.setWidth("18");
			image.setHeight("18");
			image.render(output);
			output.append("</TD>\n");
		}
		output.append("    <TD VALIGN=TOP>");
		renderAttributesPane(output);
		output.append("</TD>\n");
		output.append("  </TR>\n</TABLE>");
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderAvailable");
		}
	}

	public void renderHierarchiesPane(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderHierarchiesPane", new Object[]{output});
		}
		// For a non-type-14 origin, renders the folder and hierarchy panes. Otherwise the
		// hierarchy is fixed and posted only as hidden argument 8219 in the form id~type~name.
		if (_origin.getDisplayUnitType() != 14)
		{
			//Table for the Folders and Hierarchy panes
			output.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>\n");
			// rendering the folder pane
			renderFoldersPane(output);

			if(canHierarchyPaneBeShown()){
				// rendering the hierarchies pane
				renderHierarchiesPaneTile(output);
				renderHierarchiesPaneContent(output);
			}		

			//end of the table for the Folders and Hierarchy panes
			output.append("</TABLE>");
		}
		else{
			HTMLHelper.newInputHidden(getArgumentName(8219), _hierarchy.getID() + "~" + _hierarchy.getDisplayUnitType() + "~" + _hierarchy.getDisplayName(), newNamespaceEncoder()).render(output);
		}
		// Whenever a hierarchy is resolved, it is also posted as hidden argument 8232 in the same
		// id~type~name form.
		if (_hierarchy != null)
		{
			HTMLHelper.newInputHidden(getArgumentName(8232), _hierarchy.getID() + "~" + _hierarchy.getDisplayUnitType() + "~" + _hierarchy.getDisplayName(), newNamespaceEncoder()).render(output);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderHierarchiesPane");
		}
	}

	public void renderFoldersPane(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderFoldersPane", new Object[]{output});
		}
		// rendering folders pane
		renderFoldersPaneTile(output);
		// Title then content; the content emits nothing unless the folder pane was enabled in
		// `processHierarchicalSubFolders`.
		renderFoldersPaneContent(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFoldersPane");
		}
	}

	public void renderAttributesPane(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderAttributesPane", new Object[]{output});
		}
		// An empty but non-null attribute list still counts as present; the content pane then
		// shows the empty message instead of the disabled placeholder.
		boolean hasAttributes = (_attributeList != null);
		// Attribute pane
		output.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>\n");
		//attributes pane tile
		renderAttributesPaneTile(hasAttributes, output);
		//attributes pane content
		renderAttributesPaneContent(hasAttributes, output);
		// Attribute pane end
		output.append("</TABLE>");

		if (_attribute != null)
		{
			// Posts the current attribute as hidden argument 8233 in the id~type~name form.
			HTMLHelper.newInputHidden(getArgumentName(8233), _attribute.getID() + "~" + _attribute.getDisplayUnitType() + "~" + _attribute.getDisplayName(), newNamespaceEncoder()).render(output);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderAttributesPane");
		}
	}

	/**
	 * Older parameter order, kept as a delegate; `renderAttributesPane` itself calls this
	 * overload.
	 */
	@Deprecated
	public void renderAttributesPaneTile(boolean hasAttributes, MarkupOutput output)
	{
		renderAttributesPaneTile(output, hasAttributes);
	}

	public void renderAttributesPaneTile(MarkupOutput output, boolean hasAttributes)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderAttributesPaneTile", new Object[]{String.valueOf(hasAttributes), output});
		}
		// Without an attribute list the titles render in the disabled style, and the qualification
		// title appears only when qualification is available. The white two-pixel cell draws the
		// separator line between the titles.
		boolean isQual = isTrue(isQualifyAvailable);
		// rendering the attribute pane title
		if (!hasAttributes)
		{
			output.append("  <TR>\n");
			output.append("    <TD CLASS=prompt-hierarchical-title-disabled>\n");
			output.append("<TABLE BORDER=0 WIDTH=100% CELLPADDING=0 CELLSPACING=2><TR><TD>"); // note that the cells are used for the solid small lines between titles
			output.append(getDescriptor(547));
			if (isQual)
			{
				output.append("</TD><TD BGCOLOR=#ffffff WIDTH=2>");
				ImageTag image = getTagsFactory().newImageTag();
				image.setSrc(_1ptransImage);
				image.setWidth("2"); image.setHeight("0");
				image.render(output);
				output.append("</TD><TD>");
				output.append(getDescriptor(546));
			}
			output.append("</TD></TR></TABLE>"); // note that the cells are used for the solid small lines between titles
			output.append("</TD>");
			output.append("  </TR>\n");
		}
		else
		{
			output.append("  <TR>\n");
			output.append("    <TD CLASS=prompt-hierarchical-title-selected>");
			output.append("<TABLE BORDER=0 WIDTH=100% CELLPADDING=0 CELLSPACING=2><TR><TD>"); // note that the cells are used for the solid small lines between titles
			// The select title becomes a clickable image button only while qualification is on and
			// the qualify pane is active. Its click posts the useSelectPane_ key, which
			// `initializePromptContent` turns back into the select pane.
			if(_selectedPane != PANE_SELECT && isQual)
			{
				HTMLHelper.newInputImage(getArgumentName(ARGUMENT_PANE_SELECT), _unselectedPaneImage, "13", "13", "", newNamespaceEncoder()).render(output);
				output.append("<SPAN CLASS=prompt-hierarchical-pane-title-disabled>");
				output.append(getDescriptor(547));
				output.append("</SPAN>");
			}
			else
			{
				ImageTag image = getTagsFactory().newImageTag();
				image.setSrc(_selectedPaneImage);
				image.setWidth("13");
				image.setHeight("13");
				image.render(output);
				output.append("<SPAN CLASS=prompt-hierarchical-pane-title-selected>");
				output.append(getDescriptor(547));
				output.append("</SPAN>");
			}
			//****************************************************
			// Qualification title

			if(isQual)
			{
				output.append("</TD><TD BGCOLOR=#ffffff WIDTH=2>");
				ImageTag image = getTagsFactory().newImageTag();
				image.setSrc(_1ptransImage);
				image.setWidth("2"); image.setHeight("13");
				image.render(output);
				output.append("</TD><TD>");
				// The active qualify title is drawn as a plain image; the inactive one is an image
				// button posting the useQualifyPane_ key.
				if (_selectedPane == PANE_QUALIFY)
				{
					image.setSrc(_selectedPaneImage);
					image.setWidth("13");
					image.setHeight("13");
					image.render(output);
					output.append("<SPAN CLASS=prompt-hierarchical-pane-title-selected>");
					output.append(getDescriptor(546));
					output.append("</SPAN>");
				}
				else
				{
					HTMLHelper.newInputImage(getArgumentName(ARGUMENT_PANE_QUALIFY), _unselectedPaneImage, "13", "13", "", newNamespaceEncoder()).render(output);
					output.append("<SPAN CLASS=prompt-hierarchical-pane-title-disabled>");
					output.append(getDescriptor(546));
					output.append("</SPAN>");
				}
			}
			//****************************************************

			output.append("</TD></TR></TABLE>"); // note that the cells are used for the solid small lines between titles
			output.append("</TD>\n");
			output.append("  </TR>");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderAttributesPaneTile");
		}
	}

	/**
	 * Older parameter order, kept as a delegate; `renderAttributesPane` calls this overload too.
	 */
	@Deprecated
	public void renderAttributesPaneContent(boolean hasAttributes, MarkupOutput output)
	{
		renderAttributesPaneContent(output, hasAttributes);
	}

	public void renderAttributesPaneContent(MarkupOutput output, boolean hasAttributes)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderAttributesPaneContent", new Object[]{String.valueOf(hasAttributes), output});
		}
		// rendering the attribute pane content;
		if (!hasAttributes)
		{
			output.append("  <TR>\n");
			output.append("    <TD CLASS=prompt-hierarchical-content-disabled>");
			output.append(getDescriptor(579));
			output.append("<BR />");
			ImageTag image = getTagsFactory().newImageTag();
			image.setSrc(_1ptransImage);
			image.setWidth("100");
			image.setHeight("122");
			image.render(output);
			output.append("</TD>\n");
			output.append("  </TR>\n");
		}
		else
		{
			output.append("<TR>");
			output.append("<TD CLASS=prompt-hierarchical-content>");
			if (_attributeList.size() == 0)
			{
				renderEmptyAttributeList(output);
			}
			else
			{
				if (_selectedPane == PANE_QUALIFY) {
					renderAttributeQualification(output);
				} else {
					renderElementList(output);
				}
			}
			output.append("    </TD>\n");
			output.append("  </TR>\n");



		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderAttributesPaneContent");
		}
	}

	/**
	 * Prints description when the selected hierarchy has no attributes
	 *
	 */
	public void renderEmptyAttributeList(MarkupOutput output)
	{
		// Shows localized descriptor 554 with blank lines below it in place of the attribute
		// controls.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderEmptyAttributeList", new Object[]{output});
		}
		output.append("<BR />");
		output.append(getDescriptor(554));
		output.append("<BR />\n");
		output.append("<BR />\n");
		output.append("<BR />\n");
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderEmptyAttributeList");
		}
	}


	/**
	 * Renders the attribute qualification cart
	 *
	 */
	public void renderAttributeQualification(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderAttributeQualification", new Object[]{output});
		}
		// Configures the helper for a single-select attribute dropdown with attribute forms
		// expanded and operator 17, then draws the attributes followed by the expression editor.
		_cartHelper.setProperty("availableArgumentName", getArgumentName(8229));
		_cartHelper.setProperty("availableSize", 1);
		_cartHelper.setProperty("multiSelect", Boolean.FALSE);
		_cartHelper.setProperty("expandAttributeForms", Boolean.TRUE);
		_cartHelper.setProperty("operatorValue", 17);

		output.append(getDescriptor(518));
		output.append(":<BR />\n");

		_cartHelper.renderAvailable(output, _attributeList.elements());
		output.append("<BR />\n");

		_cartHelper.renderExpression(output);
		// In DHTML mode a calendar button is shown or hidden for the attribute dropdown argument.
		if(isDhtmlMode){
			_cartHelper.getCalendar().showOrHideCalendarButton(output, getArgumentName(8229));
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderAttributeQualification");
		}
	}


	/**
	 * Prints the element list of the selected attribute
	 *
	 */
	public void renderElementList(MarkupOutput output){
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderElementList", new Object[]{output});
		}
		String style;
		style = "";

		// Either a visible attribute dropdown with a submit button, or a hidden input that still
		// posts the current attribute under the same argument 8202 so the request keeps it.
		if(isTrue(showAttributeSelection))
		{
			String argID = getArgumentName(8202);
			_cartHelper.setProperty("availableArgumentName", argID);
			_cartHelper.setProperty("availableSize", 1);
			_cartHelper.setProperty("multiSelect", Boolean.FALSE);
			_cartHelper.setProperty("expandAttributeForms", Boolean.FALSE);

			output.append(getDescriptor(518));
			output.append(":<BR />\n");
			output.append("<NOBR>");
			_cartHelper.renderAvailable(output, _attributeList.elements());
			HTMLHelper.newInputSubmit(getArgumentName(8221), getDescriptor(110)+"!", newNamespaceEncoder()).render(output);
			output.append("</NOBR>\n");
			output.append("<HR SIZE=1>\n");
		}
		else
		{
			HTMLHelper.newInputHidden(getArgumentName(8202), getAttributeFormattedValue(_attribute), newNamespaceEncoder()).render(output);
		}

		// In search mode, the search box appears only when the attribute is searchable and not
		// lock type 2; otherwise localized descriptor 57 is shown.
		if(isTrue(searchAvailable)){
			if(isSearchPossible(_attribute)  && !isLockedForSearch(_attribute)){					
				// Render the search only when necessary
				_cartHelper.renderSearch(output);
			}
			else
			{
				output.append(getDescriptor(57));
				output.append("<BR />\n");
				output.append("<BR />\n");
				output.append("<BR />\n");
			}
		}

		// With no elements fetched, a searchable attribute shows search hints. A locked one shows
		// the lock messages (descriptors 960 and 961), and any other attribute shows just a blank
		// line.
		if(_elementList == null) 
		{
			if(isSearchPossible(_attribute) && !isLockedForSearch(_attribute)){
				output.append("<BR />");
				output.append(getDescriptor(552));
				output.append("<BR />");
				output.append(getDescriptor(553));
				output.append("<BR />\n");
				output.append("<BR />\n");
				output.append("<BR />\n");
			}	
			else
			{
				output.append("\n<BR />\n");
				if(isLocked(_attribute))
				{
					output.append(getDescriptor(960));
					output.append("<BR />");
					output.append(getDescriptor(961));
					output.append("\n<BR />\n");
				}
			}
		}
		else
		{
			// Multi-select element list using the configured visible size. The double-click
			// arguments name the client function, the available list, the selected list, the
			// attribute argument and the prompt position, matching what `renderAdd` passes for its
			// button.
			_cartHelper.setProperty("availableArgumentName", getArgumentName(8215));
			_cartHelper.setProperty("availableSize", availableSize.getValue());
			_cartHelper.setProperty("multiSelect", Boolean.TRUE);
			_cartHelper.setProperty("expandAttributeForms", Boolean.FALSE);

			String[] addDblClickArgumentList = {
					"AddItemsbyListObjectForHI",
					"'" + getArgumentName(8215) + "'", 
					"'" + getArgumentName(8216) + "'", 
					"'" + getArgumentName(8202) + "'",
					"'" + getPrompt().getPromptPosition() + "'"
			}; 
			_cartHelper.setProperty("addDblClickArgumentList", addDblClickArgumentList);

			output.append(getDescriptor(548));
			output.append(":<BR />");
			_cartHelper.renderAvailable(output, _elementList.elements());
			output.append("<BR />");

			// The incremental fetch control uses the block values set in `initializeCart`.
			_cartHelper.renderIncrementalFetch(output);

			// An empty drill enumeration still draws the label, an empty dropdown and the drill
			// button.
			if (_drillList != null)
			{
				// Changing here the properties that will be used for DrillList
				_cartHelper.setProperty("availableArgumentName", getArgumentName(8227));
				_cartHelper.setProperty("availableSize", 1);
				_cartHelper.setProperty("multiSelect", Boolean.FALSE);
				_cartHelper.setProperty("expandAttributeForms", Boolean.FALSE);

				// For drill lists no double-click available
				String[] addDrillDoubleList = new String[0];
				// Clears the double-click arguments set above, so the drill dropdown does not
				// reuse the element list's add action.
				_cartHelper.setProperty("addDblClickArgumentList",addDrillDoubleList);

				output.append(getDescriptor(183));
				output.append(":<BR />");
				output.append("<NOBR>");
				_cartHelper.renderAvailable(output, _drillList);

				HTMLHelper.newInputSubmit(getArgumentName(8220), getDescriptor(145), newNamespaceEncoder()).render(output);
				output.append("</NOBR>\n");
				output.append("<BR />");
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderElementList");
		}
	}

	/**
	 * Renders the folder pane tile 
	 *
	 */
	public void renderFoldersPaneTile(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderFoldersPaneTile", new Object[]{output});
		}
		// Title row for the folder dropdown, using localized descriptor 543.
		output.append("  <TR>\n");
		output.append("    <TD CLASS=prompt-hierarchical-title-selected>");
		output.append(getDescriptor(543));
		output.append(":</TD>\n");
		output.append("  </TR>\n");
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFoldersPaneTile");
		}
	}

	/**
	 * Renders the hierarchies pane tile 
	 *
	 */	
	public void renderHierarchiesPaneTile(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderHierarchiesPaneTile", new Object[]{output});
		}
		// Uses the same descriptor as the folder title, so both panes show the same heading text.
		output.append("  <TR>\n");
		output.append("    <TD CLASS=prompt-hierarchical-title-selected>");
		output.append(getDescriptor(543));
		output.append(":</TD>\n");
		output.append("  </TR>\n");		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderHierarchiesPaneTile");
		}
	}

	/**
	 * Renders the folder pane content 
	 *
	 */
	public void renderFoldersPaneContent(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderFoldersPaneContent", new Object[]{output});
		}
		// Emits a single-row select whose options come from `_hierarchicalSubFolders` in insertion
		// order, with indent, value, display name and selection taken from each entry. A submit
		// button (argument 8226) posts the chosen folder.
		if(_showHierarchicalSubFolders && _hierarchicalSubFolders != null){
			output.append("  <TR>\n");
			output.append("    <TD CLASS=prompt-hierarchical-content>");

			String argID = getArgumentName(8225);
			output.append("<SELECT  ID=\"");
			output.append(argID);
			output.append("\" NAME=\"");
			output.append(argID);
			output.append("\"");
			output.append(" SIZE=\"1\" class=\"cart-expression-selected-list\">\n");

			for(int i=0; i < _hierarchicalSubFolders.size(); i++)
			{
				CartElementFolder folder = (CartElementFolder)_hierarchicalSubFolders.get(i);
				if (folder != null){
					HTMLHelper.generateOPTION(output, folder.getIndent(), folder.getValue(), folder.getDisplayName(), folder.isSelected(), "");
				}				
			}

			output.append("</SELECT>");
			HTMLHelper.newInputSubmit(getArgumentName(8226), getDescriptor(110), newNamespaceEncoder()).render(output);
			output.append("</TD>\n");
			output.append("  </TR>\n");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFoldersPaneContent");
		}
	}

	/**
	 * Checks if the Hierarchy tile should be shown
	 * 
	 * @return - true if the Hierarchy tile should be shown, false otherwise
	 */
	public boolean canHierarchyPaneBeShown(){
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "canHierarchyPaneBeShown");
		}
		// Always true; subclasses can override it to hide the hierarchy list while keeping the
		// folder pane.
		boolean canShow = true;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "canHierarchyPaneBeShown", String.valueOf(canShow));
		}
		return canShow;
	}

	/**
	 * Renders the hierarchies pane content 
	 *
	 */
	public void renderHierarchiesPaneContent(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderHierarchiesPaneContent", new Object[]{output});
		}
		_cartHelper.setProperty("availableArgumentName", getArgumentName(8219));
		_cartHelper.setProperty("availableSize", availableSize.getValue());
		_cartHelper.setProperty("multiSelect", Boolean.FALSE);
		_cartHelper.setProperty("expandAttributeForms", Boolean.FALSE);

		output.append("  <TR>\n");
		output.append("    <TD CLASS=prompt-hierarchical-content>");

		// Only type-14 units are listed, so any folders still in `_hierarchyList` appear only in
		// the folder dropdown.
		Vector sourceList = new Vector();
		for(int i = 0; i < _hierarchyList.size(); i++){
			WebDisplayUnit temp = _hierarchyList.get(i);
			if(temp != null && temp.getDisplayUnitType() == 14){
				sourceList.add(temp);
			}	 
		}

		_cartHelper.renderAvailable(output, sourceList.elements());
		output.append("<BR />");

		// Submit button (argument 8239) that posts the chosen hierarchy so the attribute list can
		// be rebuilt.
		HTMLHelper.newInputSubmit(getArgumentName(8239), getDescriptor(584), newNamespaceEncoder()).render(output);
		output.append("</TD>\n");
		output.append("  </TR>\n");
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderHierarchiesPaneContent");
		}
	}

	/**
	 * Renders the selected elements of the right side of the hierarchical prompt
	 */
	public void renderSelected(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSelected", new Object[]{output});
		}
		String[] removeDblClickArgumentList = null;
		// The remove double-click call depends on the pane. In the qualify pane it targets the
		// expression argument 8222 twice; in the select pane it targets the element list and the
		// attribute argument, mirroring `renderRemove`.
		if (_selectedPane == PANE_QUALIFY)
		{
			removeDblClickArgumentList = new String[]{
					"RemoveItemsbyListObjectForHIInQual",
					"'" + getArgumentName(8216) + "'", 
					"'" + getArgumentName(8222) + "'", 
					"'" + getArgumentName(8222) + "'",
					"'" + getPrompt().getPromptPosition() + "'"
			};
		}
		else
		{
			removeDblClickArgumentList = new String[]{
					"RemoveItemsbyListObjectForHIInList",
					"'" + getArgumentName(8216) + "'", 
					"'" + getArgumentName(8215) + "'", 
					"'" + getArgumentName(8202) + "'",
					"'" + getPrompt().getPromptPosition() + "'"
			};
		}
		_cartHelper.setProperty("removeDblClickArgumentList", removeDblClickArgumentList);	
		_cartHelper.setProperty("selectedArgumentName", getArgumentName(8216));
		_cartHelper.setProperty("selectedSize", selectedSize.getValue());
		_cartHelper.setProperty("multiSelect", Boolean.TRUE);
		_cartHelper.setProperty("expandAttributeForms", Boolean.FALSE);
		// Draws the parent's selected items with multi-select and the configured visible size.
		_cartHelper.renderSelected(output, getSelectedItems());
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSelected");
		}
	}

	/**
	 * Renders the add command of command box
	 *
	 */
	public void renderAdd(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderAdd", new Object[]{output});
		}
		// Three cases: in the qualify pane the add button adds the built expression, when no
		// elements are fetched a plain image is shown instead of a button, and otherwise elements
		// are added from the element list.
		if (_selectedPane == PANE_QUALIFY)
		{
			String[] addArgumentList = {
					"AddItemsbyListObjectForExpression",
					"'" + getArgumentName(8229) + "'",
					"'" + getArgumentName(8222) + "'",
					"'" + getArgumentName(8215) + "'",
					"'" + getArgumentName(8216) + "'",
					"'" + getPrompt().getPromptPosition() + "'"
			};

			_cartHelper.setProperty("addArgumentList",addArgumentList);
			_cartHelper.renderAdd(output);
		}
		else if ( _elementList == null)
		{
			ImageTag image = getTagsFactory().newImageTag();
			image.setSrc(_addImage);
			image.setWidth("25");
			image.setHeight("25");
			image.setAlt(getDescriptor(537));
			image.render(output);
		}
		else
		{
			String[] addArgumentList = {
					"AddItemsbyListObjectForHI",
					"'" + getArgumentName(8215) + "'",
					"'" + getArgumentName(8216) + "'", 
					"'" + getArgumentName(8202) + "'",
					"'" + getPrompt().getPromptPosition() + "'"
			}; 
			_cartHelper.setProperty("addArgumentList", addArgumentList);
			_cartHelper.renderAdd(output);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderAdd");
		}
	}

	/**
	 * Renders the remove command of command box
	 *
	 */
	public void renderRemove(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderRemove", new Object[]{output});
		}
		// The available and selected list names are set for both panes; only the client remove
		// call and its arguments differ.
		_cartHelper.setProperty("availableArgumentName", getArgumentName(8215));
		_cartHelper.setProperty("selectedArgumentName", getArgumentName(8216));

		if (_selectedPane == PANE_QUALIFY)
		{
			String[] removeArgumentList = {
					"RemoveItemsbyListObjectForHIInQual",
					"'" + getArgumentName(8216) + "'", 
					"'" + getArgumentName(8222) + "'", 
					"'" + getArgumentName(8222) + "'",
					"'" + getPrompt().getPromptPosition() + "'"
			};
			_cartHelper.setProperty("removeArgumentList", removeArgumentList);
		} 
		else
		{
			String[] removeArgumentList = {
					"RemoveItemsbyListObjectForHIInList",
					"'" + getArgumentName(8216) + "'", 
					"'" + getArgumentName(8215) + "'", 
					"'" + getArgumentName(8202) + "'",
					"'" + getPrompt().getPromptPosition() + "'"
			}; 

			_cartHelper.setProperty("removeArgumentList", removeArgumentList);
		}

		_cartHelper.renderRemove(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderRemove");
		}
	}

	/**
	 * Render the match command box
	 *
	 */
	public void renderMatch(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderMatch", new Object[]{output});
		}
		// Delegates entirely to the helper, which uses the properties already set by the earlier
		// renderers.
		_cartHelper.renderMatch(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderMatch");
		}
	}




	//*************************************************
	// Graphic stuff
	//*************************************************
	/**
	 * Initialise the icons and small images
	 */
	public void initializeImages()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeImages");
		}
		// The images folder comes from the app context's resources, falling back to "../images/"
		// without a context. Each path is the folder plus the file name, so the folder value must
		// end with a separator.
		super.initializeImages();
		String imagesPath = null;
		AppContext context = getPromptsAppContext();
		if (context != null)
			imagesPath = context.getResourcesFolder("Image");
		else 
			imagesPath = "../images/";

		_step1Image = imagesPath + step1Image.getValue();
		_step2Image = imagesPath + step2Image.getValue();
		_step2disabledImage = imagesPath + step2disabledImage.getValue();
		_selectedPaneImage = imagesPath + selectedPaneImage.getValue();
		_unselectedPaneImage = imagesPath + unselectedPaneImage.getValue();
		_1ptransImage = imagesPath + "1ptrans.gif";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeImages");
		}
	}	

	/**
	 * Returns the current argument name for the requested argument identified by the given
	 * key
	 * ARGUMENT_PANE_STATUS = paneStatus_ + prompt position
	 * ARGUMENT_PANE_SELECT = useSelectPane_ + prompt position
	 * ARGUMENT_PANE_QUALIFY = useQualifyPane_ + prompt position
	 * ARGUMENT_ROOT_FOLDER_BROWSE_ID = rootFolderBrowse_ + prompt position
	 * @param argumentType
	 * @return the argument name
	 */
	protected String getArgumentName(int argumentType)
	{
		// Builds local names from a prefix and the prompt position; for example, position 2 with
		// `ARGUMENT_PANE_STATUS` gives "paneStatus_2". Every other key is resolved by the parent.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getArgumentName", new Object[]{String.valueOf(argumentType)});
		}
		String argName = null;
		switch(argumentType)
		{
		case ARGUMENT_PANE_STATUS:
			argName = "paneStatus_" + getPrompt().getPromptPosition();
			break;
		case ARGUMENT_PANE_SELECT:
			argName = "useSelectPane_" + getPrompt().getPromptPosition();
			break;
		case ARGUMENT_PANE_QUALIFY:
			argName = "useQualifyPane_" + getPrompt().getPromptPosition();
			break;
		case ARGUMENT_ROOT_FOLDER_BROWSE_ID:
			argName = "rootFolderBrowse_" + getPrompt().getPromptPosition();
			break;
		default:
			argName = super.getArgumentName(argumentType);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getArgumentName", argName);
		}
		return argName;
	}

	/**
	 * Builds the formated value for the prompt answer Form argument.
	 * The values are structured as <ID>~<TYPE>~<NAME>.
	 *
	 * @param unit WebDisplayUnit the unit for which its formatted value is requested
	 *
	 * @return String that correspond to the formatted value.
	 */
	protected String getAttributeFormattedValue(WebDisplayUnit unit)
	{	
		// Joins the ID, the type and the HTML-encoded display name with tildes; for example, ID
		// "A1" and type 12 give "A1~12~" followed by the encoded name.
		String formattedValue = "";

		String unitName = HTMLHelper.encode(unit.getDisplayName());
		formattedValue = unit.getID() + "~"+ unit.getDisplayUnitType() + "~" + unitName;
		return formattedValue;
	}
}
