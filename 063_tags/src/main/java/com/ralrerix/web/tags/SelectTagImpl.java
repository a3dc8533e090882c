/*
 * Builds option child tags from a HashList of value-to-text pairs. Each pair adds one option with
 * a value attribute and a text child. The option also gets selected="1" when its key equals the
 * given selected value. The two-argument form adds text without escaping.
 */
package com.ralrerix.web.tags;

import com.ralrerix.utils.HashList;

/**
 * SelectTagImpl is the implementation of {@link SelectTag}.
 * 
 */
class SelectTagImpl extends TagImpl implements SelectTag {
	private static final long serialVersionUID = 1L;

	SelectTagImpl() {
		super("select"); //$NON-NLS-1$
	}

	public Tag addOption() throws UnmodifiableException {
		return addChild(TagsFactory.getInstance().newTag("option"));
	}

	public void addOptions(HashList<String, String> list, String selected_option_value)
		throws UnmodifiableException {
        addOptions(list, selected_option_value, false);
	}

	public void addOptions(HashList<String, String> list, String selected_option_value, boolean escapeText)
		throws UnmodifiableException {
		Tag option = null;
		// A null list adds nothing.
		if(list != null)
		{
		    for (int i = 0; i < list.size(); i++) {
	            option = addOption();
	           
				option.setAttribute("value", (String)list.getKey(i)); //$NON-NLS-1$
				option.addTextChild((String)list.get(i), escapeText);

				// Example: keys ["a", "b"] with a selected value of "b" mark only the second
				// option. A null selected value marks none.
				if(((String)list.getKey(i)).equals(selected_option_value)) {
					option.setAttribute("selected", "1"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
	}
}
