package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.FilterElementBean;
import com.ralrerix.web.app.beans.FolderObjectExplorerBean;
import com.ralrerix.web.app.beans.XDADataExplorerBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebMDXCatalog;
import com.ralrerix.web.objects.WebMDXCube;
import com.ralrerix.web.objects.WebMDXDisplayUnit;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transform class for the XDADataExplorerBean.
 */
public class XDADataExplorerTransform extends AbstractObjectExplorerTransform {

	// Class name for logging
	private static final String CLASS_NAME =
		"com.ralrerix.web.app.transforms.XDADataExplorerTransform";


	private XDADataExplorerBean _xdaBean = null;

	private static final String FP_BROWSE_ROOT = "browseRoot";

	// This is to support context menu on the Catalogs page.
	private WebDisplayUnit _currentMenuUnit; 
	
	/*
	 * States whether to start browsing from the root level.
	 */
	protected FormalParameter _browseRootParam = addFormalParameter(FP_BROWSE_ROOT,
		4,
		false,
		"This flag indicates whether to start browsing from the root level.");


	private static final String FP_FILTER_OBJECT_TYPE = "filterObjectType";

	protected FormalParameter _filterObjectType;

	/*
	 * Constructor
	 */
	public XDADataExplorerTransform()
	{
		// Properties
		setAnnotation(_browseRootParam, FormalParameterAnnotation.USABLE);

		_filterObjectType = addFormalParameter(FP_FILTER_OBJECT_TYPE,
			2,
			0,
			"This flag indicates whether to start browsing from the root level.");

		setAnnotation(_filterObjectType, FormalParameterAnnotation.USABLE);

	}

	/**
	 * @see com.ralrerix.web.beans.TransformableAdapter#initializeTransform(com.ralrerix.web.beans.Transformable)
	 */
	public void initializeTransform(Transformable transformable) {

		super.initializeTransform(transformable);
		// This runs before the DHTML check so that _xdaBean is set in every mode. Every other
		// method here dereferences it.
		_xdaBean = (XDADataExplorerBean)transformable;

		// Outside DHTML mode no client script or bone properties are registered. Only the
		// superclass initialization and the bean reference are kept.
		if (!(isDhtml())) {
			return;
		}

		// Precedence: && binds tighter than ||, so this is (level <= 2 and browseRoot not TRUE) or
		// filterObjectType != 0. Any nonzero filter type always forces the old page, whatever the
		// level.
		boolean renderAsOldPage = _xdaBean.getCurrentBrowseLevel() <= 2
				&& _browseRootParam.getValue() != Boolean.TRUE
				|| getIntValue(_filterObjectType) != 0;		

		if (!renderAsOldPage) {
			
			getClientSideHelper().addScriptDependency("mstrObjectBrowserImpl.js", "mstrObjectBrowserImplScript");
			getClientSideHelper().addScriptDependency("mstrReportObjectsImpl.js", "mstrReportObjectsImplScript");
      getClientSideHelper().addScriptDependency("mstrReportXdaObjectsImpl.js", "mstrReportXdaObjectsImplScript");      
            
			getClientSideHelper().getBonePropertiesGenerator().setProperty("isTargetingFilter", _xdaBean.isTargetingFilter());
		} else {
			
			getClientSideHelper().addScriptDependency("mstrXDAObjectExplorerImpl.js", "mstrXDAObjectExplorerImpl");
			
			WebEvent evtBrowse = getBrowseEvent();
			if (evtBrowse != null) {
				
				// prepare client params
				getClientSideHelper().getBonePropertiesGenerator().setProperty("browseEventID", String.valueOf(evtBrowse.getID()));
				// These send the argument names, not the values, for ids 99001 and 99002. The
				// client script fills in the unit id and level under those names when it raises
				// the browse event.
				getClientSideHelper().getBonePropertiesGenerator().setProperty("unitId", String.valueOf(evtBrowse.getArgumentName(99001)));
				getClientSideHelper().getBonePropertiesGenerator().setProperty("level", String.valueOf(evtBrowse.getArgumentName(99002)));
			}
	
			WebEvent evtOK = getOKEvent();
			if (evtOK != null) {
	
				// prepare client params
				getClientSideHelper().getBonePropertiesGenerator().setProperty("okEventID", String.valueOf(evtOK.getID()));
				getClientSideHelper().getBonePropertiesGenerator().setProperty("selectedID", String.valueOf(evtOK.getArgumentName(99001)));
			}
			
			// Zero means no filter type. Only positive values turn off multi-select and pass the
			// type to the client.
			int objType = getIntValue(_filterObjectType);
			if (objType > 0) {
							
				getClientSideHelper().getBonePropertiesGenerator().setProperty("supportsMultiSelect", false);
				getClientSideHelper().getBonePropertiesGenerator().setProperty("filterObjType", String.valueOf(objType));
				
				if (_xdaBean.getTargetBean() instanceof FilterElementBean) {
					
					getClientSideHelper().getBonePropertiesGenerator().setProperty("beanName", _xdaBean.getName());

					ExpressionBean exp = ((FilterElementBean)_xdaBean.getTargetBean()).getExpressionBean();
				 	if (exp != null) {
				 		getClientSideHelper().getBonePropertiesGenerator().setProperty("expBeanPath", exp.getPath());				 		
				 		// toggleEM is true only when the expression bean's edit mode is 6.
				 		getClientSideHelper().getBonePropertiesGenerator().setProperty("toggleEM", exp.getExpressionEditMode() == 6);
				 	}				
				}
			}
		}
	}

