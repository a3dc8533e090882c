/*
 * Holds one header cell of a report grid. It records the cell's spans, depth, ordinal, web
 * element, title and tree links, which the package's setters fill in while the grid is built and
 * the WebHeader interface then reads. Headers form a tree through parent and children, and the
 * subtotal title lookup walks up the parent chain and caches what it finds. The two title units
 * tuParent and tuMain are chosen between by the attribute-forms flag, and setDisplayName keeps the
 * header's web element in step with their display-name maps and with the factory's shared element
 * set. Target resolution turns the one-based unit index and the axis into a grid title, then picks
 * a target according to that title's type.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWSelectorControl;

/**
 * Implements Cloneable so that clone can go through super.clone. The equals and hashCode methods
 * both key on the web element ID and the display name, so two headers that are equal also hash
 * alike.
 */
class WebHeaderImpl extends WebCssFormatContainerImpl implements WebHeader, Cloneable {
    /**
     * Used as the source class name when getTargetByUnitIndexDepth logs a caught index error.
     */
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebHeaderImpl";
    private boolean sameAsParent;
    private boolean isFirst;
    private boolean isLast;
    private boolean isLastRow;
    private boolean isBeforeLast;
    private boolean isMultiForm;
    private int cspIndex;
    /**
     * Both spans start at 1, so a header whose span is never set still covers exactly one cell.
     */
    private int colSpan = 1;
    private int rowSpan = 1;
    private int depth;
    private int ordinal;
    private int unitIndex;
    private int semantics;
    private int headerType;
    private int mix;
    /**
     * Starts as an empty string from the constructor and is replaced by setDisplayName;
     * getDisplayName may return it blanked or trimmed rather than as stored.
     */
    private String name;
    private boolean currentElement;
    private WebElementImpl webElement;
    private WebHeaders container;
    private WebHeaders children;
    private WebHeaderImpl parent;
    private WebHeaderImpl mergedChild;
    private WebTitleImpl title;
    private WebObjectInfo target;
    private String rawValue;
    private boolean isTotal;
    private int totType;
    private WebTitle subtotalTitle;
    /**
     * Fixed at construction. getTargetByUnitIndexDepth reads 1 as the row titles, 2 as the column
     * titles and 3 as the page titles, and throws IllegalStateException for any other value.
     */
    private int axis;
    private boolean isDerivedElement = false;
    private int _positionInContainer;
    private boolean isModifiedByTransaction;
    private int transactionAction;
    /**
     * Defaults to an empty string rather than null, so getCellColor returns non-null unless
     * setCellColor is passed null.
     */
    private String cellColor = "";
    private boolean hasRaChildren;
    private boolean isRaExpanded;
    private int raLevel;
    private boolean isEditDisable = false;
    /**
     * These title units are package-private so code in the package can assign them directly.
     * getTitleUnitImpl returns tuParent when attribute forms are shown and tuMain otherwise, and
     * setDisplayName registers the web element with both.
     */
    WebTitleUnitImpl tuParent;
    WebTitleUnitImpl tuMain;
    WebTitleUnitImpl tuResolved;
    /**
     * Set row by row through setSameAsPreviousRow; when banding is shown, a true value makes
     * getDisplayName return an empty string.
     */
    private boolean isSameAsPreviousRow = false;

    protected WebHeaderImpl(WebReportGridFactory factory, int axis) {
        super(factory);
        this.name = "";
        this.axis = axis;
    }

