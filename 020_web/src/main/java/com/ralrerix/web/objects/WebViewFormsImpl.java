package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;

import java.util.Enumeration;

/**
 * View forms of an attribute on a report: the forms shown, in order. They must stay a subset of
 * the base forms; by default (filled lazily) they are the attribute's template forms, or its ID
 * forms when it has none. Every change is reported to the owning instance.
 */
class WebViewFormsImpl extends WebAttributeFormsImpl {

    private static final String CLASSNAME = com.ralrerix.web.objects.WebViewFormsImpl.class.getName();

    private WorkingSetHost ownerInstance;

    private WebAttribute ownerAttribute;

    private WebBaseFormsImpl baseForms;

    private boolean isDefault;

    private boolean defaultLazyInit;

    WebViewFormsImpl(WebObjectsFactory factory, WorkingSetHost instance, WebAttribute parentAttribute) {
        super(factory);
        ownerInstance = instance;
        ownerAttribute = parentAttribute;
        isDefault = false;
        defaultLazyInit = false;
        readOnly = false;
    }

    void setOwnerAttribute(WebAttribute attribute) {
        ownerAttribute = attribute;
    }

    void setBaseFormsCollection(WebBaseFormsImpl baseForms) {
        this.baseForms = baseForms;
    }

    void setOwnerInstance(WorkingSetHost instance) {
        ownerInstance = instance;
    }

    boolean isDefault() {
        return isDefault;
    }

    @Override
    void flagAsDefault(boolean isLazy) {
        isDefault = true;
        if (isLazy) {
            defaultLazyInit = true;
        }
    }

    private void setModified() {
        ownerInstance.setWorkingSetModified(true);
    }

    @Override
    void addInternally(WebAttributeForm form) {
        // The lazy fill must run first, or it would later clear the form added here.
        fixDefaultedFormsCollection();
        super.addInternally(form);
    }

    @Override
    boolean removeInternally(WebAttributeForm form) {
        fixDefaultedFormsCollection();
        return super.removeInternally(form);
    }

    public void add(WebAttributeForm obj) throws IllegalArgumentException, UnsupportedOperationException {
        fixDefaultedFormsCollection();
        add(obj, super.size());
    }

    public void add(WebAttributeForm obj, int index) throws IllegalArgumentException, UnsupportedOperationException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "add", new Object[] { obj, String.valueOf(index) });
        }
        try {
            fixDefaultedFormsCollection();
            super.add(obj, index);
            ownerInstance.onAddViewForm(ownerAttribute.getID(), obj.getID(), index);
            // Any explicit change means the collection no longer matches the attribute default.
            isDefault = false;
            setModified();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "add");
            }
        }
    }

    public void move(int oldIndex, int newIndex) throws IllegalArgumentException, UnsupportedOperationException {
        fixDefaultedFormsCollection();
        WebAttributeForm form = super.get(oldIndex);
        super.move(oldIndex, newIndex);
        // a move is a removal and an addition at the new place
        ownerInstance.onRemoveViewForm(ownerAttribute.getID(), form.getID());
        ownerInstance.onAddViewForm(ownerAttribute.getID(), form.getID(), newIndex);
        isDefault = false;
        setModified();
    }

    public void remove(WebAttributeForm obj) throws IllegalArgumentException, UnsupportedOperationException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "remove", new Object[] { obj });
        }
        try {
            fixDefaultedFormsCollection();
            // Removing the last view form is refused, so at least one form stays displayed.
            if (super.size() == 1 && super.get(0).equals(obj)) {
                throw new IllegalArgumentException(ErrorMsgLib.getAndFormatString(-2147205015));
            }
            super.remove(obj);
            ownerInstance.onRemoveViewForm(ownerAttribute.getID(), obj.getID());
            isDefault = false;
            setModified();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "remove");
            }
        }
    }

    public void remove(int index) throws IndexOutOfBoundsException, UnsupportedOperationException {
        remove(get(index));
    }

    public WebAttributeForm get(int index) throws IndexOutOfBoundsException {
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

    /**
     * Fills the default once: the attribute's template forms, or its ID forms when it has none.
     */
    void fixDefaultedFormsCollection() {
        if (defaultLazyInit) {
            // Cleared before the fill, because contains below calls back into this method.
            defaultLazyInit = false;
            // super.clear is used so the working set is not marked modified by the fill.
            super.clear();
            if (!((WebObjectInfoImpl) ownerAttribute).isFullyPopulated()) {
                try {
                    ownerAttribute.populate();
                } catch (Exception e) {
                    // A failed population is only logged; the forms known so far are used.
                    Log.logger.logp(Level.WARNING, CLASSNAME, "fixDefaultedFormsCollection", e.getMessage(), e);
                }
            }
            WebAttributeForms tmpForms = ownerAttribute.getTemplateForms();
            for (int i = 0; i < tmpForms.size(); i++) {
                super.addInternally(tmpForms.get(i));
            }
            if (super.size() == 0) {
                tmpForms = ownerAttribute.getForms();
                for (int i = 0; i < tmpForms.size(); i++) {
                    if (tmpForms.get(i).isIDForm()) {
                        super.addInternally(tmpForms.get(i));
                    }
                }
            }
        }
    }
}
