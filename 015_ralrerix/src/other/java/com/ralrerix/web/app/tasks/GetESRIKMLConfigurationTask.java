/*
 * Answers a request for map shapes by reading a local shapefile or KML file and returning only the
 * features whose names appear in the request's query list. processRequest resolves the shape's
 * file and query field from the page manager's configuration, splits the queryField parameter into
 * a list, and picks a reader by file extension. Each reader writes one fragment per matching
 * feature and removes that value from the shared list. Both readers stop early when the result
 * buffer reaches the size limit and set isOverload. generateJSONResult then wraps the fragments
 * and, when output was cut short, appends the values that were not yet served.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.PageManager;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.maps.GeoData;
import com.ralrerix.web.app.maps.GeoDataJSONSerializer;
import com.ralrerix.web.app.maps.config.ShapeConfigInfo;
import com.ralrerix.web.app.maps.kml.KMLObject;
import com.ralrerix.web.app.maps.kml.KMLParser;
import com.ralrerix.web.app.maps.kml.KMLParserException;
import com.ralrerix.web.app.maps.shp.Polygon;
import com.ralrerix.web.app.maps.shp.SHPParser;
import com.ralrerix.web.app.maps.shp.Shape;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.config.esri.ESRIConfigurationInfo;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Purpose:
 * <p><ul>
 * <li>Retrieve the map data from local ESRI KML/SHP files
 * <li>Parse the .kml/.shp file and pick the shapes matching the query values
 * <li>Return the result as JSON data
 * </ul></p>
 */
public class GetESRIKMLConfigurationTask extends AbstractAppTask {
    private static final String TASK_DESC = "Get ESRI KML xml file and analyze it";
    public static final String PARAM_shapeId = "shapeId";
    public static final String PARAM_queryField = "queryField";
    public static final String PLUGIN_FOLDER = "plugins/";
    
    private final String CLASS_NAME = "GetESRIKMLConfigurationTask";
    /**
     * Separates values both in the incoming queryField parameter and in the leftover query string
     * sent back on overload.
     */
    private static final String SPLITTER = "\u001E";
    /**
     * Compared with the buffer's allocated capacity, which grows ahead of its length, so the
     * cut-off can come before this much text has been written.
     */
    private static final int CAPACITY_LIMIT = 15728640; //15MB
    private TaskParameterMetadata shapeIdParam;
    private TaskParameterMetadata queryFieldParam;
    /**
     * Written during processRequest; isOverload is reset to false before each parse and set by
     * either reader when the limit is hit.
     */
    private ESRIConfigurationInfo esriConfig;
    private boolean isOverload = false; 
    
    public GetESRIKMLConfigurationTask() {
        super(TASK_DESC);
        // Both parameters are registered as required, with no default value.
        this.shapeIdParam = this.addParameterMetadata(PARAM_shapeId, "shape ID of the ESRI customed shape", true, null);
        this.queryFieldParam = this.addParameterMetadata(PARAM_queryField, "values of query field in ESRI map geo-attribute", true, null);
    }
    
    /**
     * Renders the full stack trace into one string so it can be logged as a single message.
     */
    private String getStackTrace(Exception e) {
       StringWriter sw = new StringWriter();
       e.printStackTrace(new PrintWriter(sw));
       return sw.toString();
    }

