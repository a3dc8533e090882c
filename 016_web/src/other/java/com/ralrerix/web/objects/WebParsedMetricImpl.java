/*
 * Holds an editable metric definition and exchanges it with the object server as XML. The integer
 * settings, formats, data type, subtotals, token stream and local symbol folder are stored as
 * fields and serialized by the private build methods. load, validate, save and saveAs each choose
 * an integer action code and reach the six-argument parseMetric. Except for load, they go through
 * the three-argument overload, which first builds the XML strings. The server's XML reply is
 * passed to WebParsedMetricParser together with this instance. The constructors fix the object
 * type and subtype and apply default settings through resetProperties.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.List;

class WebParsedMetricImpl extends WebParsedObjectImpl implements WebParsedMetric, WebFormatHost {
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebParsedMetricImpl";
	/**
	 * Supplies the session ID for server calls and is handed to new token streams and to the reply
	 * parser.
	 */
	private WebObjectsFactory factory;    
	private WebPropertyGroup propertySets;
	private List<WebMetricSubtotal> subtotals;
	private WebDataTypeImpl dataType;
	private WebFormatImpl headerFormat;
	private WebFormatImpl gridFormat;
    private String metricEditType;
	/**
	 * These integer settings become the attributes of the mprs element in buildScaledDownXML;
	 * their defaults come from resetProperties.
	 */
	private int allChildrenJoinType;
	private int metricType;
	private int decomposable;
	private int aggregateFromBase;
	private int subtotalFromBase;
	private int fromBaseFlag;
	private int metricFormatType;
	/**
	 * Passed as the last argument of ParseMetricAndAttribute and stays null unless setFormId is
	 * called.
	 */
	private String formId;
	/**
	 * Copied into the token stream only when one is created in getTokenStream or assigned in
	 * setTokenStream.
	 */
	private boolean isIDForm;

    WebParsedMetricImpl(WebObjectsFactory factory) {    	
        // With no ID, load rejects the call unless setID supplies one first; saveAs can generate
        // an ID for a new metric.
        this(factory, null);        
    }

    WebParsedMetricImpl(WebObjectsFactory factory, String dssID) {
        this.factory = factory;

        this.dssID = dssID;        
        // metric object type and subtype
        this.type = 4;
        this.subType = 1024;
        
        this.propertySets = null;
        this.subtotals = null;
        this.dataType = null;
        this.localSymbolFolder = null;
        this.searchResultsFolder = null;
        this.headerFormat = null;
        this.gridFormat = null;
        this.rejectErrorCode = 0;
        this.rejectErrorDescription = null;
        this.metricEditType = null;
        
        this.isNew = false;
        this.isIDForm = false;
        
        // Must run after the field assignments; it gives macj=1, mtp=-8, mstl=1, afb=0, sfb=1 and
        // mft=0, the same values as the example layout above buildScaledDownXML.
        resetProperties();
    }
    
	// package
	void setID(String dssID) {
		this.dssID = dssID;
	}
	
	// package
	void setSubType(int subType) {
		this.subType = subType;
	}
    
    public WebFormat getGridFormat() {
        return this.gridFormat;
    }
    
    public WebFormat getHeaderFormat() {
        return this.headerFormat;
    }

    void setGridFormat(WebFormat gridFormat) {
        // The cast means only WebFormatImpl instances are accepted; any other WebFormat
        // implementation raises ClassCastException.
        this.gridFormat = (WebFormatImpl) gridFormat;
    }

    void setHeaderFormat(WebFormat headerFormat) {
        this.headerFormat = (WebFormatImpl) headerFormat;
    }
    
    public WebPropertyGroup getPropertySets() {
    	return this.propertySets;
    }
    
    void setPropertySets(WebPropertyGroup propertySets) {
    	this.propertySets = propertySets;
    }
    
    /**
     * Returns the stored list itself, which is null until setSubtotals is called.
     */
    public List<WebMetricSubtotal> getSubtotals() {
    	return this.subtotals;
    }
    
	// package
    void setSubtotals(List<WebMetricSubtotal> subtotals) {
    	this.subtotals = subtotals;
    }
    
    public WebDataType getDataType() {
    	return this.dataType;
    }
    
	// package
    void setDataType(WebDataTypeImpl dataType) {
    	this.dataType = dataType;
    }
    
    /**
     * Has no effect on a token stream that already exists, because the flag is copied only at
     * creation or assignment.
     */
    public void setIsIDForm(boolean isIDForm) {
    	this.isIDForm = isIDForm;
    } 
    
	public WebTokenStream getTokenStream() {
		 if(Log.logger.isLoggable(Level.FINE))
        	 Log.logger.entering(CLASSNAME, "getTokenStream");    
		 
        // Lazily creates an empty token stream, so repeated calls return the same instance.
        if(tokenStream == null) {
            this.tokenStream = new WebTokenStreamImpl(factory);
            ((WebTokenStreamImpl)tokenStream).setIsIDForm(isIDForm);
        }       

        if(Log.logger.isLoggable(Level.FINE))
        	 Log.logger.exiting(CLASSNAME, "getTokenStream");  
        
        return this.tokenStream;
    }    
	
	
	// package
	void setTokenStream(WebTokenStream tokenStream) {
		// The parameter is cast to WebTokenStreamImpl, then receives the current isIDForm value.
		this.tokenStream = (WebTokenStreamImpl) tokenStream;
		((WebTokenStreamImpl)tokenStream).setIsIDForm(isIDForm);		
	}
    
	public int getAllChildrenJoin() {
		return this.allChildrenJoinType;
	}
	
	public void setAllChildrenJoin(int allChildrenJoinType) {
		this.allChildrenJoinType = allChildrenJoinType;
	}
	
	public int getDecomposable() {
		return this.decomposable;
	}
	
	public void setDecomposable(int decomposable) {
		this.decomposable = decomposable;
	}
	
	public int getMetricType() {
		return this.metricType;
	}
	
	public void setMetricType(int metricType) {
		this.metricType = metricType;
	}

	public int getAggregateFromBase() {
		return this.aggregateFromBase;
	}
		
	public void setAggregateFromBase(int aggregateFromBase) {
		this.aggregateFromBase = aggregateFromBase;
	}
	
	public int getSubtotalFromBase() {
		return this.subtotalFromBase;
	}
		
	public void setSubtotalFromBase(int subtotalFromBase) {
		this.subtotalFromBase = subtotalFromBase;
	}

	public int getFromBaseFlag() {
		return this.fromBaseFlag;
	}
		
	public void setFromBaseFlag(int fromBaseFlag) {
		this.fromBaseFlag = fromBaseFlag;
	}
	
	public int getMetricFormatType() {
		return this.metricFormatType;
	}
		
	public void setMetricFormatType(int metricFormatType) {
		this.metricFormatType = metricFormatType;
	}

	private void resetProperties() {
	    // Called only from the constructor; the setters can override these defaults later.
	    allChildrenJoinType = 1;
        metricType = -8;
        decomposable = 1;
        aggregateFromBase = 0;
        subtotalFromBase = 1;
        fromBaseFlag = 0;
        metricFormatType = 0;
	}

    /**
     * This reads the field directly instead of calling getTokenStream, so a metric without a
     * stream is never smart. For example, result flags of 3 give 3 & 1 = 1 and return false, while
     * flags of 2 give 0 and return true.
     */
    public boolean canBeSmart() {
        // based on the expression result flags: smart unless bit 1 is set
        return (tokenStream != null && (tokenStream.getResultFlags() & 1) != 1 );
    }

    public void setFormId(String formId) {
    	this.formId = formId;
    }

    String getFormId() {
    	return this.formId;
    }

		/**
		 * Loads the metric into memory based on dssID
		 * 
		 * @param   flags	action-specific flags
		 */
		@Override
		public void load(int flags) throws WebObjectsException {
			if(Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "load");  
				// Load sends only the ID: it calls the six-argument overload with null metric
				// info, token stream and symbol folder, so no XML is built.
				if ( StringUtils.isEmpty(this.dssID) )
					throw new IllegalArgumentException("No metric DSS id is specified.");
				// load action
				parseMetric(null, null, null, 2, flags, null);
			if(Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "load");
		}
		
   public void validate(int flags)  throws WebObjectsException {
			 if(Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, "validate");  
     
            // validate action, plus publish for a new metric
            int action = 4;
            // The publish bit is added for new metrics, so the action is 4 for an existing metric
            // and 4 | 1 = 5 for a new one.
            if( isNew() )
                action = action | 1;
		 	parseMetric(action, flags, null);

			 if(Log.logger.isLoggable(Level.FINE))
				 Log.logger.exiting(CLASSNAME, "validate");
		}
   
    public void save(int flags) throws WebObjectsException {
    	if(Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASSNAME, "save");  
    	
    	// save action
    	parseMetric(8, flags, null);

    	if(Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASSNAME, "save");  
    }
 
    public void saveAs(String newName, boolean overwriteIfExist, int flags) throws WebObjectsException {
    	if(Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASSNAME, "saveAs");  
    	
    	// A new metric with no ID receives a generated GUID before the call, so the server request
    	// always carries an ID in that case.
    	if(isNew() && StringUtils.isEmpty(this.dssID)) {
    		this.dssID = GUID_Generator.getGUID();
    	}

    	// save-as action, plus publish for a new metric and overwrite if requested
    	int action = 16;
    	if( isNew() )
    		action = action | 1;
    	// Bits combine: for a new metric with overwrite, the action is 16 | 1 | 0x20 = 49; for an
    	// existing metric without overwrite, it stays 16.
    	if ( overwriteIfExist )
    		action = action | 0x20;

    	parseMetric(action, flags, newName);
    	
    	if(Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASSNAME, "saveAs");  
    }
	
	/**
	 * Parses the information of metric token stream and local symbol folder on I-Server
	 * <p>
	 */
	private void parseMetric(String metricInfo, String metricTokenStream, String metricLocalSymbolFolder, int action, int flags, String newName) throws WebObjectsException {
		WebParsedMetricParser msp;
		try {
			String origin;
			// The reply is an XML string. Only MSTRWebAPIException is wrapped into
			// WebObjectsException; any other exception propagates unchanged.
			origin = WebUtils.getObjectServer().ParseMetricAndAttribute(
					factory.getIServerSession().getSessionID(),
					getMessageID(), getID(), 
					getType(), metricInfo, metricTokenStream, metricLocalSymbolFolder, action, flags, newName, getFormId());

			// The parser is marked as reading backend-origin XML and gets this instance along with
			// the reply.
			msp = new WebParsedMetricParser(factory, WebTokenStreamParser.XMLOriginType.BACKEND, origin, this);
			msp.parse();
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	/**
	 * Parses the token stream at I-Server. It will call the actual underlying ParseMetricAndAttribute method.
	 * @param action the action to perform
	 * @param flags action-specific flags
	 * @param newName the new name for a save-as, or null
	 * @throws WebObjectsException
	 */
	private void parseMetric(int action, int flags, String newName) throws WebObjectsException {
		// The token stream and symbol folder strings stay null when the matching field is null,
		// and null is what the server call then receives.
		String metricTokenStream = null;
		String metricLocalSymbolFolder = null;

		// 1. get the metric information		
		StringBuffer buffer = new StringBuffer();
		WebXMLBuilder xmlBuilder = new WebXMLBuilder(buffer, true);		
		// Produces the mt element on its own, without the outer mi wrapper that buildXML adds.
		buildScaledDownXML(xmlBuilder);
		String metricInfo = xmlBuilder.getBuffer().toString();
	
		// 2. get the metric token stream 
		if ( this.tokenStream != null ) {		
			StringBuffer tokenStreamBuffer = new StringBuffer();
			WebXMLBuilder tokenXMLBuilder = new WebXMLBuilder(tokenStreamBuffer, true);
	        tokenStream.buildXML(tokenXMLBuilder);
	        metricTokenStream = tokenXMLBuilder.getBuffer().toString();
		}
		
		// 3. get the local symbol folder
		if ( this.localSymbolFolder != null ) {		
			StringBuffer localSymbolBuffer = new StringBuffer();
			WebXMLBuilder localSymbolBuilder = new WebXMLBuilder(localSymbolBuffer, true);
			buildLocalSymbolFolerXML(localSymbolBuilder);
			metricLocalSymbolFolder = localSymbolBuilder.getBuffer().toString();
		}
		
		// Each part is built into its own buffer so the three can be passed as separate strings.
		this.parseMetric(metricInfo, metricTokenStream, metricLocalSymbolFolder, action, flags, newName);
	}
	
	private boolean isNew() {
	        return this.isNew;
	}
	
	/**
	 * Set previously created metric status to new, to decide if metric has been saved or not.
	 * 
	 */
    public void setNew(boolean isNew) {
    	if(Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASSNAME, "isNew");  
    	
	        // The flag decides whether validate and saveAs add publish bit 1 and whether saveAs
	        // generates an ID.
	        this.isNew = isNew;
	
        if(Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASSNAME, "isNew"); 
    }
    
    public void setMetricEditType(String editType) {
        this.metricEditType = editType;
    }
    
    public String getMetricEditType() {
        return this.metricEditType ;
    }
   
	/**
	 * Placeholder used for the interface implementation. 
	 * 
	 */
    public void generateFormatDelta(WebFormat orginal, WebPropertyObj newFormat) {
		// do nothing
    }
	
 /**
     * Return the WebObjectsFactory that created this WebParsedObject
     */    
    public WebObjectsFactory getFactory() {
        return this.factory;
    }

    // Packages
    void buildXML(WebXMLBuilder xmlBuilder) {
    	// Nests the scaled-down metric XML, the token stream and the symbol folder inside one mi
    	// element, in that order.
    	xmlBuilder.addChild("mi");
	    	buildScaledDownXML(xmlBuilder);
	    	buildTokenStreamXML(xmlBuilder);
	    	buildLocalSymbolFolerXML(xmlBuilder);
    	xmlBuilder.closeElement();
    }
    

    // Private methods
    /**
	 * The form as follow:
	 * <mt>
	 *   <mi rfd="0">
	 *     <in> ...
	 *     </in>
	 *
	 *     <mprs macj="1" mtp="-8" mstl="1" afb="0" sfb="1" mft="0" />
	 *
	 *     <!-- datatype -->
	 *     <dt ... />
	 *
	 *     <!--Headerformat-->
	 *     <fmt> ... </fmt>
	 *
	 *     <!--Gridformat-->
	 *     <fmt> ... </fmt>
	 *
	 *     <msbs>
	 *       <!--Subtotal declaration-->
	 *       <msb>
	 *         <sbdm> ... </sbdm>
	 *         <sbim> ... </sbim>
	 *       </msb>
	 *     </msbs>
	 *   </mi>
	 * </mt>
	 * 
	 * @param xmlBuilder
	 */
    private void buildScaledDownXML(WebXMLBuilder xmlBuilder) {    	
		// Each addChild below is matched by a closeElement, and the nesting follows the layout in
		// the javadoc above.
		xmlBuilder.addChild("mt");
			// token stream information (object definition)
			xmlBuilder.addChild("mi").addAttribute("rfd", 0);
				xmlBuilder.addChild("in");
					buildOis( xmlBuilder );
				xmlBuilder.closeElement();

			// metric property settings
			xmlBuilder.addChild("mprs");
				// all children join element
				xmlBuilder.addAttribute("macj", allChildrenJoinType);				
				// metric type element				
				xmlBuilder.addAttribute("mtp", metricType);
				// decomposable
				xmlBuilder.addAttribute("mstl", decomposable);			
				// metric aggregate from base element
				xmlBuilder.addAttribute("afb", aggregateFromBase);				
				// metric subtotal from base element
				xmlBuilder.addAttribute("sfb", subtotalFromBase);				
				// metric format type element
				xmlBuilder.addAttribute("mft", metricFormatType);				
			xmlBuilder.closeElement();

	        // The optional parts are written only when set. The header format always precedes the
	        // grid format, and both produce fmt elements.
	        if(dataType != null) {
	        	((WebDataTypeImpl)dataType).buildXML(xmlBuilder);
	        }

	 		if(headerFormat != null) {
				((WebFormatImpl)headerFormat).buildXMLBody(xmlBuilder);
			}
			if(gridFormat != null) {
				((WebFormatImpl)gridFormat).buildXMLBody(xmlBuilder);
			}

			// One msb is written per subtotal; when a subtotal has neither a definition nor an
			// implementation, its msb is empty.
			if(subtotals != null) {
				xmlBuilder.addChild("msbs");
					for(WebMetricSubtotal subtotal : subtotals) {
						xmlBuilder.addChild("msb");
						if(subtotal.getDefinition() != null) {
							xmlBuilder.addChild("sbdm");		
								((WebObjectInfoImpl) subtotal.getDefinition()).buildObjectNode(xmlBuilder);	
							xmlBuilder.closeElement();
						}
						if(subtotal.getImplementation() != null) {
							xmlBuilder.addChild("sbim");				
								((WebObjectInfoImpl) subtotal.getImplementation()).buildObjectNode(xmlBuilder);
							xmlBuilder.closeElement();
						}
						xmlBuilder.closeElement();
					}
				xmlBuilder.closeElement();
			}
			// Closes the mi element opened after mt; the next line closes mt itself.
			xmlBuilder.closeElement();
		xmlBuilder.closeElement();
    }

	private void buildTokenStreamXML(WebXMLBuilder xmlBuilder) {
		if(tokenStream != null) {
			((WebTokenStreamImpl)tokenStream).buildXML(xmlBuilder);
		}
	}


	private void buildLocalSymbolFolerXML(WebXMLBuilder xmlBuilder) {
		// The folder's XML is inserted unchanged through addRawXML inside an lsymfd element.
		if(localSymbolFolder != null) {
			xmlBuilder.addChild("lsymfd");
				xmlBuilder.addRawXML(localSymbolFolder.getXML(true));
			xmlBuilder.closeElement();
		}
	}

	private void buildOis(WebXMLBuilder xmlBuilder) {
		// metric information
		int ois = 0;
		// The metric's own object info always gets id 0 and is written first. Subtotal definitions
		// and implementations follow as further object infos, and the same objects appear again as
		// sbdm and sbim nodes.
		buildOi(xmlBuilder, ois);
		
		// subtotal definition information
		if ( subtotals != null ) {
			for(WebMetricSubtotal subtotal : subtotals) {
				if(subtotal.getDefinition() !=null) {
					((WebObjectInfoImpl)subtotal.getDefinition()).addOi(xmlBuilder, false);	
				}
				
				if(subtotal.getImplementation() !=null) {
					((WebObjectInfoImpl)subtotal.getImplementation()).addOi(xmlBuilder, false);	
				}				
			}
		}
	}

	
	private void buildOi(WebXMLBuilder xmlBuilder,int ois) {		
		// The name, description, ID, type and subtype become attributes, and the property sets are
		// nested inside the oi element when present.
		xmlBuilder.addChild("oi");
			xmlBuilder.addAttribute("id", ois);
		    xmlBuilder.addAttribute("n", this.getName());
		    xmlBuilder.addAttribute("des", this.getDescription());
		    xmlBuilder.addAttribute("did", this.getID());
		    xmlBuilder.addAttribute("tp", this.getType());
		    xmlBuilder.addAttribute("stp", this.getSubType());
		    if(propertySets != null) {
		    	((WebPropertyGroupImpl)propertySets).buildXMLBody(xmlBuilder);
		    }
		xmlBuilder.closeElement();
	}
}
