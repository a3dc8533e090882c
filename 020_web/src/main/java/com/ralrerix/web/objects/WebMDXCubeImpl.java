/*
 * Represents an MDX cube whose contents are fetched from the server's MDX cube service and parsed
 * into a tree of display units. populate sends the request and hands the returned XML to
 * WebOIAdaptor. The adaptor routes each xcb element to handleXDACube, which reads the cube
 * attributes and starts a CubeHandler. That handler sets the source table, creates childUnits and
 * adds one WebMDXDimensionImpl per xdm element. childUnits is shared state: getDimension,
 * getMetricFolder and populateSingleHierarchy each run a narrowed populate, take what they need
 * and reset it to null, so a later getChildUnits fetches the full list again.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * childUnits doubles as the populated flag: null means nothing is loaded, and every narrowed
 * lookup leaves it null again when it finishes.
 */
class WebMDXCubeImpl extends WebMDXDisplayUnitImpl implements WebMDXCube {
	
	/*
	 * Constructors
	 */
	
	public WebMDXCubeImpl(WebObjectsFactory factory, WebTable table, int tableGTEI) {		// Constructor for table
		// Chains to the factory-only constructor first, so the field defaults are set before the
		// table and the gtei value that getExtendableParameter reads are stored.
		this(factory);
		
		this.setSourceObject(table);
		this.tableExtraInfo = tableGTEI;
	}

	public WebMDXCubeImpl(WebObjectsFactory factory) {
		super(factory);
		this.childUnits = null;
		this.cubeType = null;
		
		this.technicalName = null;
		
		this.isContainer = true;
		this.isPrunable = false;
	}

	
	/*
	 * Class fields
	 */
	
	private WebDisplayUnitsImpl childUnits;
	/**
	 * Filled from the cbty attribute during parsing; isQueryCube compares against it.
	 */
	private String cubeType;
	private String technicalName;
	
	private static final String NULL_GUID = "00000000000000000000000000000000";
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebMDXCubeImpl";
	/**
	 * Stays 0 when the factory-only constructor is used, and is then sent as gtei 0.
	 */
	private int tableExtraInfo = 0;
	
	/*
	 *	Methods
	 */
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebMDXDisplayUnit#getChildUnits()
	 */
	public WebDisplayUnits getChildUnits() throws WebObjectsException {
	    if (Log.logger.isLoggable(Level.FINE)) {
	        Log.logger.logp (Level.FINE, CLASSNAME, "getChildUnits", "ENTRY");
	    }
	 
		// The finally block logs childUnits even when populate throws, so a failed fetch still
		// produces a RETURN trace.
		try {
    		if (isPopulated() == false) {
    			// Empty dssID and forceDimID with a null path ask for the whole cube with no
    			// display_path tag.
    			populate("", "", null);
    		} // populated?
		} finally {
	        if (Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.logp(Level.FINE, CLASSNAME, "getChildUnits", "RETURN", childUnits);
	        }			
		}
		
		return (WebDisplayUnits)childUnits;
	}
	
	private boolean isPopulated() {
		// If the parsed XML holds no xdms element, childUnits stays null, so getChildUnits returns
		// null and the next call asks the server again.
		return this.childUnits != null;
	}
	
