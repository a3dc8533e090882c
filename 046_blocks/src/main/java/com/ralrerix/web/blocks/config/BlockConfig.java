package com.ralrerix.web.blocks.config;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.config.AbstractConfigurationElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Top level element of the configuration file. Used to define Blocks that are assigned to values 
 * in parent configurations as values and lists, and for block libraries.
 */
public class BlockConfig extends AbstractConfigurationElement{
	/**
	 * These attribute names must match the block element attributes in the XML read through
	 * blockLibrary.dtd.
	 */
	public static final String NODE_BLOCK       = "block";
	public static final String ATT_BLOCK_NAME   = "name";
	public static final String ATT_INHERITS     = "inherits";
	public static final String ATT_LISTELEMKEY  = "listElementKey";
    public static final String ATT_LISTITEM     = "listItem" ;
    public static final String ATT_LISTACTION   = "listAction" ;
	public static final String ATT_ANNOTATION   = "annotation";
	
	private  static final String DTD_FILE = "blockLibrary.dtd";

	private ArrayList<String> blockNames;

	
	/**
	 * Creates an empty BlockConfig
	 */
	public BlockConfig(){
		// Definition is registered as a single element, while assignments and property children
		// are registered as lists. Each getter below relies on the same registration.
		setNodeName(NODE_BLOCK);
		registerElement(Definition.NODE_DEFINITION, Definition.class,true);
		registerElementList(Assignments.NODE_ASSIGNMENTS, Assignments.class);
		registerElementList(Property.NODE_PROPERTY, Property.class);
		setUseValidation(true);
	}

	/**
	 * Creates an empty BlockConfig with the given unique name 
	 * 
	 * @param name The name of the BlockConfig
	 */
	public BlockConfig(String name){
		this();
		setName(name);
	}

	/**
	 * Creates a BlockConfig from the XML configuration node 
	 * 
	 * @param node The XML node containing configuration information
	 */
	public BlockConfig(Node node){
		this();
		initFromXML(node);
	}
	/**
	 * @return The Name of the BlockConfig
	 */
	public String getName(){
		return getStrAttribute(ATT_BLOCK_NAME);
	}

	/**
	 * @return The Name of the parent BlockConfig to inherit from
	 */
	public String getInherits(){
		return getStrAttribute(ATT_INHERITS);
	}

	/**
	 * @return The annotation for this block
	 */
	public String getAnnotation(){
		return getStrAttribute(ATT_ANNOTATION);
	}

	/**
	 * @return The unique identifier for this block
	 */
	public String getListElementKey(){
		return getStrAttribute(ATT_LISTELEMKEY);
	}

	/**
	 * @return The name of the item to use when pre-filling the new menu
	 */
    public String getListItem() {
    	return getStrAttribute(ATT_LISTITEM);
    }

	/**
	 * @return The name of the action to use when generating a new item for the list menu
	 */
    public String getListAction() {
    	return getStrAttribute(ATT_LISTACTION);
    }

	/**
	 * Set the name for this BlockConfig instance.
	 * 
	 * @param name The name to set for the BlockConfig instance.
	 */
	public void setName(String name){
		setStrAttribute(ATT_BLOCK_NAME, name);
	}

	/**
	 * Sets which BlockConfig to inherit properties from
	 *  
	 * @param inherits The name of the parent block from which to inherit additional properties 
	 */
	public void setInherits(String inherits){
		setStrAttribute(ATT_INHERITS, inherits);
	}

	/**
	 * Sets the annotation for this block
	 * @param annotation The annotation to set
	 */
	public void setAnnotation(String annotation){
		setStrAttribute(ATT_ANNOTATION, annotation);
	}

	/**
	 * Sets the unique identifier for this block
	 * @param listElementKey The key to use if this block is stored in a list
	 */
	public void setListElementKey(String listElementKey){
		setStrAttribute(ATT_LISTELEMKEY, listElementKey);
	}

	/**
	 * Sets the name of the item to use when pre-filling the new menu
	 * @param listItem The list item name used for the prefill
	 */
    public void setListItem(String listItem) {
    	setStrAttribute(ATT_LISTITEM, listItem);
    }

	/**
	 * Sets the name of the action to use when generating a new item for the list menu
	 * @param listAction The list action name
	 */
    public void setListAction(String listAction) {
    	setStrAttribute(ATT_LISTACTION, listAction);
    }

	/**
	 * @return The Definition instance for this block. 
	 */
	public Definition getDefinition(){ 	return (Definition)getElement(Definition.NODE_DEFINITION); }

