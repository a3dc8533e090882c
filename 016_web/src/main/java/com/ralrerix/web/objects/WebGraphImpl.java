package com.ralrerix.web.objects;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.webapi.IContentConsumer;

import org.xml.sax.Attributes;

/**
 * A graph whose image bytes and optional coordinate data are fetched from its result set and kept
 * in a GraphDataCache. Instances come from getInstanceForReport, with no view graph, or
 * getInstanceForRW, which links the graph to a view graph and registers it there. A linked graph
 * takes its properties and gpp parsing from that view graph. getData and getCoordinateString fill
 * the cache on first use, while property changes and flushGraphDataCache replace it so that the
 * next call fetches again.
 */
class WebGraphImpl extends WebViewGraphImpl
{
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebGraphImpl";
    /**
     * Passed to every result set fetch; it is -1 for report graphs.
     */
    int                graphSliceIdentifier;
    
    private GraphDataCache graphDataCache;

    /** When set, populateDataCache also fetches the graph's coordinate data. */
    boolean loadCoordinate;
    
    WebViewGraphImpl viewGraph; // only set if this graph is linked with a view graph

    private WebGraphImpl(WebObjectsFactory factory, WebResultSetInstanceImpl resultSet, int graphSliceIdentifier, WebViewGraphImpl viewGraph, String templateKey)
    {
        super(factory, resultSet, templateKey);
        this.graphSliceIdentifier = graphSliceIdentifier;
        this.viewGraph = viewGraph;
        // Linking to another WebGraphImpl is refused, so links are only one level deep; the new
        // graph then registers itself with the view graph.
        if (this.viewGraph != null) {
            if (this.viewGraph instanceof WebGraphImpl) {
                throw new IllegalArgumentException("Only View Graphs can be linked");
            }
            this.viewGraph.addGraphDataObject(this);
        }
        // Starts empty, so the first getData call always fetches.
        this.graphDataCache = new GraphDataCache();
    }

    static WebGraphImpl getInstanceForReport(WebObjectsFactory factory, WebReportInstanceImpl resultSet)
    {
        return new WebGraphImpl(factory, resultSet, -1, null, null);
    }

    static WebGraphImpl getInstanceForRW(WebObjectsFactory factory, RWInstanceImpl resultSet, WebViewGraphImpl viewGraph, int graphSlideIdentifier) {        
        if (viewGraph == null) {
            throw new IllegalArgumentException("Definition graph cannot be null");
        }
        // Uses the view graph's template key, so both graphs address the same template.
        return new WebGraphImpl(factory, resultSet, graphSlideIdentifier, viewGraph, viewGraph.getTemplateKey());
    }
    
