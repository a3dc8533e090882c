/*
 * Renders the client-side layout statements of one root block from the layout context, chosen by
 * the rootBlockName or rootBlockIndex attribute, and writes no closing tag. renderOpenTag resolves
 * the block and passes it to renderLayoutFiles, which writes a newline and then the statements,
 * wrapped in a script element when genScript is "true". A block that cannot be resolved is logged
 * and produces no output.
 */
package com.ralrerix.web.tags;

import com.ralrerix.utils.config.ClientSideLayouts;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.blocks.Block;

/**
 * Renders the client side layout statements of a root block of the layout
 * context.
 */

public class JUILLayoutsTagImpl extends TagImpl {
	private static final long serialVersionUID = 6013941583035442975L;

	private static final String NEWLINE_STRING = "\r\n";

	private static final String ATTR_NAME_ROOT_BLOCK_INDEX = "rootBlockIndex";

	private static final String ATTR_NAME_ROOT_BLOCK_NAME = "rootBlockName";

	private static final String ATTR_NAME_GEN_SCRIPT = "genScript";

	private final static String CLASS_NAME = "com.ralrerix.web.tags.JUILLayoutsTagImpl";

	public JUILLayoutsTagImpl() {
		// Marks the tag as requiring a close tag, although renderCloseTag below writes nothing.
		setIsClosedRequired(true);
	}

	@Override
	public void renderCloseTag(MarkupOutput output, LayoutContext context) {
		// JUILLayoutsTag doesn't need a close tag
	}

	@Override
	public void renderOpenTag(MarkupOutput output, LayoutContext context) {
		String rootBlockIndexStr = getAttribute(ATTR_NAME_ROOT_BLOCK_INDEX);
		String rootBlockName = getAttribute(ATTR_NAME_ROOT_BLOCK_NAME);
		// if neither of these attributes are set, return immediately
		if (rootBlockIndexStr == null && rootBlockName == null) {
			return;
		}
		Block rootBlock = null;
		// The name wins when both attributes are set; the index is read only when no name is
		// given.
		if (rootBlockName != null) {
			rootBlock = context.getRootBlock(rootBlockName);
			if (rootBlock == null) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderOpenTag",
						"Inside '" + getTagName() + "': Unable to find a root block with a name of '" + rootBlockName
								+ "'");
			}
		} else {
			try {
				// A non-integer index such as "a1" is logged and leaves rootBlock null, and an
				// index past the last root block is logged the same way.
				int rootBlockIndex = Integer.parseInt(rootBlockIndexStr);
				rootBlock = context.getRootBlock(rootBlockIndex);
			} catch (NumberFormatException nfe) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderOpenTag",
						"Inside '" + getTagName() + "': Invalid " + ATTR_NAME_ROOT_BLOCK_INDEX + " attribute: '"
								+ rootBlockIndexStr + "': Expecting an integer.");
			} catch (IndexOutOfBoundsException ioobe) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderOpenTag",
						"Inside '" + getTagName() + "': " + ATTR_NAME_ROOT_BLOCK_INDEX
								+ " refers to non-existant block: '" + rootBlockIndexStr);
			}
		}
		if (rootBlock == null) {
			return;
		}
		// Boolean.valueOf gives true only for "true" in any letter case, so a missing genScript
		// attribute means no script wrapper; the layout class name passed is always "layoutClass".
		renderLayoutFiles(output, rootBlock, "layoutClass", Boolean.valueOf(getAttribute(ATTR_NAME_GEN_SCRIPT)));
	}

	private void renderLayoutFiles(MarkupOutput output, Block rootBlock, String layoutClassName, boolean genScriptTag) {
		// optionally wrap the layout statements in a script tag
		if (genScriptTag) {
			output.append("<script type=\"text/javascript\">");
		}
		output.append(NEWLINE_STRING);
		ClientSideLayouts.getLayoutStatementsFromBlock(output, rootBlock, layoutClassName);
		if (genScriptTag) {
			output.append("</script>");
			output.append(NEWLINE_STRING);
		}
	}

}
