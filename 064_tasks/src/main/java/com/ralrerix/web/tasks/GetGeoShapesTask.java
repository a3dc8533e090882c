package com.ralrerix.web.tasks;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Task that loads one geo shape file per requested attribute value and returns them wrapped in a
 * polygons element, or as a JSON array when the content type is json.
 */
public class GetGeoShapesTask extends AbstractBaseTask {

	private static final String ATTRIBUTE_NAME = "attrName";
	private static final String ATTRIBUTE_VALUES = "attrValues";

	private String xmlContentString;
	private String jsonContentString;
	private TaskParameterMetadata attrNameParam;
	private TaskParameterMetadata attrValuesParam;
	private String EmptyAttrNameMsg = "<error>attrName is empty</error>";
	private String EmptyAttrValuesMsg = "<error>attrValues is empty</error>";
	private String pathPrefix = "geoData/google/";
	private String pathMiddle = "/Google_GeoData_";
	private String pathSuffix = ".xml";

	public GetGeoShapesTask() {
		super("Returns Geographical shapes xml.");
		attrNameParam = addParameterMetadata(ATTRIBUTE_NAME, "The display name of the geo attribute.", true, null);
		attrValuesParam = addParameterMetadata(ATTRIBUTE_VALUES, "The list of attribute element display value", true, null);
	}

	public void processRequest(TaskRequestContext out, MarkupOutput reply) throws TaskException {
		RequestKeys keys = out.getRequestKeys();

		String attrName = attrNameParam.getValue( keys );
		String contentType = out.getContentType();

		// if attrName is empty retrun string indicating the empty attirbute name
		if (StringUtils.isEmpty( attrName )) {
			reply.append( EmptyAttrNameMsg );
			return;
		}

		String attrValues = attrValuesParam.getValue( keys );

		if (StringUtils.isEmpty( attrValues )) {
			reply.append( EmptyAttrValuesMsg );
			return;
		}

		FileLoader loader = FileLoader.getInstance();

		// Values are split on commas only, without trimming, so "a, b" asks for a file whose value
		// part starts with a space.
		String[] attrValuesArr = attrValues.split( "," );

		StringBuilder sb;
		if ("json".equals( contentType )) {
			sb = new StringBuilder( "[" );
		} else {
			sb = new StringBuilder( "<polygons>" );
		}

		for (int i = 0; i < attrValuesArr.length; i++) {
			// For attrName "Country" and value "FR" the path is
			// geoData/google/Country/Google_GeoData_FR.xml.
			String filePath = pathPrefix + attrName + pathMiddle + attrValuesArr[i] + pathSuffix;
			// Paths that normalize outside the prefix directory contribute an empty string, which
			// adds nothing in XML mode and an empty JSON entry in json mode.
			String xml = isUnderPathPrefix( filePath ) ? loader.getFileContents( filePath ) : "";
			if ("json".equals( contentType )) {
				// Commas go before every entry but the first, so the array stays valid even when
				// an entry is empty.
				if (i != 0)
					sb.append( "," );
				sb.append( parseXMLToJson( xml ) );
			} else {
				sb.append( xml );
			}
		}

		if ("json".equals( contentType )) {
			sb.append( "]" );
		} else {
			sb.append( "</polygons>" );
		}

		reply.append( sb.toString() );
	}

	/**
	 * Backslashes become slashes before normalizing, so ".." segments written either way are
	 * collapsed before the prefix check; the prefix directory itself is rejected.
	 */
	private boolean isUnderPathPrefix(String filePath) {
		try {
			Path base = Paths.get( pathPrefix.replace( '\\', '/' ) ).normalize();
			Path resolved = Paths.get( filePath.replace( '\\', '/' ) ).normalize();
			return resolved.startsWith( base ) && !resolved.equals( base );
		} catch (InvalidPathException e) {
			return false;
		}
	}

