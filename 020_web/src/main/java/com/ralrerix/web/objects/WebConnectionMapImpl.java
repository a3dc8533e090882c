/*
 * Wraps a link item that ties a database role, user and project to a database login and
 * connection. Role, project and user are read from the link item by type key on every call. Login
 * and connection are read once in the constructor, can be replaced through the setters, and reach
 * the link item only in save. save either creates the link item when it is not yet in the
 * metadata, or updates the stored one when the login or connection changed; delete removes it and
 * clears the in-metadata flag.
 */
package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.users.WebUserEntity;

class WebConnectionMapImpl implements WebConnectionMap {
	protected WebLinkItemImpl internal;

	/**
	 * Read from the link item at construction and replaceable by setLogin; the link item itself
	 * receives the new value only when save runs.
	 */
	private WebDBLogin login;

	private WebDBConnection connection;

	// true when the link item already exists in the metadata
	private boolean inMD;
	
	/**
	 * Type codes passed to getKeyByType to pick each key out of the link item; the login and
	 * connection codes are also used by the constructor.
	 */
	private static final int ROLE_TYPE = 29;
	private static final int LOGIN_TYPE = 30;
	private static final int CONNECTION_TYPE = 31;
	private static final int USER_TYPE = 34;
	private static final int PROJECT_TYPE = 32;

	
	
	WebConnectionMapImpl(WebLinkItem internal, boolean inMD) {
		this.internal = (WebLinkItemImpl) internal;
		this.login = (WebDBLogin) internal.getKeyByType(LOGIN_TYPE);
		this.connection = (WebDBConnection) internal.getKeyByType(CONNECTION_TYPE);
		this.inMD = inMD;
	}
	
	public String toString() {
		return getKeyString() + "," + "login=" + getName(getLogin()) + ","
				+ "connection=" + getName(getConnection());
	}
	
	protected String getKeyString() {
		return "role=" + getName(getRole()) + ","
				+ "user=" + getName(getUser()) + ","
				+ "project=" + getName(getProject());
	}
	
	/**
	 * Returns the text "null" for a missing object, so toString and getKeyString still build a
	 * string when a key is absent.
	 */
	protected String getName(WebObjectInfo objectInfo) {
        return ( objectInfo != null ? objectInfo.getName() : "null" );
    }

	public WebDBLogin getLogin() {
		return login;
	}

	public void setLogin(WebDBLogin login) {
		if (login == null) {
			throw new IllegalArgumentException("Cannot set null DBLogin");
		}
		this.login = login;
	}

	public WebDBConnection getConnection() {
		return connection;
	}

	public void setConnection(WebDBConnection connection) {
		if (connection == null) {
			throw new IllegalArgumentException("Cannot set null DBConnection");
		}
		this.connection = connection;
	}

	public WebDBRole getRole() {
		return (WebDBRole) internal.getKeyByType(ROLE_TYPE);
	}

	public WebProject getProject() {
		return (WebProject) internal.getKeyByType(PROJECT_TYPE);
	}

	public WebUserEntity getUser() {
		return (WebUserEntity) internal.getKeyByType(USER_TYPE);
	}

	public void save() throws WebObjectsException {
		// Both checks dereference the fields, so save needs login and connection to be set;
		// unsaved objects are rejected before the link item is touched.
		if (login.isNew()) {
			throw new WebObjectsException("Login must exist on IServer in order to save it in Connection Map");
		}
		if (connection.isNew()) {
			throw new WebObjectsException("Connection must exist on IServer in order to save it in Connection Map");
		}

		// Compares the cached login and connection with the keys the link item currently holds for
		// their types; if both are equal, nothing is written.
		if (inMD) {
			// item exists in MD, need to check if anything gets modified
			if (login.equals(internal.getKeyByType(login.getType())) 
					&& connection.equals(internal.getKeyByType(connection.getType()))) {
				// nothing changed, no need to do anything
				return;
			}
			WebLinkItemImpl oldLinkItem;
			try {
				// The clone is taken before addKey so it keeps the old keys; overwriteWith is then
				// called on that old copy, passing the updated item.
				oldLinkItem = (WebLinkItemImpl) internal.clone();
			} catch (CloneNotSupportedException ex) {
				throw new WebObjectsException(ex);
			}
			// changes were made, proceed with updating
			internal.addKey((WebObjectInfoImpl) login);
			internal.addKey((WebObjectInfoImpl) connection);
			oldLinkItem.overwriteWith(internal);
		} else {
			// item does not exist in MD, need to save
			internal.addKey((WebObjectInfoImpl)login);
			internal.addKey((WebObjectInfoImpl)connection);
			internal.save();
			// Set only after internal.save returns, so a save that throws leaves the map marked as
			// not in the metadata, and the next save takes the create path again.
			inMD = true;
		}
	}

	public void delete() throws WebObjectsException {
		internal.delete();
		// Cleared only after internal.delete returns, so a failed delete keeps the map marked as
		// stored.
		inMD = false;
	}

	public boolean isInMD() {
		return inMD;
	}
}