	/*
	 * @see com.ralrerix.web.beans.TransformableAdapter#getSupportedBeanType()
	 */
	public Class getSupportedBeanType() {
		
		if (Log.logger.isLoggable(Level.FINE)) {
			// This logs FolderObjectExplorerBean.class, but the method returns
			// XDADataExplorerBean.class.
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", FolderObjectExplorerBean.class);
		}
		
		return XDADataExplorerBean.class;
	}

	/*
	 * Generates the select tag.
	 *
	 * @see com.ralrerix.web.app.transforms.AbstractFolderObjectExplorerTransform#getAncestorsSelectTag()
	 */
	protected SelectTag getAncestorsSelectTag()
	{
		SelectTag tagSelect = super.getAncestorsSelectTag();
		// The ancestor dropdown does not post a form. It hands the selected option to the client
		// bone's browseAncestor. getOption builds each option value as "id|level" for that
		// handler.
		tagSelect.setAttribute( "onchange", "var bone = ralrerix.bone('" + getID() + "'); "
				+ " if (bone) { bone.browseAncestor(this); }");
		return tagSelect;
	}

	/*
	 * Adds option tags to the select tag.
	 *
	 * @see com.ralrerix.web.app.transforms.AbstractFolderObjectExplorerTransform#addAncestorsOptionsToSelectTag(com.ralrerix.web.tags.SelectTag)
	 */
	protected StringBuffer addAncestorsOptionsToSelectTag(SelectTag tagSelect)
	{
		// Levels of the sequence DS> Catalog > Dimension > Hierarchy > Attributes and Metrics.
		StringBuffer hierarchy = new StringBuffer("");
		// Indent and the default option are added unless level >= 3 and not browsing from the root
		boolean indent = !(_xdaBean.getCurrentBrowseLevel() >= 3 &&
				_browseRootParam.getValue() != Boolean.TRUE);
		if (indent) {
			hierarchy.append("&nbsp;&nbsp;");
		}

		List listDisplayUnits = getAncestorsOptionTags(hierarchy);
		if (indent) {
			// The default option is inserted at index 0 so it appears first, above all ancestors.
			listDisplayUnits.add(0, getOption(null, ""));
		}

		for (int iDisplayUnit = 0; iDisplayUnit < listDisplayUnits.size();
		iDisplayUnit++)
		{
			tagSelect.addChild((Tag)listDisplayUnits.get(iDisplayUnit));
		}

		// The returned buffer holds the indent prefix, "&nbsp;&nbsp;" or empty, after
		// getAncestorsOptionTags has added to it.
		return hierarchy;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.AbstractFolderObjectExplorerTransform#shouldShowDummyFolderOption()
	 */
	protected boolean shouldShowDummyFolderOption()
	{
		// Level 0 is the root, which has nothing above it, so the dummy folder option is shown
		// only below it.
		return ( _xdaBean.getCurrentBrowseLevel() != 0 );
	}

	/*
	 * Generate option for given web display unit. Each option has the value $ID|$Level.
	 *
	 * $ID is the catalog name for catalogs, the ancestor path for folders
	 * and directories, and the unit ID otherwise.
	 *
	 * If the unit is null, generates the default top level option with
	 * an empty id and level 0.
	 *
	 * @see com.ralrerix.web.app.transforms.AbstractFolderObjectExplorerTransform#getOption(com.ralrerix.web.objects.WebDisplayUnit, java.lang.String)
	 */
	protected Tag getOption(WebDisplayUnit unitRef, String strOption)
	{
		Tag option = getTagsFactory().newTag("option");
		option.addTextChild(strOption);
		if (unitRef == null)
		{
			option.addTextChild(getDescriptor(4381), true);
			// Default values. Note root == 0 is not exposed in UI.
			option.setAttribute("value", "|0");
		}
		else // not default one
		{
			option.addTextChild(getUnitName(unitRef), true);
			String strAncestorId = getAnsestorBrowseId((WebMDXDisplayUnit)unitRef);
			if (strAncestorId == null)
			{
				// A null id would be concatenated as "null". An empty id keeps the value in the
				// form "|level", for example "|3".
				strAncestorId = ""; // ensure empty for delimiter
			}
			// Example: a catalog named Sales whose ancestor browse level is 1 gives the value
			// "Sales|2".
			strAncestorId += "|" + getBrowseLevel((WebMDXDisplayUnit)unitRef);
			option.setAttribute("value", strAncestorId);
		}
		return option;
	}

	/**
	 * Do not render the open parent cell if CurrentBrowseLevel == 0 or
	 * == 3 and browseRoot == false.
	 */
	public void renderOpenParent(MarkupOutput output)
	{
		// Precedence: this reads as level == 0 or (level == 3 and browseRoot not true).
		if (_xdaBean.getCurrentBrowseLevel() == 0
				|| _xdaBean.getCurrentBrowseLevel() == 3
				&& !(isTrue(_browseRootParam)))
			return; // do not render anything
		super.renderOpenParent(output);
	}

	/*
	 * Returns the XDA browse event.
	 *
	 * @see com.ralrerix.web.app.transforms.AbstractFolderObjectExplorerTransform#getBrowseEvent()
	 */
	protected WebEvent getBrowseEvent()
	{
		return _xdaBean.getWebEvent(99001);
	}
	
	/**
	 * This reuses browse event 99001 and points it at the last ancestor, which is the direct
	 * parent. With no ancestors it points at the root: an empty id and level 0.
	 */
	protected WebEvent getOpenParentEvent() {
		
		WebEvent event = _xdaBean.getWebEvent(99001);

		if (event != null) {
			
			java.util.List ancestors = _xdaBean.getAncestors();

			if (ancestors != null && ancestors.size() > 0) {

				// The ancestors list is taken to be ordered from the root down, so its last entry
				// is the parent.
				WebMDXDisplayUnit unit = (WebMDXDisplayUnit)ancestors.get(ancestors.size() - 1);
				event.setArgumentValue(99001, getAnsestorBrowseId(unit));
				event.setArgumentValue(99002, getBrowseLevel(unit));

			} else {

				event.setArgumentValue(99001, "");
				event.setArgumentValue(99002, String.valueOf(0));
			}
		}
		return event;
	}	

	/*
	 * Gets the ancestor's browse Id.
	 *
	 * @param unit
	 * @return
	 */
	private String getAnsestorBrowseId(WebMDXDisplayUnit unit)
	{
		String browseId = "";
		// Catalogs are addressed by name and folders by path. Every other unit uses its ID.
		// renderUnit builds event arguments the same way, so this must stay in step with it.
		if (unit instanceof WebMDXCatalog)
		{
			browseId = ((WebMDXCatalog)unit).getName();
		}
		else if (unit.getDisplayUnitType() == 1048592 ||
				unit.getDisplayUnitType() == 1048593)
		{
			// Type 1048592 and 1048593 units take their browse id from the bean's ancestor path.
			browseId = _xdaBean.getAncestorPath(unit);
		}
		else
		{
			browseId = unit.getID();
		}

		return browseId;
	}

	/*
	 * Returns browse level of current unit as number > 0.
	 *
	 * @param unit
	 * @return
	 */
	private String getBrowseLevel(WebMDXDisplayUnit unit)
	{
		// The offset of 1 matches the "current level + 1" that renderUnit uses for child events.
		// An ancestor at level 0 therefore browses to level 1.
		return String.valueOf(_xdaBean.getAncestorBrowseLevel(unit) + 1);
	}

	/**
	 * Returns map containing the needed attributes for a unit.
	 *
	 * @param unit The display unit whose attribute contents are returned.
	 * @return A map containing the attributes to render.
	 */
	public Map getUnitAttributes(WebDisplayUnit unit)
	{
		HashMap attributes = new HashMap();
		attributes.put("title", getUnitTooltip(unit));
		return attributes;
	}

	private String getUnitId(WebDisplayUnit unitRef) {

		String id = "";
		// A null ID becomes the empty string. buildUnitSpan relies on this to substitute
		// "metrics".
		if (unitRef.getID() != null) {			
			id = unitRef.getID();
		}

		return id;
	}
	
	/**
	 * Returns a tooltip for this object, including its description if there is one.
	 *
	 * @param unitRef  The display unit that is rendered.
	 * @return The tooltip.
	 */
	private String getUnitTooltip(WebDisplayUnit unitRef)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getUnitTooltip", new Object[]{ unitRef });
		}
		
