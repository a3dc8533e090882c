/*
 * Entry point for MDX lookups, delegating to freshly built source, catalog and cube objects. Every
 * cube it creates receives the current tableExtraInfo, so setTableExtraInformation affects only
 * later calls. Nothing is cached between calls; each method builds its own object and triggers its
 * own server request. The populateObject overloads all converge on the string form: tables become
 * a dsrcs XML string, sent through FindMDXObject, and the reply is parsed into the caller's
 * object.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

class WebMDXCubeSourceImpl implements WebMDXCubeSource {
	
	/*
	 * Constructors
	 */

	public WebMDXCubeSourceImpl(WebObjectsFactory factory) {
		this.factory = factory;
	}

	/*
	 * Class fields
	 */
	WebObjectsFactory factory;
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebMDXCubeSourceImpl";
	/**
	 * Defaults to 0 until setTableExtraInformation is called.
	 */
	private int tableExtraInfo = 0;


	/*
	 *	Methods
	 */

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebMDXCubeSource#getMDXSources()
	 */	
	public WebMDXSources getMDXSources() throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getMDXSources", "ENTRY");
		}
		
		WebMDXSourcesImpl mdxSources = null;
		
		try {
			// Returned without forcing a populate, unlike getMDXSource.
			mdxSources = new WebMDXSourcesImpl(this.factory);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getMDXSources", "RETURN", mdxSources);
			}
		}		
		
		return mdxSources;
	}


	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebMDXCubeSource#getMDXSource(com.ralrerix.web.objects.WebDBRole)
	 */
	public WebMDXSource getMDXSource(WebDBRole dbrole) throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp (Level.FINE, CLASSNAME, "getMDXSource", "ENTRY", dbrole);
		}
		
		WebMDXSourceImpl mdxSource = null;
		
		try {
			mdxSource = new WebMDXSourceImpl(this.factory, dbrole);
			// Forces the fetch here, so server errors surface from this call rather than from
			// later use.
			mdxSource.getChildUnits();	// Force populate
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
		       Log.logger.logp (Level.FINE, CLASSNAME, "getMDXSource", "RETURN", mdxSource);
		   }
		}
		
		return mdxSource;
	}


	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebMDXCubeSource#getMDXCatalog(com.ralrerix.web.objects.WebDBRole, java.lang.String)
	 */
	public WebMDXCatalog getMDXCatalog(WebDBRole dbrole, String catalogname) throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
	         Log.logger.logp (Level.FINE, CLASSNAME, "getMDXCatalog", "ENTRY", new Object[] { dbrole, catalogname });
	     }
		
		WebMDXCatalogImpl mdxCatalog = null;
		
		try {
			  WebMDXSourceImpl mdxSource = new WebMDXSourceImpl(this.factory, dbrole);
			  // The source is not populated first; the catalog comes straight from getCatalog.
			  mdxCatalog = mdxSource.getCatalog(catalogname);
			  
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getMDXCatalog", "RETURN", mdxCatalog);
			}
		}
		
		return mdxCatalog;		
	}


	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebMDXCubeSource#getMDXCube(com.ralrerix.web.objects.WebTable)
	 */
	public WebMDXCube getMDXCube(WebTable table) throws WebObjectsException {
	  if (Log.logger.isLoggable(Level.FINE)) {
	      Log.logger.logp(Level.FINE, CLASSNAME, "getMDXCube", "ENTRY", table);
	  }
	  
	  WebMDXCubeImpl cube = null;
	  
	  try {
    	  cube = new WebMDXCubeImpl(this.factory, table, tableExtraInfo);
    	  // Forces the full fetch, so the returned cube already holds its dimensions.
    	  cube.getChildUnits();
	  } finally {
		  if (Log.logger.isLoggable(Level.FINE)) {
			  Log.logger.logp(Level.FINE, CLASSNAME, "getMDXCube", "RETURN", cube);
		  }
	  }
		
	  return cube;
	}
	
	public WebMDXDisplayUnit getMDXDimension(WebTable table, WebDimension dimension) throws WebObjectsException {
		 if (Log.logger.isLoggable(Level.FINE)) {
		      Log.logger.logp (Level.FINE, CLASSNAME, "getMDXDimension", "ENTRY", new Object[] { table, dimension});
		 }
		  
		 WebMDXDisplayUnit mdxDim = null;
		 
		 try {
			 WebMDXCubeImpl cube = new WebMDXCubeImpl(this.factory, table, tableExtraInfo);
			 // The new cube has no list loaded, so getDimension takes its narrowed single-fetch
			 // path.
			 mdxDim = cube.getDimension(dimension);
		 } finally {
			 if (Log.logger.isLoggable(Level.FINE)) {
				  Log.logger.logp (Level.FINE, CLASSNAME, "getMDXDimension", "RETURN", mdxDim);
			 }
		 }
	      
	     return mdxDim; 
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebMDXCubeSource#getMetricFolder(com.ralrerix.web.objects.WebTable, java.lang.String)
	 */
	public WebMDXDisplayUnit getMetricFolder(WebTable table, String path) throws WebObjectsException {
		WebMDXDisplayUnit mdxDim = null;
		
		try {
			WebMDXCubeImpl cube = new WebMDXCubeImpl(this.factory, table, tableExtraInfo);	
			// Returns null when no folder level matches the path.
			mdxDim = cube.getMetricFolder(path);		
		} finally {
			 if (Log.logger.isLoggable(Level.FINE)) {
				  Log.logger.logp (Level.FINE, CLASSNAME, "getMDXDimension", "RETURN", mdxDim);
			 }
		}
	      
	    return mdxDim; 
	}
	
	public WebMDXDisplayUnit getMDXHierarchy(WebTable table, WebDimension dimension) throws WebObjectsException {
		 if (Log.logger.isLoggable(Level.FINE)) {
		      Log.logger.logp (Level.FINE, CLASSNAME, "getMDXHierarchy", "ENTRY", new Object[] { table, dimension});
		 }
		  
		 WebMDXDisplayUnit mdxHier = null;
		 
		 try {
			 WebMDXCubeImpl cube = new WebMDXCubeImpl(this.factory, table, tableExtraInfo);
			 // dimension must be non-null, since populateSingleHierarchy reads its ID.
			 mdxHier = cube.populateSingleHierarchy(dimension);
		 } finally {
			 if (Log.logger.isLoggable(Level.FINE)) {
				  Log.logger.logp (Level.FINE, CLASSNAME, "getMDXHierarchy", "RETURN", mdxHier);
			 }
		 }
	      
	     return mdxHier;	
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebMDXCubeSource#getCompoundMetrics(com.ralrerix.web.objects.WebTable)
	 */
	public WebMDXDisplayUnit getCompoundMetrics(WebTable table) throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.logp (Level.FINE, CLASSNAME, "getCompoundMetrics", "ENTRY", table);
		}

		WebMDXDisplayUnit mdxMetricFolder = null;
		
		try {
			// An empty path yields the first level below the top metric unit.
			mdxMetricFolder = this.getMetricFolder(table, "");
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getCompoundMetrics", "RETURN", mdxMetricFolder);
			}
		}
		
		return mdxMetricFolder;
	}


	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebMDXCubeSource#getMetrics(com.ralrerix.web.objects.WebTable)
	 */
	public WebMDXDisplayUnit getMetrics(WebTable table) throws WebObjectsException {
		 if (Log.logger.isLoggable(Level.FINE)) {
		      Log.logger.logp (Level.FINE, CLASSNAME, "getMetrics", "ENTRY", table);
		 }
		  
		 WebMDXDisplayUnit mdxMetrics = null;
		 
		 try {
			 WebMDXCubeImpl mdxCube = new WebMDXCubeImpl(this.factory, table, tableExtraInfo);
			 mdxMetrics = mdxCube.getDimension(null);			// getDimension(null) gives us access to metrics 		

			// Returning inside try still runs the finally block, so the result is logged.
			return mdxMetrics;
		} finally {
		 if (Log.logger.isLoggable(Level.FINE)) {
		       Log.logger.logp (Level.FINE, CLASSNAME, "getMetrics", "RETURN", mdxMetrics);
		   }
		}
	}
	
	public void populateObject(WebObjectInfo objToPopulate, WebTable table) throws WebObjectsException, IllegalArgumentException {
		// Wraps the single table in an array; the table must be non-null because buildDSXML reads
		// its ID.
		populateObject(objToPopulate, new WebTable[] { table });
	}
	
	/*
	 * Populates the object from the server using the given data source XML.
	 */
	public void populateObject(WebObjectInfo objToPopulate, String dsXML) throws WebObjectsException, IllegalArgumentException {
		WebObjectInfoImpl oi = (WebObjectInfoImpl)objToPopulate;
		
		try {
		    // Defaults come from the object's own block settings.
		    int blockSize = oi.blockCount;
		    int blockBegin = oi.blockBegin;
		  	
			if (oi.performIncrFetchLocally()) {
		 		// fetch all elements at once and page through them locally
		 		blockSize = -1;
		 		blockBegin = 1;
		  	}
		  	
		  	// The block range chosen above is passed along with the object's DSS ID, type, flags
		  	// and level.
		  	String objectXML = DSSXMLClassFactory.getServerSessionInstance().getMDXCubeServer().FindMDXObject(this.factory.getIServerSession().getSessionID(), dsXML, null, oi.getDssIDInternally(), oi.getTypeInternally(), oi.getFlagsInternally(), oi.level, blockBegin, blockSize);
		    
		    // Parsing the reply fills the caller's object in place; only the API exception is
		    // wrapped.
		    oi.populate(objectXML);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}
	
	public void populateObject(WebObjectInfo objToPopulate, WebTable[] tables) throws WebObjectsException, IllegalArgumentException {
		// Build dsXML
		String dsXML = buildDSXML(tables);
		
		populateObject(objToPopulate, dsXML);
	}
	
	/**
	 * Two tables with IDs X and Y give <dsrcs><dsrc tbid="X" /><dsrc tbid="Y" /></dsrcs>. A null
	 * array gives <dsrcs></dsrcs>.
	 */
	private String buildDSXML(WebTable[] tables) {
		StringBuffer dsXML = new StringBuffer();
		dsXML.append("<dsrcs>");		
        if (tables != null)
        {
            for (int i = 0; i < tables.length; i++) {
                dsXML.append("<dsrc tbid=\"" + tables[i].getID() + "\" />");
            }
        }
        dsXML.append("</dsrcs>");
               
        return dsXML.toString();
	}
	
	/* for WebMDXCube with GTEI */
	public void setTableExtraInformation(int gtei) {
		// Affects only cubes built after this call; existing cubes keep their own copy.
		this.tableExtraInfo = gtei;
	}

	public int getTableExtraInformation() {
		return this.tableExtraInfo;
	}
}