    void setPositionInContainer(int positionInContainer) {
        this._positionInContainer = positionInContainer;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public int getColSpan() {
        return this.colSpan;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public int getRowSpan() {
        return this.rowSpan;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public int getOrdinal() {
        return this.ordinal;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public int getDepth() {
        return this.depth;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public int getUnitIndex() {
        return this.unitIndex;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public int getSemantics() {
        return this.semantics;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public boolean isCurrentElement() {
        return this.currentElement;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public boolean isSameAsParent() {
        return this.sameAsParent;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public WebElement getWebElement() {
        return getWebElementImpl();
    }

    WebElementImpl getWebElementImpl() {
        return this.webElement;
    }

    /**
     * Passes false rather than null, so this overload always looks the element up in tuMain and
     * never consults the factory's attribute-forms setting.
     */
    @Override // com.ralrerix.web.objects.WebHeader
    public int getWebElementIndex() {
        return getWebElementIndex(false);
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public int getWebElementIndex(Boolean showAttributeForms) {
        // The index comes from whichever title unit the flag selects; it is -1 when that unit is
        // null, for example when tuParent is unset and attribute forms are requested.
        WebTitleUnitImpl webTU = getTitleUnitImpl(showAttributeForms);
        if (webTU != null) {
            return webTU.getWebElementIndex(this.webElement);
        }
        return -1;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public WebTitleUnit getTitleUnit(Boolean showAttributeForms) {
        return getTitleUnitImpl(showAttributeForms);
    }

    private WebTitleUnitImpl getTitleUnitImpl(Boolean showAttributeForms) {
        // A null flag is resolved from the factory of tuParent, then of tuMain, else false. For
        // example, with tuParent unset and tuMain's factory showing attribute forms, the flag
        // becomes true and the method then returns tuParent, which is null.
        if (showAttributeForms == null) {
            if (this.tuParent != null && this.tuParent.gridFactory != null) {
                showAttributeForms = this.tuParent.gridFactory.showAttributeForms();
            } else if (this.tuMain != null && this.tuMain.gridFactory != null) {
                showAttributeForms = this.tuMain.gridFactory.showAttributeForms();
            } else {
                showAttributeForms = false;
            }
        }
        if (showAttributeForms.booleanValue()) {
            return this.tuParent;
        }
        return this.tuMain;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public WebHeaders getChildren() {
        return this.children;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public WebHeader getParent() {
        return this.parent;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public WebHeaders getContainer() {
        return this.container;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public int getPositionInContainer() {
        return this._positionInContainer;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public int getHeaderType() {
        return this.headerType;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public WebTitle getTitle() {
        return this.title;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public boolean isFirst() {
        return this.isFirst;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public boolean isLast() {
        return this.isLast;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public boolean isLastRow() {
        return this.isLastRow;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public boolean isBeforeLast() {
        return this.isBeforeLast;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public boolean isMultiForm() {
        return this.isMultiForm;
    }

    private boolean checkSelectorType(RWControl control) {
        return control.getType() != 1 || control.getType() != 2;
    }

    /**
     * Reports whether this header's element is one of the current elements of the selector control
     * on its title's template unit. It is false when there is no control, no current-element list,
     * no web element or no match.
     */
    @Override // com.ralrerix.web.objects.WebHeader
    public boolean isCurrentSelectorElement() {
        boolean W_isCurrentSelectorElement = false;
        RWControl control = null;
        try {
            // A WebObjectsException here is swallowed and control stays null, so the method falls
            // through and returns false instead of propagating the error.
            control = this.title.getWebTemplateUnit().getControl();
        } catch (WebObjectsException e) {
            W_isCurrentSelectorElement = false;
        }
        if (control != null && checkSelectorType(control)) {
            RWSelectorControl rwSelCntrl = (RWSelectorControl) control;
            RWGroupByElement currentElement = null;
            RWGroupByElements cElements = rwSelCntrl.getCurrentElements();
            if (cElements != null) {
                int numOfCurrentElems = cElements.size();
                for (int i = 0; i < numOfCurrentElems; i++) {
                    currentElement = cElements.get(i);
                    // There are three ways to match. The header's element ID may start with the
                    // current element's ID, the current ID may equal the header's reduced ID, or
                    // both reduced IDs may be equal. The first match returns true at once.
                    if (getWebElement() != null && (getWebElement().getID().startsWith(currentElement.getID()) || currentElement.getID().equals(WebElementHelper.reduceElementID(getWebElement().getID())) || WebElementHelper.reduceElementID(currentElement.getID()).equals(WebElementHelper.reduceElementID(getWebElement().getID())))) {
                        return true;
                    }
                }
                return W_isCurrentSelectorElement;
            }
            return W_isCurrentSelectorElement;
        }
        return W_isCurrentSelectorElement;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public String getDisplayName() {
        // With banding on, a header repeating the previous row's value displays as blank, even
        // though the stored name is kept.
        if (isSameAsPreviousRow() && this.gridFactory.isShowBanding()) {
            return "";
        }
        // The session is cast to WebIServerSessionImpl, so this method requires the factory to
        // hold that implementation.
        WebIServerSessionImpl webIServerSessionImpl = (WebIServerSessionImpl) this.gridFactory.getWebObjectsFactory().getIServerSession();
        // Trimming applies only when the session preference is set; a null name is returned
        // unchanged in either case.
        if (webIServerSessionImpl.getTrimReportCellPreference() && this.name != null) {
            return this.name.trim();
        }
        return this.name;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public String getRawValue() {
        return this.rawValue;
    }

    String getName() {
        return this.name;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public int getMix() {
        return this.mix;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public String getDrillElement() {
        // Joins the title's axis type, depth and ordinal with "A". For example, axis type 1, depth
        // 2 and ordinal 5 give "1A2A5". getTitle must be non-null here.
        return getTitle().getAxisType() + "A" + getDepth() + "A" + getOrdinal();
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public boolean isTotal() {
        return this.isTotal;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public int getTotalType() {
        return this.totType;
    }

    /**
     * The result is cached on first success. A null result is not cached, because the field stays
     * null, so the walk up the parents runs again on every call.
     */
    WebTitle getSubtotalTitle() {
        if (this.subtotalTitle == null) {
            this.subtotalTitle = getSubtotalTitle(this);
        }
        return this.subtotalTitle;
    }

    private WebTitle getSubtotalTitle(WebHeader hdr) {
        if (hdr == null) {
            return null;
        }
        // Stops at the nearest header, starting with this one, that is a total and not marked
        // same-as-parent. A total that repeats its parent is skipped and the search moves on up
        // the chain.
        if (hdr.isTotal() && !hdr.isSameAsParent()) {
            return hdr.getTitle();
        }
        return getSubtotalTitle(hdr.getParent());
    }

    void setSameAsPreviousRow(boolean isSameAsPrev) {
        this.isSameAsPreviousRow = isSameAsPrev;
    }

    boolean isSameAsPreviousRow() {
        return this.isSameAsPreviousRow;
    }

    /**
     * The row span index is always 0, and toString prints rsIndex=0 to match; only the column span
     * index is stored, through setCspIndex.
     */
    int getRowSpanIndex() {
        return 0;
    }

    int getColumnSpanIndex() {
        return this.cspIndex;
    }

    void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    void setDepth(int depth) {
        this.depth = depth;
    }

    void setUnitIndex(int ui) {
        this.unitIndex = ui;
    }

    void setSemantics(int semantics) {
        this.semantics = semantics;
    }

    void setType(int type) {
        this.headerType = type;
    }

    void setTitle(WebTitle title) {
        this.title = (WebTitleImpl) title;
    }

    void setIsCurrentElement(boolean val) {
        this.currentElement = val;
    }

    void setWebElement(WebElementImpl elm) {
        this.webElement = elm;
    }

    void setChildren(WebHeaders children) {
        this.children = children;
    }

    void setContainer(WebHeaders container) {
        this.container = container;
    }

    void setSameAsParent(boolean newVal) {
        this.sameAsParent = newVal;
    }

    /**
     * This flag and the next four are only ever set to true here; no method in the class clears
     * them once set.
     */
    void setIsFirst() {
        this.isFirst = true;
    }

    void setIsLast() {
        this.isLast = true;
    }

    void setIsLastRow() {
        this.isLastRow = true;
    }

    void setIsBeforeLast() {
        this.isBeforeLast = true;
    }

    void setIsMultiForm() {
        this.isMultiForm = true;
    }

    /**
     * The name is pushed onto the element before the element is handed to the maps. Nothing
     * changes beyond the name field when webElement is null.
     */
    void setDisplayName(String name) {
        this.name = name;
        if (this.webElement != null) {
            this.webElement.setDisplayName(name);
            if (this.tuParent != null) {
                // Replaces this header's element with the instance that tuParent's display-name
                // map returns, so later lookups by index in tuParent find this exact object.
                this.webElement = this.tuParent.getWebElementDisplayNameMap().use(this.webElement);
                // Runs only when assertions are enabled. It checks by identity, not equals, that
                // the element stored at its index in tuParent is this same instance.
                assert this.tuParent.getWebElements().get(this.tuParent.getWebElementIndex(this.webElement)) == this.webElement : "Could not find specific instance of '" + name + "' at index " + this.tuParent.getWebElementIndex(this.webElement) + " in parent: " + this.tuParent.getWebElements();
            }
            if (this.tuMain != null) {
                // The return value is ignored here, so webElement stays the instance chosen
                // through tuParent, or the original one when tuParent is null.
                this.tuMain.getWebElementDisplayNameMap().use(this.webElement);
                assert this.tuMain.getWebElements().get(this.tuMain.getWebElementIndex(this.webElement)) == this.webElement : "Could not find specific instance of '" + name + "' at index " + this.tuMain.getWebElementIndex(this.webElement) + "' in shared: " + this.tuMain.getWebElements();
            }
            // Finally registers the element with the factory's shared webElements set, whichever
            // title units were present.
            this.gridFactory.webElements.use(this.webElement);
        }
    }

    void setRawValue(String rawValue) {
        this.rawValue = rawValue;
    }

    void setMix(int mix) {
        this.mix = mix;
    }

    void setIsTotal(boolean newVal) {
        this.isTotal = newVal;
    }

    void setTotalType(int newVal) {
        this.totType = newVal;
    }

    void setTarget(WebObjectInfo target) {
        this.target = target;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public WebObjectInfo getTarget() {
        return this.target;
    }

    void setCspIndex(int csp) {
        this.cspIndex = csp;
    }

    void setParent(WebHeaderImpl newParent) {
        this.parent = newParent;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof WebHeader) {
            WebHeader hdr = (WebHeader) obj;
            // Any WebHeader compares equal when its display name and web element ID match. Headers
            // that have no web element are never equal to anything.
            return getDisplayName().equals(hdr.getDisplayName()) && getWebElement() != null && getWebElement().getID().equals(hdr.getWebElement().getID());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the element ID followed by the display name, the same two values that equals
        // compares. It calls getID on the web element directly.
        return (String.valueOf(new StringBuilder(String.valueOf(getWebElement().getID())).append(getDisplayName()).toString())).hashCode();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // The base toString from the superclass comes first, followed by the header's own fields
        // in a bracketed list.
        stringBuilder.append(super.toString());
        stringBuilder.append("=[");
        stringBuilder.append("csp=");
        stringBuilder.append(this.colSpan);
        stringBuilder.append(" rs=");
        stringBuilder.append(this.rowSpan);
        stringBuilder.append(" dpt=");
        stringBuilder.append(this.depth);
        stringBuilder.append(" o=");
        stringBuilder.append(this.ordinal);
        stringBuilder.append(" ui=");
        stringBuilder.append(this.unitIndex);
        stringBuilder.append(" sm=");
        stringBuilder.append(this.semantics);
        stringBuilder.append(" tp=");
        stringBuilder.append(this.headerType);
        stringBuilder.append(" css=");
        stringBuilder.append(getCssClassInternal());
        stringBuilder.append(" cet=");
        stringBuilder.append(this.currentElement);
        stringBuilder.append(" webElement=");
        stringBuilder.append(this.webElement);
        stringBuilder.append(" rsIndex=");
        stringBuilder.append(0);
        stringBuilder.append(" cspIndex=");
        stringBuilder.append(this.cspIndex);
        stringBuilder.append(" isFirst=");
        stringBuilder.append(this.isFirst);
        stringBuilder.append(" isLast=");
        stringBuilder.append(this.isLast);
        stringBuilder.append(" mix=");
        stringBuilder.append(this.mix);
        stringBuilder.append(" title=");
        // The title and the parent print only their base strings, so a header's output does not
        // expand its parent's full details or the parent's own parent in turn.
        stringBuilder.append(this.title != null ? this.title.toSuperString() : null);
        stringBuilder.append(" parent=");
        stringBuilder.append(this.parent != null ? this.parent.toSuperString() : null);
        stringBuilder.append(']');
        return stringBuilder.toString();
    }

    /**
     * Exposes the superclass string on its own so that other objects can print a short form of
     * this header.
     */
    public String toSuperString() {
        return super.toString();
    }

    @Override
    public Object clone() {
        WebHeaderImpl cloned;
        try {
            // If super.clone throws CloneNotSupportedException, the exception is swallowed and
            // clone returns null, so callers receive null instead of an exception.
            cloned = (WebHeaderImpl) super.clone();
        } catch (CloneNotSupportedException ex) {
            cloned = null;
        }
        return cloned;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public WebTitleUnit getParentTitleUnit() {
        return this.tuParent;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public WebTitleUnit getWebElementsTitleUnit() {
        return this.tuMain;
    }

    void setIsDerivedElement(boolean isDerivedElement) {
        this.isDerivedElement = isDerivedElement;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public boolean isDerivedElement() {
        return this.isDerivedElement;
    }

    /**
     * The target of a derived element object's header is that derived element.
     */
    public boolean isNDE() {
        return this.target instanceof WebDerivedElement;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public WebHeader getMergedChild() {
        return this.mergedChild;
    }

    void setMergedChild(WebHeaderImpl mergedChild) {
        this.mergedChild = mergedChild;
    }

    int getAxis() {
        return this.axis;
    }

    WebObjectInfo getTargetByUnitIndexDepth() throws WebObjectsException {
        // The unit index is one-based. A unit index of 3 selects the title at position 2, and 0 or
        // less fails straight away with IllegalStateException.
        int index = getUnitIndex() - 1;
        WebReportGridImpl grid = this.gridFactory.getWebReportGrid();
        WebTitleImpl parentTitle = null;
        if (index < 0) {
            throw new IllegalStateException("Expected unit index to be 1 or more for header " + toString() + ". It may not have been initialized properly, or there might be a problem in the xml");
        }
        try {
            switch (getAxis()) {
                case 1:
                    // When the axis has no titles, parentTitle stays null and the method returns
                    // null without reading the index.
                    if (!grid.getRowTitles().isEmpty()) {
                        parentTitle = (WebTitleImpl) grid.getRowTitles().get(index);
                        break;
                    }
                    break;
                case 2:
                    if (!grid.getColumnTitles().isEmpty()) {
                        parentTitle = (WebTitleImpl) grid.getColumnTitles().get(index);
                        break;
                    }
                    break;
                case 3:
                    if (!grid.getPageTitles().isEmpty()) {
                        parentTitle = (WebTitleImpl) grid.getPageTitles().get(index);
                        break;
                    }
                    break;
                default:
                    throw new IllegalStateException("Unknown axis " + getAxis() + " for element " + toString());
            }
            if (parentTitle != null) {
                // Title types 1, 4, 5, 6 and any unlisted type return the title's own target. Type
                // 2 looks down into a subtitle, and type 3 returns this header's own target.
                switch (parentTitle.getType()) {
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                        return parentTitle.getTarget();
                    case 2:
                        // These depth checks throw IllegalStateException, which the catch below
                        // does not handle, so the error reaches the caller rather than becoming a
                        // null result.
                        if (getDepth() <= 0) {
                            throw new IllegalStateException("Expected depth to be 1 or more for header: " + toString() + ". It may not have been initialized properly, or there might be a problem in the xml");
                        }
                        if (parentTitle.getDepth() <= 0) {
                            throw new IllegalStateException("Expected depth to be 1 or more for title: " + parentTitle + ". It may not have been initialized properly, or there might be a problem in the xml");
                        }
                        // The subtitle is picked by the gap between the two depths. A header at
                        // depth 3 under a title at depth 2 reads subtitle 1.
                        WebTitleUnit tu = parentTitle.getSubTitles().get(getDepth() - parentTitle.getDepth());
                        if (tu != null) {
                            return tu.getTarget();
                        }
                        return null;
                    case 3:
                        // Type 3 ignores the grid title and returns whatever target was given to
                        // this header through setTarget.
                        return getTarget();
                    default:
                        return parentTitle.getTarget();
                }
            }
            return null;
        } catch (IndexOutOfBoundsException e) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getTargetByUnitIndexDepth", "EXCEPTION", e);
            return null;
        }
    }

    void setIsModifiedByTransaction(boolean isModifiedByTransaction) {
        this.isModifiedByTransaction = isModifiedByTransaction;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public boolean isModifiedByTransaction() {
        return this.isModifiedByTransaction;
    }

    /**
     * This value is stored by the setter and returned unchanged by isEditDisable; it defaults to
     * false.
     */
    void setIsEditDisable(boolean isEditDisable) {
        this.isEditDisable = isEditDisable;
    }

    /**
     * Stored here and returned by getTransactionAction, which implements the transactable data
     * object interface.
     */
    void setTransactionAction(int transactionAction) {
        this.transactionAction = transactionAction;
    }

    @Override // com.ralrerix.web.objects.WebTransactableDataObject
    public int getTransactionAction() {
        return this.transactionAction;
    }

    void setCellColor(String cellColor) {
        this.cellColor = cellColor;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public String getCellColor() {
        return this.cellColor;
    }

    /**
     * Sets the outline level, the has-children flag and the expanded flag together, so the three
     * values always come from one call.
     */
    void setRecursiveAttributeInfo(int raLevel, boolean hasRaChildren, boolean isRaExpanded) {
        this.raLevel = raLevel;
        this.hasRaChildren = hasRaChildren;
        this.isRaExpanded = isRaExpanded;
    }

    /**
     * Only a header of a template unit with children in the recursive attribute outline can be
     * expanded or collapsed.
     */
    @Override // com.ralrerix.web.objects.WebHeader
    public boolean canExpandCollapse() throws WebObjectsException {
        // hasRaChildren is tested first, so getTemplateUnit, which can throw WebObjectsException,
        // is reached only for a header with outline children and a non-null title.
        return this.hasRaChildren && this.title != null && this.title.getWebTemplateUnit() != null;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public boolean hasRaChildren() {
        return this.hasRaChildren;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public boolean isRaExpanded() {
        return this.isRaExpanded;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public int getRALevel() {
        return this.raLevel;
    }

    @Override // com.ralrerix.web.objects.WebHeader
    public boolean isEditDisable() {
        return this.isEditDisable;
    }
}
