package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * The factory classes that create the grid structures for the WebReportGrid.
 * This class provides similar treatment to other web factories, to allow for 
 * proper initialization of the grid. This factory should be used instead of 
 * constructing any grid elements directly. 
 */
@SuppressWarnings("deprecation")
class WebReportGridFactory {
	
	/**
	 * Used as the source class name when logging.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebReportGridFactory";

	private WebViewInstanceImpl gridInstance;
	
	private WebReportGridImpl grid;
	
	private WebObjectsFactory factory;
	
	/**
	 * There is one cache per axis (rows, columns and page-by), and each cache lives as long as the
	 * factory.
	 */
	private final TitleInfoCache rowCache = new TitleInfoCache();
	private final TitleInfoCache columnCache = new TitleInfoCache();
	private final TitleInfoPageByCache pageCache = new TitleInfoPageByCache();
	
	private List<String> metricCssList;
	
	final WebElementHelper.WebElementDisplayNameMap webElements = new WebElementHelper.WebElementDisplayNameMap();
	
	private WebCSSHelper cssHelper;
	private Boolean showAttributeForms = null;

	
	TitleInfoCache getRowTitleCache(){
		return rowCache;
	}
	
	TitleInfoCache getColumnTitleCache(){
		return columnCache;
	}
	
	TitleInfoPageByCache getPageTitleCache(){
		return pageCache;
	}
	
	/**
	 * Construct the factory class with the specified grid instance.
	 * 
	 * @param gridInstance
	 *            the grid model
	 */
	protected WebReportGridFactory(WebViewInstanceImpl gridInstance) {
		
		this.gridInstance = gridInstance;

		// With a null instance the factory field stays null. Any method that dereferences
		// gridInstance, such as getWebObjectsFactory, would then throw.
		if (gridInstance != null) {
			this.factory = gridInstance.factory;
		}
	}

	protected boolean isShowBanding() {
		try {
			// If grid data cannot be retrieved, banding is reported as off and no exception is
			// raised.
			return gridInstance.getGridData().isShowBanding();
		} catch (WebObjectsException e) {
			// do nothing
		}
		return false;
	}	
	
	/**
	 * Provides a small service routine for retrieving a specific WebObjectInfo
	 * object from the grid instance, so that grid element metadata can be
	 * retrieved.
	 * 
	 * @param objectID
	 *            the unique identifier for the object
	 * @return the WebObjectInfo representing the grid object
	 * @throws WebObjectsException 
	 */
	protected WebObjectInfo getWebObjectInfo(String objectID) throws WebObjectsException{
		return gridInstance.getWebObjectInfo(objectID);
	}
	
	WebElementImpl getWebElement(String objectID, TitleInfo titleInfo, WebObjectInfo objInfo,
			WebHeaderImpl header) throws WebObjectsException {
		
		// Elements already present in the display-name map are reused. A new element is built only
		// when the map has no match for this id and header display name.
		WebElementHelper.IndexedWebElement idxedWebElement = webElements.get(objectID, header.getDisplayName());
		
		if (idxedWebElement != null) {
			return idxedWebElement.e;
		}
		
		WebElementImpl element = new WebElementImpl(getWebObjectsFactory(), objInfo, objectID, WebElementHelper.getElementType(objectID, true));
		element.setWebHeader(header);
		
		return element;
	}
	
	/**
	 * Gets the grid object model this factory is associated with.
	 * 
	 * @return the grid object model.
	 */
	protected WebViewInstanceImpl getGridInstance(){
		return this.gridInstance;
	}
	
	/**
	 * Retrieves associated factory object, which can be useful for extended factory classes.
	 * 
	 * @return the WebObjectsFactory used to create objects.
	 */
	public WebObjectsFactory getWebObjectsFactory(){
		return this.gridInstance.getWebObjectsFactory();
	}
	
