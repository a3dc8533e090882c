/*
 * Keeps the base forms of an attribute inside a working set, with a default state that is filled
 * lazily. When a lazy default is pending, the list stays empty until the first access calls
 * fixDefaultedFormsCollection. That method copies the attribute's template forms and then adds any
 * ID form that is not yet present. Each public read and write calls it first, so callers see the
 * filled list. Public add and remove report the change to the owning WorkingSetHost, clear the
 * default flag and mark the working set modified; remove also updates the linked view forms and
 * refuses to remove an ID form.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;

import java.util.Enumeration;

class WebBaseFormsImpl extends WebAttributeFormsImpl {

    private static final String CLASSNAME = com.ralrerix.web.objects.WebBaseFormsImpl.class
            .getName();

    private WorkingSetHost ownerInstance;

    private WebAttribute ownerAttribute;

    /**
     * True while the collection stands for the attribute's default forms; a successful public add
     * or remove clears it.
     */
    private boolean isDefault;

    /**
     * When true, formList does not yet hold the default forms; fixDefaultedFormsCollection fills
     * it and resets this flag.
     */
    private boolean defaultLazyInit;

    /**
     * View forms that must also lose a form when it leaves the base forms; may be null, in which
     * case that step is skipped.
     */
    private WebViewFormsImpl viewForms;

    private void setModified() {
        ownerInstance.setWorkingSetModified(true);
    }

    boolean isDefault() {
        return isDefault;
    }

    /**
     * Empties the list now and sets the lazy flag, so the next access rebuilds the list from the
     * attribute's forms.
     */
    void setToDefault() {
        isDefault = true;
        defaultLazyInit = true;
        formList.clear();
        setModified();
    }

    @Override
    void flagAsDefault(boolean isLazy) {
        isDefault = true;
        if (isLazy) {
            defaultLazyInit = true;
        }
    }

    /**
     * The collection does not reset the isDefault flags. It is for management of base forms this
     * this flag is set and removed as part of the operation - the setting of isDefault flag must
     * be done *after* the call to add(...)
     */
    @Override
    void addInternally(WebAttributeForm form) {
        // Fills a pending lazy default first; the fill calls clear, so a form added before it
        // would be lost.
        fixDefaultedFormsCollection();
        super.addInternally(form);
    }

    @Override
    boolean removeInternally(WebAttributeForm form) {
        fixDefaultedFormsCollection();
        return super.removeInternally(form);
    }

    WebBaseFormsImpl(WebObjectsFactory factory, WorkingSetHost instance,
            WebAttribute parentAttribute, WebViewFormsImpl viewForms) {
        super(factory);
        ownerInstance = instance;
        ownerAttribute = parentAttribute;
        this.viewForms = viewForms;
        isDefault = false;
        defaultLazyInit = false;
        readOnly = false;
    }

    public void add(WebAttributeForm obj) throws IllegalArgumentException,
            UnsupportedOperationException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "add", new Object[] { obj });
        }
        try {
            fixDefaultedFormsCollection();
            super.add(obj);
            // The host is told only after super.add returns, and only then are isDefault cleared
            // and the working set marked modified.
            ownerInstance.onAddBaseForm(ownerAttribute.getID(), obj.getID());
            isDefault = false;
            setModified();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "add");
            }
        }
    }

    public void add(WebAttributeForm obj, int index)
            throws IllegalArgumentException, UnsupportedOperationException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "add", new Object[] { obj,
                    String.valueOf(index) });
        }
        try {
            fixDefaultedFormsCollection();
            super.add(obj);
            ownerInstance.onAddBaseForm(ownerAttribute.getID(), obj.getID());
            isDefault = false;
            setModified();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "add");
            }
        }
    }

    public void move(int oldIndex, int newIndex)
            throws IllegalArgumentException, UnsupportedOperationException {
        throw new UnsupportedOperationException(
                "Cannot move objects in base collection - order is meaningless"); //$NON-NLS-1$
    }

    public void remove(WebAttributeForm obj) throws IllegalArgumentException,
            UnsupportedOperationException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "remove", new Object[] { obj });
        }
        try {
            fixDefaultedFormsCollection();
            // ID forms cannot be removed; the error text comes from the message library and
            // nothing has changed yet when it is thrown.
            if (get(this.indexOf(obj)).isIDForm()) {
                String errMsg = ErrorMsgLib.getAndFormatString(-2147205014);
                throw new IllegalArgumentException(errMsg);
            }

            if ((viewForms != null)) {
                // Removing the only view form is refused; otherwise the form leaves the view forms
                // before it leaves the base list.
                if (viewForms.size() == 1 && viewForms.get(0).equals(obj)) {
                    String errMsg = ErrorMsgLib.getAndFormatString(-2147205015);
                    throw new IllegalArgumentException(errMsg);
                }
                viewForms.removeInternally(obj);
            }
            // Both refusal checks run before either collection is changed, so a refused removal
            // leaves them as they were.
            super.remove(obj);
            ownerInstance.onRemoveBaseForm(ownerAttribute.getID(), obj.getID());
            isDefault = false;
            setModified();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "remove");
            }
        }
    }

    public void remove(int index) throws IndexOutOfBoundsException,
            UnsupportedOperationException {
        // Goes through remove(WebAttributeForm), so the same checks, host notice and modified flag
        // apply.
        remove(get(index));
    }

    public WebAttributeForm get(int index) throws IndexOutOfBoundsException {
        // Each read first fills a pending lazy default, so get, size, contains and elements all
        // see the same list.
        fixDefaultedFormsCollection();
        return super.get(index);
    }

    public boolean isEmpty() {
        fixDefaultedFormsCollection();
        return super.isEmpty();
    }

    public boolean contains(WebAttributeForm form) {
        fixDefaultedFormsCollection();
        return super.contains(form);
    }

    public int indexOf(WebAttributeForm form) {
        fixDefaultedFormsCollection();
        return super.indexOf(form);
    }

    public int size() {
        fixDefaultedFormsCollection();
        return super.size();
    }

    public Enumeration elements() {
        fixDefaultedFormsCollection();
        return super.elements();
    }

    public WebDisplayUnits getChildUnits() {
        fixDefaultedFormsCollection();
        return super.getChildUnits();
    }

    void fixDefaultedFormsCollection() {
        // The flag is cleared before filling because contains below calls this method again; if
        // the flag were still set, the fill would start over recursively.
        if (defaultLazyInit) {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.entering(CLASSNAME, "fixDefaultedFormsCollection",
                        new Object[] {});//$NON-NLS-1$
            }
            try {
                defaultLazyInit = false;
                super.clear();
                // The attribute is populated only when it is not fully populated; a failure is
                // only logged, and the forms known so far are copied.
                if (!((WebObjectInfoImpl) ownerAttribute).isFullyPopulated()) {
                    try {
                        ownerAttribute.populate();
                    } catch (Exception e) {
                        // A failed population is only logged; the forms known so far are used.
                        Log.logger
                                .logp(
                                        Level.WARNING,
                                        CLASSNAME,
                                        "fixDefaultedFormsCollection", e.getMessage(), e); //$NON-NLS-1$
                    }
                }

                WebAttributeForms tmpForms;
                WebAttributeForm tmpForm;
                tmpForms = ownerAttribute.getTemplateForms();
                // Template forms are copied first, in their order, and then ID forms not already
                // present are appended; for example, template forms [A, B] and attribute forms
                // [ID, A, C] give [A, B, ID].
                for (int i = 0; i < tmpForms.size(); i++) {
                    // super.add skips the host notice and the flag reset done by this class's add,
                    // so filling the default is not recorded as a user change.
                    super.add(tmpForms.get(i));
                }

                tmpForms = ownerAttribute.getForms();
                for (int i = 0; i < tmpForms.size(); i++) {
                    tmpForm = tmpForms.get(i);
                    if (tmpForm.isIDForm() && !contains(tmpForm)) {
                        super.add(tmpForm);
                    }
                }
            } finally {
                if (Log.logger.isLoggable(Level.FINEST)) {
                    Log.logger.exiting(CLASSNAME, "fixDefaultedFormsCollection");//$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Moves the collection to another host; later changes are reported to the new one.
     */
    void setOwnerInstance(WorkingSetHost instance) {
        ownerInstance = instance;
    }

    /**
     * Reports whether the default fill is still pending without starting it.
     */
    boolean isLazyDefault() {
        return defaultLazyInit;
    }
}
