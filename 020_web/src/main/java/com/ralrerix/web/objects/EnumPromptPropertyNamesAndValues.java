package com.ralrerix.web.objects;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The EnumPromptPropertyNamesAndValues interface holds values of the prompt display
 * properties.
 * <br>
 * pre90OOTBStyles: the built-in stylesheet names the "PSXSL" display property can name,
 * lowercased with an English locale, as the prompt transforms compare them.
 */
public interface EnumPromptPropertyNamesAndValues
{
	/**
	 * The built-in prompt stylesheets (lowercased), read-only.
	 */
	public static final Set pre90OOTBStyles = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[] {
		"promptconstant_textbox.xsl",
		"promptelement_cart.xsl",
		"promptexpression_cart.xsl",
		"promptexpression_hiercart_optsearch_drill_qual.xsl",
		"promptlevel_cart.xsl",
		"promptobject_cart.xsl",
		"promptobject_cart_hibrowsing.xsl"
	})));
}
