/*
 * Wraps a "table" tag. Border, cellpadding, cellspacing and width are kept as plain attributes
 * with no fields of their own, so each getter returns whatever setAttribute last stored under that
 * name. addRow creates a row through TagsFactory and appends it as a child.
 */
package com.ralrerix.web.tags;

/**
 * TableTagImpl is the implementation of {@link TableTag}.
 * 
 */
class TableTagImpl extends TagImpl implements TableTag {
	
	TableTagImpl() {
		super("table"); //$NON-NLS-1$
	}
	
	public RowTag addRow() throws UnmodifiableException {
		// addChild's return value is cast to RowTag. The cast depends on the factory's newRowTag
		// producing a RowTag.
		return (RowTag)addChild(TagsFactory.getInstance().newRowTag());
	}
	
	public String getBorder() {
		return getAttribute("border"); //$NON-NLS-1$
	}
	
	public String getCellPadding() {
		return getAttribute("cellpadding"); //$NON-NLS-1$
	}
	
	public String getCellSpacing() {
		return getAttribute("cellspacing"); //$NON-NLS-1$
	}
	
	public String getWidth() {
		return getAttribute("width"); //$NON-NLS-1$
	}
	
	public void setBorder(String border) throws UnmodifiableException {
		setAttribute("border", border); //$NON-NLS-1$
	}
	
	public void setCellPadding(String cell_padding) throws UnmodifiableException {
		setAttribute("cellpadding", cell_padding); //$NON-NLS-1$
	}
	
	public void setCellSpacing(String cell_spacing) throws UnmodifiableException {
		setAttribute("cellspacing", cell_spacing); //$NON-NLS-1$
	}
	
	public void setWidth(String width) throws UnmodifiableException {
		setAttribute("width", width); //$NON-NLS-1$
	}
}
