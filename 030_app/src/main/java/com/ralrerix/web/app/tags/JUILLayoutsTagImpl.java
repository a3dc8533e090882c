package com.ralrerix.web.app.tags;

import com.ralrerix.utils.config.ClientSideLayouts;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.tags.LayoutContext;

/**
 * <p>
 * Title: JUILLayoutsTagImpl
 * </p>
 * <p>
 * Description: Atom tag to render the generated layout statements for a rootBlock in a page.
 * </p>
 */
public class JUILLayoutsTagImpl extends AbstractPageResourceTagImpl {

    private static final String NEWLINE_STRING = "\r\n";
    private static final long serialVersionUID = 6013941583035442975L;
    private static final String ATTR_NAME_ROOT_BLOCK_INDEX = "rootBlockIndex";
    private static final String ATTR_NAME_ROOT_BLOCK_NAME = "rootBlockName";
    private static final String ATTR_NAME_GEN_SCRIPT = "genScript";

    private static final String CLASS_NAME = "com.ralrerix.web.app.tags.JUILLayoutsTagImpl";

    /**
     * Constructor
     */
    public JUILLayoutsTagImpl() {
        setIsClosedRequired(true);
    }

    public void renderOpenTag(MarkupOutput markupOutput, LayoutContext layoutContext) {
        // get the attribute (either index or name)
        String indexString = getAttribute(ATTR_NAME_ROOT_BLOCK_INDEX);
        String rootBlockName = getAttribute(ATTR_NAME_ROOT_BLOCK_NAME);

        // With neither attribute set, nothing is rendered and nothing is logged.
        if (indexString == null && rootBlockName == null) {
            // log nothing..
            return;
        }

        Block rootBlock = null;

        // The name takes precedence; the index is only read when no name is given.
        if (rootBlockName != null) {
            rootBlock = layoutContext.getRootBlock(rootBlockName);
            if (rootBlock == null) {
                Log.logger.logp(Level.SEVERE,
                    CLASS_NAME,
                    "renderOpenTag",
                    "Inside '" + getTagName() + "': Unable to find a root block with a name of '" + rootBlockName + "'");
            }
        }
        else {
            // index was specified. Parse as String to int and reference the rootblock by index
            try {
                // A non-numeric index, or one the layout context rejects as out of range, is
                // logged and rendering stops below.
                rootBlock = layoutContext.getRootBlock(Integer.parseInt(indexString));
            }
            catch (NumberFormatException ne) {
                Log.logger.logp(Level.SEVERE,
                    CLASS_NAME,
                    "renderOpenTag",
                    "Inside '" + getTagName() + "': Invalid " + ATTR_NAME_ROOT_BLOCK_INDEX + " attribute: '" + indexString + "': Expecting an integer.");
            }
            catch (IndexOutOfBoundsException ie) {
                Log.logger.logp(Level.SEVERE,
                    CLASS_NAME,
                    "renderOpenTag",
                    "Inside '" + getTagName() + "': " + ATTR_NAME_ROOT_BLOCK_INDEX + " refers to non-existant block: '" + indexString);
            }
        } // end else (try to use rootBlockIndex attribute)

        if (rootBlock == null) {
            // rootBlock was not found. Will have already logged something
            return;
        }

        // Boolean.valueOf is true only for "true", ignoring case; a missing or other value means
        // no script wrapper.
        boolean useScript = Boolean.valueOf(getAttribute(ATTR_NAME_GEN_SCRIPT)).booleanValue();
        PageComponent pageBean = getPage(layoutContext);
        boolean usePageScriptManager = usePageResourceManagerForScripts(pageBean);

        MarkupOutput pageScripts = markupOutput;

        // The resource manager gets its own output, so layouts are collected separately rather
        // than written inline.
        if (usePageScriptManager) {
            // create a new out to be registered with the page resource manager
            pageScripts = WebBeanFactory.getInstance().newMarkupOutput();
            // never surround by script if using the resource manager
            useScript = false;
        }

        renderLayoutFiles(pageScripts, rootBlock, "layoutClass", useScript);

        // pageBean is non-null here, since usePageScriptManager is only true for a non-null page.
        if (usePageScriptManager) {
            // register the new out with the page manager
            pageBean.getResourceManager().addScript(pageScripts);
        }
    }

    /**
     * Writes the layout statements for rootBlock, optionally inside a script element; the leading
     * newline is always written, the trailing one only after a script element.
     */
    private void renderLayoutFiles(MarkupOutput markupOutput, Block rootBlock, String apply, boolean genScripts) {
        if (genScripts) {
            markupOutput.append("<script type=\"text/javascript\">");
        }
        markupOutput.append(NEWLINE_STRING);
        ClientSideLayouts.getLayoutStatementsFromBlock(markupOutput, rootBlock, apply);
        if (genScripts) {
            markupOutput.append("</script>");
            markupOutput.append(NEWLINE_STRING);
        }
    }

    /**
     * Nothing to close; all output is written by the open tag.
     */
    public void renderCloseTag(MarkupOutput markupOutput, LayoutContext layoutContext) {}
}