		String tip = "";
		String typePrefix = "";
		// Types without a case, and types 1048590, 1048592 and 1048593, get no prefix. The tooltip
		// then starts with a single space.
		switch (unitRef.getDisplayUnitType())
		{
			case 1048583:
				typePrefix = getDescriptor(3332);
				break;

			case 1048584:
				typePrefix = getDescriptor(4375);
				break;

			case 1048585:
				typePrefix = getDescriptor(4376);
				break;

			case 1048586:
				typePrefix = getDescriptor(4377);
				break;

			case 1048587:
				typePrefix = getDescriptor(2529);
				break;

			case 1048588:
				typePrefix = getDescriptor(2149);
				break;

			case 1048589:
				typePrefix = getDescriptor(2154);
				break;

			case 1048590:
			case 1048592:
			case 1048593:
				typePrefix = "";
				break;
			default:
				break;
		}

		tip = buildTooltip(typePrefix, unitRef);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getUnitTooltip", tip);
		}
		return tip;
	}


	/**
	 * @param typePrefix
	 * @param unitRef
	 * @return
	 */
	private String buildTooltip(String typePrefix, WebDisplayUnit unitRef)
	{
		StringBuffer ret = new StringBuffer();
		String unitName = unitRef.getDisplayName();

		ret.append(typePrefix);
		ret.append(" ");
		ret.append(unitName);

		if (unitRef instanceof WebMDXDisplayUnit) {

			WebObjectInfo object = ((WebMDXDisplayUnit) unitRef).getSourceObject();
			if (object != null)
			{
				String description = object.getDescription();
				if (description != null && description.length() > 0)
				{
					String delimiter = "\r\n";
					if (getAppContext() != null &&
							getAppContext().getBrowserSettings() != null)
					{
						// Browser type 0 gets "; " instead of a line break between the name and
						// the description.
						if (getAppContext().getBrowserSettings().getBrowserType() == 0)
						{
							delimiter = "; ";
						}
					}
					ret.append(delimiter).append(description);
				}
			}
		}
		return ret.toString();
	}

	/**
	 * @see com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform#renderUnit(com.ralrerix.web.beans.MarkupOutput, com.ralrerix.web.objects.WebDisplayUnit)
	 */
	public void renderUnit(MarkupOutput output, WebDisplayUnit unitRef)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderUnit", output);
		}

		try {
			
			WebEvent eventAnchor = null;
			
			if (unitRef instanceof WebMDXDisplayUnit) {
	
				WebMDXDisplayUnit currentUnit = (WebMDXDisplayUnit) unitRef;
				
				Tag unitSpan = null;
	
				// The last rendered unit is remembered here. getContext attaches it to the
				// context, which the context menu uses.
				_currentMenuUnit = unitRef;
	
				switch (currentUnit.getDisplayUnitType()) {
	
					case 1048583:
					case 1048586:
					case 1048590:

						// Child events always target the current level + 1, with the unit ID as
						// the browse id.
						eventAnchor = getXdaBrowseEvent(getUnitId(unitRef), _xdaBean.getCurrentBrowseLevel() + 1);
						renderXdaAnchorTag(output, unitRef, eventAnchor);						
						break;
	
					case 1048584:
	
						eventAnchor = getXdaBrowseEvent(((WebMDXCatalog) unitRef).getName(), _xdaBean.getCurrentBrowseLevel() + 1);
						renderXdaAnchorTag(output, unitRef, eventAnchor);
						break;
	
					// in case we browse the root we render anchor with id of the cube
					// in order to be able to import objects
					case 1048585:
	
						// This is a reference comparison with Boolean.TRUE, the same as in
						// initializeTransform. The cube is browsed through the ID of its table,
						// not through its own ID.
						if (_browseRootParam.getValue() == Boolean.TRUE) {
							
							eventAnchor = getXdaBrowseEvent(((WebMDXCube) unitRef).getTable().getID(), _xdaBean.getCurrentBrowseLevel() + 1);
							renderXdaAnchorTag(output, unitRef, eventAnchor);
                            
						} else {
														
							// Without browseRoot a cube is rendered as plain text with no event.
							unitSpan = buildUnitSpan(unitRef);
							unitSpan.render(output);
						}

						break;
	
					case 1048587:
	
						if (_xdaBean.getTargetBean() instanceof ReportBean) {

							try {
		
								// check whether the unit can be added to the report's working set
								if (((ReportBean) _xdaBean.getTargetBean()).getReportInstance().getWorkingSet()
										.canAddMDXUnit((WebMDXDisplayUnit) unitRef)) {
		
									// get event for the corresponding part
									eventAnchor = getXdaBrowseEvent(getUnitId(unitRef), _xdaBean.getCurrentBrowseLevel() + 1);
		
									// get span with DHTML tags (new standard)
									unitSpan = buildUnitSpan(unitRef);
									// The context menu is attached before the oty and id
									// attributes are set. The order has no effect on those
									// attributes.
									renderUnitSpanAttributes(unitSpan);
		
									// Hierarchy spans pass the unit's own ID as the hierarchy ID
									// and its parent's ID as the dimension ID. Attributes and
									// metrics use the parent and the grandparent instead.
									unitSpan.setAttribute("oty", String.valueOf(14));
		
									// add dimension & hierarchy ids
									addDimensionAndHierarchyIds(unitSpan, currentUnit.getID(), currentUnit.getParent().getID());
		
									// render
									renderXdaAnchorTag(output, unitSpan, null, eventAnchor);
		
								} else {
		
									// we do not need an event for this
									output.appendHtml(getUnitName(unitRef));
								}
		
							} catch (WebObjectsException e) {
								// If the working-set check fails, nothing is rendered for this
								// hierarchy. The failure is only logged.
								Log.logger.logp(Level.WARNING, CLASS_NAME, "renderUnit", e.getLocalizedMessage());
							} catch(WebBeanException e) {
								Log.logger.logp(Level.WARNING, CLASS_NAME, "renderUnit", e.getLocalizedMessage());
							}

						// Reenable drag/drop for Filter beans
						} else if (_xdaBean.getTargetBean() instanceof FilterElementBean) {
							
							// For filter targets, a hierarchy is rendered only when a filter
							// object type is set. Otherwise it produces no output.
							if (getIntValue(_filterObjectType) > 0) {
									
								// get event for the corresponding part
								eventAnchor = getXdaBrowseEvent(getUnitId(unitRef), _xdaBean.getCurrentBrowseLevel() + 1);

								// get span with DHTML tags (new standard)
								unitSpan = buildUnitSpan(unitRef);
								renderUnitSpanAttributes(unitSpan);

								unitSpan.setAttribute("oty", String.valueOf(14));

								// add dimension & hierarchy ids
								addDimensionAndHierarchyIds(unitSpan, currentUnit.getID(), currentUnit.getParent().getID());

								// render
								renderXdaAnchorTag(output, unitSpan, null, eventAnchor);
							}
						}						
						
						break;
	
					case 1048588:
	
						/*
						 * Non-project attributes are not selectable when browsing from the root.
						 */
	
						unitSpan = buildUnitSpan(unitRef);
						// The cast to WebAttribute assumes the source object of an attribute unit
						// is non-null and is a WebAttribute.
						if (isTrue(_browseRootParam)
								&& !((WebAttribute)currentUnit.getSourceObject()).isProjectAttribute()) {
							unitSpan.setAttribute("selectable", "false");
							unitSpan.setCssClass("disabled");
						} else {
							renderUnitSpanAttributes(unitSpan);
						}
	
						unitSpan.setAttribute("oty", String.valueOf(12));
	
						// add dimension & hierarchy ids
						addDimensionAndHierarchyIds(unitSpan, currentUnit);
	
						// flag hde if the source object has derived elements
						if (_xdaBean.getTargetBean() instanceof ReportBean) {

							try {
								WebWorkingSet ws = ((ReportBean) _xdaBean.getTargetBean()).getReportInstance().getWorkingSet();
								WebObjectInfo info = currentUnit.getSourceObject();
								// A null source object skips the derived-elements check. Its
								// failures are only logged, and the span is still rendered.
								if (info != null && ws.hasDerivedElements(info)) {
									unitSpan.setAttribute("hde", "1");
								}
							} catch (IllegalArgumentException e) {
								Log.logger.logp(Level.WARNING, CLASS_NAME, "renderUnit", e.getLocalizedMessage());
							} catch (WebObjectsException e) {
								Log.logger.logp(Level.WARNING, CLASS_NAME, "renderUnit", e.getLocalizedMessage());
							} catch(WebBeanException e) {
								Log.logger.logp(Level.WARNING, CLASS_NAME, "renderUnit", e.getLocalizedMessage());
							}
						}
	
						// render
						unitSpan.render(output);
	
						break;
	
					case 1048589:
	
						unitSpan = buildUnitSpan(unitRef);
						renderUnitSpanAttributes(unitSpan);
						unitSpan.setAttribute("oty", String.valueOf(4));
						// add dimension & hierarchy ids
						addDimensionAndHierarchyIds(unitSpan, currentUnit);
						unitSpan.render(output);
						break;
	
					case 1048592:
	
						String bp = _xdaBean.getCurrentPath();
						// The child path is the current path, a backslash, then the display name.
						// For example, "C:\data" plus "x" gives "C:\data\x".
						eventAnchor = getXdaBrowseEvent( bp + '\\' + unitRef.getDisplayName(), _xdaBean.getCurrentBrowseLevel() + 1);
						renderXdaAnchorTag(output, unitRef, eventAnchor);
						break;
					case 1048593:
						// network path prefix
						bp = "\\\\";
						eventAnchor = getXdaBrowseEvent( bp + unitRef.getDisplayName(), _xdaBean.getCurrentBrowseLevel() + 1);
						renderXdaAnchorTag(output, unitRef, eventAnchor);
						break;
	
				}
			}
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "renderUnit");
			}
		}
	}

	/*
	 * @see com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform#isHidden(com.ralrerix.web.objects.WebDisplayUnit)
	 */
	public boolean isHidden(WebDisplayUnit unitUnderObject)
	{
		// A unit is hidden only if it is an MDX unit whose source object exists and reports itself
		// hidden. Everything else is shown.
		return (unitUnderObject instanceof WebMDXDisplayUnit &&
				((WebMDXDisplayUnit)unitUnderObject).getSourceObject() != null &&
				((WebMDXDisplayUnit)unitUnderObject).getSourceObject().isHidden());
	}

	/**
	 * Creates an anchor tag with the specified event, and then renders this tag using the
	 * specified web display unit.
	 * @param output The MarkupOutput used to render content.
	 * @param unitRef WebDisplayUnit to place within the anchor.
	 * @param eventAnchor The anchor event.
	 */
	private void renderXdaAnchorTag(MarkupOutput output,
									WebDisplayUnit unitRef,
									WebEvent eventAnchor) {
		renderXdaAnchorTag(output, null, unitRef, eventAnchor);
	}

	/**
	 * Creates an anchor tag with the specified event, and then renders this tag using the
	 * sub tag. If the tag is null, we will use the web display unit instead.
	 * @param output The MarkupOutput used to render content.
	 * @param subContent Tag to be contained in the anchor tag.
	 * @param unitRef WebDisplayUnit to place within the anchor.
	 * @param eventAnchor The anchor event.
	 */
	private void renderXdaAnchorTag(MarkupOutput output,
									Tag subContent,
									WebDisplayUnit unitRef,
									WebEvent eventAnchor) {

		// With no browse event nothing is rendered, not even the unit name.
		if (eventAnchor != null) {

			AnchorTag anchorTag = generateAnchor(eventAnchor);

			anchorTag.setUseIFrame(isIFrameEnabled());
			
			// A supplied sub tag takes precedence over the unit's name text.
			if (subContent != null) {
				anchorTag.addChild(subContent);
			} else if (unitRef != null) {
				anchorTag.addTextChild(getUnitName(unitRef), true);
			}

			anchorTag.render(output);
		}
	}

	/**
	 * Attaches the object context menu to the given tag.
	 *
	 * @param unitSpan The tag to add the new attributes to.
	 */
	private void renderUnitSpanAttributes(Tag unitSpan) {
		// render context menu
		getContextMenu("object").attachTo(unitSpan);
	}

	/**
	 * Get a handle to the XDA browse event with the parameters set to the given unitId and level.
	 * @param unitID The unit ID set to the event.
	 * @param level The current browse level set to the event.
	 * @return The event.
	 */
	private WebEvent getXdaBrowseEvent(String unitID, int level) {

		WebEvent event = getBrowseEvent();

		if (event != null) {
			event.setArgumentValue(99001, unitID);
			event.setArgumentValue(99002, String.valueOf(level));
		}

		return event;
	}

	/**
	 * The various fields on the span are set based on the display unit of which it will represent.
	 * @param displayUnit The given display unit.
	 * @return A Span tag, set up to represent the given display unit.
	 */
	private Tag buildUnitSpan(WebDisplayUnit displayUnit) {

		Tag span = getTagsFactory().newSpanTag();

		// dg is set only when the web-pivot feature is available.
		if (_xdaBean.isFeatureAvailable("web-pivot")) {
			span.setAttribute("dg", "-1");
		}

		span.setAttribute("ds", displayUnit.getDisplayName());

		// Attribute "oid" holds object id in the tree
		String unitId = getUnitId(displayUnit);
		span.setAttribute("oid", unitId);

		// "oid" keeps the empty ID. Only "id" falls back to "metrics" when the unit has no ID.
		if (StringUtils.isEmpty(unitId)) {
			unitId = "metrics";
		}

		// Attribute "id" holds object id in Multi Browse table
		span.setAttribute("id", unitId);
		span.setAttribute("ty", "xdae");

		// Browse level
		span.setAttribute("blev", String.valueOf(_xdaBean.getCurrentBrowseLevel() + 1));
		span.addTextChild(getUnitName(displayUnit), true);

		return span;
	}

	/**
	 * Populate dimension / hierarchy information on the unitSpan using the info from display unit of which
	 * the span represents.
	 * @param unitSpan A population in process span.
	 * @param displayUnit The display unit the unitSpan represents.
	 */
	private void addDimensionAndHierarchyIds(Tag unitSpan,
											 WebMDXDisplayUnit displayUnit) {

		// This takes the parent as the hierarchy and the grandparent as the dimension. Both must
		// exist, or a NullPointerException follows.
		addDimensionAndHierarchyIds(unitSpan,
				displayUnit.getParent().getID(),
				displayUnit.getParent().getParent().getID());
	}

	/**
	 * Populate dimension / hierarchy information on the unitSpan.
	 * @param unitSpan A population in process span.
	 * @param hierarchyId The hierarchy ID.
	 * @param dimensionId The dimension ID.
	 */
	private void addDimensionAndHierarchyIds(Tag unitSpan,
											 String hierarchyId,
											 String dimensionId) {

		unitSpan.setAttribute("hid", hierarchyId);
		unitSpan.setAttribute("did", dimensionId);
	}

	/**
	 * Instantiate a context for the transform.
	 * @return A new Context.
	 */
	protected TransformContext newContext() {
		return new Context();
	}


	/**
	 * Get a handle to the context for the transform.
	 * @return The context.
	 */
	protected TransformContext getContext() {

		Context context = (Context)super.getContext();
		// The context carries whatever unit renderUnit saw last. That may be null if no MDX unit
		// has been rendered yet.
		context.setWebDisplayUnit(_currentMenuUnit);
		return context;
	}

	/**
	 * Render context menus only in DHTML mode, when the bean has contents,
	 * an AppContext and a report as its target.
	 * @param output The Markup used to render.
	 */
	public void renderContextMenus(MarkupOutput output)
	{
		// Menus need DHTML, contents, an AppContext and a ReportBean target. If any of these is
		// missing, the method returns quietly.
		if (!isDhtml()) {
			return;
		} else if (_xdaBean.getContents() == null ||
				!(_xdaBean.getBeanContext() instanceof AppContext)) {
			return;
		} else if (!(_xdaBean.getTargetBean() instanceof ReportBean)) {
			return;
		}

		super.renderContextMenus(output);
	}

	/**
	 * Returns the css class name for the icon of the given unit.
	 */
	protected String getCssName(WebDisplayUnit unitRef)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getCssName", unitRef);
		}
		
		String cssClassName = "";
	
		try {
			
			// A unit that is not an MDX unit gets an empty class name and a SEVERE log entry.
			if (!(unitRef instanceof WebMDXDisplayUnit)) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getCssName", "Expected WebMDXDisplayUnit.");
				return cssClassName;
			}
	
			WebMDXDisplayUnit unit = (WebMDXDisplayUnit) unitRef;
	
			switch (unit.getDisplayUnitType())
			{
				case 1048583:
	
					cssClassName = "fDataSource";
					break;
	
				case 1048584:
	
					cssClassName = "fCatalog";
					break;
	
				case 1048585:
	
					// A cube-type unit that is not a WebMDXCube keeps the empty class name.
					if (unit instanceof WebMDXCube)
					{
						WebMDXCube wmdxCube = (WebMDXCube)unitRef;
	
						if (wmdxCube.isQueryCube()) {
							cssClassName = "qc";
						} else {
							cssClassName = "ic";
						}
					}
					break;
	
				case 1048586:
	
					// A dimension with no source object is shown with the plain folder icon.
					cssClassName = (unit.getSourceObject() == null)? "f" : "fDimension";
	
					break;
	
				case 1048587:
	
					cssClassName = "fHierarchy";
					break;
	
				case 1048588:
	
					WebObjectInfo info = unit.getSourceObject();
	
					if (info != null &&
							info.getSubType() == 3076) {
						cssClassName = "ra";
					} else {
						cssClassName = "a";
					}
	
					break;
	
				case 1048589:
	
					cssClassName = "m";
					break;
	
				case 1048590:
				case 1048592:
				case 1048593:
	
					cssClassName = "f";
					break;
	
			}
			return cssClassName;
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "getCssName", cssClassName);
			}
		}
	}

	/*
	 * Disable the paste button.
	 *
	 * @see com.ralrerix.web.app.transforms.AbstractAppTransform#initEditor(com.ralrerix.web.app.gui.Editor)
	 */
	protected void initEditor(Editor editor) {
		
		super.initEditor(editor);
		// Button index 2 is disabled after the superclass setup, so the superclass cannot turn it
		// back on.
		editor.setButtonDisabled(2, true);		
	}

	/**
	 * The context class for a XDADataExplorerTransform.
	 */
	public class Context extends AbstractAppTransform.Context {

		private WebDisplayUnit _unit = null;

		/**
		 * Constructor.
		 */
		public Context() {
			super();
		}

		/**
		 * Set the web display unit for the current transform.
		 * @param displayUnit The web display unit for the current transform.
		 */
		public void setWebDisplayUnit(WebDisplayUnit displayUnit) {
			_unit = displayUnit;
		}

		/**
		 * Get a handle to the web display.
		 * @return A handle to the web display unit.
		 */
		public WebDisplayUnit getWebDisplayUnit() {
			return _unit;
		}
	}
}
