/*
 * Keeps the selected contacts of the user that its target UserBean holds. The first data
 * collection loads the selection from that user's contacts. An update event then replaces it from
 * an encoded argument string, and a save writes it back and marks it for reloading. The
 * readFromUserEntity flag is kept in flat state, and the selection is stored only while the flag
 * is false, because otherwise it will be reloaded from the user anyway.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.gui.ContactCartElement;
import com.ralrerix.web.beans.UserBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscriptionContact;
import com.ralrerix.web.objects.WebSubscriptionContacts;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

import java.io.UnsupportedEncodingException;

class UserContactsBrowserBeanImpl extends ContactsBrowserBeanImpl implements UserContactsBrowserBean {

	/**
	 * True means the next doCollectData reloads the selection from the user; false means the
	 * selection holds edits that must travel in flat state.
	 */
	private boolean readFromUserEntity = true;
	private SimpleList selections;
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.UserContactsBrowserBeanImpl";

	UserContactsBrowserBeanImpl() {
		init();
		setBlockCount(-1);
	}
	
	protected void resetBlockBeginCount() {
		// always fetch all contacts in a single block
		setBlockBegin(1);
		setBlockCount(-1);
	}

	/**
	 * Replaces the list with a new empty one rather than clearing it; both the constructor and
	 * updateSelections rely on this.
	 */
	void init() {
		selections = new SimpleListObj();	
	}
	
	protected int getContactsTypeFilter() {
		return 3;
	} 
	
	protected int getEnabledContactsFlag() {
		return -1;
	}
	
	protected boolean showSecurityEnabledContactsOnly() {
		return false;
	}


    /**
     * The order is superclass state, then the flag, then the selections only if the flag is false;
     * reading consumes tokens in that same order, so the flag must be restored before it is
     * tested.
     */
    protected void doFlatState(FlatStateSerializer flatStateSerializer,
            int uiContext, FlatStateTokenizer flatStateTokenizer) {

         super.doFlatState(flatStateSerializer, uiContext,
                 flatStateTokenizer);

         boolean serialized = (flatStateSerializer != null);

         if (serialized) {
             flatStateSerializer.addBoolean(readFromUserEntity);
         } else {
             readFromUserEntity = flatStateTokenizer.nextBoolean();
         }
         if (!readFromUserEntity) {
             if (serialized) {
                 saveSelectionsInState(flatStateSerializer);
             } else {
                 restoreSelectionsFromState(flatStateTokenizer);
             }
         }
     }


	/**
	 * Mirrors saveSelectionsInState: a count, then for each element its type, key and display
	 * name. The elements are appended to the current list.
	 */
	private void restoreSelectionsFromState(FlatStateTokenizer flatStateTokenizer) {
		int size = flatStateTokenizer.nextInt();
		for (int i = 0; i < size; i++) {
		    int type = flatStateTokenizer.nextInt();
		    String key = flatStateTokenizer.nextStr();
		    String dispName = flatStateTokenizer.nextStr();
		    ContactCartElement element = ContactCartElement.newElement(dispName, type, key);
			getSelectedContactElements().add(element);			            
		}
	}

	private void saveSelectionsInState(FlatStateSerializer serializer) {
		serializer.addInt(selections.size());
		for (int i = 0; i < selections.size(); i++) {
			ContactCartElement cartElement = (ContactCartElement) selections.item(i);
			serializer.addInt(cartElement.getType());			
			serializer.addStr(cartElement.getKey());
			serializer.addStr(cartElement.getDisplayName());
		}	
	}

	
	public SimpleList getSelectedContactElements() {
		return selections;
	}

	/**
	 * The list is replaced even for an empty argument, so an empty value clears the selection.
	 * Example: "1|~abc|~Ann%20Lee" gives type 1, key "abc" and the URL-decoded display name. A
	 * non-numeric type throws NumberFormatException, a token count that is not a multiple of three
	 * runs past the array, and a decoding failure keeps the raw name.
	 */
	void updateSelections(String argumentValue) {
		
		init();
		if (StringUtils.isNotEmpty(argumentValue)) {
			// entries are triples of type, key and URL-encoded display name
			String[] tokens = argumentValue.split("\\|~");

			for(int i = 0; i < tokens.length;) {
				int type = Integer.parseInt(tokens[i++]);
				String key = tokens[i++];
				String dispName = tokens[i++];
				try {
					dispName = WebURLDecoder.decode(dispName, "utf-8");
				} catch (UnsupportedEncodingException e) {
				}				
				ContactCartElement element = ContactCartElement.newElement(dispName, type, key);
				getSelectedContactElements().add(element);			
			}
		}
	}
	/**
	 * The load happens only while the flag is true and then clears it, so later requests keep the
	 * user's edits; a load that throws leaves the flag true and is tried again next time.
	 */
	public void doCollectData() {
	    super.doCollectData();
	     try {
	         if (readFromUserEntity) {
	        	 getSelectionsFromUserEntity();
	        	 readFromUserEntity = false;
	         }
	     } catch (WebBeanException e) {
	     }
	}
	
	protected WebEventHandler newDefaultEventHandler() {
		return new UserContactsBrowserEventHandlerImpl();
	}

	/**
	 * Starts from an empty selection, so a missing user or a user without contacts leaves nothing
	 * selected.
	 */
	private void getSelectionsFromUserEntity() throws WebBeanException {
		try {
			selections.clear();
			WebUser webUser = getWebUser();
			if(webUser != null) {
				WebSubscriptionContacts contacts = webUser.getContacts();
				if(contacts != null) {
					for(int i = 0; i < contacts.size(); i++) {
						ContactCartElement element = ContactCartElement.newElement(contacts.get(i), true);
						selections.add(element);
					}
				}
			}
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
		
	}

	/**
	 * Throws a runtime exception when the target is not a UserBean, and returns null when the
	 * entity is missing or is a group.
	 */
	private WebUser getWebUser() throws WebBeanException {
		WebUser webUser = null;
		if(getTargetBean() instanceof UserBean) {
			WebUserEntity userEntity = ((UserBean)getTargetBean()).getUserEntityObject();
			if (userEntity != null && !userEntity.isGroup()) {
				webUser = (WebUser)userEntity;
			}
		} else {
			throw new WebAppRuntimeException("Cannot use UserContactsBrowserBean without UserBean as a target ");
		}
		return webUser;
	}
	
	/**
	 * Replaces the user's contacts with contacts looked up from the contacts source by key and
	 * mapped type, each renamed to its display name. The finally block sets the flag even when
	 * this fails, so the next collection reloads from the user.
	 */
	void saveSelections() throws WebBeanException {
		final WebUser webUser = getWebUser();
		try {
			if (webUser != null) {
				WebSubscriptionContacts contacts = webUser.getContacts();
				if (contacts != null) {
					contacts.clear();
					for (int i = 0; i < selections.size(); i++) {
						ContactCartElement cartElement = (ContactCartElement) selections.item(i);
						int type = ContactCartElement.mapToContactType(cartElement.getType());
						WebSubscriptionContact contact = getContactsSource().getContact(cartElement.getKey(), type);
						contact.setName(cartElement.getDisplayName());
						contacts.add(contact);
					}
				}
			}
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		} finally {
			readFromUserEntity = true;
		}
	}
	

}