	/**
	 * creates the WebReportGrid. Because only one grid can exist per factory, and one factory can exist per
	 * grid instance, this method overrides any existing grid. This is a limitation similar to 
	 * other WebObjects factories.  
	 * @return newly created WebReportGrid
	 */
	public WebReportGridImpl createWebReportGrid(){
		// This replaces any earlier grid, and objects holding the old grid keep that stale
		// reference.
		this.grid = new WebReportGridImpl(this);
		return this.grid;
	}
	
	/**
	 * Retrieves the current WebReportGrid. Only one WebReportGrid may exist
	 * per WebReportGridFactory, so the same instance is always retrieved.
	 * 
	 * @return the current WebReportGrid
	 */
	public WebReportGridImpl getWebReportGrid(){
		if (grid == null){
			createWebReportGrid();
		}
		return grid;	
	}
	
	/**
	 * creates a WebGridTitles object.
	 * @param type the TitleType
	 * @return the newly created object
	 */
	public WebGridTitlesImpl createGridTitles(int type){
		WebGridTitlesImpl rows = new WebGridTitlesImpl(this, type);
		return rows;
	}
	
	/**
	 * creates a WebTitle object.
	 * @param type the TitleType
	 * @return the newly created object
	 */
	public WebTitleImpl createGridTitle(int type){
		// The type argument is ignored, and the title is always created with a null second
		// argument.
		WebTitleImpl row = new WebTitleImpl(this, null);
		return row;
	}
	
	/**
	 * creates a WebSubTitlesImpl object.
	 * @return the newly created object
	 */
	public WebSubTitlesImpl createGridSubTitles(){
		WebSubTitlesImpl row = new WebSubTitlesImpl(this);
		return row;
	}
	
	/**
	 * creates a WebSubTitleImpl object.
	 * @param unit the holding unit
	 * @return the newly created object
	 */
	public WebSubTitleImpl createGridSubTitle(WebTitleUnit unit){
		WebSubTitleImpl row = new WebSubTitleImpl(this, unit);
		return row;
	}
	
	/**
	 * creates a WebObjectInfo object.
	 * @param objectId the id of the object
	 * @param type the object type
	 * @return WebObjectInfo the newly created object
	 * @throws WebObjectsException
	 */
	public WebObjectInfo createWebObjectInfo(String objectId, int type) throws WebObjectsException{
		return this.getWebObjectsFactory().getObjectSource().getObject(objectId, type);
	}

	/**
	 * creates a WebDrillMap object.
	 * @return WebDrillMap the newly created object
	 */
	public WebDrillMapImpl createWebDrillMap() {
		return new WebDrillMapImpl(this);
	}
	
	/**
	 * creates a WebDrillPath object.
	 * @return WebDrillPath the newly created object
	 */
	public WebDrillPathImpl createDrillPath() {
		return new WebDrillPathImpl(this);
	}
	
	public WebGridRowsImpl createGridRows() {
		return new WebGridRowsImpl(this);
	}
	
	public WebRowImpl createGridRow() {
		return new WebRowImpl(this);
	}
	/**
	 * Creates an empty collection for row header elements.
	 * @return a WebGridRowHeadersImpl collection.
	 */
	public WebGridRowHeadersImpl createGridRowHeaders(){
		WebGridRowHeadersImpl rowHeaders = new WebGridRowHeadersImpl(this);
		return rowHeaders;
	}
	
	/**
	 * Creates an empty collection for column header elements.
	 * @return a WebGridColumnHeadersImpl collection.
	 */
	public WebGridColumnHeadersImpl createGridColumnHeaders(){
		WebGridColumnHeadersImpl colHeaders = new WebGridColumnHeadersImpl(this);
		return colHeaders;
		
	}
	
	/**
	 * Creates an empty collection for page header elements.
	 * @return a WebPageHeadersImpl collection.
	 */
	public WebGridPageHeadersImpl createGridPageHeaders(){
		WebGridPageHeadersImpl pageHeaders = new WebGridPageHeadersImpl(this);
		return pageHeaders;
	}	

