/*
 * Models one dimension of an MDX cube as a container display unit whose children are loaded lazily
 * from the cube server. getChildUnits asks the MDX cube server for the dimension's objects. The
 * inner WebOIAdaptor passes the reply's xcb element to XDADimensionHandler, which sets the source
 * object and fills the shared childUnits field with hierarchies, metrics, metric folders and a
 * compound metrics folder. A dimension with no source object stands for the metrics and gets a
 * localized name. The same handler can also run inside an enclosing parse through
 * handleXDADimension, and clearChildUnits makes the next getChildUnits ask the server again.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.IOException;

import org.xml.sax.SAXException;

class WebMDXDimensionImpl extends WebMDXDisplayUnitImpl
{
    /**
     * Owning cube; getChildUnits reads its source object ID, so the cube must have one before
     * children are fetched.
     */
    private WebMDXCube parent;
    /**
     * Null until a parse creates it; isPopulated treats null as not yet loaded, and both parse
     * paths write into this field.
     */
    private WebDisplayUnitsImpl childUnits;

    /**
     * Sent in place of a dimension ID when this dimension has no source object.
     */
    private static final String NULL_GUID = "00000000000000000000000000000000";

    // For Tracing/Logging purpose 
    private static final String CLASSNAME = WebMDXDimensionImpl.class.getName();


    /**
     * Delegates to the two-argument constructor, then attaches the source object; passing null
     * leaves the dimension in the metrics role.
     */
    public WebMDXDimensionImpl(WebObjectsFactory factory,
                               WebObjectInfo sourceObject,
                               WebMDXCube parent)
    {
        this(factory, parent);
        setSourceObject(sourceObject);
    }

    public WebMDXDimensionImpl(WebObjectsFactory factory, WebMDXCube parent)
    {
        super(factory);
        this.parent = parent;
        // Marks dimensions as containers, so addDetails(true) calls getChildUnits on them.
        isContainer = true;
    }


    public int getDisplayUnitType()
    {
        int retVal = 1048586;
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDisplayUnitType", "Property value", String.valueOf(retVal));
        }
        return retVal ; 
    }


    public WebMDXDisplayUnit getParent()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getParent", "Property value", parent);
        }
        return parent;
    }


    public boolean isPrunable()
    {
        // metrics are never prunable; a dimension is prunable only when
        // it has exactly one child
         
        boolean retVal = false; 

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "isPrunable", "ENTRY");
        }
        
        try
        {

            // Works out prunability on each call instead of reading the inherited flag; the first
            // call may trigger a server request through getChildUnits. Example: a dimension named
            // Time whose only child is named Time is prunable; with two children, or with one
            // child named Region, it is not.
            if (!isMetrics())
            {
                WebDisplayUnits children = getChildUnits();
    
                if ( children != null && children.size() == 1 )
                {
    
                    // only prunable if the single child has the dimension's name
                    retVal = ((WebMDXDisplayUnit) children.get(0)).getSourceObject().getName().equals(getSourceObject().getName());
                }
            }
        }
        catch (WebObjectsException e)
        {
            // A failed fetch is reported as not prunable instead of being passed on.
            retVal = false; 
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, "isPrunable", "RETURN", String.valueOf(retVal));
            }
        }


        return retVal;
    }


    public WebDisplayUnits getChildUnits() throws WebObjectsException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getChildUnits", "ENTRY");
        }

        try
        {

            // Fetches only while childUnits is null. The parse fills childUnits as a side effect,
            // so the value returned is read from the field afterwards. If the reply has none of
            // xdahrs, xmts, xumts or dnodes, childUnits stays null, null is returned and the next
            // call asks the server again. Server, I/O and SAX failures are all rethrown as
            // WebObjectsException.
            if (!isPopulated())
            {
    
                try
                {
                    // call get MDXCubeObjects to get these values
                    String xmlDoc = DSSXMLClassFactory.getServerSessionInstance()
                                                      .getMDXCubeServer()
                                                      .GetMDXCubeObjects(factory.getIServerSession().getSessionID(),
                                                                         1,
                                                                         1,
                                                                         -1,
                                                                         0,
                                                                         "", // no filter
                                                                         // the cube id
                                                                         getParent().getSourceObject().getID(),
                                                                         // get children of the dimension
                                                                         getSourceObject() != null ? getSourceObject().getID() 
                                                                                                   : NULL_GUID,
                                                                         "");
                    // The adaptor is an inner class of this dimension, so the handler it starts
                    // writes into this instance's childUnits and source object; the adaptor itself
                    // is then discarded.
                    new WebOIAdaptor(factory).handleStandalone(xmlDoc);
                }
                catch (MSTRWebAPIException e)
                {
                    throw new WebObjectsException(e);
        
                }
                catch (IOException e)
                {
                    throw new WebObjectsException(e);
                    
                }
                catch (SAXException e)
                {
                    throw new WebObjectsException(e);
                }
    
            }
    
        }
        finally
        {
            // Runs on success and on a thrown exception alike, so the result is logged either way.
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, CLASSNAME, "getChildUnits", "RETURN", childUnits);
            }
            
        }
        
        return childUnits;
    }


    private boolean isPopulated()
    {
        return null != childUnits;
    }

    // a dimension without a source object stands for the metrics
    private boolean isMetrics()
    {
        return getSourceObject() == null;
    }


    /**
     * Used when a dimension is embedded in a larger cube document: it creates the same handler as
     * the server fetch, bound to the caller's parser and dependent container, so children can be
     * filled without a separate server call.
     */
    void handleXDADimension(String elementName,
                            AttributesXt attributes,
                            SAXSupport parser,
                            WebObjectInfoImpl dependentContainer)
    {
        new XDADimensionHandler(parser, dependentContainer);
    }


    /**
     * Drops the cached children, so the next getChildUnits fetches them from the server again.
     */
    void clearChildUnits()
    {
        childUnits = null;
    }


    /**
     * Returns the first child only when its type code equals the one the compound metrics folder
     * is created with, otherwise null. Reads childUnits directly without calling getChildUnits, so
     * the children must already be loaded and non-empty.
     */
    WebMDXDisplayUnit getCompoundMetrics()
    {
        WebMDXDisplayUnit retVal = null;

        // get the 1st child (compound metrics folder)
        Object obj = childUnits.get(0);
        WebMDXDisplayUnit child = (WebMDXDisplayUnit)obj;

        // if we have type compound metrics go with that
        if (child.getDisplayUnitType() == 1048590)
            retVal = child;

        return retVal;
    }


    public String getDisplayName()
    {
        // The metrics dimension has no source object to name it, so its name is a localized string
        // from ErrorMsgLib for the session's display locale; any other dimension uses the
        // inherited name from its source object.
        return (isMetrics()) ? ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147483237)
                             : super.getDisplayName();
    }


    /**
     * Dependent container for a standalone server reply: it resolves rfd references for the
     * handler and starts XDADimensionHandler on the xcb element; other body elements are ignored.
     */
    private class WebOIAdaptor extends WebObjectInfoImpl
    {
        public WebOIAdaptor(WebObjectsFactory factory)
        {
            super(factory, 15);
        }


        void handleBody(SAXSupport parser,
                               String elementName,
                               AttributesXt attributes) throws SAXException
        {
            if (elementName.equals("xcb"))
            {
                new XDADimensionHandler(parser, this);
            }

        }}


    /**
     * Builds the dimension's children from XDA elements. Children get keys 1, 2, 3 and so on in
     * the order they are added, which follows document order except that a hierarchy is added at
     * its end tag and the compound metrics folder at the end of xumts.
     */
    private class XDADimensionHandler extends AbstractHandler
    {
        private WebObjectInfoImpl dependentContainer;
        private WebMDXHierarchyImpl hierarchy;
        private int nextKey = 1;
        /**
         * Turns true once a metric or metric folder has been added; it selects the extra argument
         * passed when the compound metrics folder is added.
         */
        private boolean metricsAdded = false;
        private WebMDXMetricFolderImpl compoundMetricsFolder;

        XDADimensionHandler(SAXSupport parser, WebObjectInfoImpl dependentContainer)
        {
            super(parser);
            this.dependentContainer = dependentContainer;
        }


        protected void doStartElement(String namespaceURI,
                                      String localName,
                                      String qName,
                                      AttributesXt attributes) throws Exception
        {
            if (localName.equals("xdahrs"))
            {
                // xdahrs replaces childUnits with a new empty collection and discards anything
                // collected before it.
                childUnits = new WebDisplayUnitsImpl(factory);
            }
            // metrics containers: metrics, unified metrics and dnodes
            else if (localName.equals("xmts") || localName.equals("xumts") || localName.equals("dnodes"))
            {
                // The metrics containers keep an existing collection, so metrics can join the
                // hierarchies already in the list.
                if (null == childUnits)
                    childUnits = new WebDisplayUnitsImpl(factory);

                // A compound metrics folder is built only for a non-empty xumts. is_empty defaults
                // to false, so a missing attribute still builds one. The folder parses its nested
                // content now but is added only when xumts ends.
                if (localName.equals("xumts")
                    && !attributes.getBoolValue("is_empty", false))
                {
                    compoundMetricsFolder = new WebMDXMetricFolderImpl(factory, WebMDXDimensionImpl.this,
                                                                       1048590);
                    compoundMetricsFolder.handleXml(localName, attributes, parser, dependentContainer);
                }
            }
            else if (localName.equals("dm"))
            {
                // set the source object, dereferencing the OID
                // correctly
                WebDimension dimension = (WebDimension)dependentContainer.getDependent(attributes.getValue("rfd"));

                // The cast assumes the rfd reference resolves to a WebDimension.
                setSourceObject(dimension);
            }
            else if (localName.equals("mt"))
            {
                // mt and dnode add to childUnits without a null check, so they must come after an
                // element that created the collection.
                WebMDXMetricImpl metric;

                // allocate a metric, dereferencing the OID correctly
                metric = new WebMDXMetricImpl(factory,
                                              dependentContainer.getDependent(attributes.getValue("rfd")),
                                              WebMDXDimensionImpl.this);

                // and put onto the list of this dimensions grid display units
                childUnits.addInternal(metric, nextKey++);
                metricsAdded = true;

            }
            else if (localName.equals("dnode"))
            {
                WebMDXMetricFolderImpl folder;
                // Starts with the default folder type; handleXml then reads nt to pick the
                // top-level or subfolder type.
                folder = new WebMDXMetricFolderImpl(factory, WebMDXDimensionImpl.this);

                // and put onto the list of this dimensions grid display units
                folder.handleXml(localName, attributes, parser, dependentContainer);

                childUnits.addInternal(folder, nextKey++);
                metricsAdded = true;
            }
            else if (localName.equals("xhr"))
            {
                // The hierarchy parses its own nested elements right away, so its children are
                // loaded without a server call; it is held until the xhr end tag.
                hierarchy = new WebMDXHierarchyImpl(factory, WebMDXDimensionImpl.this);

                hierarchy.handleXDAHierarchy(localName, attributes, parser, dependentContainer);

            }

        }


        protected void doEndElement(String uri, String localName, String qName) throws Exception
        {
            if ("xhr".equals(localName))
            {
                if (hierarchy != null)
                {
                    childUnits.addInternal(hierarchy, nextKey++);
                    // Cleared so that a later xhr end tag without a new hierarchy adds nothing.
                    hierarchy = null;
                }
            }
            if ("xumts".equals(localName))
            {
                if (compoundMetricsFolder != null)
                {
                    // The third argument is 1 if any metric or metric folder was added before this
                    // point and -1 if none was.
                    childUnits.addInternal(compoundMetricsFolder, nextKey++, metricsAdded ? 1 : -1);
                }
            }
        }

    }

}