	/**
	 * Returns an empty string for empty input or any parse failure; a failure is logged as a
	 * warning and never thrown.
	 */
	protected String parseXMLToJson(String xmlContent) {
		String jsonContent = "";
		if (StringUtils.isNotEmpty( xmlContent )) {
			// get a DOM parser for the shape xml
			DOMSupport visPropsParser = DOMSupport.newInstance();
			xmlContent = xmlContent.trim();
			try {
				// get the root node of xml file
				Document visPropsDoc = visPropsParser.parse( xmlContent );
				StringBuilder jsonString = new StringBuilder();
				jsonString.append( "{" );
				generateJsonFromXML( visPropsDoc.getDocumentElement(), jsonString, false );
				jsonString.append( "}" );
				jsonContent = jsonString.toString();
			} catch (Exception e) {
				Log.logger.logp( Level.WARNING, "", "getVisProps",
						"Error while reading the Visualization Properties: " + e.getMessage() );
			}
		}
		return jsonContent;
	}

	/**
	 * Appends one node as unquoted name:value pairs and returns whether anything was written, so
	 * the caller knows whether the next sibling needs a leading comma.
	 */
	private boolean generateJsonFromXML(Node xmlNode, StringBuilder jsonString, boolean seperator) {
		// if a test node is encountered
		if (xmlNode.getNodeType() == Node.TEXT_NODE) {
			// if the text node has some content
			if (StringUtils.isNotEmpty( xmlNode.getTextContent() )) {
				// if seperator is enabled append ","
				if (seperator) {
					jsonString.append( "," );
				}
				// apppend the text content
				jsonString.append( "value:'" + xmlNode.getTextContent() + "'" );
			} else {
				// nothing was written, so the separator state is unchanged
				return seperator;
			}
		} else {
			// if seperator is enabled append ","
			if (seperator)
				jsonString.append( "," );

			// get all the attributes of current node, one by one (ex, id of a object)
			NamedNodeMap attributes = xmlNode.getAttributes();
			// get all the child nodes of current node
			NodeList elements = xmlNode.getChildNodes();

			// if current node has no attribute and its only child is a text node
			// example: if node is name and child nodes are value:ABCD
			if (attributes.getLength() == 0 && elements.getLength() == 1
					&& elements.item( 0 ).getNodeType() == Node.TEXT_NODE) {
				Node childElement = elements.item( 0 );
				String tmp = childElement.getTextContent();
				// append name:value of the text node to json structure
				jsonString.append( xmlNode.getNodeName() + ":" + childElement.getTextContent() );
			}
			// current node has exactly one attribute
			else if (attributes.getLength() == 1) {
				// example <size unit="mile">0.25</size>
				String id = attributes.item( 0 ).getTextContent();
				// if size of the element is equal to 1 and the node type is TEXT
				if (elements.getLength() == 1 && elements.item( 0 ).getNodeType() == Node.TEXT_NODE) {
					jsonString.append( id + ":" + elements.item( 0 ).getTextContent() );

				} else {
					// otherwise convert all child nodes into a nested object
					jsonString.append( id + ":{" );
					boolean currSeperator = false;
					for (int i = 0; i < elements.getLength(); i++) {
						currSeperator = generateJsonFromXML( elements.item( i ), jsonString, currSeperator );
					}
					jsonString.append( "}" );
				}

			} else {

				jsonString.append( xmlNode.getNodeName() + ":{" );
				boolean currSeperator = false;
				for (int i = 0; i < attributes.getLength(); i++) {
					if (currSeperator) {
						jsonString.append( "," );
					}
					Node element = attributes.item( i );
					jsonString.append( element.getNodeName() + ":" + element.getTextContent() );
					currSeperator = true;
				}

				for (int i = 0; i < elements.getLength(); i++) {
					currSeperator = this.generateJsonFromXML( elements.item( i ), jsonString, currSeperator );
				}

				jsonString.append( "}" );
			}
		}

		// Every branch that writes something ends here with true, so the next sibling gets a
		// separator.
		return true;
	}

}