	/**
	 * @return A list of Assignments defined for this block. 
	 */
	@SuppressWarnings("unchecked")
	public List<Assignments> getAssignments(){
		List<Assignments> myList = new ArrayList<Assignments>();
		List l = getList(Assignments.NODE_ASSIGNMENTS).values();
		for (int i = 0; i < l.size(); i++) {
			myList.add((Assignments)l.get(i));
		}
		return myList;
	}
	
	/**
	 * @param mode The mode for the assignment requested
	 * @return the assignments for a given mode or null if no assignments match
	 */
	public Assignments getAssignment(String mode){
		// A null mode is looked up as "__Default", which matches Assignments.getKey for
		// assignments without a mode. Only the first match in document order is returned.
		if (mode == null) mode = "__Default";
		Assignments assResult = null;
		List l = getList(Assignments.NODE_ASSIGNMENTS).values();
		for (int i = 0; i < l.size(); i++) {
			if (mode.equals(((Assignments)l.get(i)).getKey())) {
				assResult = (Assignments)l.get(i);
				break;
			}
		}
		return assResult;
	}
	
	public void setAssignment(Assignments assignment){
		// The key is the mode, or "__Default" if no mode is set. Two assignments with the same
		// mode share one key.
		setElement(assignment.getKey(), assignment);
	}
	
	/**
	 * @return the list of configured Property values
	 */
	@SuppressWarnings("unchecked")
	public List<Property> getProperties(){ 
		List<Property> myList = new ArrayList<Property>();
		List l = getList(Property.NODE_PROPERTY).values();
		for (int i = 0; i < l.size(); i++) {
			myList.add((Property)l.get(i));
		}
		return myList;
	}

	/**
	 * Gets a Property by its key (name)
	 * 
	 * @param key The Property name key
	 * @return The Property with the given name
	 */
	public Property getProperty(Object key){ 	return (Property)getElement(key); }
	
	/**
	 * Used to get the list of block names that are dependent on this block.
	 * Collects the names of all non-deleted blocks nested within this block's elements.
	 * 
	 * @return The list of dependent blocks
	 */
	public List<String> getDependentBlockNames() {
		// blockNames is a field that is rebuilt on each call, and the recursive helper appends to
		// it. The list returned by an earlier call is not cleared or reused, but the method is not
		// reentrant.
		blockNames = new ArrayList<String>();
		HashList children = getElements();
		if (children != null){
			for(int i = 0; i < children.size(); i++){
				addDependentChildBlocksToList((AbstractConfigurationElement)children.get(i));
			}
		}
		return blockNames;
	}
	
	/*
	 * Adds all block names and their children if they are internal blocks and not deleted
	 */
	private void addDependentChildBlocksToList(AbstractConfigurationElement element) {
		// A deleted element is skipped together with its whole subtree. Blocks with a null or
		// empty name are not listed, but their children are still searched. Nesting of any depth
		// is walked.
		HashList children = element.getElements();
		if (children == null) return;
		for(int i = 0; i < children.size(); i++){
			AbstractConfigurationElement child = (AbstractConfigurationElement)children.get(i);
			if (!child.isDeleted()){
				if (child instanceof BlockConfig){
					String blockName = ((BlockConfig)child).getName();
					if (blockName != null && !blockName.equals("")){
						blockNames.add(blockName);
					}
				}
				addDependentChildBlocksToList(child);
			}
		}
	}
	
	/**
	 * String constant indicating the attribute to use as the key in AbstractConfigurationElement lists.
	 */
	protected String getKeyAttribute(){
		// List keys come from listElementKey, not from name. A block with no listElementKey
		// therefore has a null key.
		return ATT_LISTELEMKEY;
	}
	protected String getDTDFileName(){
		return DTD_FILE;
	}
	
	/**
	 * The identifier used for this object in AbstractConfigurationElement lists
	 */
	public Object getKey(){ return getStrAttribute(ATT_LISTELEMKEY); }

	/**
	 * Indicates if a given attribute should be treated as the key attribute 
	 */
	protected boolean isKeyAttribute(String name){
		// Both name and listElementKey count as key attributes, even though getKey returns only
		// listElementKey.
		if (name != null && (name.equals(ATT_BLOCK_NAME) || name.equals(ATT_LISTELEMKEY))) return true;
		return false;
	}
	
	


	/**
	 * Sets the Definition for this block
	 * @param defn The Defn element to set 
	 */
	public void setDefiniton(Definition defn){ setElement(Definition.NODE_DEFINITION, defn); }
	
	/**
	 * Sets the Property in the Property list  
	 * @param prop The Property element to set
	 */
	public void addProperty(Property prop){ setElement(prop.getKey(), prop); }	

	/**
	 * Passes the path straight to the base class self-init path.
	 */
	public void setInitPath(String incPath){ super.setSelfInitPath(incPath); }
}
