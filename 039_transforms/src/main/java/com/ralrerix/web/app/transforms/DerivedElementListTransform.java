/*
 * Renders the editor for a list-type derived element: a cart widget with an available list and a
 * selected list, plus hidden inputs and a comma-separated text preview. initializeTransform reads
 * the current selection from the bean's list node. Only when the bean is editable does it also
 * load the attribute's element source, drop excluded elements and build the cart. The cart and the
 * two enumerations it keeps are shared by the public render methods, so any method that touches
 * cart or availableEn needs initializeTransform to have run on an editable bean. Each cart
 * callback is set as an array naming a function on the 'deed_DerivedElementsEditorStyle' bone,
 * followed by its arguments.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.CartElements;
import com.ralrerix.web.app.gui.CartImpl;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.DerivedElementBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDerivedElement;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsObjectNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

public class DerivedElementListTransform extends DerivedElementTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.DerivedElementListTransform";

    /**
     * Element-source units of the bean's attribute, minus excluded elements; assigned only for
     * editable beans, otherwise null.
     */
    WebDisplayUnits available;

    /**
     * Elements already held by the derived element's list node; stays null when the element has no
     * list node.
     */
    WebElements selected;

    /**
     * Enumeration over available, created once in initCart; initCart's add-all check reads it
     * before any render call passes it to the cart.
     */
    Enumeration availableEn;

    /**
     * Reassigned by every getSelectedEn call. renderPreview rebuilds it and then reads it to the
     * end, and renderSelected passes the field as it stands at call time.
     */
    Enumeration selectedEn;

    /**
     * Argument name of the accept-list-changes event; it names the hidden selection input and is
     * quoted into every cart move callback.
     */
    String selectedEventArgumentName;

    CartImpl cart;

    public String getDescription() {
        return "Renders list derived element";
    }

    /**
     * The superclass call must come first because it assigns _myBean, which every later step
     * reads. Any WebObjectsException is rethrown as an unchecked MSTRUncheckedException.
     */
    public void initializeTransform(Transformable transformable) {
        super.initializeTransform(transformable);
        try {
            WebElementsObjectNode webelementsobjectnode = _myBean.getElement()
                    .getListNode();
            if (webelementsobjectnode != null) {
                selected = webelementsobjectnode.getElements();
            }
            if (_myBean.isEditable()) {
                WebAttribute webattribute = _myBean.getAttribute();
                selectedEventArgumentName = _myBean.getAcceptListChangesEvent()
                        .getArgumentName(516001);
                available = webattribute.getElementSource().getElements()
                        .getChildUnits();
                // The child count is read before exclusions are removed, so initCart and the cart
                // settings get the unfiltered count.
                int i = available.getChildCount();
                removeExcludedFromAvailable(_myBean.excludedElements());
                initCart(i);
            }
        } catch (WebObjectsException webobjectsexception) {
            throw new MSTRUncheckedException(webobjectsexception);
        }
    }

    /**
     * Matching units are collected first and removed afterwards, so removals never shift the index
     * loop over available. IDs are compared case-insensitively, and an excluded ID that matches
     * several available units removes every match. A null exclusion list leaves available
     * unchanged.
     */
    private void removeExcludedFromAvailable(WebElements webelements) {
        if (webelements == null) {
            return;
        }
        ArrayList arraylist = new ArrayList();
        int i = webelements.size();
        for (int j = 0; j < i; j++) {
            String s = webelements.get(j).getID();
            int k = available.size();
            for (int l = 0; l < k; l++) {
                WebDisplayUnit webdisplayunit = available.get(l);
                if (webdisplayunit.getID().equalsIgnoreCase(s)) {
                    arraylist.add(webdisplayunit);
                }
            }

        }

        // The removal happens in the loop's update clause; the body is empty.
        for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); available
                .remove((WebDisplayUnit) iterator.next()))
            ;
    }

    /**
     * Renders nothing itself; the list editor's markup comes from the public render methods below,
     * which the page calls one by one.
     */
    protected void renderDerivedElement(MarkupOutput markupoutput,
            WebDerivedElement webderivedelement) throws UnmodifiableException {
    }

    /**
     * i is the available child count, j the first row of the current fetch block and k the block
     * size; all three go into initializeCartSettings.
     */
    private void initCart(int i) {
        availableEn = available != null ? available.elements() : null;
        getSelectedEn();
        int j = calculateBlockBegin();
        int k = _myBean.getIncrementalFetch().getBlockSize();
        // RA beans get a cart that builds level-aware elements and marks excluded ones; other
        // beans get a plain CartImpl.
        if (_myBean.isRA()) {
            cart = new MyRACart(getAppContext(), _myBean);
        } else {
            cart = new MyCart(getAppContext());
        }
        if (!isEditable()) {
            cart.setEnabled(false);
        }

        initializeCartSettings(cart, selectedEventArgumentName, j, k, i,
                _myBean.getAttribute());
        cart.setProperty("upAndDownAvailable", Boolean.TRUE);
        cart.setProperty("addAllAvailable", Boolean.TRUE);
        cart.setProperty("removeAllAvailable", Boolean.TRUE);
        cart.setProperty("optionTitleValue", Boolean.TRUE);
        WebEvent webevent = getRemoveElementsEvent();
        WebEvent webevent1 = getAddElementsEvent();

        // specific to RA cart
        String s1 = _myBean.isRA() ? "false" : "true";
       
        // The first entry names the client function, and the rest are its arguments written as
        // JavaScript literals, so event argument names are wrapped in single quotes. Add passes
        // the add-event argument before the remove-event argument, and the remove arrays below
        // reverse that order.
        String[] as = {
                "ralrerix.bone('deed_DerivedElementsEditorStyle').moveItemsbyListObject",
                "'" + webevent1.getArgumentName(262144005) + "'",
                "'" + webevent.getArgumentName(262144020) + "'",
                "'" + selectedEventArgumentName + "'",
                "'" + webevent.getArgumentName(262144020) + "'",
                "true"
        };
        cart.setProperty("addArgumentList", as);
        cart.setProperty("addDblClickArgumentList", as);

        // s1 is "false" for RA beans and "true" otherwise. Here it is the second-to-last argument,
        // while in add-all it comes third from last.
        String as1[] = {
                "ralrerix.bone('deed_DerivedElementsEditorStyle').moveItemsbyListObject",
                "'" + webevent.getArgumentName(262144020) + "'",
                "'" + webevent1.getArgumentName(262144005) + "'",
                "'" + selectedEventArgumentName + "'",
                "'" + webevent.getArgumentName(262144020) + "'",
                "true",
                s1,
                "false"
        };
        cart.setProperty("removeArgumentList", as1);
        cart.setProperty("removeDblClickArgumentList", as1);
        String as2[] = {
                "ralrerix.bone('deed_DerivedElementsEditorStyle').updateMoveButton",
                "this,'de_tbAdd','de_tbAddAll'"
        };
        cart.setProperty("changeSelected", as2);
        // Add-all ends with s1, "true", "true", whereas remove-all ends with "true", s1, "true";
        // the position of each flag matters to the client function.
        String as3[] = {
                "ralrerix.bone('deed_DerivedElementsEditorStyle').moveItemsbyListObject",
                "'" + webevent1.getArgumentName(262144005) + "'",
                "'" + webevent.getArgumentName(262144020) + "'",
                "'" + selectedEventArgumentName + "'",
                "'" + webevent.getArgumentName(262144020) + "'",
                s1,
                "true",
                "true"
        };
        cart.setProperty("addAllArgumentList", as3);
        String as4[] = {
                "ralrerix.bone('deed_DerivedElementsEditorStyle').moveItemsbyListObject",
                "'" + webevent.getArgumentName(262144020) + "'",
                "'" + webevent1.getArgumentName(262144005) + "'",
                "'" + selectedEventArgumentName + "'",
                "'" + webevent.getArgumentName(262144020) + "'",
                "true",
                s1,
                "true"
        };
        cart.setProperty("removeAllArgumentList", as4);
        String as5[] = {
                "ralrerix.bone('deed_DerivedElementsEditorStyle').updateUpDownButtons",
                "this"
        };
        cart.setProperty("selectedChangedArgumentList", as5);
        // Up and down both call moveItemInSelectedList and differ only in the quoted 'Up' or
        // 'Down' argument.
        String as6[] = {
                "ralrerix.bone('deed_DerivedElementsEditorStyle').moveItemInSelectedList",
                "'" + webevent.getArgumentName(262144020) + "'",
                "'Up'", "'" + selectedEventArgumentName + "'"
        };
        cart.setProperty("moveSelectedUp", as6);
        String as7[] = {
                "ralrerix.bone('deed_DerivedElementsEditorStyle').moveItemInSelectedList",
                "'" + webevent.getArgumentName(262144020) + "'",
                "'Down'", "'" + selectedEventArgumentName + "'"
        };
        cart.setProperty("moveSelectedDown", as7);
        // The four arrow buttons start with their disabled images.
        cart.setProperty("upCssImage",
                "mstrIcon-btn mstrIcon-btnArrowUpDisabled");
        cart.setProperty("downCssImage",
                "mstrIcon-btn mstrIcon-btnArrowDownDisabled");
        cart.setProperty("addCssImage",
                "mstrIcon-btn mstrIcon-btnArrowRightDisabled");
        cart.setProperty("removeCssImage",
                "mstrIcon-btn mstrIcon-btnArrowLeftDisabled");
        cart.setProperty("upArgumentName", "de_tbUp");
        cart.setProperty("downArgumentName", "de_tbDown");
        cart.setProperty("addArgumentName", "de_tbAdd");
        cart.setProperty("addAllArgumentName", "de_tbAddAll");
        cart.setProperty("removeArgumentName", "de_tbRemove");
        cart.setProperty("removeAllArgumentName", "de_tbRemoveAll");
        // An empty available list starts with add-all disabled, and a missing or empty selection
        // starts with remove-all disabled. availableEn is not null here, because available was
        // already dereferenced in initializeTransform.
        if (!availableEn.hasMoreElements()) {
            cart.setProperty("addAllCssImage",
                    "mstrIcon-btn mstrIcon-btnAddAllDisabled");
        }
        if (selectedEn == null || !selectedEn.hasMoreElements()) {
            cart.setProperty("removeAllCssImage",
                    "mstrIcon-btn mstrIcon-btnRemoveAllDisabled");
        }
    }

    /**
     * In DHTML mode the elements are enumerated directly; otherwise the entries of their child
     * units are. A WebObjectsException in that branch leaves selectedEn null, which every caller
     * here treats as an empty selection.
     */
    private void getSelectedEn() {
        selectedEn = null;
        if (selected != null) {
            if (isDhtml()) {
                selectedEn = selected.elements();
            } else {
                try {
                    selectedEn = selected.getChildUnits().entries();
                } catch (WebObjectsException webobjectsexception) {
                }
            }
        }
    }

    /**
     * The page number, search and selection inputs follow the superclass's event inputs, in that
     * order.
     */
    protected void renderEventHiddenInputs(MarkupOutput markupoutput) {
        super.renderEventHiddenInputs(markupoutput);
        renderPageNumberHiddenInput(markupoutput);
        renderSearchHiddenInput(markupoutput);
        renderSelectedHiddenInput(markupoutput);
    }

    /**
     * Writes the page that holds the last available unit: 1 + (count - 1) / blockSize. With 45
     * units and a block size of 20, that is 1 + 44 / 20 = 3. With zero units it writes "1".
     */
    private void renderPageNumberHiddenInput(MarkupOutput markupoutput) {
        String s = "1";
        int i = available.getChildCount();
        if (i > 0) {
            int j = i > 0 ? i - 1 : 0;

            int k = 1 + j / _myBean.getIncrementalFetch().getBlockSize();

            s = String.valueOf(k);
        }

        InputTag inputtag = HTMLHelper.newInputHidden(_myBean.getWebEvent(
                262144029).getArgumentName(262144033), s, newNamespaceEncoder());
        inputtag.render(markupoutput);
    }

    private void renderSelectedHiddenInput(MarkupOutput markupoutput)
            throws UnmodifiableException {
        if (isDHTML) {
            StringBuffer stringbuffer = new StringBuffer();
            if (selected != null) {
                for (Enumeration enumeration = selected.elements(); enumeration
                        .hasMoreElements();) {

                    WebDisplayUnit webdisplayunit = (WebDisplayUnit) enumeration
                            .nextElement();
                    String s1 = webdisplayunit.getID();
                    String s2 = null;
                    // Object infos contribute their alias; other units contribute their display
                    // name.
                    if (webdisplayunit instanceof WebObjectInfo) {
                        WebObjectInfo webobjectinfo = (WebObjectInfo) webdisplayunit;
                        s2 = getObjectAlias(webobjectinfo);
                    } else {
                        s2 = webdisplayunit.getDisplayName();
                    }
                    String s;
                    if (ExpressionHelper.useItemSpecialSeparator(s1)) {
                        s = "\u241d";
                    } else {
                        s = "~";
                    }

                    stringbuffer.append(s1);
                    stringbuffer.append(s);
                    stringbuffer.append(webdisplayunit.getDisplayUnitType());
                    stringbuffer.append(s);
                    stringbuffer.append(s2);
                    // The unit separator goes only between units, so the value has no trailing
                    // separator.
                    if (enumeration.hasMoreElements()) {
                        stringbuffer.append("\u001f");
                    }
                }

            }

            InputTag inputtag = HTMLHelper.newInputHidden(
                    selectedEventArgumentName, stringbuffer.toString(),
                    newNamespaceEncoder());
            inputtag.render(markupoutput);
        }
    }

    /**
     * Outside DHTML mode, renders a 1x1 blank image input, marked as default, whose value is the
     * multi-event string for the element search event.
     */
    private void renderSearchHiddenInput(MarkupOutput markupoutput)
            throws UnmodifiableException {
        if (!isDHTML) {
            WebEvent webevent = getElemsSearchEvent();
            InputTag inputtag = HTMLHelper.newInputImage(_multiEvent
                    .getArgumentName(1024001), _imgBlank, "1", "1", "",
                    newNamespaceEncoder());

            inputtag.setValue(generateMultiEventArgumentString(webevent, null,
                    false));
            inputtag.setDefault(true);
            inputtag.render(markupoutput);
        }
    }

    /**
     * These methods only delegate to the cart built in initCart, so cart is null unless the bean
     * was editable at initialization.
     */
    public void renderAvailable(MarkupOutput markupoutput) {
        cart.renderAvailable(markupoutput, availableEn);
    }

    public void renderIncrementalFetch(MarkupOutput markupoutput) {
        cart.renderIncrementalFetch(markupoutput);
    }

    public void renderAddRemoveButtons(MarkupOutput markupoutput) {
        cart.renderAdd(markupoutput);
        cart.renderAddAll(markupoutput);
        cart.renderRemove(markupoutput);
        cart.renderRemoveAll(markupoutput);
    }

    public void renderSelected(MarkupOutput markupoutput) {
        cart.renderSelected(markupoutput, selectedEn);
    }

    public void renderSearch(MarkupOutput markupoutput) {
        cart.renderSearch(markupoutput);
    }

    public void renderUpDownButtons(MarkupOutput markupoutput) {
        cart.renderUp(markupoutput);
        cart.renderDown(markupoutput);
    }

    /**
     * The checkbox is checked when the bean's showAll is false. Clicking it sends event 516002
     * through the bone's command runner, and hidden inputs for that same event are written after
     * the label.
     */
    public void renderShowUnused(MarkupOutput markupoutput) {
        Tag tag = HTMLHelper.newInputCheck("showAll", "showAll",
                !_myBean.getShowAll(), newNamespaceEncoder());
        tag
                .setAttribute(
                        "onclick",
                        "ralrerix.bone('deed_DerivedElementsEditorStyle').commands.exec('sendEvent', '516002');return true;");

        tag.setAttribute("size", "12");
        tag.setAttribute("title", getDescriptor(6198));
        tag.render(markupoutput);
        tag = getTagsFactory().newTag("label");
        tag.addTextChild(getDescriptor(6198));
        tag.render(markupoutput);
        WebEvent webevent = _myBean.getWebEvent(516002);
        HTMLHelper.generateHiddenInputsForEvent(markupoutput,
                newHiddenInputBuilder(), 0, webevent, isDhtml());
    }

    /**
     * Rebuilds selectedEn, then writes the names of all selected items separated by ", " and
     * HTML-encoded. For example, East and West give "East, West". An empty selection writes an
     * empty string.
     */
    public void renderPreview(MarkupOutput markupoutput) {
        getSelectedEn();
        int i = 0;
        StringBuffer stringbuffer = new StringBuffer();
        while (selectedEn != null && selectedEn.hasMoreElements()) {
            if (i > 0) {
                stringbuffer.append(", ");
            }
            Object obj = selectedEn.nextElement();
            String s = getName(obj);
            stringbuffer.append(s);
            i++;
        }

        markupoutput.append(encodeText(stringbuffer.toString()));
    }

    /**
     * Escapes the five HTML-significant characters. Unlike the superclass's private copy, it has
     * no null check; its only caller passes a StringBuffer result, which is never null.
     */
    private static String encodeText(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /**
     * Outside DHTML mode, or for read-only beans, no script is written at all. Otherwise isListDE
     * and isEditable are set on the bone properties before the superclass renders, so the
     * generated script includes them.
     */
    protected void renderJavascript(MarkupOutput markupoutput) {
        if (isDhtml() && _myBean.isEditable()) {
            getClientSideHelper().getBonePropertiesGenerator()
                    .setProperty("isListDE", true);
            getClientSideHelper().getBonePropertiesGenerator().setProperty(
                    "isEditable", _myBean.isEditable());
            super.renderJavascript(markupoutput);
        }
    }

    /**
     * Plain cart for beans that are not RA; initializeCart runs after the app context is set.
     */
    private static class MyCart extends CartImpl {
        MyCart(AppContext context) {
            setAppContext(context);
            initializeCart();
        }
    }

    /**
     * RA cart whose cart elements are built through DerivedElementRACart's addCartElement
     */
    private static class MyRACart extends DerivedElementRACart {
        /**
         * The bean's fromSearch flag becomes DerivedElementRACart's ignoreLevel, so carts for
         * search results render without indentation.
         */
        MyRACart(AppContext context, DerivedElementBean bean) {
            super(context, bean.getExcludeElements(), bean.fromSearch());
            initializeCart();
        }

        /**
         * Returns null rather than an empty collection when the enumeration is null or empty. The
         * for loop's update clause adds each unit after the body has fetched it.
         */
        protected CartElements generateAvailableCartElements(
                Enumeration enumeration) {
            CartElements celements = null;
            WebDisplayUnit webdisplayunit = null;
            WebDisplayUnit webdisplayunit1 = null;
            if (enumeration != null && enumeration.hasMoreElements()) {
                celements = new CartElements();
                for (; enumeration.hasMoreElements(); addCartElement(celements,
                        webdisplayunit)) {

                    webdisplayunit = null;
                    webdisplayunit1 = null;
                    webdisplayunit = (WebDisplayUnit) enumeration.nextElement();
                }
            }
            return celements;
        }

        /**
         * Same pattern as the available list: null for no elements, otherwise one cart element per
         * unit, in enumeration order.
         */
        protected CartElements generateSelectedCartElements(
                Enumeration enumeration) {
            CartElements celements = null;
            WebDisplayUnit webdisplayunit = null;
            if (enumeration != null && enumeration.hasMoreElements()) {
                celements = new CartElements();
                for (; enumeration.hasMoreElements(); addCartElement(celements,
                        webdisplayunit)) {

                    webdisplayunit = (WebDisplayUnit) enumeration.nextElement();
                }
            }
            return celements;
        }
    }
}