	/**
	 * Creates an empty row header container intended to hold a set of headers.
	 * @return a WebRowHeadersImpl object.
	 */
	public WebRowHeadersImpl createRowHeaderElements(){
		return new WebRowHeadersImpl(this);		
	}
	/**
	 * Creates an empty column header container intended to hold a set of headers.
	 * @return a WebColumnHeadersImpl object.
	 */
	public WebColumnHeadersImpl createColumnHeaderElements(){
		return new WebColumnHeadersImpl(this);		
	}
	/**
	 * Creates an empty page header container intended to hold a set of headers.
	 * @return a WebPageHeadersImpl object.
	 */
	public WebPageHeadersImpl createPageHeaderElements(){
		return new WebPageHeadersImpl(this);		
	}
	
	/**
	 * Creates a header element with the specified index.
	 * @param index the ordinal index of the header
	 * @return a WebHeaderImpl, which is generic type of header element.
	 */
	public WebHeaderImpl createHeaderElement(int index){
		WebHeaderImpl element = new WebHeaderImpl(this, index);
		// Type 1 is the generic header type; the other types used in this file are 4 for metric, 3
		// for dimension and 2 for attribute.
		element.setType(1);
		return element;
	}
	
	/**
	 * This is a method for constructing grid elements safely. It will examine the incoming parameters, and construct
	 * the target object associated with the element. Depending on the type of target (WebAttribute, WebAttributeForm, or
	 * WebMetric) an instance of the appropriate child grid element type is constructed. 
	 * 
	 * @param elementName the name of this element, either 'rh','ch', or 'ph' - for reading attribute values correctly.
	 * @param attribs the XML attribute info, from which we get the rfd (target) and ei (element id)
	 * @param titleInfo the title info of the header
	 * @param index the index of the header
	 * @return a newly created header element, based on the target object and type of element. 
	 * @throws WebObjectsException
	 * @throws SAXSupportException
	 */
	WebHeaderImpl createHeaderElement(String elementName, Attributes attribs, TitleInfo titleInfo, int index) throws WebObjectsException, SAXSupportException {
		
		WebHeaderImpl headerElement;
		
		WebObjectInfo targetObj = null;
		
		String objectID = SAXSupport.getStrAttribute(attribs, "rfd", null);
		String elementID = SAXSupport.getStrAttribute(attribs, "ei", null);
		
		// This check comes after the attribute reads but before any header is built, so a null
		// title info never yields a partial header.
		if (titleInfo == null){
			throw new MSTRUncheckedException("TitleInfo may not be null");
		}
		
		// With no "rfd" target, a generic header with no target object is produced.
		if (objectID == null){
			headerElement = new WebHeaderImpl(this, index);
			headerElement.setType(1);
		}else{
		
			targetObj = getWebObjectInfo(objectID);
			
			switch (targetObj.getType()) {
				// The target is expected to be a WebMetric. Any other class behind type 4 is
				// reported as a WebObjectsException rather than a ClassCastException.
				case 4:{
					WebMetricHeaderImpl metricHeader = new WebMetricHeaderImpl(this, index);
					try {
						metricHeader.setWebMetric((WebMetric) targetObj);
					} catch (ClassCastException e) {
						throw new WebObjectsException("Metric column header " +
								"referenced object is not a WebMetric: " + e.getMessage());
					}
					metricHeader.handleValueRange(elementName, attribs);
					headerElement = metricHeader;
					headerElement.setType(4);
					break;
				}
				case 12:{
					// The same attribute target becomes a dimension header when the title's type
					// is 2, and an attribute header otherwise.
					if( titleInfo.getTitle().getType() == 2 ){
						WebDimensionHeaderImpl dimensionHeader  = new WebDimensionHeaderImpl(this, index);
						dimensionHeader.setWebAttribute( titleInfo.getAttribute() );
						dimensionHeader.setWebAttributeForm( titleInfo.getAttributeForm() );
						
						headerElement = dimensionHeader;
						headerElement.setType(3);
						break;
					}else {
						WebAttributeHeaderImpl attrHeader = new WebAttributeHeaderImpl(this, index);
						attrHeader.setWebAttributeForm(titleInfo.getAttributeForm());
						
						headerElement = attrHeader;
						headerElement.setType(2);
					}
					break;
				}
				default:{
					headerElement = new WebHeaderImpl(this, index);
					headerElement.setType(1);				
					break;
				}			
			}
			headerElement.setTarget(targetObj);

		}
		
		// The title is set before configureHeaderForWebElement and before the web element is
		// wired, so both steps see a header that already has its title.
		headerElement.setTitle( titleInfo.getTitle() );
		
		configureHeaderForWebElement(elementName, attribs, headerElement); 
		
		// wire up web element, if applicable
		if (elementID != null){
			// targetObj may be null here when "ei" is present without "rfd".
			WebElementImpl element = getWebElement(elementID, titleInfo, targetObj, headerElement);
			headerElement.setWebElement(element);				
		}
			
		headerElement.tuParent = titleInfo.getTitleUnitParent();
		headerElement.tuMain = titleInfo.getTitleUnitElements();
		
		return headerElement;		
	}
	
