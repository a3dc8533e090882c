/*
 * Renders the HTML for a cart whose available items are shown as a tree, with a search bar and a
 * link to clear the search. It builds on the base cart expression and reads all its settings
 * through getProperty. The search controls link to the eventURL property through the event
 * manager's iframe anchors. They call the client-side functions doTreeSearch, clearTreeSearch and
 * checkForFormSubmit, passing the cart index so that several carts on one page stay apart. The
 * same class also lays out a three-row attribute qualification editor: attribute, operator and
 * input value.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.Tag;

import java.util.Enumeration;

public class TreeCartExpressionImpl extends CartExpressionImpl implements TreeCartExpression {

    private static final String CLASS_NAME = "com.ralrerix.web.app.gui.TreeCartExpressionImpl";
    private static final String SEARCH_BUTTON_ID = "cartSearchButton";

    /**
     * Runs the base initialization first and then sets eventURL to an empty string. renderSearch
     * later reads that property as a non-null String, and with it empty the search bar is not
     * drawn until a caller supplies a URL.
     */
    public void initializeCart() {
        super.initializeCart();
        setProperty("eventURL", "");
    }

    /**
     * Hands the whole tree rendering to a TreeBox from the element factory, so no tree markup is
     * written here.
     */
    public void renderAvailable(MarkupOutput markupOutput, Enumeration items) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderAvailable", new Object[]{markupOutput, items});
        }

        TreeBox treeBox = GuiElementFactory.getInstance().newTreeBox(getAppContext());

        treeBox.setProperty("treeName", getProperty("treeName"));
        // The cartIndex property must hold an Integer, or this cast throws. The TreeBox receives
        // it as a string, so index 3 becomes "3".
        treeBox.setProperty("cartIndex", ((Integer) getProperty("cartIndex")).toString());
        treeBox.setWebComponent(getWebComponent());
        treeBox.renderTree(markupOutput, items);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderAvailable");
        }

    }

    public void renderSearch(MarkupOutput markupOutput) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSearch", markupOutput);
        }

        // Nothing at all is written when eventURL is empty. That covers the search label, field,
        // button, match-case options and clear link.
        if (((String) getProperty("eventURL")).length() > 0) {
            String cssPrefix = getProperty("cssPrefix").toString();

            Tag labelTag = getTagsFactory().newTag("label");
            // The label's for attribute uses the same name that renderSearchField gives the input,
            // which ties the label to the text box.
            labelTag.setAttribute("for", (String) getProperty("searchArgumentName"));
            labelTag.addTextChild(getDescriptor(538));
            labelTag.render(markupOutput);

            renderSearchField(markupOutput);
            renderSearchButton(markupOutput);

            // The property is unboxed, so it must be a non-null Boolean.
            if ((Boolean) getProperty("matchCaseAvailable")) {
                Tag divTag = getTagsFactory().newDivTag();
                // With a cssPrefix of "tc", the div gets the class "tcoptions".
                divTag.setCssClass(cssPrefix + "options");

                renderMatchCase(divTag.getContent());

                divTag.render(markupOutput);
            }

            renderClearSearch(markupOutput);

            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "renderSearch");
            }
        }
    }

    public void renderClearSearch(MarkupOutput markupOutput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderClearSearch", markupOutput);
        }
        // The div starts hidden. Its id carries the cart index, for example "clearSearch_3", so
        // client script can find and show the right cart's link.
        markupOutput.append("<DIV ID=\"clearSearch_" + ((Integer) getProperty("cartIndex")).toString() + "\" STYLE=\"display: none\">\n");
        // With no ClearSearchUrl, the link only runs clearTreeSearch('3') in the browser.
        // Otherwise it also opens an iframe anchor to that URL and passes the anchor element to
        // the script.
        if (!StringUtils.isNotEmpty((String) getProperty("ClearSearchUrl"))) {
            markupOutput.append("<A href=\"#\" CLASS=\"mstrLink\" onClick=\"clearTreeSearch('" + ((Integer) getProperty("cartIndex")).toString() + "'); return false;\">\n");
            markupOutput.append(getDescriptor(2902));
            markupOutput.append("</A>");
        } else {
            // Iframe mode is switched on before generateIframeOpenAnchor, so that call builds the
            // anchor for an iframe request.
            getEventManager().setUseIframe(true);
            getEventManager().generateIframeOpenAnchor(markupOutput, (String) getProperty("ClearSearchUrl"), "", "onClick=\"clearTreeSearch('" + ((Integer) getProperty("cartIndex")).toString() + "', this); return false;\"");
            markupOutput.append(getDescriptor(2902));
            HTMLHelper.generateCloseAnchor(markupOutput);
        }
        markupOutput.append("</DIV>\n");
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderClearSearch");
        }
    }

    public void renderSearchButton(MarkupOutput markupOutput) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSearchButton", markupOutput);
        }
        String cssPrefix = getProperty("cssPrefix").toString();
        getEventManager().setUseIframe(true);
        // The anchor gets the fixed id "cartSearchButton". renderSearchField points its Enter-key
        // handler at that same id.
        getEventManager().generateIframeOpenAnchor(markupOutput, (String) getProperty("eventURL"), "", "onClick=\"doTreeSearch('" + ((Integer) getProperty("cartIndex")).toString() + "', this); return false;\" id=\"" + SEARCH_BUTTON_ID + "\"");

        // The image's CSS class is cssPrefix joined with findCssImage, and its alt text is a
        // localized descriptor.
        renderImage(markupOutput, (String) getProperty("findImage"), cssPrefix + (String) getProperty("findCssImage"), getDescriptor(10));
        HTMLHelper.generateCloseAnchor(markupOutput);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSearchButton");
        }
    }

    public void renderSearchField(MarkupOutput markupOutput) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSearchField", markupOutput);
        }

        String cssPrefix = getProperty("cssPrefix").toString();

        Tag tag = HTMLHelper.newInputText((String) getProperty("searchArgumentName"),
                getProperty("searchValue").toString(),
                getProperty("searchSize").toString(),
                "",
                newNamespaceEncoder());

        tag.setCssClass(cssPrefix + "mstrInputText");
        tag.setAttribute("title", getDescriptor(3065));
        // The field is written with disabled="1".
        tag.setAttribute("disabled", "1");
        // Both properties are compared by identity with Boolean.TRUE. If either one is null or
        // false, no key handler is added.
        if (Boolean.TRUE == getProperty("searchFieldEnterButtonJavascript")
           	 && Boolean.TRUE == getProperty("outputMode")
           	 ) {
            // Pressing Enter in the field is routed to the search button through
            // checkForFormSubmit.
            tag.setAttribute("onkeydown", "javascript:checkForFormSubmit(this, '" + SEARCH_BUTTON_ID + "');");
        }

        tag.render(markupOutput);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSearchField");
        }
    }

    /**
     * Writes three rows separated by double line breaks: the attribute picker, the operator list
     * and the value input, each with a non-breaking-space indent.
     */
    public void renderAttributeFormQualification(MarkupOutput markupOutput, Enumeration items) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderAttributeFormQualification", markupOutput);
        }

        markupOutput.append("&nbsp;");
        markupOutput.append(getDescriptor(2890));

        markupOutput.append("&nbsp;");
        // Uses the base class's available-items rendering, not this class's tree version, to draw
        // the attribute picker.
        super.renderAvailable(markupOutput, items);

        markupOutput.append("<BR /><BR />\n");

        markupOutput.append("&nbsp;");
        renderLabel(markupOutput, ((String) getProperty("operatorLabel")));
        markupOutput.append("&nbsp;");

        renderOperators(markupOutput);

        markupOutput.append("<BR /><BR />\n");

        markupOutput.append("&nbsp;");
        renderLabel(markupOutput, ((String) getProperty("inputLabel")));
        markupOutput.append("&nbsp;");

        renderInputForAttributeQualEditor(markupOutput);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderAttributeFormQualification");
        }
    }

    protected void renderInputForAttributeQualEditor(MarkupOutput markupOutput) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderInputForAttributeQualEditor", markupOutput);
        }

        String inputArgName = (String) getProperty("inputArgumentName");
        String cssPrefix = getProperty("cssPrefix").toString();

        Tag tag = HTMLHelper.newInputText(inputArgName, (String) getProperty("inputValue"),
                getProperty("inputSize").toString(), "", newNamespaceEncoder());
        tag.setCssClass(cssPrefix + "mstrInputText");
        if (Boolean.TRUE == getProperty("outputMode")) {
            // In this editor, Enter is routed to the element with id 'ok', not to the search
            // button.
            tag.setAttribute("onkeydown", "javascript:checkForFormSubmit(this, 'ok');");
        }
        tag.render(markupOutput);

        // The calendar script is bound to inputArgName, the same name given to the text input
        // above it.
        renderCalendarScript(markupOutput, inputArgName);

        // Adds a hidden isTreeRequest=true field, so the submitted form marks itself as coming
        // from the tree cart.
        HTMLHelper.newInputHidden("isTreeRequest", "true", newNamespaceEncoder()).render(markupOutput);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderInputForAttributeQualEditor");
        }
    }

    private void renderImage(MarkupOutput markupOutput, String path, String css, String altString) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderImage", new Object[]{markupOutput, path, css, altString});
        }

        ImageTag imgTag = HTMLHelper.newImageTag(path, null, null, altString);

        imgTag.setCssClass(css);
        // Sets the border attribute with a null value.
        imgTag.setAttribute("border", null);
        imgTag.render(markupOutput);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderImage");
        }
    }
}
