package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A catalog within an MDX source, holding the cubes it contains.
 */
class WebMDXCatalogImpl extends WebMDXDisplayUnitImpl implements WebMDXCatalog
{
	
	private WebMDXSource			parent;
	private String					name;
	private WebDisplayUnitsImpl		childUnits;
	private String					displayName;
	
	private static final String CLASSNAME="com.ralrerix.web.objects.WebMDXCatalogImpl";
	
	/**
	 * Standard constructor.
	 * 
	 * @param factory A WebObjectsFactory object.
	 * @param name The name of the catalog.
	 * @param displayName The display name of the catalog.
	 * @param parentSource The source containing this catalog.
	 */
	public WebMDXCatalogImpl(WebObjectsFactory factory, String name, String displayName, WebMDXSource parentSource)
	{
		this (factory, parentSource);
		this.name = name;
		this.displayName = displayName;
	}
	
	/**
	 * Creates an unnamed catalog belonging to the given source.
	 * 
	 * @param factory A WebObjectsFactory object.
	 * @param parentSource The source containing this catalog.
	 */
	public WebMDXCatalogImpl(WebObjectsFactory factory, WebMDXSource parentSource)
	{
		super(factory, null);
		
		this.parent = parentSource;
		this.name = null;
		this.childUnits = null;
		this.displayName = null;
		// A catalog is always a container and is never pruned.
		this.isContainer = true;
		this.isPrunable = false;
	}
		
