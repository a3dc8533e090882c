/*
 * Table cell tag named "td". Its colspan and rowspan are kept as strings in the attribute map,
 * with no parsing or range checks.
 */
package com.ralrerix.web.tags;

class CellTagImpl extends TagImpl implements CellTag {

	CellTagImpl() {
		super( "td");
	}

  public String getColSpan() {
    return getAttribute( "colspan");
  }

  public String getRowSpan() {
    return getAttribute( "rowspan");
  }

  public void setColSpan(String value) throws UnmodifiableException {
    setAttribute( "colspan", value);
  }

  public void setRowSpan(String value) throws UnmodifiableException {
    setAttribute( "rowspan", value);
  }
}