    @Override
    public void processRequest(TaskRequestContext context, MarkupOutput doc) throws TaskException {    
        try{            
            AppContext appContext = ((AppTaskRequestContext)context).getAppContext();
            PageManager pageManager = appContext.getPageManager();
            this.esriConfig = pageManager.getESRIConfiguration();
            
            // The message is written to the output before the exception is thrown, so the client
            // still receives text.
            if(esriConfig == null){
                String msg = "Invalid ESRI Configuration";
                doc.append(msg);
                throw new TaskException(msg);
            }
            
            RequestKeys rKeys = context.getRequestKeys();
            String shapeId = this.shapeIdParam.getValue(rKeys);
            // Query values are kept exactly as sent; the readers lowercase only the file-side name
            // before lookup, so an entry containing capitals is never matched.
            ArrayList<String> queryFld = this.loadQueryStr(this.queryFieldParam.getValue(rKeys));
            StringBuffer dataStrSHP = null;

            // ShapeConfigInfo resolves the shape's file path, query field and optional name path
            // from this configuration and the plugin folder.
            ESRIConfigurationInfo esriInfo = pageManager.getESRIConfiguration();
            ShapeConfigInfo shapeConfig = new ShapeConfigInfo(esriInfo, shapeId, PLUGIN_FOLDER);
            String shapeQueryField = shapeConfig.getQueryField(); 
            
            String kmlFileRealPath = FileLoader.getInstance().getRealPath(shapeConfig.getPath());
            this.isOverload = false;
            // Only the extension of the resolved path picks the reader: .shp goes to the shapefile
            // parser, and any other extension is read as KML.
            if(kmlFileRealPath.endsWith(".shp")){
                dataStrSHP = this.getDataStrSHP(kmlFileRealPath, queryFld, shapeQueryField);
            }else{
                dataStrSHP = this.getDataStrKML(shapeConfig, queryFld, shapeQueryField);
            }         

            StringBuffer result = this.generateJSONResult(queryFld, this.isOverload, dataStrSHP);
            doc.append(result);
        }catch(NullPointerException ee){
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(ee));
            throw new TaskException("Please see the error log for more details.");
        }catch(Exception ex){  
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(ex));
            throw new TaskException(ex);             
        }
    }
    
    private StringBuffer getDataStrSHP(String kmlFileRealPath, ArrayList<String> queryFld, String shapeQueryField) throws TaskException { 
        try{
            // For /data/maps/states.shp the directory becomes /data/maps and the base name states,
            // which SHPParser uses to find its files.
            int slashIndex = kmlFileRealPath.lastIndexOf(File.separatorChar);
            String shpFileBaseName = kmlFileRealPath.substring(slashIndex + 1, kmlFileRealPath.lastIndexOf("."));
            String shpFileDir = kmlFileRealPath.substring(0, slashIndex);
            SHPParser parser = new SHPParser(shpFileDir, shpFileBaseName).parse();
            int totalShapes = parser.getShapeCount();
            int totalFld = parser.getFieldCount();
            StringBuffer dataStr = new StringBuffer();

            for(int i = 0; i < totalShapes; i++){
                // Every shape is cast to Polygon, so a shape of another class raises
                // ClassCastException, which the generic catch turns into a TaskException.
                Polygon shape = (Polygon)parser.getShapeByIndex(i);
                String[] row = parser.getRecordByIndex(i);
                String shapeName = null;
                boolean isQueryFldMatch = false;
                Shape.TYPEEMUN shapeType = shape.getShapeType();
                int matchIndex = -1;
                
                // Fields are scanned in record order and the first one whose trimmed, lowercased
                // value is still in the query list wins; both branches accept the same values, so
                // a match is not limited to the field named by shapeQueryField.
                for(int fld = 0; fld < totalFld; fld++) {
                    String value = row[fld].trim();
                    String key = parser.getFieldByIndex(fld).getName();
                    
                    if(shapeQueryField != null && shapeQueryField.equals(key) && queryFld.contains(value.toLowerCase())){
                        isQueryFldMatch = true;
                        shapeName = value;
                        matchIndex = queryFld.indexOf(value.toLowerCase());
                        break;
                    } else if(queryFld.contains(value.toLowerCase())){
                        isQueryFldMatch = true;
                        shapeName = value;
                        matchIndex = queryFld.indexOf(value.toLowerCase());
                        break;
                    }
                }
                
                // only to find query item. 
                if(isQueryFldMatch){
                    StringBuffer kmlRes = this.getJsonResultSingleShape(shapeName,
                            getShapeTypeSHP(shapeType),
                            shape.getString());
                    dataStr.append(kmlRes);
                    // Whether a comma follows depends on the shape's position in the file, not on
                    // whether more matches follow.
                    if(i < totalShapes - 1) {
                        dataStr.append(",");
                    }
                    
                    // Removing the entry means each query value is emitted at most once, and what
                    // remains is the unmatched set that generateJSONResult reports on overload.
                    queryFld.remove(matchIndex);
                    
                    // limit the capacity
                    if(dataStr.capacity() >= CAPACITY_LIMIT){
                        this.isOverload = true;
                        return dataStr;
                    }
                }
            }        
            return dataStr;
        }catch(KMLParserException e){
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(e));
            throw new TaskException(e);
        }catch(NullPointerException ee){
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(ee));
            throw new TaskException("Please see the error log for more details.");
        }catch(Exception ex){            
            throw new TaskException(ex);
        }
    }
    
    private StringBuffer getDataStrKML(ShapeConfigInfo shapeConfig, ArrayList<String> queryFld, String shapeQueryField) throws TaskException {
        try{            
            KMLParser kmlObject = new KMLParser();
            
            // An optional name path in the shape config tells the parser where to read each
            // feature's name.
            String queryPath = shapeConfig.getNamePathConfig();
            if(queryPath != null){
                kmlObject.setQueryNamePath(queryPath);
            }
            
            ArrayList<KMLObject> geoDataStores = kmlObject.processKMLFile(shapeConfig.getPath());
            int kmlFldSize = geoDataStores.size();
            StringBuffer dataStr = new StringBuffer();
            
            GeoDataJSONSerializer serializer = new GeoDataJSONSerializer(2);        
                        
            for(int i = 0; i < kmlFldSize; i++){           
                GeoData geoData = geoDataStores.get(i).getGeoData();
                String shapeName = null;
                
                // With a query field the name comes from that feature property, otherwise from the
                // feature's own name; a null name makes toLowerCase throw, which ends in the
                // NullPointerException branch.
                if(shapeQueryField != null){                
                    shapeName = geoDataStores.get(i).getPropertyValue(shapeQueryField);
                }else{
                    shapeName = geoDataStores.get(i).getName();
                }
                
                // For query list [ohio, utah] and a feature named Utah, the lookup uses utah and
                // returns index 1.
                int matchIndex = queryFld.indexOf(shapeName.toLowerCase());
                
                if(matchIndex > -1){
                    StringBuffer kmlRes = this.getJsonResultSingleShape(
                        shapeName,
                        getShapeTypeKML(geoData.getGeoType()), 
                        geoData.serialize(serializer).getString());
                    dataStr.append(kmlRes);
                    if(i < geoDataStores.size() - 1) {
                        dataStr.append(",");
                    }
                    
                    queryFld.remove(matchIndex);
                    
                    // limit the capacity
                    if(dataStr.capacity() >= CAPACITY_LIMIT){
                        this.isOverload = true;
                        return dataStr;
                    }
                }
            }            
            return dataStr;
        }catch(KMLParserException e){
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(e));
            throw new TaskException(e);           
        }catch(NullPointerException ee){
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", getStackTrace(ee));
            throw new TaskException("Please see the error log for more details.");
        }catch(Exception ex){                 
            throw new TaskException(ex);
        }
    }
    
    /**
     * With no overload this yields {features:[...]}; with overload and remaining values [c, d] it
     * yields {features:[...],query:"c<sep>d<sep>"}. Keys are unquoted, so the text is a JavaScript
     * object literal rather than strict JSON.
     */
    private StringBuffer generateJSONResult(ArrayList<String> queryFld, boolean isOverload, StringBuffer geoData) throws TaskException {
        StringBuffer result = new StringBuffer("{" + "features:[" + geoData + "]");
        
        if(isOverload && !queryFld.isEmpty()){
            String queryStr = this.generateQueryStr(queryFld);
            result.append(",query:" + "\"" + queryStr + "\"");            
        }
        
        result.append("}");
        return result;
    }
    
    /**
     * String.split treats SPLITTER as a regular expression and drops trailing empty pieces; an
     * empty parameter gives a list with one empty string.
     */
    private ArrayList loadQueryStr(String str) throws TaskException {
        String[] sArray = str.split(SPLITTER);
        ArrayList<String> result = new ArrayList<String>();
        
        for(String s : sArray) {
            result.add(s);
        }
        
        return result;
    }
    
    /**
     * Puts SPLITTER after every value, so [c, d] becomes c, separator, d, separator; loadQueryStr
     * drops the trailing empty piece when the string comes back.
     */
    private String generateQueryStr(ArrayList<String> query) throws TaskException {
        String result = "";
        
        for(String s : query){
            result += s;
            result += SPLITTER;
        }
        
        return result;
    }
    
    /**
     * Builds one entry such as { name:"Utah", type:"polygon", data:<geometry>}, with the geometry
     * text inserted as is.
     */
    private StringBuffer getJsonResultSingleShape(String shapeName, String shapeType, String features) throws TaskException {
        StringBuffer kmlRes = new StringBuffer("{ name:" + "\"");
        kmlRes.append(shapeName);
        kmlRes.append("\", type:" + "\"");
        kmlRes.append(shapeType).append("\", data:");
        kmlRes.append(features);
        kmlRes.append("}");
        
        return kmlRes;
    }
    
    // maps the GeoData geometry type code to its shape type name
    private String getShapeTypeKML(int type) throws TaskException {
        String shapeType = "undefined";
        switch (type) {
            case 1:
                shapeType = "point";
                break;
            case 2:
                shapeType = "multiPoint";
                break;
            case 3:
                shapeType = "polyline";
                break;
            case 4:
                shapeType = "multiPolyline";
                break;
            case 5:
                shapeType = "polygon";
                break;
            case 6:
                shapeType = "multiPolygon";
                break;
            // Any code outside 1 to 6 yields undefined.
            default:
                shapeType = "undefined";
        }
        return shapeType;
    }
    
    /**
     * PolygonM, PointM and PolyLineM map to the multi variants, while PolygonZ maps to plain
     * polygon; any other constant yields undefined.
     */
    private String getShapeTypeSHP(Shape.TYPEEMUN type) throws TaskException {
        String shapeType = "undefined";
        switch (type) {
            case Polygon:
                shapeType = "polygon";
                break;
            case PolygonM:
                shapeType = "multiPolygon"; 
                break;
            case PolygonZ:
                shapeType = "polygon";
                break;
            case Point:
                shapeType = "point";
                break;
            case PointM:
                shapeType = "multiPoint";
                break; 
            case PolyLine:
                shapeType = "polyline";
                break;
            case PolyLineM:
                shapeType = "multiPolyline";
                break;
            default:
                shapeType = "undefined";
        }
        return shapeType;
    }
}
