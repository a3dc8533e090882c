package com.ralrerix.web.transform;

import com.ralrerix.utils.concurrent.ReadWriteLock;

/**
 * This class will manage the storage and access of Style instances.
 **/
public class StylesImpl extends AbstractStyleCatalogList implements Styles {
	private final static String CLASSNAME = StylesImpl.class.getName();
	
	//XML mapping constants
	protected static final String NODE_STYLES = "Styles";
	
	/**
	 * Styles Constructor.
	 **/
	public StylesImpl() {
	}
	
	/*package*/ StylesImpl(ReadWriteLock lock, StyleCatalog styleCatalog) {
		this();
	}
	
	/** 
	 * Get the Style at the specified index. 
	 * 
	 * @param index The index of the Style. 
	 * @return The style at the specified index. 
	 * @throws IndexOutOfBoundsException 
	 * 
	 **/
	public Style getStyle(int index) throws IndexOutOfBoundsException {
		return (Style) get(index);
	}
	
	/** 
	 * Get the Style matching the specified name. 
	 * 
	 * @param name the name of the style
	 * @return the matching Style 
	 * 
	 **/
   public Style getStyle(String name) {
		return (Style) this.get(name);
   }
   
   /** 
    * Creates a new Style item with the given name.
    * 
    * @param name
    * @return a Style instance
    */
   public Style newStyle(String name) throws IllegalArgumentException, UnsupportedOperationException {
		return (Style)newItem(name);
   }
   
	/** 
	 * Add the given Style to the collection using its name. 
	 * 
	 * @param style The Style to add. 
	 * 
	 **/
	public void addStyle(Style style) {		
		// The style is stored under its current name; a later rename does not re-key it, and any
		// object not a StyleImpl throws ClassCastException.
		put(style.getName(), (StyleImpl)style);			
	}
	
	   @Override
	    protected Class getListClass() {
	        return StyleImpl.class;
	    }

	    @Override
	    protected String getListNodeName() {
	        return StyleImpl.NODE_STYLE;
	    }
	    
	    /**
	     * This is a convenient method for copying contents from 'source' style to 'target' style.
	     */
	    public void copyContents(Style source, Style target) {
	    	((StyleImpl)source).populate(target);
	    }
}
