package com.ralrerix.web.tags;

/**
 * This class defines a table row.
 * 
 * <code>RowTag</code> and <code>CellTag</code> is responsible for generating
 * content for elements "TR" and "TD" of HTML.
 * 
 */
public interface RowTag extends Tag {
	
	/**
	 * Adds <code>CellTag</code> to the current <code>RowTag</code>.
	 * 
	 * @return <code>CellTag</code> added to the current <code>RowTag</code>.
	 * @throws UnmodifiableException
	 *             if the whole document is sealed.
	 */
	public CellTag addCell() throws UnmodifiableException;
}
