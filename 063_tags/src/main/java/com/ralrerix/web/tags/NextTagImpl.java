/*
 * Advances a list during rendering. It looks up the list registered in the LayoutContext under its
 * list attribute and removes the first element. A ListTagImpl sees this size change and skips its
 * own removal. A name with no registered list raises a logged MalformedMethodException. An empty
 * list is left as it is.
 */
package com.ralrerix.web.tags;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;

import java.util.List;
import java.util.Locale;

/**
 * NextTagImpl is the implementation of {@link NextTag}.
 * 
 */
class NextTagImpl extends TagImpl implements NextTag {
	
	private static final String CLASS_NAME = "com.ralrerix.web.tags.NextTagImpl"; //$NON-NLS-1$
	
	private String listName;
	
	NextTagImpl() {
		super(TAG_NAME_NEXT);
		setDynamicInternal(true);
	}
	
	public String getListName() {
        // Each call re-reads the attribute and refreshes the cached field.
        this.listName = getAttribute(ATTR_NAME_LIST_NAME);
		return listName;
	}
	
	public void setListName(String name) throws UnmodifiableException {
		setAttribute(ATTR_NAME_LIST_NAME, name);
	}
	
	public void setAttribute(String name, String value)
		throws UnmodifiableException {
		
		super.setAttribute(name, value);
		
		name = name.toLowerCase(Locale.getDefault()).intern();
		
		if (ATTR_NAME_LIST_NAME == name) {
			this.listName = value;
		}
	}
	
	public void render(MarkupOutput mo, LayoutContext ctx)
		throws MalformedMethodException {
		
		if (ctx == null) {
			super.render(mo, null);
		}
		else {
			// The cached field is read here. It is set through setAttribute or getListName.
			List elements = ctx.getList(this.listName);
			if (elements == null) {
				MalformedMethodException ex_malformedmethod = new MalformedMethodException(generateErrorMessage(this, "No such a list with name: " + this.listName)); //$NON-NLS-1$
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "render", "EXCEPTION", (Throwable)ex_malformedmethod); //$NON-NLS-1$ //$NON-NLS-2$
				throw ex_malformedmethod;
			}
			
			if(elements.size() > 0) {
				elements.remove(0);
			}
		}
	}
}
