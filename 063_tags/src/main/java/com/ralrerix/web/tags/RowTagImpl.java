package com.ralrerix.web.tags;

/**
 * RowTagImpl is the implementation of {@link RowTag}.
 * 
 */
class RowTagImpl extends TagImpl implements RowTag {
	
	RowTagImpl() {
		super("tr"); //$NON-NLS-1$
	}
	
	public CellTag addCell() throws UnmodifiableException {
		// The new cell comes from the factory and is added as a child of this row.
		return (CellTag)addChild(TagsFactory.getInstance().newCellTag());
	}
}
