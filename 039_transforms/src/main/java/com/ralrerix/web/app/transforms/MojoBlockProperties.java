/*
 * Defines the block names (BLK_) and the short property keys (BLP_, GLP_) that transforms write
 * into block output, so every producer and reader of that output uses the same strings. Block
 * names are full words, while property keys are short codes grouped under the block they belong
 * to. Generic GLP_ keys are reused by block-specific keys through aliasing, so several kinds of
 * block store names under "n" and types under "t". The interface has only constants and no
 * methods.
 */
package com.ralrerix.web.app.transforms;

public interface MojoBlockProperties {
	/**
	 * interface to hold all mojo block and property names for use by FE.
	 */
	

	public final static String GLP_KEY = "k";
	public final static String GLP_URL = "url";
	public final static String GLP_SLICE = "slc";
	public final static String GLP_VALUE = "v";
	public final static String GLP_NAME = "n";
	public final static String GLP_TYPE = "t";
	public static final String GLP_DID = "did";
	
	public final static String BLK_WEBOBJECTINFO = "WebObjectInfo";
	/**
	 * The ID, name and type keys alias the GLP_ constants, so changing a GLP_ value also renames
	 * these properties in every block that uses them.
	 */
	public final static String BLP_WEBOBJECTINFO_DSSID = GLP_DID;
	public final static String BLP_WEBOBJECTINFO_NAME = GLP_NAME;
	public final static String BLP_WEBOBJECTINFO_TYPE = GLP_TYPE;
	public final static String BLP_WEBOBJECTINFO_SUBTYPE = "st";      
	public final static String BLP_WEBOBJECTINFO_EXTENDEDTYPE = "et"; 
	public final static String BLP_WEBOBJECTINFO_DESC = "desc"; 
	public final static String BLP_WEBOBJECTINFO_IS_SHORTCUT = "isc"; 
	public final static String BLP_WEBOBJECTINFO_ABBREVIATION = "ab"; 
	public final static String BLP_WEBOBJECTINFO_ICON_PATH = "icp"; 
    public final static String BLP_WEBOBJECTINFO_ACCESS_GRANTED = "acg"; 
    public final static String BLP_WEBOBJECTINFO_DEFAULT_VIEW_MEDIA = "dvm"; 
    public final static String BLP_WEBOBJECTINFO_AVAILABLE_VIEW_MEDIA = "avm"; 
    
    public final static String BLP_WEBOBJECTINFO_MODIFICATION_TIME = "mdt"; 
    /**
     * "hid" is also the value of BLP_ELEMENT_HIDDEN, so in serialized output the two are told
     * apart only by the block they appear in, not by the key.
     */
    public final static String BLP_WEBOBJECTINFO_HIDDEN = "hid"; 
    public final static String BLP_WEBOBJECTINFO_CUSTOMCSS = "ccss"; 
    
	public final static String BLK_ATTRIBUTE = "Attribute";
	public static final String BLP_ATTRIBUTE_FORMS = "fms";
	public static final String BLP_ATTRIBUTE_ELEMENTS = "es";
	public final static String BLP_ATTRIBUTE_IS_LOCKED = "ilk";
	
	public final static String BLK_ATTRIBUTEFORM = "AttributeForm";
	public final static String BLP_ATTRIBUTEFORM_DATA_TYPE = "dtp"; 
	public final static String BLP_ATTRIBUTEFORM_IS_BROWSE_FORM = "ibf"; 
	public final static String BLP_ATTRIBUTEFORM_IS_TEMPLATE_FORM  = "itf"; 
	public final static String BLP_ATTRIBUTEFORM_IS_OBJECT_BASE_FORM  = "obf"; 
	public final static String BLP_ATTRIBUTEFORM_IS_COMPOUND_FORM  = "icf"; 
	public final static String BLP_ATTRIBUTEFORM_IS_ID_FORM  =  "idf"; 
	
	/**
	 * used with the Fetchable interface
	 **/
	public final static String BLK_FETCHABLE = "Fetchable";
	/**
	 * Any block that supports partial fetching carries these four keys alongside its own,
	 * describing the fetched window and the total size.
	 */
	public final static String BLP_FETCHABLE_BLOCK_BEGIN = "bb";
	public final static String BLP_FETCHABLE_BLOCK_COUNT = "bc";
	public final static String BLP_FETCHABLE_TOTAL_SIZE = "sz";
	public final static String BLP_FETCHABLE_RETURN_ALL_AVAILABLE_DATA = "raad";

	public final static String BLK_FOLDER = "Folder";
	/**
	 * "items" and "pf" are the same literals that MojoCustomGroupTransform defines for its own
	 * items and parent-folder keys.
	 */
	public final static String BLP_FOLDER_ITEMS = "items";
	public final static String BLP_FOLDER_PARENT_FOLDER = "pf";
	public final static String BLP_FOLDER_ANCESTOR_INFO = "anc"; 
	
	public final static String BLP_FOLDER_SHORTCUT_INFO = "sc"; 
	
	public final static String BLK_ELEMENT = "Element";
	public final static String BLP_ELEMENT_TYPE = GLP_TYPE; 
	public final static String BLP_ELEMENT_NAME = GLP_NAME; 
	/**
	 * An element's ID is stored under the generic value key "v", not under "did" as object IDs
	 * are; MojoDEHelper.addListElements writes element IDs the same way.
	 */
	public final static String BLP_ELEMENT_ELEMENT_ID = GLP_VALUE; 
	public final static String BLP_ELEMENT_WEIGHT = "wt"; 
	public final static String BLP_ELEMENT_LEVEL = "lv"; 
	public final static String BLP_ELEMENT_HAS_CHILDREN = "hcd"; 	
	public final static String BLP_ELEMENT_PARENT_ELEMENT_ID  = "pid"; 	
	public final static String BLP_ELEMENT_HIDDEN  = "hid"; 	
	public final static String BLP_ELEMENT_EXPANDED  = "epd";
	public final static String BLP_ELEMENT_IS_LEAF_NODE  = "ln";
	public final static String BLP_ELEMENT_PARENT_ELEMENT_INDEX  = "pi";
	
	
	public final static String BLK_PROMPT = "Prompt";
	/**
	 * Prompt type uses its own key "pt" rather than the generic "t".
	 */
	public final static String BLP_PROMPT_TYPE = "pt";
	
}
