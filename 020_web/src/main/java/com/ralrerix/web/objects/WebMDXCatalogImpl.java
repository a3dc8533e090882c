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
 * A class to represent a meta data explorer catalog.  Catalog is a container of cubes
 * and whose parent is a WebMDXSource (package)
 *
 */
class WebMDXCatalogImpl extends WebMDXDisplayUnitImpl implements WebMDXCatalog
{
//Instance variables

	private WebMDXSource parent;
	private String name;
	private String displayName;
	private WebDisplayUnitsImpl childUnits;
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebMDXCatalogImpl";
	
	/**
	 * A public constructor to let user specify name of the catalog (catalog ID) and 
	 * its parent, which is a WebMDXSource.
	 *
	 * @param factory
	 * @param name the name of this catalog
	 * @param displayName the display name of this catalog
	 * @param parent the parent source of this catalog
	 */
	public WebMDXCatalogImpl(WebObjectsFactory factory, String name, String displayName, WebMDXSource parent)
	{
		// The two-argument constructor leaves name and displayName null, so they are set after it.
		this(factory, parent);
		this.name = name;
		this.displayName = displayName;
	}
	
	/**
	 * Constructor.
	 *
	 * @param factory
	 * @param parent the parent source of this catalog
	 */
	public WebMDXCatalogImpl(WebObjectsFactory factory, WebMDXSource parent) {
		// No object info is passed; getID is overridden to return the name instead.
		super(factory, null);
		this.parent = parent;
		this.name = null;
		this.childUnits = null;
		this.displayName = null;
		
					
		//properties
		this.isContainer = true;
		this.isPrunable = false;		
	}

	
	
//------------------------------
//Public methods implementation

	/**
	 * @return catalog's name
	 */
	public String getName()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getName",
				"Property value", name);
		}
		
		return name;
	}
	
	/**
	 * This method implements the <code>WebMDXCatalog</code> interface.
	 * It gets the cube under this catalog at the given index.
	 * @return the cube at the given index
	 */
	public WebMDXCube get(int index) throws WebObjectsException
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "get",
				"ENTRY", String.valueOf(index));
		}
		
		WebMDXCube result = null;
		
		try {
			
			// Each child is cast to WebMDXCube; getChildUnits returns null when no "xcb" element
			// was parsed, and this call then throws NullPointerException.
			result = (WebMDXCube)getChildUnits().get(index);	
		
		} finally {
		
			// Logged in finally, so a failed lookup is still logged, with a null result.
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "get",
					"RETURN", result);
			}
		}
		
		return result;
	}
	
	/**
	 * This method implements the <code>WebMDXCatalog</code> interface.
	 * It gets the number of cubes under this catalog.
	 * @return the number of cubes under this catalog
	 */
	public int size() throws WebObjectsException
	{
		int result = 0;
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "size", "ENTRY");
		}
		
		try {
			
			result = getChildUnits().size();
		
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "size",
					"RETURN", String.valueOf(result));
			}
		}
		
		return result;
	}
		
	
	//------------------------------
