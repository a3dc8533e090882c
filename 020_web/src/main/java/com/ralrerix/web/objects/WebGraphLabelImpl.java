package com.ralrerix.web.objects;

/**
 *  An individual graph label.
 *
 */
class WebGraphLabelImpl implements WebGraphLabel {
	
	private int _ordinal;
	private String _label;
	
	/**
	 * Returns the ordinal of this label.
	 * @return the ordinal of this label.
	 */
	public int getOrdinal() {
		return _ordinal;
	}
	public String getLabel() {
		return _label;
	}
	void setOrdinal(int ordinal) {
		_ordinal=ordinal;
	}
	void setLabel(String s) {
		_label=s;
	}
	
}
