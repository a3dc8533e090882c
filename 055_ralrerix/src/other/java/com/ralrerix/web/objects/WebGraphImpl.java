package com.ralrerix.web.objects;

import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLFileLoader;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * <code>WebGraphImpl</code> provides the implementation of running view
 * graphs, also known as <code>WebGraphs</code>.
 */
class WebGraphImpl implements WebGraph
{
    
    private WebObjectsFactory factory;
    private String messageID;
    private int stateID;
    private int height;
    private int width;
    private int majorType;
    private int minorType;
    private int graphImageType;
    private IDSSXMLFileLoader objFileLoader;
    private WebReportInstanceImpl ownerInst;
    
    /**
     * Constructor for WebGraphImpl
     * 
     * @param factory <code>WebObjectsFactory</code> for this
     * session
     * @param messageID message ID for image file
     * @param stateID StateID for image
     * @param ownerInst <code>WebReportInstanceImpl</code> for
     * this graph
     */
    WebGraphImpl(WebObjectsFactory factory, String messageID, int stateID, WebReportInstanceImpl ownerInst)
    {
        this.factory         = factory;   
        this.messageID       = messageID;   
        this.stateID         = stateID;
        // Zero dimensions and types mean "unset"; getGraphPropertiesXML omits every attribute
        // whose field is not positive, so a fresh graph sends a bare "<gpp/>".
        height               = 0;
        width                = 0;
        majorType            = 0;
        minorType            = 0;
        // Image type starts at 1 rather than 0, so a graph never reaches the loader with image
        // type 0 unless setImageType is called with it.
        graphImageType       = 1;
        objFileLoader        = null;
        this.ownerInst       = ownerInst;
    }
    
    /**
     * Gets graph height.
     */ 
    public int getHeight() { return height; }
    
    /**
     * Gets graph width.
     */ 
    public int getWidth() { return width; }
    
    /**
     * Gets graph major type.
     */ 
    public int getMajorType() { return majorType; }

    /**
     * Gets graph minor type.
     */ 
    public int getMinorType() { return minorType; }
    
    /**
     * Sets graph height.
     * 
     * @param height graph height
     */ 
    public void setHeight(int height) throws IllegalArgumentException
    {
        if (height <= 0)
            throw new IllegalArgumentException("Invalid graph Height.");
        this.height = height;
    }
    
    /**
     * Sets graph width.
     * 
     * @param width graph width
     */ 
    public void setWidth(int width) throws IllegalArgumentException
    {
        if (width <= 0)
            throw new IllegalArgumentException("Invalid graph Width.");
        this.width = width;
    }
    
    /**
     * Sets graph major type.
     * 
     * @param majorType graph major type from 
     * <code>EnumDSSXMLChartType</code>
     * 
     * @see com.ralrerix.webapi.EnumDSSXMLChartType
    */ 
    public void setMajorType(int majorType) throws IllegalArgumentException
    {
        if (majorType <= 0)
            throw new IllegalArgumentException("Invalid graph major type.");
        this.majorType = majorType;
    }

    /**
     * Sets graph minor type.
     * 
     * @param minorType graph minor type from 
     * <code>EnumDSSXMLChartType</code>
     * 
     * @see com.ralrerix.webapi.EnumDSSXMLChartType
     */ 
    public void setMinorType(int minorType) throws IllegalArgumentException
    {
        if (minorType <= 0)
            throw new IllegalArgumentException("Invalid graph minor type.");
        this.minorType = minorType;
    }
    
    /**
     * Gets the Result Window for this graph
     */
    public WebResultWindow getResultWindow()
    {
        return ownerInst.getResultWindow();
    }
    
    /**
     * Gets the Graph Type for image
     * 
     * @see com.ralrerix.webapi.EnumDSSXMLGraphType
     */
    public int getImageType()
    {
        return graphImageType;
    }
    
    /**
     * Sets the Graph Type for image
     * 
     * @see com.ralrerix.webapi.EnumDSSXMLGraphType
     */
    public void setImageType(int graphImageType)
    {
        this.graphImageType = graphImageType;
    }
    
    /**
     * Loads data into bytes array for this graph.
     */
    public byte[] getData() throws WebObjectsException
    {
        // The loader is fetched on first use and kept for later calls on this graph; getData and
        // saveToDisk share it.
        if (objFileLoader == null)
            objFileLoader =  DSSXMLClassFactory.getFileLoaderInstance();
            
        String sTemp = getGraphPropertiesXML();
        String sXMLReport;
        WebResultWindow resultWindow = ownerInst.getResultWindowWithoutCreation();
        // A result window that was never created is not forced into existence here; an empty
        // report XML string is passed to the loader instead.
        if (resultWindow == null)
            sXMLReport = "";
        else
            sXMLReport = ((WebResultWindowImpl)resultWindow).getXML();

        try
        {
            // The server error is rewrapped with the same message and error code so callers only
            // deal with WebObjectsException.
            return objFileLoader.LoadGraph(factory.getIServerSession().getSessionID(), messageID, sXMLReport, stateID, graphImageType, sTemp);
        }
        catch(MSTRWebAPIException e)
        {
            throw new WebObjectsException(e.getMessage(),e.getErrorCode());
        }
    }
    
    /**
     * Saves data for this graph to disk.
     * 
     * @param   sPath filename with path of location for saved files.
     * 
     * @throws WebObjectsException
     */
    public void saveToDisk(String sPath) throws WebObjectsException
    {
        if (objFileLoader == null)
            objFileLoader =  DSSXMLClassFactory.getFileLoaderInstance();
            
        String sTemp = getGraphPropertiesXML();
        String sXMLReport;
        // Same preparation as getData: graph properties XML, then the report XML or an empty
        // string if no result window exists yet.
        WebResultWindow resultWindow = ownerInst.getResultWindowWithoutCreation();
        if (resultWindow == null)
            sXMLReport = "";
        else
            sXMLReport = ((WebResultWindowImpl)resultWindow).getXML();

        try
        {
            objFileLoader.SaveGraph(factory.getIServerSession().getSessionID(), messageID, sPath, sXMLReport, stateID, graphImageType, sTemp);
        }
        catch(MSTRWebAPIException e)
        {
            throw new WebObjectsException(e.getMessage(),e.getErrorCode());
        }        
    }
    
    /**
     * Returns a string to represent internal formatting for this graph.
     */
    private String getGraphPropertiesXML()
    {
        // Builds the properties node by hand; with height 300, width 400 and both types unset the
        // result is <gpp gh="300" gw="400"/>.
        StringBuffer sB = new StringBuffer();
        sB.append("<gpp");
        
        if (height > 0)
            sB.append(" gh=\"" + String.valueOf(height) + "\"");
        
        if (width > 0)
            sB.append(" gw=\"" + String.valueOf(width) + "\"");
        
        if (majorType > 0)
            sB.append(" gat=\"" + String.valueOf(majorType) + "\"");

        if (minorType > 0)
            sB.append(" git=\"" + String.valueOf(minorType) + "\"");
            
        sB.append("/>");
        return sB.toString();  
    }

    /**
     * Serves to provide a "suitable clone" of this class.
     */
    protected Object clone()
    {
        // The clone shares the factory, owner instance and message and state IDs, and copies the
        // image type, size and types; the file loader is not copied and is fetched again on first
        // use.
        WebGraphImpl objClone = new WebGraphImpl(factory, messageID, stateID, ownerInst);
        
        objClone.graphImageType = graphImageType;
        objClone.height = height;
        objClone.majorType = majorType;
        objClone.minorType = minorType;
        objClone.width = width;
        return objClone;
    }
    
}