//Public methods overloaded from super class WebMDXDisplayUnitImpl
	
	/**
	 * This method is overloaded from the parent class WebMDXDisplayUnit. 
	 * Since the super class's constructors set the ID of this object to null,
	 * we reset the ID here to be the name (technical name) of this catalog. 
	 * 
	 * @return this catalog's name
	 */
	@Override
	public String getID()
	{
		// Null until a name is given to the constructor or read by handleXDACatalog.
		return getName();
	}

	/**
	 * @return int
	 */
	public int getDisplayUnitType() 
	{		
		final int result = 1048584;
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDisplayUnitType",
				"Property value", String.valueOf(result));
		}
		
		return result;
	}
	
    /**
     * Gets the display name of the object.
     * 
     * @return string
     */
    @Override
    public String getDisplayName() {
        // An empty or null display name falls back to the technical name, e.g. displayName "" with
        // name "C1" gives "C1".
        String result = StringUtils.isNotEmpty(displayName) ? displayName : name;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDisplayName", "Property value", result);
        }

        return result;
    }
    
	/**
	 * This method is overloaded from the parent class WebMDXDisplayUnit.
	 * @return String
	 */
	@Override
	public String getDisplayXML() 
	{
		return null;
	}

	
	/**
	 * This method is overloaded from the parent class WebMDXDisplayUnit.
	 * @param withContainer
	 */
	@Override
	public void addDetails(boolean withContainer) throws WebObjectsException 
	{
		// Loads the cube list only when containers are requested; otherwise nothing is fetched.
		if (withContainer) {
			getChildUnits();
		}
	}

	/**
	 * This method is overloaded from the parent class WebMDXDisplayUnit.
	 * Generates XML fragment for Catalog.
	 * 
	 * @param sourceNode Source XML document root.
	 * @return Element with xml fragment.
	 */
	@Override
	public Element generateDisplayXMLFragment(Node sourceNode) {
		return null;
	}

	
	/**
	 * This method is overloaded from the parent class WebMDXDisplayUnit.
	 * Catalog's display name is read-only.
	 * 
	 * @param name
	 */
	@Override
	public void setDisplayName(String name) 
	{
		throw new UnsupportedOperationException("Display name is read-only");
	}

	
	/**
	 * This method is overloaded from the parent class WebMDXDisplayUnit.
	 * @return a WebDisplayUnits object which represents the list of retrieved cubes
	 * for this catalog. 
	 */
	@Override
	public WebDisplayUnits getChildUnits() throws WebObjectsException
	{
		// Cubes are fetched once and cached; if a response yields no cube, childUnits stays null
		// and the next call asks the server again.
		if (childUnits == null) {
			
			try{
				
				//gets a list of cubes from the currently opened metadata source for this catalog
				String cubes = DSSXMLClassFactory.getServerSessionInstance().getMDXCubeServer().GetMDXCubes(
					factory.getIServerSession().getSessionID(), 
					1, 1, -1, 0, "", 
					parent.getSourceObject().getID(), name); //using empty string as a value for cube_filter
						
				// The result is not returned; parsing fills this catalog's childUnits through
				// XDACatalogHandler, an inner class of the catalog.
				new CubeBrowsingOIAdaptor(factory).handleStandalone(cubes);	
		
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e);
			} catch (IOException e) {
				throw new WebObjectsException(e);
			} catch (SAXException e) {
				throw new WebObjectsException(e);
			}	
		}
			
		return childUnits;
	}


	/** 
	 * This method is overloaded from the parent class WebMDXDisplayUnit.
	 * @return the parent of this catalog, which is a WebMDXSource
	 */
	public WebMDXDisplayUnit getParent() 
	{
		return parent;
	}
	
	
	//this method is called when parsing the cube xml
	void handleXDACatalog(String tagName, AttributesXt attributes, SAXSupport parser, WebObjectInfoImpl depOBJ) throws SAXSupportException
	{
		// The display name defaults to "", in which case getDisplayName uses "tn".
		displayName = attributes.getStrValue("n", "");
		name = attributes.getStrValue("tn");
		// Cubes nested under the catalog element go into childUnits through the same handler used
		// for a fetched list.
		new XDACatalogHandler(parser, depOBJ);
	}

	
//--------------
//INNER CLASS
	class CubeBrowsingOIAdaptor extends WebObjectInfoImpl
	{
		public CubeBrowsingOIAdaptor(WebObjectsFactory factory){
			super(factory, 29);
		}
		
		@Override
		void handleBody(SAXSupport parser, String tagName, AttributesXt attributes) throws SAXException
		{
			// Only "xsrcs" starts cube parsing; other body tags are ignored.
			if (tagName.equals("xsrcs")) {
				
				new XDACatalogHandler(parser, this);
			}
		}
	}
	
	private class XDACatalogHandler extends AbstractHandler
	{
		private WebObjectInfoImpl dependentContainer;
		private WebMDXCubeImpl currentCube;
		/**
		 * Keys count from 1 for each handler instance, in document order.
		 */
		private int nextKey = 1;
		
		XDACatalogHandler(SAXSupport support, WebObjectInfoImpl dependentContainer)
		{
			super(support);
			this.dependentContainer = dependentContainer;
			currentCube = null;
		}
		
		@Override
		protected void doStartElement(String nsURI, String tagName, String qName, AttributesXt atts)
			throws Exception
		{
			// Matched at any depth, not only directly below the start element.
			if ("xcb".equals(tagName)) {
				
				currentCube = new WebMDXCubeImpl(factory);
				currentCube.handleXDACube(tagName, atts, parser, dependentContainer);
			}
		}

		protected void doEndElement(String nsURI, String tagName, String qName) throws Exception
		{
			if ("xcb".equals(tagName)) {
				// The cube is added on its end tag, after handleXDACube has read its content; the
				// null check skips an end tag whose start this handler did not see.
				if (currentCube != null) {
					if (childUnits == null) {
						// The list is created only when the first cube arrives.
						childUnits = new WebDisplayUnitsImpl(factory);
					}
					childUnits.addInternal(currentCube, this.nextKey++);
					this.currentCube = null;
				}
			}
		}
	}



}
