package com.ralrerix.sdk.tools.mergeXML;

import com.ralrerix.utils.xml.DOMSupport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class used by the tool
 */

public class XMLMergeUtils {

	public static final int ATT_ADD = 1;

	public static final int ATT_DELETE = 2;

	public static final int ATT_MODIFY = 3;

	// the following variables are used to identify different nodes of Delta XML

	//add, delete or modify an attribute
	public static final String ADD_ATTRIBUTE = "addAttr";
	public static final String DELETE_ATTRIBUTE = "deleteAttr";
	public static final String MODIFY_ATTRIBUTE = "modifyAttr";
	
	//update the dom's text value
	public static final String MODIFY_TEXT = "modifyText";
	//modify a CDATA section
	public static final String MODIFY_CDATA = "modifyCDATA";
	public static final String CDATA_ADD = "add";		//add CDATA
	public static final String CDATA_DELETE = "delete";	//delete CDATA
	public static final String CDATA_UPDATE = "update";	//update CDATA
	//<insertComment value=''></insertComment>
	public static final String INSERT_COMMENT = "insertComment";
	//<deleteComment oldValue=''></deleteComment>
	public static final String DELETE_COMMENT = "deleteComment";
	//<updateComment oldValue='' value=''></updateComment>
	public static final String UPDATE_COMMENT = "updateComment";
	
	//<insert src='' path=''><name src=''></name></insert>
	public static final String INSERT_NODE = "insert";
	//<delete src='' path=''><name src=''></name></delete>
	public static final String DELETE_NODE = "delete";
	//<update src='' path=''><name src=''></name></update>
	//overwrite destination node with source node
	public static final String UPDATE_NODE = "update";
	//<split src='' path=''><name src=''></name></split>
	public static final String SPLIT_NODE = "split";
	//the following node encapsulates all the delta node
	public static final String XML_NODE = "xmlNode";
	//this is the root node for the delta xml
	public static final String DELTAXML_NODE = "deltaXML";

	//attributes for each of the nodes
	public static final String ATTRIBUTE_PATH = "path";
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_VALUE = "value";
	public static final String ATTRIBUTE_OLDVALUE = "oldValue";
	public static final String ATTRIBUTE_POS = "pos";
	public static final String ATTRIBUTE_SRC = "src";
	public static final String ATTRIBUTE_ACTION = "action";
	public static final String ATTRIBUTE_CHOICE = "choice";
	public static final String ATTRIBUTE_CURRENTPATH = "currentPath";
	
	//attribute values for action attribute
	public static final String ACTION_ACCEPT = "accept";
	public static final String ACTION_IGNORE = "ignore";
	
	public static final String CONFLICT_NODE = "conflict";
	public static final String VERSION1_NODE = "version1";
	public static final String VERSION2_NODE = "version2";
	public static final String MERGEDDELTA_NODE_NAME = "mergedDelta";
	/**
	 * This is a relative path from the document rather than a bare node name, so it is only valid
	 * as an XPath expression evaluated from the document node.
	 */
	public static final String MERGEDDELTA_NODE = "mergedDeltaRoot/" + MERGEDDELTA_NODE_NAME;
	public static final String MERGEDDELTA_ROOT_NODE = "mergedDeltaRoot";
	public static final String SPLITS_NODE = "splits";
	public static final String CONTAINER_NODE = "container";
	
	public static final String ID_TYPE_CHILDATTRIBUTE = "childAttributeID";
	public static final String ID_TYPE_NODETEXT = "nodeTextID";
	public static final String ID_TYPE_CHILDNODETEXT = "childNodeTextID";
	public static final String ID_TYPE_ATTRIBUTE = "attributeID" ;
	
	public static final int N_ATTRIBUTE_ID = 1;
	public static final int N_CHILDNODETEXT_ID = 2;
	public static final int N_NODETEXT_ID = 3;
	public static final int N_CHILDATTRIBUTE_ID = 4;
	
	public static final String VALUE_VERSION1 = "1";
	public static final String VALUE_VERSION2 = "2";
	
	// nodes inserted to the merged Delta tree
	public static final String MERGE_ACTION = "xmlMerge_action";
	public static final String MERGE_SRC = "xmlMerge_src";
	public static final String MERGE_VISBLE = "xmlMerge_visible";
	public static final String MERGE_ENABLED = "xmlMerge_enabled";
	//marks an attribute value that was set to an empty string ""
	public static final String MERGE_EMPTY = "xmlMerge_empty";
	
	public static final String MERGE_PREFIX = "xmlMerge_";
	//////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////
	//The following values must be constants and may be used by other classes

