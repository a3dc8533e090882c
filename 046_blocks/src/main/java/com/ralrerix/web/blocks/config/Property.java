package com.ralrerix.web.blocks.config;

import com.ralrerix.utils.CustomizationInfo;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The Property class represents a property that can refer to a string
 * value, or a Block instance referencing another property block.
 */
public class Property extends AbstractConfigurationElement {
	public static final String NODE_PROPERTY 		= "property";	
	private static final String ATT_NAME 			= "name";	
	private static final String ATT_TYPE 			= "type";
	private static final String ATT_ANNOTATION 		= "annotation";	
	
	/**
	 * _useNodeValue is true when the property's value is its text content rather than a nested
	 * block or list.
	 */
	private boolean _useNodeValue = false;

	/**
	 * Creates an empty Property
	 */
	public Property(){
		super();
		setNodeName(NODE_PROPERTY);
		// A property can hold one nested block and one nested list, each registered as a single
		// element.
		registerElement(BlockConfig.NODE_BLOCK, BlockConfig.class, true);
        registerElement(BlockListConfig.NODE_BLOCK_LIST, BlockListConfig.class, true);
	}

	/**
	 * Creates a Property with the name <i>name</i>
	 * 
	 * @param name The name to give the new property
	 */
	public Property(String name){
		this();
		setName(name);
	}	

	/**
	 * @return The Name of the Property
	 */
	public String getName(){
		return getStrAttribute(ATT_NAME);
	}
	
	/**
	 * @return The type of Property
	 */
	public String getType(){
		return getStrAttribute(ATT_TYPE);
	}

	/**
	 * @return the annotation for the Property
	 */
	public String getAnnotation(){
		return getStrAttribute(ATT_ANNOTATION);
	}
	
	/**
	 * Sets the name of the Property
	 * 
	 * @param name The name of the property
	 */
	public void setName(String name){
		setStrAttribute(ATT_NAME, name);
	}
	
	/**
	 * Sets the type of Property
	 * 
	 * @param type The type of the property
	 */
	public void setType(String type){
		setStrAttribute(ATT_TYPE, type);
	}

	/**
	 * Sets the annotation for the property
	 * 
	 * @param s The annotation
	 */
	public void setAnnotation(String s){
		setStrAttribute(ATT_ANNOTATION, s);
	}
	
	/**
	 * Indicates if the Property value is the node value
	 * 
	 * @return True if the property value is the node value
	 */
	protected boolean useNodeValue() {
		return _useNodeValue;
	}
	
    /**
     * Any value set through here, including one set via setPropertyValue, makes the property use
     * its text content.
     */
    protected void setNodeValue(String codeContent) {
		_useNodeValue = true;
		super.setNodeValue(codeContent);
	}
    
    /**
	 * Sets the property value.
	 * 
     * @param propertyValue The property value to set
	 */
	public void setPropertyValue(String propertyValue) {
		setNodeValue(propertyValue);
	}
	
	/**
	 * @return The BlockListConfig that may be assigned to this property
	 */
	public BlockListConfig getBlockListConfig(){ 	return (BlockListConfig)getElement(BlockListConfig.NODE_BLOCK_LIST); }

	/**
	 * @return The BlockConfig that may be assigned to this property
	 */
	public BlockConfig getBlockConfig(){ 	return (BlockConfig)getElement(BlockConfig.NODE_BLOCK); }
	
	/**
	 * Adds the BlockConfig to this Property
	 * 
	 * @param newBlock The BlockConfig to add
	 */
	public void addBlockConfig(BlockConfig newBlock){ setElement(BlockConfig.NODE_BLOCK, newBlock); }
	
	/**
	 * Adds the BlockListConfig to this Property
	 * 
	 * @param conf The BlockListConfig to add
	 */
	public void addBlockListConfig(BlockListConfig conf){ setElement(BlockListConfig.NODE_BLOCK_LIST, conf); }
	
    /**
	 * String constant indicating the attribute to use as the key in AbstractConfigurationElement lists.
	 */
	protected String getKeyAttribute(){
		return ATT_NAME;
	}
	
	protected void initElementsFromXML(Node node, String xmlFileLocation, CustomizationInfo cInfo) throws ConfigException {
		// Non-empty text content takes precedence over child elements. When it is present, nested
		// block or list children are not read. Whitespace-only text counts as non-empty.
		if (StringUtils.isNotEmpty(getNodeValue(node))){
			_useNodeValue = true;
		} else {
			super.initElementsFromXML(node, xmlFileLocation, cInfo);
		}
	}

	/**
	 * Used for properties with non-empty text content.
	 * 
	 * @param node The property node to examine for a node value
	 * @return Returns the concatenated values of all non-comment child nodes of the property element 
	 */
	private String getNodeValue(Node node){
		// Text and CDATA values are concatenated, while comments are skipped. Element children
		// return null from getNodeValue and add nothing, so for example "a<!--x-->b" yields "ab".
		if(node == null) return null;
		StringBuffer sb = new StringBuffer();
		NodeList childNodes = node.getChildNodes();
		
		for (int index = 0; index < childNodes.getLength(); index++) {
			Node child = childNodes.item(index);
			if (child.getNodeType() == Node.COMMENT_NODE) continue;
			String value = child.getNodeValue();
			if (value != null) sb.append(value);
		}		
		return sb.toString();
	}
}