	/*	
	 * @see com.ralrerix.web.objects.WebMDXDisplayUnit#isContainer()
	 */
	public boolean isContainer() {
		boolean propertyValue = true;
		
		if (Log.logger.isLoggable(Level.FINE)) {
	        Log.logger.logp (Level.FINE, CLASSNAME, "isContainer", "Property value", String.valueOf(propertyValue));
	    }
		
		return propertyValue;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebMDXDisplayUnit#isPrunable()
	 */
	public boolean isPrunable() {
		boolean propertyValue = false;
		
		if (Log.logger.isLoggable(Level.FINE)) {
	        Log.logger.logp (Level.FINE, CLASSNAME, "isPrunable", "Property value", String.valueOf(propertyValue));
	    }
		
		return propertyValue;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebMDXDisplayUnit#getDisplayUnitType()
	 */
	public int getDisplayUnitType() {
		int propertyValue = 1048585;
		
		if (Log.logger.isLoggable(Level.FINE)) {
	        Log.logger.logp (Level.FINE, CLASSNAME, "getDisplayUnitType", "Property value", String.valueOf(propertyValue));
	    }
		
		return propertyValue;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebMDXCube#getCubeType()
	 */
	public String getCubeType() {
		if (Log.logger.isLoggable(Level.FINE)) {
	        Log.logger.logp (Level.FINE, CLASSNAME, "getCubeType", "Property value", String.valueOf(this.cubeType));
	    }		
		return this.cubeType;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebMDXCube#isQueryCube()
	 */
	public boolean isQueryCube() {
		// The literal is on the left, so a null cubeType gives false; the match is exact and
		// case-sensitive.
		boolean propertyValue = "QUERY CUBE".equals(this.cubeType);
		
		if (Log.logger.isLoggable(Level.FINE)) {
	        Log.logger.logp (Level.FINE, CLASSNAME, "isQueryCube", "Property value", String.valueOf(propertyValue));
	    }
		
		return propertyValue;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebMDXDisplayUnit#getTable()
	 */
	public WebTable getTable() {
		// Cast precondition: the source object must be a WebTable, set either by the table
		// constructor or by a tb element during parsing.
		WebTable table = (WebTable)this.getSourceObject();
		
		if (Log.logger.isLoggable(Level.FINE)) {
	        Log.logger.logp (Level.FINE, CLASSNAME, "getTable", "Property value", table);
	    }
		
		return table;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebMDXDisplayUnit#getParent()
	 */
	public WebMDXDisplayUnit getParent() {
		// Cube has no parent
		return null;
	}
	
	/*
	 * Internal Methods
	 */
	void setCubeType(String type) {
		this.cubeType = type;
	}
	
	void setTechnicalName(String type) {
		this.technicalName = type;
	}
	
	
	/*
	 * Requests the cube objects from the server and parses the returned XML into this cube.
	 */
	private void populate(String dssID, String forceDimID, String dispPathPrefix) throws WebObjectsException {
		try {
			// Needs a non-null source object for getSourceObject().getID(); dssID and forceDimID
			// narrow the request, and the display path travels inside the extendable parameter.
			String xml = DSSXMLClassFactory.getServerSessionInstance().getMDXCubeServer().GetMDXCubeObjects(factory.getIServerSession().getSessionID(), 1, 1, -1, 0, getExtendableParameter(dispPathPrefix), getSourceObject().getID(), dssID, forceDimID);		
	
			// PROCESS THE XML
			new WebOIAdaptor(factory).handleStandalone(xml);
		} catch (MSTRWebAPIException e) {
			// All three checked failures, server, I/O and XML parsing, surface as
			// WebObjectsException.
			throw new WebObjectsException(e);
		} catch (IOException e) {
			throw new WebObjectsException(e);
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		}
		
	}
	
	void handleXDACube(String tagName, AttributesXt attrs, SAXSupport parser, WebObjectInfoImpl dependentContainer) {
		// pre-process
	    this.cubeType = attrs.getStrValue("cbty", "");
	    this.technicalName = attrs.getStrValue("tn", "");
		
		// continue
		new CubeHandler(parser, dependentContainer);
	}
	
	/**
	 * Builds the cube's children from its XML: tb resolves the source table through the dependent
	 * container by its rfd reference, xdms starts a new collection, and each xdm becomes a
	 * dimension added when its end tag arrives.
	 */
	private class CubeHandler extends AbstractHandler {
		private WebMDXDimensionImpl mdxDimension;
		private WebObjectInfoImpl dependentContainer;
		/**
		 * Keys start at 1 for each handler, so dimensions are numbered 1, 2, 3 in document order.
		 */
		private int nextKey;

		CubeHandler(SAXSupport parent, WebObjectInfoImpl dependentContainer) {			
			super(parent);
			this.dependentContainer = dependentContainer;
			this.nextKey = 1;
		}
		
		protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs) throws Exception {
			// A separate if rather than else-if, so the tb check runs independently of the xdms
			// and xdm checks.
			if ("tb".equals(localName)) {
				WebTable table = (WebTable)this.dependentContainer.getDependent(attrs.getValue("rfd"));
				WebMDXCubeImpl.this.setSourceObject(table);
			}
			if (localName.equals("xdms")) {
				// Replaces any existing collection, so a second parse discards dimensions from an
				// earlier one.
				WebMDXCubeImpl.this.childUnits = new WebDisplayUnitsImpl(WebMDXCubeImpl.this.factory);
			} else if (localName.equals("xdm")) {
				this.mdxDimension = new WebMDXDimensionImpl(WebMDXCubeImpl.this.factory, WebMDXCubeImpl.this);
				mdxDimension.handleXDADimension(localName, attrs, this.parser, this.dependentContainer);				
			}
		}
		
		protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception {
			if (localName.equals("xdm") && this.mdxDimension != null) {
				// Assumes an xdms element opened before any xdm, since childUnits is created
				// there; clearing mdxDimension afterwards ensures each dimension is added only
				// once.
				WebMDXCubeImpl.this.childUnits.addInternal(this.mdxDimension, this.nextKey++);
				this.mdxDimension = null;
			}
		}
	}
	
	private class WebOIAdaptor extends WebObjectInfoImpl
	{
		public WebOIAdaptor(WebObjectsFactory factory) {
			super(factory, 29);
		}
		
		void handleBody(SAXSupport handler, String tagName, AttributesXt attrs) throws SAXException
		{
			// Only xcb elements are acted on; other body tags are ignored.
			if (tagName.equals("xcb")) {
				WebMDXCubeImpl.this.handleXDACube(tagName, attrs, handler, this);			
			}		
		}	
		
	}
	
	WebMDXDisplayUnit getDimension(WebDimension dim) throws WebObjectsException {
		
		// With nothing loaded, it runs a narrowed fetch: the dimension ID, or NULL_GUID for
		// metrics, goes in as dssID, and the first child is taken as the answer.
		if (this.childUnits == null) {
			this.populate(dim == null ? NULL_GUID : dim.getID(), "", null);
			
        	// Forced populate, so certain cases will have just one child unit (eg metrics)
			
			WebMDXDisplayUnit mdxDim = (WebMDXDisplayUnit)this.childUnits.get(0);
			this.childUnits = null;
			
			return mdxDim;
		} 
		
		WebMDXDisplayUnit mdxDim = null;
		// When a list is already loaded, it scans it in order and returns the first match. A null
		// dim matches the unit with no source object. It returns null if nothing matches.
		for (int i = 0; i < this.childUnits.size(); i++) {
			mdxDim = (WebMDXDisplayUnit)childUnits.get(i);
			
            if ((dim == null && mdxDim.getSourceObject() == null) ||	// for metrics
            	(dim != null && dim.equals(mdxDim.getSourceObject()))) {
            	return mdxDim;
            }
		}
		
		return null;
	}
	
	WebMDXDisplayUnit getMetricFolder(String path) throws WebObjectsException {
		// An empty path sends NULL_GUID as forceDimID and omits display_path. A non-empty path
		// sends an empty forceDimID and passes the path as display_path.
		this.populate(NULL_GUID, StringUtils.isEmpty(path) ? NULL_GUID: "", path);
		
		WebMDXDisplayUnit metricHierarchy = (WebMDXDisplayUnit)this.childUnits.get(0);
		
		WebMDXDisplayUnit deepestFolder = null;
		String prefix = "";
		// Descends through the first child at each level. With an empty path it stops one level
		// below the top. Otherwise it appends path components until the prefix equals path: for
		// path "AB" with components "A" then "B", it returns the second unit. It returns null if
		// the bottom is reached first.
		while (true) {
			WebDisplayUnits lowerLevelUnits = metricHierarchy.getChildUnits();
			
			if (lowerLevelUnits == null || lowerLevelUnits.size() == 0) {
				break;
			}
			
			metricHierarchy = (WebMDXDisplayUnit)lowerLevelUnits.get(0);
			
			if (StringUtils.isEmpty(path)) {
				deepestFolder = metricHierarchy;
				break;
			}
			
			prefix = prefix + metricHierarchy.getPathComponent();
			
			if (path.equals(prefix)) {
				deepestFolder = metricHierarchy;
				break;
			}
		}
		// Cleared so this cube does not keep the narrowed result as if it were its full child
		// list.
		this.childUnits = null;
		
		return deepestFolder;
		
	}

	WebMDXDisplayUnit populateSingleHierarchy(WebDimension dim) throws WebObjectsException {
		// Cleared before fetching so that a response without xdms leaves childUnits null rather
		// than an earlier list.
		this.childUnits = null;
		
		// dim must be non-null; the first dimension's first child is taken as the requested
		// hierarchy.
		this.populate("", dim.getID(), null);
		
		WebMDXDimensionImpl mdxDim = (WebMDXDimensionImpl)this.childUnits.get(0);
    	WebDisplayUnits dimChildUnits = mdxDim.getChildUnits();
    	WebMDXHierarchyImpl mdxHier = (WebMDXHierarchyImpl)dimChildUnits.get(0);
		mdxDim.clearChildUnits();	// don't need this any more, remove it
		
		this.childUnits = null;	// don't need the cube's child units any more
		
		return mdxHier;
	}

	public String getTechnicalName() {
		return this.technicalName;
	}
	
	String getExtendableParameter(String path) {
		// only table sources (type 15) carry the extendable parameter
		if (this.getSourceObject() != null &&
			this.getSourceObject().getType() == 15)
		{
			// With tableExtraInfo 3 and path "P", the builder gets an extendable_parameter holding
			// a gtei element with text 3 and a display_path value tag "P".
			XMLBuilder builder = new XMLBuilder();
    		builder.addChild("extendable_parameter");
    		builder.addChild("gtei");
    		builder.addText(String.valueOf(this.tableExtraInfo));
    		// Closes gtei so display_path becomes its sibling rather than its child.
    		builder.closeElement();
    		
    		if (StringUtils.isNotEmpty(path)) {
    			builder.addValueTag("display_path", path);
    		}
    		
    		builder.closeAll();
    
    		return builder.toString();
		}
		
		// A null or non-table source sends an empty parameter.
		return "";
	}

	
}
