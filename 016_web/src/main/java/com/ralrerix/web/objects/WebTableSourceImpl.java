package com.ralrerix.web.objects;

/**
 * A table source object (type 54). The prefix is kept for a table source created in this session;
 * for one read from the server it stays null and callers use the object's name as the prefix.
 */
public class WebTableSourceImpl extends WebObjectInfoImpl implements WebTableSource {

	private String prefix;

	/* package */ WebTableSourceImpl(WebObjectsFactory factory) {
		super(factory, 54);
	}

	/* package */ WebTableSourceImpl(WebObjectsFactory factory, String dssID) {
		super(factory, dssID, 54);
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}
