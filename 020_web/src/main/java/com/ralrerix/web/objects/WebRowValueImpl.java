package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;

/**
 * <p>
 * Title: WebRowValueImpl
 * </p>
 * <p>
 * Description: Class encapsulating an actual value in the grid
 * </p>
 */
class WebRowValueImpl extends WebCssFormatContainerImpl implements WebRowValue {

	private static final String CLASS_NAME = "com.ralrerix.web.objects.WebRowValueImpl";

	/**
	 * the container
	 */
	private WebRowImpl rowContainer;

	/**
	 * the string value
	 */
	private String value;

	/**
	 * Conditional formatiing ClientSideLogic
	 */
	private String ccl;

	/**
	 *  type of value
	 */
	private int type;

	/**
	 *  semantics
	 */
	private int sm;

	/**
	 *  ordinal number
	 */
	private int ord;

	/**
	 *  if it is first value in row
	 */
	private boolean isFirst;

	/**
	 *  if it last value in row
	 */
	private boolean isLast;

	private int columnIndex;

	private String rawValue;

	private boolean isModifiedByTransaction;

	/**
	 * The transaction action id of the cell, 0 when none
	 */
	private int transactionAction;

	private boolean isEditDisable = false;

	/**
	 * Constructor based on the row value type
	 * 
	 * @param type
	 */
	public WebRowValueImpl(int type) {
		super(null);
		this.type = type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.WebRowValue#getType()
	 */
	public int getType() {
		return type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.WebRowValue#getValue()
	 */
	public String getValue() {
		return value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.WebRowValue#getRawValue()
	 */
	public String getRawValue() {
		return rawValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.WebRowValue#isFirst()
	 */
	public boolean isFirst() {
		return isFirst;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.WebRowValue#isLast()
	 */
	public boolean isLast() {
		return isLast;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.WebRowValue#getContainer()
	 */
	public WebRow getContainer() {
		return rowContainer;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.WebRowValue#getColumnHeader()
	 */
	public WebHeader getColumnHeader() {
		return getColumnHeaderImpl();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.WebRowValue#getRowHeader()
	 */
	public WebHeader getRowHeader() {
		return getRowHeaderImpl();
	}

	/**
	 * Returns the closest header of the desired type from the cell to the top
	 * of the column header hierarchy.
	 * 
	 * @param headerType
	 *            one of the following values {@link WebHeader#WEB_HEADER_TYPE_ATTR_ELEM}
	 *            {@link WebHeader#WEB_HEADER_TYPE_ME}
	 *            {@link WebHeader#WEB_HEADER_TYPE_SYM}
	 *            {@link WebHeader#WEB_HEADER_TYPE_METRIC}
	 *            {@link WebHeader#WEB_HEADER_TYPE_TITLE}
	 * @return the desired header
	 */
	public WebHeader getColumnHeader(int headerType) {
		WebHeader headerToReturn = null;
		WebHeader headerElement = null;
		WebGridHeaders colHeaders = rowContainer.gridFactory.getWebReportGrid()
				.getColumnHeaders();
		if (!colHeaders.isEmpty()) {
			// The cell's column is taken from the last (innermost) column-header row, indexed
			// directly by the column index. The walk goes up through parents until a header of the
			// wanted type is found, or returns null.
			headerElement = colHeaders.get(colHeaders.size() - 1).get(
					getColumnIndex());
			if (headerElement.getHeaderType() != headerType) {
				headerElement = headerElement.getParent();
				while (headerElement != null) {
					if (headerElement.getHeaderType() != headerType) {
						headerElement = headerElement.getParent();
					} else {
						headerToReturn = headerElement;
						break;
					}
				}
			} else {
				headerToReturn = headerElement;
			}
		}
		return headerToReturn;
	}

	/**
	 * Returns the closest header of the desired type from the cell to the top
	 * of the row header hierarchy.
	 * 
	 * @param headerType
	 *            one of the following values {@link WebHeader#WEB_HEADER_TYPE_ATTR_ELEM}
	 *            {@link WebHeader#WEB_HEADER_TYPE_ME}
	 *            {@link WebHeader#WEB_HEADER_TYPE_SYM}
	 *            {@link WebHeader#WEB_HEADER_TYPE_METRIC}
	 *            {@link WebHeader#WEB_HEADER_TYPE_TITLE}
	 * @return the desired header
	 */
	public WebHeader getRowHeader(int headerType) {
		WebHeader headerToReturn = null;
		WebHeaders rowHeaders = rowContainer.getHeaderElements();
		if (rowHeaders != null && !rowHeaders.isEmpty()) {
			// The search starts from the last row header, the one nearest the data, and walks up
			// through parents.
			WebHeader headerElement = rowHeaders
					.get(rowHeaders.size() - 1);
			while (headerElement != null) {
				if (headerElement.getHeaderType() != headerType) {
					headerElement = headerElement.getParent();
				} else {
					headerToReturn = headerElement;
					break;
				}
			}
		}
		return headerToReturn;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.WebRowValue#getDrillMap()
	 */
	public WebDrillMap getDrillMap() {
		return rowContainer.gridFactory.getWebReportGrid().getDrillMap();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.WebRowValue#getSemantics()
	 */
	public int getSemantics() {
		return sm;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.WebRowValue#getOrdinal()
	 */
	public int getOrdinal() {
		return ord;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.WebRowValue#getCcl()
	 */
	public String getCcl() {
		return ccl;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.WebRowValue#getSubtotalTitle()
	 */
	public WebTitle getSubtotalTitle() 
	{
        // Only subtotals (type 2) have a title. The row header's title is used first and the
        // column header's as a fallback; every other type gets null.
        if (getType() == 2) {
            WebHeaderImpl rowHeader = getRowHeaderImpl();
            WebTitle subtotalTitle = null;
            if (rowHeader != null) {
               subtotalTitle = rowHeader.getSubtotalTitle();
            }
            if (subtotalTitle != null) {
                return subtotalTitle;
            } else {
                WebHeaderImpl colHeader = getColumnHeaderImpl();
                if (colHeader != null) {
                   return colHeader.getSubtotalTitle(); 
                }
            }
        }
        return null;
    }

	public String toString() {
		return value;
	}

	public boolean equals(final Object obj) {
		if (obj instanceof WebRowValue) {
			final WebRowValue rv = (WebRowValue) obj;
			// Equality and hash use only the display value; both throw if it was never set.
			return getValue().equals(rv.getValue());
		}
		return false;
	}

	public int hashCode() {
		return getValue().hashCode();
	}

	/**
	 * Returns the header of the last column header row for this value
	 */
	private WebHeaderImpl getColumnHeaderImpl() {
		final String methodName = "getColumnHeaderImpl";
		WebHeaderImpl headerToReturn = null;
		WebGridHeaders colHeaders = rowContainer.gridFactory.getWebReportGrid()
				.getColumnHeaders();
		if (!colHeaders.isEmpty()) {
			WebHeaders headers = colHeaders.get(colHeaders.size() - 1);
			int colIndex = getColumnIndex();
			if (headers instanceof WebColumnHeadersImpl) {
				WebColumnHeadersImpl h = (WebColumnHeadersImpl) headers;
				// Maps the value's column index to a header position, since one header can span
				// several columns. If the headers are another type, the error is logged and the
				// raw index is used.
				colIndex = h.getHeaderPosition(getColumnIndex());
			} else {
				Log.logger
						.logp(Level.SEVERE,
								CLASS_NAME,
								methodName,
								"lastColumnHeaders is not an instance of WebColumnHeadersImpl",
								new MSTRUncheckedException());
			}
			headerToReturn = (WebHeaderImpl) headers.get(colIndex);
		}
		return headerToReturn;
	}

	private WebHeaderImpl getRowHeaderImpl() {
		WebHeaderImpl headerToReturn = null;
		WebHeaders rowHeaders = rowContainer.getHeaderElements();
		if (rowHeaders != null && !rowHeaders.isEmpty()) {
			headerToReturn = (WebHeaderImpl) rowHeaders
					.get(rowHeaders.size() - 1);
		}
		return headerToReturn;
	}

	/**
	 * Sets the column index for this particular value
	 * 
	 * @param n
	 *            column index
	 */
	void setColumnIndex(int n) {
		columnIndex = n;
	}

	/**
	 * returns the column index of this row value
	 * 
	 * @return int
	 */
	int getColumnIndex() {
		return columnIndex;
	}

	/**
	 * Sets the value
	 * 
	 * @param val
	 */
	void setValue(String val) {
		value = val;
	}

	/**
	 * Sets the raw value
	 * 
	 * @param val
	 */
	void setRawValue(String val) {
		rawValue = val;
	}

	/**
	 * Sets the css
	 * 
	 * @param css
	 */
	void setCss(String css) {
		setCssClassInternal(css);
	}

	/**
	 * Marks the metric as being first on row
	 */
	void setIsFirst() {
		isFirst = true;
	}

	/**
	 * Marks the value as the last value in the row
	 */
	void setIsLast() {
		isLast = true;
	}

	/**
	 * Set the row container
	 * 
	 * @param row
	 */
	void setContainer(WebRowImpl row) {
		rowContainer = row;
		// The factory is taken from the row, so the row must be set before CSS or grid lookups are
		// made.
		gridFactory = row.gridFactory;
	}

	/**
	 * Sets semantics number
	 * 
	 * @param m
	 */
	void setSemantics(int m) {
		sm = m;
	}

	/**
	 * sets ord number
	 * 
	 * @param o
	 */
	void setOrdinal(int o) {
		ord = o;
	}

	/**
	 * Sets CCL string
	 * 
	 * @param s
	 */
	void setCcl(String s) {
		ccl = s;
	}

	void setIsModifiedByTransaction(boolean b) {
		isModifiedByTransaction = b;
	}

	void setTransactionAction(int action) {
		transactionAction = action;
	}

	public int getTransactionAction() {
		return transactionAction;
	}

	public boolean isModifiedByTransaction() {
		return isModifiedByTransaction;
	}

	/**
	 * @param isEditDisable
	 *            the isEditDisable to set
	 */
	void setIsEditDisable(boolean isEditDisable) {
		this.isEditDisable = isEditDisable;
	}

	/**
	 * @return the isEditDisable
	 */
	public boolean isEditDisable() {
		return isEditDisable;
	}

}
