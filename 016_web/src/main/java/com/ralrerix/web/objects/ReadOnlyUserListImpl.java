/*
 * Holds a read-only, in-memory list of user entities belonging to an owning entity, and converts
 * users to and from XML. handleUserList parses u elements with a SAX handler that resolves each
 * one to a dependent of the owner and adds it to a caller-supplied collection. elements() sorts
 * the stored entries by display name, ignoring case, before enumerating them, and the build
 * methods write entries out in the same u element shape the handler reads. The add, remove and
 * clear operations, the added/removed views and the block-navigation operations all throw
 * UnsupportedOperationException, and the list reports itself as one unscrollable block.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.admin.users.WebUserList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.xml.sax.SAXException;

class ReadOnlyUserListImpl implements WebUserList {

	private static final String CLASSNAME = "com.ralrerix.web.objects.ReadOnlyUserListImpl";

	WebUserEntityImpl owner;
	LinkedList entries;

	/**
	 * Orders by WebObjectInfo display name using compareToIgnoreCase, so "alice" sorts before
	 * "Bob". An element that is not a WebObjectInfo makes compare throw ClassCastException.
	 */
	private static Comparator userComparator = new Comparator() {
		public int compare(Object e1, Object e2) {
			return getDisplayName(e1).compareToIgnoreCase(getDisplayName(e2));
		}

		private String getDisplayName(Object o) {
			return ((WebObjectInfo) o).getDisplayName();
		}
	};

	Comparator getUserComparator() {
		return userComparator;
	}

	ReadOnlyUserListImpl(WebUserEntityImpl owner) {
		this.owner = owner;

		entries = new LinkedList();
	}

	/**
	 * The FINE check means the count is turned into a string for the log only when that level is
	 * enabled.
	 */
	public int size() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value",
					String.valueOf(entries.size())); //$NON-NLS-1$
		}
		return entries.size();
	}

	public boolean contains(WebUserEntity entry) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "contains", "ENTRY", entry);

		// Starts as false, so the exit log in finally reports false if entries.contains throws.
		boolean returnValue = false;
		try {
			returnValue = entries.contains(entry);
			return returnValue;
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "contains", String
						.valueOf(returnValue));
		}
	}

	@SuppressWarnings("unchecked")
	public Enumeration<WebUserEntityImpl> elements() {

		// The stored list is sorted in place. Later calls to buildOis and buildXMLBody therefore
		// also see the entries in display-name order.
		Collections.sort(entries, getUserComparator());

		return Collections.enumeration(entries);
	}

	/**
	 * Casts the next element, so an enumeration holding anything other than a WebUserEntity throws
	 * ClassCastException.
	 */
	public WebUserEntity next(Enumeration e) {
		return (WebUserEntity) e.nextElement();	
	}

	public boolean isUpdatable() {
		return false;
	}

	public void add(WebUserEntity userEntity) {
		throw new UnsupportedOperationException(
				"Operation add is not allowed for read-only list.");
	}

	public void remove(WebUserEntity userEntity) {
		throw new UnsupportedOperationException(
				"Operation remove is not allowed for read-only list.");
	}

	public void clear() {
		throw new UnsupportedOperationException(
				"Operation clear is not allowed for read-only list.");
	}

	public WebUserList getAdded() {
		throw new UnsupportedOperationException(
				"Operation getAdded is not allowed for read-only list.");
	}

	public WebUserList getRemoved() {
		throw new UnsupportedOperationException(
				"Operation getRemoved is not allowed for read-only list.");
	}

	public boolean isScrollable() {
		return false;
	}

	public boolean hasNextBlock() {
		return false;
	}

	public boolean hasPreviousBlock() {
		return false;
	}

	public void gotoBlock(int nBlock) throws WebObjectsException {
		throw new UnsupportedOperationException(
				"Operation gotoBlock is not allowed for non-blocked list.");
	}

	/**
	 * Reported as a single block: begin and position are 1 and the count is -1, consistent with
	 * hasNextBlock and hasPreviousBlock returning false.
	 */
	public int getBlockBegin() {
		return 1;
	}

	public int getBlockCount() {
		return -1;
	}

	public int getBlockPosition() {
		return 1;
	}

	public void setBlockCount(int nBlockCount) throws WebObjectsException {
		throw new UnsupportedOperationException(
				"Operation setBlockCount is not allowed for non-blocked list.");
	}

	final WebUserEntityImpl nextImpl(Enumeration<WebUserEntityImpl> e) {
		return (WebUserEntityImpl) e.nextElement();
	}

	/**
	 * Appends to the LinkedList with no duplicate check and no sorting; ordering happens only in
	 * elements().
	 */
	void addInternal(WebUserEntity entry) {
		entries.add(entry);
	}

	/**
	 * A TreeSet using this comparator treats two users whose display names differ only in case as
	 * equal. When the second one is added, it is dropped.
	 */
	SortedSet newUserSet() {
		return new TreeSet(userComparator);
	}

	/**
	 * Parses the collection of users from an XML response.
	 * 
	 * @param sax the SAXSupport
	 * @param users the list to add the handled users to
	 * @throws com.ralrerix.utils.xml.SAXSupportException
	 */
	void handleUserList(SAXSupport sax, Collection users)
			throws SAXSupportException {
		// The collection is emptied first so users from an earlier parse do not remain.
		// Constructing the handler is the only further step, and its element callbacks add the
		// parsed users.
		users.clear();
		new UserListHandler(sax, users);
	}

	/**
	 * this class builds a collection of WebUsers from a source XML document
	 */
	private class UserListHandler extends AbstractHandler {

		/**
		 * user carries the entity found at a u start tag until the matching end tag adds it to
		 * users.
		 */
		private Collection users;
		private WebUserEntityImpl user;

		UserListHandler(SAXSupport sax, Collection users)
				throws SAXSupportException {
			super(sax);
			this.users = users;
		}

		/**
		 * Only u elements directly under the root (depth 1) are read. rfd names the owner's
		 * dependent to look up, and member, when present, gives the source type; otherwise the
		 * source type defaults to a one-element list holding MSTR.
		 */
		protected void doStartElement(String namespaceURI, String localName,
				String qName, AttributesXt atts) throws SAXException {
			// its a user
			if (depth == 1 && localName.equals("u")) {
				String userid = atts.getValue("rfd");
				user = (WebUserEntityImpl) owner.getDependent(userid);
				if (atts.getIndex("member") != -1) {
					String sourceType = atts.getValue("member");
					user.setSourceType(EnumUserGroupSourceType
							.getValue(sourceType));
				} else {
					List sourceType = new ArrayList();
					sourceType.add(EnumUserGroupSourceType.MSTR);
					user.setSourceType(sourceType);
				}
				// update addn user attributes from response
				user.handleUserAttributes(atts);
			}
		}

		protected void doEndElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			if (depth == 1) {
				// only closing </u> elements are handled
				if (localName.equals("u")) {
					// The element's text becomes the full name, so a user is added only after its
					// whole element has been read.
					user.setFullNameImpl(getText());
					users.add(user);
				}
			}
		}
	}

	/**
	 * builds the definition objects for a collection of users/groups.
	 * 
	 * @param body Message body builder
	 */

	void buildOis(WebXMLBuilder body) {
		buildOis(body, entries);
	}

	void buildOis(WebXMLBuilder body, Collection users) {
		for (Enumeration e = Collections.enumeration(users); e
				.hasMoreElements();) {
			// Registers each user with the owner in the builder, in the collection's iteration
			// order.
			owner.addDependent(body, nextImpl(e));
		}
	}

	/**
	 * builds the xml body for a collection of users/groups.
	 * 
	 * @param body Message body builder
	 */

	void buildXMLBody(WebXMLBuilder body) {
		builUserList(body, entries);
	}

	void builUserList(WebXMLBuilder body, Collection users) {
		for (Enumeration e = Collections.enumeration(users); e
				.hasMoreElements();) {
			// Each user becomes a u element with its idAttr in rfd and its name as text, the shape
			// UserListHandler parses.
			body.addChild("u");
			WebUserEntityImpl member = (WebUserEntityImpl) nextImpl(e);
			body.addAttribute("rfd", member.idAttr);
			body.addText(member.getName());
			body.closeElement();
		}
	}

}
