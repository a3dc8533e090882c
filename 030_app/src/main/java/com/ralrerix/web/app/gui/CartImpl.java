package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebDimtyUnit;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnitEntry;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.tags.UnmodifiableException;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This object represents a Cart object on the page.
 */
public class CartImpl 
    extends AbstractGuiElement
    implements Cart, EnumCartProperties
{

    ////////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////////

    /** Path to the blank image. */
    private String _imgBlank = null;
    
    private static final String SEARCH_BUTTON_ID_PREFIX = "cartSearchButton";

    private boolean _enabled = true;
    
    private Hashtable         _properties = new Hashtable();


    ////////////////////////////////////////////////////////////////////////////////
    // Logger
    ////////////////////////////////////////////////////////////////////////////////

    /** Holds the class name. */
    private static final String CLASS_NAME = "com.ralrerix.web.app.gui.CartImpl";


    ////////////////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////////////////

    //
    // Initialization
    //

       /**
     * Performs any initialization tasks that should be handled during the constructor
     * for the AbstractGuiElement.
     */
    public void initializeCart()
    {
        // The guard skips the logging call entirely when FINE is off.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeCart");
        }

        // perform some initialization
        _imgBlank = getAppContext().getResourcesFolder("Image") + "1ptrans.gif";

        // set defaults
        setProperty("availableLabel", getDescriptor(3487));
        setProperty("availableArgumentName", "unitsToAdd");
        setProperty("availableItemsAvailable", Boolean.TRUE);
        setProperty("addAllAvailable", Boolean.TRUE);
        setProperty("removeAllAvailable", Boolean.TRUE);

        // Set default cart index
        setProperty("cartIndex", 1);

        setProperty("selectedLabel", getDescriptor(3488));
        setProperty("selectedArgumentName", "unitsToRemove");

        setProperty("searchLabel", getDescriptor(538));
        setProperty("searchArgumentName", "searchName");

        setProperty("searchSize", 12);
        setProperty("searchValue", "");
        setProperty("searchFieldEnterButtonJavascript", Boolean.FALSE);

        setProperty("matchCaseLabel", getDescriptor(1049));
        setProperty("matchCaseArgumentName", "matchCase");

        // Both branches set the same CSS icon classes. Only the image paths differ: real button
        // images when accessibility is available, the transparent blank image otherwise.
        if (getAppContext().getFeatures().isFeatureAvailable("accessibility")) {
            String folderStyle = getAppContext().getResourcesFolder("Style") + "mstr/images/";
            setProperty("findImage", folderStyle + "btnFind.gif");
            setProperty("addImage", folderStyle + "tbAddEnabled.gif");
            setProperty("addAllImage", folderStyle + "tbAddAllEnabled.gif");
            setProperty("removeImage", folderStyle + "tbRemoveEnabled.gif");
            setProperty("removeAllImage", folderStyle + "tbRemoveAllEnabled.gif");
            setProperty("upImage", folderStyle + "tbUpEnabled.gif");
            setProperty("downImage", folderStyle + "tbDownEnabled.gif");

            setProperty("findCssImage", "mstrIcon-btn mstrIcon-btnFind");
            setProperty("addCssImage", "mstrIcon-btn mstrIcon-btnArrowRight");
            setProperty("addAllCssImage", "mstrIcon-btn mstrIcon-btnAddAll");
            setProperty("removeCssImage", "mstrIcon-btn mstrIcon-btnArrowLeft");
            setProperty("removeAllCssImage", "mstrIcon-btn mstrIcon-btnRemoveAll");
            setProperty("upCssImage", "mstrIcon-btn mstrIcon-btnArrowUp");
            setProperty("downCssImage", "mstrIcon-btn mstrIcon-btnArrowDown");
        }
        else {
            setProperty("findImage", _imgBlank);
            setProperty("addImage", _imgBlank);
            setProperty("addAllImage", _imgBlank);
            setProperty("removeImage", _imgBlank);
            setProperty("removeAllImage", _imgBlank);
            setProperty("upImage", _imgBlank);
            setProperty("downImage", _imgBlank);

            setProperty("findCssImage", "mstrIcon-btn mstrIcon-btnFind");
            setProperty("addCssImage", "mstrIcon-btn mstrIcon-btnArrowRight");
            setProperty("addAllCssImage", "mstrIcon-btn mstrIcon-btnAddAll");
            setProperty("removeCssImage", "mstrIcon-btn mstrIcon-btnArrowLeft");
            setProperty("removeAllCssImage", "mstrIcon-btn mstrIcon-btnRemoveAll");
            setProperty("upCssImage", "mstrIcon-btn mstrIcon-btnArrowUp");
            setProperty("downCssImage", "mstrIcon-btn mstrIcon-btnArrowDown");
        }

        setProperty("findArgumentName", "searchByNameButton");
        setProperty("addArgumentName", "addUnitsButton");
        setProperty("addAllArgumentName", "addAllUnitsButton");
        setProperty("removeArgumentName", "removeUnitsButton");
        setProperty("removeAllArgumentName", "removeAllUnitsButton");
        setProperty("upArgumentName", "upFontButton");
        setProperty("downArgumentName", "downFontButton");

        setProperty("cssPrefix", "");

        setProperty("availableSize", 30);
        setProperty("selectedSize", 30);
        setProperty("searchSize", 12);

        setProperty("addBlankOption", Boolean.FALSE);
        setProperty("showEmptyDescriptor", Boolean.TRUE);

        setProperty("searchAvailable", Boolean.TRUE);

        setProperty("matchCaseAvailable", Boolean.TRUE);
        setProperty("matchCaseChecked", Boolean.FALSE);

        setProperty("incrementalFetchAvailable", Boolean.TRUE);
        setProperty("multiSelect", Boolean.TRUE);
        setProperty("outputMode", Boolean.FALSE);
        setProperty("useDefault", Boolean.FALSE);
        setProperty("defaultValue", "-default-");
        setProperty("blankOptionValue", "-none-");
        setProperty("optionTitleValue", Boolean.FALSE);

        // These lists start empty rather than null, because renderAddRemoveButtonsInCart reads
        // .length on two of them without a null check.
        setProperty("addArgumentList", new String[0]);
        setProperty("addAllArgumentList", new String[0]);
        setProperty("removeArgumentList", new String[0]);
        setProperty("removeAllArgumentList", new String[0]);
        setProperty("addDblClickArgumentList", new String[0]);
        setProperty("removeDblClickArgumentList", new String[0]);

        // Set default incremental fetch
        IncrementalFetch incrementalFetch = GuiElementFactory.getInstance()
                .newIncrementalFetch(getAppContext());
        // make sure the incremental fetch is initialized
        incrementalFetch.initializeIncrementalFetch();
        // outputMode is copied to the incremental fetch once, here. A later
        // setProperty("outputMode") on the cart does not reach it.
        incrementalFetch.setProperty("outputMode", (Boolean) getProperty("outputMode"));
        setProperty("incrementalFetch", incrementalFetch);
        setProperty("upAndDownAvailable", Boolean.FALSE);
        setProperty("addAllAndRemoveAllAvailable", Boolean.TRUE);
        setProperty("addAllAvailable", Boolean.TRUE);
        setProperty("removeAllAvailable", Boolean.TRUE);
        setProperty("moveSelectedUp", new String[0]);
        setProperty("moveSelectedDown", new String[0]);

        setProperty("renderCartCurtain", Boolean.FALSE);
        setProperty("showCartCurtain", Boolean.FALSE);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeCart");
        }
    }
    
    // Enables or disables the cart; a disabled cart is rendered grayed out
    public void setEnabled(boolean enabled){
    	_enabled = enabled;
    }
    
    /**
     * @see com.ralrerix.web.app.gui.Cart#renderCart(MarkupOutput, CartElements,
     *      CartElements )
     */
    public void renderCart(
            MarkupOutput output, CartElements availableElements, CartElements selectedElements)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderCart", new Object[] { output, availableElements,
                    selectedElements });
        }

        // render cart HTML
        renderGenericCart(output, availableElements, selectedElements);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderCart");
        }
    }

    /**
     * @see com.ralrerix.web.app.gui.Cart#renderCart(MarkupOutput, Enumeration,
     *      Enumeration)
     */
    public void renderCart(
            MarkupOutput output, Enumeration availableEnumeration, Enumeration selectedEnumeration)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderCart", new Object[] { output,
                    availableEnumeration, selectedEnumeration });
        }

        // render cart HTML
        renderGenericCart(output, availableEnumeration, selectedEnumeration);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderCart");
        }
    }

    /**
     * @see com.ralrerix.web.app.gui.IncrementalFetch#renderIncrementalFetch(MarkupOutput)
     */
    public void renderIncrementalFetch(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderIncrementalFetch", output);
        }

        // render incremental cell populating image in the Cart
        Boolean bIncrementalFetchAvailable = (Boolean) getProperty("incrementalFetchAvailable");
        // Rendering is skipped when the flag is false or missing, or when no incremental fetch was
        // stored.
        if (bIncrementalFetchAvailable != null && bIncrementalFetchAvailable.booleanValue()) {
            IncrementalFetch incrementalFetch = (IncrementalFetch) getProperty("incrementalFetch");
            if (incrementalFetch != null) {
                incrementalFetch.renderIncrementalFetch(output);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderIncrementalFetch");
        }
    }

    /**
     * @param enumeration The available elements.
     * 
     * @return The CartElement with all elements should appear in the available list. Will
     *         return null if the "available" list is empty.
     */
    protected CartElements generateAvailableCartElements(Enumeration enumeration)
    {

        /** Holds the element itself. */
        Object elem = null;

        /** Holds the list of elements to be rendered on the "Available" list. */
        CartElements availableElements = null;

        // Don't worry, will not take time if enumeration is empty.
        if (enumeration == null || !enumeration.hasMoreElements()) {
            // This returns null, not an empty CartElements, for a null or exhausted enumeration.
            // renderAvailable treats null the same as empty and writes the placeholder option.
            return availableElements;
        }

        // At this stage, we know there is something in the available list.
        availableElements = new CartElements();

        while (enumeration.hasMoreElements()) {

            // Get the element.
            elem = enumeration.nextElement();

            // if the the element on the cart is not a WebDisplayUnit, log a
            // message and continue
            // with the next element
            if (elem instanceof WebDisplayUnit) {

                // Units already marked selected are left out of the available list, so one unit
                // never shows on both sides of the cart.
                if (((WebDisplayUnit) elem).isSelected() == false) {

                    addCartElement(availableElements, (WebDisplayUnit) elem);
                }
            }

            else if (elem instanceof CartElement) {
                // Ready-made CartElements are added as given and are not filtered on their
                // selected state.
                availableElements.add((CartElement) elem);
            }

            else {

                // Elements of any other type are dropped with a warning rather than failing the
                // whole render. The returned collection can therefore be empty even though the
                // enumeration was not.
                Log.logger
                        .logp(
                                Level.WARNING,
                                CLASS_NAME,
                                "generateAvailableCartElements",
                                "Element was expected to be a WebDisplayUnit but it was not ("
                                        + elem
                                        + "). It will not be included on the final output.");
            }
        } // End while all elements.

        // Returns even if it does NOT appear to have anything, as long as the
        // enumeration was correct. This situation will be filtered later.
        return availableElements;

    }

    /**
     * @param availableElements
     * @param unit
     */
    protected CartElement addCartElement(CartElements availableElements, WebDisplayUnit unit)
    {
        CartElement ce = null;
        WebDisplayUnit subElem = unit;
        String optionValue;
        String displayName = subElem.getDisplayName();
        String internalName = subElem.getID();
        if (unit instanceof WebDimtyUnit) {
            // for dimty unit, we need to add all atts in to the value of option
            // seperated with token "~"
            WebDimtyUnit dimtyUnit = (WebDimtyUnit) unit;
            // A dimty unit packs seven fields into one "~"-joined value: ID, display unit type,
            // display name, aggregation, filtering, group-by and relative position. For example,
            // an ID "A1" of type 12 named "Year", with values 1, 0, 2 and 3 for the last four
            // fields, gives "A1~12~Year~1~0~2~3". A "~" inside the display name would shift every
            // field after it.
            StringBuffer sb = new StringBuffer();
            sb.append(unit.getID());
            sb.append("~").append(unit.getDisplayUnitType());
            sb.append("~").append(displayName);
            sb.append("~").append(dimtyUnit.getAggregation());
            sb.append("~").append(dimtyUnit.getFiltering());
            sb.append("~").append(dimtyUnit.getGroupBy());
            sb.append("~").append(dimtyUnit.getRelativePosition());
            optionValue = sb.toString();
        }

        else {
            // for shortcuts, use the display unit type of the target
            WebDisplayUnit displayUnit = subElem;
            // For a shortcut, the option carries the display unit type of the shortcut's target,
            // not of the shortcut itself. The ID and display name still come from the shortcut.
            // When the target is null, the shortcut's own type is used.
            if (unit.isObjectInfo() && unit instanceof WebShortcut) {
                WebObjectInfo internaDesection = ((WebShortcut) unit).getTarget();
                if (internaDesection != null) {
                    displayUnit = (WebDisplayUnit) internaDesection;
                }
            }

            if (ExpressionHelper.useItemSpecialSeparator(internalName)) {
                optionValue = internalName
                        + "\u241d" + displayUnit.getDisplayUnitType()
                        + "\u241d" + (String) displayName;
            } else {
                // This is the default three-field form: ID, display unit type and display name.
                // For example, ID "A1", type 12 and name "Region" give "A1~12~Region".
                optionValue = internalName
                        + "~" + displayUnit.getDisplayUnitType() + "~" + (String) displayName;
            }
        }
        // The display name is the option text and the composite optionValue is the submitted
        // value, so the server can rebuild the unit's ID, type and name from the value alone.
        ce = new SimpleCartElement((String) displayName, optionValue);
        availableElements.add(ce);
        return ce;
    }


    /**
     * Renders the "available" select box in the Cart.
     * 
     * @param output The string buffer that contains the HTML code to render the "Available"
     *            select box.
     * 
     * @param enumeration The Enumeration object containing the list of potential elements
     *            to choose from.
     */
    public void renderAvailable(MarkupOutput output, Enumeration enumeration)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderAvailable", new Object[] { output, enumeration });
        }

        renderAvailable(output, generateAvailableCartElements(enumeration));

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderAvailable");
        }
    }

    /**
     * Renders the "available" select box in the Cart.
     * 
     * @param elements The CartElements object containing the list of potential elements to
     *            choose from.
     */
    public void renderAvailable(MarkupOutput output, CartElements elements)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderAvailable", new Object[] { output, elements });
        }

        // declare variables
        Enumeration en = null;
        CartElement availableElement = null;
        Tag selectTag = null;

        // Will indicate whether at least one element was found.
        boolean bFoundElement = false;

        // The property changeSelected is not given a default in initializeCart. While it is null,
        // insertJSFunction adds no onchange handler.
        String[] addDblClickArgumentList, changeSelected;

        // get argument name, size and style of the select box
        String availableArgumentName = (String) getProperty("availableArgumentName");
        // These size properties must hold an Integer. Replacing one with a String makes the cast
        // here throw.
        String availableSize = ((Integer) getProperty("availableSize")).toString();
        String selectedStyle = (String) getProperty("selectedStyle");

        addDblClickArgumentList = (String[]) getProperty("addDblClickArgumentList");
        changeSelected = (String[]) getProperty("changeSelected");

        selectTag = getSelectTag(
                availableArgumentName, availableSize, selectedStyle, addDblClickArgumentList);

        // if there are available elements
        if (elements != null && !elements.isEmpty()) {

            // get enumeration
            en = elements.elements();

            // for each available element
            while (en.hasMoreElements()) {
                availableElement = (CartElement) en.nextElement();

                if (availableElement != null) {
                    bFoundElement = true;
                    renderAvailableItem(selectTag, availableElement);
                }
            }
        }

        // If nothing was added, the Enumeration is empty. Put something in.
        if (en == null || availableElement == null || bFoundElement == false) {

            // initialize variables
            String text = "--- " + getDescriptor(512) + " ---";
            // The "-none-" value lets the server tell the placeholder apart from a real unit.
            String value = "-none-";

            // render HTML to render a blank position
            HTMLHelper.generateOPTION(value, text, false).render(selectTag.getContent());
        }

        // add/render a blank option if requested
        if (((Boolean) getProperty("addBlankOption")).booleanValue()) {
            // The blank option is padded with 25 non-breaking spaces so the box keeps a usable
            // width even with short or no entries. It is added after the placeholder and after all
            // real items.
            HTMLHelper
                    .generateOPTION("-blank-",
                            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;",
                            false)
                    .render(selectTag.getContent());
        }

        // A disabled cart gets no change handler at all, so no script runs on a select box the
        // user cannot use.
        if (_enabled) {
            insertJSFunction("onchange", changeSelected, selectTag);
        } else {
            // grayout cart when disabled
            selectTag.setAttribute("disabled", "true");
        }

        selectTag.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderAvailable");
        }

    }

    /**
     * @param tag The tag that should have the given element generated for it.
     * @param element The element to be generated.
     */
    protected void renderAvailableItem(Tag tag, CartElement element)
    {
        renderAvailableItem(tag.getContent(), element);
    }

    /**
     * @param output The string buffer that contains the HTML code for the option to be
     *            generated
     * @param element The element that should be generated on the page.
     */
    protected void renderAvailableItem(MarkupOutput output, CartElement element)
    {
        Tag tag = HTMLHelper.generateOPTION(element.getValue(), element.getDisplayName(), element
                .isSelected());
        setOptionTagTitle(tag, element);
        tag.render(output);
    }

    /**
     * @param enumeration An {@link Enumeration}object containing elements that should be
     *            able to be removed from
     * @return The {@link CartElements}that should appear in the "selected" list. Will
     *         return null if the "selected" list should be empty.
     */
    protected CartElements generateSelectedCartElements(Enumeration enumeration)
    {

        /** Holds the element itself. */
        Object elem = null;

        /** Holds the list of elements to be rendered on the "Selected" list. */
        CartElements selectedElements = null;

        String displayName = null;

        String internalName = null;

        boolean bIsHighlighted = false;

        // Don't worry, will not take time if enumeration is empty.
        if (enumeration == null) {
            return selectedElements;
        }
        // outputMode is read before the empty check and unboxed directly, so the property must
        // hold a Boolean. initializeCart sets it to FALSE.
        boolean _dhtmlEnabled = ((Boolean) getProperty("outputMode")).booleanValue();
        if (!enumeration.hasMoreElements()) {
            return selectedElements;
        }

        // At this stage, we know there is something in the selected list.
        selectedElements = new CartElements();

        while (enumeration.hasMoreElements()) {

            displayName = null;
            internalName = null;
            bIsHighlighted = false;

            // Get the element.
            elem = enumeration.nextElement();

            // render cart elements based on the element type
            if (elem instanceof CartElement) {
                // CartElements pass straight through in both output modes.
                selectedElements.add((CartElement) elem);
            }

            else if (_dhtmlEnabled) {

                // In DHTML mode, selected units use the same composite option value as the
                // available side, so both lists submit values in one format.
                if (elem instanceof WebDisplayUnit) {
                    addCartElement(selectedElements, (WebDisplayUnit) elem);
                } else {
                    Log.logger
                            .logp(
                                    Level.WARNING,
                                    CLASS_NAME,
                                    "generateSelectedCartElements",
                                    "Element was expected to be a WebDisplayUnit but it was not ("
                                            + elem
                                            + "). It will not be included on the final output.");
                }
            } 
            else {

                // Outside DHTML mode, the option value is only the unit's key as a string, and the
                // option is pre-selected when the unit is highlighted.
                if (elem instanceof WebDimtyUnit) {

                    /* added for if elem is dimty unit */
                    WebDimtyUnit dimtyUnit = (WebDimtyUnit) elem;
                    displayName = dimtyUnit.getDisplayName();
                    bIsHighlighted = dimtyUnit.isHighlighted();
                    internalName = String.valueOf(dimtyUnit.getKey());
                }

                /* if the element on the cart is not a WebDimtyUnit instance etc */
                else if (elem instanceof WebDisplayUnitEntry) {

                    WebDisplayUnitEntry entry = (WebDisplayUnitEntry) elem;

                    WebDisplayUnit displayUnit = entry.getValue();

                    // An entry whose display unit is null leaves displayName null and is silently
                    // skipped below. No warning is logged for it.
                    if (displayUnit != null) {
                        displayName = displayUnit.getDisplayName();
                        bIsHighlighted = displayUnit.isHighlighted();
                    }

                    internalName = String.valueOf(entry.getKey());
                }

                else {
                    Log
                            .logger
                            .logp(
                                    Level.WARNING,
                                    CLASS_NAME,
                                    "generateSelectedCartElements",
                                    "Element was expected to be a WebDisplayUnit but it was not ("
                                            + elem
                                            + "). It will not be included on the final output.");
                }

                // Only elements with a display name become options, which also drops the
                // unrecognised types logged above.
                if (displayName != null) {
                    CartElement ce = new SimpleCartElement(displayName, internalName);
                    ce.setSelected(bIsHighlighted);
                    selectedElements.add(ce);
                }
            }

        } // End while elements.

        // Returns even if it does NOT appear to have anything, as long as the
        // enumeration was correct. This situation will be filtered later.
        return selectedElements;
    }



    /**
     * Renders the "selected" select box in the Cart.
     * 
     * @param output The string buffer that contains the HTML code to render the "Selected"
     *            select box.
     * 
     * @param enumeration The Enumeration object containing the list of potential elements
     *            to choose from.
     */
    public void renderSelected(MarkupOutput output, Enumeration enumeration)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSelected", new Object[] { output, enumeration });
        }

        renderSelected(output, generateSelectedCartElements(enumeration));

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSelected");
        }
    }

    /**
     * Renders the "selected" select box in the Cart.
     * 
     * @param elements Sorted filed of all elements that should appear in the selected list.
     * 
     * @param output The output containing the HTML to render a "Selected" select
     *            box.
     */
    public void renderSelected(MarkupOutput output, CartElements elements)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSelected", new Object[] { output, elements });
        }

        // declare variables

        /** Enumeration of (CartElements) SortedFields. */
        Enumeration en = null;
        CartElement currentElem = null;
        Tag selectTag = null;

        // Will indicate whether at least one element was found.
        boolean bFoundElement = false;
        boolean _dhtmlEnabled = ((Boolean) getProperty("outputMode")).booleanValue();

        String selectedClickArgumentList[], selectedChangedArgumentList[], removeDblClickArgumentList[];

        // get argument name, size and style of the select box
        String selectedArgumentName = (String) getProperty("selectedArgumentName");
        String selectedSize = ((Integer) getProperty("selectedSize")).toString();
        String selectedStyle = (String) getProperty("selectedStyle");

        removeDblClickArgumentList = (String[]) getProperty("removeDblClickArgumentList");
        selectedClickArgumentList = (String[]) getProperty("selectedClickArgumentList");
        selectedChangedArgumentList = (String[]) getProperty("selectedChangedArgumentList");

        selectTag = (SelectTag) getSelectTag(
                selectedArgumentName, selectedSize, selectedStyle, removeDblClickArgumentList);



        if (elements != null) {

            en = elements.elements();

            // Same process as above.
            while (en.hasMoreElements()) {

                // Get the field that is selected and it's display name.
                currentElem = (CartElement) en.nextElement();

                if (currentElem != null) {

                    bFoundElement = true;

                    renderSelectedItem(selectTag, currentElem);
                }

            }
        } // End presence of element(s).


        boolean showEmptyDescriptor = ((Boolean) getProperty("showEmptyDescriptor"))
                .booleanValue();
        if (showEmptyDescriptor) {
            // If the selected list is empty, put in a sole "default" or "empty" option.

            // If nothing was added, the Enumeration is empty.
            if (en == null || bFoundElement == false) {

                String text = "";
                String value = "-default-";

                // In DHTML mode the placeholder values are the fixed "-default-" and "-none-".
                // Otherwise they come from the defaultValue and blankOptionValue properties, which
                // by default hold the same strings.
                if (((Boolean) getProperty("useDefault")).booleanValue()) {
                    if (_dhtmlEnabled)
                        value = "-default-";
                    else {
                        value = (String) getProperty("defaultValue");
                    }
                    text = "--- " + getDescriptor(267)
                            + " ---";
                } else {
                    if (_dhtmlEnabled)
                        value = "-none-";
                    else {
                        value = (String) getProperty("blankOptionValue");
                    }
                    text = "--- " + getDescriptor(512) + " ---";
                }

                // render HTML to render a blank position
                HTMLHelper.generateOPTION(value, text, false).render(selectTag.getContent());
            }
        }

        // add/render a blank option if requested
        if (((Boolean) getProperty("addBlankOption")).booleanValue()) {
            HTMLHelper
                    .generateOPTION(
                            "-blank-",
                            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;",
                            false).render(selectTag.getContent());
        }

        // The selected box takes both a click and a change handler. Each one is added only when
        // its argument list has at least two entries.
        if (_enabled) {
            insertJSFunction("onclick", selectedClickArgumentList, selectTag);
            insertJSFunction("onchange", selectedChangedArgumentList, selectTag);
        } else {
            // grayout cart when disabled
            selectTag.setAttribute("disabled", "true");
        }

        selectTag.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSelected");
        }
    }

    /**
     * @param tag The tag to be updated.
     * @param elem The element to be added to the templates.
     */
    protected void renderSelectedItem(Tag tag, CartElement elem)
    {
        renderSelectedItem(tag.getContent(), elem);
    }

    /**
     * @param output The string buffer that contains the HTML code for the option to be
     *            generated
     * @param elem The element that should be generated on the page.
     */
    protected void renderSelectedItem(MarkupOutput output, CartElement elem)
    {
        Tag tag = HTMLHelper.generateOPTION(elem.getValue(), elem.getDisplayName(), elem
                .isSelected());
        setOptionTagTitle(tag, elem);
        tag.render(output);
    }

    /**
     * @param tag The option tag to which the title should be added, if applicable.
     * @param elem The element with the information for the option tag.
     */
    protected void setOptionTagTitle(Tag tag, CartElement elem)
    {

        boolean optionTitle = ((Boolean) getProperty("optionTitleValue")).booleanValue();
        if (optionTitle) {
            tag.setAttribute("title", elem.getDisplayName());
        }
    }

    /**
     * This builds "name(arg1, arg2, ...);" from the array and sets it as the event attribute. For
     * example, ["moveItems", "this", "1"] gives "moveItems(this, 1);". Nothing is set outside
     * DHTML output mode or when there are fewer than two entries, so a function with no arguments
     * cannot be wired through here.
     */
    private void insertJSFunction(String eventName, String[] array, Tag selectTag)
    {
        if (((Boolean) getProperty("outputMode")).booleanValue() && array != null
                && array.length > 1) {
            StringBuffer jsFunction = new StringBuffer();
            jsFunction.append(array[0]).append("(").append(array[1]);
            for (int i = 2; i < array.length; i++) {
                jsFunction.append(", ").append(array[i]);
            }
            jsFunction.append(");");

            selectTag.setAttribute(eventName, jsFunction.toString());
        }
    }

    /**
     * Returns the HTML to render the "remove" image button. The image button to remove 1
     * or more rows inside the Cart (from the Selected rows to the Available rows).
     * 
     * @param output The string buffer that contains the HTML code to render the "Remove"
     *            button in the Cart.
     */
    public void renderRemove(MarkupOutput output)
    {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderRemove", output);
        }

        String[] removeArgumentList = (String[]) getProperty("removeArgumentList");

        String cssPrefix = getProperty("cssPrefix").toString();
        if (_enabled) {
	        // The capitalised "RemoveArgumentValue" key is never set in initializeCart, so it
	        // stays null unless a caller sets it. renderImageForSubmit then writes no value
	        // attribute.
	        renderActionImage(
	                output, removeArgumentList, (String) getProperty("removeArgumentName"),
	                (String) getProperty("RemoveArgumentValue"), (String) getProperty("removeImage"),
	                cssPrefix + (String) getProperty("removeCssImage"), getRemoveTitle());
        } else {
        	// grayout remove if cart disable
    		renderActionImage(
                    output, new String[] {"return false;"}, (String) getProperty("removeArgumentName"),
                    (String) getProperty("RemoveArgumentValue"), (String) getProperty("removeImage"),
                    "mstrIcon-btn mstrIcon-btnArrowLeftDisabled", getRemoveTitle());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderRemove");
        }
    }

    /**
     * Returns the HTML to render the "remove all" image button. The image button to remove
     * all rows inside the Cart (from the Selected rows to the Available rows).
     * 
     * @param output The string buffer that contains the HTML code to render the "RemoveAll"
     *            button in the Cart.
     */
    public void renderRemoveAll(MarkupOutput output)
    {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderRemoveAll", output);
        }

        String[] removeAllArgumentList = (String[]) getProperty("removeAllArgumentList");

        String cssPrefix = getProperty("cssPrefix").toString();

		if (_enabled) {
	        renderActionImage(
	                output, removeAllArgumentList, (String) getProperty("removeAllArgumentName"),
	                (String) getProperty("RemoveAllArgumentValue"), (String) getProperty("removeAllImage"),
	                cssPrefix + (String) getProperty("removeAllCssImage"), getRemoveAllTitle());
		} else {
	        renderActionImage(
	                output, new String[]{"return false;"}, (String) getProperty("removeAllArgumentName"),
	                (String) getProperty("RemoveAllArgumentValue"), (String) getProperty("removeAllImage"),
	                "mstrIcon-btn mstrIcon-btnRemoveAllDisabled", getRemoveAllTitle());
		}
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderRemoveAll");
        }
    }

    public void renderActionImage(
            MarkupOutput output, String[] argumentList, String argumentName, String argumentValue, String image,
            String cssImage, String title)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderActionImage", new Object[] { output,
                    argumentList, argumentName,
                    cssImage, title });
        }
    	
    	// In DHTML mode, any non-empty argument list turns the button into a clickable div. The
    	// disabled callers pass {"return false;"} so they take this branch as well, and
    	// getClickableDiv leaves that div without an onclick while disabled. Outside DHTML mode,
    	// the button is a form-submitting image input named argumentName.
    	if (((Boolean) getProperty("outputMode")).booleanValue() && argumentList != null && argumentList.length > 0)
    	{
	        Tag clikableDiv = this.getClickableDiv(argumentList);
	        clikableDiv.setAttribute("align", "center");
	        // The div gets argumentName as its id, so two carts on one page with the same argument
	        // names produce duplicate ids.
	        clikableDiv.setId(argumentName);
	        this.renderImage(clikableDiv.getContent(), image, cssImage, title);
	        clikableDiv.render(output);
    	}
    	else
    	{
	        this.renderImageForSubmit(output, argumentName, argumentValue, image, cssImage, title, null);
    	}
    	if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderActionImage");
        }
    }
    
    /**
     * Renders an image button into the output, using the blank image.
     * 
     * @param output The string buffer that contains the HTML code to an image.
     * 
     * @param argumentList An array of strings containing the JavaScript function name and
     *            arguments.
     * 
     * @param argumentName The name of the argument that will contain the value if pressed.
     *            This corresponds to the "name=" tag for the input tag.
     * 
     * @param cssImage The CSS class of the image.
     * 
     * @param title The string to be used for the "title" and "hint" properties for the
     *            image. Can be null or empty.
     * 
     * @deprecated use {@link #renderActionImage(MarkupOutput, String[], String, String, String, String, String)}
     */
    @Deprecated
    public void renderActionImage(
            MarkupOutput output, String[] argumentList, String argumentName, String cssImage,
            String title)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderActionImage", new Object[] { output,
                    argumentList, argumentName,
                    cssImage, title });
        }

        // The deprecated form always uses the transparent blank image and passes no submit value.
        renderActionImage(output, argumentList, argumentName, null, _imgBlank, cssImage, title);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderActionImage");
        }

    }

    /**
     * Renders the image button that can be used to add 1 or more rows from the Available
     * list to the Selected list.
     * 
     * @param output The string buffer that contains the HTML code to render "Add" button in
     *            the Cart.
     */
    public void renderAdd(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderAdd", output);
        }

        String[] addArgumentList = (String[]) getProperty("addArgumentList");

        String cssPrefix = getProperty("cssPrefix").toString();
		if (_enabled) {
	        renderActionImage(
	                output, addArgumentList, (String) getProperty("addArgumentName"),
	                (String) getProperty("AddArgumentValue"), (String) getProperty("addImage"),
	                cssPrefix + (String) getProperty("addCssImage"), getAddTitle());
		} else {
	        renderActionImage(
	                output, new String[]{"return false;"}, (String) getProperty("addArgumentName"),
	                (String) getProperty("AddArgumentValue"), (String) getProperty("addImage"),
	                "mstrIcon-btn mstrIcon-btnArrowRightDisabled", getAddTitle());
		}

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderAdd");
        }
    }

    /**
     * Renders the image button that can be used to add all rows from the Available
     * list to the Selected list.
     * 
     * @param output The string buffer that contains the HTML code to render "AddAll"
     *            button in the Cart.
     */
    public void renderAddAll(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderAddAll", output);
        }

        String[] addAllArgumentList = (String[]) getProperty("addAllArgumentList");

        String cssPrefix = getProperty("cssPrefix").toString();
		if (_enabled) {
	        renderActionImage(
	                output, addAllArgumentList, (String) getProperty("addAllArgumentName"),
	                (String) getProperty("AddAllArgumentValue"), (String) getProperty("addAllImage"),
	                cssPrefix + (String) getProperty("addAllCssImage"), getAddAllTitle());
		} else {
	        renderActionImage(
	                output, new String[]{"return false;"}, (String) getProperty("addAllArgumentName"),
	                (String) getProperty("AddAllArgumentValue"), (String) getProperty("addAllImage"),
	                "mstrIcon-btn mstrIcon-btnAddAllDisabled", getAddAllTitle());
		}

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderAddAll");
        }
    }

    public void renderUp(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderUp", output);
        }

        String[] moveSelectedUp = (String[]) getProperty("moveSelectedUp");

        String cssPrefix = getProperty("cssPrefix").toString();
		if (_enabled) {
	        renderActionImage(
	                output, moveSelectedUp, (String) getProperty("upArgumentName"),
	                (String) getProperty("UpArgumentValue"), (String) getProperty("upImage"),
	                cssPrefix + (String) getProperty("upCssImage"), getUpTitle());
		} else {
	        renderActionImage(
	                output, new String[]{"return false;"}, (String) getProperty("upArgumentName"),
	                (String) getProperty("UpArgumentValue"), (String) getProperty("upImage"),
	                "mstrIcon-btn mstrIcon-btnArrowUpDisabled", getUpTitle());
		}

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderUp");
        }
    }

    public void renderDown(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderDown", output);
        }

        String[] moveSelectedDown = (String[]) getProperty("moveSelectedDown");

        String cssPrefix = getProperty("cssPrefix").toString();
		if (_enabled) {
	        renderActionImage(
	                output, moveSelectedDown, (String) getProperty("downArgumentName"),
	                (String) getProperty("DownArgumentValue"), (String) getProperty("downImage"),
	                cssPrefix + (String) getProperty("downCssImage"), getDownTitle());
		} else {
	        renderActionImage(
	                output, new String[]{"return false;"}, (String) getProperty("downArgumentName"),
	                (String) getProperty("DownArgumentValue"), (String) getProperty("downImage"),
	                "mstrIcon-btn mstrIcon-btnArrowDownDisabled", getDownTitle());
		}

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderDown");
        }
    }

    /**
     * Render the JavaScript function in the markup.
     * 
     * @param data Object containing the list of String arguments to be used, the first
     *            element being the function name.
     * @param output The string buffer that contains the rendered output.
     */
    @Deprecated
    public void renderJavascriptFunction(String[] data, MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderJavascriptFunction", new Object[] { data,
                    output });
        }

        String cssPrefix = getProperty("cssPrefix").toString();
        // Only the opening anchor tag is written here. The caller must append the link content and
        // the closing tag.
        output.append("<A HREF=\"javascript:");
        output.append(data[0]);
        output.append("(");

        // A one-entry array gives a call with no arguments, for example "f();". An empty array
        // throws on data[0].
        if (data.length > 1)
            output.append(data[1]);

        for (int i = 2; i < data.length; i++) {
            output.append(", ");
            output.append(data[i]);
        }

        output.append(");");

        output.append("\" CLASS=\"");
        output.append(cssPrefix + "mstrLink");
        output.append("\">");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderJavascriptFunction");
        }
    }

    /**
     * Renders the match case option inside the Cart.
     * 
     * @param output The string buffer that contains the HTML code to render code inside the
     *            Cart.
     */
    public void renderMatchCase(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderMatchCase", output);
        }
        
        // The checkbox is built with searchValue, but that value is then always replaced below,
        // either by matchCaseValue or by an empty string.
        Tag inputTag = HTMLHelper.newInputCheck(
                (String) getProperty("matchCaseArgumentName"),
                (String) getProperty("searchValue"), ((Boolean) getProperty("matchCaseChecked"))
                        .booleanValue(), newNamespaceEncoder());

        // searchSize is set as a size attribute on the checkbox as well as on the text field.
        inputTag.setAttribute("size", getProperty("searchSize").toString());

        inputTag.setAttribute("alt", getDescriptor(3065));
        String matchCaseValue = (String) getProperty("matchCaseValue");
        if (matchCaseValue != null) {
            inputTag.setAttribute("value", matchCaseValue);
        } else {
            inputTag.setAttribute("value", "");
        }

        inputTag.render(output);

        this.renderLabel(output, (String) getProperty("matchCaseLabel"),
                (String) getProperty("matchCaseArgumentName"));

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderMatchCase");
        }
    }

    /**
     * Renders the "Find" feature rendered inside the Cart under the "available" box.
     * 
     * @param output The string buffer that contains the HTML code to render a "Find"
     *            feature.
     */
    public void renderSearch(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSearch", output);
        }
        
        // This label points at the search field by its argument name, so it depends on the field's
        // id matching searchArgumentName.
        Tag tag = getTagsFactory().newTag("label");
        tag.setAttribute("for", (String) getProperty("searchArgumentName"));
        tag.addTextChild((String) getProperty("searchLabel"));
        tag.render(output);

        renderSearchField(output);
        renderSearchButton(output);

        if (((Boolean) getProperty("matchCaseAvailable")).booleanValue()) {
            tag = getTagsFactory().newSpanTag();
            this.renderMatchCase(tag.getContent());
            tag.render(output);
        }
        else if (((Boolean) getProperty("matchCaseChecked")).booleanValue()) {
            // the matchCase option is checked anyway
            // in this case create a hidden field to pass it's state to the server
            tag = getTagsFactory().newSpanTag();
            tag.addChild(HTMLHelper.newInputHidden((String) getProperty("matchCaseArgumentName"), "1", this.newNamespaceEncoder()));
            tag.render(output);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSearch");
        }
    }

    /**
     * Renders the search field feature rendered inside the Cart under the "available"
     * box.
     * 
     * @param output The string buffer that contains the HTML code to render "Find" button
     *            in the Cart.
     */
    public void renderSearchField(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSearchField", output);
        }

        Tag inputTag = HTMLHelper.newInputText((String) getProperty("searchArgumentName"),
        		 getProperty("searchValue").toString(), getProperty("searchSize").toString(),
        	            getProperty("maxSearchSize") != null ? getProperty("maxSearchSize").toString() : "",
        	            newNamespaceEncoder());
        inputTag.setCssClass("mstrInputText");
        inputTag.setAttribute("alt", getDescriptor(3065));

        // The comparison is by reference, so only the Boolean.TRUE instance matches. A Boolean
        // created any other way with the value true does not enable the handler.
        if (getProperty("searchFieldEnterButtonJavascript") == Boolean.TRUE
                && getProperty("outputMode") == Boolean.TRUE) {
        	// This id must match the one built in renderSearchButton, because the key handler
        	// looks up the button by it. Both append "_" and the component name when there is a
        	// web component, for example "cartSearchButton_myCart".
        	String id = SEARCH_BUTTON_ID_PREFIX;
        	if (this.getWebComponent() != null) {
        		id += "_" + this.getWebComponent().getName();
        	}
            inputTag.setAttribute("onkeydown", "javascript:checkFormSubmission(event, this, '"
                    + id + "');");
        }
        inputTag.render(output);


        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSearchField");
        }
    }

    /**
     * Render the "Find" submit button.
     * 
     * @param output The string buffer that contains the HTML code to render the "Find"
     *            button .
     */
    public void renderSearchButton(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSearchButton", output);
        }
        String id = SEARCH_BUTTON_ID_PREFIX;
        if (this.getWebComponent() != null) {
            id += "_" + this.getWebComponent().getName();
        }
        // FindArgumentValue is not given a default, so the find button carries no value unless a
        // caller sets one.
        renderImageForSubmit(output, (String) getProperty("findArgumentName"),
                (String) getProperty("FindArgumentValue"),
                (String) getProperty("findImage"), (String) getProperty("findCssImage"),  getDescriptor(10), id);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSearchButton");
        }
    }

    /**
     * Renders a simple label to output. This rendering is appropriate if a label does not
     * describe a specific form element.
     * 
     * @param output The string buffer that contains the HTML code to render a button.
     * 
     * @param label The label to be displayed. This can be HTML code if desired.
     */
    public void renderLabel(MarkupOutput output, String label)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderLabel", new Object[] { output, label });
        }

      renderLabel(output, label, null);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderLabel");
        }
    }

    /**
     * Renders a label for a form element. This rendering is appropriate if the label is to
     * describe a specific form element.
     * 
     * @param output The string buffer that contains the HTML code to render a button.
     * 
     * @param label The label to display for the button.
     * 
     * @param forName The name for the "FOR" clause in the label. Can be null if the label
     *            is not associated with a specific form element.
     */
    public void renderLabel(MarkupOutput output, String label, String forName)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderLabel", new Object[] { output, label, forName });
        }
        
        Tag tag = getTagsFactory().newTag("label");
        if (forName != null) {
            tag.setAttribute("for", forName);
        }
        tag.addTextChild(label);
        tag.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderLabel");
        }
    }

    /**
     * Returns an empty markup output.
     * 
     * @return The object containing the code to render the element on the HTML page.
     */
    public MarkupOutput renderElement()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderElement");
        }

        // This returns a new, empty output. The cart is rendered through renderCart instead.
        MarkupOutput rv = WebBeanFactory.getInstance().newMarkupOutput();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderElement", rv);
        }

        // return the results
        return rv;
    }

    /**
     * @return Returns the class name.
     */
    public String toString()
    {
        return CLASS_NAME;
    }

    public void setProperty(String name, Object value)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setProperty", new Object[] { name, value });
        }

        // Hashtable rejects null keys and values, so setting a property to null throws instead of
        // clearing it.
        _properties.put(name, value);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setProperty");
        }
    }

    public Object getProperty(String name)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getProperty");
        }

        Object rv = _properties.get(name);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getProperty", rv);
        }

        // return the results
        return rv;
    }

    /**
     * @see com.ralrerix.web.app.gui.Cart#setHideWaitPageFlag(boolean)
     */
    @Deprecated
    public void setHideWaitPageFlag(boolean hideWaitPageFlag)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setHideWaitPageFlag",
                    new Object[] { hideWaitPageFlag ? Boolean.TRUE : Boolean.FALSE });
        }

        // Deprecated method, so nothing to do here

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setHideWaitPageFlag");
        }
    }

    /**
     * Returns a string of tags to implement a clickable span. If the output mode is for
     * display, only a span tag for inner content.
     * 
     * @param argumentList An array of strings containing the JavaScript function name and
     *            arguments.
     * 
     * @return The string of tags to implement a clickable span for DHTML output mode or
     *         only a span for display output mode mode.
     */
    public Tag getClickableSpan(String[] argumentList)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getClickableSpan", argumentList);
        }

        Tag spanTag = getTagsFactory().newTag("span");
		// Unlike insertJSFunction, one entry is enough here and gives "name();". The span ignores
		// _enabled, while getClickableDiv does not.
		if (((Boolean) getProperty("outputMode")).booleanValue() && argumentList != null && argumentList.length > 0) {
	        spanTag.setStyle("cursor: pointer hand;");
	        StringBuffer onClick = new StringBuffer(argumentList[0]);
	        onClick.append("(");
	
	        if (argumentList.length > 1)
	            onClick.append(argumentList[1]);
	
	        for (int i = 2; i < argumentList.length; i++) {
	            onClick.append(", ");
	            onClick.append(argumentList[i]);
	        }
	
	        onClick.append(");");
	        spanTag.setAttribute("onclick", onClick.toString());
		}


        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getClickableSpan", spanTag);
        }

        return spanTag;
    }

    public Tag getClickableDiv(String[] argumentList)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getClickableDiv", argumentList);
        }

        Tag divTag = getTagsFactory().newDivTag();

        // A disabled cart still returns the div but with no onclick, so the image inside does
        // nothing when clicked.
        if (((Boolean) getProperty("outputMode")).booleanValue() && _enabled && argumentList != null && argumentList.length > 0) {
            divTag.setStyle("cursor: pointer hand;");
            StringBuffer onClick = new StringBuffer(argumentList[0]);
            onClick.append("(");

            if (argumentList.length > 1)
                onClick.append(argumentList[1]);

            for (int i = 2; i < argumentList.length; i++) {
                onClick.append(", ");
                onClick.append(argumentList[i]);
            }

            onClick.append(");");
            divTag.setAttribute("onclick", onClick.toString());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getClickableDiv", divTag);
        }

        return divTag;
    }

    public Tag getSelectTag(
            String id, String size, String style, String[] dbcClickArgumentList)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getSelectTag", new Object[] {id, size, style, dbcClickArgumentList} );
        }
        
        boolean dhtmlEnabled = ((Boolean) getProperty("outputMode")).booleanValue();

        Tag selectTag = getTagsFactory().newTag("select");

        if (size != null) {
            selectTag.setAttribute("size", size);
        }
        if (((Boolean) getProperty("multiSelect")).booleanValue()) {
            selectTag.setAttribute("multiple", "1");
        }        
        // id is used for both id and name, so the submitted parameter name equals the element id.
        if (id != null) {
            selectTag.setAttribute("id", id);
            selectTag.setAttribute("name", id);
        }
        if (style != null) {
            selectTag.setStyle(style);
        }
        // double click handler in DHTML mode
        if (dhtmlEnabled && dbcClickArgumentList != null && dbcClickArgumentList.length > 1) {
            StringBuffer onDblClick = new StringBuffer();
            onDblClick.append(dbcClickArgumentList[0]).append("(").append(dbcClickArgumentList[1]);
            for (int i = 2; i < dbcClickArgumentList.length; i++) {
                onDblClick.append(", ").append(dbcClickArgumentList[i]);
            }
            onDblClick.append(");");
            selectTag.setAttribute("ondblclick", onDblClick.toString());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getSelectTag", selectTag);
        }
        
        return selectTag;
    }
    
    protected TagsFactory getTagsFactory()
    {
        return TagsFactory.getInstance();
    }

    //
    // private helper methods
    //

    /**
     * Helper method to render an image.
     * 
     * @param output The output to which the image should be written.
     * @param imageURL The full URL to the desired image.
     */
    private void renderImage(MarkupOutput output, String imageURL, String cssImage, String hint)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(
                    CLASS_NAME, "renderImage", new Object[] { output, imageURL, cssImage,
                            hint });
        }

        ImageTag img = HTMLHelper.newImageTag(imageURL, null, null, hint);
        img.setCssClass(cssImage);
        // Passing null for border is intended to keep a border attribute off the image, with
        // styling left to the CSS class.
        img.setAttribute("border", null);
		// A disabled cart shows a default cursor, so the icon does not look clickable.
		if (!_enabled) {
			img.setStyle("cursor:default;");
		}

        img.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderImage");
        }
    }

    /**
     * Renders an imageICON button into the output. This image button, when pressed submits
     * the form with the given name and value.
     * 
     * @param output The StringBuffer containing the HTML for the image.
     * 
     * @param name The name of the argument that will contain the value if pressed. This
     *            corresponds to the "name=" tag for the input tag.
     * 
     * @param imageSrc The path to the image that is to be generated. Corresponds to the
     *            "src=" tag for the input tag.
     * 
     * @param title The string to be used for the "title" and "hint" properties for the
     *            image. Can be null or empty.
     */
    void renderImageForSubmit(MarkupOutput output, String name, String value,String imageSrc, String cssImage,
            String title, String id)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderImageForSubmit", new Object[] { output, name,
                    imageSrc, cssImage,
                    title });
        }

        // The image input is name-encoded through the namespace encoder, so the submitted name may
        // differ from the raw argument name.
        InputTag iTag = HTMLHelper.newInputImage(name, imageSrc, "", "", title,  this.newNamespaceEncoder());
        iTag.setCssClass(cssImage);
        // The value and id attributes are written only when they are non-null.
        if (value != null) {
        	iTag.setValue(value);
        }
     
        if (id != null) {
        	iTag.setAttribute("id", id);
        }
        iTag.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderImageForSubmit");
        }
    }

    //
    // The different ways that a cart can be rendered
    //

    /**
     * Renders the Cart objects into the output, within the mstrCart div.
     * 
     * @param output The buffer to put the resulting output into.
     * @param availableItems A possible list of items that may be included in the Cart's
     *            choose from list.
     * @param selectedItems A possible list of items chosen that are already selected.
     */
    protected void renderGenericCart(
            MarkupOutput output, Object availableItems, Object selectedItems)
    {
        getCartOutput(availableItems, selectedItems).render(output);
    }

    Tag getCartOutput(Object availableItems, Object selectedItems) {
        String cssPrefix = getProperty("cssPrefix").toString();
        Tag cartTag = getTagsFactory().newDivTag();
        cartTag.setCssClass(cssPrefix + "mstrCartContainer");
        // The order here sets the markup order: search area, cart table, then the curtain overlay
        // last so it sits above the table.
        renderSearchDiv(cartTag.getContent(), cssPrefix);   
        renderCartDiv(cartTag.getContent(), availableItems, selectedItems, cssPrefix);
        this.renderCartCurtain(cartTag.getContent(), cssPrefix);
        return cartTag;
    }

    /**
     * Renders the div with the Cart on it in two cells: one side to be generated with the
     * available selections and one side to be generated with the selected values.
     * 
     * @param output Buffer for the resulting HTML code.
     * @param availableItems A list of elements that are available.
     * @param selectedItems A list of elements that are already selected.
     * @param cssPrefix The cssPrefix for the table and cells in the output.
     */
    protected void renderCartDiv(MarkupOutput output, Object availableItems, Object selectedItems, String cssPrefix)            
            throws UnmodifiableException
    {
        TableTag tableTag = getTagsFactory().newTableTag();
        tableTag.setCssClass("mstrCart");
        RowTag rowTag = tableTag.addRow();
        CellTag cellTag = rowTag.addCell();
        cellTag.setCssClass(cssPrefix + "mstrCartAvailable");

        // Populate available side of cart
        renderAvailableInCart(cellTag.getContent(), availableItems, cssPrefix);
        // render the incremental fetch image below the available list
        renderIncrementalFetch(cellTag.getContent());

        cellTag = rowTag.addCell();
        cellTag.setCssClass("mstrCartButtons");

        // Output the Add and Remove buttons
        renderAddRemoveButtonsInCart(cellTag.getContent(), availableItems);

        cellTag = rowTag.addCell();
        cellTag.setCssClass(cssPrefix + "mstrCartSelected");

        // Populate selected side of cart
        renderSelectedInCart(cellTag.getContent(), selectedItems, cssPrefix);
        // The fourth column exists only when up and down are enabled. By default it is off.
        if (isTrue("upAndDownAvailable")) {
            cellTag = rowTag.addCell();
            cellTag.setCssClass("mstrCartButtons");
            renderUpDownButtonsInCart(cellTag.getContent());
        }
        
        

        tableTag.render(output);
    }

    /**
     * Adds the curtain div
     * 
     * @param output The single-shot output
     * @param cssPrefix The CSS prefix
     */
    protected void renderCartCurtain(MarkupOutput output, String cssPrefix)
    {
        if (((Boolean)getProperty("renderCartCurtain")).booleanValue()) {
            Tag curtainDiv = getTagsFactory().newDivTag();
            // " on" is appended to the class only when showCartCurtain is true. The div is
            // rendered only when renderCartCurtain is true.
            curtainDiv.setCssClass(cssPrefix + "mstrCartCurtain" + (((Boolean)getProperty("showCartCurtain")).booleanValue() ? " on" : ""));
            // The curtain id ends in cartIndex, for example "mstrCartCurtain_1" with the default
            // index, so each cart on a page needs its own index.
            curtainDiv.setAttribute("id", "mstrCartCurtain_" + getProperty("cartIndex"));
            curtainDiv.render(output);
        }
    }
    
    void renderUpDownButtonsInCart(MarkupOutput output)
    {
        renderUp(output);
        renderDown(output);
    }

    void renderSelectedInCart(MarkupOutput output, Object selectedItems, String cssPrefix)
    {
        Tag divTag = getTagsFactory().newDivTag();
        divTag.setCssClass(cssPrefix + "listHeader");
        renderLabel(divTag.getContent(), (String) getProperty("selectedLabel"));
        divTag.render(output);

        String selectedItemsIdentifier = (String) getProperty("selectedIdentifier");

        divTag = getTagsFactory().newDivTag();
        if (selectedItemsIdentifier != null && selectedItemsIdentifier.length() > 0) {
            divTag.setId(selectedItemsIdentifier);
        }
        divTag.setCssClass(cssPrefix + "list");
        // Any type other than CartElements, Enumeration or null renders an empty list div with no
        // select box.
        if (selectedItems instanceof CartElements) {
            renderSelected(divTag.getContent(), (CartElements) selectedItems);
        } else if (selectedItems instanceof Enumeration || selectedItems == null) {
            renderSelected(divTag.getContent(), (Enumeration) selectedItems);
        }
        divTag.render(output);
    }

    protected void renderAddRemoveButtonsInCart(MarkupOutput output, Object availableItems)
    {
        // Output the Add button
        renderAdd(output);

        // Output the Add All button

        if (isTrue("addAllAvailable") && isTrue("addAllAndRemoveAllAvailable")
                && (availableItems instanceof CartElements || ((String[]) getProperty("addAllArgumentList")).length > 0)) {
            renderAddAll(output);
        }
        // Output the Remove button
        renderRemove(output);

        // Output the Remove All button
        if (isTrue("removeAllAvailable") && isTrue("addAllAndRemoveAllAvailable")
                && (availableItems instanceof CartElements || ((String[]) getProperty("removeAllArgumentList")).length > 0)) {
            renderRemoveAll(output);
        }
    }

    void renderAvailableInCart(MarkupOutput output, Object availableItems, String cssPrefix)
    {
        renderAvailableInCart(output, availableItems, cssPrefix, false);
    }

    void renderAvailableInCart(
            MarkupOutput output, Object availableItems, String cssPrefix, boolean suppressArgs)
    {
        // Add a header description for the left side
        if (!suppressArgs) {
            Tag divTag = getTagsFactory().newDivTag();
            divTag.setCssClass(cssPrefix + "listHeader");

            renderLabel(divTag.getContent(), (String) getProperty("availableLabel"));

            divTag.render(output);

        }

        String availableItemsIdentifier = (String) getProperty("availableIdentifier");

        Tag divTag = getTagsFactory().newDivTag();
        if (availableItemsIdentifier != null && availableItemsIdentifier.length() > 0) {
            divTag.setId(availableItemsIdentifier);
        }
        divTag.setCssClass(cssPrefix + "list");
        if (availableItems instanceof CartElements) {
            renderAvailable(divTag.getContent(), (CartElements) availableItems);
        } else if (availableItems instanceof Enumeration || availableItems == null) {
            renderAvailable(divTag.getContent(), (Enumeration) availableItems);
        }
        divTag.render(output);
    }

    protected void renderSearchDiv(MarkupOutput output, String cssPrefix)
    {
        boolean searchAvailable = ((Boolean) getProperty("searchAvailable")).booleanValue();

        if (searchAvailable) {
            TagsFactory factory = TagsFactory.getInstance();
            Tag searchDivTag = factory.newDivTag();
            searchDivTag.setCssClass("mstrSearchDiv");
            this.renderSearch(searchDivTag.getContent());
            // The search area is rendered only when searchAvailable is true, and it always comes
            // before the cart table.
            searchDivTag.render(output);
        }
    }

    // Title Strings for the remove buttons
    protected String getRemoveTitle()
    {
        return getDescriptor(875);
    }

    protected String getRemoveAllTitle()
    {
        return getDescriptor(3168);
    }

    // Title Strings for the add buttons
    protected String getAddTitle()
    {
        return getDescriptor(537);
    }

    protected String getAddAllTitle()
    {
        return getDescriptor(3170);
    }

    // Title Strings for the up/down buttons
    protected String getUpTitle()
    {
        return getDescriptor(138);
    }

    protected String getDownTitle()
    {
        return getDescriptor(139);
    }

    /**
     * This unboxes directly and throws if the property is missing or holds something other than a
     * Boolean.
     */
    private boolean isTrue(String propName)
    {
        return ((Boolean) getProperty(propName)).booleanValue();
    }
 
}
