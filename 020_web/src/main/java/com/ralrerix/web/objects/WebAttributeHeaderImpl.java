/*
 * A report-grid header for an attribute that also carries the attribute form set by
 * setWebAttributeForm. The attribute itself is obtained by casting the title's target to
 * WebAttribute.
 */
package com.ralrerix.web.objects;

class WebAttributeHeaderImpl extends WebHeaderImpl implements WebAttributeHeader {
    WebAttributeForm attForm;

    protected WebAttributeHeaderImpl(WebReportGridFactory factory, int type) {
        super(factory, type);
    }

    public WebAttributeForm getWebAttributeForm() {
        return this.attForm;
    }

    public WebAttribute getWebAttribute() throws WebObjectsException {
        return (WebAttribute) getTitle().getTarget();
    }

    public String toString() {
        return super.toString() + "+[form=" + this.attForm + ']';
    }

    void setWebAttributeForm(WebAttributeForm webAttributeForm) {
        this.attForm = webAttributeForm;
    }
}
