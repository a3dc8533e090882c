package com.ralrerix.web.objects;

/**
 * represents a cell in the header region of the grid
 */
public interface WebHeader extends WebCssFormatContainer, WebTransactableDataObject
{

		public abstract int getColSpan();

		public abstract int getRowSpan();

		public abstract int getOrdinal();

		public abstract int getDepth();

		public abstract int getUnitIndex();

		public abstract int getSemantics();

		public abstract boolean isCurrentElement();

		public abstract boolean isCurrentSelectorElement();

		public abstract boolean isSameAsParent();

		public abstract boolean isFirst();
		
		public abstract boolean isLast();
		
		/**
		 * Indicates whether this header is in the last row.
		 * @return {@code true} if in the last row; {@code false} otherwise.
		 */
		public abstract boolean isLastRow();

		/**
		 * Indicates whether this header is the one before the last of its row, showing another
		 * form of the same element as the last.
		 */
		public abstract boolean isBeforeLast();

		/**
		 * Indicates whether this header shows one of several forms of the same element.
		 */
		public abstract boolean isMultiForm();

		public abstract WebElement getWebElement();

		public abstract int getWebElementIndex();

		public abstract int getWebElementIndex( Boolean kerberize );

		public abstract WebTitleUnit getTitleUnit( Boolean kerberize );

		public abstract WebTitle getTitle();

		public abstract WebHeaders getChildren();

		public abstract WebHeaders getContainer();

		public abstract int getPositionInContainer();

		public abstract WebHeader getParent();

		/**
		 * Returns the corresponding value type for the header.
		 * 
		 * @return the header type
		 */
		public abstract int getHeaderType();

		public abstract String getDisplayName();

		public abstract String getRawValue();

		public abstract int getMix();

		public abstract String getDrillElement();

		public abstract WebTitleUnit getWebElementsTitleUnit();


		public abstract WebTitleUnit getParentTitleUnit();

		public abstract boolean isTotal();

		public abstract boolean isDerivedElement();

		/**
		 * Whether the header stands for a derived element object (its target is a WebDerivedElement).
		 */
		public abstract boolean isNDE();

		public abstract int getTotalType();

		public abstract WebHeader getMergedChild();
		
		/**
		 * The object a width change for this header is aimed at; setWidth sends a header with no
		 * target to the metrics header width.
		 */
		public abstract WebObjectInfo getTarget();

		public abstract boolean isEditDisable();

		/**
		 * @return the decimal colour the header's text is drawn in, empty when it has none
		 */
		public abstract String getCellColor();

		/**
		 * @return whether the header can be expanded or collapsed in the recursive attribute outline
		 */
		public abstract boolean canExpandCollapse() throws WebObjectsException;

		/**
		 * @return whether the header has children in the recursive attribute outline
		 */
		public abstract boolean hasRaChildren();

		/**
		 * @return whether the header's children in the recursive attribute outline are shown
		 */
		public abstract boolean isRaExpanded();

		/**
		 * @return the level of the header in the recursive attribute outline, 0 at the top
		 */
		public abstract int getRALevel();

}
