package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.gui.IncrementalFetchImpl;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.PromptObject;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsPrompt;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Enumeration;

/**
 * This transform renders Promps in "object browsing" style
 * 
 * <p>
 * Old Parameters are
 * 
 * <ul>
 * <li><b>backToParentFolderImage</b> (Static) Image for going up in browsing
 * path for object prompts.
 * <li><b>folderPathSeparator</b> Used to separate folder names in current
 * browsing path.
 * <li><b>cssItemName</b> Emits style attribute to each cart item.
 * </ul>
 * 
 * @deprecated
 */
@Deprecated
public class PromptObjectBrowsingTransform extends PromptCartTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptObjectBrowsingTransform";

    /**
     * (Static) Image for going up in browsing path for object prompds.
     */
    public FormalParameter backToParentFolderImage = null;

    /**
     * Used to separate folder names in current browsing path.
     */
    public FormalParameter folderPathSeparator = null;

    /**
     * Emits style attribute to each cart item
     */
    public FormalParameter cssItemName = null;

    /**
     * Image for going up in browsing path for object prompts, instantiated.
     */
    protected String _backToParentFolderImage = null;

    /**
     * Used to separate folder names in current browsing path, instantiated.
     */
    private String _folderPathSeparator = null;

    /**
     * Emits style attribute to each cart item, instantiated.
     */
    private String _cssItemName = null;

    private Boolean _isThereAnyFoldersToRender = null;

    private int lastHiddenAncestor = -1;

    /**
     * Current browsing path
     */
    protected String browsePath = "";

    /**
     * Default constructor.
     */
    public PromptObjectBrowsingTransform() {
        super();

        // setup format parameters
        backToParentFolderImage = addFormalParameter("backToParentFolderImage",
                1, "arrow_shiftleft.gif",
                "Image for going up in browsing path for object prompts.");
        folderPathSeparator = addFormalParameter("folderPathSeparator",
                1, " > ",
                "Character used as separator in browsing path for object prompts.");
        cssItemName = addFormalParameter("cssItemName", 1,
                "prompt-input-name", "The style to be applied in text");

        // set annotation
        setAnnotation(backToParentFolderImage, FormalParameterAnnotation.USABLE);
        setAnnotation(folderPathSeparator, FormalParameterAnnotation.USABLE);
        setAnnotation(cssItemName, FormalParameterAnnotation.USABLE);
    }

    /**
     * Write a browsable path, followed by the sub folder pull down, then a
     * possibly empty cart showing already selected items
     * 
     * @param output
     *            the MarkupOutput to render the prompt content to.
     */
    public void renderPromptContent(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderPromptContent", output);

        // The first pass decides the layout and caches the answer, so every later call in this
        // instance renders the same way even if the display units change. Folder mode writes the
        // path, the back button, the sub-folder list and the cart inside one paragraph. Otherwise
        // the superclass layout is used.
        if (isThereAnyFolderToRender().booleanValue()) {
            output.append("<P>");
            // Read the style before any label is rendered, because renderLabel writes _cssItemName
            // into each SPAN class. The else branch never sets it.
            _cssItemName = (String) cssItemName.getValue();
            renderFoldersPath(output);
            renderBackParentButton(output);
            output.append("<BR />\n");
            renderSubFolderPullDown(output);
            renderCart(output);
            output.append("</P>");
        } else {
            super.renderPromptContent(output); // for attributes
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderPromptContent");
    }

    protected Boolean isThereAnyFolderToRender() {
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.entering(CLASS_NAME, "isThereAnyFolderToRender");

        // The result is computed once and cached in the field; null means "not yet computed". It
        // starts as FALSE, so a null unit list or an exception while scanning leaves it FALSE, and
        // the superclass rendering is used.
        if (_isThereAnyFoldersToRender == null) {
            _isThereAnyFoldersToRender = Boolean.FALSE;
            WebDisplayUnits displayUnits = getAvailableDisplayUnits();

            if (displayUnits != null) {
                try {
                    WebDisplayUnit element = null;

                    for (int i = 0; i < displayUnits.size(); i++) {
                        element = displayUnits.get(i);
                        if (element != null
                                && element.getDisplayUnitType() == 8) {
                            _isThereAnyFoldersToRender = Boolean.TRUE;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    Log.logger
                            .logp(Level.WARNING, CLASS_NAME,
                                    "isThereAnyFolderToRender", ex
                                            + " Error while processing the display units: "
                                            + ex.getMessage());
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.exiting(CLASS_NAME, "isThereAnyFolderToRender",
                    _isThereAnyFoldersToRender);

        return _isThereAnyFoldersToRender;
    }

    /**
     * Render a cart capable of selections of will show the selection that has
     * already been made. If browsing allow, only allow selections of prompt
     * object(s) presented in the current folder (current position).
     * 
     * @param output
     *            the MarkupOutput to render this cart.
     */
    public void renderCart(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderCart", new Object[] { output });

        Enumeration avaList = null;
        WebSearch search = null;
        WebObjectsPrompt promptBean = (WebObjectsPrompt) getPrompt()
                .getWebPrompt();

        // Suggested answers take precedence. When they are present the search restriction is
        // neither changed nor submitted.
        if (promptBean.getSuggestedAnswers() != null)
            // use the suggested answers held by the prompt
            avaList = promptBean.getSuggestedAnswers().elements();
        else {
            // Now get the list of available items
            search = ((WebObjectsPrompt) getPrompt().getWebPrompt())
                    .getSearchRestriction();

            if (search != null) {
                try {
                    // if the user has entered a pattern then turn on search
                    // pattern flag
                    if (getPrompt().getUserSearchPattern() == null
                            || getPrompt().getUserSearchPattern().length() <= 0) {
                        // With no user pattern, bit 0x100 is cleared and the search is rooted at
                        // the first available display unit. With a pattern, bits 1 and 0x100 are
                        // both set instead and the root is left as it was.
                        search.setSearchFlags((search.getSearchFlags() & ~0x100));

                        if (getAvailableDisplayUnits().get(0) != null)
                            search.setSearchRoot(getAvailableDisplayUnits()
                                    .get(0).getID());
                    } else
                        search
                                .setSearchFlags((search.getSearchFlags()
                                        | 1 | 0x100));

                    // If submitting or reading the results fails, the failure is only logged and
                    // avaList stays null. The cart is then rendered with no available items rather
                    // than aborting the prompt.
                    search.submit();
                    avaList = search.getResults().elements();
                } catch (WebObjectsException ex) {
                    Log.logger
                            .logp(Level.WARNING, CLASS_NAME, "renderCart",
                                    "(" + ex.getErrorCode()
                                            + ") Error while getting the list of available items: "
                                            + ex.getMessage());
                } catch (Exception ex) {
                    Log.logger
                            .logp(Level.WARNING, CLASS_NAME, "renderCart", ex
                                    + " Error while retrieving the list of available items: "
                                    + ex.getMessage());
                }
            }
        }
        // This must run before the cart renders, so the cart sees the current block and total
        // counts of the search that was just submitted.
        updateIncrementalFetchCartProperties();

        getCart().renderCart(output, avaList, getSelectedItems());

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderCart");
    }

    /**
     * Update the incremental Fetch cart properties. This method will update the
     * 'blockCount', 'blockBegin', 'totalCount' or other properties of the cart
     * in order to render the search results properly.
     */
    protected void updateIncrementalFetchCartProperties() {
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.entering(CLASS_NAME,
                    "updateIncrementalFetchCartProperties");

        if (isIncrementalFetchAvailable()) {
            IncrementalFetchImpl ifProperty = (IncrementalFetchImpl) getCart()
                    .getProperty("incrementalFetch");

            if (ifProperty != null) {
                WebSearch search = null;

                search = ((WebObjectsPrompt) getPrompt().getWebPrompt())
                        .getSearchRestriction();

                if (search != null) {
                    try {
                        // Setup the incremental fetch properties
                        ifProperty.setProperty("blockCount", _blockCount);
                        // blockBegin comes from the search, and totalCount is the number of result
                        // children it returned. blockCount comes from the transform's own
                        // _blockCount.
                        ifProperty.setProperty("blockBegin", search
                                .getBlockBegin());
                        ifProperty.setProperty("totalCount", search
                                .getResults().getChildCount());
                    } catch (WebObjectsException wex) {
                        Log.logger.logp(Level.WARNING, CLASS_NAME,
                                "updateIncrementalFetchCartProperties",
                                "Couldn't retrieve search results.", wex);
                    }
                }
            }
        } else {
            // When incremental fetch is unavailable, the cart is told so explicitly instead of
            // being left with stale paging properties.
            getCart().setProperty("incrementalFetchAvailable", Boolean.FALSE);
        }

        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.exiting(CLASS_NAME,
                    "updateIncrementalFetchCartProperties");
    }

    /**
     * Render the current folder path
     * 
     * @param output
     *            the MarkupOutput to render the folder path to.
     */
    public void renderFoldersPath(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderFoldersPath", output);

        WebDisplayUnits displayUnits = getAvailableDisplayUnits();

        if (displayUnits != null) {
            try {
                WebFolder folder = null;
                WebDisplayUnit unit = (WebDisplayUnit) displayUnits.get(0);

                // The path is only drawn when the first display unit is itself a folder, so this
                // renders nothing for any other first unit.
                if (unit != null && unit.isObjectInfo()
                        && unit.getDisplayUnitType() == 8) {
                    folder = (WebFolder) unit;
                    renderLabel(output, getDescriptor(549) + ":");
                    output.append("&nbsp;");

                    // Read the separator before writeAncestors runs, because it appends
                    // _folderPathSeparator after every visible ancestor.
                    _folderPathSeparator = (String) folderPathSeparator
                            .getValue();

                    // Start from the last ancestor index. writeAncestors recurses toward index 0
                    // before writing, so names come out root-first. For example, ancestors [Root,
                    // Sub] produce "Root > Sub > " followed by the current folder name.
                    writeAncestors(output, folder.getAncestors(), folder
                            .getAncestors().size() - 1);

                    output.append(HTMLHelper.encode(folder.getDisplayName()));
                    output.append("&nbsp;");

                    // the browse path points at the parent folder when there is one
                    if (folder.getParent() != null) {
                        WebFolder parentFolder = folder.getParent
                                ();
                        // The hidden field value has the form id~type~name, for example
                        // "ABC~8~Reports". It names the parent folder, or the current folder when
                        // there is no parent.
                        browsePath = parentFolder.getID()
                                + "~"
                                + parentFolder.getType()
                                + "~"
                                + parentFolder.getDisplayName();
                    } else
                        browsePath = folder.getID()
                                + "~"
                                + folder.getType()
                                + "~"
                                + folder.getDisplayName();

                    HTMLHelper.newInputHidden(getArgumentName(8224),
                            browsePath, newNamespaceEncoder()).render(output);
                }
            } catch (Exception ex) {
                Log.logger.logp(Level.WARNING, CLASS_NAME,
                        "renderFoldersPath", ex.getMessage(), ex);
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderFoldersPath");

    }

    public void renderBackParentButton(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderBackParentButton",
                    new Object[] { output });

        // This uses _backToParentFolderImage, which initializeImages sets; if that has not run,
        // the source is null. Width and height are fixed at 14 by 15.
        InputTag buttonImage = HTMLHelper.newInputImage(
                getArgumentName(8238),
                _backToParentFolderImage // Source
                , "14" // Width
                , "15" // Height
                , getDescriptor(335), newNamespaceEncoder());

        buttonImage.setAttribute("align", "absmiddle");
        buttonImage.render(output);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderBackParentButton");
    }

    /**
     * Render the drop down list of possible sub folders to current directory
     * 
     * @param output
     *            the MarkupOutput to render the pull down to.
     */
    public void renderSubFolderPullDown(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderSubFolderPullDown", output);

        WebDisplayUnits displayUnits = getAvailableDisplayUnits();

        if (displayUnits != null) {
            try {
                WebFolder folder = null;
                WebDisplayUnit aUnit = null;

                // Only the first folder among the display units is offered for drilling down;
                // later folders are ignored.
                for (int i = 0; i < displayUnits.size(); i++) {
                    aUnit = displayUnits.get(i);

                    if (aUnit != null
                            && aUnit.getDisplayUnitType() == 8) {
                        folder = (WebFolder) aUnit;
                        break;
                    }
                }

                if (folder != null) {
                    String displayName = null;
                    WebDisplayUnit subDisplayUnit = null;
                    boolean hasFolder = false;
                    String pulldownID = getArgumentName(8225);
                    Enumeration subDisplayUnits = folder.elements();

                    renderLabel(output, getDescriptor(550) + ":");

                    // Setup and generate the pulldown list
                    output.append("<BR/>");
                    output.append("<SELECT SIZE=1 ID=\"");
                    output.append(pulldownID);
                    output.append("\" NAME=\"");
                    output.append(pulldownID);
                    output.append("\">\n");

                    while (subDisplayUnits.hasMoreElements()) {
                        subDisplayUnit = (WebDisplayUnit) subDisplayUnits
                                .nextElement();

                        // Only sub-units of type 8 become options. Each option value uses the same
                        // id~8~name form as the browse path, so the submitted value can be split
                        // on "~".
                        if (subDisplayUnit.getDisplayUnitType() == 8) {
                            displayName = subDisplayUnit.getDisplayName();
                            HTMLHelper.generateOPTION(output, 1, subDisplayUnit
                                    .getID()
                                    + "~8~" + displayName,
                                    displayName, subDisplayUnit
                                            .isHighlighted(), "");
                            hasFolder = true;
                        }
                    }

                    // An empty folder still yields a one-entry list with the value "-none-", so
                    // the SELECT is never empty.
                    if (!hasFolder)
                        HTMLHelper.generateOPTION(output, 1, "-none-", "--- "
                                + getDescriptor(512) + " ---", false, "");

                    output.append("</SELECT>");

                    // Generate the submit button
                    HTMLHelper.newInputSubmit(
                            getArgumentName(8226),
                            getDescriptor(110), newNamespaceEncoder())
                            .render(output);
                }
            } catch (IndexOutOfBoundsException ex) {
                // ignore; there is no unit to process
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderSubFolderPullDown");
    }

    /**
     * Determine whether a transform can transform.
     * 
     * This method only returns true if the superclass accepts the bean and the
     * prompt's type is 4 (object prompt).
     * 
     * @param transformable-
     *            The bean to be examined
     * @return boolean - Whether the transform can be applied to the bean.
     */
    public boolean canTransform(Transformable transformable) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "canTransform",
                    new Object[] { transformable });

        boolean bCanTransform = false;

        // if prompt
        if (super.canTransform(transformable)) {
            // Beyond what the superclass accepts, only prompts of type 4 are handled here.
            bCanTransform = ((PromptObject) transformable).getWebPrompt()
                    .getPromptType() == 4;
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "canTransform", String
                    .valueOf(bCanTransform));

        return bCanTransform;
    }

    /**
     * Prefixes the back-to-parent image parameter with the images folder.
     */
    public void initializeImages() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "initializeImages");
        super.initializeImages();

        // The image name parameter is joined directly to _imagesFolder with no separator added.
        // For example, "images/" plus "arrow_shiftleft.gif" gives "images/arrow_shiftleft.gif".
        _backToParentFolderImage = _imagesFolder
                + (String) backToParentFolderImage.getValue();

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "initializeImages");
    }

    /**
     * Return description. Provides a short title that describes the transform.
     * 
     * @return String - Description
     */
    public String getDescription() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getDescription");

        String description = null;
        description = "This transform renders Promps in \"object browsing\" style";

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getDescription", description);

        return description;
    }

    /**
     * Writes ancestors from index 0 up to index, recursing first so the outermost folder is
     * written first. A special folder stops the recursion, so the path starts at that folder's
     * special name. Negative indexes and null entries write nothing.
     */
    protected void writeAncestors(MarkupOutput Output, SimpleList ancestors,
            int index) {
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.entering(CLASS_NAME, "writeAncestors", new Object[] {
                    Output, ancestors, String.valueOf(index) });

        String displayName = null;
        try {
            if (index < 0)
                return;

            WebFolder folder = (WebFolder) ancestors.item(index);
            if (folder == null)
                return;

            String specialName = FolderNameHelper.getSpecialFolderNameDescription(folder, this.getPromptsBean());
            // if the folder is a special one, use its special name
            if (specialName != null) {
                displayName = specialName;
            }
            else {
                // else write the name, and process the second level
                // of the ancestor tree before writing the current folder
                displayName = HTMLHelper.encode(ShortcutHelper.getEffectiveName(this.getPromptsBean().getBeanContext(), folder));
                // Recurse before appending this folder's name so the output order runs from the
                // root outward.
                writeAncestors(Output, ancestors, index - 1);
            }

            // An empty or null name falls back to descriptor 646 so the path never has a blank
            // segment.
            if ((displayName == null) || (displayName.length() == 0))
                displayName = this.getDescriptor(646);

            // A visible folder writes its name followed by the separator. A hidden folder writes
            // no name.
            if (!folder.isHidden()) {
                Output.append(displayName);
                Output.append(_folderPathSeparator);

                return;
            }

            // found a hidden ancestor!
            if (lastHiddenAncestor != index - 1) {
                lastHiddenAncestor = index;
                Output.append(_folderPathSeparator);
            } else
                lastHiddenAncestor = index;
        } finally {
            if (Log.logger.isLoggable(Level.FINER))
                Log.logger.exiting(CLASS_NAME, "writeAncestors");
        }
    }

    /**
     * The label is appended without encoding, so callers pass text that is already markup-safe.
     * The class comes from _cssItemName, which is null until renderPromptContent sets it.
     */
    public void renderLabel(MarkupOutput Output, String label) {
        if (Log.logger.isLoggable(Level.FINE))
            Log
                    .logger
                    .entering(CLASS_NAME, "renderLabel", new Object[] { Output,
                            label });

        Output.append("<SPAN CLASS=\"");
        Output.append(_cssItemName);
        Output.append("\">");
        Output.append(label);
        Output.append("</SPAN>");

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderLabel");
    }
}
