/*
 * Renders its children once per element of a list obtained from the tag's bound method. The
 * method's result is copied into a new ArrayList. That result may be an Enumeration, Iterator,
 * HashList or List, or null for an empty list. The copy is registered in the LayoutContext under
 * the tag's id, so a NextTagImpl inside can remove its head. Children render while the list is
 * non-empty. When a pass removes nothing, the head is dropped here, and afterwards the list is
 * unregistered.
 */
package com.ralrerix.web.tags;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * ListTagImpl is the implementation of {@link ListTag}.
 * 
 */
class ListTagImpl extends DynamicTagImpl implements ListTag {
		
	private static final String CLASS_NAME = "com.ralrerix.web.tags.ListTagImpl"; //$NON-NLS-1$
	
	/**
	 * The list's id. It is set only through setAttribute under ATTR_NAME_LIST_NAME.
	 */
	private String name;
	
	ListTagImpl() {
		super(TAG_NAME_LIST);
	}

	public String getListName() {
		return name;
	}
	
	public void setListName(String name) throws UnmodifiableException {
		setAttribute(ATTR_NAME_LIST_NAME, name);
	}
	
	public void setAttribute(String name, String value)
		throws UnmodifiableException {
		
		super.setAttribute(name, value);
		
		name = name.toLowerCase(Locale.getDefault()).intern();
		
		if (ATTR_NAME_LIST_NAME == name) {
			this.name = value;
		}
	}
	
	public void render(MarkupOutput mo, LayoutContext ctx)
		throws MalformedMethodException {
		
		// With no context, the superclass render is used and no method is invoked.
		if (ctx == null) {
			super.render(mo, null);
		}
		else {
			checkNullObject(name, "Null list name.");//$NON-NLS-1$
			try {
				
				Object ret = invokeMethod(mo, ctx);
				
				Object list = null;
				// A null result becomes an empty list. It is still registered and removed, but the
				// render loop does not run.
				if (ret == null) {
					list = new ArrayList();
				}
				else if (ret instanceof Enumeration) {
					list = new ArrayList();
					
					Enumeration elements = (Enumeration)ret;
					while (elements.hasMoreElements()) {
						((ArrayList)list).add(elements.nextElement());
					}
				}
				else if (ret instanceof HashList) {
					HashList elements = (HashList)ret;
					list = new ArrayList(elements.size());
					
					for (int i = 0; i < elements.size(); i++) {
						((ArrayList)list).add(elements.get(i));
					}
				}
				else if (ret instanceof List) {
					// A plain List is copied, so removals during rendering never touch the list
					// the method returned.
					list = new ArrayList((List)ret);
				}
				else if (ret instanceof Iterator) {
					list = new ArrayList();
					
					Iterator elements = (Iterator)ret;
					while (elements.hasNext()) {
						((ArrayList)list).add(elements.next());
					}
				}
				else {
					// Any other result type, such as an array, is rejected with a logged
					// MalformedMethodException.
					MalformedMethodException ex_malformedmethod = new MalformedMethodException(generateErrorMessage(this, "Unsupported type, needs Enumeration, Iterator, HashList, or List.")); //$NON-NLS-1$
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "render", "EXCEPTION", (Throwable)ex_malformedmethod); //$NON-NLS-1$ //$NON-NLS-2$
					throw ex_malformedmethod;
				}

				try {
					// An IllegalArgumentException from addList is wrapped in a
					// MalformedMethodException, keeping it as the cause.
					ctx.addList(name, (List)list);
				} catch (IllegalArgumentException e) {
					MalformedMethodException ex_malformedmethod = new MalformedMethodException(generateErrorMessage(this, "Cannot cache the list: " + name), e); //$NON-NLS-1$
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "render", "EXCEPTION", (Throwable)ex_malformedmethod); //$NON-NLS-1$ //$NON-NLS-2$
					throw ex_malformedmethod;
				}
				
				// Example with three elements: a pass with one next tag removes one element,
				// giving three passes. A pass with no next tag leaves the size unchanged, so the
				// manual removal below still gives three passes. A pass with two next tags removes
				// two elements, leaving fewer passes.
				while (((List)list).size() > 0) {
					int preSize = ((List)list).size();
					super.render(mo, ctx);
					int curSize = ((List)list).size();
					
					// If "next" tags are not used, terminate the rendering
					// by removing the first element manually.
					if (preSize == curSize) {
						((List)list).remove(0);
					}
				}
				
				ctx.removeList(this.name);
			}
			catch(EmptyListException e) {
				// Skip this list.
			}
		}
	}
}
