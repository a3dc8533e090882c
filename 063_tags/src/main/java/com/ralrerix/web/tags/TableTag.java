package com.ralrerix.web.tags;

/**
 * This class defines a table.
 * 
 * <code>TableTag</code> and <code>RowTag</code> is responsible for generating
 * content for elements "TABLE" and "TR" of HTML.
 * 
 */

public interface TableTag extends Tag {
	
	/**
	 * Adds <code>RowTag</code> to the current <code>TableTag</code>.
	 * 
	 * @return <code>RowTag</code> added to the current <code>TableTag</code>.
	 *        
	 * @throws UnmodifiableException
	 *             if the whole document is sealed.
	 */
	public RowTag addRow() throws UnmodifiableException;
	
	/**
	 * Returns value of attribute <code>border</code> of <code>TableTag</code>.
	 * 
	 * @return The value of attribute <code>border</code>.
	 */
	public String getBorder();
	
	/**
	 * Returns the value of the cellpadding attribute.
	 */
	public String getCellPadding();
	
	/**
	 * Returns the value of the cellspacing attribute.
	 */
	public String getCellSpacing();
	
	/**
	 * Returns the value of the width attribute.
	 */
	public String getWidth();
	
	/**
	 * Sets value of attribute <code>border</code> of <code>TableTag</code>.
	 * 
	 * @param bordor_width The value of attribute <code>border</code>.
	 * @throws UnmodifiableException
	 *             if the whole document is sealed.
	 */
	public void setBorder(String bordor_width) throws UnmodifiableException;
	
	/**
	 * Sets the cellpadding attribute; throws UnmodifiableException if the document is sealed.
	 */
	public void setCellPadding(String cell_padding) throws UnmodifiableException;
	
	/**
	 * Sets the cellspacing attribute; throws UnmodifiableException if the document is sealed.
	 */
	public void setCellSpacing(String cell_spacing) throws UnmodifiableException;
	
	/**
	 * Sets the width attribute; throws UnmodifiableException if the document is sealed.
	 */
	public void setWidth(String width) throws UnmodifiableException;
}
