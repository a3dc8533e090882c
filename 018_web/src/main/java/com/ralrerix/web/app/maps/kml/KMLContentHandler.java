/*
 * SAX handler that turns a KML document into a list of KMLObject entries, one per Placemark, each
 * carrying a name, a geometry and optional properties picked out by configured element paths.
 * Boolean flags record which Placemark, ExtendedData, MultiGeometry, Polygon and boundary elements
 * are open. startElement sets those flags and creates the current object or geometry, characters
 * collects text, and endElement parses coordinates and attaches the finished geometry to the
 * placemark or to a multi-geometry. setPath must be called before parsing to enable property
 * extraction: each configured path becomes a stack of element steps that are popped as matching
 * elements open and pushed back as they close, so a key's stack is empty while the parser is
 * inside the full path. startDocument resets per-document state, and endDocument fails if
 * validation errors were counted.
 */
package com.ralrerix.web.app.maps.kml;

import com.ralrerix.web.app.maps.GeoData;
import com.ralrerix.web.app.maps.GeoPath;
import com.ralrerix.web.app.maps.GeoPoint;
import com.ralrerix.web.app.maps.GeoPolygon;
import com.ralrerix.web.app.maps.LatLng;
import com.ralrerix.web.app.maps.MultiGeoData;
import com.ralrerix.web.app.maps.MultiGeoPolygon;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KMLContentHandler extends DefaultHandler {
    
    /**
     * Set by the parser and cleared on reset; used only to add line numbers to error messages.
     */
    protected Locator locator;
    
    /**
     * Incremented by validationError; a non-zero count makes endDocument throw.
     */
    protected int validationErrorCount;

    private StringBuilder builder;
    
    /**
     * Trimmed text of the element started most recently, fixed at the first end tag after that
     * start; later end tags reuse it until another start tag clears it. For a coordinates element
     * with no children this is just its own text.
     */
    private String chars;
    
    private boolean placemarkElement;
    private boolean extendedDataElement;
    private boolean simpleDataElement;
    private boolean coordinatesElement;
    private boolean polygonElement;
    private boolean multiGeometryElement;
    private boolean isOuterBoundary;
     	
    /**
     * Counts placemarks in the document; each new KMLObject gets the next value, starting at 1.
     */
    private int shapeIndex;
    /**
     * Geometry code chosen at the start tag (1 point, 3 line string, 5 polygon), and -1 after a
     * placemark ends; it decides which coordinate parser endElement runs.
     */
    private int currentGeoType;
    
    private KMLObject currentKMLObject;
    private GeoData currentGeoData;
    private MultiGeoData currentMultiGeoData;
    
    /**
     * Maps each property key to a slash-separated element path whose steps may carry one bracketed
     * attribute test.
     */
    private Map<String, String> path = null;

    // Geo and other entity types
    private static final String PLACEMARK = "Placemark";
    private static final String EXTENDEDDATAELEMENT = "ExtendedData";
    private static final String SIMPLEDATAELEMENT = "SimpleData";
    private static final String POINTELEMENT = "Point";
    private static final String LINESTRINGELEMENT = "LineString";
    private static final String POLYGONELEMENT = "Polygon";
    private static final String MULTIGEOMETRY = "MultiGeometry";
    private static final String OUTERBOUNDARYIS = "outerBoundaryIs";
    private static final String INNERBOUNDARYIS = "innerBoundaryIs";
    
    // Atributes for Geo and other entity types
    private final String COORDINATESELEMENT = "coordinates";
    private final String NAMEELEMENT = "name";

    private final String ATTRIBUTESPLITTER = " ";
    private final String PATHCONNECTOR = "/";
    private final String PATHATTRIBUTEBRACKET = "[";
    private final String ATTRIBUTEKEYVALUECONNECTOR = "=";

    private DecimalFormat df = new DecimalFormat("###.###");

	/**
	 * Finished placemarks in document order; getMapObjects returns this list itself, and
	 * startDocument clears it.
	 */
	private ArrayList<KMLObject> mapObjects = new ArrayList<KMLObject>();
	
    /**
     * For each key, the path steps still to be matched, with the outermost step on top.
     */
    private Map<String, Stack<String>> queryFieldsStack;
    /**
     * For each key, the steps already matched, with the innermost on top, so end tags can undo
     * them.
     */
    private Map<String, Stack<String>> queryFieldsStackTop;
    
    public String generateErrorMessage(String msg) {
        StringBuilder error = generateErrorMessagePrefix();
        error.append(msg);
        
        return error.toString();    
    }

    /**
     * Builds both stacks for every key by pushing the path pieces from last to first, so the first
     * piece ends up on top and is matched first. Empty pieces from leading, trailing or doubled
     * slashes are skipped. A null map leaves both stack maps empty, and the null path still turns
     * matching off.
     */
    public void setPath(Map<String, String> path) {
        this.path = path;
        this.queryFieldsStack = new HashMap<String, Stack<String>>();
        this.queryFieldsStackTop = new HashMap<String, Stack<String>>();
        if(this.path != null){
            for(String key : this.path.keySet()){
                String pathPiece[] = this.path.get(key).split(PATHCONNECTOR);
                
                Stack<String> stack = new Stack<String>();
                Stack<String> stackTop = new Stack<String>();
                
                int length = pathPiece.length;

                for(int i=0; i< length; i++){
                    String pathPieceItem = pathPiece[length - i - 1];
                    if(pathPieceItem.length() > 0){
                        if(pathPieceItem.contains(PATHATTRIBUTEBRACKET)){
                            String item = null;
                            
                            String itemSplit[] = pathPieceItem.split("\\" + PATHATTRIBUTEBRACKET);
                            
                            // Only a piece with exactly one bracket is converted: the bracket and
                            // the first and last characters inside it are dropped, so
                            // "SimpleData[@name='STATE']" becomes "SimpleData name='STATE'". Other
                            // pieces are kept whole and matched by plain name.
                            if(itemSplit.length == 2){
                                String attribute = itemSplit[1];
                                attribute = attribute.substring(1, attribute.length() - 1);
                                item = new String(itemSplit[0] + ATTRIBUTESPLITTER +  attribute);
                            } else {
                                item = pathPieceItem;
                            }
                            stack.push(item);
                        } else {
                            stack.push(pathPiece[length - i - 1]);
                        }
                    }
                }
                this.queryFieldsStack.put(key, stack);
                this.queryFieldsStackTop.put(key, stackTop);
            }
        }
    }
    
	/**
	 * Clears the per-document counters, text and results; the open-element flags and path stacks
	 * are not touched.
	 */
	public void resetData() {
        locator = null;
        shapeIndex = 0;
        validationErrorCount = 0;
        
        chars = null;

        builder = new StringBuilder();
        
		mapObjects.clear();
	}

    public void incrementValidationErrorCount() {
        validationErrorCount++;
    }
    
    public ArrayList<KMLObject> getMapObjects() {
		return mapObjects;
	}

    //****** API FUNCTIONS OF SAX2 ContentHandlerAPI ******
    //********************************************************************************  
    
    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    public void startDocument ()
        throws SAXException {
        this.resetData();
    }
   
    // get each tag and attributes
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException{
        // Text collection restarts at every start tag, so only text after the latest start tag is
        // captured.
        builder.setLength(0);
        chars = null;        
        
        // For each key, pops the next expected step when this element matches it and moves it to
        // the matched stack.
        if(this.path != null){
            for(String key:this.queryFieldsStack.keySet()){
                Stack<String> stack = this.queryFieldsStack.get(key);
                Stack<String> stackTop = this.queryFieldsStackTop.get(key);
                
                // An attribute step matches on the element name plus the first attribute's name
                // and value, all compared case-insensitively; further attributes are ignored, and
                // elements with no attributes are skipped because getQName(0) is then null.
                if(stack.peek().contains(ATTRIBUTESPLITTER)){
                    if(attributes.getQName(0) != null){
                        String item = stack.peek();
                        String itemSplit[] = item.split(ATTRIBUTESPLITTER);
                        
                        String attributeSplit[] = itemSplit[1].split(ATTRIBUTEKEYVALUECONNECTOR);
                        
                        String attributeValue = attributeSplit[1];
                        // Strips the quotes around the value, so 'STATE' becomes STATE.
                        attributeValue = attributeValue.substring(1, attributeValue.length() - 1);
                        
                        if(qName.equalsIgnoreCase(itemSplit[0]) && attributes.getQName(0).equalsIgnoreCase(attributeSplit[0]) && attributes.getValue(0).equalsIgnoreCase(attributeValue)){
                            stackTop.push(stack.peek());
                            stack.pop();
                        }
                    }
                } else {
                    if (qName.equalsIgnoreCase(stack.peek())){
                        stackTop.push(stack.peek());
                        stack.pop();
                    }
                }
            }
        }
        
        // Element types are recognised by localName, while the path steps above are compared with
        // qName.
        if (localName.equals(PLACEMARK)){
            placemarkElement = true;
            // Each placemark gets a fresh object numbered by the running counter; geometry
            // elements outside a placemark are ignored.
            currentKMLObject = new KMLObject(++shapeIndex);
        } else if (localName.equals(EXTENDEDDATAELEMENT)) {
            extendedDataElement = true;
        } else if (localName.equals(SIMPLEDATAELEMENT)) {
            if(placemarkElement && extendedDataElement) {
                simpleDataElement = true;
            }
        } else if (localName.equals(MULTIGEOMETRY) && placemarkElement){
            multiGeometryElement = true;
        } else if (localName.equals(POLYGONELEMENT) && placemarkElement){
        	setGeoObject(5);
            currentGeoData = new GeoPolygon();
            polygonElement = true;
            
            if(multiGeometryElement && currentMultiGeoData == null){
                currentMultiGeoData = new MultiGeoPolygon(); 
            }
        } else if (localName.equals(OUTERBOUNDARYIS) && polygonElement){
            isOuterBoundary = true;
        } else if (localName.equals(LINESTRINGELEMENT) && placemarkElement){
        	setGeoObject(3);
            currentGeoData = new GeoPath();
        } else if (localName.equals(POINTELEMENT) && placemarkElement){
        	setGeoObject(1);
            currentGeoData = new GeoPoint();
        } else if (localName.equals(COORDINATESELEMENT)){
            coordinatesElement = true;
        }
    }
    
    /**
     * Records the geometry code for the coordinate parser and also on the current placemark, when
     * there is one.
     */
    private void setGeoObject(int type) {
    	currentGeoType = type;
    	
    	if(currentKMLObject != null){
	    	currentKMLObject.setType(currentGeoType);
    	}
	}
    
    /**
     * SAX may deliver an element's text in several chunks. Each chunk is appended to builder and,
     * inside a placemark, added on its own as a property for every key whose path is fully
     * matched, so one value can arrive as several addProperty calls.
     */
    public void characters (char ch[], int start, int length) {
        builder.append(ch, start, length);
        
        if(placemarkElement && this.path != null){
            for(String key:this.queryFieldsStack.keySet()){
                if(this.queryFieldsStack.get(key).size() == 0){
                    currentKMLObject.addProperty(key, new String(ch, start, length));                    
                }
            }
        }
    }
    
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // When this end tag closes a key's most recently matched step, that step goes back on the
        // pending stack, so the key stops matching outside that element.
        if(this.path != null){
            for(String key:this.queryFieldsStack.keySet()){
                Stack<String> stack = this.queryFieldsStack.get(key);
                Stack<String> stackTop = this.queryFieldsStackTop.get(key);
                
                if(stackTop.size() > 0) {
                    String stackTopHead = stackTop.peek();
                
                    if(stackTopHead.contains(ATTRIBUTESPLITTER)){
                        stackTopHead = stackTopHead.split(ATTRIBUTESPLITTER)[0];
                    }
                
                    if (qName.equalsIgnoreCase(stackTopHead)){
                        stack.push(stackTop.pop());
                    }
                }
            }
        }
        
    	// Only the first end tag after a start tag captures the text.
    	if(chars == null) {
            chars = builder.toString().trim();
        }
        
        // Closing a placemark stores it and clears the current geometry state, so nothing carries
        // over into the next placemark.
        if(localName.equals(PLACEMARK)){
            placemarkElement = false;
            currentGeoType = -1;
            
            if(currentKMLObject != null){
                mapObjects.add(currentKMLObject);
            }
            currentKMLObject = null;

            currentGeoData = null;
            currentMultiGeoData = null;
        } else if(placemarkElement && localName.equals(NAMEELEMENT)) {
        	// Replaces the name only while getName() still returns "Unknown".
        	if(currentKMLObject != null && currentKMLObject.getName().equals("Unknown")){
            	currentKMLObject.setName(chars);
        	}
        } else if(localName.equals(EXTENDEDDATAELEMENT)) {
            extendedDataElement = false;
        } else if(localName.equals(SIMPLEDATAELEMENT)) {
            if(placemarkElement && extendedDataElement){
                if(simpleDataElement){
                    simpleDataElement = false;
                }
            }
        } else if(localName.equals(MULTIGEOMETRY) && placemarkElement){
            // The collected multi-polygon becomes the placemark's geometry when MultiGeometry
            // closes.
            multiGeometryElement = false;
            currentKMLObject.setGeoData(currentMultiGeoData);
        } else if ((localName.equals(OUTERBOUNDARYIS) || localName.equals(INNERBOUNDARYIS)) && polygonElement){
            isOuterBoundary = false;
        } else if (localName.equals(COORDINATESELEMENT)){
            coordinatesElement = false;
            // Coordinates are parsed at the end tag, when chars holds the full trimmed text; the
            // code set at the geometry start tag selects the target and the cast.
            switch(currentGeoType){
            case 1:
                parsePointCoordinates((GeoPoint)currentGeoData);
                break;
            case 3:
                parseLineCoordinates((GeoPath)currentGeoData);
                break;
            case 5:
                parsePolygonCoordinates((GeoPolygon)currentGeoData, isOuterBoundary);
                break;
            default:
                break;
            }
        } else if (localName.equals(POLYGONELEMENT) || localName.equals(LINESTRINGELEMENT) || localName.equals(POINTELEMENT)){
            if(currentGeoData != null){
                if(multiGeometryElement){
                    currentMultiGeoData.add(currentGeoData);
                } else {
                    if(currentKMLObject != null){
                        currentKMLObject.setGeoData(currentGeoData);
                    }
                }
            }
            if (localName.equals(POLYGONELEMENT)){
                polygonElement = false;
            }
        }
    }
    
    /**
     * Validation errors are only counted while parsing; the failure is raised here, after the
     * whole document has been read.
     */
    public void endDocument() throws SAXException {
        if (validationErrorCount > 0) {
            throw new SAXException("Validation of the document failed.");
        }
    }
    
    // Access to the collected character data
    //********************************************************************************        

    protected String getCharacters() {
        return chars;
    }
    
    protected void clearChars() {
        chars = "";
    }
    
    // get current line number in kml document
    protected int getCurrentLineNumber() {
        // -1 means no locator, which makes the error prefix leave out the line.
        if (locator == null)
            return -1;
        else
            return this.locator.getLineNumber();        
    }
    
    // parse coordinates which are for point 
    private void parsePointCoordinates(GeoPoint currGeoPoint) {
        // Tokens are whitespace-separated coordinate tuples, and setPoint is called for each one
        // in order.
        String buf = this.chars;
        StringTokenizer st = new StringTokenizer(buf);
        LatLng latlng;	
        while(st.hasMoreTokens()) {
            String nextTok = st.nextToken();
            latlng = this.createLatLng(nextTok);
            currGeoPoint.setPoint(latlng);
        }
    }

    // parse coordinates which are for line 
    private void parseLineCoordinates(GeoPath currGeoPath){
        String buf = this.chars;
        StringTokenizer st = new StringTokenizer(buf);
        LatLng latlng;
        while(st.hasMoreTokens()){
            String nextTok = st.nextToken();
            latlng = this.createLatLng(nextTok);
            currGeoPath.addPoint(latlng);
        }
    }
    
    // parse coordinates which are for polygon 
    private void parsePolygonCoordinates(GeoPolygon currGeoPolygon, boolean isOuter) {
        // Only prints a message; the ring is still added.
        if (isOuter && currGeoPolygon.size() > 0) {
            System.out.println("problem in creating polygon, adding an outer ring to a polygon object that already has some ring");
        }
        
        // The isOuter flag only affects the message above; rings of either kind are added in
        // document order.
        ArrayList<GeoPoint> innerPoly = new ArrayList<GeoPoint>();
        
        String buf = this.chars;
        StringTokenizer st = new StringTokenizer(buf);
        
        while(st.hasMoreTokens()){
            String nextTok = st.nextToken();
            LatLng latlng = createLatLng(nextTok);
            innerPoly.add(new GeoPoint(latlng));
        }
        currGeoPolygon.addRing(innerPoly);
    }

    // create LatLng object from "longitude,latitude" coordinates separated by comma
    private LatLng createLatLng(String coordinate) {
        // KML tuples are longitude,latitude and any value after the second comma is ignored;
        // "-122.08,37.42,0" gives latitude 37.42 and longitude -122.08. A tuple with fewer than
        // two values throws NoSuchElementException, and a non-numeric value throws
        // NumberFormatException.
        StringTokenizer stComma = new StringTokenizer(coordinate, ",");
        String x1 = stComma.nextToken();
        String y1 = stComma.nextToken();

        LatLng latlng = new LatLng(Double.parseDouble(y1), Double.parseDouble(x1));

        return latlng;
    }
    
    //****** Error and Message generation and handling ******
    //********************************************************************************  
    
    protected void validationError(String msg) {
        // Counts the error and prints it; parsing goes on until endDocument throws.
        incrementValidationErrorCount();
        System.out.println(generateErrorMessage(msg));
    }

    protected void internalError(String msg) throws SAXException{
            throw new SAXException(generateErrorMessage("Internal Error: " + msg));
    }
    
    /**
     * The prefix is "In XML input stream : : ", plus "line N: " when a line number above zero is
     * known.
     */
    private StringBuilder generateErrorMessagePrefix() {
        StringBuilder pre = new StringBuilder();
        
        pre.append("In XML input stream : ");
        pre.append(": ");

        int curr_line = this.getCurrentLineNumber();
        if (curr_line > 0) {
            pre.append("line ");
            pre.append(curr_line);
            pre.append(": ");
        }

        return pre;
    }
}