	public static final String FILE_DIALOG_LABEL_ORIGINAL = "Previous Version's Default, Uncustomized File";
	public static final String FILE_DIALOG_LABEL_USER = "Previous Version User-Customized File";
	public static final String FILE_DIALOG_LABEL_MSTR = "New Version, RalreRix-Updated File";

	public static final String VISIBLE = "1";
	public static final String INVISIBLE = "0";
	public static final String ENABLED = "1";
	public static final String DISABLED = "0";
	
	public static final String H_TOP_SCROLLBAR = "horizontalTopScrollBar";
	public static final String H_BOTTOMLEFT_SCROLLBAR = "horizontalBottomLeftScrollBar";
	public static final String H_BOTTOMRIGHT_SCROLLBAR = "horizontalBottomRightScrollBar";
	public static final String V_TOP_SCROLLBAR = "verticalTopScrollBar";
	public static final String V_BOTTOMLEFT_SCROLLBAR = "verticalBottomLeftScrollBar";
	public static final String V_BOTTOMRIGHT_SCROLLBAR = "verticalBottomRightScrollBar";
	
	//used by FileDialog windows... use the first button to open new files, or use the second button to open recent files
	public static final int FILE_DIALOG_OPEN_NEW_FILES = 1;
	public static final int FILE_DIALOG_OPEN_RECENT_FILES = 2;
	//////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////

	public static final String TEMP_FILE_BASE   = "_base_";
	public static final String TEMP_FILE_V1     = "_version1_";
	public static final String TEMP_FILE_V2     = "_version2_";
	
	public static final String DELTA1_FILE      = "FirstDelta.xml";
	public static final String DELTA2_FILE      = "SecondDelta.xml";
	public static final String MERGE_DELTA_FILE = "CombinedDelta.xml";
	public static final String BASE_FILE        = "Original.xml";
	
	public static final String ATT_CONFIG_SRC     = "config-src";		 // RalreRix configuration file's source node
	public static final String ATT_VERSION        = "version";
	public static final String XML_MERGE_ATT_CONFIG_SRC = "xmlMerge_config-src";	// used when replacing conflict nodes with source nodes
	
	public static final String TEMP_FOLDER = "tempFiles";
	public static final String STYLE_CATALOG_DTD = "styleCatalog.dtd";
	public static final String STYLE_CATALOG_XML = "styleCatalog.xml";
	
	public static final String PAGE_CONFIG = "pageConfig.xml";
	public static final String ADMIN_PAGE_CONFIG = "Admin_pageConfig.xml";
	
	public static DOMSupport domSupport = DOMSupport.newInstance();

	/** clones a node of the xml dom */
	public static Node cloneNode(Document doc, Node srcNode, boolean copyChildren){
		Node newNode = null;
		try {
			NamedNodeMap attributes = null;

			switch ( srcNode.getNodeType())
			{
				case Node.ELEMENT_NODE:
					newNode = doc.createElement(srcNode.getNodeName());
					attributes = srcNode.getAttributes();
					if ( attributes != null ){
						// Attributes are copied in reverse index order; the resulting order
						// depends on the NamedNodeMap, which DOM leaves unordered.
						for (int i=attributes.getLength()-1; i>=0; i--){
							Attr attr = doc.createAttribute(attributes.item(i).getNodeName());
							attr.setValue(attributes.item(i).getNodeValue());
							((Element)newNode).setAttributeNode(attr);
						}
					}
					// recursively duplicate any children if copyChildren is true
					if ( srcNode.hasChildNodes() && copyChildren== true){
						NodeList children = srcNode.getChildNodes();
						int numOfChildren = children.getLength();
						for (int i =0; i<numOfChildren; i++)
						{
							// Child types other than element, text, CDATA and comment come back
							// null and are silently dropped from the copy.
							Node newChildNode = cloneNode(doc, children.item(i), copyChildren);
							if ( newChildNode != null)
							newNode.appendChild(newChildNode);
						}
					}
					//set the nodeValue if copyChildren is false
					if (copyChildren == false){
						// Without a deep copy, only a text node that is the very first child is
						// kept; a leading comment, CDATA section or whitespace-free element child
						// means the copy gets no text at all.
						if ( srcNode.hasChildNodes() ){
							Node childNode = srcNode.getFirstChild();
							if ( childNode.getNodeType() == Node.TEXT_NODE ){
								Node newChildNode = cloneNode(doc, childNode, copyChildren);
								if ( newChildNode !=null)
								newNode.appendChild(newChildNode);
							}
						}
					}//end of copyChildren==false
					break;

				case Node.TEXT_NODE:
					newNode = doc.createTextNode(srcNode.getNodeValue());
					break;

				case Node.CDATA_SECTION_NODE:
					newNode = doc.createCDATASection(srcNode.getNodeValue());
					break;

				case Node.COMMENT_NODE:
					newNode = doc.createComment(srcNode.getNodeValue());
					break;

				default:
					newNode = null;
					break;
			}
		} catch (Exception e) {
			newNode = null;
		}
		return newNode;
	}//end of cloneNode

