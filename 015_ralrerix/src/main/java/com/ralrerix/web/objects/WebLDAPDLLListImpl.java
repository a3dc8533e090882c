package com.ralrerix.web.objects;

import com.ralrerix.utils.SimpleListObj;

/**
 * The LDAP DLL names (Strings) of an LDAP settings object. Changes through the public list
 * methods mark the settings modified; the internal variants, used while the settings are
 * initialized or loaded, do not.
 */
class WebLDAPDLLListImpl extends SimpleListObj {

	private WebLDAPSettingsImpl owner;

	WebLDAPDLLListImpl(WebLDAPSettingsImpl owner) {
		super(String.class);
		this.owner = owner;
	}

	public void add(Object pObj) throws UnsupportedOperationException, ClassCastException {
		super.add(pObj);
		owner.setModified(true);
	}

	public void remove(int index) throws UnsupportedOperationException, IndexOutOfBoundsException {
		super.remove(index);
		owner.setModified(true);
	}

	public void clear() throws UnsupportedOperationException {
		super.clear();
		owner.setModified(true);
	}

	void addInternal(Object pObj) {
		super.add(pObj);
	}

	void clearInternal() {
		super.clear();
	}
}