	/**
	 * This is a method for constructing grid elements safely. It will examine the incoming parameters, and construct
	 * the target object associated with the element. Depending on the type of target a
	 * an instance of the appropriate child grid element type is constructed. 
	 * 
	 * @param elementName the name of this element, for reading attribute values correctly.
	 * @param attribs the XML attribute info, from which we get the rfd (target) and ei (element id)
	 * @param titleInfo the title info of the header, may be null
	 * @return a newly created header element
	 * @throws WebObjectsException
	 * @throws SAXSupportException
	 */
	WebHeaderImpl createPageHeaderElement(String elementName, Attributes attribs, TitleInfo titleInfo) throws WebObjectsException, SAXSupportException{
		
		WebHeaderImpl headerElement;
		
		WebObjectInfo targetObj = null;
		
		String objectID = SAXSupport.getStrAttribute(attribs, "rfd", null);
		String elementID = SAXSupport.getStrAttribute(attribs, "ei", null);
		
		// Page headers always use index 3, whatever their position. This method does not
		// distinguish attribute headers, and title info is optional.
		if (objectID != null){
			targetObj = getWebObjectInfo(objectID);
			
			switch (targetObj.getType()) {
				case 4:{
					WebMetricHeaderImpl metricHeader = new WebMetricHeaderImpl(this, 3);
					try {
						metricHeader.setWebMetric((WebMetric) targetObj);
					} catch (ClassCastException e) {
						throw new WebObjectsException("Metric page header element " +
								"is not a WebMetric: " + e.getMessage());
					}
					headerElement = metricHeader;
					headerElement.setType(4);
					break;
				}
				default:{
					headerElement = new WebHeaderImpl(this, 3);
					headerElement.setType(1);				
					break;
				}			
			}
			headerElement.setTarget(targetObj);
		}else{
			headerElement = new WebHeaderImpl(this, 3);
			headerElement.setType(1);
		}

		configureHeaderForWebElement(elementName, attribs, headerElement);

		// wire up web element, if applicable
		if (elementID != null){
			WebElementImpl element = getWebElement(elementID, titleInfo, targetObj, headerElement);
			headerElement.setWebElement(element);				
		}
		// Unlike createHeaderElement, a null title info is accepted here; the header is then left
		// without a title or title units.
		if(titleInfo != null){
			headerElement.setTitle( titleInfo.getTitle() );
			headerElement.tuMain = titleInfo.getTitleUnitElements();
			headerElement.tuParent = titleInfo.getTitleUnitParent();
		}
		return headerElement;		
	}