	// overloaded save method with optional insertion of DOCTYPE statement such as:
	// <!DOCTYPE DHTMLGROUP SYSTEM "Config.dtd">
	public static void save(Document doc, String docSaveName, boolean includeDocType){
		FileOutputStream file_stream = null;
		try{
			file_stream = new FileOutputStream(docSaveName);
		} catch (FileNotFoundException e){
			//if the folders have not been created, create the specified folders
			if ( docSaveName.indexOf(TEMP_FOLDER) >= 0 ){
				// The folder is created relative to the working directory with mkdir, so only one
				// missing level is created and no parent folders.
				File dir = new File(TEMP_FOLDER);
				boolean success = dir.mkdir();
				if (!success){
					System.out.println("Please verify that permissions are properly set. You probably don't have write access to the specified folder.");
					// Every write failure ends the whole process, so callers never see a failed
					// save as a return value.
					System.exit(0);
					return;
				}
				try{
					file_stream = new FileOutputStream(docSaveName);
				}catch ( FileNotFoundException ex ){
					//if we get to this point, something is not right...
					System.out.println("Please verify that " + docSaveName + " exists and permissions are properly set (uncheck read-only).");
					System.exit(0);
					return;
				}
			}//end of if tempFiles folder
		}//end catch - FileNotFoundException

		try {
			//write to the file stream in UTF-8
			OutputStreamWriter out = new OutputStreamWriter(file_stream, "UTF-8");
			if (includeDocType == true){
				//retrieve the DOM's DocumentType node
				DocumentType docType = doc.getDoctype();
				if ( docType != null ){
					//no internal subset: reference the external system id
					if ( docType.getInternalSubset() == null ){
						out.write( "<?xml version=\"1.0\" standalone=\"no\" ?>" );
						out.write("\n");
						//don't use getPublicId; the file only has a system id
						String docTypeString = "<!DOCTYPE " + docType.getName() + " SYSTEM \"" + docType.getSystemId() + "\">";
						out.write( docTypeString );
					}else{
						// A style catalog with an internal subset is still written with a
						// reference to the fixed external DTD file name, so its inline
						// declarations are dropped from the output.
						if ( docType.getName().equals("StyleCatalog") ){
							out.write( "<?xml version=\"1.0\" standalone=\"no\" ?>" );
							out.write("\n");
							//don't use getPublicId; the file only has a system id
							String docTypeString = "<!DOCTYPE " + docType.getName() + " SYSTEM \"" + STYLE_CATALOG_DTD + "\">";
							out.write( docTypeString );
						}else{
							//write out the xml version tag
							out.write( "<?xml version=\"1.0\"?>" );
							out.write("\n");
							// Any other document with an internal subset has its declarations
							// written inline, and no system id is kept.
							String docTypeString = "<!DOCTYPE " + docType.getName() + " [";
							out.write( docTypeString );
							out.write( docType.getInternalSubset() );
							out.write( "]>" );
						}
					}
				}//end of if docType != null
			}//end of if includeDocType == true
			//pretty printing inserts "\n" for newlines
			out.write(domSupport.serialize(doc, true));
			out.close();
			file_stream.close();
		} catch (FileNotFoundException fnfe) {
			System.out.println("Please verify that " + docSaveName + " exists and permissions are properly set (uncheck read-only).");
			System.exit(0);
			return;
		} catch( UnsupportedEncodingException uee ){
				System.out.println("The Character Encoding is not supported. File: " + docSaveName);
				System.exit(0);
				return;
		} catch (IOException ioe){
			System.out.println("An I/O exception of some sort has occurred in file: " + docSaveName);
			System.exit(0);
			return;
		}
	}//end of save

	//save the document without the DOCTYPE statement
	public static void save(Document doc, String docSaveName){
		save(doc, docSaveName, false);
	}

	/** overloaded save function to save a subtree of a given dom */
	public static void save(Element newRootNode, String subtreeDocSaveName){
		try {
			FileOutputStream file_stream = new FileOutputStream(subtreeDocSaveName);
			//wrap the file stream using UTF-8
			OutputStreamWriter out = new OutputStreamWriter(file_stream, "UTF-8");
			//pretty printing inserts "\n" for newlines
			out.write(domSupport.serialize(newRootNode, true));
			out.close();
			file_stream.close();
		} catch (FileNotFoundException fnfe) {
			System.out.println("Please verify that " + subtreeDocSaveName + " exists and permissions are properly set (uncheck read-only).");
			System.exit(0);
			return;
		} catch( UnsupportedEncodingException uee ){
				System.out.println("The Character Encoding is not supported. File: " + subtreeDocSaveName);
				System.exit(0);
				return;
		} catch (IOException ioe){
			System.out.println("An I/O exception of some sort has occurred in file: " + subtreeDocSaveName);
			System.exit(0);
			return;
		}
	}//end of save subtree root document

