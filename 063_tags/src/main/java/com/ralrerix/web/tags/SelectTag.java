package com.ralrerix.web.tags;

import com.ralrerix.utils.HashList;

/**
 * <code>SelectTag</code> is the definition of &lt;select&gt; tag.
 */
public interface SelectTag extends Tag {
	
	/**
	 * Add a child &lt;option&gt; tag.
	 * 
	 * @return Tag &lt;option&gt; tag.
	 * @throws UnmodifiableException if <code>SelectTag</code> is sealed.
	 */
	public Tag addOption() throws UnmodifiableException;
	
	/**
	 * Adds all the &lt;option&gt; tag to this &lt;select&gt; tag.
	 * 
	 * @param values
	 *            HashList composed of pairs of "option value vs. option text".
	 * @param selected_option_value
	 *            The option value which will be marked as selected.
	 *            Nothing is selected if there is no such option value.
	 * @throws UnmodifiableException
	 *             if this tag is sealed.
	 */
	public void addOptions(HashList<String, String> values, String selected_option_value) 
		throws UnmodifiableException;
	
   /**
     * Adds all the &lt;option&gt; tag to this &lt;select&gt; tag.
     * 
     * @param values
     *            HashList composed of pairs of "option value vs. option text".
     * @param selected_option_value
     *            The option value which will be marked as selected.
     *            Nothing is selected if there is no such option value.
     * @param escapeText whether enables auto escaping for option text nodes.
     * @throws UnmodifiableException
     *             if this tag is sealed.
     */
    public void addOptions(HashList<String, String> values, String selected_option_value, boolean escapeText) 
        throws UnmodifiableException;
}