	/**
	 * @param element
	 * @param attribs
	 * @param headerElement
	 * @throws SAXSupportException
	 */
	private void configureHeaderForWebElement(String element,
			Attributes attribs, WebHeaderImpl headerElement)
			throws SAXSupportException {
		// Missing attributes default to -1 for unit index and depth, and to 0 for mix.
		int idx = SAXSupport.getIntAttribute(element, attribs, "ui", -1);
		headerElement.setUnitIndex(idx);
		
		int depth = SAXSupport.getIntAttribute(element, attribs, "dpt", -1);
		headerElement.setDepth(depth);
		
		int mix = SAXSupport.getIntAttribute(element, attribs, "mix", 0);
		headerElement.setMix(mix);

		// The transaction action of the header comes in its "tav" attribute (0 when absent), its
		// text colour in "cc" (empty when absent), and its place in the recursive attribute
		// outline in "ral" (level), "rach" (has children) and "raex" (children shown).
		headerElement.setTransactionAction(SAXSupport.getIntAttribute(element, attribs, "tav", 0));
		headerElement.setCellColor(SAXSupport.getStrAttribute(attribs, "cc", ""));
		headerElement.setRecursiveAttributeInfo(SAXSupport.getIntAttribute(element, attribs, "ral", 0),
				SAXSupport.getBoolAttribute(attribs, "rach", false),
				SAXSupport.getBoolAttribute(attribs, "raex", false));
	}

	public WebCSSHelper getCSSHelper(){
		if (cssHelper == null)
			cssHelper = new WebCSSHelperImpl(this);
		return cssHelper;
	}
	
	public WebCSSHandler getCSSHandler(){
		return gridInstance.getCSSHandler();
	}


	void addToMetricCssList(String cssStyle) {
		// Keeps the list free of duplicates and empty entries, preserving first-insertion order.
		// The contains check makes each add linear in the list size.
		if (StringUtils.isNotEmpty(cssStyle) && !getMetricCssList().contains(cssStyle))
			getMetricCssList().add(cssStyle);
	}


	List<String> getMetricCssList() {
		if (metricCssList == null)
			metricCssList = new ArrayList<String>();
		return metricCssList;
	}


	WebObjectsFactory getFactory() {
		return factory;
	}
	
	boolean showAttributeForms() {
		// The result is computed once and cached. Every failure path leaves the value false, so a
		// failed lookup is never retried.
		if (showAttributeForms == null) {
			showAttributeForms = false;
			try {
				// Check the System Default value for showing attribute forms
				String value = PreferencesMgr.getInstance().getUserPreferences(
						this.getFactory().getIServerSession()).getValue(
						"showSubtitle");
				// A null preference value throws NullPointerException here. The generic catch
				// below logs it and leaves the value false.
				if (value.equalsIgnoreCase("0")) { // don't show forms
					showAttributeForms = false;
				} else if (value.equalsIgnoreCase("1")) { // show forms
					showAttributeForms = true;
				} else if (value.equalsIgnoreCase("3")) { // get Report Properties
					// Under setting 3, forms are shown unless the template's LongNames property is
					// null, blank or "0".
					String showNames = read("Template Formatting", "LongNames");
					showAttributeForms = !(showNames == null
							|| "".equalsIgnoreCase(showNames.trim()) || "0"
							.equalsIgnoreCase(showNames));
				}
			} catch (MSTRCheckedException e) {
				showAttributeForms = false;
			} catch (Exception e) {
				Log.logger
						.logp(Level.SEVERE, CLASSNAME, "showAttributeForms",
								"showAttributeForms will not be properly resolved",
								e);
			}
		}
		return showAttributeForms;
	}
	
	/**
	 * Returns the current value of a specific property from a template.
	 * 
	 * @param templateName
	 *            the name of template
	 * @param propertyName
	 *            the name of some template property
	 * @return the value of the property
	 * @throws WebObjectsException
	 *             Internal error
	 * @throws WebObjectsException, IllegalArgumentException
	 */
	String read(String templateName, String propertyName)
		throws WebObjectsException, IllegalArgumentException {

		// Returns null when there is no grid instance, no such template property set, or no such
		// property.
		if (getGridInstance() != null) {

			WebPropertySet propSet = getGridInstance().getTemplatePropertySet(templateName);
			if (propSet != null) {
	
				WebProperty prop = propSet.getItemByName(propertyName);
				if (prop != null) {
					return prop.getValue();
				}
			}
		}


		return null;
	}
}