	/** deletes a file */
	public static void deleteFile( String filename ) {
		try {
			File fileToDelete = new File(filename);
			// The boolean result is ignored, so a missing or locked file is left as is without any
			// message.
			fileToDelete.delete();
		} catch(Exception e) {
			System.out.println("Error Exception: " + e);
		}
	}

	/** removes the last node in the path string, but if it was
	*	a path to a node for duplicates, it removes both the node
	*	selector and the last node key */
	public static String getParentPath(String path){
		// Strips the last path step, and if that step carries a bracketed selector containing a
		// "/", the cut moves back to the "/" before the "[" so the selector is removed whole.
		// Example: "a/b[c/d]" gives "a", while "a/b/c" gives "a/b".
		int index = path.lastIndexOf("/");
		int indexOpenBrac = path.lastIndexOf("[");
		int indexCloseBrac = path.lastIndexOf("]");
		// make sure that a "/" is not in between "[ and "]"...
		if (indexOpenBrac<index && indexCloseBrac > index) {
			String prefix = path.substring(0,indexOpenBrac);
			index = prefix.lastIndexOf("/");
		}
		// An index of 0 or -1 (a leading "/" only, or no "/" at all) returns the path unchanged,
		// so callers walking upward must check for no progress or they will loop forever.
		if (index>0)
			return path.substring(0,index);
		else
			return path;
	}//end of getParentPath

	/** copies the source file to the destination file, character by character */
	public static void copyStyleCatalog(String sourceFile, String destinationFile){
		FileReader inputFile = null;
		FileWriter outputFile = null;

		// Copying a file onto itself is skipped, since opening the writer first would truncate the
		// source. Only exact string equality is checked, so two spellings of one path still
		// collide.
		if (sourceFile.compareTo(destinationFile) !=0){
			try{
				File currentFile = new File (sourceFile);
				File newFile = new File (destinationFile);
				// The reader and writer use the platform default charset, so a file in any other
				// encoding may not survive the copy byte for byte.
				inputFile = new FileReader(currentFile);
				outputFile = new FileWriter(newFile);
				int c;
				while ((c = inputFile.read()) != -1)
					outputFile.write(c);

				if (inputFile != null){
					inputFile.close();
				}
				if (outputFile != null){
					outputFile.close();
				}
			}catch (IOException e){
				e.printStackTrace();
				System.exit(0);
			}
		}//endif
	}//end of copyStyleCatalog

	/**
	 * Walks back over text and other non-element siblings and returns the nearest earlier comment,
	 * but stops with null as soon as an element comes between them.
	 */
	public static Node findPreviousCommentNode(Node commentNode){
		Node condNode = commentNode.getPreviousSibling();
		while ((condNode != null) && (condNode.getNodeType() != Node.COMMENT_NODE) && (condNode.getNodeType() != Node.ELEMENT_NODE)){
			condNode = condNode.getPreviousSibling();
		}
		if ((condNode != null) && (condNode.getNodeType() == Node.COMMENT_NODE)){
			return condNode;
		}else{
			return null;
		}
	}//end of findPreviousCommentNode

	/**
	 * Looks two levels up from the given node for an insertComment child, then a deleteComment
	 * child, and reads value for an insert and oldValue for a delete. Returns null when neither
	 * exists or the tree is too shallow; an updateComment is not consulted.
	 */
	public static String getCommentNodeFromDelta(Node commentNode, CachedXPathAPI xpath){
		String origComment = null;
		Node comment1 = null;

		Node parentNode = commentNode.getParentNode();
		Node xmlNode = null;
		if ( parentNode != null ){
			xmlNode = parentNode.getParentNode();
			if ( xmlNode != null ){
				if ((comment1 = domSupport.selectSingleNode(xmlNode, INSERT_COMMENT, xpath))!=null){
					origComment = ((Element)comment1).getAttribute("value");
				}
				else if ((comment1 = domSupport.selectSingleNode(xmlNode, DELETE_COMMENT, xpath))!=null){
					origComment = ((Element)comment1).getAttribute("oldValue");
				}
			}
		}
		return origComment;
	}//end of getCommentNodeFromDelta

}//end of class XMLMergeUtils