	public String getName()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getName", "Property value", name);
		}
		
		return name;
	}
	
	/**
	 * Returns a WebMDXCube object in the collection.
	 * 
	 * @param index The zero-based index in the collection of the WebDisplayUnit object to retrieve.
	 * @return The <code>WebDisplayUnit</code> object at the given index.
	 * @throws WebObjectsException Thrown when an error occurs accessing the cube at the given index.
	 */
	public WebMDXCube get(int index) throws WebObjectsException
	{
		WebMDXCube result = null;
		
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY", String.valueOf(index));
		}
		
		try
		{
			// The cast assumes every child unit is a cube, which holds for units added by
			// XDACatalogHandler.
			result = (WebMDXCube) this.getChildUnits().get(index);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "get", "RETURN", result);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the number of cubes in this cube catalog.
	 * 
	 * @return The number of cubes.
	 * @throws WebObjectsException Thrown when an error occurs accessing the number of cubes.
	 */
	public int size() throws WebObjectsException
	{
		int result = 0;
		
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "size", "ENTRY");
		}
		
		try
		{
			result = this.getChildUnits().size();
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "size", "RETURN", String.valueOf(result));
			}
		}
		
		return result;
	}
	
	/**
	 * The name doubles as the ID, so two catalogs with the same name under one source cannot be
	 * told apart.
	 */
	public String getID()
	{
		// The "name" serves as a unique identifier within broader context of the cube catalogs collection.
		
		return this.getName();
	}
	
	public int getDisplayUnitType()
	{
		int result = 1048584;
		
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getDisplayUnitType", "Property value",
						String.valueOf(result));
		}
		
		return result;
	}
	
	public String getDisplayName()
	{
		String result;
		
		// An empty display name falls back to the catalog name. handleXDACatalog stores "" when
		// "n" is missing.
		if (StringUtils.isNotEmpty(this.displayName))
		{
			result = this.displayName;
		}
		else
		{
			result = this.name;
		}
		
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getDisplayName", "Property value", result);
		}
		
		return result;
	}
	
	public String getDisplayXML()
	{
		// This collection doesn't support XML display facets.
		
		return null;
	}
	
	/**
	 * Loads the catalog details.
	 * 
	 * @param useCache Whether to load the cubes of this catalog now.
	 * @throws WebObjectsException Thrown when an error occurs loading the catalog details.
	 */
	public void addDetails(boolean useCache) throws WebObjectsException
	{
		if (useCache)
		{
			// When useCache is false, loading is deferred until the cubes are first accessed.
			getChildUnits();
		}
	}
	
	public Element generateDisplayXMLFragment(Node parentNode)
	{
		// Not supported on catalogs.
		
		return null;
	}
	
	public void setDisplayName(String newName)
	{
		// Display name is read-only for this class.
		
		throw new UnsupportedOperationException("Display name is read-only");
	}
	
	/**
	 * Returns the collection of cubes that belong to the cube catalog, loading it on first use.
	 *
	 * @return The <code>DisplayUnitsImpl</code> object containing the cubes of this catalog.
	 * @throws WebObjectsException Thrown when an error occurs accessing the cube catalog.
	 */
	public WebDisplayUnits getChildUnits() throws WebObjectsException
	{
		if (this.childUnits == null)
		{
			// childUnits is filled as a side effect of parsing, because XDACatalogHandler writes
			// to this catalog's field. A catalog with no cubes leaves it null, so the next call
			// fetches again and the method can return null.
			try
			{
				// Retrieve the source's browsing tree, but limited to a single catalog.
				
				String cubesXml = DSSXMLClassFactory.getServerSessionInstance().getMDXCubeServer().GetMDXCubes(this.factory.getIServerSession().getSessionID(), 
									1,	// expandType
									1,	// displayType
									-1,	// displayLevels
									0,	// displayDetail
									"",	// displayXMLSpec
									this.parent.getSourceObject().getID(),	// sourceID
									this.name);	// catalogFilter
				
				CubeBrowsingOIAdaptor relayHandler = new CubeBrowsingOIAdaptor(this.factory);
				relayHandler.handleStandalone(cubesXml);
			}
			catch (IOException ioex)
			{
				throw new WebObjectsException(ioex);
			}
			catch (SAXException sex)
			{
				throw new WebObjectsException(sex);
			}
			catch (MSTRWebAPIException mex)
			{
				throw new WebObjectsException(mex);
			}
		}
		
		return this.childUnits;
	}
	
	public WebMDXDisplayUnit getParent()
	{
		return this.parent;
	}

	/**
	 * Reads the catalog attributes and hands the nested cube elements to a catalog handler.
	 */
	/* package */ void handleXDACatalog(String localName, AttributesXt attrs, SAXSupport reader,
			WebObjectInfoImpl parentObjInfo) throws SAXSupportException
	{
		this.displayName = attrs.getStrValue("n","");
		// "tn" is the catalog name used as the server's catalogFilter and as the ID. "n" is only
		// for display.
		this.name        = attrs.getStrValue("tn");
		
		// Delegate the rest of the processing to the catalog handler.
		new XDACatalogHandler(reader, parentObjInfo);
	}
	
	/**
	 * Routes the cube browsing XML to the catalog handler.
	 */
	/* package-protected */ class CubeBrowsingOIAdaptor extends WebObjectInfoImpl
	{
		public CubeBrowsingOIAdaptor(WebObjectsFactory factory)
		{
			super(factory, 29);
		}
		
		/* package-protected */ void handleBody(SAXSupport reader, String localName, AttributesXt atts) throws SAXException
		{
			// Only the "xsrcs" element starts cube collection. Any other body element is ignored.
			if (localName.equals("xsrcs"))
			{
				// Top-level in the deserialization tree:  sequence of cube definition elements.
				
				new XDACatalogHandler(reader, this);
			}
		}
	}
	
	/**
	 * Collects the cube elements of a catalog into the child units.
	 */
	private class XDACatalogHandler extends AbstractHandler
	{		
		private WebObjectInfoImpl dependentContainer;
		private WebMDXCubeImpl currentCube;
		/**
		 * Keys start at 1 and increase per cube in document order.
		 */
		private int nextKey;
		
		XDACatalogHandler(SAXSupport parsingSupport, WebObjectInfoImpl dependentContainer)
		{
			super(parsingSupport);
			
			this.nextKey = 1;
			this.dependentContainer = dependentContainer;
			this.currentCube = null;
		}
		
		protected void doStartElement(String namespaceURI, String localName, String qName,
				AttributesXt atts) throws Exception
		{
			if ("xcb".equals(localName))
			{
				currentCube = new WebMDXCubeImpl(factory);
				
				// The cube object handles its own element.
				currentCube.handleXDACube(localName,
				                          atts,
				                          parser,
				                          dependentContainer);
			}
		}
		
		protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception
		{
			// A cube is added only when its element closes, after handleXDACube has read its
			// contents. Without the null check, a stray end tag would add a null cube.
			if ("xcb".equals(localName) && (currentCube != null))
			{
				if (childUnits == null)
				{
					childUnits = new WebDisplayUnitsImpl(factory);
				}
				
				childUnits.addInternal(currentCube, nextKey++);
				currentCube = null;
			}
		}
	}
}
