package com.ralrerix.web.objects;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.webapi.IContentConsumer;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebViewGraphImpl implements WebGraph {

	WebGraphPropertiesImpl wgp;

	private ArrayList graphDataObjects;

	String templateKey;
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebViewGraphImpl";

	int height;
	int width;
	int majorType;
	int minorType;
	int imageType;
	
	private int graphTotalColumns = 0;
	private int graphTotalRows = 0;
	private int graphTypesAvailable = 0;
	private String errorInGraph = "";
	private boolean chartAvailable;
	private int categories;
	private int series;
	private EnumTriStateIndicator asH;
	private EnumTriStateIndicator asV;
	
	private SimpleList graphAreas;
	WebObjectsFactory factory;
	WebResultSetInstanceImpl resultSet;
	private boolean isGppPopulated = false;
	
	static final int CHANGE_BY_HEIGHT = 0x1;
	static final int CHANGE_BY_WIDTH = 0x2;
	static final int CHANGE_BY_IMAGETYPE = 0x4;

	static final int CHANGE_BY_MAJORTYPE = 0x8;
	static final int CHANGE_BY_MINORTYPE = 0x10;
	static final int CHANGE_BY_AUTOSIZE_HORIZONTAL = 0x20;
	static final int CHANGE_BY_AUTOSIZE_VERTICAL = 0x40;
	static final int CHANGE_BY_SWITCHBY = 0x80;
	static final int CHANGE_BY_SUBTOTALS = 0x100;
	

	WebViewGraphImpl(WebObjectsFactory factory,WebResultSetInstanceImpl resultSet,String templateKey) {
		super();
		
		this.factory = factory;
		this.resultSet = resultSet;
		imageType = -1;
		height = 0;
		width = 0;
		majorType = 0;
		minorType = 0;
		this.templateKey = templateKey;
		graphDataObjects = new ArrayList();
		
		categories = -1;
		series = -1;
		
		asH = EnumTriStateIndicator.MAYBE;
		asV = EnumTriStateIndicator.MAYBE;

	}

	/**
	 * Registers a graph data object that receives property changes of this graph.
	 * @param graphDataObj
	 */
	void addGraphDataObject(WebGraphImpl graphDataObj) {
		graphDataObjects.add(graphDataObj);
	}

	/**
	 * 
	 * @return Template Key for the View Data of which this instance is a part
	 */
	String getTemplateKey() {
		return templateKey;
	}

	void handleGraphProperties(SAXSupport sup, String name,
			Attributes attrs, WebResultWindowImpl rw, boolean alNew) throws SAXSupportException {

		graphTotalColumns = SAXSupport.getIntAttribute(name, attrs, "tc", 0);
		graphTotalRows = SAXSupport.getIntAttribute(name, attrs, "tr", 0);

		// When "sbc" is "-1" the roles of "grmr" and "grmc" swap, so categories come from "grmr"
		// and series from "grmc"; any other value, or a missing attribute, keeps the unswapped
		// mapping.
		boolean switchBy = "-1".equals(attrs.getValue("sbc"));
		try {
			// A missing or non-numeric attribute makes parseInt throw, which is caught below and
			// logged, leaving categories at its previous value (initially -1).
			this.categories = Integer.parseInt(switchBy ? attrs.getValue("grmr") : attrs.getValue("grmc"));
			// A negative parsed value falls back to the total row count, e.g. grmc="-1" with
			// tr="12" gives 12 categories.
			if (this.categories < 0) {
				this.categories = graphTotalRows;
			}
		} 
		catch (RuntimeException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "handleGraphProperties"
					, "Graph Max Rows missing in the Document XML", e);
		}
		 
		 try {
			 // Same fallback scheme as categories: a negative value is replaced by the total
			 // column count, and a parse failure keeps the earlier value.
			 this.series = Integer.parseInt(switchBy ? attrs.getValue("grmc") : attrs.getValue("grmr"));
			 if (this.series < 0) {
				this.series = graphTotalColumns;
			 }
		 }
		 catch (RuntimeException e) {
		 	Log.logger.logp(Level.WARNING, CLASSNAME, "handleGraphProperties"
		 		, "Graph Max Cols missing in the Document XML", e);
		 }
		 
		 // The window limits are written back in row/column terms, so the switch is undone here:
		 // with switchBy set, max rows takes categories and max cols takes series.
		 if (rw != null) {
		 	rw.setGraphMaxRowsInternal(switchBy ? this.categories : this.series);
		 	rw.setGraphMaxColsInternal(switchBy ? this.series : this.categories);
		 	// The start row and column keep the window's current values when the XML omits them.
		 	rw.setGraphStartRowInternal(SAXSupport.getIntAttribute(name, attrs, "grsr", rw.getGraphStartRow()));
		 	rw.setGraphStartColInternal(SAXSupport.getIntAttribute(name, attrs, "grsc", rw.getGraphStartCol()));
		 }
		 
		graphTypesAvailable = SAXSupport.getIntAttribute(name, attrs, "gta", 0);
		errorInGraph = SAXSupport.getStrAttribute(attrs, "en", "");
		String icValue = attrs.getValue("ica"); 
		
		// WebGraphProperties related attributes.
		initializeHeightIfRequired(SAXSupport.getIntAttribute(name, attrs, "gh", 0));
		initializeWidthIfRequired(SAXSupport.getIntAttribute(name, attrs, "gw", 0));
		initializeMajorTypeIfRequired(SAXSupport.getIntAttribute(name, attrs, "gat", 0));
		initializeMinorTypeIfRequired(SAXSupport.getIntAttribute(name, attrs, "git", 0));

		
		initializeImageTypeIfRequired(SAXSupport.getIntAttribute(name, 
				attrs, "imt", -1));

		// We do not set the autosize properties if they are not found
		// in the incoming XML.
		
		try { 
			initializeAutosizeVerticalIfRequired(
					EnumTriStateIndicator.mapFromBoolean(
							"-1".equals(SAXSupport.getStrAttribute(name, attrs, "asv"))));
		}
		catch (SAXSupportException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "handleGraphProperties"
					, "Autosize Vertical Property missing for Graph");
		}
		
		try {
			initializeAutosizeHorizontalIfRequired(
					EnumTriStateIndicator.mapFromBoolean(
							"-1".equals(SAXSupport.getStrAttribute(name, attrs, "ash"))));
		}
		catch (SAXSupportException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "handleGraphProperties"
					, "Autosize Horizontal Property missing for Graph");
		}

			
		// A chart is reported available only for a non-empty "ica" value other than "0"; a missing
		// attribute means no chart.
		chartAvailable = (icValue != null && icValue.length() > 0 && !"0".equals(icValue));

		// Must run last so the properties object is populated and isGppPopulated is set only after
		// the attributes above were read.
		handleGPP(sup, attrs, alNew);
	}

	void handleGraphAreas(SAXSupport sup, String name, 
			Attributes attrs) {
		// Each call replaces any earlier list, so areas from a previous parse are discarded before
		// the handler adds new ones.
		graphAreas = new SimpleListImpl();
		
		// The handler is created for its side effect of taking over the parser's element
		// callbacks; the instance itself is not kept.
		new MppHandler(sup);
	}

	private void initializeImageTypeIfRequired(int newVal) {
		// Image type uses -1 as "unset", unlike the other sizes where zero also counts as unset.
		if (imageType < 0) {
			imageType = newVal;
		}
	}

	/**
	 * 
	 * @param mask
	 * 
	 * This function propagates property changes to each WebGraphImpl 
	 * reference.
	 */
	void onChangeProperty(int mask, int newVal) {
		if (graphDataObjects != null) {
			for (int graphIndex = 0; graphIndex < graphDataObjects.size(); graphIndex++) {

				switch (mask) {

				case CHANGE_BY_HEIGHT:
					((WebGraphImpl) graphDataObjects.get(graphIndex))
							.setHeight(newVal);
					break;

				case CHANGE_BY_WIDTH:
					((WebGraphImpl) graphDataObjects.get(graphIndex))
							.setWidth(newVal);
					break;

				case CHANGE_BY_IMAGETYPE:
					((WebGraphImpl) graphDataObjects.get(graphIndex))
							.setImageType(newVal);
					break;

				case CHANGE_BY_MAJORTYPE:
					((WebGraphImpl) graphDataObjects.get(graphIndex))
							.setMajorType(newVal);
					break;

				case CHANGE_BY_MINORTYPE:
					((WebGraphImpl) graphDataObjects.get(graphIndex))
							.setMinorType(newVal);
					break; 

				case CHANGE_BY_AUTOSIZE_VERTICAL:
					((WebGraphImpl) graphDataObjects.get(graphIndex))
							.setAutosizeVertical(EnumTriStateIndicator.mapFromInt(newVal)
									.mapToBoolean());
					break;

				case CHANGE_BY_AUTOSIZE_HORIZONTAL:
					((WebGraphImpl) graphDataObjects.get(graphIndex))
							.setAutosizeHorizontal(EnumTriStateIndicator.mapFromInt(newVal)
									.mapToBoolean());
					break;
				}
			}
		}

	}

	/**
	 * 
	 * @return a reference to the WebGraphPropertiesImpl reference associated with
	 * this graph. 
	 * @throws WebObjectsException
	 */
	public WebGraphProperties getGraphProperties() throws WebObjectsException {
		
		return getGraphProperties(false);
		
	}

	/**
	 * @param bLoadFromRDef if true, get the graph information from result definition
	 * 		otherwise, get it from template
	 * @return a reference to the WebGraphPropertiesImpl reference associated with
	 * this graph. 
	 * @throws WebObjectsException
	 */
	public WebGraphProperties getGraphProperties(boolean bLoadFromRDef) throws WebObjectsException {
		// Created lazily and shared with handleGPP, so both paths fill the same properties object.
		if (wgp == null) {
			wgp = new WebGraphPropertiesImpl(this.factory,this);
		}
		// The result XML is parsed at most once; after a successful handleGPP the flag prevents
		// reparsing.
		if (bLoadFromRDef && !isGppPopulated) {
			populateUsingResultXML();
		}
		return wgp;
	}
	
	/**
	 * Not supported for the template graph definition.
	 * @throws UnsupportedOperationException always
	 */
	public byte[] getData() throws WebObjectsException {
		throw new UnsupportedOperationException("Graph Data cannot be collected from the Template Graph Definition object");
	}

	/**
	 * Not supported for the template graph definition.
	 * @throws UnsupportedOperationException always
	 */
	public void getData(IContentConsumer out) throws WebObjectsException {
		throw new UnsupportedOperationException("Graph Data cannot be collected from the Template Graph Definition object");		
	}
	
	/**
	 * Not supported for the template graph definition.
	 * @throws UnsupportedOperationException always
	 */
	public void saveToDisk(String outFile) throws WebObjectsException {
		throw new UnsupportedOperationException("Graph Data cannot be collected from the Template Graph Definition object");				
		
	}
	
	/**
	 * A parse error is only logged, so callers still get the properties object, possibly without
	 * result-definition values.
	 */
	private void populateUsingResultXML() throws WebObjectsException {
		 try {
			WebUtils.parseXML(resultSet.getGraphPropertiesXML(templateKey),
					 new ResultXMLHandler()); 
		} catch (SAXException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "populateUsingResultXML",
					"EXCEPTION", e);
		}
	}
	
	private class ResultXMLHandler extends AbstractHandler {
		protected void doEndElement(String uri, String localName, String qName)
				throws SAXException {
			
		}

		protected void doStartElement(String uri, String localName, String qName,
				AttributesXt attributes) throws SAXException {
			// The "gpp" element is routed through the full attribute handling with alNew set to
			// true, which also updates the result window.
			if ("gpp".equals(localName)) {
				try {
					handleGraphProperties(parser, localName,
							attributes, (WebResultWindowImpl) resultSet.getResultWindow(), true);
				} catch (WebObjectsException e) {
					// Wrapped because the SAX callback may only throw SAXException.
					throw new SAXException(e);
				}
			} else if ("mpp".equals(localName)) {
				handleGraphAreas(parser, localName, attributes);
			}
			
		}
		
	}

	void handleGPP(SAXSupport sup, Attributes attrs, boolean alNew)
			throws SAXSupportException {
		if (wgp == null) {
			wgp = new WebGraphPropertiesImpl(this.factory,this);
		}
		wgp.handleGpp(sup, attrs, alNew);
		isGppPopulated = true;
	}

	
	void initializeHeightIfRequired(int newVal) {
		if (height <= 0) {
			height = newVal;
		}
	}

	void initializeAutosizeHorizontalIfRequired(EnumTriStateIndicator newVal) {
		if (asH == EnumTriStateIndicator.MAYBE) {
			asH = newVal;
		}
	}
	
	void initializeAutosizeVerticalIfRequired(EnumTriStateIndicator newVal) {
		if (asV == EnumTriStateIndicator.MAYBE) {
			asV = newVal;
		}
	}
	

	void initializeWidthIfRequired(int newVal) {
		if (width <= 0) {
			width = newVal;
		}
	}

	void initializeMajorTypeIfRequired(int newVal) {
		if (majorType <= 0) {
			majorType = newVal;
		} 
	}

	void initializeMinorTypeIfRequired(int newVal) {
		if (minorType <= 0) {
			minorType = newVal;
		}
	}

	/**
	 * 
	 * @return the number of columns in the graph
	 */
	public int getGraphTotalColumns() {
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getGraphTotalColumns", "Property value", 
				String.valueOf(graphTotalColumns));
		}

		return graphTotalColumns;
	}

	/**
	 * 
	 * @return the number of rows in the graph
	 */
	public int getGraphTotalRows() {
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getGraphTotalRows", "Property value", 
					String.valueOf(graphTotalRows));
		}

		return graphTotalRows;
	}

	/**
	 * 
	 * @return the number of graph types available for the chart
	 */
	public int getGraphTypesAvailable() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getGraphTypesAvailable", "Property value", 
					String.valueOf(graphTypesAvailable));
		}

		return graphTypesAvailable;
	}

	/**
	 * 
	 * @return any error that occurred while processing this graph
	 */
	public String getErrorInGraph() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getErrorInGraph", "Property value", 
					errorInGraph);
		}

		return errorInGraph;
	}

	/**
	 * 
	 * @return true if a graph image is available; else false
	 */
	public boolean isChartAvailable() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "isChartAvailable", "Property value", 
					String.valueOf(chartAvailable));
		}

		return chartAvailable;
	}


	/**
	 * 
	 * @return the height of the graph
	 */
	public int getHeight() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getHeight", "Property value", 
					String.valueOf(height));
		}

		return height;
	}

	/**
	 * 
	 * @return the width of the graph
	 */
	public int getWidth() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getWidth", "Property value", 
					String.valueOf(width));
		}

		return width;
	}

	/**
	 * @return the graph major type
	 */
	public int getMajorType() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getMajorType", "Property value", 
					String.valueOf(majorType));
		}

		return majorType;
	}

	/**
	 * @return the graph minor type
	 */
	public int getMinorType() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getMinorType", "Property value", 
					String.valueOf(minorType));
		}

		return minorType;
	}

	/**
	 * sets the height of the graph
	 * @param height of the graph to be set
	 */
	public void setHeight(int height) throws IllegalArgumentException {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setHeight", "Property value", 
					String.valueOf(height));
		}

		validatePropertyValue(height, "Graph height");
		
		// Listeners are notified only on an actual change; setting the same value again does
		// nothing.
		if (this.height != height) {
			this.height = height;
			onChangeProperty(CHANGE_BY_HEIGHT, height);
		}
	}

	/**
	 * sets the width of the graph
	 * @param width of the graph to be set
	 */
	public void setWidth(int width) throws IllegalArgumentException {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setWidth", "Property value", 
					String.valueOf(width));
		}

		validatePropertyValue(width, "Graph width");
		if (this.width != width) {
			this.width = 
				width;
			onChangeProperty(CHANGE_BY_WIDTH,
					width);
		}
	}

	/**
	 * 
	 * @return the image type of the graph
	 */
	public int getImageType() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getImageType", "Property value", 
					String.valueOf(imageType));
		}

		return imageType;
	}

	/**
	 * sets the image type of the graph
	 * @param image type of the graph to be set
	 */
	public void setImageType(int type) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setImageType", "Property value", 
					String.valueOf(type));
		}

		if (imageType != type) {
			imageType = type;
			onChangeProperty(CHANGE_BY_IMAGETYPE, imageType);
		}

	}

	/**
	 * sets the major type of the graph
	 * @param major type of the graph to be set
	 */
	public void setMajorType(int type) throws IllegalArgumentException {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setMajorType", "Property value", 
					String.valueOf(type));
		}

		validatePropertyValue(type, "Graph major type");
		if (majorType != type) {
			majorType = type;
			onChangeProperty(CHANGE_BY_MAJORTYPE, type);
		}

	}

	/**
	 * sets the minor type of the graph
	 * @param minor type of the graph to be set
	 */
	public void setMinorType(int type) throws IllegalArgumentException {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setMinorType", "Property value", 
					String.valueOf(type));
		}

		validatePropertyValue(type, "Graph minor type");
		if (minorType != type) {
			minorType = type;
			onChangeProperty(CHANGE_BY_MINORTYPE, type);
		}

	}

	/**
	 * @return true if graph has autosize horizontal property set
	 */
	public boolean getAutosizeHorizontal() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getAutosizeHorizontal", 
				"Property value", String.valueOf(asH));
		}

		return asH.mapToBoolean();
	}

	/**
	 * @return true if graph has autosize vertical property set
	 */
	public boolean getAutosizeVertical() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getAutosizeVertical", 
				"Property value", String.valueOf(asV));
		}

		return asV.mapToBoolean();
	}

	/**
	 * sets the autosize horizontal property on the graph
	 * @param autosize horizontal flag set on the Graph
	 */
	public void setAutosizeHorizontal(boolean autosize) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setAutosizeHorizontal", 
					"Property value", String.valueOf(autosize));
		}

		// A MAYBE state always counts as a change, so the first explicit setting is propagated
		// even when it matches what MAYBE maps to.
		if ( (asH == EnumTriStateIndicator.MAYBE) ||
			asH.mapToBoolean() != autosize) {
			asH = EnumTriStateIndicator.mapFromBoolean(autosize);
			onChangeProperty(CHANGE_BY_AUTOSIZE_HORIZONTAL, asH.mapToInt());
		}
	}

	/**
	 * sets the autosize vertical property on the graph
	 * @param autosize vertical flag set on the Graph
	 */
	public void setAutosizeVertical(boolean autosize) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setAutosizeVertical", 
					"Property value", String.valueOf(autosize));
		}

		if ((asV == EnumTriStateIndicator.MAYBE)
			|| asV.mapToBoolean() != autosize) {

			asV = EnumTriStateIndicator.mapFromBoolean(autosize);

			onChangeProperty(CHANGE_BY_AUTOSIZE_VERTICAL, asV.mapToInt());
		}
	}

	/**
	 * Rejects zero and negative values, logging them before throwing; the message concatenates
	 * without a space, e.g. "InvalidGraph height".
	 */
	void validatePropertyValue(int value, String propertyName) {
		if (value <= 0) {
			IllegalArgumentException e = new IllegalArgumentException(
					"Invalid" + propertyName);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "validatePropertyValue",
					"EXCEPTION", e);
			throw e;
		}
	}

	/**
	 * Only explicitly set values are written: non-positive sizes and types and MAYBE autosize
	 * flags are left out. For example height 300 with nothing else set yields <gpp gh="300"/>.
	 * Autosize true is encoded as "-1" and false as "0", matching how handleGraphProperties reads
	 * them.
	 */
	String getGraphPropertiesXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<gpp");

		if (height > 0) {
			buf.append(" gh=\"" + String.valueOf(height) + "\"");
		}
		if (width > 0) {
			buf.append(" gw=\"" + String.valueOf(width) + "\"");
		}

		if (majorType > 0) {
			buf.append(" gat=\"" + String.valueOf(majorType) + "\"");
		}

		if (minorType > 0) {
			buf.append(" git=\"" + String.valueOf(minorType) + "\"");
		}

		if (asH != EnumTriStateIndicator.MAYBE) {
			buf.append(" ash=\"" + (asH.mapToBoolean() ? "-1" : "0") + "\"");
		}

		if (asV != EnumTriStateIndicator.MAYBE) {
			buf.append(" asv=\"" + (asV.mapToBoolean() ? "-1" : "0") + "\"");
		}

		// Requires the factory's session to be a WebIServerSessionImpl; any other session type
		// would fail the cast.
		if (((WebIServerSessionImpl)factory.getIServerSession()).getTrimReportCellPreference()) {
			buf.append(" trmv=\"1\"");
		}
		buf.append("/>");

		return buf.toString();
	}

	/***
	 * 
	 * @return Result Window Object for the instance
	 */
	public WebResultWindow getResultWindow() {
		
		WebResultWindow resultWindow = null;
		try {
			resultWindow = resultSet.getResultWindow(); 
			
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getResultWindow", "Property value", 
						resultWindow);
			}
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "getResultWindow",
					"EXCEPTION", e);
		}
		
		return resultWindow;
	}
	
	/**
	 * Copies only the template-level values; the properties object is not shared or copied.
	 */
	void copyTo(WebViewGraphImpl newGraph) {
		copyTo(newGraph, false);
	}

	void copyTo(WebViewGraphImpl newGraph, boolean bLoadFromRDef) {
		// Graph data objects, categories, series, error text and graph areas are not copied.
		newGraph.height = height;
		newGraph.majorType = majorType;
		newGraph.minorType = minorType;
		newGraph.width = width;
		newGraph.imageType = imageType;
		newGraph.asH = asH;
		newGraph.asV = asV;
		
		// The source must have its properties loaded from the result XML before they can be
		// copied, so getGraphProperties(true) runs first and any failure is rethrown unchecked.
		if (bLoadFromRDef) {
			try {
				// Make sure the graph properties are loaded from the result XML.
				getGraphProperties(true);
			} catch (WebObjectsException e) {
				throw new MSTRUncheckedException(e);
			}			
			// The target gets its own properties object bound to itself, so later changes to
			// either graph do not affect the other.
			newGraph.wgp = new WebGraphPropertiesImpl(this.factory, newGraph);
			wgp.copyTo(newGraph.wgp);
		}
	}

	/**
	 * @return column or row number that has been used as graph categories
	 */
	public int getCategories() {
		return this.categories;
	}
	
	/**
	 * @return column or row number that has been used as graph series
	 */
	public int getSeries() {
		return this.series;
	}
	
	/**
	 * @return WebGraphArea objects array associated with all graph template areas. it could contain 0, 1, or more 
	 * 		WebGraphArea objects
	 */
	public SimpleList getGraphAreas() throws WebObjectsException {
		// Null until a graph-area element has been parsed.
		return this.graphAreas;
	}
	
	/**
	 * @return true if this Graph is linked to any of the controls on the views
	 */
	public boolean isLinkedToControl() {
    	WebTemplate template = null;

    	try {
    		template = getTemplate();
    	} catch (WebObjectsException e) {
    		Log.logger.logp(Level.WARNING, CLASSNAME, "isLinkedToControl",
					"EXCEPTION", e);
    	}
    	
    	// Only axes 1 and 2 are inspected; a failure to obtain the template is logged and reported
    	// as not linked.
    	return (template != null) ? (hasControl(template, 1) || hasControl(template, 2)) : false;
	}

	/**
	 * Checks if the template has a control for any of the axis elements that is linked to a Graph on the view
	 * @param template
	 * @param axisType
	 * @return true if a control exists for any of the axis elements
	 */
	private boolean hasControl(WebTemplate template, int axisType) {
		WebAxis axis = template.getAxis(axisType);
		
		int numAxisUnits = axis.size(); 

		for (int axisUnitNum = 0; axisUnitNum < numAxisUnits; axisUnitNum++) {
			WebTemplateUnit axisUnit = axis.get(axisUnitNum);
			if (axisUnit.getControl() != null && axisUnit.getControl().hasTargets()) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Obtains the template associated with this graph
	 * 
	 * @return  the template associated with this graph
	 */
	WebTemplate getTemplate() throws WebObjectsException {
		return resultSet.getTemplate(getTemplateKey());
	}

	/**
	 * Checks if WebControl is supported for this Graph object.
	 * 
	 * @return true if WebControl is supported for this Graph object.
	 */
	boolean isControlSupported() {
		// A null or empty template key means controls are not supported.
		return StringUtils.isNotEmpty(templateKey);
	}
	
	private class MppHandler extends AbstractHandler {
		MppHandler(SAXSupport sup) {
			super(sup);
		}

		protected void doEndElement(String uri, String localName,
				String qName) throws SAXException {
			
		}

		protected void doStartElement(String uri, String localName,
				String qName, AttributesXt attrs) throws SAXException {
			if ("app".equals(localName)) {
				WebGraphAreaImpl graphArea = new WebGraphAreaImpl(factory, WebViewGraphImpl.this);
				graphArea.handleGraphArea(parser, localName, attrs);
				// Areas are appended in document order of the "app" elements.
				graphAreas.add(graphArea);
			}
		}
	}

}
