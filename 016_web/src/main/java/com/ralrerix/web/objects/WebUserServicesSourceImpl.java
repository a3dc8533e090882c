package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.users.WebPrivilegeCategories;
import com.ralrerix.web.objects.admin.users.WebSecurityRole;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.admin.users.WebUserSearch;
import com.ralrerix.web.objects.admin.users.WebUserServicesSource;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.EnumDSSXMLFolderNames;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.List;

/**
 * The user services of one objects factory: the built-in users, user searches, privilege
 * categories, the security roles of the server, the contacts, and the saving of users and groups.
 * A user is saved in two steps: its XML through the object server, then its pending membership
 * and profile changes as user deltas through the configuration server.
 */
class WebUserServicesSourceImpl implements WebUserServicesSource {

	/**
	 * The built-in administrator user.
	 */
	static final int NAMED_USER_ADMINISTRATOR = 1;

	/**
	 * The built-in group every user belongs to.
	 */
	static final int NAMED_USER_EVERYONE = 2;

	private final WebObjectsFactory factory;
	private WebContactsSource contactsSource;

	WebUserServicesSourceImpl(WebObjectsFactory factory) {
		this.factory = factory;
	}

	/**
	 * Finds the built-in user or group by its name in the users or user groups folder.
	 */
	public WebUserEntity getNamedUser(int namedUserType) throws WebObjectsException {
		int folderName;
		String name;
		switch (namedUserType) {
		case NAMED_USER_ADMINISTRATOR:
			folderName = EnumDSSXMLFolderNames.DssXmlFolderNameUsers;
			name = "Administrator";
			break;
		case NAMED_USER_EVERYONE:
			folderName = EnumDSSXMLFolderNames.DssXmlFolderNameUserGroups;
			name = "Everyone";
			break;
		default:
			throw new IllegalArgumentException("Unknown named user type: " + namedUserType);
		}
		WebObjectSource source = factory.getObjectSource();
		WebFolder folder = (WebFolder) source.getObject(source.getFolderID(folderName), 8);
		if (!folder.isPopulated()) {
			folder.populate();
		}
		for (int i = 0; i < folder.size(); i++) {
			WebObjectInfo info = folder.get(i);
			if (info.getType() == 34 && name.equals(info.getName())) {
				return (WebUserEntity) (info instanceof WebUserEntity ? info : source.getObject(info.getID(), 34));
			}
		}
		throw new WebObjectsException("The built-in user " + name + " was not found.");
	}

	public WebUserSearch getNewUserSearchObject() {
		return new WebUserSearchImpl(factory);
	}

	public WebPrivilegeCategories getPrivilegeCategories(WebUserEntity userEntity) throws WebObjectsException {
		return ((WebUserEntityImpl) userEntity).getPrivilegeCategories();
	}

	public WebPrivilegeCategories getPrivilegeCategories(WebSecurityRole role) throws WebObjectsException {
		return ((WebSecurityRoleImpl) role).getPrivilegeCategories();
	}

	/**
	 * The security roles of the server, read from the security roles folder.
	 */
	public WebSecurityRole[] getSecurityRoles() throws WebObjectsException {
		WebObjectSource source = factory.getObjectSource();
		WebFolder folder = (WebFolder) source.getObject(
				source.getFolderID(EnumDSSXMLFolderNames.DssXmlFolderNameSecurityRoles), 8);
		if (!folder.isPopulated()) {
			folder.populate();
		}
		List<WebSecurityRole> roles = new ArrayList<WebSecurityRole>();
		for (int i = 0; i < folder.size(); i++) {
			WebObjectInfo info = folder.get(i);
			if (info.getType() == 44) {
				roles.add((WebSecurityRole) (info instanceof WebSecurityRole ? info : source.getObject(info.getID(), 44)));
			}
		}
		return roles.toArray(new WebSecurityRole[roles.size()]);
	}

	public WebContactsSource getContactsSource() {
		if (contactsSource == null) {
			contactsSource = new WebContactsSourceImpl(factory);
		}
		return contactsSource;
	}

	/**
	 * Saves the user or group, then applies its pending deltas, then moves or renames it when a
	 * folder or another name is given.
	 */
	WebObjectInfo save(WebUserEntityImpl user, String name, WebFolder parent) throws WebObjectsException {
		String sessionID = factory.getIServerSession().getSessionID();
		if (name != null && !name.equals(user.getName())) {
			user.setName(name);
		}
		if (user.isNew() || user.isDirty()) {
			try {
				WebUtils.getObjectServer().SaveObject(sessionID, user.getID(), 34, user.getXMLForSave(), 0);
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e);
			}
		}
		if (user.hasDelta()) {
			String deltaXML = "<mi><user_acct_svcs>" + user.getDeltaXml() + "</user_acct_svcs></mi>";
			try {
				DSSXMLClassFactory.getServerSessionInstance().getConfigServer().SubmitUserDelta(sessionID, deltaXML);
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e);
			}
			user.clearDeltas();
		}
		if (parent != null) {
			factory.getObjectSource().moveObject(user.getID(), 34, parent.getID());
		}
		return user;
	}
}
