package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Holds the settings of one drill on a view instance and writes them to, or reads them from, the
 * "da" and "da2" XML elements.
 */
class WebDrillActionImpl implements WebDrillAction {
	
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebDrillActionImpl";

	//----------------------------------------------------------------
	// WebDrillAction Implementation Methods
	//----------------------------------------------------------------
	WebDrillActionImpl(WebObjectsFactory factObject, WebViewInstanceImpl viewInstanceObject, int type) {
		this.factory = factObject;
		baseInstance = viewInstanceObject;
		drillType = type;
		templateUnitAxis = 0;
		templateUnitPosition = 0;
		filterMetrics = true;
		// Source 1 makes buildHeader check the drill instance for a template unit instead of using
		// this action's own axis and position.
		drillUnitSource = 1;
		keepOriginal = false;
		reportFilter = 3;
		userFilter = 3;
		name = "";
		sortChange = 1;
		depth = 1;
		useSchema = true;
		qualChange = 3;
		inline = false;
		keepThresholds = false;
		inheritSubtotals = false;
		keepIndependent = 2;
	}
	
	/******************************************************************************************
	 * This function retrieves the template unit being used in this drill class
	 * @return The template unit that will be used when the drill operation is performed
	 *****************************************************************************************/
	public WebTemplateUnit getDrillTemplateUnit() throws WebObjectsException{
        WebTemplateUnit iRet = null;
        final String METHODNAME = "getDrillTemplateUnit";

        try {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, METHODNAME);

            // An axis of 0 means no unit is set, so null is returned without touching the
            // template.
            if(templateUnitAxis > 0 && baseInstance != null) {
                iRet = baseInstance.getTemplate(true).getTemplateUnit(
                    templateUnitAxis, templateUnitPosition);
            }
		}
		catch(WebObjectsException coEx)
		{
            Log.logger.throwing(CLASSNAME, METHODNAME, coEx);
			throw coEx;
        }
		finally
		{
    		if(Log.logger.isLoggable(Level.FINE))
             Log.logger.exiting(CLASSNAME, METHODNAME, iRet);

        }
		return iRet;
	    
	}
	/******************************************************************************************
	 * Sets the template unit to drill on. This method takes a WebTemplateUnit argument whose
	 * axis and position will be used in the drill operation. Passing null clears the unit.
	 * @param templateUnitObject The template unit to drill on.
	 *****************************************************************************************/
	public void setDrillTemplateUnit(WebTemplateUnit templateUnitObject) {
		if(Log.logger.isLoggable(Level.FINE))
              Log.logger.logp(Level.FINE, CLASSNAME, "setDrillTemplateUnit", "Property value", templateUnitObject);
		if(templateUnitObject == null) {
			templateUnitAxis = 0;
			templateUnitPosition = 0;
		}
		else {
			templateUnitAxis = templateUnitObject.getAxisIndex();
			templateUnitPosition = templateUnitObject.getPosition();
		}
		// Any explicit unit, even the null one, switches the source to 2 so buildHeader writes a
		// "dru" element when the unit is set.
		drillUnitSource = 2;
	}

	/******************************************************************************************
	 * Sets the template unit to drill on
	 * @param templateUnitAxis The axis that represents the unit to drill on.
	 * @param templateUnitPosition The position that represents the unit to drill on.
	 *****************************************************************************************/
	public void setDrillTemplateUnit(int templateUnitAxis, int templateUnitPosition) {
		if(Log.logger.isLoggable(Level.FINE))
              Log.logger.logp(Level.FINE, CLASSNAME, "setDrillTemplateUnit", "Property value", new Object[]{String.valueOf(templateUnitAxis), String.valueOf(templateUnitPosition)});
		this.templateUnitAxis = templateUnitAxis;
		this.templateUnitPosition = templateUnitPosition;
		// Values are stored unchecked; buildHeader only emits them when both axis and position are
		// above zero.
		drillUnitSource = 2;
	}

	/********************************************************************************************
	 * Get information on whether or not to replace all metrics with filtered versions whenever
	 * possible.
	 * @return filter metrics
	 ********************************************************************************************/
	public boolean getFilterMetrics() {
		if(Log.logger.isLoggable(Level.FINE))
             Log.logger.exiting(CLASSNAME, "getFilterMetrics", String.valueOf(filterMetrics));
		return filterMetrics;
	}

	/*******************************************************************************************
	 * Replace all metrics with filtered versions whenever possible.
	 * @param filterMetrics replace all metrics with filtered versions.
	 *******************************************************************************************/
	public void setFilterMetrics(boolean filterMetrics) {
		if(Log.logger.isLoggable(Level.FINE))
              Log.logger.logp(Level.FINE, CLASSNAME, "setFilterMetrics", "Property value", String.valueOf(filterMetrics));
		this.filterMetrics = filterMetrics;
	}

	/*******************************************************************************************
	 * Get information on whether or not to retain the original set of parent objects.
	 * @return keep original
	 *******************************************************************************************/
	public boolean getKeepOriginal() {
		if(Log.logger.isLoggable(Level.FINE))
              Log.logger.logp(Level.FINE, CLASSNAME, "getKeepOriginal", "Property value", String.valueOf(keepOriginal));
		return keepOriginal;
	}
	/*******************************************************************************************
	 * Retain the original set of parent objects.
	 * @param keepOriginal keep original
	 *******************************************************************************************/
	public void setKeepOriginal(boolean keepOriginal) {
		if(Log.logger.isLoggable(Level.FINE))
              Log.logger.logp(Level.FINE, CLASSNAME, "setKeepOriginal", "Property value", String.valueOf(keepOriginal));
		this.keepOriginal = keepOriginal;
	}

	/*******************************************************************************************
	 * Get information on whether the report thresholds are inherrited by the report result of
	 * the drill operation.
	 * @return Keep the report thresholds as the new result of the drill operation
	 ******************************************************************************************/
	public boolean getKeepThresholds() {
		if(Log.logger.isLoggable(Level.FINE))
              Log.logger.logp(Level.FINE, CLASSNAME, "getKeepThresholds", "Property value", String.valueOf(keepThresholds));
		return keepThresholds;
	}

	/*******************************************************************************************
	 * Set whether the report thresholds are inherrited by the report result of the drill operation
	 * @param keepThresholds Keep the report thresholds as the new result of the drill operation
	 ******************************************************************************************/
	public void setKeepThresholds(boolean keepThresholds) {
		if(Log.logger.isLoggable(Level.FINE))
              Log.logger.logp(Level.FINE, CLASSNAME, "setKeepThresholds", "Property value", String.valueOf(keepThresholds));
		this.keepThresholds = keepThresholds;
	}

	/*******************************************************************************************
	 * Get information on whether Subtotals are inherrited by the report result of the drill
	 * operation.
	 * @return Inherit subtotals
	 ******************************************************************************************/
	public boolean getInheritSubtotals() {
		if(Log.logger.isLoggable(Level.FINE))
              Log.logger.logp(Level.FINE, CLASSNAME, "getInheritSubtotals", "Property value", String.valueOf(inheritSubtotals));
		return inheritSubtotals;
	}

	/*******************************************************************************************
	 * Set whether Subtotals are inherrited by the report result of the drill operation
	 * @param inheritSubtotals Inherit subtotals from the report
	 ******************************************************************************************/
	public void setInheritSubtotals(boolean inheritSubtotals) {
		if(Log.logger.isLoggable(Level.FINE))
              Log.logger.logp(Level.FINE, CLASSNAME, "setInheritSubtotals", "Property value", String.valueOf(inheritSubtotals));
		this.inheritSubtotals = inheritSubtotals;
	}
	/********************************************************************************************
	 * Get information on the type action this drill represents.
	 * @see com.ralrerix.web.objects.WebObjectsConstants
	 * @return Type of drill action this object describes
	 *******************************************************************************************/
	public int getDrillType() {
		if(Log.logger.isLoggable(Level.FINE))
              Log.logger.logp(Level.FINE, CLASSNAME, "getDrillType", "Property value", String.valueOf(drillType));
		return drillType;
	}
	
	/*******************************************************************************************
	 * Get information on whether and how the report is filtered in the result
	 * @return int value
	 *******************************************************************************************/
	public int getReportFilter() {
		if(Log.logger.isLoggable(Level.FINE))
              Log.logger.logp(Level.FINE, CLASSNAME, "getReportFilter", "Property value", String.valueOf(reportFilter));
		return reportFilter;
	}
	/*******************************************************************************************
	 * Set the report filter
	 * @param reportFilter integer value
	 * @see com.ralrerix.web.objects.WebObjectsConstants
	 *******************************************************************************************/
	public void setReportFilter(int reportFilter) {
		if(Log.logger.isLoggable(Level.FINE))
              Log.logger.logp(Level.FINE, CLASSNAME, "setReportFilter", "Property value", String.valueOf(reportFilter));
		this.reportFilter = reportFilter;
	}
	/*******************************************************************************************
	 * Get information on whether and how the user filter is applied in the resulting report
	 * @return The user filter mode
	 *******************************************************************************************/
	public int getUserFilter() {
		if(Log.logger.isLoggable(Level.FINE))
              Log.logger.logp(Level.FINE, CLASSNAME, "getUserFilter", "Property value", String.valueOf(userFilter));
		return userFilter;
	}

	/********************************************************************************************
	 * Set the user filter mode.
	 * @param userFilter User filter mode
	 *******************************************************************************************/
	public void setUserFilter(int userFilter) {
		if(Log.logger.isLoggable(Level.FINE))
              Log.logger.logp(Level.FINE, CLASSNAME, "setUserFilter", "Property value", String.valueOf(userFilter));
		this.userFilter = userFilter;
	}
	/*******************************************************************************************
	 * Get the name of this drill action. If not set, an empty string is returned
	 * @return The drill action name
	 *******************************************************************************************/
	public String getName() {
		if(Log.logger.isLoggable(Level.FINE))
              Log.logger.logp(Level.FINE, CLASSNAME, "getName", "Property value", name);
		return name;
	}
	/*******************************************************************************************
	 * Set the name of this drill action
	 * @param name String containing drill name
	 *******************************************************************************************/
	public void setName(String name) {
		if(Log.logger.isLoggable(Level.FINE))
              Log.logger.logp(Level.FINE, CLASSNAME, "setName", "Property value", name);
		this.name = name;
	}
	
	/*******************************************************************************************
	 * Get the source that the drill unit is chosen from
	 * @return int value
	 * @see com.ralrerix.web.objects.WebObjectsConstants
	 *******************************************************************************************/
	public int getDrillUnitSource() {
		if(Log.logger.isLoggable(Level.FINE))
              Log.logger.logp(Level.FINE, CLASSNAME, "getDrillUnitSource", "Property value", String.valueOf(drillUnitSource));
		return drillUnitSource;
	}
	/*******************************************************************************************
	 * Override the source from which the drill unit is chosen
	 * @param drillUnitSource integer value
	 * @see com.ralrerix.web.objects.WebObjectsConstants
	 *******************************************************************************************/
	public void setDrillUnitSource(int drillUnitSource) throws UnsupportedOperationException {
		if(Log.logger.isLoggable(Level.FINE))
              Log.logger.logp(Level.FINE, CLASSNAME, "setDrillUnitSource", "ENTRY", String.valueOf(drillUnitSource));
		try {
			// Sources 4, 5 and 6 are refused here and again when a parsed "da" element closes, so
			// they can never be stored by either path.
			if (!isSupportedUnitSource(drillUnitSource)) {
				UnsupportedOperationException coEx = new UnsupportedOperationException("DrillUnitSource of type DrillUnitRow, DrillUnitColumn & DrillUnitPageBy not supported");
				Log.logger.logp(Level.SEVERE, CLASSNAME, "setDrillUnitSource", "EXCEPTION", coEx);
				throw coEx;
			}
			this.drillUnitSource = drillUnitSource;			
		} finally {
			if(Log.logger.isLoggable(Level.FINE))
               Log.logger.logp(Level.FINE, CLASSNAME, "setDrillUnitSource", "RETURN");
		}
	}

	// Row, column and page-by unit sources are rejected
	private boolean isSupportedUnitSource(int source){
		// Rejects 4, 5 and 6; every other value, including 0 and negatives, is accepted.
		return (source != 5) && (source != 4) && (source != 6);
	}
	// Build the XML for "da" element Attributes in buildHeader(), broken out for re-use.
	void buildDAAttributesForHeader(XMLBuilder builder) {
	    // Attributes use "false" for the escape flag, so name is written as given.
	    builder.addAttribute("dtp", String.valueOf(drillType), false);
	    builder.addAttribute("n", name, false);
	    builder.addAttribute("stc", String.valueOf(sortChange), false);
	    builder.addAttribute("dpt", String.valueOf(depth), false);
	    builder.addAttribute("uf", String.valueOf(userFilter), false);
	    builder.addAttribute("rf", String.valueOf(reportFilter), false);
	    builder.addAttribute("qc", String.valueOf(qualChange), false);
	    builder.addAttribute("ki", String.valueOf(keepIndependent), false);
	    
	    // Booleans are written only when true, and parsing reads a missing attribute as false, so
	    // a round trip keeps them; inheritSubtotals is never written.
	    if ( useSchema )
	        builder.addAttribute("ush", VALUE_TRUE, false);
	    if ( inline )
	        builder.addAttribute("inl", VALUE_TRUE, false);
	    if ( keepOriginal )
	        builder.addAttribute("ko", VALUE_TRUE, false);
	    if ( keepThresholds )
	        builder.addAttribute("kt", VALUE_TRUE, false);
	    if ( filterMetrics )
	        builder.addAttribute("flm", VALUE_TRUE, false);
	}
	/**
	 * Leaves the "da" and "da2" elements open for the caller to close; only "dru" is closed here.
	 */
	void buildHeader(XMLBuilder builder) throws WebObjectsException {
	    builder.addChild("da"); // DrillAction
	    buildDAAttributesForHeader(builder);
	        
	        builder.addChild("da2");
	        builder.addAttribute("dus", String.valueOf(drillUnitSource), false);
	        // A set unit with a source other than 2 is not written.
	        if (drillUnitSource == 2 && isTemplateUnitSet()) {
	            builder.addChild("dru");
	            builder.addAttribute("fa", String.valueOf(templateUnitAxis), false);
	            builder.addAttribute("fps", String.valueOf(templateUnitPosition), false);
	            builder.closeElement();
	        }
	        else
	        {
	            // These drill types need a template unit, either set on this action or taken from the drill instance
	            if ( (drillType == 10 || drillType == 6) 
	              && (drillUnitSource != 1 || !(((WebDrillInstanceImpl)baseInstance.getDrillInstance()).isTemplateUnitSet())) )
	            {
	                String errorMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession().
                            getDisplayLocale(), -2147205044);
	                WebObjectsException e = new WebObjectsException(errorMessage, -2147205044);
	                Log.logger.logp(Level.SEVERE, CLASSNAME, "buildHeader", "EXCEPTION", e);
	                throw e;	            
	            }
	        }
	    
	}

	protected void handleDa(SAXSupport handler, Attributes attrs) throws SAXException {
	    new DaHandler(handler, attrs);
	}

	protected void handleDa2(SAXSupport handler) {
	    new Da2Handler(handler);
	}
	
	// Handles the "da" element's attributes by itself, so that another object can handle the "da"
	// element's content if needed.
	private void handleDaAttributes(String gPath, Attributes attrs) throws SAXSupportException {
	    // Every field is overwritten, so values set before parsing are lost; drillType and
	    // drillUnitSource are not read here.
	    name = SAXSupport.getStrAttribute(attrs, "n", "");
	    sortChange = SAXSupport.getIntAttribute(gPath, attrs, "stc", 1);
	    depth = SAXSupport.getIntAttribute(gPath, attrs, "dpt", 1);
	    userFilter = SAXSupport.getIntAttribute(gPath, attrs, "uf", 3);
	    reportFilter = SAXSupport.getIntAttribute(gPath, attrs, "rf", 3);
	    qualChange = SAXSupport.getIntAttribute(gPath, attrs, "qc", 3);
	    useSchema = SAXSupport.getBoolAttribute(attrs, "ush", false);
	    inline = SAXSupport.getBoolAttribute(attrs, "inl", false);
	    keepOriginal = SAXSupport.getBoolAttribute(attrs, "ko", false);
	    keepThresholds = SAXSupport.getBoolAttribute(attrs, "kt", false);
	    filterMetrics = SAXSupport.getBoolAttribute(attrs, "flm", false);
	    keepIndependent = SAXSupport.getIntAttribute(gPath, attrs, "ki", 2);
	}
	
	/**
	 * Parses one "da" element; the constructor reads its attributes at once and the handler then
	 * sees its children.
	 */
	protected class DaHandler extends AbstractHandler {
        private static final String CLASSNAME = "com.ralrerix.web.objects.WebDrillActionImpl$DaHandler";
		DaHandler(SAXSupport handler, Attributes attrs) throws SAXSupportException {
	        super(handler);
	        
	        handleDaAttributes("da", attrs);
		}

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            // Only a direct child "da2" is handled; its "dus" value, default 1, is stored before
            // its children are parsed.
            if (depth == 1 && "da2".equals(localName)) {
                drillUnitSource = attrs.getIntValue("dus", 1);
                handleDa2(parser);
            }
            
        }

        protected void doEndElement(String uri, String localName, String qName) throws SAXException {
            // Depth 0 means the "da" element itself is ending, so the source is checked once all
            // children have been seen.
            if ( depth == 0 )
            {
                if ( !isSupportedUnitSource(drillUnitSource) )
                {
                    String errorMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession().
                            getDisplayLocale(), -2147205044);
	                WebObjectsException e = new WebObjectsException(errorMessage, -2147205044);
	                Log.logger.logp(Level.SEVERE, CLASSNAME, "doEndElement", "EXCEPTION", e);
                    throw new SAXSupportException(e);
                }
            }
        }
	}

	/**
	 * Handles children of "da2": nested "da" elements become new actions on the drill instance and
	 * "dru" sets this action's unit.
	 */
	protected class Da2Handler extends AbstractHandler {
		Da2Handler(SAXSupport handler) {
	        super(handler);
		}

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            if (depth == 1) {

				if ("da".equals(localName)) {	
	                // A "da" without "dtp" is not given a default here, unlike "fa" and "fps"
	                // below.
	                int nDrillType = attrs.getIntValue("dtp");
	                ((WebDrillActionImpl) baseInstance.getDrillInstance().getDrillActions().add(nDrillType)).handleDa(parser, attrs);
				} else if ("dru".equals(localName)) {	
	                // Missing "fa" or "fps" read as 0, which leaves the unit unset per
	                // isTemplateUnitSet.
	                templateUnitAxis = attrs.getIntValue("fa", 0);
	                templateUnitPosition = attrs.getIntValue("fps", 0);
				}
            }
            
        }

        protected void doEndElement(String uri, String localName, String qName) throws SAXException {

        }
	}

	//----------------------------------------------------------------
	// Internal helper functions
	//----------------------------------------------------------------
	void setSortChange(int sortChange) {
		this.sortChange = sortChange;
	}

	int getSortChange() {
		return this.sortChange;
	}

	void setDepth(int depth) {
		this.depth = depth;
	}

	int getDepth() {
		return this.depth;
	}

	void setUseSchema( boolean val ) {
		this.useSchema = val;
	}

	boolean getUseSchema() {
		return this.useSchema;
	}
	
	void setQualChange( int val ) {
		this.qualChange = val;
	}

	int getQualChange() {
		return this.qualChange;
	}

	void setInline( boolean val ) {
		this.inline = val;
	}

    public void setKeepIndependent(int keepIndependent) {
         this.keepIndependent = keepIndependent;
    }

    public int getKeepIndependent() {
        return this.keepIndependent;
    }
    
	boolean getInline() {
		return this.inline;
	}

	boolean isTemplateUnitSet() {
	    // Both must be above zero; getDrillTemplateUnit only tests the axis, so a unit with
	    // position 0 can be returned there yet count as unset here.
	    return (templateUnitAxis > 0 && templateUnitPosition > 0);
	}
	//----------------------------------------------------------------
	// Members
	//----------------------------------------------------------------
    int drillType;
    WebViewInstanceImpl baseInstance;
    int templateUnitAxis;
    int templateUnitPosition;
	boolean filterMetrics;
    int drillUnitSource;
	boolean keepOriginal;
    int reportFilter;
    int userFilter;
    String name;
    int sortChange;
    int depth;
	boolean useSchema;
	int qualChange;
	boolean inline;
	
	/**
	 * Booleans are written as "1".
	 */
	static final String VALUE_TRUE = String.valueOf(1);
	WebObjectsFactory factory;
	boolean keepThresholds;
    boolean inheritSubtotals;
    int keepIndependent;
}