    /**
     * This call Populates the graph cache and returns the cached data if any
     * else it initiates a call to getData and caches the information
     * 
     * @return byte[]
     * @throws WebObjectsException 
     */
    @Override
    public byte[] getData() throws WebObjectsException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "getData");
        try {
            // Emptiness depends only on the graph bytes, so once they are cached the coordinate
            // data is not fetched again, even if loadCoordinate changes.
            if(graphDataCache.isEmpty())
            {
                populateDataCache();
            }
            return graphDataCache.getGraphData();
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getData", null);
        }
    }
    
    /**
     * This call Populates the graph cache and returns the cached 
     * coordinate data String and returns the cached data if any
     * else it initiates a call to getData and caches the information
     * 
     * @return String
     * @throws WebObjectsException 
     */
    public String getCoordinateString() throws WebObjectsException, JSONException
    {        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASSNAME, "getCoordinateData");
        try {
            if(graphDataCache.isEmpty())
            {
                populateDataCache();
            }
            // The result is null when coordinates were not loaded or could not be parsed.
            return graphDataCache.getCoordinateString();
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getCoordinateString", null);
        }
    }

    @Override
    public void getData(IContentConsumer consumer) throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "getData");

            // Streams straight to the consumer and neither reads nor fills the cache.
            resultSet.getGraphData(getImageType(), getGraphPropertiesXML(), templateKey, graphSliceIdentifier, consumer);
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getData");
        }
    }
    
    @Override
    public void saveToDisk(String fullPath) throws WebObjectsException {
        // Goes through getData(), so saving also fills the cache when it is empty.
        resultSet.saveToDisk(fullPath,
                this.getData(),
                this.getImageType(), getGraphPropertiesXML(),
                this.templateKey,
                graphSliceIdentifier);
    }
    
    @Override
    protected Object clone() {
        // The copy gets a fresh, empty cache from the constructor and registers with the same view
        // graph.
        WebGraphImpl clone = new WebGraphImpl(this.factory, this.resultSet, this.graphSliceIdentifier, this.viewGraph, 
                this.viewGraph != null ? this.viewGraph.getTemplateKey() : null);
        super.copyTo(clone);
        return clone;
    }
    
    void setOwnerInstance(WebResultSetInstanceImpl newOwner) {
        this.resultSet = newOwner;
    }
    
    /**
     * Fetches the graph data, and the coordinate data when requested, into the cache.
     * @throws WebObjectsException
     */
    protected void populateDataCache() throws WebObjectsException
    {
        // Index 0 holds the image bytes and index 1 the coordinate bytes; on the plain path index
        // 1 stays null, so no coordinate data is stored.
        byte[][] graphSpec = new byte[2][];
        if(loadCoordinate){
            // Returns both arrays from one call.
            graphSpec = resultSet.getGraphDataEx(getImageType(), getGraphPropertiesXML(), templateKey, graphSliceIdentifier);
        }
        else {
            graphSpec[0]=(byte[])resultSet.getGraphData(getImageType(), getGraphPropertiesXML(), templateKey, graphSliceIdentifier);
        }
        graphDataCache.setGraphData(graphSpec[0]);
        if(graphSpec[1] != null)
        {
            graphDataCache.setCoordData(graphSpec[1]);
        }
    }
    
    /**
     * Returns the graph properties, taken from the linked view graph when there is one.
     */
    public WebGraphProperties getGraphProperties() throws WebObjectsException {
        return getGraphProperties(false);
    }
    
    public WebGraphProperties getGraphProperties(boolean clone) throws WebObjectsException {
        // Linked graphs share the view graph's properties; the clone flag is passed on unchanged.
        if (viewGraph != null) {
            return viewGraph.getGraphProperties(clone);
        } else {
            return super.getGraphProperties(clone);
        }
    }
    
    void flushGraphDataCache() {
        // Replacing the cache rather than clearing it empties both values at once.
        this.graphDataCache = new GraphDataCache();
    }
    
    int getSlicedWindowID() {
        return this.graphSliceIdentifier;
    }
    
    void setSlicedWindowID(int windowID) {
        this.graphSliceIdentifier = windowID;
    }
    
    private class GraphDataCache {
        private byte[] graphData = null;
        private String coordString = null;

        public GraphDataCache() {
        }
        
        public void setGraphData(byte[] data) {
            graphData = data;
        }

        public byte[] getGraphData() {
            return graphData;
        }

        public void setCoordData(byte[] coordData) {
            // Null or empty data leaves any earlier coordinate string in place.
            if (coordData == null || coordData.length == 0)
                return;
            try {
                // Braces wrap the bytes so they parse as a JSON object, and only its app array is
                // kept, as JSON text; bytes reading "app":[1,2] store the string [1,2].
                String str = "{" + new String(coordData) + "}";
                JsonElement obj = JsonParser.parseString(str);
                if (obj.isJsonObject()) {
                    coordString = obj.getAsJsonObject().getAsJsonArray("app").toString();
                }
            } catch (JsonSyntaxException ex) {
                // Unparseable bytes are logged and leave the coordinate string as it was, without
                // failing the graph fetch.
                Log.logger.logp(Level.WARNING, CLASSNAME, "setCoordData", "Can not parse graph coordinate data", ex);
            }
        }

        public String getCoordinateString() {
            return coordString;
        }

        public boolean isEmpty() {
            return graphData == null;
        }
    }
    
    @Override
    void onChangeProperty(int id, int value) {
        // Any property change drops the cached bytes, so the next getData reflects the change.
        flushGraphDataCache();
    }
    
    @Override
    void handleGPP(SAXSupport parser, Attributes attributes, boolean overrideBoolean) throws SAXSupportException
    {
        // A linked graph parses properties into the view graph, which is where getGraphProperties
        // reads them from.
        if (viewGraph != null) {
            viewGraph.handleGPP(parser, attributes, overrideBoolean);
        } else {
            super.handleGPP(parser, attributes, overrideBoolean);
        }
    }
}
