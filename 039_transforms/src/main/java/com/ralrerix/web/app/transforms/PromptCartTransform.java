package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.Cart;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsPrompt;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Enumeration;

/**
 * Renders an object or element prompt as a shopping cart: the available items on one side, the
 * selected ones on the other, with buttons to move items between them. The rendering is done by
 * the Cart GUI element; this transform sets the cart up from its formal parameters and the
 * prompt, and hands it the available and selected items.
 */
public abstract class PromptCartTransform extends AbstractPromptObjectTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptCartTransform";

    /** Attribute type of a display unit, the only kind the cart can search in. */
    private static final int DISPLAY_UNIT_TYPE_ATTRIBUTE = 12;

    public FormalParameter searchAvailable = addFormalParameter("searchAvailable", 4, Boolean.TRUE,
            "Whether the cart shows the search field.");

    public FormalParameter matchCase = addFormalParameter("matchCase", 4, Boolean.FALSE,
            "Whether the cart shows the match case choice of the search.");

    public FormalParameter availableSize = addFormalParameter("availableSize", 2, 10,
            "The number of rows of the available list.");

    public FormalParameter selectedSize = addFormalParameter("selectedSize", 2, 10,
            "The number of rows of the selected list.");

    public FormalParameter inputFromTextFile = addFormalParameter("inputFromTextFile", 4, Boolean.FALSE,
            "Whether the answers can be loaded from a text file.");

    public FormalParameter defaultOperatorId = addFormalParameter("defaultOperatorId", 1, "",
            "The operator selected first in a qualification.");

    public FormalParameter attrFormTypeInAvailableList = addFormalParameter("attrFormTypeInAvailableList", 2, 0,
            "Which attribute forms the available list shows.");

    public FormalParameter editMetricQualificationOutputLevel = addFormalParameter("editMetricQualificationOutputLevel", 4, Boolean.FALSE,
            "Whether the output level of a metric qualification can be edited.");

    /** The add button image of the cart. */
    protected String _addImage;

    private Cart _cart;

    private Boolean _isAnswerComplex;

    public PromptCartTransform() {
        super();
        setAnnotation(searchAvailable, FormalParameterAnnotation.USABLE);
        setAnnotation(matchCase, FormalParameterAnnotation.USABLE);
        setAnnotation(availableSize, FormalParameterAnnotation.USABLE);
        setAnnotation(selectedSize, FormalParameterAnnotation.USABLE);
        setAnnotation(defaultOperatorId, FormalParameterAnnotation.USABLE);
        setAnnotation(attrFormTypeInAvailableList, FormalParameterAnnotation.USABLE);
        setAnnotation(editMetricQualificationOutputLevel, FormalParameterAnnotation.USABLE);
    }

    /**
     * The cart, made through the GUI element factory the first time; null without a prompts
     * application context.
     */
    protected Cart getCart() {
        if (_cart == null) {
            AppContext context = getPromptsAppContext();
            if (context != null) {
                _cart = GuiElementFactory.getInstance().newCart(context);
                if (_cart != null) {
                    _cart.initializeCart();
                }
            }
        }
        return _cart;
    }

    /**
     * Sets the cart up: the list sizes, the prompt's argument names, the search and the
     * incremental fetch.
     */
    public void initializeCart() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeCart");
        }
        Cart cart = getCart();
        if (cart != null) {
            cart.setProperty("availableSize", availableSize.getValue());
            cart.setProperty("selectedSize", selectedSize.getValue());
            cart.setProperty("availableArgumentName", getArgumentName(8215));
            cart.setProperty("selectedArgumentName", getArgumentName(8216));
            cart.setProperty("searchArgumentName", getArgumentName(8206));
            cart.setProperty("findArgumentName", getArgumentName(8212));
            cart.setProperty("addArgumentName", getArgumentName(8208));
            cart.setProperty("removeArgumentName", getArgumentName(8209));
            cart.setProperty("matchCaseArgumentName", getArgumentName(8234));
            cart.setProperty("searchAvailable", Boolean.valueOf(isTrue(searchAvailable)));
            cart.setProperty("searchValue", getSearchPattern());
            cart.setProperty("matchCaseAvailable", Boolean.valueOf(isTrue(matchCase)));
            cart.setProperty("matchCaseChecked", Boolean.valueOf(getMatchCaseSensitivity()));
            cart.setProperty("incrementalFetchAvailable", Boolean.valueOf(isIncrementalFetchAvailable()));
            _addImage = (String) cart.getProperty("addImage");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeCart");
        }
    }

    /**
     * Reads the available items, then the current answer, then sets the cart up.
     */
    protected void initializePromptContent() throws WebObjectsException {
        super.initializePromptContent();
        processSelectedItems();
        initializeCart();
    }

    /**
     * Reads the current answer of the prompt; the cart transforms that show other selected items
     * than the answer override it.
     */
    protected void processSelectedItems() throws WebObjectsException {
    }

    /**
     * The items of the current answer: the objects of an object prompt, the elements of an
     * element prompt; null for other prompts or without an answer.
     */
    protected Enumeration getSelectedItems() {
        WebPrompt prompt = getPrompt().getWebPrompt();
        if (prompt instanceof WebObjectsPrompt) {
            WebFolder answer = ((WebObjectsPrompt) prompt).getAnswer();
            return answer == null ? null : answer.elements();
        }
        if (prompt instanceof WebElementsPrompt) {
            WebElements answer = ((WebElementsPrompt) prompt).getAnswer();
            return answer == null ? null : answer.elements();
        }
        return null;
    }

    /**
     * The cart shows each answer as one item, so an answer is complex only when one of its items
     * is not among the available ones.
     */
    public boolean isAnswerComplex() {
        if (_isAnswerComplex == null) {
            _isAnswerComplex = Boolean.FALSE;
            WebDisplayUnits available = getAvailableDisplayUnits();
            Enumeration selected = getSelectedItems();
            while (available != null && selected != null && selected.hasMoreElements() && !_isAnswerComplex.booleanValue()) {
                Object item = selected.nextElement();
                if (item instanceof WebDisplayUnit && !available.containsObject((WebDisplayUnit) item)) {
                    _isAnswerComplex = Boolean.TRUE;
                }
            }
        }
        return _isAnswerComplex.booleanValue();
    }

    /** Whether the available items are fetched one block at a time. */
    protected boolean isIncrementalFetchAvailable() {
        return _blockCount > 0;
    }

    /**
     * Whether the output level of a metric qualification can be edited: the level editor opens on
     * the client, so only in DHTML.
     */
    protected boolean isMQLevelEditingSupported() {
        return isDhtmlMode;
    }

    /** Whether the cart can search the elements of the unit: it must be an attribute. */
    protected boolean isSearchPossible(WebDisplayUnit unit) {
        return unit != null && unit.getDisplayUnitType() == DISPLAY_UNIT_TYPE_ATTRIBUTE;
    }

    /** The search pattern the user entered, or "". */
    protected String getSearchPattern() {
        String pattern = getPrompt().getUserSearchPattern();
        return pattern == null ? "" : pattern;
    }

    /**
     * Renders the cart with the available display units and the selected items.
     */
    public void renderCart(MarkupOutput output) {
        Cart cart = getCart();
        if (cart == null) {
            return;
        }
        WebDisplayUnits available = getAvailableDisplayUnits();
        cart.renderCart(output, available == null ? null : available.elements(), getSelectedItems());
    }

    public void renderPromptContent(MarkupOutput output) {
        renderCart(output);
    }

    public void renderAvailable(MarkupOutput output) {
        WebDisplayUnits available = getAvailableDisplayUnits();
        getCart().renderAvailable(output, available == null ? null : available.elements());
    }

    public void renderSelected(MarkupOutput output) {
        getCart().renderSelected(output, getSelectedItems());
    }

    public void renderLabel(MarkupOutput output, String keyName, String value) {
        getCart().renderLabel(output, keyName, value);
    }

    public void renderAdd(MarkupOutput output) {
        getCart().renderAdd(output);
    }

    public void renderRemove(MarkupOutput output) {
        getCart().renderRemove(output);
    }

    public void renderUp(MarkupOutput output) {
        getCart().renderUp(output);
    }

    public void renderDown(MarkupOutput output) {
        getCart().renderDown(output);
    }

    public void renderSearch(MarkupOutput output) {
        getCart().renderSearch(output);
    }

    public void renderIncrementalFetch(MarkupOutput output) {
        getCart().renderIncrementalFetch(output);
    }
}
