/*
 * Provides a read-only WebUserList over a LinkedList of user entities owned by one user entity.
 * Entries come in only through addInternal or through the SAX handler, which turns each depth-1
 * "u" element into a user resolved by its rfd attribute among the owner's dependents. elements()
 * sorts the list by display name, ignoring case, before enumerating it. Every mutating or paging
 * call throws UnsupportedOperationException, and the block getters report a single fixed block.
 * buildOis and buildXMLBody write the entries back out as dependents and "u" elements.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.admin.users.WebUserList;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.SortedSet;
import java.util.TreeSet;

import org.xml.sax.SAXException;

/**
 * Minimal implementation for reading the list of associated users for a user.
 */
class ReadOnlyUserListImpl implements WebUserList {

    private static final String CLASSNAME = "com.ralrerix.web.objects.ReadOnlyUserListImpl"; //$NON-NLS-1$
    /**
    * Users appear sorted by display name in ui
    */
    private static Comparator userComparator = new Comparator() {
        public int compare(Object obj1, Object obj2) {
            return getDisplayName(obj1).compareToIgnoreCase(
                getDisplayName(obj2));
        }

        private String getDisplayName(Object obj) {
            WebObjectInfo whichInfo = (WebObjectInfo) obj;

            return whichInfo.getDisplayName();
        }
    };
    Comparator getUserComparator() {
        return userComparator;
    }
    
    /**
     * Entity whose dependents resolve rfd values while parsing and receive each entry in buildOis.
     */
    WebUserEntityImpl owner;
    LinkedList entries;

    ReadOnlyUserListImpl(WebUserEntityImpl owner) {
        super();
        this.owner = owner;
        this.entries = new LinkedList();
    }


    public int size() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value",
                String.valueOf(entries.size()));
        }
        return entries.size();
    }


    public boolean contains(com.ralrerix.web.objects.admin.users.WebUserEntity element) {

        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "contains", "ENTRY", element);
        }

        boolean b = false;
        try {
            // Uses the entries' equals, so membership is not tied to display name.
            b = entries.contains(element);
        } finally {
            if(Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "contains", String.valueOf(b));
            }
        }
        return b;
    }


    public boolean isUpdatable() {
        return false;
    }


    public java.util.Enumeration<WebUserEntityImpl> elements() {
        // Sorts the stored list in place on every call, so later iteration also sees the sorted
        // order.
        Collections.sort(entries, getUserComparator());
        return Collections.enumeration(entries);
    }


    public void add(
        com.ralrerix.web.objects.admin.users.WebUserEntity element) {
        throw new UnsupportedOperationException("Operation add is not allowed for read-only list.");
    }


    public void remove(
        com.ralrerix.web.objects.admin.users.WebUserEntity element) {
        throw new UnsupportedOperationException("Operation remove is not allowed for read-only list.");
    }


    public void clear() {
        throw new UnsupportedOperationException("Operation clear is not allowed for read-only list.");

    }


    public com.ralrerix.web.objects.admin.users.WebUserList getAdded() {
        throw new UnsupportedOperationException("Operation getAdded is not allowed for read-only list.");
    }


    public com.ralrerix.web.objects.admin.users.WebUserList getRemoved() {
        throw new UnsupportedOperationException("Operation getRemoved is not allowed for read-only list.");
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


    public void gotoBlock(int value) throws WebObjectsException {
        throw new UnsupportedOperationException("Operation gotoBlock is not allowed for non-blocked list.");

    }


    public int getBlockBegin() {
        return 1;
    }


    /**
     * Returns -1 for the count while begin and position are both 1, since this list is never split
     * into blocks.
     */
    public int getBlockCount() {
        return -1;
    }


    public int getBlockPosition() {
        return 1;
    }


    public void setBlockCount(int value) throws WebObjectsException {
        throw new UnsupportedOperationException("Operation setBlockCount is not allowed for non-blocked list.");

    }


    public com.ralrerix.web.objects.admin.users.WebUserEntity next(
        java.util.Enumeration enumeration) {
        return (WebUserEntity) enumeration.nextElement();
    }


    /**
     * Throws ClassCastException if an entry is not a WebUserEntityImpl; the build methods depend
     * on this cast.
     */
    final WebUserEntityImpl nextImpl(Enumeration enumeration) {
        return (WebUserEntityImpl) enumeration.nextElement();
    }


    /**
     * Appends without a duplicate check, so the same entity can appear twice.
     */
    void addInternal(WebUserEntity whichEntity) {
        entries.add(whichEntity);
    }


    /**
     * Because the set uses the display-name comparator, two users whose names differ only in case
     * count as one, and only the first is kept.
     */
    SortedSet newUserSet() {
        return new TreeSet(userComparator);
    }


    void handleUserList(SAXSupport support, Collection result) 
    throws SAXSupportException {
        // Clears result first so it holds only the users from this parse; the handler adds each
        // parsed user to it.
        result.clear();
        new UserListHandler(support, result);
    }


    void buildOis(WebXMLBuilder whichBuilder) {
        buildOis(whichBuilder, entries);
    }


    /**
     * Registers each user in toDepend as a dependent of the owner on the builder.
     */
    void buildOis(WebXMLBuilder whichBuilder, Collection toDepend) {
        for (Enumeration enumeration = Collections.enumeration(toDepend); enumeration.hasMoreElements();) {
            owner.addDependent(whichBuilder, nextImpl(enumeration));
        }
    }


    void buildXMLBody(WebXMLBuilder whichBuilder) {
        builUserList(whichBuilder, entries);
    }


    /**
     * Writes one "u" element per user, with the user's idAttr as the rfd attribute and the name as
     * text. For example, two users produce two sibling "u" elements in list order.
     */
    void builUserList(WebXMLBuilder whichBuilder, Collection toBuild) {
        for (Enumeration elements = Collections.enumeration(toBuild); elements.hasMoreElements();) {
            whichBuilder.addChild("u");
            WebUserEntityImpl group = nextImpl(elements);
            whichBuilder.addAttribute("rfd", group.idAttr);
            whichBuilder.addText(group.getName());
            whichBuilder.closeElement();
        }
    }

    private class UserListHandler extends AbstractHandler {

        private Collection users;
        private WebUserEntityImpl user;

		UserListHandler(SAXSupport support, Collection users) throws SAXSupportException {
			super(support);
            this.users = users;
		}


		/**
		 * Event which is called at the beginning of a SAX element.
		 */
		protected void doStartElement(
			String uri,
			String localName, 
			String qName,
			AttributesXt attrs)
			throws SAXException {
			
            // Only "u" elements at depth 1 are read; the rfd value must name a dependent of the
            // owner, and that user's attributes are applied at once.
            if (depth == 1 && localName.equals("u")) {
                String fallrd = attrs.getValue("rfd");
                user = (WebUserEntityImpl) ReadOnlyUserListImpl.this.owner.getDependent(fallrd);
                user.handleUserAttributes(attrs);
            }
		}


		/**
		 * Event which is called at the end of a SAX element.
		 */
		protected void doEndElement(
			String uri, 
			String localName, 
			String qName) 
			throws SAXException {

            // The element text becomes the full name of the user found at the matching start tag,
            // and only then is the user added to the collection.
            if (depth == 1 && localName.equals("u")) {
                user.setFullNameImpl(getText());
                users.add(user);
            }
		}


    }
}
